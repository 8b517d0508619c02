// Stand-in for the game's pack-backed resource manager: reads assets/<namespace>/<path> from the class path, where each
// class path entry is a pack and an earlier entry lies above a later one.
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import standin.StandInLoader;

public final class ClassPathResourceManager implements ResourceManager {
    private final ClassLoader classLoader;

    public ClassPathResourceManager(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public ClassPathResourceManager() {
        this(null);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        URL url = loader().getResource(fileName(location));
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader().getResources(fileName(location)))) {
                stack.addFirst(new Resource(url::openStream));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            for (URL root : Collections.list(loader().getResources("assets"))) {
                for (Map.Entry<String, byte[]> file : StandInLoader.files(root, "assets/").entrySet()) {
                    String[] parts = file.getKey().split("/", 3);
                    if (parts.length < 3 || !parts[2].startsWith(path + "/")) continue;
                    // A file name with a character outside the allowed set makes this throw and
                    // ends the listing, where Minecraft's packs log such a file and skip it.
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[2]);
                    byte[] bytes = file.getValue();
                    if (filter.test(id)) found.putIfAbsent(id, new Resource(() -> new ByteArrayInputStream(bytes)));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list " + path, e);
        }
        return found;
    }

    private static String fileName(ResourceLocation location) {
        return "assets/" + location.getNamespace() + "/" + location.getPath();
    }

    private ClassLoader loader() {
        if (classLoader != null) return classLoader;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClassPathResourceManager.class.getClassLoader();
    }
}
