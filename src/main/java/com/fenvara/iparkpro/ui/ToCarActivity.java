/*
 * Shows the screen that leads the user back to a parked car: an AMap map centred on the current
 * location, a pin at the saved parking position, the live distance to it, an optional photo and
 * floor label, and two running clocks. Parking data comes from the DeviceRepository device and its
 * LastPosInfo, read afresh at each use. onCreate binds views, builds the map, draws the saved
 * position and then starts a one-second Timer whose task computes elapsed parking time and the
 * countdown off the UI thread and posts the text back through runOnUiThread. Location callbacks
 * update the distance, the buttons open navigation, sharing, editing and a countdown picker, and a
 * nested animator slides the map and bottom panel into and out of a fullscreen layout.
 */
package com.fenvara.iparkpro.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.blankj.utilcode.util.BarUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.iparkpro.R;
import com.fenvara.iparkpro.app.CountdownTimer;
import com.fenvara.iparkpro.app.MapHelper;
import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.SettingsStore;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.data.entity.LastPosInfo;
import com.fenvara.iparkpro.data.entity.SettingsInfo;
import com.fenvara.iparkpro.ui.base.BaseCheckActivity;
import com.fenvara.iparkpro.ui.map.MapNavigator;
import com.fenvara.iparkpro.util.AnimationCallbacks;
import com.fenvara.iparkpro.util.BitmapUtils;
import com.fenvara.iparkpro.util.LayoutChangeListener;
import com.fenvara.iparkpro.util.NotificationPermissions;
import com.fenvara.iparkpro.util.ShareUtils;
import com.fenvara.iparkpro.widget.ActionCallback;
import com.fenvara.iparkpro.widget.MapOffsetConstrainLayout;
import com.fenvara.iparkpro.widget.MarkerUtils;
import com.fenvara.iparkpro.widget.SmallBigImageView;
import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 到车页
 */
public class ToCarActivity extends BaseCheckActivity implements AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener {
    /**
     * Views below are injected by ButterKnife.bind in onCreate and stay null until then, so
     * nothing may touch them earlier.
     */
    @BindView(R.id.fab_fullscreen)
    FloatingActionButton mFabFullscreen;
    @BindView(R.id.fab_map_center)
    FloatingActionButton mFabMapCenter;
    @BindView(R.id.mocl_map_content)
    MapOffsetConstrainLayout mMoclMapContent;
    @BindView(R.id.iv_take_photo)
    SmallBigImageView mIvTakePhoto;
    @BindView(R.id.tv_floor)
    TextView mTvFloor;
    @BindView(R.id.cl_photo_content)
    ConstraintLayout mClPhotoContent;
    @BindView(R.id.cl_parking_time)
    ConstraintLayout mClParkingTime;
    @BindView(R.id.view_operation_content)
    ConstraintLayout mViewOperationContent;
    @BindView(R.id.ll_click_photo)
    LinearLayout mLlClickPhoto;
    @BindView(R.id.tv_distance)
    TextView mTvDistance;
    @BindView(R.id.tv_unit_distance)
    TextView mTvUnitDistance;
    @BindView(R.id.tv_park_time)
    TextView mTvParkTime;
    @BindView(R.id.tv_park_time_countdown)
    TextView mTvParkTimeCountdown;

