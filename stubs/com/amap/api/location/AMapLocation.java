// Stand-in for the AMap location SDK's AMapLocation (not served here): a fix taken from Android's
// LocationManager, or a failure with its error code, plus the GPS accuracy status. As AMap's, a fix
// carries GCJ-02 coordinates inside mainland China and WGS-84 outside, converted with the app's
// own CoordinateConverter.wgs84ToGcj02.
package com.amap.api.location;

import android.location.Location;

import com.fenvara.iparkpro.util.coord.CoordinateConverter;
import com.fenvara.iparkpro.util.coord.LatLng2;

public class AMapLocation extends Location {
    public static final int GPS_ACCURACY_BAD = 0;
    /**
     * GOOD and UNKNOWN are package-private in this stub, while AMap's AMapLocation makes all three
     * accuracy constants public.
     */
    static final int GPS_ACCURACY_GOOD = 1;
    static final int GPS_ACCURACY_UNKNOWN = -1;

    private final int errorCode;
    private final String errorInfo;
    private final int gpsAccuracyStatus;

    /** A good fix. */
    AMapLocation(Location fix, int gpsAccuracyStatus) {
        super(fix);
        LatLng2 gcj02 = CoordinateConverter.wgs84ToGcj02(fix.getLatitude(), fix.getLongitude());
        setLatitude(gcj02.getLatitude());
        setLongitude(gcj02.getLongitude());
        this.errorCode = 0;
        this.errorInfo = "success";
        this.gpsAccuracyStatus = gpsAccuracyStatus;
    }

    /** A failed attempt: no coordinates. */
    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.gpsAccuracyStatus = GPS_ACCURACY_UNKNOWN;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }
}
