// Stand-in for Artisan Worktables' WeightedOutput: one possible output of a recipe and its weight.
package dev.nathan.artisanworktables.recipe;

import net.minecraft.world.item.ItemStack;

public record WeightedOutput(ItemStack stack, int weight) {
}
