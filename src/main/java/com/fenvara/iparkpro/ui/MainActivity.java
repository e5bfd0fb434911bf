/*
 * Main screen that shows the Bluetooth link to the parking device in one of four looks: searching
 * (ripple), connecting, connected, or error (ring fade and a tap-to-enable control). State arrives
 * through onEvent from EventDispatcher and is posted to the main thread. onResume replays it from
 * the application's stored previous and current states, while the Bluetooth and GPS receivers push
 * the error look or a GPS prompt. onCreate must bind views and build the ring animator before
 * registering those receivers, and onDestroy undoes each registration. Icon taps open settings,
 * sharing, or navigation to the last saved parking position.
 */
package com.fenvara.iparkpro.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.iparkpro.R;
import com.fenvara.ble.BluetoothUtils;
import com.fenvara.ble.callback.BluetoothStateCallback;
import com.fenvara.iparkpro.app.MapHelper;
import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.blcode.scan.BleScanChecker;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.data.entity.LastPosInfo;
import com.fenvara.iparkpro.event.Event;
import com.fenvara.iparkpro.event.EventDispatcher;
import com.fenvara.iparkpro.event.EventListener;
import com.fenvara.iparkpro.ui.event.IParkEvent;
import com.fenvara.iparkpro.ui.event.IParkEvent.IParkState;
import com.fenvara.iparkpro.ui.map.MapNavigator;
import com.fenvara.iparkpro.util.AppLogger;
import com.fenvara.iparkpro.util.ShareUtils;
import com.fenvara.iparkpro.util.gps.GpsStateReceiver;
import com.fenvara.iparkpro.widget.CircleRingView;
import com.fenvara.iparkpro.widget.CustomRippleBackground;

import java.util.List;

public class MainActivity extends AppCompatActivity implements EventListener {

    @BindView(R.id.rb_ripple)
    CustomRippleBackground mRbRipple;
    @BindView(R.id.crv_ring_view)
    CircleRingView mCrvRingView;
    @BindView(R.id.iv_settings)
    ImageView mIvSettings;
    @BindView(R.id.iv_bluetooth)
    ImageView mIvBluetooth;
    @BindView(R.id.iv_bluetooth_state)
    ImageView mIvBluetoothState;
    @BindView(R.id.tv_bluetooth_state)
    TextView mTvBluetoothState;
    @BindView(R.id.rl_content_bluetooth_state)
    RelativeLayout mRlContentBluetoothState;
    @BindView(R.id.rl_click_bluetooth_state)
    RelativeLayout mRlClickBluetoothState;
    @BindView(R.id.rl_click_take_me_to_car)
    RelativeLayout mRlClickTakeMeToCar;
    @BindView(R.id.iv_take_me_to_car)
    ImageView mIvTakeMeToCar;
    @BindView(R.id.tv_take_me_to_car)
    TextView mTvTakeMeToCar;

    @BindView(R.id.iv_music)
    ImageView mIvMusic;

    @BindView(R.id.iv_map)
    ImageView mIvMap;

    @BindView(R.id.iv_share)
    ImageView mIvShare;

    /**
     * Built in onCreate; onResume asks it whether Bluetooth and GPS are on.
     */
    private BleScanChecker scanChecker;

    /**
     * Drives the Bluetooth icon's fade in the error look. It is created in initViews, so every
     * state method that touches it needs onCreate to have run first.
     */
    private ValueAnimator ringAnimator;

    /**
     * Each callback changes the screen: the adapter turning on gives the searching look and a
     * reconnect, and turning off gives the error look.
     */
    private BluetoothStateCallback bluetoothCallback = new BluetoothStateCallback() {

        @Override
        public void onBluetoothOn() {
            // Ending the fade and dropping the tap handler first keeps the error-look controls
            // from lingering into the searching look.
            stopRingAnimation();
            showSearchingState(false);
            // Asks the application to reconnect to the bound device now that the adapter is on.
            MyApplication.getInstance().connectBindDevice(true);
            AppLogger.debug("onON: %s", "MainActivity");
        }

        @Override
        public void onBluetoothOff() {
            showErrorState();
        }
    };

