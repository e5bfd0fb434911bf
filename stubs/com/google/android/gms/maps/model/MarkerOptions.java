// Stand-in for Google Maps' MarkerOptions (not served here): icon and position of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private BitmapDescriptor icon;
    private LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Null if never set; real addMarker then throws.
     */
    public LatLng getPosition() {
        return position;
    }
}
