/*
 * Maps wood child keys such as "wood:log" to concrete items for a wood, and answers which woods a
 * given stack belongs to. Keys are normalized first. For planks, dyed and Chipped planks items
 * carry their wood in a data component, and Chipped decorative planks ids map through WoodIndex.
 * Otherwise matching compares the stack against itemsFor, which asks moonlight's wood type when
 * that mod is loaded and then guesses registry ids from the wood id and its planks id. When no
 * indexed wood matches, inferWoodFromStack strips known suffixes from the item id and builds an
 * unindexed WoodInfo if matching planks exist.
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/** Resolves `wood:<child>` / `wood/<child>` keys to the child items of a wood. */
public final class WoodChildResolver {
    private WoodChildResolver() {}

    /** Whether `stack` is the requested wood's child block. */
    public static boolean matches(WoodInfo info, String child, ItemStack stack) {
        if (stack.isEmpty()) return false;
        // child must be non-null because normalize trims it; "Wood:Planks" and "wood/planks" both
        // become "planks".
        String key = normalize(child);
        // Dyed planks store their base wood in a component; match that instead of any dyed planks item.
        if ("planks".equals(key) && stack.is(ModBlocks.DYED_PLANKS_ITEM.get())) {
            var woodId = stack.get(ModDataComponents.WOOD.get());
            // A component-less stack or one naming another wood fails here instead of falling
            // through to the item comparison, where any dyed planks item would otherwise match.
            return woodId != null && woodId.equals(info.id());
        }
        // Chipped planks items carry their base wood the same way.
        if ("planks".equals(key) && stack.is(ModBlocks.CHIPPED_PLANKS_ITEM.get())) {
            var woodId = stack.get(ModDataComponents.WOOD.get());
            return woodId != null && woodId.equals(info.id());
        }
        if ("planks".equals(key)) {
            var plankId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            var plankWood = WoodIndex.woodFromChippedPlanksId(plankId);
            // Only a recognized Chipped decorative id decides here; other planks ids fall through
            // to the itemsFor comparison.
            if (plankWood.isPresent()) return plankWood.get().id().equals(info.id());
        }
        // itemsFor normalizes the child again itself, so the raw key is passed on.
        return itemsFor(info, child).contains(stack.getItem());
    }

    /** All woods whose `child` matches the stack, falling back to inferring the wood from the item id. */
    public static Set<WoodInfo> woodsMatching(String child, ItemStack stack) {
        Set<WoodInfo> matches = new LinkedHashSet<>();
        if (stack.isEmpty()) return matches;
        String key = normalize(child);

        if ("planks".equals(key) && stack.is(ModBlocks.DYED_PLANKS_ITEM.get())) {
            var woodId = stack.get(ModDataComponents.WOOD.get());
            if (woodId != null) WoodIndex.find(woodId).ifPresent(matches::add);
            // When the component is missing or names a wood WoodIndex does not know, the stack
            // falls through to the full scan below instead of returning empty.
            if (!matches.isEmpty()) return matches;
        }

        if ("planks".equals(key) && stack.is(ModBlocks.CHIPPED_PLANKS_ITEM.get())) {
            var woodId = stack.get(ModDataComponents.WOOD.get());
            if (woodId != null) WoodIndex.find(woodId).ifPresent(matches::add);
            if (!matches.isEmpty()) return matches;
        }

        if ("planks".equals(key)) {
            var plankId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            var plankWood = WoodIndex.woodFromChippedPlanksId(plankId);
            if (plankWood.isPresent()) {
                matches.add(plankWood.get());
                // A Chipped decorative planks item belongs to exactly one wood, so the scan of all
                // woods is skipped.
                return matches;
            }
        }

        // Each indexed wood is tested with matches, so this costs one itemsFor call per wood; the
        // LinkedHashSet keeps WoodIndex.all order and drops duplicates.
        for (WoodInfo info : WoodIndex.all()) {
            if (matches(info, child, stack)) matches.add(info);
        }
        // Inference only runs when no indexed wood claimed the stack, giving at most one guessed
        // wood.
        if (matches.isEmpty()) inferWoodFromStack(stack).ifPresent(matches::add);
        return matches;
    }

