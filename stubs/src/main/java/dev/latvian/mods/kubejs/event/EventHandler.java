// Stand-in for KubeJS's EventHandler: holds the listeners scripts register and posts events to them. No
// JavaScript runs here: a listener registered from Java plays the script's part.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;

public final class EventHandler {
    private final List<IEventHandler> listeners = new ArrayList<>();

    EventHandler() {
    }

    public void listen(IEventHandler handler) {
        listeners.add(handler);
    }

    // What a script reload does before the scripts register their listeners again.
    public void clear() {
        listeners.clear();
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    // With no listeners the event is not delivered at all; otherwise every listener runs, then the event hears the result.
    public EventResult post(KubeEvent event) {
        if (listeners.isEmpty()) return EventResult.PASS;
        for (IEventHandler listener : List.copyOf(listeners)) listener.onEvent(event);
        event.afterPosted(EventResult.PASS);
        return EventResult.PASS;
    }
}
