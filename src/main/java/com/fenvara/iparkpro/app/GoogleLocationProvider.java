/*
 * Supplies locations from the Google Play fused location client, with this object as the callback.
 * start first waits for a location permission by retrying on the main thread. Once permission is
 * granted, it requests updates every 3500 ms if Play services report SUCCESS; otherwise it shows
 * an unsupported toast and stays unstarted. onLocationResult stores the latest fix and forwards it
 * to an optional listener. onLocationAvailability sets the flag behind isGpsWeak, and stop cancels
 * both pending retries and updates.
 */
package com.fenvara.iparkpro.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.iparkpro.R;

import com.fenvara.iparkpro.util.AppLogger;

public class GoogleLocationProvider extends LocationCallback implements LocationProvider {
    private Context context;
    private FusedLocationProviderClient locationClient;
    private LocationListener listener;
    private double latitude;
    private double longitude;
    /**
     * Starts as false, so isGpsWeak reports true until an availability callback says location is
     * available.
     */
    private boolean available;
    /**
     * Permission retries are posted on this main-looper handler, which is why stop can drop them
     * all with removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GoogleLocationProvider(Context context) {
        this.context = context;
        locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    private boolean isAvailable() {
        return available;
    }

    boolean isStarted() {
        return started;
    }

    private boolean started = false;

    private void startDelayed() {
        this.start();
        AppLogger.info("run: %s,%s", "GoogleLocation", "start() delay to start!");
    }

    /**
     * If neither location permission is granted, start re-posts itself on the main thread every
     * 3500 ms until one is. started stays false until then.
     */
    @Override
    public void start() {
        //判断是否有权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                         Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // start to location delay
            handler.postDelayed(this::startDelayed,
                                                            3500L);
            return;
        }
        // When Play services are missing, started stays false. Each later start call therefore
        // checks again and shows the toast again.
        if (!isStarted()) {
            int successCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            //if google location is available
            if (successCode == ConnectionResult.SUCCESS) {
                // Any earlier registration of this callback is removed before requesting, so only
                // one subscription is active.
                locationClient.removeLocationUpdates(this);
                // With Integer.MAX_VALUE updates at a 3500 ms interval, fixes keep coming until
                // they are removed. The null looper delivers callbacks on the calling thread's
                // looper.
                LocationRequest request = LocationRequest.create()
                        .setNumUpdates(Integer.MAX_VALUE)
                        .setInterval(3500L);
                locationClient.requestLocationUpdates(request, this, null);
                started = true;
            } else {
                ToastUtils.showShort(context.getResources().getString(
                        R.string.common_google_play_services_unsupported_text,
                        context.getResources().getString(R.string.app_name)));
            }
            // Logs the Play services status text whether or not the request was made.
            AppLogger.info("start: %s", GoogleApiAvailability.getInstance().getErrorString(
                    successCode));
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        // A null availability leaves the flag unchanged but is still logged.
        if (locationAvailability != null) {
            if (!locationAvailability.isLocationAvailable()) {
                // 谷歌定位服务不可用
                available = false;
            } else {
                available = true;
            }
        }
        AppLogger.debug("onLocationAvailability: locationAvailability=%s",
                    locationAvailability);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // getLastLocation is the newest fix in the batch. It is stored before the listener runs,
        // so the getters already match what the listener receives.
        longitude = locationResult.getLastLocation().getLongitude();
        latitude = locationResult.getLastLocation().getLatitude();
        if (listener != null) {
            listener.onLocation(locationResult.getLastLocation());
        }
        AppLogger.debug("onLocationResult: lat=%s,lng=%s,isLocationAvailability=%s",
                    latitude,
                    longitude,
                    isAvailable());
    }

    /**
     * Holds one listener only: a new call replaces the old one, and null stops forwarding.
     */
    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void stop() {
        // A pending permission retry is dropped too, so a stopped provider stays stopped.
        handler.removeCallbacksAndMessages(null);
        locationClient.removeLocationUpdates(this);
        started = false;
    }

    @Override
    public boolean isGpsWeak() {
        // Weakness here means the fused client reported location as unavailable, not a measured
        // accuracy value.
        return !isAvailable();
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * Receives each newest fix, on the same thread as onLocationResult.
     */
    public interface LocationListener {
        void onLocation(Location location);
    }
}
