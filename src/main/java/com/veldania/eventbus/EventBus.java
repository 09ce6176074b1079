/*
 * Dispatches events through one shared instance that holds two kinds of subscription. The first is
 * an unnamed list reached by every post(Object); the second is a map from event name to listener
 * list, used by post(String, Object). getInstance creates the instance on its first call while
 * holding the class lock and returns that same instance afterwards.
 */
package com.veldania.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivery is synchronous on the posting thread, in registration order. A listener registered
 * twice gets each event twice.
 * Named events: createEvent starts an event with no listeners (dropping any it had), register
 * adds a listener (creating the event if needed), post hands the data to the event's listeners
 * (an event nobody created is dropped), unregister removes the event and its listeners, or one
 * listener of it.
 */
public class EventBus {
    private static EventBus instance;

    /**
     * Reached by every post(Object), independent of the named events in the map.
     */
    private List<EventListener> listeners = new ArrayList<>();
    private final Map<String, List<EventListener>> events = new HashMap<>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void register(EventListener listener) {
        listeners.add(listener);
    }

    public void post(Object event) {
        // Iterates over a copy, so a listener registered during delivery does not disturb the loop
        // and receives only later events; null entries are skipped.
        for (EventListener listener : new ArrayList<>(listeners)) {
            if (listener != null)
                listener.onEvent(event);
        }
    }

    public void createEvent(String name) {
        // After this, hasEvent returns true even though the list is empty.
        events.put(name, new ArrayList<EventListener>());
    }

    public void register(String name, EventListener listener) {
        List<EventListener> list = events.get(name);
        // A listener registered before createEvent is lost if createEvent is later called for the
        // same name, because that call replaces the list.
        if (list == null) {
            list = new ArrayList<>();
            events.put(name, list);
        }
        list.add(listener);
    }

    public void post(String name, Object data) {
        List<EventListener> list = events.get(name);
        if (list == null) {
            return;
        }
        // Iterating a copy lets a listener remove itself through unregister during delivery
        // without a ConcurrentModificationException.
        for (EventListener listener : new ArrayList<>(list)) {
            if (listener != null)
                listener.onEvent(data);
        }
    }

    public boolean hasEvent(String name) {
        // True after createEvent or a named register, until unregister(name); removing the last
        // listener leaves the key in place.
        return events.containsKey(name);
    }

    public void unregister(String name) {
        events.remove(name);
    }

    public void unregister(String name, EventListener listener) {
        List<EventListener> list = events.get(name);
        // List.remove drops only the first equal entry, so a listener registered twice still
        // receives each event once afterwards.
        if (list != null)
            list.remove(listener);
    }
}
