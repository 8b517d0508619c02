package dev.nathan.nbtcompat.jei;

import dev.nathan.nbtcompat.recipe.RoofShapedRecipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * JEI layout for RoofShapedRecipe: one input slot per pattern cell showing the items its key
 * accepts, and one output per variant, assembled by the recipe from the grid shown at that
 * variant, so every output carries the source or dye its stamp gives.
 */
public class RoofShapedCategoryExtension implements ICraftingCategoryExtension<RoofShapedRecipe> {

    @Override
    public void setRecipe(
            RecipeHolder<RoofShapedRecipe> recipeHolder,
            IRecipeLayoutBuilder builder,
            ICraftingGridHelper craftingGridHelper,
            IFocusGroup focuses) {
        RoofShapedRecipe recipe = recipeHolder.value();
        int width = recipe.width();
        int height = recipe.height();

        // Cells go in row-major order, the order getIngredients flattens the pattern in. A blank
        // cell gives an empty list, so later cells keep their grid position.
        List<List<ItemStack>> inputs = new ArrayList<>(width * height);
        int variants = 0;
        for (Ingredient ingredient : recipe.getIngredients()) {
            ItemStack[] stacks = ingredient.getItems();
            inputs.add(stacks.length == 0 ? List.of() : Arrays.asList(stacks));
            variants = Math.max(variants, stacks.length);
        }

        // JEI shows variant i of every cell together (i modulo that cell's count), so output i is
        // what the recipe assembles from that grid; e.g. the i-th log in every 'W' cell gives a
        // roof whose source is that log.
        List<ItemStack> outputs = new ArrayList<>(variants);
        for (int i = 0; i < variants; i++) {
            List<ItemStack> grid = new ArrayList<>(inputs.size());
            for (List<ItemStack> cell : inputs) {
                grid.add(cell.isEmpty() ? ItemStack.EMPTY : cell.get(i % cell.size()));
            }
            outputs.add(recipe.assemble(CraftingInput.of(width, height, grid),
                    RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY)));
        }

        craftingGridHelper.createAndSetInputs(builder, inputs, width, height);
        craftingGridHelper.createAndSetOutputs(builder, outputs);
    }

    @Override
    public int getWidth(RecipeHolder<RoofShapedRecipe> recipeHolder) {
        return recipeHolder.value().width();
    }

    @Override
    public int getHeight(RecipeHolder<RoofShapedRecipe> recipeHolder) {
        return recipeHolder.value().height();
    }
}
