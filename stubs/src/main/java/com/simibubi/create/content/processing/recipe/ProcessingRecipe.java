// Stand-in for Create's ProcessingRecipe: a machine recipe with ingredients and results that each come out by chance;
// data-pack JSON {"ingredients": [...], "results": [{"id", "count", "chance"}]}.
package com.simibubi.create.content.processing.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public abstract class ProcessingRecipe<I extends RecipeInput> implements Recipe<I> {
    protected final NonNullList<Ingredient> ingredients = NonNullList.create();
    protected final List<Output> results;

    protected ProcessingRecipe(List<Ingredient> ingredients, List<Output> results) {
        this.ingredients.addAll(ingredients);
        this.results = List.copyOf(results);
    }

    public List<ItemStack> rollResults(RandomSource random) {
        List<ItemStack> rolled = new ArrayList<>();
        for (Output output : results) {
            if (output.chance() >= 1 || random.nextFloat() < output.chance()) rolled.add(output.stack().copy());
        }
        return rolled;
    }

    @Override
    public boolean matches(I input, Level level) {
        return !ingredients.isEmpty() && ingredients.getFirst().test(input.getItem(0));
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
        return results.isEmpty() ? ItemStack.EMPTY : results.getFirst().stack();
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    /** One result: the stack and the chance (0 to 1) that it comes out. */
    public record Output(ItemStack stack, float chance) {
        static final Codec<Output> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(output -> output.stack().getItem()),
                Codec.INT.optionalFieldOf("count", 1).forGetter(output -> output.stack().getCount()),
                Codec.FLOAT.optionalFieldOf("chance", 1f).forGetter(Output::chance)
        ).apply(instance, (item, count, chance) -> new Output(new ItemStack(item, count), chance)));
    }

    /** The serializer of one processing recipe kind, read from its data-pack JSON (there is no network here). */
    public record Serializer<R extends ProcessingRecipe<?>>(MapCodec<R> codec) implements RecipeSerializer<R> {
        public Serializer(BiFunction<List<Ingredient>, List<Output>, R> factory) {
            this(RecordCodecBuilder.<R>mapCodec(instance -> instance.group(
                    Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients").forGetter(recipe -> recipe.ingredients),
                    Output.CODEC.listOf().fieldOf("results").forGetter(recipe -> recipe.results)
            ).apply(instance, factory)));
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, R> streamCodec() {
            return null;
        }
    }
}
