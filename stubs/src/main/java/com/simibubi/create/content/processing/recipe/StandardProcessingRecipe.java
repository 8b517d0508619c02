// Stand-in for Create's StandardProcessingRecipe and its Builder: a processing recipe made from the common params, such
// as milling and crushing.
package com.simibubi.create.content.processing.recipe;

import com.simibubi.create.AllRecipeTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.ItemLike;

public abstract class StandardProcessingRecipe<I extends RecipeInput> extends ProcessingRecipe<I> {
    protected StandardProcessingRecipe(AllRecipeTypes type, ProcessingRecipeParams params) {
        super(type, params);
    }

    public static class Builder<R extends StandardProcessingRecipe<?>> {
        private final Factory<R> factory;
        private final ProcessingRecipeParams params = new ProcessingRecipeParams();

        // The id names the recipe in Create's data generation, which is not stood in.
        public Builder(Factory<R> factory, ResourceLocation recipeId) {
            this.factory = factory;
        }

        public Builder<R> require(Ingredient ingredient) {
            params.ingredients.add(ingredient);
            return this;
        }

        public Builder<R> output(ItemStack stack) {
            params.results.add(new ProcessingOutput(stack, 1));
            return this;
        }

        public Builder<R> output(ItemLike item) {
            return output(1, item);
        }

        public Builder<R> output(float chance, ItemLike item) {
            params.results.add(new ProcessingOutput(new ItemStack(item), chance));
            return this;
        }

        public Builder<R> duration(int ticks) {
            params.processingDuration = ticks;
            return this;
        }

        public R build() {
            return factory.create(params);
        }
    }
}
