// Stand-in for KubeJS's KubeJSPlugins: finds the plugins named in every kubejs.plugins.txt on the class path,
// constructs them and registers their event groups, as KubeJS does when the game starts.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroup;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public final class KubeJSPlugins {
    private static final List<KubeJSPlugin> PLUGINS = new ArrayList<>();

    private KubeJSPlugins() {
    }

    // Each line names a plugin class; "#" starts a comment.
    public static void load() throws IOException, ReflectiveOperationException {
        ClassLoader loader = KubeJSPlugins.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("kubejs.plugins.txt"))) {
            try (InputStream in = url.openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                    String entry = line.split("#", 2)[0].trim();
                    if (entry.isEmpty()) continue;
                    PLUGINS.add((KubeJSPlugin) Class.forName(entry.split("\\s+")[0], true, loader).getConstructor().newInstance());
                }
            }
        }
        forEachPlugin(plugin -> plugin.registerEvents(group -> EventGroup.getGroups().put(group.name, group)));
    }

    public static void forEachPlugin(Consumer<KubeJSPlugin> callback) {
        PLUGINS.forEach(callback);
    }
}
