// Stand-in for KubeJS's EventGroup: a named group of event handlers (startup or server), and the registered groups.
package dev.latvian.mods.kubejs.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class EventGroup {
    private static final Map<String, EventGroup> GROUPS = new LinkedHashMap<>();

    public final String name;
    private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    // The groups registered by the plugins, by name: what scripts see as globals.
    public static Map<String, EventGroup> getGroups() {
        return GROUPS;
    }

    public EventHandler startup(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return add(name);
    }

    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return add(name);
    }

    private EventHandler add(String name) {
        EventHandler handler = new EventHandler();
        handlers.put(name, handler);
        return handler;
    }

    public Map<String, EventHandler> getHandlers() {
        return handlers;
    }
}
