/*
 * Builds the table of known dyes from the item registry and answers lookups against it. rebuild
 * runs collectors in a fixed order: DyeColor constants first, then Dyenamics and Delicate Dyes
 * when those mods are loaded, then any other *_dye item. It then applies DyeOverrides removals and
 * additions, makes sure white exists, and publishes three unmodifiable snapshots. Collectors add
 * through put, which keeps the first entry per key, so earlier collectors win. Queries read only
 * the published snapshots, which are empty until the first rebuild.
 */
package dev.nathan.nbtcompat.dye;

import dev.nathan.nbtcompat.NbtCompatMod;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/** Scans the item registry for dyes and exposes the {@link DyeInfo} table. */
public final class DyeIndex {

    /**
     * Keyed by dye id. These fields are replaced wholesale at the end of rebuild, never mutated in
     * place.
     */
    private static Map<ResourceLocation, DyeInfo> BY_ID = Map.of();
    /** Keyed by item id. */
    private static Map<ResourceLocation, DyeInfo> BY_ITEM = Map.of();
    /**
     * Holds entries in byId insertion order: collector order, then override additions, then a
     * fallback white.
     */
    private static List<DyeInfo> ALL = List.of();

    private DyeIndex() {}

    /** Rebuild the dye table from the live item registry. */
    public static synchronized void rebuild() {
        // LinkedHashMap keeps insertion order, which becomes the order all() returns.
        Map<ResourceLocation, DyeInfo> byId = new LinkedHashMap<>();
        Map<ResourceLocation, DyeInfo> byItem = new LinkedHashMap<>();

        // Vanilla + extended dye colors.
        collectVanillaAndExtended(byId, byItem);

        // Dyenamics dyes, read reflectively from DyenamicDyeColor.
        if (ModList.get().isLoaded("dyenamics")) {
            collectDyenamics(byId, byItem);
        }

        // Delicate Dyes colors and items.
        if (ModList.get().isLoaded("delicate_dyes")) {
            collectDelicateByItems(byId, byItem);
        }

        // Any other *_dye item we can recognize by its path.
        collectDyeItemsByNaming(byId, byItem);

        // Overrides (after mod collectors).
        for (var id : DyeOverrides.removals()) {
            DyeInfo removed = byId.remove(id);
            // Item keys differ from dye ids, so the item entries are found by value; every item
            // pointing at the removed dye is dropped.
            if (removed != null) byItem.entrySet().removeIf(e -> e.getValue().id().equals(id));
        }
        // Additions use plain put, not the put helper, so they replace anything collected. For
        // example, an addition for minecraft:red replaces the vanilla red entry.
        for (var e : DyeOverrides.additions()) {
            DyeInfo di = e.toInfo();
            byId.put(di.id(), di);
            byItem.put(di.itemId(), di);
        }

        // White is always present as a dye entry.
        if (!byId.containsKey(DyeInfo.DEFAULT_ID)) {
            put(byId, byItem, new DyeInfo(DyeInfo.DEFAULT_ID, Items.WHITE_DYE, "White",
                    rgbFromArgb(DyeColor.WHITE.getTextureDiffuseColor()), DyeColor.WHITE.getMapColor()));
        }

        // The fields are assigned only after the maps are complete, so queries see either the old
        // table or the whole new one.
        BY_ID = Collections.unmodifiableMap(byId);
        BY_ITEM = Collections.unmodifiableMap(byItem);
        ALL = List.copyOf(byId.values());
    }

    // ---- collectors ----

    private static void collectVanillaAndExtended(Map<ResourceLocation, DyeInfo> byId,
                                                  Map<ResourceLocation, DyeInfo> byItem) {
        // DyeItem.byColor may return null for a color with no dye item; such colors are skipped.
        for (DyeColor color : DyeColor.values()) {
            DyeItem di = DyeItem.byColor(color);
            if (di == null) continue;
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(di);
            // A key that resolves to air means the item is not really registered, so the color is
            // skipped.
            if (itemId == null || BuiltInRegistries.ITEM.get(itemId) == Items.AIR) continue;

            ResourceLocation id = dyeIdForColor(color, itemId);
            // When a second color maps to an id already taken, its item is still indexed, pointing
            // at the first entry.
            if (byId.containsKey(id)) {
                byItem.putIfAbsent(itemId, byId.get(id));
                continue;
            }
            String name = titleCase(color.getSerializedName().replace('_', ' '));
            int rgb = rgbFromArgb(color.getTextureDiffuseColor());
            put(byId, byItem, new DyeInfo(id, di, name, rgb, color.getMapColor()));
        }
    }

