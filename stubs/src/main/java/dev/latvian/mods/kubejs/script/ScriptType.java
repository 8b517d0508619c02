// Stand-in for KubeJS's ScriptType: the kinds of script KubeJS loads.
package dev.latvian.mods.kubejs.script;

public enum ScriptType {
    STARTUP,
    SERVER
}
