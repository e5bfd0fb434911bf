/*
 * Converts one coordinate pair by perturbing its polar radius and angle, then adding fixed
 * offsets.
 */
package com.fenvara.iparkpro.ui;

public class MapCoordConverter {
    // GCJ-02 to BD-09 (Baidu); takes and returns {latitude, longitude}
    public static double[] convertCoord(double lat, double lng) {
        double z = Math.sqrt((lng * lng) + (lat * lat)) + (Math.sin(lat * 52.35987755982988d) * 2.0E-5d);
        double theta = Math.atan2(lat, lng) + (Math.cos(lng * 52.35987755982988d) * 3.0E-6d);
        // Sine gives latitude first and cosine gives longitude second, which matches the input
        // order.
        return new double[]{(z * Math.sin(theta)) + 0.006d, (z * Math.cos(theta)) + 0.0065d};
    }
}
