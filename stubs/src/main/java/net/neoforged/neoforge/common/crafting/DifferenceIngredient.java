// Stand-in for NeoForge's DifferenceIngredient: matches what the base ingredient matches and the subtracted one does not.
package net.neoforged.neoforge.common.crafting;

import java.util.Arrays;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record DifferenceIngredient(Ingredient base, Ingredient subtracted) implements ICustomIngredient {
    public static Ingredient of(Ingredient base, Ingredient subtracted) {
        return new DifferenceIngredient(base, subtracted).toVanilla();
    }

    @Override
    public boolean test(ItemStack stack) {
        return base.test(stack) && !subtracted.test(stack);
    }

    @Override
    public Stream<ItemStack> getItems() {
        return Arrays.stream(base.getItems()).filter(stack -> !subtracted.test(stack));
    }
}
