// Stand-in for Mekanism's BasicItemStackToItemStackRecipe: a machine recipe turning one input stack into one output stack.
package mekanism.api.recipes.basic;

import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public abstract class BasicItemStackToItemStackRecipe implements Recipe<SingleRecipeInput> {
    protected final ItemStackIngredient input;
    protected final ItemStack output;

    /**
     * Accepts an empty output stack here, unlike Mekanism, whose constructor rejects an empty
     * output.
     */
    protected BasicItemStackToItemStackRecipe(ItemStackIngredient input, ItemStack output) {
        this.input = input;
        this.output = output.copy();
    }

    public boolean test(ItemStack stack) {
        return input.test(stack);
    }

    // What the machine outputs for this input stack.
    public ItemStack getOutput(ItemStack input) {
        return output.copy();
    }

    @Override
    public boolean matches(SingleRecipeInput recipeInput, Level level) {
        return test(recipeInput.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput recipeInput, HolderLookup.Provider registries) {
        return getOutput(recipeInput.item());
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output;
    }
}
