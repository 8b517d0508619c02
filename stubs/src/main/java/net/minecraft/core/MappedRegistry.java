// Stand-in for Minecraft's MappedRegistry (and DefaultedMappedRegistry when a default id is given).
package net.minecraft.core;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private volatile Map<TagKey<T>, Set<T>> tags = Map.of();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public synchronized void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + id);
        byId.put(id, value);
        byValue.put(value, id);
    }

    /** Replaces every tag of this registry with the given contents, as the game does when tags are (re)loaded. */
    public void bindTags(Map<TagKey<T>, ? extends Collection<T>> contents) {
        Map<TagKey<T>, Set<T>> bound = new LinkedHashMap<>();
        // Tag members are not checked against this registry's entries here. The game throws an
        // IllegalStateException when a tag holds an entry from outside the registry.
        for (Map.Entry<TagKey<T>, ? extends Collection<T>> entry : contents.entrySet()) {
            if (!entry.getKey().registry().equals(key)) {
                throw new IllegalArgumentException("Tag " + entry.getKey() + " does not belong to " + key.location());
            }
            bound.put(entry.getKey(), Collections.unmodifiableSet(new LinkedHashSet<>(entry.getValue())));
        }
        tags = Collections.unmodifiableMap(bound);
    }

    @Override
    public Iterable<T> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, Set.of());
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
