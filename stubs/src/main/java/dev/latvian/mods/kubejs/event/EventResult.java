// Stand-in for KubeJS's EventResult: the outcome of posting an event; listeners here always pass.
package dev.latvian.mods.kubejs.event;

public final class EventResult {
    public static final EventResult PASS = new EventResult();

    private EventResult() {
    }
}
