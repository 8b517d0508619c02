package dev.nathan.nbtcompat.jei;

import dev.nathan.nbtcompat.recipe.WoodRecipeKey;
import dev.nathan.nbtcompat.recipe.WoodRecipePattern;
import dev.nathan.nbtcompat.recipe.WoodRecipePatterns;
import dev.nathan.nbtcompat.recipe.WoodShapedRecipe;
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

/**
 * Per-recipe JEI setup for {@link WoodShapedRecipe}: builds one recipe that
 * cycles through every registered wood type that resolves all of the
 * pattern's wood-relative keys.
 *
 * <p>Layout: one input slot per grid cell of the recipe's pattern.
 * Wood-relative cells get one variant per matching wood type so JEI cycles
 * through them on the same input slot. Literal cells show the key's accepted
 * items, and the output is the pattern's result item tagged with the matching
 * wood. When no wood type resolves every wood-relative key, the default wood
 * is shown.
 */
public class WoodShapedCategoryExtension
        implements ICraftingCategoryExtension<WoodShapedRecipe> {
    @Override
    public void setRecipe(
            RecipeHolder<WoodShapedRecipe> holder,
            IRecipeLayoutBuilder builder,
            ICraftingGridHelper gridHelper,
            IFocusGroup focuses) {
        // The index is rebuilt before it is read, so the woods listed match the index at display
        // time.
        WoodIndex.rebuild();
        WoodRecipePattern pattern = WoodRecipePatternsAccess.pattern(holder.value());
        int w = pattern.width();
        int h = pattern.height();
        List<String> woodKeys = woodChildrenIn(pattern);

        // A wood is kept only if it gives a non-empty stack for every wood-relative key. A pattern
        // with no such keys keeps every wood.
        List<WoodInfo> woods = new ArrayList<>();
        for (WoodInfo info : WoodIndex.all()) {
            if (resolvesAll(info, woodKeys)) {
                woods.add(info);
            }
        }
        if (woods.isEmpty()) {
            // No wood type resolves every wood-relative key: show the
            // default wood instead.
            woods.add(WoodIndex.defaultWood());
        }

        // Cells are added row by row, the order createAndSetInputs reads with the same w and h.
        // Empty cells still take an entry so later cells keep their grid position.
        List<List<ItemStack>> slots = new ArrayList<>(w * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                WoodRecipeKey key = pattern.keyAt(x, y);
                if (key == null) {
                    slots.add(List.of());
                } else if (key.isWoodChild()) {
                    String child = key.woodChild();
                    // Variants and outputs are built from the same woods list in the same order.
                    // The i-th input variant and the i-th output therefore belong to the same
                    // wood.
                    List<ItemStack> variants = new ArrayList<>(woods.size());
                    for (WoodInfo info : woods) {
                        variants.add(WoodChildResolver.displayStack(child, info));
                    }
                    slots.add(variants);
                } else {
                    // Literal key: show exactly the items the key accepts.
                    ItemStack[] accepted = key.fixed().getItems();
                    // A key that accepts no items becomes an empty slot rather than a zero-length
                    // list wrapper.
                    slots.add(accepted.length == 0 ? List.of() : java.util.Arrays.asList(accepted));
                }
            }
        }
        List<ItemStack> outputs = new ArrayList<>(woods.size());
        for (WoodInfo info : woods) {
            ItemStack output = new ItemStack(pattern.resultItem());
            // The output is distinguished only by the wood id stored in this data component. The
            // item itself is the same for every wood.
            output.set(ModDataComponents.WOOD.get(), info.id());
            outputs.add(output);
        }

        gridHelper.createAndSetInputs(builder, slots, w, h);
        gridHelper.createAndSetOutputs(builder, outputs);
    }

    /** Wood-relative keys referenced by the pattern, in first-seen order. */
    private static List<String> woodChildrenIn(WoodRecipePattern pattern) {
        List<String> children = new ArrayList<>();
        for (int y = 0; y < pattern.height(); y++) {
            for (int x = 0; x < pattern.width(); x++) {
                WoodRecipeKey key = pattern.keyAt(x, y);
                if (key != null && key.isWoodChild()) {
                    String child = key.woodChild();
                    // Duplicate keys are dropped, keeping the first-seen order, so each key is
                    // checked once in resolvesAll.
                    if (!children.contains(child)) {
                        children.add(child);
                    }
                }
            }
        }
        return children;
    }

    private static boolean resolvesAll(WoodInfo info, List<String> woodKeys) {
        for (String key : woodKeys) {
            // An empty display stack counts as this wood not resolving the key.
            if (WoodChildResolver.displayStack(key, info).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * These sizes must match the w and h that setRecipe passes to the grid helper. Both read the
     * same pattern.
     */
    @Override
    public int getWidth(RecipeHolder<WoodShapedRecipe> recipe) {
        return WoodRecipePatternsAccess.pattern(recipe.value()).width();
    }

    @Override
    public int getHeight(RecipeHolder<WoodShapedRecipe> recipe) {
        return WoodRecipePatternsAccess.pattern(recipe.value()).height();
    }

    /** Looks up the pattern registered for a recipe's endpoint. */
    private static final class WoodRecipePatternsAccess {
        static WoodRecipePattern pattern(WoodShapedRecipe recipe) {
            // The pattern is looked up by endpoint id on every call and is not cached here.
            return WoodRecipePatterns.require(recipe.endpointId());
        }
    }
}
