package com.veldania.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery is synchronous on the posting thread, in registration order. A listener registered
 * twice gets each event twice.
 */
class EventBus2 {
    private List<EventListener> listeners = new ArrayList<>();

    public void register(EventListener listener) {
        listeners.add(listener);
    }

    public void post(Object event) {
        for (EventListener listener : listeners) {
            if (listener != null)
                listener.onEvent(event);
        }
    }
}
