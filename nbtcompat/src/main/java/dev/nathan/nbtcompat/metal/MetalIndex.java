package dev.nathan.nbtcompat.metal;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Builds and queries the table of metals available to the mod.
 *
 * <p>Besides the vanilla iron, gold and netherite anchors, metals are picked up automatically by
 * scanning the item registry for ingot-like items. Create's copper and brass family is excluded,
 * and pack overrides from {@link MetalOverrides} are applied last.
 */
public final class MetalIndex {

    /** Conventional cross-mod tag for ingots ({@code c:ingots}). */
    public static final TagKey<Item> INGOTS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("c", "ingots"));

    /** {@code #nbtcompat:generic_casing_ingots} - extra items to treat as metal ingots. */
    public static final TagKey<Item> GENERIC_CASING_INGOTS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "generic_casing_ingots"));

    /**
     * Replaced as a whole by rebuild(). Until the first rebuild these are empty, so getOrDefault
     * and defaultMetal fall back to a fresh iron constant.
     */
    private static Map<ResourceLocation, MetalInfo> BY_ID = Map.of();
    private static Map<ResourceLocation, MetalInfo> BY_ITEM = Map.of();
    private static List<MetalInfo> ALL = List.of();

    private MetalIndex() {}

    /** Rebuilds the index from the current state of the item registry. Call once the registry is populated. */
    public static synchronized void rebuild() {
        // Insertion order is kept, so all() lists the vanilla anchors first, then scanned metals
        // in registry order, then pack additions.
        Map<ResourceLocation, MetalInfo> byId = new LinkedHashMap<>();
        Map<ResourceLocation, MetalInfo> byItem = new LinkedHashMap<>();

        // 1. Vanilla anchors go first, ahead of registry scanning.
        put(byId, byItem, new MetalInfo(MetalInfo.DEFAULT_ID, Items.IRON_INGOT, "Iron",
                Items.IRON_BLOCK, Items.IRON_NUGGET));
        // put() only fills absent keys. Because the anchors go in first, a later scan of
        // minecraft:gold_ingot guesses minecraft:gold and is skipped, so the anchor is never
        // replaced.
        put(byId, byItem, new MetalInfo(ResourceLocation.withDefaultNamespace("gold"), Items.GOLD_INGOT, "Gold",
                Items.GOLD_BLOCK, Items.GOLD_NUGGET));
        put(byId, byItem, new MetalInfo(ResourceLocation.withDefaultNamespace("netherite"), Items.NETHERITE_INGOT,
                "Netherite", Items.NETHERITE_BLOCK, null));

        // 2. One generic mechanism for every modded metal, detected from the registry at runtime.
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation itemLocation = BuiltInRegistries.ITEM.getKey(item);
            // The stack is only needed for the tag checks; ids alone cannot see tags.
            ItemStack probe = new ItemStack(item);

            if (!looksLikeMetalItem(itemLocation, probe)) continue;
            // This runs before the form filter, so a brass nugget is excluded as Create's family
            // whatever its form.
            if (isCreateDedicated(itemLocation, probe)) continue;   // Create's copper/brass family is excluded
            // Any path containing "sheet" or "_ore" is dropped even when it ends in _ingot, and so
            // is anything ending in _hand.
            if (isNonIngotForm(itemLocation.getPath())) continue;   // blocks, sheets, nuggets, dust, ores

            // For example, examplemod:tin_ingot and examplemod:ingot_tin both become
            // examplemod:tin, while othermod:tin_ingot becomes a separate metal. An _alloy item
            // keeps its own id as the metal id.
            ResourceLocation metalId = guessMetalId(itemLocation);
            if (byId.containsKey(metalId) && byItem.containsKey(itemLocation)) continue; // this item is already indexed

            // The second ingot spelling of an already-known metal becomes an alias of the first.
            // Its own block and nugget are not looked up.
            if (byId.containsKey(metalId)) {
                // Another form of this already-known metal - keep the existing ingot identity and
                // just make sure this item resolves back to it.
                byItem.putIfAbsent(itemLocation, byId.get(metalId));
                continue;
            }

            String displayName = displayNameFor(item, itemLocation, metalId);
            Item block = findRelatedItem(metalId, true);
            Item nugget = findRelatedItem(metalId, false);
            put(byId, byItem, new MetalInfo(metalId, item, displayName, block, nugget));
        }

        // 3. Pack-developer adjustments last.
        for (ResourceLocation metalId : MetalOverrides.removals()) {
            MetalInfo removed = byId.remove(metalId);
            // Every item entry pointing at the removed metal goes with it, including its block and
            // nugget.
            if (removed != null) byItem.entrySet().removeIf(entry -> entry.getValue().id().equals(metalId));
        }
        // Unlike put(), these overwrite existing entries, so a pack addition replaces a scanned or
        // vanilla metal with the same id. An id cannot be both removed and added, because
        // MetalOverrides keeps the two apart.
        for (MetalOverrides.Entry entry : MetalOverrides.additions()) {
            MetalInfo metal = entry.toInfo();
            byId.put(metal.id(), metal);
            byItem.put(metal.itemId(), metal);
            if (metal.block() != null) byItem.put(metal.blockItemId(), metal);
            if (metal.nugget() != null) byItem.put(metal.nuggetItemId(), metal);
        }

        // Assigned only after both maps are complete, so lookups never see a half-built table.
        BY_ID = Collections.unmodifiableMap(byId);
        BY_ITEM = Collections.unmodifiableMap(byItem);
        ALL = List.copyOf(byId.values());
    }

    /**
     * Heuristic: does this item look like it is an ingot or alloy of some metal? This is
     * deliberately generous - it would rather offer a metal that is not really one than silently
     * miss one that is.
     */
    public static boolean looksLikeMetalItem(ResourceLocation itemId, ItemStack stack) {
        if (itemId == null) return false;
        String path = itemId.getPath();
        // The _alloy suffix and both tags also let in items that guessMetalId leaves unchanged;
        // those become metals keyed by their own item id.
        return path.endsWith("_ingot")
                || path.startsWith("ingot_")
                || path.endsWith("_alloy")
                // Tagged items count as well, whatever their id looks like.
                || stack.is(INGOTS)
                || stack.is(GENERIC_CASING_INGOTS);
    }

    /** True for other forms of a metal (block, sheet, nugget, dust, ore) - these are never ingots. */
    private static boolean isNonIngotForm(String path) {
        return path.endsWith("_block") || path.startsWith("block_")
                || path.endsWith("_sheet")
                || path.endsWith("_nugget") || path.startsWith("nugget_")
                || path.endsWith("_dust") || path.startsWith("dust_")
                || path.endsWith("_hand")
                || path.contains("sheet")
                || path.startsWith("raw_") || path.endsWith("_ore") || path.contains("_ore");
    }

    /**
     * True for Create's andesite alloy and for items of the copper and brass family, matched by
     * id or by the {@code c:ingots/brass} / {@code c:ingots/copper} tags.
     */
    public static boolean isCreateDedicated(ResourceLocation itemId, ItemStack stack) {
        if (itemId == null) return false;
        if (itemId.equals(ResourceLocation.fromNamespaceAndPath("create", "andesite_alloy"))) return true;
        String path = itemId.getPath();
        // "brass" matches anywhere in the path in every namespace. Copper is matched only by these
        // exact paths.
        if (path.contains("brass") || path.equals("copper_ingot") || path.equals("copper")
                || path.equals("ingot_copper")) {
            return true;
        }
        return stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "ingots/brass")))
                || stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "ingots/copper")));
    }

    /**
     * Derives the metal id an item most plausibly represents, from its own id: an {@code _ingot}
     * suffix or {@code ingot_} prefix is dropped, keeping the namespace. Anything else uses the
     * item's own id.
     */
    private static ResourceLocation guessMetalId(ResourceLocation itemId) {
        String path = itemId.getPath();
        if (path.endsWith("_ingot")) {
            return ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), path.substring(0, path.length() - "_ingot".length()));
        }
        if (path.startsWith("ingot_")) {
            return ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), path.substring("ingot_".length()));
        }
        // For example, examplemod:bronze_alloy stays examplemod:bronze_alloy; findRelatedItem
        // later tries the bare "bronze".
        return itemId;
    }

    /** Strips ingot/alloy/nugget/block affixes so forms like {@code ingot_copper} resolve to bare {@code copper}. */
    private static String stripMetalAffixes(String path) {
        // Only the first matching affix is stripped: "block_tin_ingot" becomes "block_tin".
        if (path.endsWith("_ingot")) return path.substring(0, path.length() - "_ingot".length());
        if (path.startsWith("ingot_")) return path.substring("ingot_".length());
        if (path.endsWith("_alloy")) return path.substring(0, path.length() - "_alloy".length());
        if (path.startsWith("nugget_")) return path.substring("nugget_".length());
        if (path.endsWith("_nugget")) return path.substring(0, path.length() - "_nugget".length());
        if (path.startsWith("block_")) return path.substring("block_".length());
        if (path.endsWith("_block")) return path.substring(0, path.length() - "_block".length());
        return path;
    }

    /** Uppercases the first letter of each space-separated word, leaving the rest untouched. */
    private static String titleCase(String s) {
        StringBuilder result = new StringBuilder(s.length());
        boolean capitalizeNext = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only spaces start a new word: "tin-lead" gives "Tin-lead". An empty string returns
            // empty.
            if (c == ' ') {
                result.append(c);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                result.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Prefers the item's own display name and only falls back to a processed guess from the
     * metal id when that is unavailable or leaves nothing of it.
     */
    private static String displayNameFor(Item item, ResourceLocation itemId, ResourceLocation metalId) {
        String path = itemId.getPath();
        // A {@code <name>_alloy} item is named by its id rather than by its display name.
        if (path.endsWith("_alloy") && !path.startsWith("ingot_")) {
            // For example, "bronze_alloy" gives "Bronze Alloy", keeping the word Alloy that
            // stripItemTypeSuffix would have removed.
            return titleCase(path.replace('_', ' '));
        }
        try {
            String fromItem = item.getDescription().getString().trim();
            // A name still starting with "item." is taken as an untranslated key.
            if (!fromItem.isEmpty() && !fromItem.startsWith("item.")) {
                // Only accept a non-empty stripped name; otherwise fall back to the id.
                String stripped = stripItemTypeSuffix(fromItem);
                if (!stripped.isEmpty()) return stripped;
            }
        } catch (Exception ignored) {
            // Name resolution failed; the id is enough.
        }
        // For example, a metal path "hot_steel" gives "Hot Steel".
        return titleCase(stripMetalAffixes(metalId.getPath()).replace('_', ' '));
    }

    /**
     * Strips a trailing item-type word (" Ingot", " Alloy", ...) or a leading one ("Ingot ", ...)
     * from a display name.
     */
    private static String stripItemTypeSuffix(String name) {
        // Suffixes are matched case-insensitively but prefixes only in title case. A bare "Ingot"
        // is returned unchanged because both patterns need a space.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : new String[] { " ingot", " alloy", " nugget", " block" }) {
            if (lower.endsWith(suffix)) return name.substring(0, name.length() - suffix.length()).trim();
        }
        for (String prefix : new String[] { "Ingot ", "Alloy ", "Nugget ", "Block " }) {
            if (name.startsWith(prefix)) return name.substring(prefix.length()).trim();
        }
        return name;
    }

    /**
     * Finds a registered block or nugget for a metal named by {@code metalId}, in the same
     * namespace. Best-effort; an {@code _alloy} suffix is also tried stripped.
     */
    @Nullable
    private static Item findRelatedItem(ResourceLocation metalId, boolean isBlock) {
        String namespace = metalId.getNamespace();
        String path = metalId.getPath();
        String bare = path.endsWith("_alloy") ? path.substring(0, path.length() - "_alloy".length()) : path;
        // The first registered candidate wins, and only the metal's own namespace is searched. For
        // examplemod:bronze_alloy the first block candidates are bronze_alloy_block,
        // block_bronze_alloy, then bronze_block.
        String[] candidates = isBlock
                ? new String[] {
                        path + "_block", "block_" + path,
                        bare + "_block", "block_" + bare,
                        path + "_alloy_block", bare + "_storage_block", "storage_block_" + path }
                : new String[] { path + "_nugget", "nugget_" + path, bare + "_nugget", "nugget_" + bare };

        for (String candidate : candidates) {
            ResourceLocation candidateId = ResourceLocation.fromNamespaceAndPath(namespace, candidate);
            // Both checks are kept: a missing key may resolve to air rather than null.
            if (BuiltInRegistries.ITEM.containsKey(candidateId)) {
                Item item = BuiltInRegistries.ITEM.get(candidateId);
                if (item != null && item != Items.AIR) return item;
            }
        }
        return null;
    }

    private static void put(Map<ResourceLocation, MetalInfo> byId, Map<ResourceLocation, MetalInfo> byItem, MetalInfo metal) {
        // First writer wins for every key. A block or nugget shared by two metals stays with the
        // one indexed first.
        byId.putIfAbsent(metal.id(), metal);
        byItem.putIfAbsent(metal.itemId(), metal);
        if (metal.block() != null && metal.blockItemId() != null) byItem.putIfAbsent(metal.blockItemId(), metal);
        if (metal.nugget() != null && metal.nuggetItemId() != null) byItem.putIfAbsent(metal.nuggetItemId(), metal);
    }

    /** Every metal currently known. */
    public static Collection<MetalInfo> all() {
        return ALL;
    }

    /** Looks up a metal by id or item id, falling back to {@link #defaultMetal()} for anything unknown. */
    public static MetalInfo getOrDefault(@Nullable ResourceLocation id) {
        if (id == null) return defaultMetal();
        // Metal ids are tried before item ids; for _alloy metals the two ids are equal and resolve
        // to the same entry.
        MetalInfo info = BY_ID.get(id);
        if (info != null) return info;
        // Not a known metal id - try it as an item id before giving up.
        MetalInfo byItem = BY_ITEM.get(id);
        return byItem != null ? byItem : defaultMetal();
    }

    /** Looks up a metal by either its metal id or one of its item ids. */
    public static Optional<MetalInfo> find(@Nullable ResourceLocation idOrItem) {
        // Same lookup order as getOrDefault, but unknown ids give empty instead of iron.
        if (idOrItem == null) return Optional.empty();
        MetalInfo byId = BY_ID.get(idOrItem);
        if (byId != null) return Optional.of(byId);
        return Optional.ofNullable(BY_ITEM.get(idOrItem));
    }

    /**
     * Looks up a metal from any representation of it - its ingot, its block, or its nugget.
     * Ingot-like items that are not indexed get a best-effort {@link MetalInfo} derived on demand.
     */
    public static Optional<MetalInfo> fromStack(ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The index is checked before the Create exclusion, so a copper or brass metal added by a
        // pack override still resolves.
        MetalInfo known = BY_ITEM.get(itemId);
        if (known != null) return Optional.of(known);
        // Create's copper/brass family is never treated as a metal.
        if (isCreateDedicated(itemId, stack)) return Optional.empty();
        // Not indexed - derive a metal from the item rather than miss it.
        if (looksLikeMetalItem(itemId, stack) && !isNonIngotForm(itemId.getPath())) {
            // Nothing here is cached. Each call builds a new MetalInfo and repeats the registry
            // probes, and the result never appears in all().
            ResourceLocation metalId = guessMetalId(itemId);
            return Optional.of(new MetalInfo(metalId, stack.getItem(), displayNameFor(stack.getItem(), itemId, metalId),
                    findRelatedItem(metalId, true), findRelatedItem(metalId, false)));
        }
        return Optional.empty();
    }

    public static MetalInfo defaultMetal() {
        // This is also reached when an override removes minecraft:iron. The fallback has no block
        // or nugget and is a new instance on every call.
        MetalInfo iron = BY_ID.get(MetalInfo.DEFAULT_ID);
        if (iron != null) return iron;
        // Index not built yet - return a sensible constant.
        return new MetalInfo(MetalInfo.DEFAULT_ID, Items.IRON_INGOT, "Iron");
    }
}
