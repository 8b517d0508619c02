/*
 * Maps wood child keys such as planks, logs, slabs or fences to concrete items for a WoodInfo, and
 * works the other way too: it finds which woods a given stack belongs to. itemsFor first asks
 * Moonlight's wood-type registry when that mod is loaded. Only if that yields nothing does it
 * build registry ids from the wood id and planks id plus conventional suffixes. Dyed planks from
 * this mod are special-cased, because their wood comes from the WOOD data component stamped on the
 * stack and not from the item. When no indexed wood claims a stack, inferWoodFromStack strips
 * known affixes from the item id and probes for a matching planks block.
 */
package dev.nathan.nbtcompat.wood;

import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.mehvahdjukaar.moonlight.api.set.wood.WoodType;
import net.mehvahdjukaar.moonlight.api.set.wood.WoodTypeRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves {@code wood:<child>} keys against physical items.
 */
public final class WoodChildResolver {
    private WoodChildResolver() {
    }

    /**
     * For a planks key on a dyed planks stack, only the stamped component decides the result, so a
     * dyed stack without the component never matches any wood.
     */
    public static boolean matches(WoodInfo info, String childKey, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // The key is normalized first, so "wood:planks" and " WOOD/Planks " both reach this
        // branch.
        if ("planks".equals(normalize(childKey)) && stack.is(ModBlocks.DYED_PLANKS_ITEM.get())) {
            ResourceLocation stamped = stack.get(ModDataComponents.WOOD.get());
            return stamped != null && stamped.equals(info.id());
        }
        return itemsFor(info, childKey).contains(stack.getItem());
    }

    /**
     * Returns woods in discovery order, possibly empty but never null.
     */
    public static Set<WoodInfo> woodsMatching(String childKey, ItemStack stack) {
        Set<WoodInfo> woods = new LinkedHashSet<>();
        if (stack.isEmpty()) {
            return woods;
        }
        if ("planks".equals(normalize(childKey)) && stack.is(ModBlocks.DYED_PLANKS_ITEM.get())) {
            ResourceLocation stamped = stack.get(ModDataComponents.WOOD.get());
            if (stamped != null) {
                WoodIndex.find(stamped).ifPresent(woods::add);
            }
            // Falls through to the full scan when the component is absent or names a wood that
            // WoodIndex does not know.
            if (!woods.isEmpty()) {
                return woods;
            }
        }
        // The full scan runs itemsFor once per indexed wood, so its cost grows with the number of
        // indexed woods.
        for (WoodInfo wood : WoodIndex.all()) {
            if (matches(wood, childKey, stack)) {
                woods.add(wood);
            }
        }
        // Inference runs only when no indexed wood matched, and its result may be a WoodInfo that
        // WoodIndex does not hold.
        if (woods.isEmpty()) {
            inferWoodFromStack(stack).ifPresent(woods::add);
        }
        return woods;
    }

    /** Best-effort inference of the wood type from an item's registry id. */
    public static Optional<WoodInfo> inferWoodFromStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (BuiltInRegistries.ITEM.getKey(Items.AIR).equals(itemId)) {
            return Optional.empty();
        }
        // Decorative sources and namespaces are rejected up front, so their items are never
        // credited to any wood.
        if (WoodIndex.isChippedDecorativeSource(itemId) || WoodIndex.isDecorativeWoodNamespace(itemId.getNamespace())) {
            return Optional.empty();
        }

        Optional<WoodInfo> fromPlanks = WoodIndex.fromPlanksItem(stack);
        if (fromPlanks.isPresent()) {
            return fromPlanks;
        }

        // Example: "minecraft:stripped_oak_log" loses "stripped_", then "_log", and becomes
        // "minecraft:oak", which is then looked up in the index.
        Optional<WoodInfo> deriving = WoodIndex.find(guessWoodIdFromItem(itemId));
        if (deriving.isPresent()) {
            return deriving;
        }

