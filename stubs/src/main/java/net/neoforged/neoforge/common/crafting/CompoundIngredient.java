// Stand-in for NeoForge's CompoundIngredient: matches what any of its child ingredients matches.
package net.neoforged.neoforge.common.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record CompoundIngredient(List<Ingredient> children) implements ICustomIngredient {
    public static Ingredient of(Ingredient... children) {
        // Wraps even a single child, while NeoForge hands back a lone child ingredient as it is.
        return new CompoundIngredient(List.of(children)).toVanilla();
    }

    @Override
    public boolean test(ItemStack stack) {
        return children.stream().anyMatch(child -> child.test(stack));
    }

    @Override
    public Stream<ItemStack> getItems() {
        return children.stream().flatMap(child -> Arrays.stream(child.getItems()));
    }
}
