// Stand-in for Google Maps' MapView (not served here): a view that draws its GoogleMap's camera
// region as a plain Web Mercator plane with the my-location dot, and each marker as a child image
// view (tagged with its Marker) placed at the marker's point. It takes the activity's lifecycle:
// the map exists from onCreate, camera state goes through onSaveInstanceState into the next
// onCreate, my-location is followed while resumed, and getMapAsync hands the map over on the main
// thread once it exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int TILE_SIZE_DP = 256;
    private static final String KEY_CAMERA = "com.google.android.gms.maps.MapView.camera";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean started;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        if (savedInstanceState != null) {
            double[] camera = savedInstanceState.getDoubleArray(KEY_CAMERA);
            if (camera != null) {
                map.setCameraPosition(new CameraPosition(new LatLng(camera[0], camera[1]),
                        (float) camera[2], (float) camera[3], (float) camera[4]));
            }
        }
        for (OnMapReadyCallback callback : waitingCallbacks) {
            deliver(callback);
        }
        waitingCallbacks.clear();
    }

    /** Must be called on the main thread; a call before onCreate waits for it. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map == null) {
            waitingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        GoogleMap ready = map;
        mainHandler.post(() -> {
            // A map destroyed meanwhile is not handed out.
            if (map == ready) {
                callback.onMapReady(ready);
            }
        });
    }

    public void onStart() {
        started = true;
        render();
    }

    public void onResume() {
        if (map != null) {
            map.setResumed(true);
        }
    }

    public void onPause() {
        if (map != null) {
            map.setResumed(false);
        }
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        if (map != null) {
            map.setResumed(false);
            map = null;
        }
        waitingCallbacks.clear();
        removeAllViews();
    }

    /** While stopped, the marker images are let go; onStart's render builds them again. */
    public void onLowMemory() {
        if (!started) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                if (getChildAt(i).getTag() instanceof Marker) {
                    removeViewAt(i);
                }
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            CameraPosition camera = map.getCameraPosition();
            outState.putDoubleArray(KEY_CAMERA, new double[]{camera.target.latitude, camera.target.longitude,
                    camera.zoom, camera.tilt, camera.bearing});
        }
    }

    /** Brings the marker views in line with the map and redraws; nothing happens while stopped. */
    void render() {
        if (!started || map == null) {
            return;
        }
        List<Marker> markers = map.getMarkers();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker && !markers.contains((Marker) child.getTag())) {
                removeViewAt(i);
            }
        }
        for (Marker marker : markers) {
            ImageView markerView = findViewWithTag(marker);
            if (markerView == null) {
                markerView = new ImageView(getContext());
                markerView.setTag(marker);
                Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
                if (icon != null) {
                    markerView.setImageBitmap(icon);
                } else {
                    markerView.setImageResource(android.R.drawable.ic_menu_mylocation);
                }
                addView(markerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        placeMarkers();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            placeMarkers();
        }
    }

    /** Each marker image stands on its point, anchored at the middle of its bottom edge. */
    private void placeMarkers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                PointF p = toScreen(((Marker) child.getTag()).getPosition());
                child.setTranslationX(p.x - child.getMeasuredWidth() / 2f);
                child.setTranslationY(p.y - child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFE8EAED);
        if (map == null) {
            return;
        }
        Location myLocation = map.getMyLocation();
        if (myLocation != null) {
            float density = getResources().getDisplayMetrics().density;
            PointF p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 10 * density, paint);
            paint.setColor(0xFF4285F4);
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
        }
    }

    /** Web Mercator: the world is TILE_SIZE_DP * 2^zoom dp wide, the camera target is the centre. */
    private PointF toScreen(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double worldSize = TILE_SIZE_DP * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        double x = mercatorX(latLng.longitude) - mercatorX(camera.target.longitude);
        double y = mercatorY(latLng.latitude) - mercatorY(camera.target.latitude);
        return new PointF((float) (getWidth() / 2.0 + x * worldSize), (float) (getHeight() / 2.0 + y * worldSize));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
