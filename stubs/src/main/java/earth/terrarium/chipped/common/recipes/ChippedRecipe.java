// Stand-in for Chipped's ChippedRecipe: a workbench recipe of groups; any member of a group turns into any other.
package earth.terrarium.chipped.common.recipes;

import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public record ChippedRecipe(List<Ingredient> ingredients) implements Recipe<SingleRecipeInput> {
    private static final RecipeType<ChippedRecipe> WORKBENCH =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("chipped", "workbench"));

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredients.stream().anyMatch(group -> group.test(input.item()));
    }

    // The workbench hands out the member the player picks from the matching group, so there is no one result.
    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        throw new UnsupportedOperationException("Chipped's recipe serializer is not stood in");
    }

    @Override
    public RecipeType<?> getType() {
        return WORKBENCH;
    }
}
