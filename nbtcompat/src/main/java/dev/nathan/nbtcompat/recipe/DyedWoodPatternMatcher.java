/*
 * Matches a DyedWoodRecipePattern against a crafting grid read through an (x, y) slot reader. find
 * slides the pattern over every offset where it fits, scanning rows top to bottom and each row
 * left to right, and returns the first Match it finds. matchesAt checks every grid cell: cells
 * outside the pattern or on blank symbols must be empty, and keyed cells are tested by kind. Along
 * the way it gathers the set of woods that all WOOD_CHILD cells can share, one dye, and one
 * dyed-planks stamp. A Match carries either a copied stamp or a wood and dye pair.
 */
package dev.nathan.nbtcompat.recipe;

import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Pattern matcher for {@link DyedWoodRecipePattern}s.
 *
 * <ul>
 *   <li>{@link DyedWoodRecipeKey} kinds:
 *     <ul>
 *       <li>{@code WOOD_CHILD} — all cells must agree on one wood.</li>
 *       <li>{@code DYE} — all cells must agree on one dye.</li>
 *       <li>{@code DYED_PLANKS} — all stamps must share WOOD/DYE; the stamp is returned.</li>
 *       <li>{@code FIXED} — plain ingredient test.</li>
 *     </ul>
 *   </li>
 * </ul>
 */
public final class DyedWoodPatternMatcher {

    private DyedWoodPatternMatcher() {}

    /**
     * Only one side of a Match is filled: dyedStamp alone, or wood and dye with dyedStamp null.
     */
    public record Match(
        @Nullable WoodInfo wood,
        @Nullable DyeInfo dye,
        @Nullable ItemStack dyedStamp
    ) {
        public boolean hasWoodAndDye() { return wood != null && dye != null; }
        /**
         * Checks that the stamp still carries both the WOOD and DYE components, not just that it
         * is non-null.
         */
        public boolean hasDyedStamp() {
            return dyedStamp != null && dyedStamp.has(ModDataComponents.WOOD.get())
                && dyedStamp.has(ModDataComponents.DYE.get());
        }
    }

    @Nullable
    public static Match find(
        DyedWoodRecipePattern pattern,
        BiFunction<Integer, Integer, ItemStack> slotReader,
        int gridWidth,
        int gridHeight
    ) {
        // Offsets run from 0 up to grid size minus pattern size, inclusive; a 2x2 pattern in a 3x3
        // grid tries 4 offsets. A pattern larger than the grid makes the bound negative, so no
        // offset is tried and null is returned.
        for (int y = 0; y <= gridHeight - pattern.height(); y++) {
            for (int x = 0; x <= gridWidth - pattern.width(); x++) {
                Match match = matchesAt(pattern, slotReader, gridWidth, gridHeight, x, y);
                if (match != null) return match;
            }
        }
        return null;
    }

