// Stand-in for Artisan Worktables' RecipeLimits: the table tiers a recipe may be made on (both bounds inclusive).
package dev.nathan.artisanworktables.recipe;

public record RecipeLimits(int minimumTier, int maximumTier) {
    public static final RecipeLimits DEFAULT = new RecipeLimits(0, Integer.MAX_VALUE);
}
