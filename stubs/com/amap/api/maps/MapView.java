// Stand-in for the AMap SDK's MapView (not served here): a plain view that holds its AMap, tells
// the map's OnMapLoadedListener once the view is on screen and forwards the activity's lifecycle
// to the map. It draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private AMap map;
    private boolean loaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(getContext());
        }
        return map;
    }

    public void onResume() {
        getMap().setActive(true);
    }

    public void onPause() {
        getMap().setActive(false);
    }

    public void onDestroy() {
        // Only stops locating, and the map stays usable, whereas AMap's onDestroy releases the
        // map.
        if (map != null) {
            map.setActive(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map counts as loaded once it is on screen.
        post(() -> {
            if (!loaded && map != null) {
                loaded = true;
                map.onLoaded();
            }
        });
    }
}