        ResourceLocation derivedId = guessWoodIdFromItem(itemId);
        // Chipped items with planks-like paths give up here, before the planks-block probe.
        if ("chipped".equals(itemId.getNamespace()) && WoodIndex.isPlanksLikePath(itemId.getPath())) {
            return Optional.empty();
        }
        // Example: a derived id "ns:foo" is accepted only if the block "ns:foo_planks" is
        // registered.
        ResourceLocation planksId = ResourceLocation.fromNamespaceAndPath(derivedId.getNamespace(), derivedId.getPath() + "_planks");
        if (BuiltInRegistries.BLOCK.containsKey(planksId)) {
            var planks = BuiltInRegistries.BLOCK.get(planksId);
            // Underscores become spaces before title-casing, so "dark_oak" is passed as "dark
            // oak".
            String display = WoodOverrides.titleCase(derivedId.getPath().replace('_', ' '));
            return Optional.of(new WoodInfo(derivedId, planks, display));
        }
        return Optional.empty();
    }

    /**
     * Removes at most one prefix and one suffix, taking the first suffix that matches in listed
     * order. "_hanging_sign" comes before "_sign", so "oak_hanging_sign" yields "oak" and not
     * "oak_hanging". The namespace is kept as is.
     */
    static ResourceLocation guessWoodIdFromItem(ResourceLocation itemId) {
        String path = itemId.getPath();
        if (path.startsWith("stripped_")) {
            path = path.substring("stripped_".length());
        }
        for (String suffix : new String[]{"_log", "_wood", "_stem", "_hyphae", "_planks", "_slab", "_stairs", "_fence_gate", "_fence", "_button", "_pressure_plate", "_door", "_trapdoor", "_hanging_sign", "_sign"}) {
            if (path.endsWith(suffix)) {
                path = path.substring(0, path.length() - suffix.length());
                break;
            }
        }
        return ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), path);
    }

    /**
     * Returns the first item from the log lookup that maps to a non-air block. Because the set
     * keeps insertion order, Moonlight results win over guessed ids.
     */
    public static Optional<Block> logBlock(WoodInfo info) {
        Set<Item> items = itemsFor(info, "log");
        for (Item item : items) {
                var block = Block.byItem(item);
                if (block != null && block != net.minecraft.world.level.block.Blocks.AIR) {
                    return Optional.of(block);
                }
        }
        return Optional.empty();
    }

    /**
     * Works like logBlock, but for the stripped-log child.
     */
    public static Optional<Block> strippedLogBlock(WoodInfo info) {
        Set<Item> items = itemsFor(info, "stripped_log");
        for (Item item : items) {
                var block = Block.byItem(item);
                if (block != null && block != net.minecraft.world.level.block.Blocks.AIR) {
                    return Optional.of(block);
                }
        }
        return Optional.empty();
    }

    /**
     * The fallback switch adds at most one item, while Moonlight may add two (a block's item and a
     * separate item), which the set collapses when they are equal.
     */
    public static Set<Item> itemsFor(WoodInfo info, String childKey) {
        String key = normalize(childKey);
        Set<Item> out = new LinkedHashSet<>();
        // Moonlight types are referenced only inside MoonlightChildren, so this check keeps them
        // from being reached when the mod is absent. Any Throwable from them is swallowed.
        if (ModList.get().isLoaded("moonlight")) {
            try {
                MoonlightChildren.collectItems(info, key, out);
            } catch (Throwable ignored) {
                // Fall back to id guessing below.
            }
        }
        if (!out.isEmpty()) {
            return out;
        }

        // Fallback: guess conventional item ids from the wood and planks ids.
        ResourceLocation woodId = info.id();
        ResourceLocation planksId = info.planksId();
        // Plural aliases share their singular's guesses, and multi-suffix arms try suffixes in
        // order. The default arm uses the key itself as the suffix, so "door" for wood "ns:oak"
        // probes "ns:oak_door".
        switch (key) {
            case "planks" -> out.add(info.planks().asItem());
            case "log", "logs" -> addIfPresent(out, guess(woodId, planksId, "log", "stem", "hyphae"));
            case "wood", "woods" -> addIfPresent(out, guess(woodId, planksId, "wood", "hyphae"));
            case "stripped_log", "stripped_logs" -> addIfPresent(out, guessPrefixed(woodId, planksId, "stripped_", "log", "stem", "hyphae"));
            case "stripped_wood", "stripped_woods" -> addIfPresent(out, guessPrefixed(woodId, planksId, "stripped_", "wood", "hyphae"));
            case "slab", "slabs" -> addIfPresent(out, guess(woodId, planksId, "slab"));
            case "stairs" -> addIfPresent(out, guess(woodId, planksId, "stairs"));
            case "fence", "fences" -> addIfPresent(out, guess(woodId, planksId, "fence"));
            case "fence_gate", "fence_gates" -> addIfPresent(out, guess(woodId, planksId, "fence_gate"));
            default -> addIfPresent(out, guess(woodId, planksId, key));
        }
        return out;
    }

    /**
     * Without a hint the default wood is used. The result is a single-item stack of the first
     * resolved item, or EMPTY.
     */
    public static ItemStack displayStack(String childKey, @Nullable WoodInfo hint) {
        WoodInfo wood = hint != null ? hint : WoodIndex.defaultWood();
        Set<Item> items = itemsFor(wood, childKey);
        if (items.isEmpty()) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(items.iterator().next());
    }

    /**
     * Example: " Wood:Wood/Slabs " becomes "wood:wood/slabs", then "wood/slabs", then "slabs".
     * Each prefix is stripped at most once, in this order, and plurals are not folded here.
     */
    public static String normalize(String childKey) {
        String key = childKey.trim().toLowerCase(Locale.ROOT);
        if (key.startsWith("wood:")) {
            key = key.substring("wood:".length());
        }
        if (key.startsWith("wood/")) {
            key = key.substring("wood/".length());
        }
        return key;
    }

    /**
     * Only checks the prefix, so a bare "planks" returns false even though normalize and itemsFor
     * accept it.
     */
    public static boolean isWoodChildKey(String key) {
        if (key == null) {
            return false;
        }
        String normalized = key.trim().toLowerCase(Locale.ROOT);
        return normalized.startsWith("wood:") || normalized.startsWith("wood/");
    }

    private static void addIfPresent(Set<Item> out, Optional<Item> item) {
        item.ifPresent(out::add);
    }

    /**
     * For each suffix in turn, tries the wood-id form and then the planks-derived form, and the
     * first registered id wins. Example: wood "ns:foo", planks "other:bar_planks", suffix "slab"
     * tries "ns:foo_slab", then "other:bar_slab".
     */
    private static Optional<Item> guess(ResourceLocation woodId, ResourceLocation planksId, String... suffixes) {
        for (String suffix : suffixes) {
            Optional<Item> item = item(woodId.getNamespace(), woodId.getPath() + "_" + suffix);
            if (item.isPresent()) {
                return item;
            }
            String planksPath = stripPlanks(planksId.getPath());
            Optional<Item> planksBased = item(planksId.getNamespace(), planksPath + "_" + suffix);
            if (planksBased.isPresent()) {
                return planksBased;
            }
        }
        return Optional.empty();
    }

    /**
     * Same order as guess, with the prefix placed before the path, e.g. "ns:stripped_foo_log",
     * then "other:stripped_bar_log".
     */
    private static Optional<Item> guessPrefixed(ResourceLocation woodId, ResourceLocation planksId, String prefix, String... suffixes) {
        for (String suffix : suffixes) {
            Optional<Item> item = item(woodId.getNamespace(), prefix + woodId.getPath() + "_" + suffix);
            if (item.isPresent()) {
                return item;
            }
            String planksPath = stripPlanks(planksId.getPath());
            Optional<Item> planksBased = item(planksId.getNamespace(), prefix + planksPath + "_" + suffix);
            if (planksBased.isPresent()) {
                return planksBased;
            }
        }
        return Optional.empty();
    }

    /**
     * Removes only a trailing "_planks", so a planks path without it is used unchanged.
     */
    private static String stripPlanks(String path) {
        if (path.endsWith("_planks")) {
            return path.substring(0, path.length() - "_planks".length());
        }
        return path;
    }

    /**
     * The containsKey check means an unregistered id yields empty rather than whatever the
     * registry would return for it.
     */
    private static Optional<Item> item(String namespace, String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            return Optional.empty();
        }
        return Optional.of(BuiltInRegistries.ITEM.get(id));
    }

    /** Isolates Moonlight API usage so resolution never hard-fails when optional APIs are absent. */
    static final class MoonlightChildren {
        private MoonlightChildren() {
        }

        /**
         * Looks up the type by wood id, then by planks block. If both fail, nothing is added and
         * itemsFor falls back to guessing.
         */
        static void collectItems(WoodInfo info, String childKey, Set<Item> out) {
            WoodType type = WoodTypeRegistry.INSTANCE.get(info.id());
            if (type == null) {
                type = WoodTypeRegistry.INSTANCE.getBlockTypeOf(info.planks());
            }
            if (type == null) {
                return;
            }
            // Folds plural keys to singular child names; every other key passes through unchanged.
            String key = switch (childKey) {
                case "logs" -> "log";
                case "woods" -> "wood";
                case "slabs" -> "slab";
                case "fences" -> "fence";
                case "fence_gates" -> "fence_gate";
                case "stripped_logs" -> "stripped_log";
                case "stripped_woods" -> "stripped_wood";
                default -> childKey;
            };
            // Both the block and the item lookup are tried, because a child may be known to the
            // type as either one.
            Block block = type.getBlockOfThis(key);
            if (block != null) {
                out.add(block.asItem());
            }
            Item item = type.getItemOfThis(key);
            if (item != null) {
                out.add(item);
            }
        }
    }
}
