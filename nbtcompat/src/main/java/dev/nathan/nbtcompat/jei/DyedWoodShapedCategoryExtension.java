/*
 * Lays out a DyedWoodShapedRecipe in JEI from the DyedWoodRecipePattern stored under the recipe's
 * endpoint id. It first rebuilds WoodIndex and DyeIndex. A single pass over the dyes builds both
 * the dyed-plank candidates and the outputs, all on the default wood. The grid is then filled cell
 * by cell from the pattern keys, and getWidth and getHeight report the same pattern's size. Unlike
 * the planks variant, a wood-child cell has no fallback list, and each dye cell builds its own dye
 * list.
 */
package dev.nathan.nbtcompat.jei;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipeKey;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePattern;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePatterns;
import dev.nathan.nbtcompat.recipe.DyedWoodShapedRecipe;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class DyedWoodShapedCategoryExtension implements ICraftingCategoryExtension<DyedWoodShapedRecipe> {

    @Override
    public void setRecipe(
            RecipeHolder<DyedWoodShapedRecipe> recipeHolder,
            IRecipeLayoutBuilder builder,
            ICraftingGridHelper craftingGridHelper,
            IFocusGroup focuses) {
        // Both indexes are rebuilt before defaultWood(), all() or the pattern's keys are read in
        // this method.
        WoodIndex.rebuild();
        DyeIndex.rebuild();
        DyedWoodRecipePattern pattern = DyedWoodRecipePatterns.require(recipeHolder.value().endpointId());
        int width = pattern.width();
        int height = pattern.height();

        WoodInfo woodInfo = WoodIndex.defaultWood();
        List<ItemStack> dyedPlanksVariants = new ArrayList<>();
        List<ItemStack> outputs = new ArrayList<>();
        // Planks and outputs come from the same loop, so the n-th plank variant and the n-th
        // output carry the same dye id.
        for (DyeInfo dye : DyeIndex.all()) {
            ItemStack planks = new ItemStack(ModBlocks.DYED_PLANKS_ITEM.get());
            planks.set(ModDataComponents.WOOD.get(), woodInfo.id());
            planks.set(ModDataComponents.DYE.get(), dye.id());
            dyedPlanksVariants.add(planks);

            ItemStack output = new ItemStack(pattern.resultItem(), pattern.resultCount());
            output.set(ModDataComponents.WOOD.get(), woodInfo.id());
            output.set(ModDataComponents.DYE.get(), dye.id());
            outputs.add(output);
        }

        // Row-major order, x inner: a cell sits at index y*width + x, which matches the width and
        // height passed to the helper.
        List<List<ItemStack>> inputs = new ArrayList<>(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                DyedWoodRecipeKey key = pattern.keyAt(x, y);
                if (key == null) {
                    // An empty list keeps a blank cell's position, so the cells that follow stay
                    // aligned.
                    inputs.add(List.of());
                    continue;
                }
                switch (key.kind()) {
                    // Every dyed-plank cell gets the same list instance built above.
                    case DYED_PLANKS -> inputs.add(dyedPlanksVariants);
                    case WOOD_CHILD -> {
                        // One stack per wood from WoodChildResolver; with no woods, this cell's
                        // list stays empty.
                        List<ItemStack> candidates = new ArrayList<>();
                        for (WoodInfo wood : WoodIndex.all()) {
                            candidates.add(
                                    WoodChildResolver.displayStack(key.woodChild(), wood));
                        }
                        inputs.add(candidates);
                    }
                    case DYE -> {
                        // Each dye cell builds a fresh list in DyeIndex order, with the same items
                        // as every other dye cell.
                        List<ItemStack> dyes = new ArrayList<>();
                        for (DyeInfo dye : DyeIndex.all()) {
                            dyes.add(new ItemStack(dye.dyeItem()));
                        }
                        inputs.add(dyes);
                    }
                    case FIXED -> {
                        // The ingredient's item array is wrapped as the slot's candidates.
                        ItemStack[] stacks = key.fixed().getItems();
                        inputs.add(stacks.length == 0 ? List.of() : Arrays.asList(stacks));
                    }
                }
            }
        }

        craftingGridHelper.createAndSetInputs(builder, inputs, width, height);
        craftingGridHelper.createAndSetOutputs(builder, outputs);
    }

    /**
     * The width is read from the same endpoint pattern as setRecipe, so the grid size matches the
     * filled cells.
     */
    @Override
    public int getWidth(RecipeHolder<DyedWoodShapedRecipe> recipeHolder) {
        return DyedWoodRecipePatterns.require(recipeHolder.value().endpointId()).width();
    }

    @Override
    public int getHeight(RecipeHolder<DyedWoodShapedRecipe> recipeHolder) {
        return DyedWoodRecipePatterns.require(recipeHolder.value().endpointId()).height();
    }
}
