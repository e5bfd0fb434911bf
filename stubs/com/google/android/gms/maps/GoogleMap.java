// Stand-in for Google Maps' GoogleMap (not served here): keeps the camera, the markers and the
// my-location state as plain objects for its MapView to draw. With my-location on and the view
// resumed, it takes fixes from Android's LocationManager for the my-location dot.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final long MY_LOCATION_INTERVAL_MS = 1000L;

    private final MapView mapView;
    private final LocationManager locationManager;
    private final List<Marker> markers = new ArrayList<>();
    private final LocationListener myLocationListener = this::onMyLocation;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private boolean myLocationEnabled;
    private boolean resumed;
    private boolean locating;
    private Location myLocation;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
        this.locationManager = (LocationManager) mapView.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** The camera goes to the new position at once; only the drawing is animated on a device. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        mapView.render();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] added = new Marker[1];
        added[0] = new Marker(options, () -> {
            if (markers.remove(added[0])) {
                mapView.render();
            }
        });
        markers.add(added[0]);
        mapView.render();
        return added[0];
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocation = null;
        }
        updateLocating();
        mapView.render();
    }

    void setCameraPosition(CameraPosition position) {
        cameraPosition = position;
    }

    List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    Location getMyLocation() {
        return myLocation;
    }

    /** Follows the map view's resume and pause. */
    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateLocating();
    }

    private void updateLocating() {
        boolean wanted = myLocationEnabled && resumed;
        if (wanted && !locating) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MY_LOCATION_INTERVAL_MS, 0f,
                            myLocationListener, Looper.getMainLooper());
                }
            }
            locating = true;
        } else if (!wanted && locating) {
            locationManager.removeUpdates(myLocationListener);
            locating = false;
        }
    }

    private void onMyLocation(Location location) {
        myLocation = location;
        mapView.render();
    }
}
