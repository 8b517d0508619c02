/*
 * Keeps one WoodRecipePattern per endpoint id in a shared concurrent map, read through get,
 * require and all. Patterns enter the map in two ways: set stores or replaces one outright, and
 * each default factory builds its built-in pattern with computeIfAbsent on first request, leaving
 * any pattern already present untouched. require ties these together by trying the map first and
 * then sending the id to the matching factory, so defaults appear lazily. clear empties the map,
 * after which defaults are rebuilt on demand but set-only patterns are gone.
 */
package dev.nathan.nbtcompat.recipe;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * {@link WoodRecipePattern} store keyed by endpoint id. Patterns can be replaced via {@link #set};
 * the built-in defaults are created on first request.
 */
public final class WoodRecipePatterns {
    /**
     * Endpoint ids for the built-in patterns; require dispatches on these, and WoodShapedRecipe
     * compares against the log ids to choose its result logic.
     */
    public static final ResourceLocation CRAFTING_TABLE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "crafting_table");
    public static final ResourceLocation BOOKSHELF =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "bookshelf");
    public static final ResourceLocation NAILED_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "nailed_log");
    public static final ResourceLocation CENTER_CUT_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "center_cut_log");
    public static final ResourceLocation EDGE_CUT_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "edge_cut_log");
    public static final ResourceLocation DAMAGED_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "damaged_log");
    public static final ResourceLocation PLANKED_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "planked_log");
    public static final ResourceLocation OVERGROWN_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "overgrown_log");
    public static final ResourceLocation FLOWERING_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "flowering_log");
    public static final ResourceLocation FIREWOOD_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "firewood_log");
    public static final ResourceLocation MIXED_LOG =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "mixed_log");

    /**
     * computeIfAbsent on this map is atomic per key, so concurrent first requests for a default
     * get the same instance; as a ConcurrentHashMap it rejects null keys, so a pattern with a null
     * endpointId, or get(null), throws NullPointerException.
     */
    private static final Map<ResourceLocation, WoodRecipePattern> PATTERNS = new ConcurrentHashMap<>();

    private WoodRecipePatterns() {}

    /**
     * Replaces any earlier pattern or built default for the same id; because defaults use
     * computeIfAbsent, a pattern set before the first request also wins over the default. The log
     * prints "off" when artisan().enabled() is false.
     */
    public static void set(WoodRecipePattern pattern) {
        PATTERNS.put(pattern.endpointId(), pattern);
        NbtCompatMod.LOGGER.info("Wood recipe pattern set for {}: {}×{} (artisan={})",
                pattern.endpointId(), pattern.width(), pattern.height(),
                pattern.artisan().enabled() ? pattern.artisan().tableId() : "off");
    }

    /**
     * Reads the map only: unlike require it never builds a default, so it is empty for a built-in
     * id not yet requested or set, and after clear.
     */
    public static Optional<WoodRecipePattern> get(ResourceLocation endpointId) {
        return Optional.ofNullable(PATTERNS.get(endpointId));
    }

    /** Default 2×2 planks crafting table shape. */
    public static WoodRecipePattern craftingTable() {
        // The result item is fetched inside the lambda, so it is looked up only when the default
        // is first built; all four cells share the one P key.
        return PATTERNS.computeIfAbsent(CRAFTING_TABLE, id -> new WoodRecipePattern(
                id,
                ModBlocks.CRAFTING_TABLE_ITEM.get(),
                new String[] {"PP", "PP"},
                Map.of('P', WoodRecipeKey.woodChild("planks"))));
    }

    /** Vanilla bookshelf: 3×3 with wood planks top/bottom and book middle row. */
    public static WoodRecipePattern bookshelf() {
        // Only the P rows depend on the wood, the middle row being a fixed book ingredient; this
        // is the default whose result WoodShapedRecipe also stamps with a dye from the grid.
        return PATTERNS.computeIfAbsent(BOOKSHELF, id -> new WoodRecipePattern(
                id,
                ModBlocks.BOOKSHELF_ITEM.get(),
                new String[] {"PPP", "BBB", "PPP"},
                Map.of(
                        'P', WoodRecipeKey.woodChild("planks"),
                        'B', WoodRecipeKey.fixed(Ingredient.of(Items.BOOK)))));
    }

    /** 1×1 crafting: log → nailed log item. */
    public static WoodRecipePattern nailedLog() {
        // This and the following log factories share the single-cell L shape and differ only in id
        // and result item; their crafted result is built by WoodShapedRecipe.assemble through
        // WoodIndex.
        return PATTERNS.computeIfAbsent(NAILED_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.NAILED_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 crafting: log → center-cut log item. */
    public static WoodRecipePattern centerCutLog() {
        return PATTERNS.computeIfAbsent(CENTER_CUT_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.CENTER_CUT_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 crafting: log → edge-cut log item. */
    public static WoodRecipePattern edgeCutLog() {
        return PATTERNS.computeIfAbsent(EDGE_CUT_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.EDGE_CUT_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 crafting: log → damaged log item. */
    public static WoodRecipePattern damagedLog() {
        return PATTERNS.computeIfAbsent(DAMAGED_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.DAMAGED_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 crafting: log → planked log item. */
    public static WoodRecipePattern plankedLog() {
        return PATTERNS.computeIfAbsent(PLANKED_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.PLANKED_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 crafting: log → overgrown log item. */
    public static WoodRecipePattern overgrownLog() {
        return PATTERNS.computeIfAbsent(OVERGROWN_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.OVERGROWN_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 crafting: log → flowering log item. */
    public static WoodRecipePattern floweringLog() {
        return PATTERNS.computeIfAbsent(FLOWERING_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.FLOWERING_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 crafting: log → firewood log item. */
    public static WoodRecipePattern firewoodLog() {
        return PATTERNS.computeIfAbsent(FIREWOOD_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.FIREWOOD_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 crafting: log → mixed log item. */
    public static WoodRecipePattern mixedLog() {
        return PATTERNS.computeIfAbsent(MIXED_LOG, id -> new WoodRecipePattern(
                id,
                ModBlocks.MIXED_LOG_ITEM.get(),
                new String[] {"L"},
                Map.of('L', WoodRecipeKey.woodChild("log"))));
    }

    /** 1×1 planks → {@code chipped_planks} item; unknown kinds fall back to {@code vertical_planks}. */
    public static WoodRecipePattern chippedPlanks(String kind) {
        // Unknown kinds are mapped to vertical_planks before the id is built, so the returned
        // pattern, created if absent, is the vertical_planks one and its endpointId differs from a
        // path derived from the unknown kind.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "nbtcompat",
                ChippedPlanksKinds.endpointPath(
                        ChippedPlanksKinds.isKnown(kind) ? kind : "vertical_planks"));
        return PATTERNS.computeIfAbsent(id, eid -> new WoodRecipePattern(
                eid,
                ModBlocks.CHIPPED_PLANKS_ITEM.get(),
                new String[] {"P"},
                Map.of('P', WoodRecipeKey.woodChild("planks")),
                ArtisanSpec.DISABLED,
                false));
    }

    /**
     * A pattern installed by set always takes precedence over a default. Any id not matched below
     * and not a chipped planks path throws IllegalStateException, which is how an unknown endpoint
     * stored in a recipe surfaces.
     */
    public static WoodRecipePattern require(ResourceLocation endpointId) {
        return get(endpointId).orElseGet(() -> {
            if (endpointId.equals(CRAFTING_TABLE)) {
                return craftingTable();
            }
            if (endpointId.equals(BOOKSHELF)) {
                return bookshelf();
            }
            if (endpointId.equals(NAILED_LOG)) {
                return nailedLog();
            }
            if (endpointId.equals(CENTER_CUT_LOG)) {
                return centerCutLog();
            }
            if (endpointId.equals(EDGE_CUT_LOG)) {
                return edgeCutLog();
            }
            if (endpointId.equals(DAMAGED_LOG)) {
                return damagedLog();
            }
            if (endpointId.equals(PLANKED_LOG)) {
                return plankedLog();
            }
            if (endpointId.equals(OVERGROWN_LOG)) {
                return overgrownLog();
            }
            if (endpointId.equals(FLOWERING_LOG)) {
                return floweringLog();
            }
            if (endpointId.equals(FIREWOOD_LOG)) {
                return firewoodLog();
            }
            if (endpointId.equals(MIXED_LOG)) {
                return mixedLog();
            }
            // Only the path is consulted, so the namespace is not checked in this case;
            // chippedPlanks then normalises the kind again.
            String kind = ChippedPlanksKinds.kindFromEndpointPath(endpointId.getPath());
            if (kind != null) {
                return chippedPlanks(kind);
            }
            throw new IllegalStateException("No wood recipe pattern for " + endpointId);
        });
    }

    /**
     * Map.copyOf gives an unmodifiable snapshot: later set or clear calls are not reflected, and
     * defaults never requested are absent.
     */
    public static Map<ResourceLocation, WoodRecipePattern> all() {
        return Map.copyOf(PATTERNS);
    }

    /**
     * Afterwards require rebuilds defaults on demand, but an id only ever installed through set
     * throws until it is set again.
     */
    public static void clear() {
        PATTERNS.clear();
    }
}
