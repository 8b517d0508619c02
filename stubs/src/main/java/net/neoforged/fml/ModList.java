// Stand-in for FML's ModList: the ids of the mods that are loaded, set by the loader.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;

public final class ModList {
    private static volatile ModList instance = new ModList(Set.of());

    private final Set<String> loadedIds;

    private ModList(Collection<String> loadedIds) {
        this.loadedIds = Set.copyOf(loadedIds);
    }

    public static ModList of(Collection<String> loadedIds) {
        ModList list = new ModList(loadedIds);
        instance = list;
        return list;
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return loadedIds.contains(modId);
    }
}
