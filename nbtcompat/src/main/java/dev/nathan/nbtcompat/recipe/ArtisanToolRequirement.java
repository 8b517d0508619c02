/*
 * Describes one required tool: an ingredient that must not be null, plus a damage value clamped to
 * zero or more.
 */
package dev.nathan.nbtcompat.recipe;

import net.minecraft.world.item.crafting.Ingredient;

/** Describes one tool required by an artisan recipe. */
public record ArtisanToolRequirement(Ingredient ingredient, int damage) {
    public ArtisanToolRequirement(Ingredient ingredient, int damage) {
        // Example: damage -3 is stored as 0.
        int safeDamage = Math.max(0, damage);
        if (ingredient == null) throw new IllegalArgumentException("artisan tool ingredient");
        this.ingredient = ingredient;
        this.damage = safeDamage;
    }
}
