/*
 * Collects crafting recipe ids to remove in a synchronized, insertion-ordered set where duplicates
 * collapse and null ids are ignored; craftingSnapshot returns a read-only copy taken under the
 * set's lock.
 */
package dev.nathan.nbtcompat.recipe;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Thread-safe, insertion-ordered queue of crafting recipe ids pending removal.
 */
public final class PendingRecipeRemovals {

    /** Crafting recipe ids queued for removal. */
    private static final Set<ResourceLocation> CRAFTING = Collections.synchronizedSet(new LinkedHashSet<>());

    private PendingRecipeRemovals() {}

    public static void removeCrafting(final ResourceLocation recipeId) {
        if (recipeId != null) CRAFTING.add(recipeId);
    }

    public static Set<ResourceLocation> craftingSnapshot() {
        // A synchronizedSet must be locked by hand while it is iterated. Holding the lock during
        // the copy keeps a concurrent add from breaking it.
        synchronized (CRAFTING) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(CRAFTING));
        }
    }

    public static void clear() {
        CRAFTING.clear();
    }
}
