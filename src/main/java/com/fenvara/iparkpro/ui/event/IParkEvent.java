/*
 * An event carrying a connection-state transition from a previous IParkState to a new one.
 */
package com.fenvara.iparkpro.ui.event;

import com.fenvara.iparkpro.event.Event;

public class IParkEvent extends Event {
    private final IParkState previousState;
    private final IParkState state;

    public enum IParkState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    public IParkEvent(IParkState previousState, IParkState state) {
        this.previousState = previousState;
        this.state = state;
    }

    public IParkState getState() {
        return this.state;
    }

    /**
     * Output names only the new state, under the label mIParkState; previousState is left out.
     */
    @Override
    public String toString() {
        return "IParkEvent{mIParkState=" + this.state + '}';
    }
}
