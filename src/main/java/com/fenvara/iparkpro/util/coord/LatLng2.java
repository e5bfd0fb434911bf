/*
 * An immutable pair of doubles in degrees; the datum depends on the converter method that built
 * it.
 */
package com.fenvara.iparkpro.util.coord;

/**
 * A latitude and longitude pair in degrees, as returned by CoordinateConverter.
 */
public class LatLng2 {
    private final double latitude;
    private final double longitude;

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