    private GpsStateReceiver gpsStatusListener = new GpsStateReceiver() {

        @Override
        protected void onGpsStateChanged(boolean isEnabled) {
            // Only a switch to disabled prompts the user; turning GPS on needs no UI.
            if (!isEnabled) {
                showGpsDisabledPrompt(MainActivity.this);
            }
        }
    };

    /**
     * Ring animator update: copies the current value, from 0 to 1, onto the Bluetooth icon's
     * alpha.
     */
    private void applyAnimatedAlpha(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        mIvBluetooth.setAlpha(alpha);
    }

    private void openLocationSettings(Context context, DialogInterface dialog, int which) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked again at tap time, so if it was enabled in the meantime, OK just closes
        // the dialog.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // NEW_TASK lets the start work with a non-activity context as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void enableBluetooth(View view) {
        AppLogger.debug("onClick: %s", "mRlClickBluetoothState");
        // The result comes back through bluetoothCallback.onBluetoothOn, which resets this screen.
        BluetoothUtils.getBluetoothAdapter(this).enable();
    }

    /**
     * Searching look: the ripple is on, the ring is hidden and the state area is not tappable. The
     * take-me-to-car button shows only when a saved position exists, for example on DISCONNECTED
     * with a stored LastPosInfo.
     */
    private void showSearchingState(boolean saveLastPosition) {
        mRlClickBluetoothState.setClickable(false);
        mRbRipple.startRippleAnimation();
        mCrvRingView.setColor(getResources().getColor(R.color.bluetooth_connected));
        mCrvRingView.setVisibility(View.INVISIBLE);
        if (saveLastPosition) {
            mRlClickTakeMeToCar.setVisibility(View.VISIBLE);
        } else {
            mRlClickTakeMeToCar.setVisibility(View.INVISIBLE);
        }

        mIvBluetoothState.setImageResource(R.drawable.ic_search);
        mTvBluetoothState.setText(getResources().getString(R.string.bluetooth_searching));
        mTvBluetoothState.setTextColor(getResources().getColor(R.color.colorPrimary));
        mRlContentBluetoothState.setBackgroundResource(R.drawable.border_solid_round_max_white);
    }

    // Mirrors the container's pressed state onto its icon and label
    private boolean syncTakeMeToCarPressed(View view, MotionEvent motionEvent) {
        mTvTakeMeToCar.setPressed(view.isPressed());
        mIvTakeMeToCar.setPressed(view.isPressed());
        // Returning false leaves the touch unconsumed, so normal press handling and the click
        // still run.
        return false;
    }

    /**
     * Used by onEvent's DISCONNECTED case, which passes whether a saved parking position exists.
     */
    private void refreshSearchingState(boolean hasHistoryPosition) {
        showSearchingState(hasHistoryPosition);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        AppLogger.info("initView: %s", "MainActivity");
        mRlClickTakeMeToCar.setOnTouchListener((view, motionEvent) -> syncTakeMeToCarPressed(view, motionEvent));
        // Values from 0 to 1 become the icon's alpha; duration and repeat are set later by
        // showErrorState.
        ringAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        ringAnimator.addUpdateListener(animation -> applyAnimatedAlpha(animation));
    }

    private void showNotMyPositionPrompt() {
        // Shown from the map icon when there is no device or no saved position; its button only
        // dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.not_my_parking_position_prompt).setPositiveButton(R.string.known, (dialog, which) -> dismissDialog(dialog, which)).show();
    }

    /**
     * The connecting and connected looks differ only in icon and text: the ring is shown in the
     * connected color, the ripple is stopped and take-me-to-car is hidden.
     */
    private void showConnectingState() {
        mRlClickBluetoothState.setClickable(false);
        mRbRipple.stopRippleAnimation();
        mCrvRingView.setColor(getResources().getColor(R.color.bluetooth_connected));
        mCrvRingView.setVisibility(View.VISIBLE);
        mRlClickTakeMeToCar.setVisibility(View.INVISIBLE);
        mIvBluetoothState.setImageDrawable(null);
        mTvBluetoothState.setText(getResources().getString(R.string.bluetooth_connecting));
        mTvBluetoothState.setTextColor(Color.WHITE);
        mRlContentBluetoothState.setBackgroundResource(R.drawable.border_solid_round_max_bluetooth_connected);
    }

    private void showConnectedState() {
        mRlClickBluetoothState.setClickable(false);
        mRbRipple.stopRippleAnimation();
        mCrvRingView.setColor(getResources().getColor(R.color.bluetooth_connected));
        mCrvRingView.setVisibility(View.VISIBLE);
        mRlClickTakeMeToCar.setVisibility(View.INVISIBLE);
        mIvBluetoothState.setImageResource(R.drawable.ic_tick);
        mTvBluetoothState.setText(getResources().getString(R.string.bluetooth_connected));
        mTvBluetoothState.setTextColor(Color.WHITE);
        mRlContentBluetoothState.setBackgroundResource(R.drawable.border_solid_round_max_bluetooth_connected);
    }

    /**
     * end() stops the fade started by showErrorState, and removing the click handler means a tap
     * can no longer call enable().
     */
    private void stopRingAnimation() {
        ringAnimator.end();
        mRlClickBluetoothState.setClickable(false);
        mRlClickBluetoothState.setOnClickListener(null);
    }

    /**
     * Error look for when Bluetooth is off: the ring is highlighted and the state area becomes a
     * button that calls enableBluetooth.
     */
    private void showErrorState() {
        mRbRipple.stopRippleAnimation();
        mCrvRingView.highlight();
        mCrvRingView.setVisibility(View.VISIBLE);
        mRlClickTakeMeToCar.setVisibility(View.INVISIBLE);
        mIvBluetoothState.setImageResource(R.drawable.ic_settings_blue);
        mTvBluetoothState.setText(getResources().getString(R.string.bluetooth_errors));
        mTvBluetoothState.setTextColor(getResources().getColor(R.color.colorPrimary));
        mRlContentBluetoothState.setBackgroundResource(R.drawable.border_solid_round_max_white);
        mRlClickBluetoothState.setClickable(true);
        mRlClickBluetoothState.setOnClickListener(view -> enableBluetooth(view));
        // Each half-cycle takes 1200 ms. REVERSE makes the icon pulse from 0 to 1 and back without
        // a jump, and INFINITE keeps it going until stopRingAnimation or onDestroy.
        ringAnimator.setDuration(1200);
        ringAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ringAnimator.setRepeatMode(ValueAnimator.REVERSE);
        ringAnimator.start();
    }

    /**
     * Any Context works for launching settings; the dialog itself is attached to this activity.
     */
    public void showGpsDisabledPrompt(final Context context) {
        new AlertDialog.Builder(this).setMessage(R.string.please_enable_gps).setPositiveButton(R.string.ok, (dialog, which) -> openLocationSettings(context, dialog, which)).show();
    }

    @Override
    public void onEvent(Event event) {
        AppLogger.debug("onEasyEvent: %s", event);
        // Events of other types are ignored, and so are all events once the activity is finishing
        // or destroyed.
        IParkEvent vEvent = event instanceof IParkEvent ? (IParkEvent) event : null;
        if (vEvent != null && !isFinishing() && !isDestroyed()) {
            Runnable runnable;
            switch (vEvent.getState()) {
                case CONNECTED:
                    runnable = () -> showConnectedState();
                    break;
                case CONNECTING:
                    runnable = () -> showConnectingState();
                    break;
                case DISCONNECTED:
                    // Read on the calling thread and captured, so the UI runnable uses the value
                    // seen when the event arrived.
                    DeviceIPark deviceIPark = DeviceRepository.getInstance().getDevice();
                    boolean hasHistoryPosition = deviceIPark != null && deviceIPark.getLastPosInfo() != null;
                    runnable = () -> refreshSearchingState(hasHistoryPosition);
                    break;
                default:
                    // States without a look of their own change nothing on screen.
                    return;
            }
            // View changes are posted to the main thread, since events may arrive on another
            // thread.
            runOnUiThread(runnable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before initViews and before any receiver can call a state method.
        ButterKnife.bind(this);
        scanChecker = new BleScanChecker(this, BluetoothUtils.getBluetoothAdapter(this), (LocationManager) getSystemService(Context.LOCATION_SERVICE));
        initViews();
        EventDispatcher.getInstance().addListener(this);
        // Registered after initViews because onBluetoothOff reaches showErrorState, which needs
        // ringAnimator.
        this.bluetoothCallback.register(this);
        this.gpsStatusListener.register(this);

        // Asks for camera, location and storage together; granting them needs no further action.
        PermissionUtils.permission(PermissionConstants.CAMERA, PermissionConstants.LOCATION, PermissionConstants.STORAGE).callback(new PermissionUtils.FullCallback() {

            @Override
            public void onGranted(List<String> permissionsGranted) {

            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                String message = getResources().getString(R.string.please_grant_app_permissions) + "\n- " + getResources().getString(R.string.please_grant_app_permissions_camera) + "\n- " + getResources().getString(R.string.please_grant_app_permissions_location) + "\n- " + getResources().getString(R.string.please_grant_app_permissions_storage);
                // Every way out of this dialog (OK, Cancel or back) fires the dismiss listener and
                // exits the app; OK first opens this app's settings page.
                new AlertDialog.Builder(MainActivity.this).setMessage(message).setPositiveButton(R.string.ok, (dialog, which) -> onPermissionOk(dialog, which)).setNegativeButton(R.string.cancel, (dialog, which) -> onPermissionCancel(dialog, which)).setOnDismissListener(dialog -> onPermissionDialogDismiss(dialog)).show();
            }

            private static void onPermissionDialogDismiss(DialogInterface dialog) {
                AppUtils.exitApp();
            }

            private static void onPermissionCancel(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private static void onPermissionOk(DialogInterface dialog, int which) {
                AppUtils.launchAppDetailsSettings();
                dialog.dismiss();
            }
        }).request();
    }

    @Override
    protected void onDestroy() {
        // The endless error-state fade must not outlive the screen.
        ringAnimator.cancel();
        // Each registration from onCreate is undone so no callback reaches this destroyed screen.
        EventDispatcher.getInstance().removeListener(this);
        this.bluetoothCallback.unregister(this);
        this.gpsStatusListener.unregister(this);
        super.onDestroy();
    }

    @OnClick
    public void onImageClick(View view) {
        LastPosInfo lastPosInfo;
        // One handler serves the map, settings and share icons; other ids do nothing.
        switch(view.getId()) {
            case R.id.iv_map:
                lastPosInfo = null;
                DeviceIPark device = DeviceRepository.getInstance().getDevice();
                if (device != null) {
                    lastPosInfo = device.getLastPosInfo();
                    if (lastPosInfo != null) {
                        // The coordinates are narrowed to float for the navigator, which loses
                        // some of the double precision.
                        MapNavigator.startNaviMap(this, (float) lastPosInfo.getLastLatitude(), (float) lastPosInfo.getLastLongitude());
                    }
                }
                // Reached when there is no device or no saved position; in both cases lastPosInfo
                // stays null.
                if (lastPosInfo == null) {
                    showNotMyPositionPrompt();
                }
                break;
            case R.id.iv_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.iv_share:
                ShareUtils.showShareDialog(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the application's last known transition through onEvent so the screen matches
        // any state change missed while paused.
        IParkState preState = MyApplication.getInstance().getPreState();
        IParkState curState = MyApplication.getInstance().getCurState();
        onEvent(new IParkEvent(preState, curState));
        // Checked after the replay, which runs at once on this thread, so the error look replaces
        // a stale state look when Bluetooth is off.
        if (!scanChecker.isBluetoothEnabled()) {
            showErrorState();
        }
        // The prompt reappears on every resume while GPS stays off.
        if (!scanChecker.isGpsEnabled()) {
            showGpsDisabledPrompt(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.info("onStop: %s", "MainActivity");
    }

    @OnClick
    public void onTakeMeToCarClick() {
        // The map screen class is chosen by MapHelper, not fixed here.
        startActivity(new Intent(this, MapHelper.getToCarClass()));
    }
}
