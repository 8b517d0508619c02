/*
 * Holds an immutable recipe shape. The constructor copies the rows and keys, raises the result
 * count to at least 1, and replaces a null artisan spec with ArtisanSpec.DISABLED. It then takes
 * the height from the row count and the width from the longest row, and validates before use.
 * Space and underscore mark blank cells; keyAt returns null for them and for positions outside the
 * pattern or past a short row. withArtisan and withCraftingEnabled build new instances, and these
 * are validated again.
 */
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
 * Immutable recipe shape: grid pattern, keys, result and artisan settings.
 *
 * <p>Each pattern must contain at least one {@code wood:*}, {@code dye} or
 * {@code dyed:planks} key.
 */
public final class DyedWoodRecipePattern {
    private final ResourceLocation endpointId;
    private final Item resultItem;
    private final int resultCount;
    private final String[] pattern;
    private final Map<Character, DyedWoodRecipeKey> keys;
    private final ArtisanSpec artisan;
    private final boolean craftingEnabled;
    private final int width;
    private final int height;

    public DyedWoodRecipePattern(
        ResourceLocation endpointId,
        Item resultItem,
        int resultCount,
        String[] pattern,
        Map<Character, DyedWoodRecipeKey> keys,
        @Nullable ArtisanSpec artisan
    ) {
        this(endpointId, resultItem, resultCount, pattern, keys, artisan, true);
    }

    public DyedWoodRecipePattern(
        ResourceLocation endpointId,
        Item resultItem,
        int resultCount,
        String[] pattern,
        Map<Character, DyedWoodRecipeKey> keys,
        @Nullable ArtisanSpec artisan,
        boolean craftingEnabled
    ) {
        this.endpointId = endpointId;
        this.resultItem = resultItem;
        // A count of 0 or -3 becomes 1.
        this.resultCount = Math.max(1, resultCount);
        // Cloning the array keeps later edits to the caller's array out; pattern() hands out a
        // clone for the same reason. Strings are immutable, so a shallow clone is enough.
        this.pattern = pattern.clone();
        // The copy keeps the source map's iteration order, and the unmodifiable wrapper stops
        // callers of keys() from changing it.
        this.keys = Collections.unmodifiableMap(new LinkedHashMap<>(keys));
        this.artisan = artisan == null ? ArtisanSpec.DISABLED : artisan;
        this.craftingEnabled = craftingEnabled;
        this.height = pattern.length;
        int width = 0;
        // Rows may differ in length: {"AB", "C"} gives width 2 and height 2, and keyAt(1, 1) is
        // null because row 1 is shorter.
        for (String row : pattern) {
            width = Math.max(width, row.length());
        }
        this.width = width;
        validate();
    }

    private void validate() {
        // Rejects an empty array and also rows that are all empty strings.
        if (height == 0 || width == 0) {
            throw new IllegalArgumentException("Empty dyed recipe pattern for " + endpointId);
        }
        boolean seenDyedKey = false;
        for (String row : pattern) {
            for (int i = 0; i < row.length(); i++) {
                char symbol = row.charAt(i);
                // Blank symbols are skipped, so the key map needs no entry for them.
                if (symbol == ' ' || symbol == '_') continue;
                DyedWoodRecipeKey key = keys.get(symbol);
                if (key == null) {
                    throw new IllegalArgumentException("Pattern char '" + symbol
                        + "' missing key for " + endpointId);
                }
                // At least one key must be non-FIXED; a pattern of only fixed ingredients throws
                // below.
                if (key.isWoodChild() || key.isDye() || key.isDyedPlanks()) {
                    seenDyedKey = true;
                }
            }
        }
        if (!seenDyedKey) {
            throw new IllegalArgumentException(
                "Pattern for " + endpointId + " needs wood:*, dye, or dyed:planks");
        }
    }

    public ResourceLocation endpointId() { return endpointId; }
    public Item resultItem() { return resultItem; }
    public int resultCount() { return resultCount; }
    public String[] pattern() { return pattern.clone(); }
    public Map<Character, DyedWoodRecipeKey> keys() { return keys; }
    public ArtisanSpec artisan() { return artisan; }
    public boolean craftingEnabled() { return craftingEnabled; }
    public int width() { return width; }
    public int height() { return height; }

    @Nullable
    public DyedWoodRecipeKey keyAt(int x, int y) {
        if (y < 0 || y >= pattern.length) return null;
        String row = pattern[y];
        if (x < 0 || x >= row.length()) return null;
        char symbol = row.charAt(x);
        if (symbol == ' ' || symbol == '_') return null;
        return keys.get(symbol);
    }

    public NonNullList<Ingredient> displayIngredients() {
        // Builds a flat row-major list where cell (x, y) sits at y * width + x; with width 3, cell
        // (1, 2) lands at 7. Blanks and the ends of short rows stay Ingredient.EMPTY.
        NonNullList<Ingredient> list = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int y = 0; y < height; y++) {
            String row = pattern[y];
            for (int x = 0; x < row.length(); x++) {
                DyedWoodRecipeKey key = keyAt(x, y);
                if (key != null) {
                    list.set(y * width + x, key.displayIngredient());
                }
            }
        }
        return list;
    }

    public DyedWoodRecipePattern withArtisan(ArtisanSpec artisan) {
        // Passes through the full constructor, so the copy is validated again, and a null artisan
        // becomes DISABLED.
        return new DyedWoodRecipePattern(endpointId, resultItem, resultCount, pattern, keys, artisan, craftingEnabled);
    }

    public DyedWoodRecipePattern withCraftingEnabled(boolean craftingEnabled) {
        return new DyedWoodRecipePattern(endpointId, resultItem, resultCount, pattern, keys, artisan, craftingEnabled);
    }
}
