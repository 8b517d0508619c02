/*
 * Holds process-wide override additions and removals that WoodIndex.rebuild reads, so changes take
 * effect only at the next rebuild. For a given id, add and remove cancel each other, so the later
 * call decides the outcome.
 */
package dev.nathan.nbtcompat.wood;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * Wood additions and removals layered on top of {@link WoodIndex} automatic discovery.
 * Removals are applied first, then additions, which replace entries with the same
 * {@code id} or {@code planks}.
 */
public final class WoodOverrides {
    /**
     * Insertion order is kept, and this order is how additions are applied during rebuild.
     */
    private static final List<Entry> ADDITIONS =
            java.util.Collections.synchronizedList(new ArrayList<>());
    /**
     * A linked set keeps insertion order and ignores duplicate ids.
     */
    private static final Set<ResourceLocation> REMOVALS =
            java.util.Collections.synchronizedSet(new LinkedHashSet<>());

    private WoodOverrides() {
    }

    public static void clear() {
        ADDITIONS.clear();
        REMOVALS.clear();
    }

    /**
     * A null id or null planks is ignored. A null or blank name becomes the title-cased path, for
     * example "red_maple" gives "Red Maple". Any earlier entry with the same id is replaced, and a
     * pending removal of that id is cancelled.
     */
    public static synchronized void add(ResourceLocation id, Block planks, @Nullable String displayName) {
        if (id == null || planks == null) return;
        String name = displayName;
        if (name == null || name.isBlank()) {
            name = titleCase(id.getPath().replace('_', ' '));
        }
        ADDITIONS.removeIf(entry -> entry.id().equals(id));
        ADDITIONS.add(new Entry(id, planks, name));
        REMOVALS.remove(id);
    }

    /**
     * Records the removal and discards any pending addition for the same id.
     */
    public static synchronized void remove(ResourceLocation id) {
        if (id == null) return;
        REMOVALS.add(id);
        ADDITIONS.removeIf(entry -> entry.id().equals(id));
    }

    public static List<Entry> additions() {
        return List.copyOf(ADDITIONS);
    }

    /**
     * Copies under the set's own lock, giving an immutable snapshot.
     */
    public static Set<ResourceLocation> removals() {
        synchronized (REMOVALS) {
            return Set.copyOf(REMOVALS);
        }
    }

    /**
     * Same rules as WoodIndex.titleCase: only the first character after each space is uppercased.
     */
    static String titleCase(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        boolean cap = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                sb.append(c);
                cap = true;
            } else if (cap) {
                sb.append(Character.toUpperCase(c));
                cap = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public record Entry(ResourceLocation id, Block planks, String displayName) {
        public WoodInfo toInfo() {
            return new WoodInfo(id, planks, displayName);
        }

        public ResourceLocation planksId() {
            return BuiltInRegistries.BLOCK.getKey(planks);
        }
    }
}
