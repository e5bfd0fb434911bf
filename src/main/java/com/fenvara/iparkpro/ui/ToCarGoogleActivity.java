/*
 * Shows the saved parking spot on a Google map and helps the user get back to it. onCreate binds
 * the views, starts the MapView and schedules a one-second timer task. When the map is ready, the
 * activity registers for location updates, draws a pin at the saved position and loads the saved
 * photo and floor label. The timer task runs off the UI thread: it reads the stored device record
 * and posts the elapsed parking time and any remaining countdown to the views. Location updates
 * refresh the distance, buttons share, navigate, recenter or edit the spot, and a nested animator
 * slides the panels away for a fullscreen map.
 */
package com.fenvara.iparkpro.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.iparkpro.R;
import com.fenvara.iparkpro.app.CountdownTimer;
import com.fenvara.iparkpro.app.GoogleLocationProvider;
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

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Serves as the map-ready callback for its MapView and as the location listener of the
 * application's Google location provider; the listener is set in onMapReady and cleared in
 * onDestroy.
 */
public class ToCarGoogleActivity extends BaseCheckActivity implements OnMapReadyCallback,
        GoogleLocationProvider.LocationListener {
    @BindView(R.id.cl_parking_time)
    ConstraintLayout mClParkingTime;
    @BindView(R.id.cl_photo_content)
    ConstraintLayout mClPhotoContent;
    @BindView(R.id.fab_fullscreen)
    FloatingActionButton mFabFullscreen;
    @BindView(R.id.fab_map_center)
    FloatingActionButton mFabMapCenter;
    @BindView(R.id.iv_take_photo)
    SmallBigImageView mIvTakePhoto;
    @BindView(R.id.ll_click_photo)
    LinearLayout mLlClickPhoto;
    @BindView(R.id.mocl_map_content)
    MapOffsetConstrainLayout mMoclMapContent;
    @BindView(R.id.tv_distance)
    TextView mTvDistance;
    @BindView(R.id.tv_floor)
    TextView mTvFloor;
    @BindView(R.id.tv_park_time)
    TextView mTvParkTime;
    @BindView(R.id.tv_park_time_countdown)
    TextView mTvParkTimeCountdown;
    @BindView(R.id.tv_unit_distance)
    TextView mTvUnitDistance;
    @BindView(R.id.view_operation_content)
    ConstraintLayout mViewOperationContent;

    /**
     * Request code for the edit screen started in onEditClick; onActivityResult refreshes the pin
     * and photo only when this code comes back with RESULT_OK.
     */
    private final int REQUEST_CODE_EDIT = 3001;
    /**
     * Runs countdownTask every second from onCreate until onDestroy cancels it; the task therefore
     * runs on the timer's own thread, not the UI thread.
     */
    private Timer countdownTimer ;
    private GoogleMap googleMap;
    /**
     * The current parking pin, kept so showLastPosInfo can remove it before adding a new one.
     */
    private Marker marker;
    /**
     * True while the panels are hidden; flipped after each fullscreen click has started its
     * animation.
     */
    private boolean fullscreen;
    /**
     * Guards onLayoutChanged so the panel animations are reset only on the first layout change.
     */
    private boolean layoutInitialized;
    /**
     * Whether the photo panel is shown; toggled by onPhotoTouch and applied again by
     * showLastPosInfo.
     */
    private boolean photoVisible;
    private Uri photoUri;
    private MapView mMapView;
    /**
     * Recomputed each second from the stored device record, so changes saved elsewhere appear
     * within a second; every view update goes through runOnUi because views may only be touched on
     * the UI thread.
     */
    private TimerTask countdownTask=new TimerTask() {
        @Override
        @SuppressLint("LogNotTimber")
        public void run() {

            DeviceIPark deviceIPark = DeviceRepository.getInstance().getDevice();
            // Without a device or saved position the task returns early and the views keep their
            // last text.
            if (deviceIPark == null) {
                return;
            }
            LastPosInfo lastPosInfo = deviceIPark.getLastPosInfo();
            if (lastPosInfo == null) {
                return;
            }
            if(lastPosInfo.getHourParkCountdown() == 0 && lastPosInfo.getMinuteParkCountdown() == 0 ){
                //沒有倒數，或者都是0時強制刷新一次，才能顯示初始值
                runOnUi(this::onNoCountdown);
            }else {//有倒數時
                // The countdown end comes from CountdownTimer; the stored hours and minutes only
                // decide whether a countdown is set at all.
                Long currentCountdown = CountdownTimer.getInstance().getScheduledTime();
                if (currentCountdown != null) {
                    long longtime = (currentCountdown - System.currentTimeMillis());
                    if (longtime < 0) {
                        //倒數實際時間已經過去
                        runOnUi(this::onCountdownExpired);
                    } else {
                        // Splits the remaining milliseconds into h:m:s, e.g. 3,725,000 ms gives
                        // 3725 s, 62 min and 1 h, then 2 min and 5 s, shown as 01:02:05; hours are
                        // not wrapped at 24.
                        long second = longtime / 1000;
                        long minute = second / 60;
                        long hour = minute / 60;
                        // When hour is 0, minute is already below 60, so the subtraction only
                        // changes values of an hour or more.
                        if (hour != 0) {
                            minute = minute - hour * 60;
                        }
                        second = second % 60;
                        @SuppressLint("DefaultLocale") String time = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                hour, minute, second);
                        Log.i("ToCarGoogleActivity", "ParkCountdown run: time=" + time);
                        runOnUi(() -> showCountdown(time));
                    }
                } else {
                    runOnUi(this::onNoScheduledCountdown);
                }
            }
            // Elapsed parking time is posted on every tick whatever the countdown state, measured
            // from the stored start time and split the same way as the countdown.
            long longtime = (System.currentTimeMillis() -  lastPosInfo.getParkStartTime());
            long second = longtime / 1000;
            long minute = second / 60;
            long hour = minute / 60;
            if (hour != 0) {
                minute = minute - hour * 60;
            }
            second = second % 60;
            @SuppressLint("DefaultLocale") String time = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    hour, minute, second);
            runOnUi(() -> showParkTime(time));
        }
        // The three no-countdown cases (none set, no scheduled end, end already past) all fall
        // back to the parking_time label.
        private void onNoCountdown() {

            mTvParkTimeCountdown.setText(R.string.parking_time);
        }

        private void onNoScheduledCountdown() {

            mTvParkTimeCountdown.setText(R.string.parking_time);
        }

        private void onCountdownExpired() {

            mTvParkTimeCountdown.setText(R.string.parking_time);
        }

        private void showParkTime(String time) {

            mTvParkTime.setText(time);
        }

        private void showCountdown(String time) {

            mTvParkTimeCountdown.setText(time);
        }
    };


    /**
     * Receives the hour and minute chosen in showTimePicker after notifyTimeSelected has taken
     * them from the picker's Date.
     */
    private interface TimePickListener {
        void onSelect(int hour, int minute);
    }

    /**
     * predefined zoom level
     */
    private final float defaultZoom = 17f;

    /**
     * Moves the camera to the provider's current coordinates at defaultZoom; when both are exactly
     * 0 it shows the whole world at zoom 0 centred on 0,0 instead. Does nothing until onMapReady
     * has set googleMap.
     */
    private ActionCallback mapCenterAction = new ActionCallback() {
        @Override
        public void onAction() {
            double latitude = MyApplication.getInstance().getLocationProvider().getLatitude();
            double longitude = MyApplication.getInstance().getLocationProvider().getLongitude();
            if (latitude == 0 && longitude == 0) {
                if (googleMap != null) {
                    googleMap.animateCamera(
                            CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition(new LatLng(0, 0),
                                            0f, 0f, 0f))
                    );
                }
            } else {
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude),
                            defaultZoom, 0f, 0f)));
                }
            }
        }
    };

    @OnClick
    public void onBackClick() {
        finish();
    }

    @Override
    protected boolean isSessionValid() {
        // Returns true only when MapHelper names this class as the to-car screen.
        return MapHelper.getToCarClass() == this.getClass();
    }

    @OnClick({R.id.fab_fullscreen, R.id.fab_share, R.id.fab_map_center})
    public void onFloatBtnClick(View view) {
        switch (view.getId()) {
            case R.id.fab_fullscreen:
                // Picks the animation from the state before the click and then flips it, so the
                // first click hides the panels and the next shows them. Each click builds a new
                // OperationPanelAnimator, so offsets and heights are read from the current layout.
                if (fullscreen) {
                    new OperationPanelAnimator().showPanels();
                } else {
                    new OperationPanelAnimator().hidePanels();
                }
                fullscreen = !fullscreen;
                break;
            case R.id.fab_share:
                //分享Google的位置
                DeviceIPark device = DeviceRepository.getInstance().getDevice();
                // Nothing is shared when there is no device or saved position; the saved pin, not
                // the current location, is what gets shared.
                if (device != null) {
                    LastPosInfo lastPosInfo = device.getLastPosInfo();
                    if (lastPosInfo != null) {
                        ShareUtils.showPositionShareDialog(this,
                                (float) lastPosInfo.getLastLatitude(),
                                (float) lastPosInfo.getLastLongitude());
                    }
                }
                break;
            case R.id.fab_map_center:
                mapCenterAction.onAction();
                break;
        }
    }

    @OnClick({R.id.cl_parking_time, R.id.ll_click_to_car})
    public void onOperationBtnClick(View view) {
        // The device is read once before the switch; both branches skip when it or its saved
        // position is missing, and only the second logs this.
        final DeviceIPark device = DeviceRepository.getInstance().getDevice();
        switch (view.getId()) {
            case R.id.cl_parking_time:
                if (device == null) {
                    break;
                }
                final LastPosInfo lastPosInfo = device.getLastPosInfo();
                if (lastPosInfo == null) {
                    break;
                }
                // The picker opens on the stored countdown hours and minutes, and the chosen
                // values are written back through saveParkCountdown.
                showTimePicker(
                        lastPosInfo.getHourParkCountdown(),
                        lastPosInfo.getMinuteParkCountdown(),
                        (hour, min) -> saveParkCountdown(lastPosInfo, device, hour, min)
                );
                break;

            case R.id.ll_click_to_car:
                // info stays null when the device or its saved position is missing, which is the
                // case the log below reports.
                LastPosInfo info = null;
                if (device != null) {
                    info = device.getLastPosInfo();
                    if (info != null) {
                        //to nav activity
                        MapNavigator.startNaviMap(this, (float) info.getLastLatitude(),
                                (float) info.getLastLongitude());
                    }
                }
                if (info == null)
                    Timber.e("onOperationBtnClick(ll_click_to_car): lastPosInfo=null");
                break;
        }
    }

    /**
     * Builds a picker with only hour and minute columns: the fourth and fifth setType flags are
     * on, matched by the fourth and fifth labels.
     */
    private void showTimePicker(int hour, int minute, TimePickListener listener) {
        //選擇停車倒數時間
        TimePickerView pvTimer = new TimePickerBuilder(this, (date, v) ->
                notifyTimeSelected(listener, date, v)
        )
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.parseColor("#FFC8C8C8"))
                .setTitleColor(getResources().getColor(R.color.colorPrimary))
                .setCancelColor(getResources().getColor(R.color.colorPrimary))
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.ok))
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(false)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "",
                        getResources().getString(R.string.hour),
                        getResources().getString(R.string.minute),
                        "")
                .setOutSideColor(0)
                .build();
        // Seeds the picker with today's date at the given hour and minute; notifyTimeSelected
        // reads back only these two fields.
        Calendar calChooseTime = Calendar.getInstance();
        calChooseTime.set(Calendar.HOUR_OF_DAY, hour);
        calChooseTime.set(Calendar.MINUTE, minute);
        pvTimer.setDate(calChooseTime);
        pvTimer.show();
    }

    /**
     * Positive-button handler of the dialog shown by saveParkCountdown: hands this activity to
     * NotificationPermissions, then closes the dialog.
     */
    private void onNotificationDialogOk(DialogInterface dialogInterface, int i) {
        NotificationPermissions.openNotificationSettings(this);
        dialogInterface.dismiss();
    }

    /**
     * Builds four translate animations from the current layout. The map content and floor label
     * slide by the map offset, while the operation panel, two buttons and parking-time box slide
     * by y; hiding and showing use opposite pairs.
     */
    private class OperationPanelAnimator {
        /**
         * Duration shared by all four animations and by the photo view's own animate call, so
         * every moving part finishes together.
         */
        private int durationMs = 350;
        private TranslateAnimation mapHideAnim;
        private TranslateAnimation operationSlideDown;
        private TranslateAnimation mapRestoreAnim;
        private TranslateAnimation operationSlideUp;

        OperationPanelAnimator() {
            // Slides from the negative map offset back to 0 and keeps the end state with
            // fillAfter.
            mapHideAnim = new TranslateAnimation(
                    0, 0,
                    -mMoclMapContent.getOffset(), 0
            );
            mapHideAnim.setInterpolator(new DecelerateInterpolator());
            mapHideAnim.setDuration(durationMs);
            mapHideAnim.setFillAfter(true);
            mapHideAnim.setAnimationListener(
                    (AnimationCallbacks) animation -> onHideEndNoOp(animation));


            // Slide distance is 1.3 times the panel height, e.g. a 200 px panel gives 200 + 60 =
            // 260 px, which is more than the panel's own height.
            float y = mViewOperationContent.getHeight()
                    + mViewOperationContent.getHeight() * .6f / 2;
            operationSlideDown = new TranslateAnimation(
                    0, 0,
                    0, y
            );
            operationSlideDown.setInterpolator(new DecelerateInterpolator());
            operationSlideDown.setDuration(durationMs);
            // This animation has no fillAfter, so when its listener fires, shiftPanelsDown moves
            // the views by y with offsetTopAndBottom to keep them where the slide ended.
            operationSlideDown.setAnimationListener(
                    (AnimationCallbacks) animation -> {
                        shiftPanelsDown(y, animation);
                    });


            // Reverse of mapHideAnim: from 0 to the negative map offset, held with fillAfter.
            mapRestoreAnim = new TranslateAnimation(
                    0, 0,
                    0, -mMoclMapContent.getOffset()
            );
            mapRestoreAnim.setInterpolator(new DecelerateInterpolator());
            mapRestoreAnim.setDuration(durationMs);
            mapRestoreAnim.setFillAfter(true);
            mapRestoreAnim.setAnimationListener(
                    (AnimationCallbacks) animation -> onSlideEndNoOp(animation));


            // Starts y below and returns to 0; shiftPanelsUp moves the views up by the same y, so
            // their layout position matches the end of the slide.
            operationSlideUp = new TranslateAnimation(
                    0, 0,
                    y, 0
            );
            operationSlideUp.setInterpolator(new DecelerateInterpolator());
            operationSlideUp.setDuration(durationMs);
            operationSlideUp.setAnimationListener(
                    (AnimationCallbacks) animation -> {
                        shiftPanelsUp(y, animation);
                    });
            operationSlideUp.startNow();
        }

        /**
         * Uses the same int cast of y as shiftPanelsDown, so a hide followed by a show moves each
         * view down and back up by the same pixels, e.g. 260 each way.
         */
        private void shiftPanelsUp(float y, Animation animation) {
            mViewOperationContent.setVisibility(View.VISIBLE);
            mViewOperationContent.offsetTopAndBottom(-(int) y);

            mFabFullscreen.offsetTopAndBottom(-(int) y);
            mFabMapCenter.offsetTopAndBottom(-(int) y);
            mClParkingTime.offsetTopAndBottom(-(int) y);
        }

        /**
         * Listener body for mapRestoreAnim; fillAfter already keeps that animation's end position.
         */
        private static void onSlideEndNoOp(Animation animation) {

        }

        /**
         * Counterpart of shiftPanelsUp; both must move the same views by the same y, or the panels
         * would drift after a hide and show.
         */
        private void shiftPanelsDown(float y, Animation animation) {
            mViewOperationContent.setVisibility(View.VISIBLE);
            mViewOperationContent.offsetTopAndBottom((int) y);

            mFabFullscreen.offsetTopAndBottom((int) y);
            mFabMapCenter.offsetTopAndBottom((int) y);
            mClParkingTime.offsetTopAndBottom((int) y);
        }

        private static void onHideEndNoOp(Animation animation) {

        }

        /**
         * Starts the hide animations together; the floor label moves with the map content, and the
         * photo view runs its own animate with false.
         */
        void hidePanels() {
            mMoclMapContent.getMapContent().startAnimation(mapHideAnim);
            mViewOperationContent.startAnimation(operationSlideDown);
            mFabFullscreen.startAnimation(operationSlideDown);
            mFabMapCenter.startAnimation(operationSlideDown);
            mClParkingTime.startAnimation(operationSlideDown);
            mTvFloor.startAnimation(mapHideAnim);

            mIvTakePhoto.animate(durationMs, false);
        }

        void showPanels() {
            mMoclMapContent.getMapContent().startAnimation(mapRestoreAnim);
            mViewOperationContent.startAnimation(operationSlideUp);
            mFabFullscreen.startAnimation(operationSlideUp);
            mFabMapCenter.startAnimation(operationSlideUp);
            mClParkingTime.startAnimation(operationSlideUp);
            mTvFloor.startAnimation(mapRestoreAnim);

            mIvTakePhoto.animate(durationMs, true);
        }

        /**
         * Runs the restore animation with zero duration, so the map content and floor label jump
         * straight to their offset position; onLayoutChanged calls this once, after the first
         * layout.
         */
        void resetAnimations() {
            mapRestoreAnim.setDuration(0);
            mMoclMapContent.getMapContent().startAnimation(mapRestoreAnim);

            mapHideAnim.setDuration(0);
            mTvFloor.startAnimation(mapRestoreAnim);
        }
    }

    /**
     * save parking countdown to device
     */
    private void saveParkCountdown(LastPosInfo lastPosInfo, DeviceIPark device, int hour, int min) {
        //將使用者選擇的停車倒數時間放入lastPosInfo，再回寫
        long selectTimer = ((hour * 60 * 60) + (min * 60)) * 1000;
        // Picking 1 h 30 min gives (3600 + 1800) × 1000 = 5,400,000 ms; the largest picker value,
        // 23 h 59 min, is 86,340,000 ms and fits in an int.
        Timber.i("onTimePicker: hour=%s,min=%s,totalMs=%s", hour, min, selectTimer);
        // A zero selection cancels any running countdown, and the stored 0:00 then makes
        // countdownTask show the parking_time label.
        if (selectTimer != 0) {
            CountdownTimer.getInstance().start(selectTimer);
        } else {
            CountdownTimer.getInstance().cancel();
        }
        // The values go into the same LastPosInfo the picker was seeded from, and setDevice stores
        // the changed device so countdownTask reads it on its next tick.
        lastPosInfo.setParkCountdownHour(hour, min);
        DeviceRepository.getInstance().setDevice(device);    //save changes

        // After saving, asks the user to enable notifications when they are off; the countdown has
        // been saved either way.
        if (!NotificationPermissions.areNotificationsEnabled(this))
            new AlertDialog.Builder(this)
                    .setMessage(R.string.please_enable_notifications)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) ->
                            onNotificationDialogOk(dialogInterface, i))
                    .show();


    }

    /**
     * Static, so it holds no activity reference; only the hour and minute of the picked Date are
     * used, and a null listener makes the selection do nothing.
     */
    private static void notifyTimeSelected(TimePickListener listener, Date date, View view) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        if (listener != null) {
            listener.onSelect(hour, minute);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Bundle savedInstanceState) {
        // The map is set up first; the layout listener then waits for the operation panel's first
        // layout before resetting the animations.
        initMap(savedInstanceState);

        mViewOperationContent.addOnLayoutChangeListener(
                (LayoutChangeListener) changed -> onLayoutChanged(changed));
        mIvTakePhoto.setSmallPercent(0.67f);

        // Picks the distance label from the saved unit: metres for kilometre, yards for mile, and
        // any other value leaves the layout's text. onLocation uses the same setting for its
        // numbers.
        String unit = SettingsStore.getInstance().getSettings().getDistanceUnit();
        if (unit.equals(SettingsInfo.DISTANCE_UNIT_KILOMETER))
            mTvUnitDistance.setText(R.string.metres_unit);
        else if (unit.equals(SettingsInfo.DISTANCE_UNIT_MILE))
            mTvUnitDistance.setText(R.string.yards_unit);
    }

    /**
     * Posts work from the timer thread to the UI thread; when called on the UI thread,
     * runOnUiThread runs it at once.
     */
    private void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    private void onLayoutChanged(boolean isLayoutChanged) {
        // Runs the zero-duration reset only once, at the first layout change, when the panel has a
        // real height.
        if (isLayoutChanged && !layoutInitialized) {
            Timber.d("initView: OnLayoutChangeListener mRlOperationContent.height=%d",
                    mViewOperationContent.getHeight()
            );
            new OperationPanelAnimator().resetAnimations();
            layoutInitialized = true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind so the bound fields find their
        // views.
        setContentView(R.layout.activity_to_car_google);
        ButterKnife.bind(this);

        BarUtils.setStatusBarColor(this,
                getResources().getColor(R.color.titlebar), false);
        View contentLayout = findViewById(R.id.layout_content);

        BarUtils.addMarginTopEqualStatusBarHeight(contentLayout);
        BarUtils.setStatusBarLightMode(this, true);
        initView(savedInstanceState);
        // The timer starts only after initView because its task writes to the bound views; delay 0
        // makes the first tick immediate, then one follows every 1000 ms.
        countdownTimer = new Timer(); //建立一個新的計數器
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @OnClick
    public void onEditClick() {
        // Opens the save-position screen chosen by MapHelper in edit mode; a RESULT_OK return
        // makes onActivityResult call showLastPosInfo.
        Class<?> clazz = MapHelper.getSavePosClass();
        super.startActivityForResult(
                new Intent(this, clazz)
                        .putExtra("START_MODE_KEY", "START_MODE_VALUE_EDIT_POSITION"),
                REQUEST_CODE_EDIT
        );
    }

    private void initMap(Bundle savedInstanceState) {

        // Map state saved under MapViewBundleKey by onSaveInstanceState is handed back to the
        // MapView; getMapAsync later calls onMapReady.
        Bundle bundle = null;
        if (savedInstanceState != null)
            bundle = savedInstanceState.getBundle("MapViewBundleKey");
        mMapView = findViewById(R.id.map_view);
        mMapView.onCreate(bundle);
        mMapView.getMapAsync(this);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void showLastPosInfo() {

        // Called from onMapReady and after a successful edit; it needs googleMap, so before the
        // map is ready it only disables the photo button and logs.
        DeviceIPark device = DeviceRepository.getInstance().getDevice();
        if (device != null) {
            LastPosInfo lastPosInfo = device.getLastPosInfo();
            if (lastPosInfo != null) {
                if (googleMap != null) {
                    double latitude = MyApplication.getInstance().getLocationProvider().getLatitude();
                    double longitude = MyApplication.getInstance().getLocationProvider().getLongitude();
                    // The camera centres on the current position from the location provider, not on
                    // the saved pin.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), defaultZoom));
                    // Removing the previous pin first makes repeated calls replace the marker
                    // rather than stack a second one.
                    if (marker != null) {
                        marker.remove();
                        marker = null;
                    }
                    LatLng pinPosition = new LatLng(
                            lastPosInfo.getLastLatitude(),
                            lastPosInfo.getLastLongitude()
                    );
                    MarkerOptions pinOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                MarkerUtils.createMarkerBitmap(this, R.drawable.ic_map_pin)
                            ))
                            .position(pinPosition);
                    marker = googleMap.addMarker(
                                pinOptions
                            );
                    // A null file name means no photo was saved: photo and floor are both hidden
                    // and the photo button is disabled.
                    String fileName = lastPosInfo.getLastPhotoFileName();
                    Timber.d("showLastPosInfo: fileName=%s, floor=%s", fileName, lastPosInfo.getLastFloor());
                    if (fileName != null) {
                        photoUri = Uri.fromFile(photoFile(fileName));
                        // photoUri's last path segment is fileName, so the same file is loaded. On
                        // IOException the photo is hidden and only the floor is shown.
                        try {
                            showPhotoAndFloor(
                                    BitmapUtils.loadBitmap(this,
                                            Uri.fromFile(photoFile(photoUri.getLastPathSegment()))),
                                    lastPosInfo.getLastFloor()
                            );
                            mLlClickPhoto.setEnabled(true);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            Timber.e(e1,"showLastPosInfo: FileNotFoundException");
                            mLlClickPhoto.setEnabled(false);
                            showPhotoAndFloor(null, lastPosInfo.getLastFloor());
                        }
                    } else {
                        mLlClickPhoto.setEnabled(false);
                        showPhotoAndFloor(null, null);
                    }
                } else {
                    mLlClickPhoto.setEnabled(false);
                    Timber.e("showLastPosInfo: lastPosInfo=null");
                }
            } else {
                mLlClickPhoto.setEnabled(false);
                Timber.e("showLastPosInfo: lastPosInfo=null");
            }
        } else {
            mLlClickPhoto.setEnabled(false);
            Timber.e("showLastPosInfo: getBindDevice=null");
        }

        // The photo panel keeps the state the user last toggled, and the touch listener is set
        // again on each call.
        mClPhotoContent.setVisibility(photoVisible ? View.VISIBLE : View.INVISIBLE);
        mLlClickPhoto.setOnTouchListener((view, motionEvent) -> onPhotoTouch(view, motionEvent));
    }

    /**
     * A null photo hides the image; a null or empty floor hides the label, removes its rounded
     * background and sets empty text so no old floor remains.
     */
    private void showPhotoAndFloor(Bitmap photo, String floor) {
        if (photo != null) {
            mIvTakePhoto.setVisibility(View.VISIBLE);
            mIvTakePhoto.setImageBitmap(photo);
        } else
            mIvTakePhoto.setVisibility(View.INVISIBLE);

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

    @SuppressLint("ClickableViewAccessibility")
    private boolean onPhotoTouch(View view, MotionEvent motionEvent) {
        // Toggles only on ACTION_DOWN and returns true for every event, so the view receives the
        // whole gesture and its pressed state is set by hand to match the panel.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (photoVisible) {
                view.setPressed(false);
                mClPhotoContent.setVisibility(View.INVISIBLE);
            } else {
                view.setPressed(true);
                mClPhotoContent.setVisibility(View.VISIBLE);
            }
            photoVisible = !photoVisible;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            showLastPosInfo();
            Timber.i(
                    "onActivityResult: requestCode=%d, resultCode=%d REQUEST_CODE_EDIT",
                    requestCode, resultCode
            );
        }
    }


    /**
     * Photos are resolved by file name inside the app's external Pictures directory.
     */
    private File photoFile(String fileName) {
        return new File(getPhotoDir(), fileName);
    }

    private File getPhotoDir() {
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    private void requestLocationPermission() {
        // Without fine location, the LOCATION group is requested; with it, the map's my-location
        // layer is turned on. onMapReady calls this once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.permission(PermissionConstants.LOCATION).request();

        } else {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Location.distanceBetween writes the distance in metres into results[0]; a one-element array
     * asks for the distance only, without bearings.
     */
    public double distanceMeters(double startLatitude,
                                 double startLongitude,
                                 double endLatitude,
                                 double endLongitude) {
        //這是算2個座標之間的距離
        float[] results = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
        return results[0];
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onLocation(Location location) {
        DeviceIPark deviceIPark = DeviceRepository.getInstance().getDevice();
        if (deviceIPark != null) {
            LastPosInfo lastPosInfo = deviceIPark.getLastPosInfo();
            if (lastPosInfo != null) {
                double currentLat = location.getLatitude();
                double currentLng = location.getLongitude();
                double lastLat = lastPosInfo.getLastLatitude();
                double lastLng = lastPosInfo.getLastLongitude();
                // A saved coordinate of exactly 0.0 on either axis shows a distance of 0 instead
                // of a measured one.
                if (lastLat == 0.0 || lastLng == 0.0) {
                    mTvDistance.setText("0");
                } else {
                    double distanceMeters = distanceMeters(
                            currentLat, currentLng,
                            lastLat, lastLng
                    );
                    String unit = SettingsStore.getInstance().getSettings().getDistanceUnit();
                    // Kilometre keeps metres, matching the metres label; mile converts to yards at
                    // 1.0936133 per metre, e.g. 100 m becomes 109.36. An unknown unit is logged
                    // and metres are shown.
                    if (unit.equals(SettingsInfo.DISTANCE_UNIT_KILOMETER))
                        distanceMeters *= 1;
                    else if (unit.equals(SettingsInfo.DISTANCE_UNIT_MILE))
                        distanceMeters *= 1.0936133;
                    else {
                        Timber.e("onMyLocationChange: UNKNOWN unit=%s", unit);
                    }
                    // The cast to long drops the fraction, so 109.36 is shown as 109.
                    mTvDistance.setText(String.valueOf((long) distanceMeters));
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map is stored first because requestLocationPermission and showLastPosInfo both need
        // it; since the listener is registered here, distances update only after the map exists.
        this.googleMap = googleMap;
        requestLocationPermission();

        Timber.i("onMapReady: %s", this.googleMap);
        MyApplication.getInstance().getGoogleLocationProvider().setLocationListener(this);
        showLastPosInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a bundle already under the key, or creates one, so the MapView always writes
        // where initMap reads.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }

        mMapView.onSaveInstanceState(mapViewBundle);
    }

    /**
     * The MapView must receive each lifecycle call of the activity; pause and destroy reach it
     * before the activity's own super call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
        // Stops the timer so its task no longer posts to views, and clears the location listener
        // so the provider stops calling this activity.
        countdownTimer.cancel(); //刪除時將定時器一起刪除
        MyApplication.getInstance().getGoogleLocationProvider().setLocationListener(null);
    }

}
