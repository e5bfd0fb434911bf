// Stand-in for Google Maps' Marker (not served here): a marker on its map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;

    /** Built by the map stand-in, which passes its list of markers. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void remove() {
        map.remove(this);
    }
}
