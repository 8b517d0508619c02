// Stand-in for the game's pack-backed resource manager: reads assets/<namespace>/<path> from the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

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
        String name = "assets/" + location.getNamespace() + "/" + location.getPath();
        URL url = loader().getResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    private ClassLoader loader() {
        if (classLoader != null) return classLoader;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClassPathResourceManager.class.getClassLoader();
    }
}
