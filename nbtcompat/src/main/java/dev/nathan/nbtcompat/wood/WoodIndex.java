/*
 * Builds and serves a table of wood types covering the whole registry. Each wood is keyed both by
 * its wood id and by the registry key of its planks block, and the table answers lookups and
 * builds item stacks. rebuild fills fresh maps from several discovery passes whose put calls keep
 * the first entry for a key, so earlier passes take precedence. It then applies override removals
 * and overwriting additions, and makes sure an oak entry exists before swapping in the three
 * static views. Every reader uses those views, so before any rebuild they see empty collections.
 * The remaining helpers decide, per wood, whether a log, nailed log, cut log or plank style
 * already exists as a "chipped" block or must be an item stamped with the wood id.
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
 * Index of wood types, each derived from a planks block. Sources, in order:
 *
 * 1. Moonlight wood types, when Moonlight is loaded
 * 2. #minecraft:planks tag
 * 3. Planks-like item names outside decorative and Chipped sources
 * 4. Log/stem/wood/hyphae items
 * 5. {@link WoodOverrides} — removals, then additions, applied last
 */
public final class WoodIndex {
    /**
     * Wood id to info. Replaced wholesale by rebuild and empty until the first rebuild.
     */
    private static Map<ResourceLocation, WoodInfo> BY_ID = Map.of();
    /**
     * Planks block registry key to info. put fills this map and BY_ID independently with
     * putIfAbsent, so the two need not hold the same entries.
     */
    private static Map<ResourceLocation, WoodInfo> BY_PLANKS = Map.of();
    /**
     * Values of the id map in insertion order, which is discovery order. Every bulk iteration and
     * the chipped-id resolver walk this list.
     */
    private static List<WoodInfo> ALL = List.of();

    /**
     * Written into the NAILED_SURFACE component and also used as the "smooth" token in
     * chipped:smooth_{wood}_log block ids.
     */
    public static final String NAILED_SURFACE_SMOOTH = "smooth";

    private WoodIndex() {}

    /**
     * Works on local maps and assigns the static fields only at the end, so lookups made while it
     * runs still use the previous maps.
     */
    public static synchronized void rebuild() {
        Map<ResourceLocation, WoodInfo> byId = new LinkedHashMap<>();
        Map<ResourceLocation, WoodInfo> byPlanks = new LinkedHashMap<>();

        // A Throwable from the moonlight scan is logged and swallowed. Entries it added before
        // throwing stay in the maps.
        if (ModList.get().isLoaded("moonlight")) {
            try {
                MoonlightWoods.collect(info -> put(byId, byPlanks, info));
            } catch (Throwable t) {
                NbtCompatLog.warn("Moonlight wood scan failed; using planks tag", t);
            }
        }
        if (byId.isEmpty()) {
            collectFromPlanksTag(byId, byPlanks);
        } else {
            collectFromPlanksTag(byId, byPlanks);
        }
        // Runs after the tag pass, so tag-derived entries keep a planks key or wood id that this
        // pass also produces.
        collectFromPlanksNaming(byId, byPlanks);
        // Log-based inference runs last among the automatic passes and can only fill planks keys
        // and ids that are still free.
        collectFromLogsTags(byId, byPlanks);
        // Overrides are merged after automatic discovery so they win.
        for (ResourceLocation removed : WoodOverrides.removals()) {
            // The planks mapping is dropped only if it still points at this same info, because the
            // two-argument remove compares the value.
            WoodInfo info = byId.remove(removed);
            if (info != null) {
                byPlanks.remove(BuiltInRegistries.BLOCK.getKey(info.planks()), info);
            }
        }
        // Additions use putOverwrite, so they replace any automatic entry sharing either the id or
        // the planks key.
        for (WoodOverrides.Entry entry : WoodOverrides.additions()) {
            putOverwrite(byId, byPlanks, entry.toInfo());
        }

        // Uses put, so if minecraft:oak_planks already maps to another wood, that planks mapping
        // is kept and only the id entry is added.
        if (!byId.containsKey(WoodInfo.DEFAULT_ID)) {
            put(byId, byPlanks, new WoodInfo(WoodInfo.DEFAULT_ID, Blocks.OAK_PLANKS, "Oak"));
        }

        BY_ID = Collections.unmodifiableMap(byId);
        BY_PLANKS = Collections.unmodifiableMap(byPlanks);
        // Immutable snapshot of the id map's values, taken after all removals and additions.
        ALL = List.copyOf(byId.values());
    }

