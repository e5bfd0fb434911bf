// Stand-in for the AMap SDK's Marker (not served here): a marker on the map until destroyed.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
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

    public void destroy() {
        map.remove(this);
    }
}
