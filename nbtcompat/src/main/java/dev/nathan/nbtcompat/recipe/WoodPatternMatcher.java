package dev.nathan.nbtcompat.recipe;

import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Pattern matcher for wood recipes.
 *
 * <p>Slides a {@link WoodRecipePattern} over the crafting grid at every valid
 * offset. Fixed keys must match their ingredient; wood-child keys collect
 * candidate wood families from the grid and must agree on one family across
 * the whole recipe.
 */
public final class WoodPatternMatcher {
	/**
	 * Static helpers only; this class is never instantiated.
	 */
	private WoodPatternMatcher() {
	}

	/**
	 * Result of a successful wood recipe match.
	 *
	 * @param wood the {@link WoodInfo} all wood-child keys agreed on
	 */
	public record Match(WoodInfo wood) {
	}

	/**
	 * Finds a wood recipe pattern match in a crafting grid.
	 *
	 * @param pattern the pattern to match
	 * @param gridAccess accessor over the grid slots, taking {@code (x, y)}
	 * @param gridWidth number of columns in the grid
	 * @param gridHeight number of rows in the grid
	 * @return the agreed wood at the first matching offset, or {@code null}
	 */
	@Nullable
	public static Match find(WoodRecipePattern pattern, BiFunction<Integer, Integer, ItemStack> gridAccess, int gridWidth, int gridHeight) {
		// Scans offsets row by row, and the first match wins. A pattern larger than the grid
		// returns null without reading any slot.
		for (int offsetY = 0; offsetY <= gridHeight - pattern.height(); offsetY++) {
			for (int offsetX = 0; offsetX <= gridWidth - pattern.width(); offsetX++) {
				Match match = matchesAt(pattern, gridAccess, gridWidth, gridHeight, offsetX, offsetY);
				if (match != null) {
					return match;
				}
			}
		}
		return null;
	}

	@Nullable
	private static Match matchesAt(
			WoodRecipePattern pattern,
			BiFunction<Integer, Integer, ItemStack> gridAccess,
			int gridWidth,
			int gridHeight,
			int offsetX,
			int offsetY
	) {
		// Null means no wood-child cell has been seen yet. This keeps "no constraint" apart from
		// an intersection that became empty.
		Set<WoodInfo> agreedWoods = null;

		for (int gy = 0; gy < gridHeight; gy++) {
			for (int gx = 0; gx < gridWidth; gx++) {
				ItemStack stack = gridAccess.apply(gx, gy);
				boolean insidePattern = gx >= offsetX && gx < offsetX + pattern.width()
						&& gy >= offsetY && gy < offsetY + pattern.height();

				if (!insidePattern) {
					// Stray items outside the pattern footprint reject this offset.
					if (!stack.isEmpty()) {
						return null;
					}
					continue;
				}

				WoodRecipeKey key = pattern.keyAt(gx - offsetX, gy - offsetY);
				if (key == null) {
					if (!stack.isEmpty()) {
						return null;
					}
					continue;
				}

				// Every non-blank cell needs an item before its key is consulted.
				if (stack.isEmpty()) {
					return null;
				}

				if (key.isWoodChild()) {
					Set<WoodInfo> candidates = key.candidateWoods(stack);
					if (candidates.isEmpty()) {
						return null;
					}

					if (agreedWoods == null) {
						// Insertion order follows the first cell's candidates, so the wood chosen
						// later is the first survivor in that order. For example, {oak, birch}
						// intersected with {birch, spruce} leaves {birch}.
						agreedWoods = new LinkedHashSet<>(candidates);
					} else {
						agreedWoods.retainAll(candidates);
						if (agreedWoods.isEmpty()) {
							return null;
						}
					}
				} else if (!key.matchesFixed(stack)) {
					return null;
				}
			}
		}

		// A pattern with no wood-child cells never matches here. WoodRecipePattern also rejects
		// such patterns at construction.
		if (agreedWoods == null || agreedWoods.isEmpty()) {
			return null;
		}

		// Verify every wood-child cell against the first agreed wood.
		WoodInfo wood = agreedWoods.iterator().next();
		// Being a candidate does not guarantee matchesWood, so every wood-child cell is checked
		// again against the chosen wood. A failure rejects this offset without trying the other
		// agreed woods.
		for (int py = 0; py < pattern.height(); py++) {
			for (int px = 0; px < pattern.width(); px++) {
				WoodRecipeKey key = pattern.keyAt(px, py);
				if (key == null || !key.isWoodChild()) {
					continue;
				}

				ItemStack stack = gridAccess.apply(offsetX + px, offsetY + py);
				if (!key.matchesWood(wood, stack)) {
					return null;
				}
			}
		}

		return new Match(wood);
	}
}
