// Stand-in for the AMap SDK's MyLocationStyle (not served here): how the my-location dot is drawn,
// how often it is located and whether the camera follows it.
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

    /**
     * 0 locate once, 1 locate once and centre the camera, 2 to 4 follow with the camera,
     * 5 to 7 follow without moving the camera.
     */
    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getRadiusFillColor() {
        return radiusFillColor;
    }

    public long getInterval() {
        return interval;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}
