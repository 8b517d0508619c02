// Stand-in for KubeJS's BindingRegistry: the globals a plugin gives to the scripts being loaded.
package dev.latvian.mods.kubejs.script;

import java.util.Map;

public record BindingRegistry(Map<String, Object> bindings) {
    // A Class value exposes its static methods to scripts.
    public void add(String name, Object value) {
        bindings.put(name, value);
    }
}
