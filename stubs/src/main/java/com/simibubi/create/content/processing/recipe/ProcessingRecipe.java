// Stand-in for Create's ProcessingRecipe: a machine recipe of ingredients and outputs with chances, made from its params;
// the first ingredient is tested against the input's first slot. Data-pack JSON
// {"ingredients": [...], "results": [{"id", "count", "chance"}]}.
package com.simibubi.create.content.processing.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.simibubi.create.AllRecipeTypes;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public abstract class ProcessingRecipe<I extends RecipeInput> implements Recipe<I> {
    private final AllRecipeTypes type;
    protected final ProcessingRecipeParams params;

    protected ProcessingRecipe(AllRecipeTypes type, ProcessingRecipeParams params) {
        this.type = type;
        this.params = params;
    }

    public List<ProcessingOutput> getRollableResults() {
        return params.results;
    }

    public List<ItemStack> rollResults(RandomSource random) {
        List<ItemStack> rolled = new ArrayList<>();
        for (ProcessingOutput output : getRollableResults()) {
            ItemStack stack = output.rollOutput(random);
            if (!stack.isEmpty()) rolled.add(stack);
        }
        return rolled;
    }

    @Override
    public boolean matches(I input, Level level) {
        return !params.ingredients.isEmpty() && params.ingredients.getFirst().test(input.getItem(0));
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
        return params.results.isEmpty() ? ItemStack.EMPTY : params.results.getFirst().getStack();
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return params.ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return type.getSerializer();
    }

    @Override
    public RecipeType<?> getType() {
        return type.getType();
    }

    @FunctionalInterface
    public interface Factory<R extends ProcessingRecipe<?>> {
        R create(ProcessingRecipeParams params);
    }

    /** The serializer of one processing recipe kind, read from its data-pack JSON (there is no network here). */
    public record Serializer<R extends ProcessingRecipe<?>>(MapCodec<R> codec) implements RecipeSerializer<R> {
        public Serializer(Factory<R> factory) {
            // Reads only ingredients and results; Create's serializer also takes fluids,
            // processing time and heat requirement, and any such JSON fields are ignored here.
            this(RecordCodecBuilder.<R>mapCodec(instance -> instance.group(
                    Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients").forGetter(recipe -> recipe.params.ingredients),
                    ProcessingOutput.CODEC.listOf().fieldOf("results").forGetter(recipe -> recipe.params.results)
            ).apply(instance, (ingredients, results) -> {
                ProcessingRecipeParams params = new ProcessingRecipeParams();
                params.ingredients.addAll(ingredients);
                params.results.addAll(results);
                return factory.create(params);
            })));
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, R> streamCodec() {
            return null;
        }
    }
}
