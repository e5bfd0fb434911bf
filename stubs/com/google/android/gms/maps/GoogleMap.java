// Stand-in for Google Maps' GoogleMap (not served here): keeps the camera, the markers and the
// my-location switch as plain objects; the camera stays where the app puts it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Google Maps, setMyLocationEnabled here only stores a flag and never throws
 * SecurityException when location permission is missing.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    /** The camera goes to the new position at once. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, oldest first; not in the real API, it lets tests see them. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
