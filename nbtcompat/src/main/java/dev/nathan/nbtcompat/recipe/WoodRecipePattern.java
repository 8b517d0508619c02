package dev.nathan.nbtcompat.recipe;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/**
 * A shaped wood recipe pattern.
 *
 * <p>Pattern rows map characters to {@link WoodRecipeKey}s, so cells can be
 * wood-child or fixed-ingredient entries; {@code ' '} and {@code '_'} mark
 * blank cells. At least one key must be a wood-child; otherwise construction
 * fails.
 */
public final class WoodRecipePattern {
	private final ResourceLocation endpointId;
	private final Item resultItem;
	private final String[] pattern;
	private final Map<Character, WoodRecipeKey> keys;
	private final ArtisanSpec artisan;
	private final boolean craftingEnabled;
	private final int width;
	private final int height;

	/**
	 * Constructs a wood recipe pattern without artisan alternatives.
	 *
	 * @param endpointId source registry id
	 * @param resultItem crafted item
	 * @param pattern shaped pattern rows
	 * @param keys key character to wood-child or fixed ingredient
	 */
	public WoodRecipePattern(ResourceLocation endpointId, Item resultItem, String[] pattern, Map<Character, WoodRecipeKey> keys) {
		this(endpointId, resultItem, pattern, keys, ArtisanSpec.DISABLED, true);
	}

	/**
	 * Constructs a wood recipe pattern with optional artisan alternatives.
	 *
	 * @param artisan artisan alternative spec, or {@code null} for {@link ArtisanSpec#DISABLED}
	 */
	public WoodRecipePattern(ResourceLocation endpointId, Item resultItem, String[] pattern, Map<Character, WoodRecipeKey> keys, @Nullable ArtisanSpec artisan) {
		this(endpointId, resultItem, pattern, keys, artisan, true);
	}

	/**
	 * Constructs a wood recipe pattern with optional artisan alternatives and
	 * crafting enabled/disabled.
	 *
	 * @param artisan artisan alternative spec, or {@code null} for {@link ArtisanSpec#DISABLED}
	 * @param craftingEnabled whether crafting is enabled for this pattern
	 */
	public WoodRecipePattern(ResourceLocation endpointId, Item resultItem, String[] pattern, Map<Character, WoodRecipeKey> keys, @Nullable ArtisanSpec artisan, boolean craftingEnabled) {
		this.endpointId = endpointId;
		this.resultItem = resultItem;
		// The array is cloned so later changes by the caller cannot alter this pattern. Rows are
		// strings and cannot change.
		this.pattern = pattern.clone();
		// Insertion order is kept, and the read-only map is returned as is by keys().
		this.keys = Collections.unmodifiableMap(new LinkedHashMap<>(keys));
		this.artisan = artisan == null ? ArtisanSpec.DISABLED : artisan;
		this.craftingEnabled = craftingEnabled;
		this.height = pattern.length;
		int max = 0;
		for (String row : pattern) {
			// Width is the longest row. Shorter rows act as blank past their end, because keyAt
			// returns null there. For {"AB","A"}, width is 2 and (1,1) is blank.
			max = Math.max(max, row.length());
		}
		this.width = max;
		// Runs after every field is set because it reads them. The with* copies pass through here,
		// so they are validated again.
		validate();
	}

	private void validate() {
		// Rejects an empty array and rows that are all empty, such as {""}.
		if (height == 0 || width == 0) {
			throw new IllegalArgumentException("Empty wood recipe pattern for " + endpointId);
		}

		boolean hasWoodKey = false;
		for (String row : pattern) {
			for (int i = 0; i < row.length(); i++) {
				char symbol = row.charAt(i);
				// Only ' ' and '_' are blank here. '.' needs a key, unlike in StoneShapedRecipe.
				if (symbol == ' ' || symbol == '_') {
					continue;
				}
				WoodRecipeKey key = keys.get(symbol);
				// Every non-blank character must have a key, so keyAt returns null only for blank
				// or out-of-row cells. Keys that the pattern never uses are allowed.
				if (key == null) {
					throw new IllegalArgumentException("Pattern char '" + symbol + "' missing key for " + endpointId);
				}
				if (key.isWoodChild()) {
					hasWoodKey = true;
				}
			}
		}

		if (!hasWoodKey) {
			throw new IllegalArgumentException("Pattern for " + endpointId + " needs at least one wood:* key");
		}
	}

	public ResourceLocation endpointId() {
		return endpointId;
	}

	public Item resultItem() {
		return resultItem;
	}

	public String[] pattern() {
		// Returns a copy so callers cannot change the stored rows.
		return pattern.clone();
	}

	public Map<Character, WoodRecipeKey> keys() {
		return keys;
	}

	public ArtisanSpec artisan() {
		return artisan;
	}

	public boolean craftingEnabled() {
		return craftingEnabled;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	/**
	 * The key at {@code (x, y)} within this pattern (not the grid), or
	 * {@code null} for blank / space cells.
	 */
	@Nullable
	public WoodRecipeKey keyAt(int x, int y) {
		// Coordinates out of range read as blank instead of throwing. The matcher depends on this
		// for rows shorter than the width.
		if (y < 0 || y >= pattern.length) {
			return null;
		}
		String row = pattern[y];
		if (x < 0 || x >= row.length()) {
			return null;
		}
		char symbol = row.charAt(x);
		if (symbol == ' ' || symbol == '_') {
			return null;
		}
		return keys.get(symbol);
	}

	/**
	 * Lays out recipe ingredients for display: each cell uses
	 * {@link WoodRecipeKey#displayIngredient()} of its key.
	 *
	 * @return non-null list of size {@code width * height} (blank cells empty)
	 */
	public NonNullList<Ingredient> displayIngredients() {
		// Cell (x, y) goes to index y * width + x. With width 3, cell (1, 2) goes to index 7.
		NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
		for (int y = 0; y < height; y++) {
			String row = pattern[y];
			for (int x = 0; x < row.length(); x++) {
				WoodRecipeKey key = keyAt(x, y);
				if (key == null) {
					continue;
				}
				ingredients.set(y * width + x, key.displayIngredient());
			}
		}
		return ingredients;
	}

	/**
	 * Returns a copy of this pattern with an attached artisan spec.
	 */
	public WoodRecipePattern withArtisan(ArtisanSpec artisan) {
		// The constructor clones the rows again and validates the copy again.
		return new WoodRecipePattern(endpointId, resultItem, pattern, keys, artisan, craftingEnabled);
	}

	/**
	 * Returns a copy of this pattern with crafting enabled/disabled.
	 */
	public WoodRecipePattern withCraftingEnabled(boolean craftingEnabled) {
		return new WoodRecipePattern(endpointId, resultItem, pattern, keys, artisan, craftingEnabled);
	}
}
