/*
 * Holds the fixed list of Chipped door style names and turns a style into a display name, model
 * template and overlay paths, and a Chipped door block id. Each path builder validates through
 * isStyle and substitutes "barred" for anything not in the list.
 */
package dev.nathan.nbtcompat.wood;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** Chipped's 20 door styles, shared by every wood. */
public final class ChippedDoorStyles {
    /**
     * Declared order is kept by List.of, so callers iterating ALL see the styles alphabetically as
     * written.
     */
    public static final List<String> ALL = List.of(
        "barred", "beach", "boarded", "dual_paneled", "fortified", "gated", "glass", "heavy", "overgrown",
        "paneled", "paper", "pressed", "screen", "secret", "shack", "sliding", "supported",
        "tile_windowed", "tiled", "windowed");

    private ChippedDoorStyles() {}

    public static boolean isStyle(String style) {
        // Null and empty are rejected before the list lookup, so callers may pass raw, unchecked
        // strings.
        return style != null && !style.isEmpty() && ALL.contains(style);
    }

    /** Display name ("Tile Windowed", "Beach") for lore / tooltips. */
    public static String displayName(String style) {
        // Any string is accepted, not only listed styles: "tile_windowed" becomes "Tile Windowed",
        // and a null or empty style gives "".
        if (style == null || style.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        for (String word : style.split("_")) {
            // Leading, trailing or doubled underscores produce empty pieces from split; skipping
            // them avoids stray spaces and a charAt(0) on an empty word.
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0)));
            // The guard keeps one-letter words from calling substring(1) needlessly; the rest is
            // lowered with Locale.ROOT so results don't depend on the system locale.
            if (word.length() > 1) out.append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    /**
     * Unknown or null styles fall back to barred: "foo" gives
     * "block/door/barred_door_bottom_template".
     */
    public static String bottomTemplatePath(String style) { return "block/door/" + (isStyle(style) ? style : "barred") + "_door_bottom_template"; }
    public static String topTemplatePath(String style)    { return "block/door/" + (isStyle(style) ? style : "barred") + "_door_top_template"; }
    public static String itemTemplatePath(String style)   { return "item/door/" + (isStyle(style) ? style : "barred") + "_door_template"; }

    public static String bottomOverlayPath(String style)  { return "block/door/" + (isStyle(style) ? style : "barred") + "_door_bottom_overlay"; }
    public static String topOverlayPath(String style)     { return "block/door/" + (isStyle(style) ? style : "barred") + "_door_top_overlay"; }
    public static String itemOverlayPath(String style)    { return "item/door/" + (isStyle(style) ? style : "barred") + "_door_overlay"; }

    /** Chipped's door block id (in the `chipped` namespace) for a style + wood: e.g. ("beach","cherry") -> chipped:beach_cherry_door. */
    public static ResourceLocation twinBlockId(String style, String wood) {
        // The style and wood are joined unchecked, so ("beach","cherry") gives
        // chipped:beach_cherry_door.
        return ResourceLocation.fromNamespaceAndPath("chipped", style + "_" + wood + "_door");
    }
}
