// Stand-in for Google Play services' FusedLocationProviderClient (not served here): fuses the
// satellite and network fixes of Android's LocationManager. Each registered callback gets every
// fix as a one-fix LocationResult at the request's interval, until its number of updates is
// reached, and gets a LocationAvailability whenever the providers' state makes fixes possible or
// impossible. Callbacks run on the looper given at registration.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, Registration> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A callback that is already registered is registered again with the new request. A null
     * looper means the calling thread's looper.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper();
        }
        removeLocationUpdates(callback);
        Registration registration = new Registration(request, callback, looper);
        registrations.put(callback, registration);
        registration.start();
    }

    /** Nothing happens for a callback that is not registered. */
    public void removeLocationUpdates(LocationCallback callback) {
        Registration registration = registrations.remove(callback);
        if (registration != null) {
            registration.stop();
        }
    }

    private boolean anyProviderEnabled() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    private class Registration implements LocationListener {
        private final LocationRequest request;
        private final LocationCallback callback;
        private final Looper looper;
        private final Handler handler;
        private int delivered;
        private Boolean reportedAvailable;
        private boolean active;

        Registration(LocationRequest request, LocationCallback callback, Looper looper) {
            this.request = request;
            this.callback = callback;
            this.looper = looper;
            this.handler = new Handler(looper);
        }

        void start() {
            active = true;
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    // Both providers share the interval, so up to two fixes, one from each, can
                    // arrive per interval; Play services merges them into one stream.
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, this, looper);
                }
            }
            handler.post(() -> reportAvailability(anyProviderEnabled()));
        }

        void stop() {
            active = false;
            locationManager.removeUpdates(this);
        }

        private void reportAvailability(boolean available) {
            if (!active || (reportedAvailable != null && reportedAvailable == available)) {
                return;
            }
            reportedAvailable = available;
            callback.onLocationAvailability(new LocationAvailability(available));
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!active) {
                return;
            }
            // A fix that arrives shows that fixes are possible.
            reportAvailability(true);
            delivered++;
            if (delivered >= request.getNumUpdates()) {
                removeLocationUpdates(callback);
            }
            callback.onLocationResult(new LocationResult(new Location(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            reportAvailability(true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            reportAvailability(anyProviderEnabled());
        }
    }
}
