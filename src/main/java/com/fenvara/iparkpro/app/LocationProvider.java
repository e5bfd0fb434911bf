/*
 * Common interface for a location source: start it, then poll its coordinates and weak-signal
 * state.
 */
package com.fenvara.iparkpro.app;

public interface LocationProvider {
    void start();

    boolean isGpsWeak();

    double getLatitude();

    double getLongitude();


}