    /** Maps a stack to a registered wood, or to a wood guessed from its item id and existing planks. */
    public static Optional<WoodInfo> inferWoodFromStack(ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Air can reach here as a registry key; it is refused so it isn't guessed into a wood.
        if (BuiltInRegistries.ITEM.getKey(Items.AIR).equals(key)) {
            return Optional.empty();
        }
        if (WoodIndex.isChippedDecorativeSource(key)) {
            // A Chipped decorative planks id returns whatever the Chipped lookup gives, possibly
            // empty, without trying the id guesses below.
            return WoodIndex.woodFromChippedPlanksId(key);
        }
        // Items in decorative wood namespaces are never treated as wood sources.
        if (WoodIndex.isDecorativeWoodNamespace(key.getNamespace())) return Optional.empty();
        var direct = WoodIndex.fromPlanksItem(stack);
        if (direct.isPresent()) return direct;
        // A guessed id such as minecraft:stripped_oak_log giving minecraft:oak is first looked up
        // among indexed woods.
        var byId = WoodIndex.find(guessWoodIdFromItem(key));
        if (byId.isPresent()) return byId;

        var guessedWoodId = guessWoodIdFromItem(key);
        var guessedPlanks = ResourceLocation.fromNamespaceAndPath(
            guessedWoodId.getNamespace(), guessedWoodId.getPath() + "_planks");
        // Without a planks block at <namespace>:<guessed path>_planks there is nothing to anchor a
        // wood on, so inference gives up.
        if (!BuiltInRegistries.BLOCK.containsKey(guessedPlanks)) return Optional.empty();
        var planks = BuiltInRegistries.BLOCK.get(guessedPlanks);
        // Underscores become spaces before title casing: a guessed path "dark_oak" is passed as
        // "dark oak".
        String name = WoodOverrides.titleCase(guessedWoodId.getPath().replace('_', ' '));
        // The returned WoodInfo is built here and not added to WoodIndex, so a later find on its
        // id may still come back empty.
        return Optional.of(new WoodInfo(guessedWoodId, planks, name));
    }

    static ResourceLocation guessWoodIdFromItem(ResourceLocation key) {
        String path = key.getPath();
        // Only one leading "stripped_" is removed, before the suffix check.
        if (path.startsWith("stripped_")) path = path.substring("stripped_".length());
        // Longer suffixes come before the shorter ones they end with.
        for (String suffix : new String[] {
            "_log", "_wood", "_stem", "_hyphae", "_planks", "_slab", "_stairs",
            "_fence_gate", "_fence", "_button", "_pressure_plate", "_door", "_trapdoor",
            "_hanging_sign", "_sign"
        }) {
            if (path.endsWith(suffix)) {
                path = path.substring(0, path.length() - suffix.length());
                // Only the first matching suffix is stripped; a path with none, such as
                // "oak_boat", is returned unchanged as the wood id.
                break;
            }
        }
        return ResourceLocation.fromNamespaceAndPath(key.getNamespace(), path);
    }

    /** First log block of a wood. */
    public static Optional<Block> logBlock(WoodInfo info) { return firstBlock(itemsFor(info, "log")); }

    /** First stripped log block of a wood. */
    public static Optional<Block> strippedLogBlock(WoodInfo info) { return firstBlock(itemsFor(info, "stripped_log")); }

    private static Optional<Block> firstBlock(Set<Item> items) {
        for (Item item : items) {
            // Items that are not block items resolve to air, which is skipped so the next
            // candidate can be tried.
            Block block = Block.byItem(item);
            if (block != null && block != Blocks.AIR) return Optional.of(block);
        }
        return Optional.empty();
    }

    /**
     * Child block items for one wood, resolved in order: Moonlight type, then family-id guesses.
     */
    public static Set<Item> itemsFor(WoodInfo info, String child) {
        String key = normalize(child);
        Set<Item> out = new LinkedHashSet<>();

        // 1. Moonlight's own wood type children.
        if (ModList.get().isLoaded("moonlight")) {
            // Any failure, including the moonlight classes being unavailable, is swallowed;
            // whatever was already added to out is kept.
            try { MoonlightChildren.collectItems(info, key, out); } catch (Throwable ignored) {}
        }
        // The guesses below run only when moonlight added nothing, so moonlight's answer always
        // wins.
        if (!out.isEmpty()) return out;

        // 2. Family-id guesses from the wood id and the planks id.
        ResourceLocation id = info.id();
        ResourceLocation planks = info.planksId();
        switch (key) {
            // Planks need no guessing because WoodInfo carries the block.
            case "planks" -> out.add(info.planks().asItem());
            // Plural aliases share one case; for id minecraft:crimson the log lookup misses
            // crimson_log and then finds crimson_stem.
            case "log", "logs" -> addIfPresent(out, guess(id, planks, "log", "stem", "hyphae"));
            case "wood", "woods" -> addIfPresent(out, guess(id, planks, "wood", "hyphae"));
            case "stripped_log", "stripped_logs" -> addIfPresent(out, guessPrefixed(id, planks, "stripped_", "log", "stem", "hyphae"));
            case "stripped_wood", "stripped_woods" -> addIfPresent(out, guessPrefixed(id, planks, "stripped_", "wood", "hyphae"));
            case "slab", "slabs" -> addIfPresent(out, guess(id, planks, "slab"));
            case "stairs" -> addIfPresent(out, guess(id, planks, "stairs"));
            case "fence", "fences" -> addIfPresent(out, guess(id, planks, "fence"));
            case "fence_gate", "fence_gates" -> addIfPresent(out, guess(id, planks, "fence_gate"));
            // Unlisted keys, "stairs" included, are used directly as the suffix, so "door" looks
            // up <wood>_door.
            default -> addIfPresent(out, guess(id, planks, key));
        }
        return out;
    }

