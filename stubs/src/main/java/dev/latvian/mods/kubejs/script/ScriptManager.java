// Stand-in for KubeJS's ScriptManager: loads the scripts of one type. The plugins give their bindings, then hear
// that loading is done; no JavaScript runs (listeners registered from Java are the scripts).
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScriptManager {
    public final ScriptType scriptType;
    public final Map<String, Object> bindings = new LinkedHashMap<>();

    public ScriptManager(ScriptType scriptType) {
        this.scriptType = scriptType;
    }

    public void reload() {
        bindings.clear();
        BindingRegistry registry = new BindingRegistry(bindings);
        KubeJSPlugins.forEachPlugin(plugin -> plugin.registerBindings(registry));
        KubeJSPlugins.forEachPlugin(plugin -> plugin.afterScriptsLoaded(this));
    }
}
