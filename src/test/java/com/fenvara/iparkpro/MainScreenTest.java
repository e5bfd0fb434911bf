/*
 * Drives the main activity under Robolectric, with Bluetooth and the GPS provider both switched on
 * before each test, so each test changes only the case it checks. Most tests start the screen
 * through startMain, which can grant every permission first. They press buttons through click,
 * which runs the main looper so posted work and dialogs exist before the asserts. Results are read
 * from the status text, from the latest dialog, or from the next activity the shadow application
 * recorded as started. The static helpers here (storing a device, installing a map app, reading a
 * dialog message) are imported by the other screen tests of this package.
 */
package com.fenvara.iparkpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.UtilsTransActivity;

import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.event.EventDispatcher;
import com.fenvara.iparkpro.ui.MainActivity;
import com.fenvara.iparkpro.ui.SettingsActivity;
import com.fenvara.iparkpro.ui.ToCarGoogleActivity;
import com.fenvara.iparkpro.ui.event.IParkEvent;
import com.fenvara.iparkpro.ui.event.IParkEvent.IParkState;
import com.fenvara.iparkpro.widget.CustomLayoutConstraintLayout;
import com.iparkpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The main screen as the splash opens it: connection states, the GPS and permission prompts and
 * its four buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Granting all five before the activity is created keeps the screen from asking for
     * permissions at start. NavigationSettingsTest grants the same array. The denial test expects
     * one line for each group these cover: camera, location and storage.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    /**
     * Tests flip this adapter's enabled flag through its shadow to reach or leave the
     * Bluetooth-error state.
     */
    private BluetoothAdapter adapter;
    /**
     * Kept so a test can drive later lifecycle steps, such as pause and resume, on the activity
     * that startMain built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enabled by default, so the status starts at searching rather than error; tests that need
        // the error turn it off themselves.
        shadowOf(adapter).setEnabled(true);
        // Keeps the enable-GPS prompt from showing at start; the GPS test switches the provider
        // off only after the screen is up.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds the activity through create, start, resume and visible with an explicit intent. When
     * grant is false nothing is granted, so the screen asks for permissions through another
     * activity, which deniedPermissionsShowOneDialogListingAllThree picks up.
     */
    private MainActivity startMain(boolean grant) {
        if (grant) {
            // Must happen before setup, because the permission check runs while the activity
            // starts.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        return controller.get();
    }

    /**
     * Runs every task already queued on the main looper, so posted clicks, dialogs and status
     * updates land before an assert reads them.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the view up by id, so an id missing from the current layout fails with a
     * NullPointerException rather than a silent no-op.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Saves a bound device whose last position is the given point. The map and take-me-to-car
     * paths read it from the repository, so call this before startMain.
     */
    static void storeDeviceAt(double lat, double lng) {
        DeviceIPark device = new DeviceIPark("AA:BB:CC:DD:EE:FF", "iPark", "11:22:33:44:55:66");
        device.newLastPosInfo().setNewPosition(lat, lng);
        DeviceRepository.getInstance().setDevice(device);
    }

    /** A map app whose activity takes VIEW intents of its scheme. */
    static void installApp(String pkg, String scheme) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Any class name works here: the filter added below is what makes a VIEW intent with this
        // scheme resolve to the package.
        ComponentName component = new ComponentName(pkg, pkg + ".NaviActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit activity intent only matches filters that include CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Reads the text the dialog got as its message; mapButtonWithoutPositionShowsPrompt reads the
     * title from alertTitle instead.
     */
    static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void statusFollowsConnectionAndBluetoothErrorTapEnablesBluetooth() {
        MainActivity main = startMain(true);
        TextView status = main.findViewById(R.id.tv_bluetooth_state);
        assertEquals(app.getString(R.string.bluetooth_searching), status.getText().toString());

        // The application callback alone moves the text to connecting, with no event dispatched.
        MyApplication.getInstance().onIParkConnecting();
        assertEquals(app.getString(R.string.bluetooth_connecting), status.getText().toString());
        // No idle follows, so the assert right after shows the dispatched CONNECTING to CONNECTED
        // event reaches the view synchronously.
        EventDispatcher.getInstance().dispatch(new IParkEvent(IParkState.CONNECTING, IParkState.CONNECTED));
        assertEquals(app.getString(R.string.bluetooth_connected), status.getText().toString());

        shadowOf(adapter).setEnabled(false);
        // The adapter state is read again on resume, so a pause-resume cycle is what shows the
        // error after Bluetooth goes off.
        controller.pause().resume();
        assertEquals(app.getString(R.string.bluetooth_errors), status.getText().toString());
        // Tapping the status row while in the error state turns the adapter back on.
        click(main, R.id.rl_click_bluetooth_state);
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void bluetoothErrorFadeEndsWithTheScreen() throws Exception {
        shadowOf(adapter).setEnabled(false);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Robolectric caps an endless repeat, so the fade is looked at before any frame runs.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // ringAnimator is private and is reached by reflection, so renaming that field breaks this
        // test.
        Field ring = MainActivity.class.getDeclaredField("ringAnimator");
        ring.setAccessible(true);
        ValueAnimator fade = (ValueAnimator) ring.get(controller.get());
        assertTrue(fade.isStarted());
        // Destroying the screen has to stop the animator; an endless fade left running would
        // outlive the activity.
        controller.pause().stop().destroy();
        assertFalse(fade.isStarted());
    }

    /** The layout places its children again when one of them changes inside unchanged bounds. */
    @Test
    public void customLayoutRelaysChildrenWithinUnchangedBounds() {
        CustomLayoutConstraintLayout layout = new CustomLayoutConstraintLayout(app, null);
        View child = new View(app);
        layout.addView(child, new ConstraintLayout.LayoutParams(10, 10));
        // The first pass lays the child out 10 wide and the second widens it to 50, while the
        // parent stays exactly 100 by 100. The parent's bounds never change, so only the child's
        // request can cause the second placement.
        for (int width : new int[]{10, 50}) {
            child.getLayoutParams().width = width;
            child.requestLayout();
            layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 100, 100);
        }
        // A width of 50 shows the second layout placed the child again, even though layout was
        // called with the same 0, 0, 100, 100 bounds.
        assertEquals(50, child.getWidth());
    }

    @Test
    public void gpsTurnedOffPromptsAndOkOpensLocationSettings() {
        startMain(true);
        // GPS goes off only after start; the screen reacts to the provider change once the looper
        // runs.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.please_enable_gps), messageOf(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void deniedPermissionsShowOneDialogListingAllThree() {
        startMain(false);
        // The library asks through its own transparent activity; the user denies there.
        Activity requester = Robolectric.buildActivity(UtilsTransActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(requester).getLastRequestedPermission();
        // Every permission in the request is denied, whatever their count.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        requester.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idle();
        // All three groups must sit in a single dialog; separate dialogs would leave only the last
        // one in getLatestDialog, and the asserts would fail.
        String message = messageOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(message.contains(app.getString(R.string.please_grant_app_permissions_camera)));
        assertTrue(message.contains(app.getString(R.string.please_grant_app_permissions_location)));
        assertTrue(message.contains(app.getString(R.string.please_grant_app_permissions_storage)));
    }

    @Test
    public void mapButtonWithoutPositionShowsPrompt() {
        MainActivity main = startMain(true);
        // No device is stored in this test, so there is no parking position to navigate to.
        click(main, R.id.iv_map);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.not_my_parking_position_prompt), title.getText().toString());
        // Nothing is launched: the prompt takes the place of navigation.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mapButtonNavigatesToStoredSpot() throws Exception {
        // Google Maps is the only navigation app installed, so the map button hands the stored
        // spot to it.
        installApp("com.google.android.apps.maps", "google.navigation");
        storeDeviceAt(31.2304, 121.4737);
        MainActivity main = startMain(true);
        click(main, R.id.iv_map);
        Intent navigation = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        // The coordinates arrive unchanged in the google.navigation URI, the same passthrough
        // NavigationSettingsTest checks for this target.
        assertEquals("google.navigation:q=31.2304,121.4737", navigation.getDataString());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity main = startMain(true);
        click(main, R.id.iv_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareButtonOffersTheAppThroughAChooser() {
        MainActivity main = startMain(true);
        click(main, R.id.iv_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void takeMeToCarShowsWithStoredSpotAndOpensToCarScreen() {
        storeDeviceAt(31.2304, 121.4737);
        MainActivity main = startMain(true);
        // With a spot stored before start, the take-me-to-car row is shown as soon as the screen
        // is up.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_click_take_me_to_car).getVisibility());
        click(main, R.id.rl_click_take_me_to_car);
        assertEquals(ToCarGoogleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
