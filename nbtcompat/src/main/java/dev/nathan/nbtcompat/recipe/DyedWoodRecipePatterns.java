/*
 * Holds one recipe pattern per dyed-wood endpoint id in a concurrent map that callers fill with
 * set and read with get, require or all. require falls back to defaultFor, which builds a shape,
 * key map and result count for the nine known ids. It stores that default through cache, so the
 * first default built for an id stays until set replaces it or clear empties the map. Any other id
 * makes defaultFor throw IllegalStateException.
 */
package dev.nathan.nbtcompat.recipe;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.registry.ModBlocks;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Registry of mutable dyed-wood recipe patterns, keyed by endpoint id.
 *
 * <p>Unset endpoints fall back to a built-in default pattern, which is cached on first use.</p>
 */
public final class DyedWoodRecipePatterns {

    /**
     * These nine ids are the only ones defaultFor and resultFor accept.
     */
    public static final ResourceLocation DYED_PLANKS = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_planks");
    public static final ResourceLocation DYED_STAIRS = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_stairs");
    public static final ResourceLocation DYED_SLAB = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_slab");
    public static final ResourceLocation DYED_FENCE = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_fence");
    public static final ResourceLocation DYED_FENCE_GATE = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_fence_gate");
    public static final ResourceLocation DYED_DOOR = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_door");
    public static final ResourceLocation DYED_TRAPDOOR = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_trapdoor");
    public static final ResourceLocation DYED_PRESSURE_PLATE = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_pressure_plate");
    public static final ResourceLocation DYED_BUTTON = ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_button");

    /**
     * set overwrites an entry unconditionally, while cache only inserts when the id is absent, so
     * an explicitly set pattern is never replaced by a default.
     */
    private static final Map<ResourceLocation, DyedWoodRecipePattern> PATTERNS = new ConcurrentHashMap<>();

    private DyedWoodRecipePatterns() {
    }

    /**
     * Replaces any earlier pattern for the same endpoint id, including a cached default. The log
     * line shows the size as width×height and the artisan table id, or "off" when artisan is
     * disabled.
     */
    public static void set(final DyedWoodRecipePattern pattern) {
        PATTERNS.put(pattern.endpointId(), pattern);
        NbtCompatMod.LOGGER.info("Dyed recipe pattern set for {}: {}×{} (artisan={})",
            pattern.endpointId(), pattern.width(), pattern.height(),
            pattern.artisan().enabled() ? pattern.artisan().tableId() : "off");
    }

    /**
     * Sees only patterns already in the map, whether set or cached. It never builds a default, so
     * an id that was never set or required gives an empty Optional.
     */
    public static Optional<DyedWoodRecipePattern> get(final ResourceLocation endpointId) {
        return Optional.ofNullable(PATTERNS.get(endpointId));
    }

    /**
     * orElseGet builds the default only when nothing is stored, so a pattern that was set is
     * returned untouched.
     */
    public static DyedWoodRecipePattern require(final ResourceLocation endpointId) {
        return get(endpointId).orElseGet(() -> defaultFor(endpointId));
    }

