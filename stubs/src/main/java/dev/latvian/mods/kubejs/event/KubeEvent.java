// Stand-in for KubeJS's KubeEvent: an event posted to script listeners.
package dev.latvian.mods.kubejs.event;

public interface KubeEvent {
    default void afterPosted(EventResult result) {
    }
}