    /**
     * Scans every registered item in the planks tag that is a block item. It skips chipped log and
     * plank blocks and this mod's own dyed and chipped planks, then derives the wood id from the
     * block key. Both the planks key and the wood id must still be free. Example:
     * minecraft:dark_oak_planks gives id minecraft:dark_oak with display "Dark Oak".
     */
    private static void collectFromPlanksTag(Map<ResourceLocation, WoodInfo> byId,
                                              Map<ResourceLocation, WoodInfo> byPlanks) {
        for (Item item : BuiltInRegistries.ITEM) {
            // Tag membership is tested through a stack, so a throwaway stack is built for every
            // registered item.
            ItemStack stack = new ItemStack(item);
            if (!stack.is(ItemTags.PLANKS)) continue;
            if (!(item instanceof BlockItem blockItem)) continue;
            Block plankBlock = blockItem.getBlock();
            ResourceLocation planksKey = BuiltInRegistries.BLOCK.getKey(plankBlock);
            if (isChippedDecorativeSource(planksKey)) continue;
            if (isOurDyedWood(planksKey)) continue;
            if (byPlanks.containsKey(planksKey)) continue;
            ResourceLocation woodId = guessWoodIdFromPlanks(planksKey);
            if (byId.containsKey(woodId)) continue;
            // For a fancy variant the id keeps the full path, so bamboo_planks_mosaic loses
            // "_planks" and displays as "Bamboo Mosaic".
            String display = titleCase(woodId.getPath().replace("_planks", "").replace('_', ' '));
            put(byId, byPlanks, new WoodInfo(woodId, plankBlock, display));
        }
    }

