// Stand-in for Mekanism's ItemStackIngredient: an ingredient with the count a machine takes of it.
package mekanism.api.recipes.ingredients;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class ItemStackIngredient {
    // {"ingredient": <ingredient>, "count": n}
    public static final Codec<ItemStackIngredient> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(input -> input.sized.ingredient()),
            Codec.INT.optionalFieldOf("count", 1).forGetter(input -> input.sized.count())
    ).apply(instance, (ingredient, count) -> of(new SizedIngredient(ingredient, count))));

    private final SizedIngredient sized;

    private ItemStackIngredient(SizedIngredient sized) {
        this.sized = sized;
    }

    public static ItemStackIngredient of(SizedIngredient sized) {
        return new ItemStackIngredient(sized);
    }

    public boolean test(ItemStack stack) {
        return sized.test(stack);
    }
}
