package dev.nathan.nbtcompat.stone;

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
 * Runtime additions to and removals from the stone set.
 */
public final class StoneOverrides {

    /**
     * An added stone with its optional cobble, gravel and sand blocks; any of the three may be null.
     */
    public record Entry(
            ResourceLocation id,
            Block stone,
            String displayName,
            @Nullable Block cobble,
            @Nullable Block gravel,
            @Nullable Block sand) {

        /**
         * cobble, gravel and sand keep their null state, so needsNbt* on the result is true for
         * each one that was not given.
         */
        public StoneInfo toInfo() {
            return new StoneInfo(this.id, this.stone, this.displayName, this.cobble, this.gravel, this.sand);
        }

        public ResourceLocation stoneBlockId() {
            return BuiltInRegistries.BLOCK.getKey(this.stone);
        }

        @Nullable
        public Block cobble() {
            return this.cobble;
        }

        @Nullable
        public Block gravel() {
            return this.gravel;
        }

        @Nullable
        public Block sand() {
            return this.sand;
        }
    }

    /**
     * Both collections are synchronized because overrides may be changed and read from different
     * threads.
     */
    private static final List<Entry> ADDITIONS = Collections.synchronizedList(new ArrayList<>());
    private static final Set<ResourceLocation> REMOVALS = Collections.synchronizedSet(new LinkedHashSet<>());

    private StoneOverrides() {
    }

    /** Drops all additions and removals. */
    public static void clear() {
        ADDITIONS.clear();
        REMOVALS.clear();
    }

    /**
     * Adds a stone, replacing any earlier addition with the same id. Does nothing when
     * {@code id} or {@code stone} is null.
     *
     * @param id          the stone's id
     * @param stone       the stone block
     * @param displayName the display name, or {@code null}/blank for a title-cased form of
     *                    {@code id}'s path
     */
    public static synchronized void add(
            ResourceLocation id,
            Block stone,
            @Nullable String displayName,
            @Nullable Block cobble,
            @Nullable Block gravel,
            @Nullable Block sand) {
        if (id == null || stone == null) {
            return;
        }
        String name = displayName;
        if (name == null || name.isBlank()) {
            // e.g. a path of "deep_slate" gives "Deep Slate".
            name = titleCase(id.getPath().replace('_', ' '));
        }
        // Dropping the old entry first keeps at most one addition per id.
        ADDITIONS.removeIf(entry -> entry.id().equals(id));
        ADDITIONS.add(new Entry(id, stone, name, cobble, gravel, sand));
        REMOVALS.remove(id); // a re-add of something earlier removed cancels the removal
    }

    /**
     * Removes a stone, including any earlier addition with the same id.
     */
    public static synchronized void remove(ResourceLocation id) {
        if (id == null) {
            return;
        }
        // The id stays in removals after its addition is dropped. Only a later add() clears it.
        REMOVALS.add(id);
        ADDITIONS.removeIf(entry -> entry.id().equals(id));
    }

    public static List<Entry> additions() {
        // Returns a snapshot. Later adds and removes do not show in it.
        return List.copyOf(ADDITIONS);
    }

    public static Set<ResourceLocation> removals() {
        // The copy does not keep the insertion order of the backing set.
        synchronized (REMOVALS) {
            return Set.copyOf(REMOVALS);
        }
    }

    /**
     * Uppercases the first letter of each space-separated word and leaves the rest untouched.
     */
    static String titleCase(String s) {
        // Only the first letter after each space is changed. e.g. "mY stone" gives "MY Stone".
        StringBuilder out = new StringBuilder(s.length());
        boolean upper = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
}
