/*
 * Lays out a DyedPlanksRecipe in JEI from the DyedWoodRecipePattern registered under the recipe's
 * endpoint id. WoodIndex and DyeIndex are rebuilt before they are read, so the slot candidates
 * come from freshly built indexes. Each grid cell is filled from the pattern key at that position:
 * wood children become one stack per wood, dye cells become every dye item, fixed cells become
 * their ingredient's items, and dyed-plank cells become default-wood planks in each dye. The
 * outputs are one stack per dye, all on the default wood. getWidth and getHeight read the same
 * pattern, so the reported size matches the grid that setRecipe fills.
 */
package dev.nathan.nbtcompat.jei;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.recipe.DyedPlanksRecipe;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipeKey;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePattern;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePatterns;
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

public class DyedPlanksCategoryExtension implements ICraftingCategoryExtension<DyedPlanksRecipe> {

    @Override
    public void setRecipe(
            RecipeHolder<DyedPlanksRecipe> recipeHolder,
            IRecipeLayoutBuilder builder,
            ICraftingGridHelper craftingGridHelper,
            IFocusGroup focuses) {
        // Both rebuilds run on every layout, and before anything below reads WoodIndex.all(),
        // defaultWood() or DyeIndex.all().
        WoodIndex.rebuild();
        DyeIndex.rebuild();
        // getWidth and getHeight look up the same endpointId, so all three methods agree on one
        // pattern.
        DyedWoodRecipePattern pattern = DyedWoodRecipePatterns.require(recipeHolder.value().endpointId());

        int width = pattern.width();
        int height = pattern.height();

        // Used for a wood-child cell whose candidate list comes out empty.
        List<ItemStack> allPlanks = new ArrayList<>();
        for (WoodInfo wood : WoodIndex.all()) {
            allPlanks.add(new ItemStack(wood.planks()));
        }

        List<ItemStack> allDyes = new ArrayList<>();
        for (DyeInfo dye : DyeIndex.all()) {
            allDyes.add(new ItemStack(dye.dyeItem()));
        }

        WoodInfo defaultWood = WoodIndex.defaultWood();

        // One output per dye in DyeIndex order, each with the default wood and that dye's
        // component; an index of four dyes gives four outputs.
        List<ItemStack> outputs = new ArrayList<>();
        for (DyeInfo dye : DyeIndex.all()) {
            ItemStack output = new ItemStack(pattern.resultItem(), pattern.resultCount());
            output.set(ModDataComponents.WOOD.get(), defaultWood.id());
            output.set(ModDataComponents.DYE.get(), dye.id());
            outputs.add(output);
        }

        // Cells are appended with x as the inner loop, so a cell lands at index y*width + x; in a
        // 3-wide, 2-high pattern, cell (2,1) is entry 5.
        List<List<ItemStack>> inputs = new ArrayList<>(width * height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                DyedWoodRecipeKey key = pattern.keyAt(x, y);
                // A blank cell still adds an empty list, so every later cell keeps its grid
                // position.
                if (key == null) {
                    inputs.add(List.of());
                    continue;
                }
                switch (key.kind()) {
                    case WOOD_CHILD -> {
                        List<ItemStack> candidates = new ArrayList<>();
                        for (WoodInfo wood : WoodIndex.all()) {
                            candidates.add(
                                    WoodChildResolver.displayStack(key.woodChild(), wood));
                        }
                        inputs.add(candidates.isEmpty() ? allPlanks : candidates);
                    }
                    case DYE -> inputs.add(allDyes);
                    case FIXED -> {
                        ItemStack[] stacks = key.fixed().getItems();
                        // Arrays.asList wraps the ingredient's item array as the slot's candidate
                        // list.
                        inputs.add(stacks.length == 0 ? List.of() : Arrays.asList(stacks));
                    }
                    // Only the dye varies here; every candidate uses the default wood, as the
                    // outputs do.
                    case DYED_PLANKS -> {
                        List<ItemStack> candidates = new ArrayList<>();
                        for (DyeInfo dye : DyeIndex.all()) {
                            ItemStack dyed = new ItemStack(ModBlocks.DYED_PLANKS_ITEM.get());
                            dyed.set(ModDataComponents.WOOD.get(), defaultWood.id());
                            dyed.set(ModDataComponents.DYE.get(), dye.id());
                            candidates.add(dyed);
                        }
                        inputs.add(candidates);
                    }
                }
            }
        }

        // The pattern's own width and height let the helper map the row-major list back onto the
        // grid.
        craftingGridHelper.createAndSetInputs(builder, inputs, width, height);
        craftingGridHelper.createAndSetOutputs(builder, outputs);
    }

    /**
     * The width comes from the same pattern lookup that setRecipe uses.
     */
    @Override
    public int getWidth(RecipeHolder<DyedPlanksRecipe> recipeHolder) {
        return DyedWoodRecipePatterns.require(recipeHolder.value().endpointId()).width();
    }

    @Override
    public int getHeight(RecipeHolder<DyedPlanksRecipe> recipeHolder) {
        return DyedWoodRecipePatterns.require(recipeHolder.value().endpointId()).height();
    }
}
