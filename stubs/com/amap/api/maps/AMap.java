// Stand-in for the AMap SDK's AMap (not served here): keeps the camera, the markers and the
// my-location state as plain objects for its MapView to draw. With my-location on and the view
// resumed, it takes fixes from Android's LocationManager at the style's interval and hands each
// to the OnMyLocationChangeListener.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView mapView;
    private final LocationManager locationManager;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private final LocationListener fixListener = this::onFix;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10f, 0f, 0f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean active;
    private boolean locating;
    private boolean located;
    private Location myLocation;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
        this.uiSettings = new UiSettings(mapView);
        this.locationManager = (LocationManager) mapView.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.onMyLocationChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
        // A new interval needs a new request.
        if (locating) {
            stopLocating();
        }
        updateLocating();
        mapView.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        updateLocating();
        mapView.invalidate();
    }

    /** The camera goes to the new position at once; only the drawing is animated on a device. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        mapView.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] added = new Marker[1];
        added[0] = new Marker(options, () -> {
            markers.remove(added[0]);
            mapView.invalidate();
        });
        markers.add(added[0]);
        mapView.invalidate();
        return added[0];
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    Location getMyLocation() {
        return myLocation;
    }

    MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    /** Follows the map view's resume and pause. */
    void setActive(boolean active) {
        this.active = active;
        updateLocating();
    }

    void onLoaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    private void updateLocating() {
        boolean wanted = myLocationEnabled && active;
        if (wanted && !locating) {
            located = false;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, myLocationStyle.getInterval(), 0f,
                            fixListener, Looper.getMainLooper());
                }
            }
            locating = true;
        } else if (!wanted && locating) {
            stopLocating();
        }
    }

    private void stopLocating() {
        locationManager.removeUpdates(fixListener);
        locating = false;
    }

    private void onFix(Location location) {
        int type = myLocationStyle.getMyLocationType();
        myLocation = location;
        if ((type == 1 && !located) || (type >= 2 && type <= 4)) {
            cameraPosition = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                    cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        }
        located = true;
        // Types 0 and 1 locate once; locating stays set so only a new resume locates again.
        if (type <= 1) {
            locationManager.removeUpdates(fixListener);
        }
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
        mapView.invalidate();
    }
}