    @Nullable
    private static Match matchesAt(
        DyedWoodRecipePattern pattern,
        BiFunction<Integer, Integer, ItemStack> slotReader,
        int gridWidth,
        int gridHeight,
        int offsetX,
        int offsetY
    ) {
        // A null resolvedWoods means no WOOD_CHILD cell has been read yet; the seen flags record
        // that a kind of key occurred, separately from whether it resolved.
        Set<WoodInfo> resolvedWoods = null;
        DyeInfo resolvedDye = null;
        ItemStack dyedStamp = null;
        boolean seenWoodKey = false;
        boolean seenDyeKey = false;
        boolean seenDyedStampKey = false;

        for (int gy = 0; gy < gridHeight; gy++) {
            for (int gx = 0; gx < gridWidth; gx++) {
                ItemStack stack = slotReader.apply(gx, gy);
                boolean inPattern = gx >= offsetX && gx < offsetX + pattern.width()
                    && gy >= offsetY && gy < offsetY + pattern.height();
                if (!inPattern) {
                    // A stray item outside the pattern area rejects this offset, not just this
                    // cell.
                    if (!stack.isEmpty()) return null;
                    continue;
                }
                DyedWoodRecipeKey key = pattern.keyAt(gx - offsetX, gy - offsetY);
                if (key == null) {
                    if (!stack.isEmpty()) return null;
                    continue;
                }
                // Every keyed cell must hold an item; an empty slot under a key rejects the
                // offset.
                if (stack.isEmpty()) return null;

                switch (key.kind()) {
                    case FIXED -> {
                        if (!key.matchesFixed(stack)) return null;
                    }
                    case WOOD_CHILD -> {
                        seenWoodKey = true;
                        // The candidate sets are intersected: {oak, birch} then {birch, spruce}
                        // leaves {birch}, and a further {oak} leaves an empty set, which rejects.
                        // LinkedHashSet keeps the first cell's order for the pick made below.
                        Set<WoodInfo> candidates = key.candidateWoods(stack);
                        if (candidates.isEmpty()) return null;
                        if (resolvedWoods == null) {
                            resolvedWoods = new LinkedHashSet<>(candidates);
                        } else {
                            resolvedWoods.retainAll(candidates);
                            if (resolvedWoods.isEmpty()) return null;
                        }
                    }
                    case DYE -> {
                        seenDyeKey = true;
                        Optional<DyeInfo> match = key.matchDye(stack);
                        if (match.isEmpty()) return null;
                        // Dyes are compared by id; every dye cell must name the same one.
                        if (resolvedDye != null && !resolvedDye.id().equals(match.get().id())) return null;
                        resolvedDye = match.get();
                    }
                    case DYED_PLANKS -> {
                        seenDyedStampKey = true;
                        if (!key.matchesDyedPlanks(stack)) return null;
                        if (dyedStamp == null) {
                            dyedStamp = stack;
                        } else {
                            // Each further stamp must carry WOOD and DYE values equal to those of
                            // the first stamp seen.
                            ResourceLocation existingWood = dyedStamp.get(ModDataComponents.WOOD.get());
                            ResourceLocation existingDye = dyedStamp.get(ModDataComponents.DYE.get());
                            ResourceLocation nextWood = stack.get(ModDataComponents.WOOD.get());
                            ResourceLocation nextDye = stack.get(ModDataComponents.DYE.get());
                            if (existingWood == null || existingDye == null
                                || !existingWood.equals(nextWood)
                                || !existingDye.equals(nextDye)) {
                                return null;
                            }
                        }
                    }
                }
            }
        }

        WoodInfo wood = null;
        if (seenWoodKey) {
            if (resolvedWoods == null || resolvedWoods.isEmpty()) return null;
            // Takes the first wood left in the intersection, then re-tests every wood-child cell
            // in the pattern against that single wood with matchesWood; any miss rejects the
            // offset.
            wood = resolvedWoods.iterator().next();
            for (int py = 0; py < pattern.height(); py++) {
                for (int px = 0; px < pattern.width(); px++) {
                    DyedWoodRecipeKey key = pattern.keyAt(px, py);
                    if (key == null || !key.isWoodChild()) continue;
                    ItemStack stack = slotReader.apply(offsetX + px, offsetY + py);
                    if (!key.matchesWood(wood, stack)) return null;
                }
            }
        }

        if (seenDyeKey && resolvedDye == null) return null;
        if (seenDyedStampKey && dyedStamp == null) return null;

        // The stamp wins. Any dyed-planks key makes the result a count-one copy of the stamp, with
        // wood and dye left null even if wood or dye keys are also present.
        if (seenDyedStampKey && dyedStamp != null) {
            return new Match(null, null, dyedStamp.copyWithCount(1));
        }
        // Without a stamp key, both wood and dye keys are required. A pattern that has only wood
        // keys, or only dye keys, returns null here even when every cell matched.
        if (seenWoodKey && seenDyeKey) {
            return new Match(wood, resolvedDye, null);
        }
        return null;
    }
}
