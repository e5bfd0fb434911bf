// Stand-in for the AMap SDK's Marker (not served here): a marker on the map until destroyed.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;
    private final Runnable onDestroy;

    /** Built by the map stand-in; onDestroy takes the marker off that map. */
    public Marker(MarkerOptions options, Runnable onDestroy) {
        this.options = options;
        this.onDestroy = onDestroy;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void destroy() {
        onDestroy.run();
    }
}
