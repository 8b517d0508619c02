// Stand-in for Mekanism's ItemStackIngredient: the item input of a Mekanism machine recipe, an ingredient with the count
// the machine takes of it; JSON {"ingredient": <ingredient>, "count": n}.
package mekanism.api.recipes.ingredients;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public record ItemStackIngredient(SizedIngredient ingredient) implements Predicate<ItemStack> {
    public static final Codec<ItemStackIngredient> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(input -> input.ingredient().ingredient()),
            Codec.INT.optionalFieldOf("count", 1).forGetter(input -> input.ingredient().count())
    ).apply(instance, (ingredient, count) -> of(new SizedIngredient(ingredient, count))));

    public static ItemStackIngredient of(SizedIngredient ingredient) {
        return new ItemStackIngredient(ingredient);
    }

    @Override
    public boolean test(ItemStack stack) {
        return ingredient.test(stack);
    }
}
