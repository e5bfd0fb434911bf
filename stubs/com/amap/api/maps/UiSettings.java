// Stand-in for the AMap SDK's UiSettings (not served here): which controls the map view shows.
package com.amap.api.maps;

public class UiSettings {
    private final MapView mapView;
    private boolean myLocationButtonEnabled;
    private boolean compassEnabled;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        mapView.updateControls();
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        mapView.invalidate();
    }

    boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    boolean isCompassEnabled() {
        return compassEnabled;
    }
}
