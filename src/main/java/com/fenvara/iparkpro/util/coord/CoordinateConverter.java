/*
 * wgs84ToGcj02 adds an offset that delta computes, and gcj02ToWgs84 subtracts the same offset.
 * delta works from two polynomial-and-sine series in the distance from 105°E, 35°N, then scales
 * them into degrees on the ellipsoid at that latitude. Points outside a rough bounding box come
 * back unchanged. gcj02ToBd09 hands the work to MapCoordConverter.
 */
package com.fenvara.iparkpro.util.coord;

import com.fenvara.iparkpro.ui.MapCoordConverter;

/**
 * Converts between WGS-84 (GPS, Google), GCJ-02 (AMap, Gaode) and BD-09 (Baidu). GCJ-02 shifts
 * only positions inside mainland China; elsewhere WGS-84 and GCJ-02 are the same.
 */
public class CoordinateConverter {
    // Semi-major axis and eccentricity squared of the Krasovsky 1940 ellipsoid that GCJ-02 uses
    private static final double AXIS = 6378245.0d;
    private static final double EE = 0.00669342162296594323d;

    public static LatLng2 wgs84ToGcj02(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new LatLng2(lat, lng);
        }
        double[] delta = delta(lat, lng);
        return new LatLng2(lat + delta[0], lng + delta[1]);
    }

    /**
     * The offset is taken at the GCJ-02 point itself, which leaves an error of a few metres at
     * most.
     */
    public static LatLng2 gcj02ToWgs84(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new LatLng2(lat, lng);
        }
        double[] delta = delta(lat, lng);
        return new LatLng2(lat - delta[0], lng - delta[1]);
    }

    public static LatLng2 gcj02ToBd09(double lat, double lng) {
        // Index 0 is read as latitude and index 1 as longitude.
        double[] bd09 = MapCoordConverter.convertCoord(lat, lng);
        return new LatLng2(bd09[0], bd09[1]);
    }

    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle whose edges count as inside, e.g. a longitude of exactly 72.004 is
        // still shifted.
        return lng < 72.004d || lng > 137.8347d || lat < 0.8293d || lat > 55.8271d;
    }

    // Returns the GCJ-02 offset {dLat, dLng} in degrees at a WGS-84 point
    private static double[] delta(double lat, double lng) {
        // The series measure from 105°E, 35°N, e.g. lat 31.23, lng 121.47 gives x 16.47 and y
        // -3.77.
        double x = lng - 105.0d;
        double y = lat - 35.0d;
        double dLat = transformLat(x, y);
        double dLng = transformLng(x, y);
        double radLat = lat / 180.0d * Math.PI;
        double magic = Math.sin(radLat);
        // magic becomes 1 - e²·sin²(lat), the term that both radii of curvature depend on.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius a(1-e²)/(1-e²sin²)^1.5 times π/180, which turns the
        // series value into degrees of latitude.
        dLat = (dLat * 180.0d) / ((AXIS * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Longitude uses the parallel's radius a·cos(lat)/sqrt(1-e²sin²), so the offset in degrees
        // grows toward the poles.
        dLng = (dLng * 180.0d) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        // A quadratic-plus-root base term, then three sine series of growing period; changing any
        // coefficient makes the result stop matching GCJ-02.
        double ret = -100.0d + 2.0d * x + 3.0d * y + 0.2d * y * y + 0.1d * x * y + 0.2d * Math.sqrt(Math.abs(x));
        ret += (20.0d * Math.sin(6.0d * x * Math.PI) + 20.0d * Math.sin(2.0d * x * Math.PI)) * 2.0d / 3.0d;
        ret += (20.0d * Math.sin(y * Math.PI) + 40.0d * Math.sin(y / 3.0d * Math.PI)) * 2.0d / 3.0d;
        ret += (160.0d * Math.sin(y / 12.0d * Math.PI) + 320.0d * Math.sin(y * Math.PI / 30.0d)) * 2.0d / 3.0d;
        return ret;
    }

    private static double transformLng(double x, double y) {
        // Mirrors transformLat with its own coefficients; here the last two sine groups depend on
        // x only.
        double ret = 300.0d + x + 2.0d * y + 0.1d * x * x + 0.1d * x * y + 0.1d * Math.sqrt(Math.abs(x));
        ret += (20.0d * Math.sin(6.0d * x * Math.PI) + 20.0d * Math.sin(2.0d * x * Math.PI)) * 2.0d / 3.0d;
        ret += (20.0d * Math.sin(x * Math.PI) + 40.0d * Math.sin(x / 3.0d * Math.PI)) * 2.0d / 3.0d;
        ret += (150.0d * Math.sin(x / 12.0d * Math.PI) + 300.0d * Math.sin(x / 30.0d * Math.PI)) * 2.0d / 3.0d;
        return ret;
    }
}