    /** First item for a child, for a slot preview. EMPTY when the wood has no such child. */
    public static ItemStack displayStack(String child, @Nullable WoodInfo info) {
        // A null wood falls back to WoodIndex.defaultWood, so previews show something when no wood
        // is chosen.
        Set<Item> items = itemsFor(info != null ? info : WoodIndex.defaultWood(), child);
        // The first item in insertion order is used, which is moonlight's block item when
        // moonlight supplied one.
        return items.isEmpty() ? ItemStack.EMPTY : new ItemStack(items.iterator().next());
    }

    public static String normalize(String child) {
        // Only one "wood:" and then one "wood/" prefix are removed, so "  Wood:Log " becomes
        // "log".
        String out = child.trim().toLowerCase(Locale.ROOT);
        if (out.startsWith("wood:")) out = out.substring("wood:".length());
        if (out.startsWith("wood/")) out = out.substring("wood/".length());
        return out;
    }

    /** A pattern key that is actually one of these wood children, not a literal ingredient id. */
    public static boolean isWoodChildKey(String key) {
        if (key == null) return false;
        String n = key.trim().toLowerCase(Locale.ROOT);
        // The same prefixes normalize strips are checked here, case-insensitively and after
        // trimming; null is not a child key.
        return n.startsWith("wood:") || n.startsWith("wood/");
    }

    private static void addIfPresent(Set<Item> out, Optional<Item> item) { item.ifPresent(out::add); }

    /** First existing item matching <id|plankFamily>_<suffix> across the id's and planks' namespaces. */
    private static Optional<Item> guess(ResourceLocation id, ResourceLocation planks, String... suffixes) {
        // Suffix order ranks above namespace. Every lookup for the first suffix, by wood id and
        // then by planks base, is tried before the next suffix.
        for (String suffix : suffixes) {
            Optional<Item> byId = item(id.getNamespace(), id.getPath() + "_" + suffix);
            if (byId.isPresent()) return byId;
            // The planks base is the planks path minus "_planks", so a planks id whose name
            // differs from the wood id can still find siblings.
            String base = stripPlanks(planks.getPath());
            Optional<Item> byBase = item(planks.getNamespace(), base + "_" + suffix);
            if (byBase.isPresent()) return byBase;
        }
        return Optional.empty();
    }

    private static Optional<Item> guessPrefixed(ResourceLocation id, ResourceLocation planks,
                                                String prefix, String... suffixes) {
        for (String suffix : suffixes) {
            // The prefix goes before the whole path: wood id mymod:maple with "stripped_" and
            // "log" tries mymod:stripped_maple_log.
            Optional<Item> byId = item(id.getNamespace(), prefix + id.getPath() + "_" + suffix);
            if (byId.isPresent()) return byId;
            String base = stripPlanks(planks.getPath());
            Optional<Item> byBase = item(planks.getNamespace(), prefix + base + "_" + suffix);
            if (byBase.isPresent()) return byBase;
        }
        return Optional.empty();
    }

    private static String stripPlanks(String path) {
        return path.endsWith("_planks") ? path.substring(0, path.length() - "_planks".length()) : path;
    }

    private static Optional<Item> item(String namespace, String path) {
        ResourceLocation key = ResourceLocation.fromNamespaceAndPath(namespace, path);
        // The presence check comes first so a missing id yields empty instead of the item
        // registry's default entry.
        if (!BuiltInRegistries.ITEM.containsKey(key)) return Optional.empty();
        return Optional.of(BuiltInRegistries.ITEM.get(key));
    }

    /** Reads moonlight's WoodType children (block first, then item). */
    static final class MoonlightChildren {
        private MoonlightChildren() {}
        static void collectItems(WoodInfo info, String key, Set<Item> out) {
            WoodType type = WoodTypeRegistry.INSTANCE.get(info.id());
            // When the wood id is not a moonlight id, the type owning the planks block is used
            // instead.
            if (type == null) type = WoodTypeRegistry.INSTANCE.getBlockTypeOf(info.planks());
            if (type == null) return;
            // Plural aliases collapse to moonlight's singular child names; other keys such as
            // "stairs" pass through unchanged.
            String childKey = switch (key) {
                case "log", "logs" -> "log";
                case "wood", "woods" -> "wood";
                case "slab", "slabs" -> "slab";
                case "fence", "fences" -> "fence";
                case "fence_gate", "fence_gates" -> "fence_gate";
                case "stripped_log", "stripped_logs" -> "stripped_log";
                case "stripped_wood", "stripped_woods" -> "stripped_wood";
                default -> key;
            };
            Block block = type.getBlockOfThis(childKey);
            // Both the child block's item and moonlight's child item are added; if they are the
            // same item the set keeps one entry.
            if (block != null) out.add(block.asItem());
            Item item = type.getItemOfThis(childKey);
            if (item != null) out.add(item);
        }
    }
}
