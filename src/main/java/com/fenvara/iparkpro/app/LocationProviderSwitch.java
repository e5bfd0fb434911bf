/*
 * Forwards every LocationProvider call to the AMap or Google provider, as chosen by MapHelper's
 * locale-based map type. The map type is checked again on each call. start starts the chosen
 * provider and then stops the other one. Both setters need to run before start, because the
 * unselected provider is stopped directly.
 */
package com.fenvara.iparkpro.app;

import com.fenvara.iparkpro.util.AppLogger;

public class LocationProviderSwitch implements LocationProvider {
    private GoogleLocationProvider googleProvider;
    private AMapLocationProvider amapProvider;

    private LocationProvider currentProvider() {
        switch (MapHelper.getMapType()) {
            case AMAP:
                return amapProvider;
            case GOOGLE:
                return googleProvider;
            default:
                return null;
        }
    }

    private void stopUnselected() {
        switch (MapHelper.getMapType()) {
            case AMAP:
                googleProvider.stop();
                break;
            case GOOGLE:
                amapProvider.stop();
                break;
        }
    }

    @Override
    public void start() {
        // currentProvider returns null only for a map type that has no case in the switch.
        LocationProvider current = currentProvider();
        if (current != null) {
            current.start();
        } else {
            AppLogger.error("start: currentLocationProvider is null");
        }
        // This runs after the start call, so if the locale has changed, the provider from the
        // previous map type is shut down.
        stopUnselected();
    }

    void setAmapProvider(AMapLocationProvider amapProvider) {
        this.amapProvider = amapProvider;
    }

    void setGoogleProvider(GoogleLocationProvider googleProvider) {
        this.googleProvider = googleProvider;
    }

    @Override
    public boolean isGpsWeak() {
        // currentProvider is called twice, which reads the locale twice. With no provider, the
        // getters fall back to false and 0.
        if (currentProvider() != null) {
            return currentProvider().isGpsWeak();
        }
        return false;
    }

    @Override
    public double getLatitude() {
        if (currentProvider() != null) {
            return currentProvider().getLatitude();
        }
        return 0;
    }

    @Override
    public double getLongitude() {
        if (currentProvider() != null) {
            return currentProvider().getLongitude();
        }
        return 0;
    }
}
