// Stand-in for Create's StandardProcessingRecipe and its Builder: a machine recipe of ingredients, outputs with chances
// and a duration; the first ingredient is tested against the input's first slot.
package com.simibubi.create.content.processing.recipe;

import com.simibubi.create.AllRecipeTypes;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public abstract class StandardProcessingRecipe<I extends RecipeInput> implements Recipe<I> {
    private final AllRecipeTypes type;
    protected final ProcessingRecipeParams params;

    protected StandardProcessingRecipe(AllRecipeTypes type, ProcessingRecipeParams params) {
        this.type = type;
        this.params = params;
    }

    @Override
    public boolean matches(I input, Level level) {
        return !params.ingredients.isEmpty() && params.ingredients.get(0).test(input.getItem(0));
    }

    @Override
    public ItemStack assemble(I input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return params.results.isEmpty() ? ItemStack.EMPTY : params.results.get(0).getStack();
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return params.ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        throw new UnsupportedOperationException("Create's recipe serializers are not stood in");
    }

    @Override
    public RecipeType<?> getType() {
        return type.getType();
    }

    @FunctionalInterface
    public interface Factory<R extends StandardProcessingRecipe<?>> {
        R create(ProcessingRecipeParams params);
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