    private MapView mapView;
    /**
     * Pin for the saved car position; kept so a later refresh can destroy it before adding a new
     * one.
     */
    private Marker locationMarker;
    /**
     * Whether the photo panel is visible; flipped on each press of the photo button and re-applied
     * in showLastPosInfo.
     */
    private boolean photoShown;
    /**
     * Whether the map is in the fullscreen layout; it picks enterFullscreen or exitFullscreen on
     * the next press of the fullscreen button.
     */
    private boolean fullscreen;
    /**
     * Set once the operation panel has had its first real layout, so the initial map shift runs
     * only once.
     */
    private boolean layoutInitialized;
    /**
     * Request code for the edit screen; onActivityResult refreshes the display only for this code
     * with RESULT_OK.
     */
    private final int REQUEST_CODE_EDIT = 3001;
    private AMap aMap;
    private Uri lastPhotoUri;
    private Timer countdownTimer;
    /**
     * Runs on the Timer's background thread once a second, so it only reads data and formats
     * strings, and every view change is posted to the UI thread. When no device or LastPosInfo
     * exists it returns early and both clocks keep their last text.
     */
    private TimerTask countdownTask = new TimerTask() {
        @SuppressLint("LogNotTimber")
        @Override
        public void run() {
            DeviceIPark device = DeviceRepository.getInstance().getDevice();
            if (device == null) {
                return;
            }
            LastPosInfo lastPosInfo = device.getLastPosInfo();
            if (lastPosInfo == null) {
                return;
            }
            // A countdown counts as set when either the saved hours or minutes are non-zero; with
            // both zero the countdown label shows the placeholder string.
            if (lastPosInfo.getHourParkCountdown() != 0 || lastPosInfo.getMinuteParkCountdown() != 0) {
                // The saved hour and minute only say a countdown was chosen; the real deadline is
                // the CountdownTimer's scheduled time, which may be null if none is running.
                Long scheduledTime = CountdownTimer.getInstance().getScheduledTime();
                if (scheduledTime == null) {
                    postToUi(this::showCountdownUnset);
                } else {
                    long remainingTime = scheduledTime - System.currentTimeMillis();
                    if (remainingTime >= 0) {
                        // Splits milliseconds into h:m:s. Example: 3,723,500 ms gives second 3723,
                        // minute 62, hours 1, then minute 62 - 60 = 2 and sec 3723 % 60 = 3, shown
                        // as "01:02:03". Hours do not wrap at 24.
                        long second = remainingTime / 1000;
                        long minute = second / 60;
                        long hours = minute / 60;
                        if (hours != 0) {
                            minute -= (hours * 60);
                        }
                        long sec = second % 60;
                        String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minute, sec);
                        Log.i("ToCarActivity", "ParkCountdown run: time=" + time);
                        postToUi(() -> setCountdownText(time));
                    } else {
                        // A deadline already passed shows the same placeholder string as an unset
                        // countdown.
                        postToUi(this::showCountdownExpired);
                    }
                }
            } else {
                postToUi(this::showCountdownPlaceholder);
            }
            // Elapsed parking time uses the same h:m:s split, measured from the saved park start
            // time to now; it is shown whether or not a countdown is set.
            long parkStartTime = lastPosInfo.getParkStartTime();
            long second = (System.currentTimeMillis() - parkStartTime) / 1000;
            long minute = second / 60;
            long hours = minute / 60;
            if (hours != 0) {
                minute -= (hours * 60);
            }
            long sec = second % 60;
            String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minute, sec);
            postToUi(() -> setParkTime(time));
        }

        // The helpers below run on the UI thread via postToUi; the three non-countdown cases all
        // show the same parking_time string.
        private void showCountdownPlaceholder() {
            mTvParkTimeCountdown.setText(R.string.parking_time);
        }

        private void setParkTime(String time) {
            mTvParkTime.setText(time);
        }

        private void showCountdownUnset() {
            mTvParkTimeCountdown.setText(R.string.parking_time);
        }

        private void setCountdownText(String time) {
            mTvParkTimeCountdown.setText(time);
        }

        private void showCountdownExpired() {
            mTvParkTimeCountdown.setText(R.string.parking_time);
        }
    };
    /**
     * Zoom level used both for the initial camera and for the map-centre button.
     */
    private final float defaultZoom = 17f;

    @Override
    protected boolean isSessionValid() {
        return MapHelper.getToCarClass() == getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist and be bound before initViews, which reads several of them.
        setContentView(R.layout.activity_to_car);
        ButterKnife.bind(this);
        // 处理沉浸式 状态栏 和 底部导航栏
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.titlebar), false);
        // Pushes the content below the status bar so the coloured bar does not cover it.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.layout_content));
        BarUtils.setStatusBarLightMode(this, true);

        initViews(savedInstanceState);

        // The timer is started after the views are set up because the task writes to them; its
        // first run is immediate and then repeats every 1000 ms until onDestroy cancels it.
        countdownTimer = new Timer();
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Bundle savedInstanceState) {
        initMap(savedInstanceState);

        // The map can only be shifted once the operation panel has a real height, so the first
        // shift waits for its layout callback.
        mViewOperationContent.addOnLayoutChangeListener((LayoutChangeListener) this::onOperationLayoutChanged);

        mMoclMapContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int nLeft, int nTop, int nRight, int nBottom, int oLeft, int oTop, int oRight, int oBottom) {
                // Only logs old and new bounds of the map container; it changes no state.
                Timber.e("mMoclMapContent.onLayoutChange: \no=%s\nn=%s", "onLayoutChange: nLeft=" + nLeft + ",nTop=" + nTop + ",nRight=" + nRight + ",nBottom=" + nBottom, "onLayoutChange: oLeft=" + oLeft + ",oTop=" + oTop + ",oRight=" + oRight + ",oBottom=" + oBottom);
            }
        });

        showLastPosInfo();

        // Sets the photo view's small-state size as 0.67 of its full size; SmallBigImageView
        // animates between the two in fullscreen changes.
        mIvTakePhoto.setSmallPercent(0.67f);

        // The unit label must match the conversion in onMyLocationChange: the kilometre setting
        // shows metres and the mile setting shows yards. Any other value leaves the label from the
        // layout.
        String unit = SettingsStore.getInstance().getSettings().getDistanceUnit();
        if (unit.equals(SettingsInfo.DISTANCE_UNIT_KILOMETER)) {
            mTvUnitDistance.setText(R.string.metres_unit);
        } else if (unit.equals(SettingsInfo.DISTANCE_UNIT_MILE)) {
            mTvUnitDistance.setText(R.string.yards_unit);
        }
    }

    /**
     * Returns until the panel is laid out, and after the first success returns forever, so later
     * relayouts do not reset the map offset again.
     */
    private void onOperationLayoutChanged(boolean isLaidOut) {
        if (!isLaidOut || layoutInitialized) {
            return;
        }
        Timber.d("initView: OnLayoutChangeListener mRlOperationContent.height=%d", mViewOperationContent.getHeight());
        // A fresh animator is built here so it reads the panel height and map offset as they are
        // now, then snaps the map into its normal shifted position with zero-length animations.
        new FloatingPanelAnimator().resetWithoutAnimation();
        layoutInitialized = true;
    }

    /**
     * Acts only on ACTION_DOWN, so each press toggles the photo panel once; the pressed state
     * mirrors visibility. Returning true consumes every event, so the button gets no separate
     * click.
     */
    private boolean onPhotoTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (photoShown) {
                v.setPressed(false);
                mClPhotoContent.setVisibility(View.INVISIBLE);
            } else {
                v.setPressed(true);
                mClPhotoContent.setVisibility(View.VISIBLE);
            }
            photoShown = !photoShown;
        }
        return true;
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        // MapView needs its own onCreate with the saved state before getMap is used; onResume,
        // onPause and onDestroy below forward the other lifecycle calls.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMyLocationChangeListener(this);
        // The built-in location button is off; the map-centre floating button does this job
        // through mapCenterAction.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setCompassEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_point));
        myLocationStyle.strokeWidth(0);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT); // 设置定位圆圈填充的颜色
        // Asks the map for a location update every 1500 ms; each one reaches onMyLocationChange.
        myLocationStyle.interval(1500);
        myLocationStyle.myLocationType(5);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showLastPosInfo() {
        DeviceIPark device = DeviceRepository.getInstance().getDevice();
        if (device != null) {
            LastPosInfo lastPosInfo = device.getLastPosInfo();
            if (lastPosInfo != null) {
                // The camera target is the location provider's current fix, not the car; the car
                // only gets a pin.
                LatLng latLng = new LatLng(MyApplication.getInstance().getLocationProvider().getLatitude(), MyApplication.getInstance().getLocationProvider().getLongitude());
                // The camera is centred on the location provider's coordinates. The car pin below
                // goes at the saved position.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));

                // Destroying the old pin first keeps a refresh from leaving two car pins on the
                // map.
                if (locationMarker != null) {
                    locationMarker.destroy();
                    locationMarker = null;
                }
                LatLng searchLatLng = new LatLng(lastPosInfo.getLastLatitude(), lastPosInfo.getLastLongitude());
                Bitmap markerBitmap = MarkerUtils.createMarkerBitmap(this, R.drawable.ic_map_pin);
                MarkerOptions atCarMarker = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                        .position(searchLatLng);
                locationMarker = aMap.addMarker(atCarMarker);

                String fileName = lastPosInfo.getLastPhotoFileName();
                Timber.d("showLastPosInfo: fileName=%s, floor=%s", fileName, lastPosInfo.getLastFloor());
                if (fileName != null) {
                    // The last path segment of this URI is the file name again, so both URIs point
                    // at the same file in the app's external Pictures folder. Example: "p1.jpg"
                    // resolves to Pictures/p1.jpg twice.
                    lastPhotoUri = Uri.fromFile(getPhotoFile(fileName));
                    try {
                        Uri imageUri = Uri.fromFile(getPhotoFile(lastPhotoUri.getLastPathSegment()));
                        // If loading throws IOException the photo button is disabled, the image is
                        // hidden and only the floor is shown.
                        Bitmap bitmap = BitmapUtils.loadBitmap(this, imageUri);
                        showPhotoAndFloor(bitmap, lastPosInfo.getLastFloor());
                        mLlClickPhoto.setEnabled(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Timber.e(e, "showLastPosInfo: FileNotFoundException");
                        mLlClickPhoto.setEnabled(false);
                        showPhotoAndFloor(null, lastPosInfo.getLastFloor());
                    }
                } else {
                    // No saved photo: the image and the floor label are both hidden.
                    mLlClickPhoto.setEnabled(false);
                    showPhotoAndFloor(null, null);
                }
            } else {
                mLlClickPhoto.setEnabled(false);
                Timber.e("showLastPosInfo: lastPosInfo=null");
            }
        } else {
            mLlClickPhoto.setEnabled(false);
            Timber.e("showLastPosInfo: getBindDevice=null");
        }

        // Re-applies the current toggle state and re-attaches the touch handler each time, so a
        // refresh keeps the panel open or closed as the user left it.
        mClPhotoContent.setVisibility(photoShown ? View.VISIBLE : View.INVISIBLE);
        mLlClickPhoto.setOnTouchListener((v, event) -> onPhotoTouch(v, event));
    }

    /**
     * A null bitmap hides the image view. A null or empty floor hides the label, removes its
     * rounded background and clears the text so no stale floor remains; otherwise the label is
     * shown with that background.
     */
    private void showPhotoAndFloor(Bitmap bitmap, String floor) {
        if (bitmap != null) {
            mIvTakePhoto.setVisibility(View.VISIBLE);
            mIvTakePhoto.setImageBitmap(bitmap);
        } else {
            mIvTakePhoto.setVisibility(View.INVISIBLE);
        }
        Timber.d("showImageFloor: floor is null = %b |%s|", floor == null, floor);
        if (floor == null || floor.isEmpty()) {
            mTvFloor.setVisibility(View.INVISIBLE);
            mTvFloor.setBackground(null);
            floor = "";
        } else {
            mTvFloor.setVisibility(View.VISIBLE);
            mTvFloor.setBackgroundResource(R.drawable.border_solid_round_max_floor);
        }
        mTvFloor.setText(floor);
    }

    private File getPhotoFile(String fileName) {
        return new File(getPhotoDirectory(), fileName);
    }

    private File getPhotoDirectory() {
        // Photos live in the app-specific external Pictures directory; the file name comes from
        // LastPosInfo.
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mapView) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mapView) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mapView) {
            mapView.onDestroy();
        }
        // Stops the background task so it no longer posts updates to this finished activity's
        // views.
        countdownTimer.cancel();
    }

    @OnClick(R.id.rl_back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.rl_edit)
    public void onEditClick() {
        // Opens whichever save-position screen MapHelper names, in edit mode; the result comes
        // back to onActivityResult with REQUEST_CODE_EDIT.
        Class<?> savePosClass = MapHelper.getSavePosClass();
        startActivityForResult(
                new Intent(this, savePosClass)
                        .putExtra("START_MODE_KEY", "START_MODE_VALUE_EDIT_POSITION"),
                REQUEST_CODE_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves the screen as it is; only a confirmed edit reloads
        // the pin, photo and floor.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            showLastPosInfo();
            Timber.i("onActivityResult: requestCode=%d, resultCode=%d REQUEST_CODE_EDIT", requestCode, resultCode);
        }
    }

    private ActionCallback mapCenterAction = new ActionCallback() {
        @Override
        public void onAction() {
            double latitude = MyApplication.getInstance().getLocationProvider().getLatitude();
            double longitude = MyApplication.getInstance().getLocationProvider().getLongitude();
            // A fix of exactly 0,0 is taken as no fix, so the camera moves to 0,0 at zoom 0
            // instead of zooming in on that point.
            if (latitude == 0 && longitude == 0) {
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(0, 0), 0f, 0, 0)));
            } else {
                aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(latitude, longitude), defaultZoom, 0, 0)));
            }
        }
    };

    /**
     * Builds four translate animations from the current map offset and panel height, so a new
     * instance is created for each use. Map content and the floor label move between a translation
     * of minus the offset and zero; the bottom panel, the two buttons and the parking-time block
     * slide down and back by the same distance.
     */
    private class FloatingPanelAnimator {
        private int panelDuration = 350;
        private TranslateAnimation mapDownAnim;
        private TranslateAnimation mapUpAnim;
        private TranslateAnimation panelDownAnim;
        private TranslateAnimation panelUpAnim;

        FloatingPanelAnimator() {
            mapUpAnim = new TranslateAnimation(0, 0, -mMoclMapContent.getOffset(), 0);
            mapUpAnim.setInterpolator(new DecelerateInterpolator());
            mapUpAnim.setDuration(panelDuration);
            mapUpAnim.setFillAfter(true);
            mapUpAnim.setAnimationListener((AnimationCallbacks) this::onMapShifted);

            // The panel slides its own height plus 30 percent more. Example: height 200 px gives
            // 200 + 200 * 0.6 / 2 = 260 px.
            float panelDownAnimOffset = mViewOperationContent.getHeight() + mViewOperationContent.getHeight() * 0.6f / 2;
            panelDownAnim = new TranslateAnimation(0, 0, 0, panelDownAnimOffset);
            panelDownAnim.setInterpolator(new DecelerateInterpolator());
            panelDownAnim.setDuration(panelDuration);
            // The panel animations do not fill after, so when their listener fires the views are
            // offset by the same distance in layout, keeping them where the animation left them.
            panelDownAnim.setAnimationListener((AnimationCallbacks) animation -> onPanelHidden(panelDownAnimOffset, animation));

            mapDownAnim = new TranslateAnimation(0, 0, 0, -mMoclMapContent.getOffset());
            mapDownAnim.setInterpolator(new DecelerateInterpolator());
            mapDownAnim.setDuration(panelDuration);
            mapDownAnim.setFillAfter(true);
            mapDownAnim.setAnimationListener((AnimationCallbacks) this::onMapRestored);

            panelUpAnim = new TranslateAnimation(0, 0, panelDownAnimOffset, 0);
            panelUpAnim.setInterpolator(new DecelerateInterpolator());
            panelUpAnim.setDuration(panelDuration);
            panelUpAnim.setAnimationListener((AnimationCallbacks) animationRepeat -> onPanelShown(panelDownAnimOffset, animationRepeat));

            panelUpAnim.startNow();
        }

        private void onMapShifted(Animation animation) {
        }

        /**
         * Moves all four sliding views down by the slide distance; onPanelShown applies the
         * opposite offset, so the two must stay paired or the views drift.
         */
        private void onPanelHidden(float panelDownAnimOffset, Animation animation) {
            mViewOperationContent.setVisibility(View.VISIBLE);
            mViewOperationContent.offsetTopAndBottom((int) panelDownAnimOffset);
            mFabFullscreen.offsetTopAndBottom((int) panelDownAnimOffset);
            mFabMapCenter.offsetTopAndBottom((int) panelDownAnimOffset);
            mClParkingTime.offsetTopAndBottom((int) panelDownAnimOffset);
        }

        private void onMapRestored(Animation animation) {
        }

        private void onPanelShown(float panelDownAnimOffset, Animation animation) {
            mViewOperationContent.setVisibility(View.VISIBLE);
            mViewOperationContent.offsetTopAndBottom((int) -panelDownAnimOffset);
            mFabFullscreen.offsetTopAndBottom((int) -panelDownAnimOffset);
            mFabMapCenter.offsetTopAndBottom((int) -panelDownAnimOffset);
            mClParkingTime.offsetTopAndBottom((int) -panelDownAnimOffset);
        }

        /**
         * The map animation runs from minus the offset back to zero, and the photo shrinks to its
         * small size over the same duration.
         */
        void enterFullscreen() {
            mMoclMapContent.getMapContent().startAnimation(mapUpAnim);

            mViewOperationContent.startAnimation(panelDownAnim);
            mFabFullscreen.startAnimation(panelDownAnim);
            mFabMapCenter.startAnimation(panelDownAnim);
            mClParkingTime.startAnimation(panelDownAnim);

            mTvFloor.startAnimation(mapUpAnim);
            mIvTakePhoto.animate(panelDuration, false);
        }

        /**
         * Reverses enterFullscreen: the map returns to its shifted position, the panel slides back
         * up and the photo grows to full size.
         */
        void exitFullscreen() {
            mMoclMapContent.getMapContent().startAnimation(mapDownAnim);

            mViewOperationContent.startAnimation(panelUpAnim);
            mFabFullscreen.startAnimation(panelUpAnim);
            mFabMapCenter.startAnimation(panelUpAnim);
            mClParkingTime.startAnimation(panelUpAnim);

            mTvFloor.startAnimation(mapDownAnim);
            mIvTakePhoto.animate(panelDuration, true);
        }

        /**
         * Zero-length mapDownAnim with fill-after leaves map content and floor label at minus the
         * offset at once. The floor label is given mapDownAnim here as well.
         */
        void resetWithoutAnimation() {
            mapDownAnim.setDuration(0);
            mMoclMapContent.getMapContent().startAnimation(mapDownAnim);

            mapUpAnim.setDuration(0);
            mTvFloor.startAnimation(mapDownAnim);
        }
    }

    @OnClick({R.id.fab_fullscreen, R.id.fab_map_center, R.id.fab_share})
    public void onFloatBtnClick(View v) {
        // Map centre recentres on the current fix, fullscreen toggles the layout using the
        // fullscreen flag, and share sends the saved car coordinates as floats; share does nothing
        // when device or LastPosInfo is missing.
        switch (v.getId()) {
            case R.id.fab_map_center:
                mapCenterAction.onAction();
                break;
            case R.id.fab_fullscreen:
                if (!fullscreen) {
                    new FloatingPanelAnimator().enterFullscreen();
                    fullscreen = true;
                } else {
                    new FloatingPanelAnimator().exitFullscreen();
                    fullscreen = false;
                }
                break;
            case R.id.fab_share:
                DeviceIPark device = DeviceRepository.getInstance().getDevice();
                if (device != null) {
                    LastPosInfo lastPosInfo = device.getLastPosInfo();
                    if (lastPosInfo != null) {
                        ShareUtils.showPositionShareDialog(
                                this,
                                (float) lastPosInfo.getLastLatitude(),
                                (float) lastPosInfo.getLastLongitude());
                    }
                }
                break;
        }
    }

    @Override
    public void onMapLoaded() {
    }

    /**
     * Location.distanceBetween writes the distance in metres into the first slot of the array,
     * which is returned.
     */
    public double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        float[] distance = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
        return distance[0];
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onMyLocationChange(Location location) {
        DeviceIPark device = DeviceRepository.getInstance().getDevice();
        if (device != null) {
            LastPosInfo lastPosInfo = device.getLastPosInfo();
            if (lastPosInfo != null) {
                double lastLatitude = lastPosInfo.getLastLatitude();
                double lastLongitude = lastPosInfo.getLastLongitude();
                // A saved latitude or longitude of exactly 0 is treated as no saved position and
                // shows a distance of 0.
                if (lastLatitude == 0 || lastLongitude == 0) {
                    mTvDistance.setText("0");
                } else {
                    double myLatitude = location.getLatitude();
                    double myLongitude = location.getLongitude();
                    double result = distanceMeters(myLatitude, myLongitude, lastLatitude, lastLongitude);
                    String unit = SettingsStore.getInstance().getSettings().getDistanceUnit();
                    // The metre distance is kept for the kilometre setting and multiplied by
                    // 1.0936133 for yards under the mile setting. Example: 152.8 m shows "152", or
                    // 167.1 yd shows "167". An unknown unit is logged and shows metres.
                    if (unit.equals(SettingsInfo.DISTANCE_UNIT_KILOMETER)) {
                        result *= 1;
                    } else if (unit.equals(SettingsInfo.DISTANCE_UNIT_MILE)) {
                        result *= 1.0936133;
                    } else {
                        Timber.e("onMyLocationChange: UNKNOWN unit=%s", unit);
                    }
                    // Casting to long drops the fraction rather than rounding.
                    mTvDistance.setText(String.valueOf((long) result));
                }
            }
        }
    }

    @OnClick({R.id.cl_parking_time, R.id.ll_click_to_car})
    public void onOperationBtnClick(View v) {
        DeviceIPark device = DeviceRepository.getInstance().getDevice();
        switch (v.getId()) {
            case R.id.ll_click_to_car:
                // Declared outside the null checks so a missing device and a missing LastPosInfo
                // both reach the error log below.
                LastPosInfo lastPosInfo = null;
                if (device != null) {
                    lastPosInfo = device.getLastPosInfo();
                    if (lastPosInfo != null) {
                        // Hands the saved car position to MapNavigator, which opens navigation
                        // toward it.
                        MapNavigator.startNaviMap(this,
                                (float) lastPosInfo.getLastLatitude(),
                                (float) lastPosInfo.getLastLongitude());
                    }
                }
                if (lastPosInfo == null) {
                    Timber.e("onOperationBtnClick(ll_click_to_car): lastPosInfo=null");
                }
                break;
            case R.id.cl_parking_time:
                if (device != null) {
                    LastPosInfo lastPosInfo1 = device.getLastPosInfo();
                    if (lastPosInfo1 != null) {
                        // The picker opens preset to the saved countdown hour and minute.
                        showTimePicker(
                                lastPosInfo1.getHourParkCountdown(),
                                lastPosInfo1.getMinuteParkCountdown(),
                                (hour, min) -> {
                                    // hour comes from HOUR_OF_DAY, so it is at most 23 and the int
                                    // math stays in range. Example: 1 h 30 min gives (3600 + 1800)
                                    // * 1000 = 5,400,000 ms. Zero cancels any running countdown
                                    // instead of starting one.
                                    long timeMs = (hour * 60 * 60 + min * 60) * 1000;
                                    Timber.i("onTimePicker: hour=%s,min=%s,totalMs=%s", hour, min, timeMs);
                                    if (timeMs != 0) {
                                        CountdownTimer.getInstance().start(timeMs);
                                    } else {
                                        CountdownTimer.getInstance().cancel();
                                    }
                                    // The chosen hour and minute are stored even when zero, so the
                                    // timer task then shows the placeholder; saving the device
                                    // again keeps the change.
                                    lastPosInfo1.setParkCountdownHour(hour, min);
                                    DeviceRepository.getInstance().setDevice(device);
									
									// The countdown reaches the user through notifications, so
									// when they are off the user is asked to enable them after the
									// choice is saved.
									if (!NotificationPermissions.areNotificationsEnabled(this)) {
										new AlertDialog.Builder(this)
											.setMessage(R.string.please_enable_notifications)
											.setPositiveButton(R.string.ok, (dialog, which) -> openNotificationSettings(dialog, which))
											.show();
									}
                                });
                    }
                }
                break;
        }
    }
	
	/**
	 * Opens the system notification settings for this app, then closes the prompt.
	 */
	private void openNotificationSettings(DialogInterface dialog, int which) {
		NotificationPermissions.openNotificationSettings(this);
		dialog.dismiss();
	}

    /**
     * The picker returns a full Date; only its hour of day and minute are passed on. A null
     * listener means the choice is ignored.
     */
    private static void dispatchTimeSelected(OnTimeSelectListener onTimeSelectListener, Date date, View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        if (onTimeSelectListener != null) {
            onTimeSelectListener.onSelect(hour, min);
        }
    }

    private void showTimePicker(
            int hour,
            int min,
            OnTimeSelectListener onTimeSelectListener
    ) {
        TimePickerView timePickerView = new TimePickerBuilder(this, (date, v) -> dispatchTimeSelected(onTimeSelectListener, date, v))
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(0xFFC8C8C8)
                .setTitleColor(getResources().getColor(R.color.colorPrimary))
                .setCancelColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.ok))
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(false)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", getResources().getString(R.string.hour), getResources().getString(R.string.minute), "")//下面各自的单位字段
                .setOutSideColor(0)
                .build();
        // Uses today's calendar with the hour and minute replaced, so the wheels open on the saved
        // values.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        startCalendar.set(Calendar.MINUTE, min);
        timePickerView.setDate(startCalendar);
        timePickerView.show();
    }

    /**
     * Receives the chosen duration as hours and minutes, not as a time of day.
     */
    private interface OnTimeSelectListener {
        void onSelect(int hour, int min);
    }

    /**
     * Lets the timer task reach the views from its background thread; runOnUiThread runs the task
     * at once when already on the UI thread.
     */
    private void postToUi(final Runnable runnable) {
        runOnUiThread(runnable);
    }
}
