/*
 * Callback through which EventDispatcher delivers each event to every registered listener.
 */
package com.fenvara.iparkpro.event;

public interface EventListener {
    void onEvent(Event event);
}
