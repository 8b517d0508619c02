package dev.nathan.nbtcompat.stone;

import java.util.List;
import java.util.Locale;

/**
 * The Chipped stone variants the generator knows how to recolor. {@code PLAIN} and
 * {@code TINTED} are the same list.
 */
public final class ChippedStoneKinds {

    public static final List<String> PLAIN = List.of(
            "angry_stone", "blank_stone_carving", "carved_stone",
            "checkered_stone_tiles", "cobbled_stone", "cracked_disordered_stone_bricks", "cracked_flat_stone_tiles",
            "creeper_stone_carving", "crying_stone", "cut_blank_stone", "duh_stone", "engraved_stone",
            "etched_stone_bricks", "flat_stone_tiles", "glad_stone", "inlayed_stone", "inscribed_stone",
            "layed_stone_bricks", "loded_stone", "offset_stone_bricks", "pillar_stone_bricks", "prismal_stone_remnants",
            "rough_stone", "rounded_stone_bricks", "runic_carved_stone", "sad_stone", "sanded_stone",
            "small_stone_bricks", "smooth_inlayed_stone", "smoothed_double_inlayed_stone", "spider_stone_carving",
            "spiraled_stone", "stacked_stone_bricks", "stone_mini_tiles", "stone_pillar", "stone_pillar_top",
            "stone_scales", "tiled_stone", "tiny_layered_stone_bricks", "tiny_layered_stone_slabs", "tiny_stone_bricks",
            "trodden_stone", "unamused_stone", "vertical_cut_stone", "vertical_disordered_stone_bricks",
            "weathered_stone");

    /**
     * Same instance as PLAIN, so the two lists can never differ.
     */
    public static final List<String> TINTED = PLAIN;

    /** Fallback kind for a missing or unknown variant. */
    public static final String DEFAULT = "stone_mini_tiles";

    private ChippedStoneKinds() {
    }

    public static boolean isPlain(String kind) {
        // The null check comes first because contains(null) on a List.of list throws
        // NullPointerException.
        return kind != null && PLAIN.contains(kind);
    }

    public static boolean isTinted(String kind) {
        return isPlain(kind);
    }

    /** Tinted-block template model path for {@code kind}. */
    public static String templatePath(String kind) {
        // Unknown or null kinds use the default template, e.g. "nope" gives
        // "block/stone_mini_tiles_template".
        return "block/" + (isPlain(kind) ? kind : DEFAULT) + "_template";
    }

    /**
     * The twin variant name for a Chipped variant: swaps the {@code stone} keyword for
     * {@code stoneWord}, e.g. {@code "stone_brick_block"} → {@code "cobbled_brick_block"}.
     * Returns {@code variant} unchanged when it has no {@code stone} keyword.
     */
    public static String twinPath(String variant, String stoneWord) {
        // "stone_X..." → "<word>_X..."
        if (variant.startsWith("stone_")) {
            // Only the leading keyword is swapped, e.g. "stone_pillar_top" with "granite" gives
            // "granite_pillar_top".
            return stoneWord + variant.substring("stone".length());
        }
        // "<a>_stone_X..." → "<a>_<word>_X..."
        if (variant.contains("_stone_")) {
            // replace swaps every "_stone_" in the name, not just the first one.
            return variant.replace("_stone_", "_" + stoneWord + "_");
        }
        // "<a>_stone" → "<a>_<word>"
        if (variant.endsWith("_stone")) {
            // e.g. "crying_stone" with "granite" gives "crying_granite".
            return variant.substring(0, variant.length() - "_stone".length()) + "_" + stoneWord;
        }
        return variant;
    }

    /**
     * Display name for {@code kind}: each word capitalized, with the {@code stone} keyword
     * replaced by {@code stoneWord} as given. A null or empty kind falls back to {@link #DEFAULT}.
     */
    public static String displayName(String kind, String stoneWord) {
        if (kind == null || kind.isEmpty()) {
            kind = DEFAULT;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : kind.split("_")) {
            if (!sb.isEmpty()) {
                sb.append(' ');
            }
            // stoneWord goes in unchanged, e.g. "cut_blank_stone" with "Granite" gives "Cut Blank
            // Granite".
            if ("stone".equals(word)) {
                sb.append(stoneWord);
            } else if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)));
                if (word.length() > 1) {
                    // Locale.ROOT keeps the lowercasing the same in every default locale, e.g.
                    // "SAD" gives "Sad".
                    sb.append(word.substring(1).toLowerCase(Locale.ROOT));
                }
            }
        }
        return sb.toString();
    }
}