    /**
     * Most ids share one '#' key for dyed planks and differ only in shape and count. These fall
     * through to the shared return at the end. Fence and fence gate return early because they add
     * a stick key. Planks is checked first because its recipe uses wood planks and a dye rather
     * than dyed planks.
     */
    public static DyedWoodRecipePattern defaultFor(final ResourceLocation endpointId) {
        if (endpointId.equals(DYED_PLANKS)) {
            return dyedPlanksDefault();
        }
        // Resolved before the shape is chosen, so every branch below that builds a pattern uses
        // this item.
        final Item result = resultFor(endpointId);
        String[] shape;
        int count;
        if (endpointId.equals(DYED_STAIRS)) {
            // Six dyed planks in a 3×3 staircase yield 4 stairs.
            shape = new String[] { "#  ", "## ", "###" };
            count = 4;
        } else if (endpointId.equals(DYED_SLAB)) {
            // Three planks in a single row yield 6 slabs.
            shape = new String[] { "###" };
            count = 6;
        } else if (endpointId.equals(DYED_FENCE)) {
            // Here 'W' is dyed planks and '#' is a plain stick. Two rows of plank, stick, plank (4
            // planks, 2 sticks) yield 3 fences.
            return cache(new DyedWoodRecipePattern(endpointId, result, 3,
                new String[] { "W#W", "W#W" },
                Map.of('W', DyedWoodRecipeKey.dyedPlanks(), '#', DyedWoodRecipeKey.fixed(Ingredient.of(Items.STICK))),
                ArtisanSpec.DISABLED));
        } else if (endpointId.equals(DYED_FENCE_GATE)) {
            // Same keys as the fence with the positions swapped: sticks on the sides and dyed
            // planks in the middle column yield 1 gate.
            return cache(new DyedWoodRecipePattern(endpointId, result, 1,
                new String[] { "#W#", "#W#" },
                Map.of('W', DyedWoodRecipeKey.dyedPlanks(), '#', DyedWoodRecipeKey.fixed(Ingredient.of(Items.STICK))),
                ArtisanSpec.DISABLED));
        } else if (endpointId.equals(DYED_DOOR)) {
            // Six planks filling two columns of three yield 3 doors.
            shape = new String[] { "##", "##", "##" };
            count = 3;
        } else if (endpointId.equals(DYED_TRAPDOOR)) {
            shape = new String[] { "###", "###" };
            count = 2;
        } else if (endpointId.equals(DYED_PRESSURE_PLATE)) {
            shape = new String[] { "##" };
            count = 1;
        } else if (endpointId.equals(DYED_BUTTON)) {
            shape = new String[] { "#" };
            count = 1;
        } else {
            throw new IllegalStateException("No dyed recipe pattern for " + endpointId);
        }
        // Shared tail for the branches that only set shape and count. The single key maps '#' to
        // dyed planks, and artisan crafting is disabled.
        return cache(new DyedWoodRecipePattern(endpointId, result, count, shape,
            Map.of('#', DyedWoodRecipeKey.dyedPlanks()), ArtisanSpec.DISABLED));
    }

    private static DyedWoodRecipePattern dyedPlanksDefault() {
        // Eight planks of any wood around one dye yield 8 dyed planks.
        return cache(new DyedWoodRecipePattern(DYED_PLANKS, ModBlocks.DYED_PLANKS_ITEM.get(), 8,
            new String[] { "PPP", "PDP", "PPP" },
            Map.of(
                'P', DyedWoodRecipeKey.woodChild("planks"),
                'D', DyedWoodRecipeKey.dye()),
            ArtisanSpec.DISABLED));
    }

    /**
     * Maps each of the nine endpoint ids to its registered block item and throws for any other id.
     */
    private static Item resultFor(final ResourceLocation endpointId) {
        if (endpointId.equals(DYED_STAIRS)) return ModBlocks.DYED_STAIRS_ITEM.get();
        if (endpointId.equals(DYED_SLAB)) return ModBlocks.DYED_SLAB_ITEM.get();
        if (endpointId.equals(DYED_FENCE)) return ModBlocks.DYED_FENCE_ITEM.get();
        if (endpointId.equals(DYED_FENCE_GATE)) return ModBlocks.DYED_FENCE_GATE_ITEM.get();
        if (endpointId.equals(DYED_DOOR)) return ModBlocks.DYED_DOOR_ITEM.get();
        if (endpointId.equals(DYED_TRAPDOOR)) return ModBlocks.DYED_TRAPDOOR_ITEM.get();
        if (endpointId.equals(DYED_PRESSURE_PLATE)) return ModBlocks.DYED_PRESSURE_PLATE_ITEM.get();
        if (endpointId.equals(DYED_BUTTON)) return ModBlocks.DYED_BUTTON_ITEM.get();
        if (endpointId.equals(DYED_PLANKS)) return ModBlocks.DYED_PLANKS_ITEM.get();
        throw new IllegalStateException("Unknown dyed endpoint " + endpointId);
    }

    /**
     * computeIfAbsent returns the entry already stored if there is one. Two threads building the
     * same default therefore end up with the same instance, and a pattern set meanwhile is kept.
     */
    private static DyedWoodRecipePattern cache(final DyedWoodRecipePattern pattern) {
        return PATTERNS.computeIfAbsent(pattern.endpointId(), ignored -> pattern);
    }

    /**
     * Returns an immutable copy, so later set or clear calls do not change it.
     */
    public static Map<ResourceLocation, DyedWoodRecipePattern> all() {
        return Map.copyOf(PATTERNS);
    }

    /**
     * Drops both set patterns and cached defaults. After this, require rebuilds defaults on
     * demand.
     */
    public static void clear() {
        PATTERNS.clear();
    }
}
