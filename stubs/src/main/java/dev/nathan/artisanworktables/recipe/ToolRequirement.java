// Stand-in for Artisan Worktables' ToolRequirement: a tool the table must hold, and the damage a craft deals it.
package dev.nathan.artisanworktables.recipe;

import net.minecraft.world.item.crafting.Ingredient;

public record ToolRequirement(Ingredient tool, int damage) {
}
