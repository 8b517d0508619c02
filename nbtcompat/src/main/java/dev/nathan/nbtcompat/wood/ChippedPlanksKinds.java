package dev.nathan.nbtcompat.wood;

import java.util.List;
import java.util.Locale;

/** The 38 Chipped planks block kinds and their path and name lookups. */
public final class ChippedPlanksKinds {
    /** All Chipped planks block names (without namespace). */
    public static final List<String> ALL = List.of(
        "basket_woven_planks", "boxed_planks", "brick_bond_planks", "bricky_planks",
        "cornered_planks", "crated_planks", "cross_laced_planks", "crossed_planks",
        "detailed_planks", "diagonal_planks", "diamond_planks", "double_herringbone_planks",
        "enclosed_planks", "fine_planks", "fine_vertical_planks", "framed_planks",
        "herringbone_planks", "hewn_planks", "laced_planks", "mosaic_planks",
        "nailed_planks", "natural_planks", "panel_planks", "pegged_planks",
        "polished_planks", "railed_planks", "shavings_planks", "shifted_planks",
        "slanted_planks", "smooth_planks", "stacked_planks", "thin_planks",
        "tiled_planks", "versailles_planks", "vertical_planks", "vertically_railed_planks",
        "whirlwind_planks", "wickered_planks");

    /** Fallback kind for unknown names: plain vertical planks. */
    public static final String DEFAULT = "vertical_planks";

    private ChippedPlanksKinds() {}

    /**
     * "" is not in the list, so only null needs an explicit check.
     */
    public static boolean isKnown(String kind) { return kind != null && ALL.contains(kind); }

    /** Model path of the Chipped template for a kind. */
    public static String templatePath(String kind) {
        // Unknown kinds resolve to "block/vertical_planks_template".
        String safe = isKnown(kind) ? kind : DEFAULT;
        return "block/" + safe + "_template";
    }

    /** Texture name of the oak variant of a kind: "<root>_oak_planks", except the three kinds
     *  that are named "oak_planks_<word>". */
    public static String chippedOakTextureName(String kind) {
        String safe = isKnown(kind) ? kind : DEFAULT;
        // Known kinds all end in "_planks", so the default branch gives e.g. "crated_planks" ->
        // "crated_oak_planks".
        return switch (safe) {
            case "mosaic_planks" -> "oak_planks_mosaic";
            case "panel_planks" -> "oak_planks_panel";
            case "shavings_planks" -> "oak_planks_shavings";
            default -> (safe.endsWith("_planks") ? safe.substring(0, safe.length() - "_planks".length()) : safe)
                + "_oak_planks";
        };
    }

    /** Endpoint path for one kind (e.g. chipped_planks/crated_planks). */
    public static String endpointPath(String kind) {
        // Always yields a path that kindFromEndpointPath maps back to a kind.
        return "chipped_planks/" + (isKnown(kind) ? kind : DEFAULT);
    }

    /** Inverse of endpointPath: "chipped_planks/<kind>" -> the kind,
     *  or null when the path isn't one of ours (or isn't one of the 38 known kinds). */
    public static String kindFromEndpointPath(String path) {
        // Both the prefix and a known kind are required; "chipped_planks/foo" gives null, not
        // DEFAULT.
        if (path == null || !path.startsWith("chipped_planks/")) return null;
        String kind = path.substring("chipped_planks/".length());
        return isKnown(kind) ? kind : null;
    }

    /** Name for a planks item: "Crossed Oak Planks", "Versailles Dark Oak Planks". Title-cases the kind
     *  ("cross_laced" -> "Cross Laced") and puts the wood name between that root and "Planks". */
    public static String displayName(String kind, String woodName) {
        // Only null or empty falls back to DEFAULT; any other kind is title-cased even if it is
        // not one of the 38.
        String safe = kind == null || kind.isEmpty() ? DEFAULT : kind;
        String root = safe.endsWith("_planks") ? safe.substring(0, safe.length() - "_planks".length()) : safe;
        StringBuilder sb = new StringBuilder();
        for (String word : root.split("_")) {
            if (word.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            // For a one-letter word substring(1) is "", so only the capital is appended.
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        // When the root is empty (kind "_planks"), no leading space is added and the result is
        // "<wood> Planks".
        if (!sb.isEmpty()) sb.append(' ');
        sb.append(woodName).append(" Planks");
        return sb.toString();
    }
}
