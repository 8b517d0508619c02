/*
 * Builds and serves a catalogue of wood types from the item and block registries. rebuild() merges
 * several sources into two insertion-ordered maps, one keyed by wood id and one by planks block
 * id, where the first source to claim a key wins. It then applies override removals and additions,
 * re-adds Oak if it is missing, and publishes immutable snapshots into the static fields. The
 * lookup and stack-building methods read only those snapshots, so they reflect the last rebuild()
 * and return Oak-only or empty results before the first one. The later helpers decide, per wood,
 * whether a block already exists in the chipped namespace or whether a stamped item from this mod
 * stands in for it.
 */
package dev.nathan.nbtcompat.wood;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Dynamic wood catalogue, rebuilt from the registries. Sources, in order:
 * <ol>
 *   <li>Moonlight wood sets (when Moonlight is loaded).</li>
 *   <li>{@code minecraft:planks} tag scan.</li>
 *   <li>Item-ID naming heuristic — any plank-like block outside decorative wood namespaces.</li>
 *   <li>Log-like items, resolved to their wood.</li>
 * </ol>
 * Overrides are applied last, and Oak is always present.
 */
public final class WoodIndex {
    /** Stamped id → definition. */
    private static Map<ResourceLocation, WoodInfo> BY_ID = Map.of();
    /**
     * Planks block id → definition; lets a planks id resolve to its wood in getOrDefault, find and
     * fromPlanksItem.
     */
    private static Map<ResourceLocation, WoodInfo> BY_PLANKS = Map.of();
    /**
     * Values of BY_ID in insertion order, so iteration follows source priority; empty until the
     * first rebuild.
     */
    private static List<WoodInfo> ALL = List.of();

    private WoodIndex() {
    }

    /** Rebuild from the current item registry, Moonlight sets, planks tag and overrides. Safe to call repeatedly. */
    public static synchronized void rebuild() {
        // Built locally and published at the end, so the static fields are not updated until every
        // source and override has been applied.
        Map<ResourceLocation, WoodInfo> byId = new LinkedHashMap<>();
        Map<ResourceLocation, WoodInfo> byPlanks = new LinkedHashMap<>();

        // The scan only runs when the moonlight mod id is loaded, and any throwable from it is
        // logged so the tag scan below still runs.
        if (ModList.get().isLoaded("moonlight")) {
            try {
                MoonlightWoods.collect(info -> put(byId, byPlanks, info));
            } catch (Throwable t) {
                NbtCompatLog.warn("Moonlight wood scan failed; using planks tag", t);
            }
        }

        // Both branches run the same scan; because put never replaces, entries already added from
        // the moonlight scan keep priority.
        if (byId.isEmpty()) {
            collectFromPlanksTag(byId, byPlanks);
        } else {
            // Still pick up planks Moonlight did not register.
            collectFromPlanksTag(byId, byPlanks);
        }

        // Order matters: tag scan, then name heuristic, then log inference, each skipping planks
        // or ids an earlier source already claimed.
        collectFromPlanksNaming(byId, byPlanks);
        collectFromLogsTags(byId, byPlanks);

        // A removal drops the wood by id and also drops its planks key, so a removed wood cannot
        // be found through its planks block either.
        for (ResourceLocation removed : WoodOverrides.removals()) {
            WoodInfo info = byId.remove(removed);
            if (info != null) {
                byPlanks.remove(BuiltInRegistries.BLOCK.getKey(info.planks()));
            }
        }
        // Additions use putOverwrite so an override replaces a discovered wood and clears its
        // stale entries in the other map.
        for (WoodOverrides.Entry entry : WoodOverrides.additions()) {
            putOverwrite(byId, byPlanks, entry.toInfo());
        }

        // Runs after overrides, so Oak comes back even when a removal targeted it.
        if (!byId.containsKey(WoodInfo.DEFAULT_ID)) {
            put(byId, byPlanks, new WoodInfo(WoodInfo.DEFAULT_ID, Blocks.OAK_PLANKS, "Oak"));
        }

        BY_ID = Collections.unmodifiableMap(byId);
        BY_PLANKS = Collections.unmodifiableMap(byPlanks);
        // List.copyOf gives an immutable list in BY_ID insertion order.
        ALL = List.copyOf(byId.values());
    }

