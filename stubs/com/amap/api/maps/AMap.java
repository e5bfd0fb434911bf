// Stand-in for the AMap SDK's AMap (not served here): keeps the camera, the markers and the
// my-location state as plain objects. With my-location on and the view resumed, it takes fixes
// from Android's LocationManager at the style's interval and hands each to the
// OnMyLocationChangeListener, as AMap does in GCJ-02 inside mainland China and WGS-84 outside
// (the app's own CoordinateConverter.wgs84ToGcj02); the camera stays where the app puts it.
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
import com.fenvara.iparkpro.util.coord.CoordinateConverter;
import com.fenvara.iparkpro.util.coord.LatLng2;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final LocationManager locationManager;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final LocationListener fixListener = this::onFix;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10f, 0f, 0f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean active;
    private boolean locating;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    AMap(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext()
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

    /** Its interval is asked for when locating starts. */
    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        updateLocating();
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

    /**
     * Gives every marker in the list, whatever the camera shows, while AMap's getMapScreenMarkers
     * gives only the markers on the current screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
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
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, myLocationStyle.getInterval(), 0f,
                            fixListener, Looper.getMainLooper());
                }
            }
            locating = true;
        } else if (!wanted && locating) {
            locationManager.removeUpdates(fixListener);
            locating = false;
        }
    }

    private void onFix(Location location) {
        Location shown = new Location(location);
        LatLng2 gcj02 = CoordinateConverter.wgs84ToGcj02(location.getLatitude(), location.getLongitude());
        shown.setLatitude(gcj02.getLatitude());
        shown.setLongitude(gcj02.getLongitude());
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(shown);
        }
    }
}
