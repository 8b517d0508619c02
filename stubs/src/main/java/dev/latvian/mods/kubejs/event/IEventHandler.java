// Stand-in for KubeJS's IEventHandler: one listener of an event (the script's function).
package dev.latvian.mods.kubejs.event;

@FunctionalInterface
public interface IEventHandler {
    void onEvent(KubeEvent event);
}
