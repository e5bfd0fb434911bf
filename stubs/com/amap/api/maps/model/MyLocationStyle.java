// Stand-in for the AMap SDK's MyLocationStyle (not served here): the look of the my-location dot,
// kept as plain state, and how often the map locates.
package com.amap.api.maps.model;

import android.graphics.Color;

public class MyLocationStyle {
    private BitmapDescriptor myLocationIcon;
    private float strokeWidth = 1f;
    private int radiusFillColor = Color.argb(100, 0, 0, 180);
    private long interval = 2000L;
    private int myLocationType = 4;
    private boolean showMyLocation = true;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    /** The map stand-in leaves the camera alone, as type 5 (follow, camera not moved) does. */
    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