    private static void collectFromPlanksTag(Map<ResourceLocation, WoodInfo> byId, Map<ResourceLocation, WoodInfo> byPlanks) {
        for (Item item : BuiltInRegistries.ITEM) {
            // The tag test goes through a temporary stack because the check is done on ItemStack;
            // items outside minecraft:planks are skipped.
            if (!new ItemStack(item).is(ItemTags.PLANKS)) {
                continue;
            }
            if (!(item instanceof BlockItem blockItem)) {
                continue;
            }
            Block planks = blockItem.getBlock();
            ResourceLocation planksId = BuiltInRegistries.BLOCK.getKey(planks);
            // Skips chipped-namespace plank variants and this mod's own dyed_ blocks so they never
            // become woods of their own.
            if (isChippedDecorativeSource(planksId) || isOurDyedWood(planksId)) {
                continue;
            }
            if (byPlanks.containsKey(planksId)) {
                continue;
            }
            // Example: planks id example:dark_oak_planks gives wood id example:dark_oak; if
            // another source already owns that id, this planks block is skipped.
            ResourceLocation woodId = guessWoodIdFromPlanks(planksId);
            if (byId.containsKey(woodId)) {
                continue;
            }
            // Example: path dark_oak becomes "dark oak" and then "Dark Oak"; for a mosaic variant
            // kept whole, oak_planks_mosaic becomes "Oak Mosaic".
            String displayName = titleCase(woodId.getPath().replace("_planks", "").replace('_', ' '));
            put(byId, byPlanks, new WoodInfo(woodId, planks, displayName));
        }
    }

