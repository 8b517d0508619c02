/*
 * Holds the dye additions and removals that DyeIndex.rebuild applies, in two synchronized
 * collections. add and remove exclude each other per id: adding cancels a pending removal and
 * replaces an earlier addition with the same id, while removing discards any addition. Changes
 * take effect only at the next rebuild. additions and removals hand out copies, so rebuild
 * iterates without holding the collections' locks.
 */
package dev.nathan.nbtcompat.dye;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

/** Plain-Java registry of dye additions/removals applied when {@link DyeIndex} is rebuilt. */
public final class DyeOverrides {

    public record Entry(ResourceLocation id, Item dyeItem, String displayName, int rgb, @Nullable MapColor mapColor) {
        public DyeInfo toInfo() { return new DyeInfo(id, dyeItem, displayName, rgb, mapColor); }
        public ResourceLocation itemId() { return BuiltInRegistries.ITEM.getKey(dyeItem); }
        public @Nullable MapColor mapColor() { return mapColor; }
    }

    private static final List<Entry> ADDITIONS = Collections.synchronizedList(new ArrayList<>());
    private static final Set<ResourceLocation> REMOVALS = Collections.synchronizedSet(new LinkedHashSet<>());

    private DyeOverrides() {}

    /**
     * Not synchronized on the class; each collection is cleared under its own lock.
     */
    public static void clear() {
        ADDITIONS.clear();
        REMOVALS.clear();
    }

    public static synchronized void add(ResourceLocation id, Item item, int rgb, @Nullable String displayName, @Nullable MapColor mapColor) {
        if (id == null || item == null) return;
        // A null or blank name falls back to the id path. For example, mymod:deep_sea becomes
        // "Deep Sea".
        String name = (displayName == null || displayName.isBlank())
                ? titleCase(id.getPath().replace('_', ' '))
                : displayName;
        // Dropping an earlier entry with this id first keeps at most one addition per id, with the
        // latest call winning.
        ADDITIONS.removeIf(e -> e.id().equals(id));
        ADDITIONS.add(new Entry(id, item, name, rgb & 0xFFFFFF, mapColor));
        REMOVALS.remove(id);
    }

    public static synchronized void remove(ResourceLocation id) {
        if (id == null) return;
        REMOVALS.add(id);
        ADDITIONS.removeIf(e -> e.id().equals(id));
    }

    public static List<Entry> additions() { return List.copyOf(ADDITIONS); }
    /**
     * Copying inside the set's lock keeps the iteration from racing with concurrent add or remove
     * calls.
     */
    public static Set<ResourceLocation> removals() { synchronized (REMOVALS) { return Set.copyOf(REMOVALS); } }

    /**
     * Unlike the DyeIndex version, characters after the first in each word keep their case. For
     * example, "ABC def" becomes "ABC Def".
     */
    static String titleCase(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        boolean cap = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') { sb.append(c); cap = true; }
            else { sb.append(cap ? Character.toUpperCase(c) : c); cap = false; }
        }
        return sb.toString();
    }
}
