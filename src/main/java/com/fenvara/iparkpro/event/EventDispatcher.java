/*
 * A process-wide singleton holding a listener list. dispatch calls each listener in order on the
 * caller's thread while holding the dispatcher lock. Because all three methods share that lock,
 * adding and removing cannot overlap a running dispatch.
 */
package com.fenvara.iparkpro.event;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
    private static EventDispatcher instance = new EventDispatcher();
    private List<EventListener> listeners = new ArrayList<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public synchronized void dispatch(Event event) {
        for (EventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public synchronized void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(EventListener listener) {
        listeners.remove(listener);
    }
}
