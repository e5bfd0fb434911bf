// Stand-in for the AMap SDK's MapView (not served here): a view that draws its AMap's camera
// region as a plain Web Mercator plane with the markers, the my-location dot with its accuracy
// circle, the compass and the my-location button; it forwards the activity's lifecycle to the map.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

public class MapView extends FrameLayout {
    private static final int TILE_SIZE = 256;
    private static final double EARTH_CIRCUMFERENCE_METRES = 40075016.686;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AMap map;
    private ImageButton myLocationButton;
    private boolean loaded;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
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

    void updateControls() {
        boolean enabled = map != null && map.getUiSettings().isMyLocationButtonEnabled();
        if (enabled && myLocationButton == null) {
            myLocationButton = new ImageButton(getContext());
            myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
            myLocationButton.setOnClickListener(v -> {
                Location location = map.getMyLocation();
                if (location != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            map.getCameraPosition().zoom));
                }
            });
            addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END));
        }
        if (myLocationButton != null) {
            myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF2EFE9);
        if (map == null) {
            return;
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getPosition() == null || marker.getIcon() == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            Drawable icon = marker.getIcon().toDrawable(getContext());
            if (icon != null) {
                // Anchored at the middle of the image's bottom edge.
                int w = icon.getIntrinsicWidth();
                int h = icon.getIntrinsicHeight();
                icon.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
                icon.draw(canvas);
            }
        }
        MyLocationStyle style = map.getMyLocationStyle();
        Location myLocation = map.getMyLocation();
        if (myLocation != null && style.isMyLocationShowing()) {
            PointF p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            if (myLocation.hasAccuracy()) {
                float radius = (float) (myLocation.getAccuracy() / metresPerPixel(myLocation.getLatitude()));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.getRadiusFillColor());
                canvas.drawCircle(p.x, p.y, radius, paint);
                if (style.getStrokeWidth() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(style.getStrokeWidth());
                    paint.setColor(Color.BLUE);
                    canvas.drawCircle(p.x, p.y, radius, paint);
                }
            }
            Drawable icon = style.getMyLocationIcon() != null ? style.getMyLocationIcon().toDrawable(getContext()) : null;
            if (icon != null) {
                int w = icon.getIntrinsicWidth();
                int h = icon.getIntrinsicHeight();
                icon.setBounds((int) p.x - w / 2, (int) p.y - h / 2, (int) p.x + w / 2, (int) p.y + h / 2);
                icon.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLUE);
                canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
        if (map.getUiSettings().isCompassEnabled()) {
            float density = getResources().getDisplayMetrics().density;
            float cx = 28 * density;
            float cy = 28 * density;
            canvas.save();
            canvas.rotate(-map.getCameraPosition().bearing, cx, cy);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, 18 * density, paint);
            paint.setColor(Color.RED);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("N", cx, cy + 5 * density, paint);
            canvas.restore();
        }
    }

    /** Web Mercator: the world is TILE_SIZE * 2^zoom dp wide, the camera target is the centre. */
    private PointF toScreen(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom) * getResources().getDisplayMetrics().density;
        double x = mercatorX(latLng.longitude) - mercatorX(camera.target.longitude);
        double y = mercatorY(latLng.latitude) - mercatorY(camera.target.latitude);
        return new PointF((float) (getWidth() / 2.0 + x * worldSize), (float) (getHeight() / 2.0 + y * worldSize));
    }

    private double metresPerPixel(double latitude) {
        double worldSize = TILE_SIZE * Math.pow(2, map.getCameraPosition().zoom) * getResources().getDisplayMetrics().density;
        return EARTH_CIRCUMFERENCE_METRES * Math.cos(Math.toRadians(latitude)) / worldSize;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
