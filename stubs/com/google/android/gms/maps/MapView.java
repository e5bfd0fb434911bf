// Stand-in for Google Maps' MapView (not served here): a plain view that holds its GoogleMap from
// onCreate until onDestroy and hands it over on the main thread through getMapAsync. It draws
// nothing, so the other lifecycle calls the activities forward have nothing to do.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike Google Maps, onSaveInstanceState writes nothing to the bundle, while the real MapView
 * saves its map state there.
 */
public class MapView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No camera state is kept across instances; the activities place the camera in onMapReady. */
    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            // No map is handed out before onCreate or after onDestroy.
            if (map != null) {
                callback.onMapReady(map);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map = null;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
