/*
 * Holds the pack's metal additions and removals in two synchronized collections, which
 * `MetalIndex.rebuild()` reads as snapshots through `removals()` and `additions()`, applying
 * removals before additions. `add` and `remove` keep each id in at most one of the two
 * collections, so the later call for an id wins.
 */
package dev.nathan.nbtcompat.metal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * Pack-side adjustments to the metal table - metals to add or remove - merged in by
 * {@link MetalIndex#rebuild()}.
 */
public final class MetalOverrides {

    public record Entry(ResourceLocation id, Item ingot, @Nullable Item block, @Nullable Item nugget,
                        String displayName) {

        public MetalInfo toInfo() {
            return new MetalInfo(id, ingot, displayName, block, nugget);
        }

        public ResourceLocation ingotId() {
            return BuiltInRegistries.ITEM.getKey(ingot);
        }

        @Nullable public Item block() { return block; }
        @Nullable public Item nugget() { return nugget; }
    }

    private static final List<Entry> ADDITIONS = Collections.synchronizedList(new ArrayList<>());
    private static final Set<ResourceLocation> REMOVALS = Collections.synchronizedSet(new LinkedHashSet<>());

    private MetalOverrides() {}

    public static void clear() {
        ADDITIONS.clear();
        REMOVALS.clear();
    }

    /**
     * A null id or ingot is ignored without error. A null or blank name falls back to the
     * title-cased id path, for example `dark_steel` becomes "Dark Steel".
     */
    public static synchronized void add(ResourceLocation id, Item ingot, @Nullable Item block,
                           @Nullable Item nugget, @Nullable String displayName) {
        if (id == null || ingot == null) return;
        String name = displayName;
        if (name == null || name.isBlank()) {
            name = titleCase(id.getPath().replace('_', ' '));
        }
        // Adding the same metal again re-defines it, not adds two.
        ADDITIONS.removeIf(e -> e.id().equals(id));
        ADDITIONS.add(new Entry(id, ingot, block, nugget, name));
        // Clearing any earlier removal of this id lets a later `add` undo an earlier `remove`.
        REMOVALS.remove(id);
    }

    public static synchronized void remove(ResourceLocation id) {
        if (id == null) return;
        REMOVALS.add(id);
        // Dropping any pending addition means a `remove` after an `add` wins, so the metal stays
        // out of the index.
        ADDITIONS.removeIf(e -> e.id().equals(id));
    }

    /** An immutable snapshot of the current additions. */
    public static List<Entry> additions() {
        return List.copyOf(ADDITIONS);
    }

    public static Set<ResourceLocation> removals() {
        // The copy iterates the set, so it holds the synchronized set's own lock to keep
        // concurrent `add` and `remove` calls from changing it mid-copy.
        synchronized (REMOVALS) {
            return Set.copyOf(REMOVALS);
        }
    }

    /**
     * Only a space starts a new word, so underscores must already be replaced. Letters other than
     * each word's first keep their case.
     */
    static String titleCase(String s) {
        StringBuilder result = new StringBuilder(s.length());
        boolean capitalizeNext = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') { result.append(c); capitalizeNext = true; }
            else if (capitalizeNext) { result.append(Character.toUpperCase(c)); capitalizeNext = false; }
            else result.append(c);
        }
        return result.toString();
    }
}