    /** Stable dye id for a vanilla color, or {stripped item path} for mod variants (e.g. magenta_fluorescent). */
    private static ResourceLocation dyeIdForColor(DyeColor color, ResourceLocation itemId) {
        // For example, RED gives minecraft:red. A non-vanilla color whose item is
        // mymod:magenta_fluorescent_dye gives mymod:magenta_fluorescent. An item path without the
        // _dye suffix falls back to the color's serialized name in the item's namespace.
        String vanilla = color.getSerializedName();
        // Compares by identity against the sixteen vanilla constants; any other constant takes the
        // item-based path.
        for (DyeColor v : VANILLA_COLORS) {
            if (v == color) return ResourceLocation.withDefaultNamespace(vanilla);
        }
        String path = itemId.getPath();
        String idPath = path.endsWith("_dye") ? path.substring(0, path.length() - "_dye".length()) : vanilla;
        return ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), idPath);
    }

    /**
     * Only membership is read, to tell vanilla constants from added ones.
     */
    private static final DyeColor[] VANILLA_COLORS = new DyeColor[] {
            DyeColor.WHITE, DyeColor.ORANGE, DyeColor.MAGENTA, DyeColor.LIGHT_BLUE, DyeColor.YELLOW, DyeColor.LIME,
            DyeColor.PINK, DyeColor.GRAY, DyeColor.LIGHT_GRAY, DyeColor.CYAN, DyeColor.PURPLE, DyeColor.BLUE,
            DyeColor.BROWN, DyeColor.GREEN, DyeColor.RED, DyeColor.BLACK
    };

    /** Dyenamics dyes — colors from {@code DyenamicDyeColor}, name by serialized id, only if the dye item exists. */
    private static void collectDyenamics(Map<ResourceLocation, DyeInfo> byId, Map<ResourceLocation, DyeInfo> byItem) {
        try {
            // Reflection avoids a compile-time dependency. A missing class or method ends the
            // whole Dyenamics scan and goes to the warning below.
            Class<?> dyeColorClass = Class.forName("cy.jdkdigital.dyenamics.core.util.DyenamicDyeColor");
            var valuesMethod = dyeColorClass.getMethod("dyenamicValues");
            var colorMethod = dyeColorClass.getMethod("getColorValue");
            var nameMethod = dyeColorClass.getMethod("getSerializedName");
            var mapColorMethod = dyeColorClass.getMethod("getMapColor");
            Object[] dyes = (Object[]) valuesMethod.invoke(null);
            for (Object dye : dyes) {
                String serialized = String.valueOf(nameMethod.invoke(dye));
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dyenamics", serialized);
                if (byId.containsKey(id)) continue;

                ResourceLocation itemId = ResourceLocation.fromNamespaceAndPath("dyenamics", serialized + "_dye");
                // Only dyes whose item is registered as dyenamics:<name>_dye are indexed.
                if (!BuiltInRegistries.ITEM.containsKey(itemId)) continue;
                Item item = BuiltInRegistries.ITEM.get(itemId);

                // The mask drops any alpha byte, keeping 0xRRGGBB.
                int rgb = ((Number) colorMethod.invoke(dye)).intValue() & 0xFFFFFF;
                Object mc = mapColorMethod.invoke(dye);
                // The map color is kept only if the reflected value is a MapColor; anything else
                // becomes null.
                put(byId, byItem, new DyeInfo(id, item, titleCase(serialized.replace('_', ' ')), rgb,
                        mc instanceof MapColor m ? m : null));
            }
        } catch (Throwable e) {
            // Catching Throwable also covers linkage errors from the reflective calls, so the
            // rebuild carries on.
            NbtCompatMod.LOGGER.warn("Dyenamics dye scan failed", e);
        }
    }

    /** Delicate Dyes colors from {@code DDDyeValues}, then any remaining delicate_dyes {@code *_dye} items. */
    private static void collectDelicateByItems(Map<ResourceLocation, DyeInfo> byId, Map<ResourceLocation, DyeInfo> byItem) {
        try {
            // Reads public fields typed as DyeColor through static access. Any failure is silently
            // ignored, and the item scan below still runs.
            Class<?> v = Class.forName("net.azurune.delicate_dyes.common.util.DDDyeValues");
            for (var f : v.getFields()) {
                if (!DyeColor.class.isAssignableFrom(f.getType())) continue;
                DyeColor color = (DyeColor) f.get(null);
                if (color == null) continue;
                DyeItem di = DyeItem.byColor(color);
                if (di == null) continue;
                ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(di);
                ResourceLocation id = dyeIdForColor(color, itemId);
                if (byId.containsKey(id)) continue;
                String name = titleCase(color.getSerializedName().replace('_', ' '));
                int rgb = rgbFromArgb(color.getTextureDiffuseColor());
                put(byId, byItem, new DyeInfo(id, di, name, rgb, color.getMapColor()));
            }
        } catch (Throwable ignored) {
        }

        // Any other *_dye item Delicate Dyes registered.
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // The second pass takes delicate_dyes items ending in _dye that are not yet indexed by
            // item id.
            if (!"delicate_dyes".equals(id.getNamespace())) continue;
            String path = id.getPath();
            if (!path.endsWith("_dye") || byItem.containsKey(id)) continue;
            String base = path.substring(0, path.length() - "_dye".length());
            ResourceLocation dyeId = ResourceLocation.fromNamespaceAndPath("delicate_dyes", base);
            // If the stripped id already exists, for instance from the first pass, only the item
            // is mapped to that entry.
            if (byId.containsKey(dyeId)) { byItem.putIfAbsent(id, byId.get(dyeId)); continue; }
            int rgb = averageItemTextureColor(id);
            put(byId, byItem, new DyeInfo(dyeId, item, titleCase(base.replace('_', ' ')), rgb));
        }
    }

    /** Any item whose path ends with {@code _dye}, named by stripped path, colored by its DyeColor or a placeholder. */
    private static void collectDyeItemsByNaming(Map<ResourceLocation, DyeInfo> byId, Map<ResourceLocation, DyeInfo> byItem) {
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            String path = id.getPath();
            if (!path.endsWith("_dye") || path.equals("dye")) continue;   // skip generic dye item
            if (byItem.containsKey(id)) continue;                         // already handled
            // minecraft items were covered by the DyeColor pass, so this pass leaves them alone.
            if ("minecraft".equals(id.getNamespace())) continue;          // vanilla/extended handled above
            String base = path.substring(0, path.length() - "_dye".length());
            ResourceLocation dyeId = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), base);
            // An existing dye id is reused for the item rather than creating a second entry.
            if (byId.containsKey(dyeId)) { byItem.putIfAbsent(id, byId.get(dyeId)); continue; }
            int rgb;
            // A DyeItem takes its DyeColor's texture color; any other item gets the placeholder
            // color.
            if (item instanceof DyeItem di) {
                rgb = rgbFromArgb(di.getDyeColor().getTextureDiffuseColor());
            } else {
                rgb = averageItemTextureColor(id);
            }
            put(byId, byItem, new DyeInfo(dyeId, item, titleCase(base.replace('_', ' ')), rgb));
        }
    }

    private static int averageItemTextureColor(ResourceLocation itemId) {
        return 0xC07070; // fixed placeholder color; the texture is not sampled
    }

    /** Convert DyeColor#getTextureDiffuseColor() (0xAARRGGBB) to 0xRRGGBB. */
    static int rgbFromArgb(int argb) {
        // For example, 0xFFB02E26 becomes 0xB02E26.
        return argb & 0x00FFFFFF;
    }

    /**
     * Capitalizes each character that starts the string or follows a space and lowercases the
     * rest. For example, "LIGHT blue" becomes "Light Blue". Spaces are copied as-is.
     */
    private static String titleCase(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        boolean cap = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                sb.append(c);
                cap = true;
            } else {
                sb.append(cap ? Character.toUpperCase(c) : Character.toLowerCase(c));
                cap = false;
            }
        }
        return sb.toString();
    }

    /**
     * Both maps keep the first entry for a key, which is why collector order decides precedence.
     */
    private static void put(Map<ResourceLocation, DyeInfo> byId, Map<ResourceLocation, DyeInfo> byItem, DyeInfo di) {
        byId.putIfAbsent(di.id(), di);
        byItem.putIfAbsent(di.itemId(), di);
    }

    // ---- queries ----

    public static Collection<DyeInfo> all() { return ALL; }

    /** By dye id first, then by item id. */
    public static DyeInfo getOrDefault(@Nullable ResourceLocation id) {
        if (id == null) return defaultDye();
        // The dye id is tried before the item id, so a key matching both returns the dye-id entry;
        // an unknown key returns white.
        DyeInfo info = BY_ID.get(id);
        if (info != null) return info;
        info = BY_ITEM.get(id);
        return info != null ? info : defaultDye();
    }

    public static Optional<DyeInfo> find(@Nullable ResourceLocation id) {
        // Uses the same lookup order as getOrDefault, but yields empty instead of white.
        if (id == null) return Optional.empty();
        DyeInfo info = BY_ID.get(id);
        if (info != null) return Optional.of(info);
        return Optional.ofNullable(BY_ITEM.get(id));
    }

    /** Resolve an ItemStack to a DyeInfo by its item id. */
    public static Optional<DyeInfo> fromStack(ItemStack stack) {
        // The fallback chain is: indexed item, then any DyeItem, then Dyenamics getColor, then a
        // *_dye path. Fallback results are built fresh and never added to the index.
        if (stack.isEmpty()) return Optional.empty();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        DyeInfo info = BY_ITEM.get(itemId);
        if (info != null) return Optional.of(info);
        if (stack.getItem() instanceof DyeItem di) {
            DyeColor color = di.getDyeColor();
            ResourceLocation id = dyeIdForColor(color, itemId);
            return Optional.of(new DyeInfo(id, di,
                    titleCase(color.getSerializedName().replace('_', ' ')),
                    rgbFromArgb(color.getTextureDiffuseColor()), color.getMapColor()));
        }
        if (ModList.get().isLoaded("dyenamics")) {
            try {
                Class<?> dyeColorClass = Class.forName("cy.jdkdigital.dyenamics.core.util.DyenamicDyeColor");
                // Calls a static getColor(ItemStack); a null result falls through to the path
                // check.
                Object dye = dyeColorClass.getMethod("getColor", ItemStack.class).invoke(null, stack);
                if (dye != null) {
                    var nameMethod = dyeColorClass.getMethod("getSerializedName");
                    var colorMethod = dyeColorClass.getMethod("getColorValue");
                    String serialized = String.valueOf(nameMethod.invoke(dye));
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dyenamics", serialized);
                    DyeInfo existing = BY_ID.get(id);
                    // An indexed entry is preferred over building a new one, so callers get the
                    // same instance rebuild stored.
                    if (existing != null) return Optional.of(existing);
                    int rgb = ((Number) colorMethod.invoke(dye)).intValue() & 0xFFFFFF;
                    return Optional.of(new DyeInfo(id, stack.getItem(), titleCase(serialized.replace('_', ' ')), rgb));
                }
            } catch (Throwable ignored) {
            }
        }
        // For example, othermod:teal_dye yields id othermod:teal, name "Teal" and the placeholder
        // color.
        String path = itemId.getPath();
        if (path.endsWith("_dye")) {
            String base = path.substring(0, path.length() - "_dye".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), base);
            return Optional.of(new DyeInfo(id, stack.getItem(), titleCase(base.replace('_', ' ')),
                    averageItemTextureColor(itemId)));
        }
        return Optional.empty();
    }

    /** The always-present default (White). */
    public static DyeInfo defaultDye() {
        // Returns the table's white when present, including an override that replaced it;
        // otherwise a new instance is made on each call.
        DyeInfo wh = BY_ID.get(DyeInfo.DEFAULT_ID);
        if (wh != null) return wh;
        return new DyeInfo(DyeInfo.DEFAULT_ID, Items.WHITE_DYE, "White",
                rgbFromArgb(DyeColor.WHITE.getTextureDiffuseColor()), DyeColor.WHITE.getMapColor());
    }
}
