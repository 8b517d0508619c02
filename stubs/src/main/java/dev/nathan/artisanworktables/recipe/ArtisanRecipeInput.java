// Stand-in for Artisan Worktables' ArtisanRecipeInput: a table's grid (row by row), its type and tier, and its tool slots.
package dev.nathan.artisanworktables.recipe;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

public record ArtisanRecipeInput(String tableType, int tierId, int width, int height, List<ItemStack> grid,
                                 List<ItemStack> tools) implements RecipeInput {
    public ItemStack getGridItem(int x, int y) {
        return grid.get(x + y * width);
    }

    public ItemStack getGridItem(int index) {
        return grid.get(index);
    }

    @Override
    public ItemStack getItem(int index) {
        return getGridItem(index);
    }

    @Override
    public int size() {
        return grid.size();
    }
}