    /**
     * Picks up block items whose registry path ends in a planks suffix, even when they are not
     * tagged. Known decorative namespaces and chipped sources are excluded, and the same two
     * dedupe checks as the tag pass apply.
     */
    private static void collectFromPlanksNaming(Map<ResourceLocation, WoodInfo> byId,
                                                 Map<ResourceLocation, WoodInfo> byPlanks) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (!(item instanceof BlockItem blockItem)) continue;
            ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(item);
            if (isDecorativeWoodNamespace(itemKey.getNamespace())) continue;
            if (!isPlanksLikePath(itemKey.getPath())) continue;
            // Here the chipped check uses the item key, while the tag pass uses the block key.
            if (isChippedDecorativeSource(itemKey)) continue;
            Block plankBlock = blockItem.getBlock();
            ResourceLocation planksKey = BuiltInRegistries.BLOCK.getKey(plankBlock);
            if (isOurDyedWood(planksKey)) continue;
            if (byPlanks.containsKey(planksKey)) continue;
            ResourceLocation woodId = guessWoodIdFromPlanks(planksKey);
            if (byId.containsKey(woodId)) continue;
            String display = titleCase(woodId.getPath().replace("_planks", "").replace('_', ' '));
            put(byId, byPlanks, new WoodInfo(woodId, plankBlock, display));
        }
    }

    /**
     * An item counts as log-like if it is in either log tag or its path ends in _log, _stem, _wood
     * or _hyphae. Mapping it to a wood is left to WoodChildResolver, and an empty result is
     * skipped.
     */
    private static void collectFromLogsTags(Map<ResourceLocation, WoodInfo> byId,
                                             Map<ResourceLocation, WoodInfo> byPlanks) {
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(item);
            if (isDecorativeWoodNamespace(itemKey.getNamespace())) continue;
            if (isChippedDecorativeSource(itemKey)) continue;
            boolean logLike = stack.is(ItemTags.LOGS) || stack.is(ItemTags.LOGS_THAT_BURN)
                    || itemKey.getPath().endsWith("_log") || itemKey.getPath().endsWith("_stem")
                    || itemKey.getPath().endsWith("_wood") || itemKey.getPath().endsWith("_hyphae");
            if (!logLike) continue;
            Optional<WoodInfo> maybeInfo = WoodChildResolver.inferWoodFromStack(stack);
            if (maybeInfo.isEmpty()) continue;
            WoodInfo info = maybeInfo.get();
            // Skipped when either the inferred planks key or the inferred wood id is already
            // taken.
            if (byPlanks.containsKey(info.planksId()) || byId.containsKey(info.id())) continue;
            put(byId, byPlanks, info);
        }
    }

    /** xxx_planks → xxx; fancy plank variants (mosaic/shavings/panel) keep their own id. */
    private static ResourceLocation guessWoodIdFromPlanks(ResourceLocation planksKey) {
        String path = planksKey.getPath();
        if (path.endsWith("_planks_mosaic") || path.endsWith("_planks_shavings")
                || path.endsWith("_planks_panel") || path.endsWith("_planks_fine_mosaic")) {
            return planksKey;
        }
        // mod:cherry_planks becomes mod:cherry. A path without the suffix, such as mod:boards, is
        // returned unchanged and becomes its own wood id.
        if (path.endsWith("_planks")) {
            return ResourceLocation.fromNamespaceAndPath(planksKey.getNamespace(),
                    path.substring(0, path.length() - "_planks".length()));
        }
        return planksKey;
    }

    /**
     * Needs the leading underscore, so a bare "planks" path is false while "oak_planks_panel" is
     * true.
     */
    public static boolean isPlanksLikePath(String path) {
        return path.endsWith("_planks") || path.endsWith("_planks_mosaic")
                || path.endsWith("_planks_shavings") || path.endsWith("_planks_panel")
                || path.endsWith("_planks_fine_mosaic");
    }

    /**
     * Any namespace starting with "mcw" matches, plus three exact names.
     */
    public static boolean isDecorativeWoodNamespace(String namespace) {
        return namespace.startsWith("mcw") || "another_furniture".equals(namespace)
                || "handcrafted".equals(namespace) || "refurbished_furniture".equals(namespace);
    }

    /**
     * Null-safe. True only in the "chipped" namespace for log, stem, wood, hyphae or planks-like
     * paths.
     */
    public static boolean isChippedDecorativeSource(ResourceLocation loc) {
        if (loc == null || !"chipped".equals(loc.getNamespace())) return false;
        String p = loc.getPath();
        return p.endsWith("_log") || p.endsWith("_stem") || p.endsWith("_wood")
                || p.endsWith("_hyphae") || isPlanksLikePath(p);
    }

    /** chipped:oak_planks_mosaic → oak WoodInfo; longest matching wood id wins. */
    public static Optional<WoodInfo> woodFromChippedPlanksId(ResourceLocation chippedId) {
        if (chippedId == null || !"chipped".equals(chippedId.getNamespace())) return Optional.empty();
        String path = chippedId.getPath();
        for (String suffix : new String[]{
                "_planks_fine_mosaic", "_planks_mosaic", "_planks_shavings", "_planks_panel",
        }) {
            if (path.endsWith(suffix)) {
                // Fancy suffixes resolve the remaining path directly, without the longest-match
                // search used for plain _planks.
                return findWoodByPath(path.substring(0, path.length() - suffix.length()));
            }
        }
        if (path.endsWith("_planks")) {
            String woodPath = path.substring(0, path.length() - "_planks".length());
            WoodInfo best = null;
            // Matches on id paths only, ignoring namespace. For "vertical_dark_oak", both oak
            // ("_oak") and dark_oak ("_dark_oak") match, and dark_oak wins because 8 > 3
            // characters.
            for (WoodInfo info : ALL) {
                String woodId = info.id().getPath();
                if (woodPath.equals(woodId) || woodPath.endsWith("_" + woodId)) {
                    if (best == null || woodId.length() > best.id().getPath().length()) {
                        best = info;
                    }
                }
            }
            if (best != null) return Optional.of(best);
            // Fallback to the text after the last underscore. findWoodByPath also checks
            // minecraft:{segment}_planks, so it can reach a wood whose id path differs.
            int underscore = woodPath.lastIndexOf('_');
            // Requires at least one character after the underscore, so a trailing underscore
            // yields an empty-string lookup.
            if (underscore >= 0 && underscore + 1 < woodPath.length()) {
                String vanillaOrShort = woodPath.substring(underscore + 1);
                Optional<WoodInfo> short_ = findWoodByPath(vanillaOrShort);
                if (short_.isPresent()) return short_;
            }
            // Last resort: the whole remaining path, such as "oak" from chipped:oak_planks when
            // nothing matched earlier.
            return findWoodByPath(woodPath);
        }
        return Optional.empty();
    }

    /**
     * Tries three lookups in order. First, minecraft:{path} as a wood id or planks key. Next, the
     * first wood in ALL whose id path equals path, in any namespace. Last, minecraft:{path}_planks
     * in the planks map. A null or empty path gives empty.
     */
    private static Optional<WoodInfo> findWoodByPath(String path) {
        if (path == null || path.isEmpty()) return Optional.empty();
        Optional<WoodInfo> direct = find(ResourceLocation.withDefaultNamespace(path));
        if (direct.isPresent()) return direct;
        for (WoodInfo info : ALL) {
            if (info.id().getPath().equals(path)) return Optional.of(info);
        }
        ResourceLocation planks = ResourceLocation.withDefaultNamespace(path + "_planks");
        WoodInfo byPlanks = BY_PLANKS.get(planks);
        return byPlanks != null ? Optional.of(byPlanks) : Optional.empty();
    }

    /**
     * Uppercases only the first character after each space and leaves the others as they are, so
     * "dark oak" becomes "Dark Oak" and "oAK" stays "OAK".
     */
    private static String titleCase(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        boolean capitalizeNext = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                sb.append(c);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                sb.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * First writer wins, per map and per key. An info can therefore land in byId while its planks
     * key already belongs to another wood.
     */
    private static void put(Map<ResourceLocation, WoodInfo> byId,
                            Map<ResourceLocation, WoodInfo> byPlanks,
                            WoodInfo info) {
        byId.putIfAbsent(info.id(), info);
        byPlanks.putIfAbsent(BuiltInRegistries.BLOCK.getKey(info.planks()), info);
    }

    /**
     * Evicts whatever either key displaced. Example: A(id x, planks P) and B(id y, planks Q)
     * exist, and C(id x, planks Q) is added. The id put replaces A and drops P→A, the planks put
     * replaces B and drops y→B, and only C remains for x and Q.
     */
    private static void putOverwrite(Map<ResourceLocation, WoodInfo> byId,
                                     Map<ResourceLocation, WoodInfo> byPlanks,
                                     WoodInfo info) {
        ResourceLocation planksId = BuiltInRegistries.BLOCK.getKey(info.planks());
        WoodInfo replacedById = byId.put(info.id(), info);
        if (replacedById != null) {
            byPlanks.remove(BuiltInRegistries.BLOCK.getKey(replacedById.planks()), replacedById);
        }
        WoodInfo replacedByPlanks = byPlanks.put(planksId, info);
        // When the displaced planks entry has the same id, byId already holds the new info, so
        // nothing more is removed.
        if (replacedByPlanks != null && !replacedByPlanks.id().equals(info.id())) {
            byId.remove(replacedByPlanks.id(), replacedByPlanks);
        }
    }

    public static Collection<WoodInfo> all() {
        return ALL;
    }

    /**
     * The argument is tried as a wood id, then as a planks block key. Null or unresolved falls
     * back to defaultWood.
     */
    public static WoodInfo getOrDefault(@Nullable ResourceLocation id) {
        if (id == null) return defaultWood();
        WoodInfo info = BY_ID.get(id);
        if (info == null) info = BY_PLANKS.get(id);
        return info != null ? info : defaultWood();
    }

    /**
     * Same lookup order as getOrDefault, but unresolved gives empty instead of oak.
     */
    public static Optional<WoodInfo> find(@Nullable ResourceLocation id) {
        if (id == null) return Optional.empty();
        WoodInfo byWood = BY_ID.get(id);
        if (byWood != null) return Optional.of(byWood);
        return Optional.ofNullable(BY_PLANKS.get(id));
    }

    /**
     * Indexed planks resolve through the planks map. A planks-tagged block that is not indexed
     * gets a new WoodInfo that is not added to the index, for example mod:teak_planks becomes
     * mod:teak "Teak". Non-block items and empty stacks give empty.
     */
    public static Optional<WoodInfo> fromPlanksItem(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) return Optional.empty();
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
        if (isOurDyedWood(key)) return Optional.empty();
        WoodInfo info = BY_PLANKS.get(key);
        if (info != null) return Optional.of(info);
        if (stack.is(ItemTags.PLANKS)) {
            ResourceLocation woodId = guessWoodIdFromPlanks(key);
            // Display only turns underscores into spaces, so a mosaic id keeps the word "planks"
            // here, unlike in the discovery passes.
            return Optional.of(new WoodInfo(woodId, blockItem.getBlock(),
                    titleCase(woodId.getPath().replace('_', ' '))));
        }
        return Optional.empty();
    }

    /**
     * Excludes this mod's own "nbtcompat" blocks, either dyed_ ones or chipped_planks, so they are
     * never indexed or resolved as woods.
     */
    private static boolean isOurDyedWood(ResourceLocation planksKey) {
        return planksKey.getNamespace().equals("nbtcompat")
                && (planksKey.getPath().startsWith("dyed_") || planksKey.getPath().equals("chipped_planks"));
    }

    /**
     * Returns the indexed oak when present. Otherwise it builds a new instance on each call.
     */
    public static WoodInfo defaultWood() {
        WoodInfo info = BY_ID.get(WoodInfo.DEFAULT_ID);
        if (info != null) return info;
        return new WoodInfo(WoodInfo.DEFAULT_ID, Blocks.OAK_PLANKS, "Oak");
    }

    public static List<ItemStack> craftingTableStacks(Item item) {
        return stampedStacks(item);
    }

    /**
     * One stamped stack per wood in discovery order. An empty index, such as before the first
     * rebuild, still yields a single oak stack.
     */
    public static List<ItemStack> stampedStacks(Item item) {
        List<ItemStack> result = new ArrayList<>(ALL.size());
        for (WoodInfo info : ALL) result.add(info.stamped(item));
        if (result.isEmpty()) result.add(defaultWood().stamped(item));
        return result;
    }

    /** Chipped {@code nailed_{wood}_log} or {@code _stem}, if registered. */
    public static Optional<net.minecraft.world.level.block.Block> findChippedNailedLog(WoodInfo info) {
        return findChippedLogVariant(info, "nailed");
    }

    /** Chipped {@code smooth_{wood}_log} or {@code _stem}, if registered. */
    public static Optional<net.minecraft.world.level.block.Block> findChippedSmoothLog(WoodInfo info) {
        return findChippedLogVariant(info, NAILED_SURFACE_SMOOTH);
    }

    /** chipped:{variant}_{wood}_log or _stem. */
    private static Optional<net.minecraft.world.level.block.Block> findChippedLogVariant(
            WoodInfo info, String variantToken) {
        ResourceLocation woodId = info.id();
        if (woodId == null || variantToken == null || variantToken.isEmpty()) return Optional.empty();
        String path = woodId.getPath();
        for (String suffix : new String[]{"log", "stem"}) {
            ResourceLocation blockId = ResourceLocation.fromNamespaceAndPath("chipped",
                    variantToken + "_" + path + "_" + suffix);
            if (BuiltInRegistries.BLOCK.containsKey(blockId)) {
                return Optional.of(BuiltInRegistries.BLOCK.get(blockId));
            }
        }
        return Optional.empty();
    }

    /**
     * Decided by the registry path suffix of the resolved log block. A wood with no log is false.
     */
    public static boolean isStemWood(WoodInfo info) {
        return WoodChildResolver.logBlock(info)
                .map(log -> {
                    String p = BuiltInRegistries.BLOCK.getKey(log).getPath();
                    return p.endsWith("_stem") || p.endsWith("_hyphae");
                })
                .orElse(false);
    }

    /** Stem woods that have a Chipped nailed log use the NBT nailed log. */
    public static boolean wantsIronNailed(WoodInfo info) {
        return isStemWood(info) && WoodChildResolver.logBlock(info).isPresent()
                && findChippedNailedLog(info).isPresent();
    }

    /** Stem woods that have a Chipped smooth log also get a smooth-surface NBT nailed log. */
    public static boolean wantsIronNailedSmooth(WoodInfo info) {
        return isStemWood(info) && WoodChildResolver.logBlock(info).isPresent()
                && findChippedSmoothLog(info).isPresent();
    }

    /** True when the wood has a log but no Chipped nailed log and is not itself a Chipped source. */
    public static boolean needsNbtNailedLog(WoodInfo info) {
        if (WoodChildResolver.logBlock(info).isEmpty()) return false;
        if (findChippedNailedLog(info).isPresent()) return false;
        // Checks the wood id itself, not its planks, against the chipped source rules.
        if (isChippedDecorativeSource(info.id())) return false;
        return true;
    }

    /**
     * True for woods lacking a chipped nailed log, and for stem woods that have one.
     */
    public static boolean offersNbtNailedLog(WoodInfo info) {
        return needsNbtNailedLog(info) || wantsIronNailed(info);
    }

    /**
     * Stem woods with a chipped nailed log get the stamped item, not the chipped block. Other
     * woods prefer the chipped block, then the stamped item if a log exists, and otherwise empty.
     */
    public static ItemStack nailedLogResult(WoodInfo info) {
        if (wantsIronNailed(info)) {
            return ironNailedResult(info);
        }
        java.util.Optional<net.minecraft.world.level.block.Block> chipped = findChippedNailedLog(info);
        if (chipped.isPresent()) {
            return new ItemStack(chipped.get());
        }
        if (WoodChildResolver.logBlock(info).isEmpty()) {
            return ItemStack.EMPTY;
        }
        return info.stamped(ModBlocks.NAILED_LOG_ITEM.get());
    }

    /** NBT nailed log stamped with the wood; empty when the wood has no log. */
    public static ItemStack ironNailedResult(WoodInfo info) {
        if (WoodChildResolver.logBlock(info).isEmpty()) return ItemStack.EMPTY;
        return info.stamped(ModBlocks.NAILED_LOG_ITEM.get());
    }

    /**
     * Empty unless wantsIronNailedSmooth holds. Otherwise it is the stamped nailed log with its
     * surface component set to "smooth".
     */
    public static ItemStack ironNailedSmoothResult(WoodInfo info) {
        if (!wantsIronNailedSmooth(info)) return ItemStack.EMPTY;
        ItemStack stack = info.stamped(ModBlocks.NAILED_LOG_ITEM.get());
        stack.set(ModDataComponents.NAILED_SURFACE.get(), NAILED_SURFACE_SMOOTH);
        return stack;
    }

    /**
     * Up to two stacks per wood in discovery order: the plain nailed log, then the smooth variant.
     */
    public static List<ItemStack> stampedNailedLogStacks() {
        List<ItemStack> result = new ArrayList<>();
        for (WoodInfo info : ALL) {
            if (needsNbtNailedLog(info) || wantsIronNailed(info)) {
                result.add(ironNailedResult(info));
            }
            if (wantsIronNailedSmooth(info)) {
                ItemStack smooth = ironNailedSmoothResult(info);
                if (!smooth.isEmpty()) result.add(smooth);
            }
        }
        return result;
    }

    /** chipped:{cut}_{wood}_log or _stem, e.g. overgrown_oak_log. */
    public static Optional<net.minecraft.world.level.block.Block> findChippedCutLog(WoodInfo info, String cut) {
        ResourceLocation woodId = info.id();
        if (woodId == null || cut == null) return Optional.empty();
        String path = woodId.getPath();
        for (String suffix : new String[]{"log", "stem"}) {
            ResourceLocation blockId = ResourceLocation.fromNamespaceAndPath("chipped",
                    cut + "_" + path + "_" + suffix);
            if (BuiltInRegistries.BLOCK.containsKey(blockId)) {
                return Optional.of(BuiltInRegistries.BLOCK.get(blockId));
            }
        }
        return Optional.empty();
    }

    /**
     * Ordinary cuts need both a log and a stripped log.
     */
    public static boolean canBakeCutLog(WoodInfo info) {
        return WoodChildResolver.logBlock(info).isPresent()
                && WoodChildResolver.strippedLogBlock(info).isPresent();
    }

    /** Overgrown/flowering/firewood only need a log — no stripped variant. */
    public static boolean canBakePlantOverlayLog(WoodInfo info) {
        return WoodChildResolver.logBlock(info).isPresent();
    }

    /**
     * Log-only cuts need just a log, other cuts also need a stripped log, and in both cases no
     * chipped block may already exist for the cut.
     */
    public static boolean needsNbtCutLog(WoodInfo info, String cut) {
        return (isLogOnlyCut(cut) ? canBakePlantOverlayLog(info) : canBakeCutLog(info))
                && findChippedCutLog(info, cut).isEmpty();
    }

    /**
     * Prefers the chipped block. Otherwise it stamps nbtItem only if the cut's bake requirement
     * holds, else returns empty. Example: "overgrown" for a wood with a log, no stripped log and
     * no chipped block gives the stamped item.
     */
    public static net.minecraft.world.item.ItemStack cutLogResult(WoodInfo info, String cut,
                                                                    net.minecraft.world.item.Item nbtItem) {
        java.util.Optional<net.minecraft.world.level.block.Block> chipped = findChippedCutLog(info, cut);
        if (chipped.isPresent()) {
            return new net.minecraft.world.item.ItemStack(chipped.get());
        }
        if (isLogOnlyCut(cut) ? !canBakePlantOverlayLog(info) : !canBakeCutLog(info)) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        return info.stamped(nbtItem);
    }

    /**
     * Exact, case-sensitive token match.
     */
    private static boolean isLogOnlyCut(String cut) {
        return "overgrown".equals(cut) || "flowering".equals(cut) || "firewood".equals(cut);
    }

    public static List<net.minecraft.world.item.ItemStack> stampedCutLogStacks(String cut,
                                                                                net.minecraft.world.item.Item nbtItem) {
        List<net.minecraft.world.item.ItemStack> result = new ArrayList<>();
        for (WoodInfo info : ALL) {
            if (needsNbtCutLog(info, cut)) result.add(info.stamped(nbtItem));
        }
        return result;
    }

    /**
     * Unknown kinds fall back to "vertical_planks", so the kind component always holds a value
     * ChippedPlanksKinds accepts.
     */
    public static net.minecraft.world.item.ItemStack chippedPlanksResult(WoodInfo info, String kind) {
        net.minecraft.world.item.ItemStack stack = info.stamped(ModBlocks.CHIPPED_PLANKS_ITEM.get());
        stack.set(ModDataComponents.CHIPPED_KIND.get(),
                dev.nathan.nbtcompat.wood.ChippedPlanksKinds.isKnown(kind) ? kind : "vertical_planks");
        return stack;
    }

    /** True when Chipped already provides plank style blocks for this wood. */
    public static boolean hasChippedPlankStyles(WoodInfo info) {
        // Without the chipped mod loaded this is false, so every non-null wood then needs mod-made
        // plank items.
        if (info == null || !ModList.get().isLoaded("chipped")) return false;
        String path = info.id().getPath();
        // Probes two chipped naming patterns keyed by the wood id path. Either one existing counts
        // as styles being present.
        if (BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("chipped", "vertical_" + path + "_planks"))) {
            return true;
        }
        if (BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("chipped", path + "_planks_mosaic"))) {
            return true;
        }
        // The planks path may name the wood differently from its id; check that name too.
        String planks = info.planksId().getPath();
        if (planks.endsWith("_planks")) {
            String planksPath = planks.substring(0, planks.length() - "_planks".length());
            // Skipped when the name matches the id path, since that id was already probed above.
            if (!planksPath.equals(path)
                    && BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("chipped", "vertical_" + planksPath + "_planks"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * NBT plank shells only when Chipped does not already provide plank styles for the wood.
     */
    public static boolean needsNbtChippedPlanks(WoodInfo info) {
        // Null is false, so a null wood never gets plank items.
        return info != null && !hasChippedPlankStyles(info);
    }

    /**
     * Stamped NBT plank items of the given kind for every wood without Chipped plank styles.
     */
    public static List<net.minecraft.world.item.ItemStack> stampedChippedPlanksStacks(String kind) {
        List<net.minecraft.world.item.ItemStack> result = new ArrayList<>();
        for (WoodInfo info : ALL) {
            if (!needsNbtChippedPlanks(info)) continue;
            result.add(chippedPlanksResult(info, kind));
        }
        return result;
    }

    /** Logging helper for wood index rebuilds. */
    static final class NbtCompatLog {
        private NbtCompatLog() {}
        static void warn(String message, Throwable t) {
            NbtCompatMod.LOGGER.warn(message, t);
        }
    }
}
