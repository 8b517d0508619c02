// Stand-in for Mekanism's BasicCrushingRecipe: the crusher's recipe, one item input to one output, of type
// mekanism:crushing.
package mekanism.api.recipes.basic;

import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public class BasicCrushingRecipe implements Recipe<SingleRecipeInput> {
    private static final RecipeType<BasicCrushingRecipe> CRUSHING =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("mekanism", "crushing"));

    private final ItemStackIngredient input;
    private final ItemStack output;

    public BasicCrushingRecipe(ItemStackIngredient input, ItemStack output) {
        this.input = input;
        this.output = output.copy();
    }

    @Override
    public boolean matches(SingleRecipeInput recipeInput, Level level) {
        return input.test(recipeInput.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput recipeInput, HolderLookup.Provider registries) {
        return output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        throw new UnsupportedOperationException("Mekanism's recipe serializers are not stood in");
    }

    @Override
    public RecipeType<?> getType() {
        return CRUSHING;
    }
}
