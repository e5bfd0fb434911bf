// Stand-in for the AMap location SDK's AMapLocation (not served here): a fix taken from Android's
// LocationManager, or a failure with its error code, plus the GPS accuracy status.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int GPS_ACCURACY_BAD = 0;
    static final int GPS_ACCURACY_GOOD = 1;
    static final int GPS_ACCURACY_UNKNOWN = -1;

    private final int errorCode;
    private final String errorInfo;
    private final int gpsAccuracyStatus;

    /** A good fix. */
    AMapLocation(Location fix, int gpsAccuracyStatus) {
        super(fix);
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
