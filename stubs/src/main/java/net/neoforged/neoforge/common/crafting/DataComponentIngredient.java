// Stand-in for NeoForge's DataComponentIngredient: matches stacks of one item carrying exactly the given components.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record DataComponentIngredient(ItemStack stack) implements ICustomIngredient {
    public static Ingredient of(boolean strict, ItemStack stack) {
        // NeoForge also accepts false, matching stacks whose components include the given ones.
        if (!strict) throw new UnsupportedOperationException("Only strict component matching is stood in");
        return new DataComponentIngredient(stack.copyWithCount(1)).toVanilla();
    }

    @Override
    public boolean test(ItemStack candidate) {
        return ItemStack.isSameItemSameComponents(stack, candidate);
    }

    @Override
    public Stream<ItemStack> getItems() {
        return Stream.of(stack.copy());
    }
}
