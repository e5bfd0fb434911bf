// Stand-in for the AMap location SDK's AMapLocationClient (not served here): takes its fixes from
// Android's LocationManager at the option's interval and hands them to the listener on the main
// thread; when no provider it uses is enabled, the listener gets a failure instead.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /** AMap's code for "no fix: GPS off and no network position". */
    private static final int ERROR_NO_PROVIDER = 13;
    /** Above this accuracy radius a satellite fix counts as weak. */
    private static final float WEAK_GPS_ACCURACY_METRES = 50f;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each provider's update is passed on as a separate fix, so GPS and network results
            // can both arrive, each on its own schedule, unlike AMap's client, which gives one
            // combined result per interval.
            deliver(new AMapLocation(location, gpsAccuracyStatus(location)));
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (!anyProviderEnabled()) {
                deliverNoProvider();
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        for (String provider : providers()) {
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, fixListener, Looper.getMainLooper());
        }
        started = true;
        if (!anyProviderEnabled()) {
            mainHandler.post(this::deliverNoProvider);
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(fixListener);
        started = false;
    }

    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        List<String> all = locationManager.getAllProviders();
        // High accuracy mode uses satellites and the network position together.
        if (option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
            if (all.contains(LocationManager.GPS_PROVIDER)) {
                wanted.add(LocationManager.GPS_PROVIDER);
            }
            if (all.contains(LocationManager.NETWORK_PROVIDER)) {
                wanted.add(LocationManager.NETWORK_PROVIDER);
            }
        }
        return wanted;
    }

    private boolean anyProviderEnabled() {
        for (String provider : providers()) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /** Only satellite fixes have a GPS accuracy status. */
    private static int gpsAccuracyStatus(Location location) {
        if (!LocationManager.GPS_PROVIDER.equals(location.getProvider()) || !location.hasAccuracy()) {
            return AMapLocation.GPS_ACCURACY_UNKNOWN;
        }
        return location.getAccuracy() > WEAK_GPS_ACCURACY_METRES
                ? AMapLocation.GPS_ACCURACY_BAD : AMapLocation.GPS_ACCURACY_GOOD;
    }

    private void deliverNoProvider() {
        if (started) {
            deliver(new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_PROVIDER,
                    "no location provider enabled"));
        }
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
