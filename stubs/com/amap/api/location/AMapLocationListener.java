// Stand-in for the AMap location SDK's AMapLocationListener (not served here): told each fix or
// failure the client gets.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
