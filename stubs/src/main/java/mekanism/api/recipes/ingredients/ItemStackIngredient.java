// Stand-in for Mekanism's ItemStackIngredient: the item input of a Mekanism machine recipe.
package mekanism.api.recipes.ingredients;

import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public record ItemStackIngredient(SizedIngredient ingredient) implements Predicate<ItemStack> {
    public static ItemStackIngredient of(SizedIngredient ingredient) {
        return new ItemStackIngredient(ingredient);
    }

    @Override
    public boolean test(ItemStack stack) {
        return ingredient.test(stack);
    }
}