    /**
     * Fallback: any {@link BlockItem} outside the decorative wood namespaces whose item id path is plank-like,
     * even when it is not in {@code minecraft:planks}.
     */
    private static void collectFromPlanksNaming(Map<ResourceLocation, WoodInfo> byId, Map<ResourceLocation, WoodInfo> byPlanks) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof BlockItem blockItem)) {
                continue;
            }
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            // Decorative namespaces are skipped before the path test, so their plank-named blocks
            // are not indexed even when they end in _planks.
            if (isDecorativeWoodNamespace(itemId.getNamespace())) {
                continue;
            }
            String path = itemId.getPath();
            if (!isPlanksLikePath(path)) {
                continue;
            }
            if (isChippedDecorativeSource(itemId)) {
                continue;
            }
            Block planks = blockItem.getBlock();
            ResourceLocation planksId = BuiltInRegistries.BLOCK.getKey(planks);
            // Same exclusions and dedupe as the tag scan, applied to blocks that the tag scan did
            // not reach.
            if (isOurDyedWood(planksId) || byPlanks.containsKey(planksId)) {
                continue;
            }
            ResourceLocation woodId = guessWoodIdFromPlanks(planksId);
            if (byId.containsKey(woodId)) {
                continue;
            }
            String displayName = titleCase(woodId.getPath().replace("_planks", "").replace('_', ' '));
            put(byId, byPlanks, new WoodInfo(woodId, planks, displayName));
        }
    }

    private static void collectFromLogsTags(Map<ResourceLocation, WoodInfo> byId, Map<ResourceLocation, WoodInfo> byPlanks) {
        for (Item item : BuiltInRegistries.ITEM) {
            // Temporary stack used both for the tag tests and as input to the child resolver.
            ItemStack peek = new ItemStack(item);
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
            if (isDecorativeWoodNamespace(itemId.getNamespace()) || isChippedDecorativeSource(itemId)) {
                continue;
            }
            // Log-like means tagged as logs or burnable logs, or an item id ending in _log, _stem,
            // _wood or _hyphae.
            boolean isLogLike = peek.is(ItemTags.LOGS)
                    || peek.is(ItemTags.LOGS_THAT_BURN)
                    || itemId.getPath().endsWith("_log")
                    || itemId.getPath().endsWith("_stem")
                    || itemId.getPath().endsWith("_wood")
                    || itemId.getPath().endsWith("_hyphae");
            if (!isLogLike) {
                continue;
            }
            // The resolver maps the log stack to a full WoodInfo; items it cannot resolve are
            // skipped.
            Optional<WoodInfo> resolved = WoodChildResolver.inferWoodFromStack(peek);
            if (resolved.isEmpty()) {
                continue;
            }
            WoodInfo inferred = resolved.get();
            // Skipped if either its planks block or its wood id is already known, so a log never
            // replaces a planks-derived wood.
            if (byPlanks.containsKey(inferred.planksId()) || byId.containsKey(inferred.id())) {
                continue;
            }
            put(byId, byPlanks, inferred);
        }
    }

    /** Strips a trailing {@code _planks} for the wood id; Chipped plank variants keep their full id. */
    private static ResourceLocation guessWoodIdFromPlanks(ResourceLocation planks) {
        String path = planks.getPath();
        // Variant suffixes are tested before plain _planks; otherwise oak_planks_mosaic would not
        // end in _planks anyway, but this keeps the whole id as the wood id.
        if (path.endsWith("_planks_mosaic") || path.endsWith("_planks_shavings")
                || path.endsWith("_planks_panel") || path.endsWith("_planks_fine_mosaic")) {
            return planks;
        }
        if (path.endsWith("_planks")) {
            // Example: example:fir_planks becomes example:fir; the namespace is kept.
            return ResourceLocation.fromNamespaceAndPath(planks.getNamespace(),
                    path.substring(0, path.length() - "_planks".length()));
        }
        // Paths without a plank suffix become wood ids unchanged.
        return planks;
    }

    /** Vanilla, modded {@code *_planks}, and Chipped plank variants. */
    public static boolean isPlanksLikePath(String path) {
        return path.endsWith("_planks")
                || path.endsWith("_planks_mosaic")
                || path.endsWith("_planks_shavings")
                || path.endsWith("_planks_panel")
                || path.endsWith("_planks_fine_mosaic");
    }

    /**
     * Matches any namespace starting with mcw plus three exact namespaces; used to keep
     * furniture-style wood blocks out of the catalogue.
     */
    public static boolean isDecorativeWoodNamespace(String namespace) {
        return namespace.startsWith("mcw")
                || "another_furniture".equals(namespace)
                || "handcrafted".equals(namespace)
                || "refurbished_furniture".equals(namespace);
    }

    /** Already a Chipped log-like or plank-like block. */
    public static boolean isChippedDecorativeSource(ResourceLocation id) {
        // Null ids and ids outside the chipped namespace are never treated as chipped sources.
        if (id == null || !"chipped".equals(id.getNamespace())) {
            return false;
        }
        String path = id.getPath();
        // Uses the same suffixes as the log-like test in collectFromLogsTags plus every plank-like
        // suffix.
        return path.endsWith("_log")
                || path.endsWith("_stem")
                || path.endsWith("_wood")
                || path.endsWith("_hyphae")
                || isPlanksLikePath(path);
    }

    /**
     * Upper-cases the first character of the string and each character after a space; other
     * characters are left as they are, so "oak" gives "Oak" and an empty string stays empty.
     */
    private static String titleCase(String spaced) {
        StringBuilder out = new StringBuilder(spaced.length());
        boolean upper = true;
        for (int i = 0; i < spaced.length(); i++) {
            char c = spaced.charAt(i);
            if (c == ' ') {
                out.append(c);
                upper = true;
            } else if (upper) {
                out.append(Character.toUpperCase(c));
                upper = false;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void put(Map<ResourceLocation, WoodInfo> byId, Map<ResourceLocation, WoodInfo> byPlanks, WoodInfo info) {
        // First writer wins in each map independently, so an entry can end up in one map but not
        // the other when only one key is new.
        byId.putIfAbsent(info.id(), info);
        byPlanks.putIfAbsent(BuiltInRegistries.BLOCK.getKey(info.planks()), info);
    }

    private static void putOverwrite(Map<ResourceLocation, WoodInfo> byId, Map<ResourceLocation, WoodInfo> byPlanks, WoodInfo info) {
        ResourceLocation planksId = BuiltInRegistries.BLOCK.getKey(info.planks());
        // Replacing by id unlinks the old definition's planks key, but only if that key still
        // points at the old definition.
        WoodInfo oldById = byId.put(info.id(), info);
        if (oldById != null) {
            byPlanks.remove(BuiltInRegistries.BLOCK.getKey(oldById.planks()), oldById);
        }
        // If the planks block belonged to a different wood, that wood is dropped from byId so each
        // planks block maps to one listed wood. Example: override pine with planks P while spruce
        // owns P removes spruce.
        WoodInfo oldByPlanks = byPlanks.put(planksId, info);
        if (oldByPlanks != null && !oldByPlanks.id().equals(info.id())) {
            byId.remove(oldByPlanks.id(), oldByPlanks);
        }
    }

    /**
     * Returns the immutable list from the last rebuild.
     */
    public static Collection<WoodInfo> all() {
        return ALL;
    }

    public static WoodInfo getOrDefault(@Nullable ResourceLocation id) {
        if (id == null) {
            return defaultWood();
        }
        // Stamped id is checked before planks id, so an id that is both resolves to the wood it
        // names.
        WoodInfo byStampedId = BY_ID.get(id);
        if (byStampedId != null) {
            return byStampedId;
        }
        WoodInfo byPlanksId = BY_PLANKS.get(id);
        // Unknown ids fall back to Oak, unlike find, which returns empty.
        return byPlanksId != null ? byPlanksId : defaultWood();
    }

    /**
     * Lookup by stamped id or planks id; empty when unknown (no Oak fallback).
     */
    public static Optional<WoodInfo> find(@Nullable ResourceLocation id) {
        if (id == null) {
            return Optional.empty();
        }
        WoodInfo byStampedId = BY_ID.get(id);
        if (byStampedId != null) {
            return Optional.of(byStampedId);
        }
        return Optional.ofNullable(BY_PLANKS.get(id));
    }

    /**
     * Wood from a planks stack: a known planks block, or any {@code #minecraft:planks} block item with a
     * wood id guessed from its block id.
     */
    public static Optional<WoodInfo> fromPlanksItem(ItemStack stack) {
        // Empty stacks and non-block items give no wood.
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return Optional.empty();
        }
        ResourceLocation keyId = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
        // This mod's dyed_ blocks are rejected here too, so they never resolve to a wood.
        if (isOurDyedWood(keyId)) {
            return Optional.empty();
        }
        WoodInfo exact = BY_PLANKS.get(keyId);
        if (exact != null) {
            return Optional.of(exact);
        }
        // Tagged planks not in the index get a definition built on the fly and not stored. Its
        // name replaces only underscores, so example:oak_planks_mosaic gives "Oak Planks Mosaic".
        if (stack.is(ItemTags.PLANKS)) {
            ResourceLocation woodId = guessWoodIdFromPlanks(keyId);
            return Optional.of(new WoodInfo(woodId, blockItem.getBlock(), titleCase(woodId.getPath().replace('_', ' '))));
        }
        return Optional.empty();
    }

    private static boolean isOurDyedWood(ResourceLocation id) {
        return id.getNamespace().equals("nbtcompat") && id.getPath().startsWith("dyed_");
    }

    /**
     * Uses the indexed Oak when present, so overrides to Oak's name or planks carry through;
     * otherwise builds a fresh vanilla Oak.
     */
    public static WoodInfo defaultWood() {
        WoodInfo oak = BY_ID.get(WoodInfo.DEFAULT_ID);
        return oak != null ? oak : new WoodInfo(WoodInfo.DEFAULT_ID, Blocks.OAK_PLANKS, "Oak");
    }

    /** Every known wood stamped onto the given item. */
    public static List<ItemStack> craftingTableStacks(Item item) {
        return stampedStacks(item);
    }

    public static List<ItemStack> stampedStacks(Item item) {
        // One stamped stack per wood in catalogue order; before any rebuild ALL is empty and a
        // single Oak stack is used instead.
        List<ItemStack> stacks = new ArrayList<>(ALL.size());
        for (WoodInfo wood : ALL) {
            stacks.add(wood.stamped(item));
        }
        if (stacks.isEmpty()) {
            stacks.add(defaultWood().stamped(item));
        }
        return stacks;
    }

    /** Optional Chipped mod nailed log block, if present. */
    public static Optional<Block> findChippedNailedLog(WoodInfo wood) {
        return findChippedLogVariant(wood, "nailed");
    }

    /** Optional Chipped smooth log block, if present. */
    public static Optional<Block> findChippedSmoothLog(WoodInfo wood) {
        return findChippedLogVariant(wood, "smooth");
    }

    /**
     * Looks for chipped:<prefix>_<path>_log, then _stem; the wood's namespace is dropped. Example:
     * wood example:fir with prefix nailed tries chipped:nailed_fir_log first, so a log block wins
     * over a stem block.
     */
    private static Optional<Block> findChippedLogVariant(WoodInfo wood, String prefix) {
        ResourceLocation woodId = wood.id();
        if (woodId == null || prefix == null || prefix.isEmpty()) {
            return Optional.empty();
        }
        String path = woodId.getPath();
        String[] suffixes = {"log", "stem"};
        for (String suffix : suffixes) {
            ResourceLocation candidate = ResourceLocation.fromNamespaceAndPath("chipped", prefix + "_" + path + "_" + suffix);
            if (BuiltInRegistries.BLOCK.containsKey(candidate)) {
                return Optional.of(BuiltInRegistries.BLOCK.get(candidate));
            }
        }
        return Optional.empty();
    }

    public static boolean isStemWood(WoodInfo wood) {
        // Decided by the resolved log block's id ending in _stem or _hyphae; woods without a log
        // block count as non-stem.
        return WoodChildResolver.logBlock(wood).map(b -> {
            String p = BuiltInRegistries.BLOCK.getKey(b).getPath();
            return p.endsWith("_stem") || p.endsWith("_hyphae");
        }).orElse(false);
    }

    /** Stem woods that have a log block and a Chipped nailed log. */
    public static boolean wantsIronNailed(WoodInfo wood) {
        // True only when a chipped nailed block exists, yet nailedLogResult still returns this
        // mod's stamped item for these woods.
        return isStemWood(wood)
                && WoodChildResolver.logBlock(wood).isPresent()
                && findChippedNailedLog(wood).isPresent();
    }

    /** Stem woods that have a log block and a Chipped smooth log. */
    public static boolean wantsIronNailedSmooth(WoodInfo wood) {
        return isStemWood(wood)
                && WoodChildResolver.logBlock(wood).isPresent()
                && findChippedSmoothLog(wood).isPresent();
    }

    /** Woods with a log block but no Chipped nailed log, excluding Chipped sources themselves. */
    public static boolean needsNbtNailedLog(WoodInfo wood) {
        // Woods that are themselves chipped-namespace sources are excluded so no stamped copy
        // duplicates them.
        return WoodChildResolver.logBlock(wood).isPresent()
                && findChippedNailedLog(wood).isEmpty()
                && !isChippedDecorativeSource(wood.id());
    }

    public static boolean offersNbtNailedLog(WoodInfo wood) {
        return needsNbtNailedLog(wood) || wantsIronNailed(wood);
    }

    public static ItemStack nailedLogResult(WoodInfo wood) {
        // Order matters: stem woods with a chipped nailed log get the stamped item, other woods
        // with one get the chipped block, and woods without a log block get an empty stack.
        if (wantsIronNailed(wood)) {
            return ironNailedResult(wood);
        }
        Optional<Block> nailed = findChippedNailedLog(wood);
        if (nailed.isPresent()) {
            return new ItemStack(nailed.get());
        }
        if (WoodChildResolver.logBlock(wood).isEmpty()) {
            return ItemStack.EMPTY;
        }
        return wood.stamped(ModBlocks.NAILED_LOG_ITEM.get());
    }

    /** Stamped nailed log, or empty when the wood has no log block. */
    public static ItemStack ironNailedResult(WoodInfo wood) {
        // Empty when the resolver finds no log block, so callers can filter with isEmpty.
        if (WoodChildResolver.logBlock(wood).isEmpty()) {
            return ItemStack.EMPTY;
        }
        return wood.stamped(ModBlocks.NAILED_LOG_ITEM.get());
    }

    /** Stamped nailed log with the smooth surface set; empty unless {@link #wantsIronNailedSmooth}. */
    public static ItemStack ironNailedSmoothResult(WoodInfo wood) {
        if (!wantsIronNailedSmooth(wood)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = wood.stamped(ModBlocks.NAILED_LOG_ITEM.get());
        // Marks the stack's surface with the smooth value through the data component.
        stack.set(ModDataComponents.NAILED_SURFACE.get(), NAILED_SURFACE_SMOOTH);
        return stack;
    }

    /**
     * Surface-variant value for {@link ModDataComponents#NAILED_SURFACE} — not a Chipped block id.
     */
    public static final String NAILED_SURFACE_SMOOTH = "smooth";

    /** All stampable nailed-log stacks, including smooth-surface variants. */
    public static List<ItemStack> stampedNailedLogStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (WoodInfo wood : ALL) {
            // Both conditions require a log block, so the added stack is not empty.
            if (needsNbtNailedLog(wood) || wantsIronNailed(wood)) {
                stacks.add(ironNailedResult(wood));
            }
            if (wantsIronNailedSmooth(wood)) {
                ItemStack smooth = ironNailedSmoothResult(wood);
                if (!smooth.isEmpty()) {
                    stacks.add(smooth);
                }
            }
        }
        return stacks;
    }

    /** Optional Chipped mod cut-log block ({@code <cut>_X_log} / {@code _stem}), if present. */
    public static Optional<Block> findChippedCutLog(WoodInfo wood, String cutPrefix) {
        // Same candidate pattern as findChippedLogVariant: chipped:<cut>_<path>_log, then _stem,
        // with no check for an empty prefix.
        ResourceLocation woodId = wood.id();
        if (woodId == null || cutPrefix == null) {
            return Optional.empty();
        }
        String path = woodId.getPath();
        String[] suffixes = {"log", "stem"};
        for (String suffix : suffixes) {
            ResourceLocation candidate = ResourceLocation.fromNamespaceAndPath("chipped", cutPrefix + "_" + path + "_" + suffix);
            if (BuiltInRegistries.BLOCK.containsKey(candidate)) {
                return Optional.of(BuiltInRegistries.BLOCK.get(candidate));
            }
        }
        return Optional.empty();
    }

    /** Cuts need both a log block and a stripped log block. */
    public static boolean canBakeCutLog(WoodInfo wood) {
        // Both the log and the stripped log must resolve for a cut to be baked.
        return WoodChildResolver.logBlock(wood).isPresent()
                && WoodChildResolver.strippedLogBlock(wood).isPresent();
    }

    /** Overgrown / flowering / firewood: only a log block is needed. */
    public static boolean canBakePlantOverlayLog(WoodInfo wood) {
        return WoodChildResolver.logBlock(wood).isPresent();
    }

    public static boolean needsNbtCutLog(WoodInfo wood, String cut) {
        // The three log-only cuts need just a log block; any other cut string needs log and
        // stripped log. Example: firewood on a wood with no stripped log is still supported.
        boolean supported = isLogOnlyCut(cut)
                ? canBakePlantOverlayLog(wood)
                : canBakeCutLog(wood);
        // A stamped cut is only needed when the chipped namespace lacks that cut for this wood.
        return supported && findChippedCutLog(wood, cut).isEmpty();
    }

    public static ItemStack cutLogResult(WoodInfo wood, String cut, Item item) {
        // An existing chipped block is returned even when the wood could not bake the cut itself.
        Optional<Block> chipped = findChippedCutLog(wood, cut);
        if (chipped.isPresent()) {
            return new ItemStack(chipped.get());
        }
        boolean supported = isLogOnlyCut(cut)
                ? canBakePlantOverlayLog(wood)
                : canBakeCutLog(wood);
        if (!supported) {
            return ItemStack.EMPTY;
        }
        return wood.stamped(item);
    }

    /**
     * Exact, case-sensitive matches; any other string, including null, is treated as a full cut.
     */
    private static boolean isLogOnlyCut(String cut) {
        return "overgrown".equals(cut) || "flowering".equals(cut) || "firewood".equals(cut);
    }

    public static List<ItemStack> stampedCutLogStacks(String cut, Item item) {
        List<ItemStack> stacks = new ArrayList<>();
        for (WoodInfo wood : ALL) {
            if (needsNbtCutLog(wood, cut)) {
                // Uses the same rules as cutLogResult's fallback, so every listed stack matches
                // what that method stamps.
                stacks.add(wood.stamped(item));
            }
        }
        return stacks;
    }

    /** Stamped chipped planks of the given kind; unknown kinds fall back to {@code vertical_planks}. */
    public static ItemStack chippedPlanksResult(WoodInfo wood, String kind) {
        ItemStack stack = wood.stamped(ModBlocks.CHIPPED_PLANKS_ITEM.get());
        // The kind is stored as given only if ChippedPlanksKinds knows it.
        stack.set(ModDataComponents.CHIPPED_KIND.get(),
                ChippedPlanksKinds.isKnown(kind) ? kind : "vertical_planks");
        return stack;
    }

    /** Whether Chipped already provides plank styles for this wood — then no NBT duplicates are added. */
    public static boolean hasChippedPlankStyles(WoodInfo wood) {
        // Returns false when the chipped mod is not loaded, so every wood then gets stamped
        // planks.
        if (wood == null || !ModList.get().isLoaded("chipped")) {
            return false;
        }
        // Probes chipped:vertical_<path>_planks and chipped:<path>_planks_mosaic, built from the
        // wood id's path only.
        String path = wood.id().getPath();
        if (BuiltInRegistries.BLOCK.containsKey(
                ResourceLocation.fromNamespaceAndPath("chipped", "vertical_" + path + "_planks"))) {
            return true;
        }
        if (BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("chipped", path + "_planks_mosaic"))) {
            return true;
        }
        // Also try the planks block's id without its _planks suffix.
        String planksPath = wood.planksId().getPath();
        if (planksPath.endsWith("_planks")) {
            String planksRoot = planksPath.substring(0, planksPath.length() - "_planks".length());
            // Only tried when the planks root differs from the wood path, since the same probe
            // already ran otherwise. Example: wood x:pine with planks x:pine_wood_planks probes
            // chipped:vertical_pine_wood_planks.
            if (!planksRoot.equals(path)
                    && BuiltInRegistries.BLOCK.containsKey(
                    ResourceLocation.fromNamespaceAndPath("chipped", "vertical_" + planksRoot + "_planks"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean needsNbtChippedPlanks(WoodInfo wood) {
        return wood != null && !hasChippedPlankStyles(wood);
    }

    /** Stampable chipped_planks for every wood that lacks Chipped plank items. */
    public static List<ItemStack> stampedChippedPlanksStacks(String kind) {
        List<ItemStack> stacks = new ArrayList<>();
        for (WoodInfo wood : ALL) {
            // Woods already covered by chipped plank blocks are left out, so no duplicate styles
            // appear.
            if (!needsNbtChippedPlanks(wood)) {
                continue;
            }
            stacks.add(chippedPlanksResult(wood, kind));
        }
        return stacks;
    }

    /**
     * Routes warnings from rebuild to the mod's shared logger, keeping the throwable for its stack
     * trace.
     */
    static final class NbtCompatLog {
        private NbtCompatLog() {
        }

        static void warn(String msg, Throwable t) {
            NbtCompatMod.LOGGER.warn(msg, t);
        }
    }
}
