/*
 * Drives the app's Google-map save-position and to-car activities under Robolectric, checking
 * their markers, camera targets, stored parking data, dialogs, started intents and notifications.
 * Before each test, setUp clears shared state, grants location permissions, stores a device whose
 * last position is the car spot, and feeds a first fix at the phone's spot. After each test,
 * tearDown destroys every controller that start recorded and cancels the singleton countdown.
 * Screens open through start, which idles the main looper so posted work has run before any
 * assertion. The DeviceRepository, SettingsStore, CountdownTimer and application location-provider
 * singletons carry state between the screens and the assertions.
 */
package com.fenvara.iparkpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvara.iparkpro.MapScreenSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvara.iparkpro.app.CountdownTimer;
import com.fenvara.iparkpro.app.LocationProvider;
import com.fenvara.iparkpro.app.MapHelper;
import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.SettingsStore;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.data.entity.SettingsInfo;
import com.fenvara.iparkpro.ui.SavePosGoogleActivity;
import com.fenvara.iparkpro.ui.ToCarGoogleActivity;
import com.fenvara.iparkpro.widget.MapOffsetConstrainLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.iparkpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/**
 * The Google save-position and to-car screens, opened under the default English locale the way
 * the app opens them (MapHelper's classes, the app's extras), with the phone's fixes fed through
 * Android's location service to the app's Google location provider.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleScreensTest {
    /**
     * The parked-car spot stored on the device in setUp. Marker, distance and share-text
     * expectations are all measured against it.
     */
    private static final double CAR_LAT = 51.5007;
    private static final double CAR_LNG = -0.1246;
    /**
     * The phone's own spot, fed as the first fix. The save screen's camera starts centred here.
     */
    private static final double MY_LAT = 51.5014;
    private static final double MY_LNG = -0.1419;

    private Application app;
    /**
     * Shadow of the system location manager, kept so a test can switch its GPS and network
     * providers on and off.
     */
    private ShadowLocationManager locationManager;
    /**
     * Controllers of every activity opened by start, in start order. tearDown destroys all of
     * them, and the recreate test reaches index 0 to rebuild the first screen.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Shared singletons outlive a single test, so they are reset before this test stores its
        // device or feeds a fix.
        resetSharedState();
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The Google provider retries its start every 3.5 s until location is granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceIPark device = new DeviceIPark("AA:BB:CC:DD:EE:FF", "iPark", "11:22:33:44:55:66");
        // The car spot is set through newLastPosInfo and setNewPosition before the device is
        // stored. Every screen reads this stored device.
        device.newLastPosInfo().setNewPosition(CAR_LAT, CAR_LNG);
        DeviceRepository.getInstance().setDevice(device);
        // The starting fix is fed before any screen opens, so both screens and the location
        // provider already hold MY_LAT and MY_LNG.
        fix(MY_LAT, MY_LNG, 10f);
    }

    @After
    public void tearDown() {
        destroyAll(started);
        // Cancelling the singleton countdown keeps a timer started in one test from running on
        // into the next.
        CountdownTimer.getInstance().cancel();
    }

    // ---- save position ----

    @Test
    public void savePositionNewModePinsStoredSpotWithMapOnMyFix() {
        // New mode shows exactly one marker at the stored car spot, centres the camera on the
        // phone's fix and hides the edit pin.
        SavePosGoogleActivity activity = startSavePos(newMode());

        List<Marker> markers = markers(activity);
        assertEquals(1, markers.size());
        assertEquals(CAR_LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(CAR_LNG, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(MY_LAT, map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_edit_position).getVisibility());
    }

    @Test
    public void savePositionEditModeWithWeakGpsSavesCentrePinWithResultOk() throws IOException {
        // The stored photo and floor must survive an edit-mode save; the floor "B2" is checked
        // again after saving.
        storePhotoAndFloor("B2");
        // Registers the beep raw resource with ShadowMediaPlayer, so a player given that resource
        // can be prepared under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.beep)),
                new ShadowMediaPlayer.MediaInfo());
        // The GPS_BAD extra produces the weak-accuracy prompt, no car marker and a visible centre
        // edit pin, as the next three lines assert.
        SavePosGoogleActivity activity = startSavePos(editMode().putExtra("GPS_BAD", true));

        assertEquals(app.getString(R.string.gps_accuracy_bad_prompt), dialogMessage());
        assertTrue(markers(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit_position).getVisibility());

        // The user drags the map under the centre pin.
        map(activity).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5033, -0.1196), 17f));
        // In edit mode, save stores the camera centre (51.5033, -0.1196), not the old car spot. It
        // also returns RESULT_OK, finishes the screen and starts the to-car screen.
        click(activity.findViewById(R.id.ll_save));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(51.5033, lastPos().getLastLatitude(), 1e-9);
        assertEquals(-0.1196, lastPos().getLastLongitude(), 1e-9);
        assertEquals("B2", lastPos().getLastFloor());
        assertTrue(activity.isFinishing());
        assertEquals(ToCarGoogleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savePositionPhotoFromCameraThenFloorIsSaved() throws IOException {
        // A capture activity is registered for ACTION_IMAGE_CAPTURE in the default category, so
        // the screen's capture intent has an activity to resolve to.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        SavePosGoogleActivity activity = startSavePos(newMode());

        click(activity.findViewById(R.id.ll_choose_photo));
        // In the photo list, item 0 is the camera, item 1 the gallery and item 2 removal, as the
        // three photo tests use them.
        chooseListItem(0);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.iparkpro.fileprovider", output.getAuthority());
        // The JPEG is written where the provider Uri points: the external pictures directory plus
        // the Uri's last path segment. The screen therefore finds a real file when the capture
        // returns.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        writeJpeg(photo);
        // The screen is recreated while the camera app is open.
        activity = (SavePosGoogleActivity) started.get(0).recreate().get();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_take_photo).getVisibility());
        pickWheel(0, 5); // B2
        assertEquals("B2", ((TextView) activity.findViewById(R.id.tv_floor)).getText().toString());
        // A second shot, cancelled, keeps the first photo.
        click(activity.findViewById(R.id.ll_choose_photo));
        chooseListItem(0);
        // A cancelled second capture leaves the first photo's file name in place; the save below
        // still stores it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(activity.findViewById(R.id.ll_save));

        assertEquals(photo.getName(), lastPos().getLastPhotoFileName());
        assertEquals("B2", lastPos().getLastFloor());
    }

    @Test
    public void savePositionPhotoFromGalleryIsCopiedAndSaved() throws IOException {
        SavePosGoogleActivity activity = startSavePos(newMode());
        // The gallery source sits in the cache directory and is handed back as a file Uri, as a
        // picker result would be.
        File picked = new File(app.getCacheDir(), "gallery.jpg");
        writeJpeg(picked);

        click(activity.findViewById(R.id.ll_choose_photo));
        chooseListItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        pickWheel(0, 3); // G, preselected
        click(activity.findViewById(R.id.ll_save));

        // The picked image is copied into the pictures directory under the fixed name
        // pick_image_only_one. That name, not gallery.jpg, is what gets stored.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pick_image_only_one").isFile());
        assertEquals("pick_image_only_one", lastPos().getLastPhotoFileName());
        assertEquals("G", lastPos().getLastFloor());
    }

    @Test
    public void savePositionRemovePhotoClearsPhotoAndFloor() throws IOException {
        // Starts with a stored photo and floor "L1", so removal has something to clear and the
        // floor label shows L1 on open.
        storePhotoAndFloor("L1");
        SavePosGoogleActivity activity = startSavePos(newMode());
        assertEquals("L1", ((TextView) activity.findViewById(R.id.tv_floor)).getText().toString());

        click(activity.findViewById(R.id.ll_choose_photo));
        // Removing the photo also clears the floor: the label goes GONE, and after saving both the
        // stored photo name and the stored floor are null.
        chooseListItem(2);
        click(activity.findViewById(R.id.ll_save));

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_take_photo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_floor).getVisibility());
        assertNull(lastPos().getLastPhotoFileName());
        assertNull(lastPos().getLastFloor());
    }

    @Test
    public void savePositionExitDialogCancelDiscardsTheEdit() {
        SavePosGoogleActivity activity = startSavePos(editMode());
        map(activity).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5033, -0.1196), 17f));

        // Back in edit mode opens an exit dialog. Its negative button discards the dragged centre,
        // so the stored latitude stays CAR_LAT, the result is RESULT_CANCELED and no activity is
        // started.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the dialog click posted before the finishing state is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(CAR_LAT, lastPos().getLastLatitude(), 1e-9);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savePositionFullscreenTogglesPanelAndCentreGoesToMyFix() {
        SavePosGoogleActivity activity = startSavePos(newMode());
        View panel = activity.findViewById(R.id.view_operation_content);
        View centre = activity.findViewById(R.id.fab_map_center);
        int panelTop = panel.getTop();
        int centreTop = centre.getTop();
        // The panel's parent height is the bottom edge the panel must reach or pass when hidden in
        // fullscreen.
        int screenBottom = ((View) panel.getParent()).getHeight();
        // The map content is offset by the panel. The map shift is minus that offset while the
        // panel shows and 0 in fullscreen.
        int offset = ((MapOffsetConstrainLayout) activity.findViewById(R.id.mocl_map_content)).getOffset();
        assertTrue(offset > 0);
        assertEquals(-offset, mapShift(activity), 0f);

        click(activity.findViewById(R.id.fab_fullscreen));
        assertTrue(panel.getTop() >= screenBottom);
        // The centre button moves by exactly the panel's distance, so the two stay aligned through
        // the toggle.
        assertEquals(panel.getTop() - panelTop, centre.getTop() - centreTop);
        assertEquals(0f, mapShift(activity), 0f);

        click(activity.findViewById(R.id.fab_fullscreen));
        assertEquals(panelTop, panel.getTop());
        assertEquals(centreTop, centre.getTop());
        assertEquals(-offset, mapShift(activity), 0f);

        // A newer fix is fed and the camera moved away at zoom 12. Clicking centre must follow
        // this latest fix, not the setUp one.
        fix(51.5100, -0.1300, 10f);
        map(activity).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5033, -0.1196), 12f));
        click(centre);
        assertEquals(51.5100, map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals(-0.1300, map(activity).getCameraPosition().target.longitude, 1e-9);
    }

    // ---- to car ----

    @Test
    public void toCarPinsCarAndShowsDistanceInMetresThenYards() {
        ToCarGoogleActivity activity = startToCar();
        List<Marker> markers = markers(activity);
        assertEquals(1, markers.size());
        assertEquals(CAR_LAT, markers.get(0).getPosition().latitude, 1e-9);

        // This fix sits due north of the car, on the same longitude.
        fix(51.5100, -0.1246, 10f);
        float[] metres = new float[1];
        // The expected value uses Android's distanceBetween truncated to a long, matching the
        // screen's whole-number text.
        Location.distanceBetween(51.5100, -0.1246, CAR_LAT, CAR_LNG, metres);
        TextView distance = activity.findViewById(R.id.tv_distance);
        assertEquals(String.valueOf((long) metres[0]), distance.getText().toString());

        SettingsInfo settings = SettingsStore.getInstance().getSettings();
        // With the unit set to MILE the figure becomes yards: metres times 1.0936133, truncated. A
        // fresh fix is fed so the text is redrawn under the new setting.
        settings.setDistanceUnit("MILE");
        SettingsStore.getInstance().setSettings(settings);
        fix(51.5100, -0.1246, 10f);
        assertEquals(String.valueOf((long) (metres[0] * 1.0936133)), distance.getText().toString());
    }

    @Test
    public void toCarShowsZeroDistanceWithoutStoredSpot() {
        DeviceIPark device = DeviceRepository.getInstance().getDevice();
        // The stored spot becomes (0, 0), which the screen shows as a distance of "0" instead of
        // measuring from the fix.
        device.getLastPosInfo().setEditPosition(0, 0);
        DeviceRepository.getInstance().setDevice(device);
        ToCarGoogleActivity activity = startToCar();

        fix(51.5100, -0.1246, 10f);
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void toCarShowsElapsedParkingTime() throws InterruptedException {
        ToCarGoogleActivity activity = startToCar();

        // awaitText matches against a regex. "00:00:0\d" accepts any elapsed time under ten
        // seconds since the screen opened.
        awaitText(activity.findViewById(R.id.tv_park_time), "00:00:0\\d");
        assertEquals(app.getString(R.string.parking_time),
                ((TextView) activity.findViewById(R.id.tv_park_time_countdown)).getText().toString());
    }

    @Test
    public void toCarTimePickerStartsTheCountdown() throws InterruptedException {
        ToCarGoogleActivity activity = startToCar();

        // Picks 1 hour 30 minutes, which must be stored on the last position and must schedule the
        // singleton countdown.
        pickCountdown(activity, 1, 30);

        assertEquals(1, lastPos().getHourParkCountdown());
        assertEquals(30, lastPos().getMinuteParkCountdown());
        assertNotNull(CountdownTimer.getInstance().getScheduledTime());
        // Accepts 01:30:00 or 01:29:5x, allowing up to ten seconds of real time passing on the
        // timer thread.
        awaitText(activity.findViewById(R.id.tv_park_time_countdown), "01:(29:5\\d|30:00)");
    }

    @Test
    public void toCarNotificationsOffPromptOpensNotificationSettings() {
        // With notifications disabled, picking a countdown shows the enable prompt. Its positive
        // button opens this package's app notification settings.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ToCarGoogleActivity activity = startToCar();

        pickCountdown(activity, 0, 45);
        assertEquals(app.getString(R.string.please_enable_notifications), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void countdownEndPostsAlarmWithSoundOnlyWhenAlarmSettingIsOn() throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SettingsInfo settings = SettingsStore.getInstance().getSettings();
        // With alarm notifications off, a short countdown ends without posting notification 1012.
        // Turning the setting on then posts it.
        settings.setAbleAlarmNotification(false);
        SettingsStore.getInstance().setSettings(settings);
        CountdownTimer.getInstance().start(10);
        awaitCountdownEnd();
        assertNull(shadowOf(manager).getNotification(1012));

        settings.setAbleAlarmNotification(true);
        SettingsStore.getInstance().setSettings(settings);
        CountdownTimer.getInstance().start(10);
        awaitCountdownEnd();

        Notification alarm = shadowOf(manager).getNotification(1012);
        assertNotNull(alarm);
        assertEquals(app.getString(R.string.park_time_end_notification_prompt), shadowOf(alarm).getContentText().toString());
        // The sound belongs to the notification channel, so the channel is looked up by the
        // alarm's channel id. It must point at the birdnoise raw resource.
        Uri sound = manager.getNotificationChannel(alarm.getChannelId()).getSound();
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.birdnoise, String.valueOf(sound));
        // The alarm's content intent reopens the to-car screen.
        Intent opens = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(ToCarGoogleActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void toCarEditedPositionRedrawsThePin() {
        ToCarGoogleActivity toCar = startToCar();
        // The edit button starts the save screen in edit mode. Robolectric does not launch it, so
        // the test starts that intent itself.
        click(toCar.findViewById(R.id.rl_edit));
        Intent edit = shadowOf(toCar).getNextStartedActivity();
        assertEquals(SavePosGoogleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("START_MODE_VALUE_EDIT_POSITION", edit.getStringExtra("START_MODE_KEY"));

        SavePosGoogleActivity savePos = startSavePos(edit);
        map(savePos).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5033, -0.1196), 17f));
        click(savePos.findViewById(R.id.ll_save));
        // The save screen's result code is delivered back to the to-car screen with the same
        // request intent. The to-car screen then redraws its single marker at the new centre.
        shadowOf(toCar).receiveResult(edit, shadowOf(savePos).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        List<Marker> markers = markers(toCar);
        assertEquals(1, markers.size());
        assertEquals(51.5033, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(-0.1196, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void toCarSharesThePosition() {
        ToCarGoogleActivity activity = startToCar();
        click(activity.findViewById(R.id.fab_share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The coordinates appear as float strings, so the expected values are cast from double to
        // float. The share text is the failure message.
        assertTrue(text, text.contains(String.valueOf((float) CAR_LAT)) && text.contains(String.valueOf((float) CAR_LNG)));
    }

    // ---- the location providers beneath ----

    @Test
    public void providerSwitchFollowsMapType() {
        // The application-wide provider already holds setUp's fix before any screen starts.
        LocationProvider provider = MyApplication.getInstance().getLocationProvider();
        assertEquals(MY_LAT, provider.getLatitude(), 1e-9);
        Locale english = Locale.getDefault();
        try {
            // Under Chinese the AMap provider is started and the Google one stopped.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // start is called again under the Chinese locale. The new fix still arrives through
            // the location manager and is reported by the provider.
            provider.start();
            fix(51.6000, -0.2000, 10f);
            assertEquals(51.6000, provider.getLatitude(), 1e-9);
        } finally {
            // The locale is restored in finally, so a failing assertion cannot leave Chinese set
            // for later tests.
            Locale.setDefault(english);
        }
        // Without another start, the readings return to setUp's fix once the locale is English
        // again. What the provider reports therefore follows the current locale.
        assertEquals(MY_LAT, provider.getLatitude(), 1e-9);
        assertEquals(MY_LNG, provider.getLongitude(), 1e-9);
    }

    @Test
    public void googleProviderIsWeakUntilLocationIsAvailable() {
        LocationProvider provider = MyApplication.getInstance().getLocationProvider();
        // It is not weak at first, because setUp fed a fix while both providers were enabled.
        assertFalse(provider.isGpsWeak());

        // Disabling both GPS and network makes the provider weak once the looper idles.
        // Re-enabling GPS alone is enough to clear it.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.isGpsWeak());

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(provider.isGpsWeak());
    }

    // ---- helpers ----

    private Intent newMode() {
        // The class comes from MapHelper, as the app opens it; under the English default it is the
        // Google save screen the tests cast to.
        return new Intent().setClass(app, MapHelper.getSavePosClass())
                .putExtra("START_MODE_KEY", "START_MODE_VALUE_NEW_POSITION");
    }

    private Intent editMode() {
        return new Intent().setClass(app, MapHelper.getSavePosClass())
                .putExtra("START_MODE_KEY", "START_MODE_VALUE_EDIT_POSITION");
    }

    private SavePosGoogleActivity startSavePos(Intent intent) {
        return (SavePosGoogleActivity) start(MapHelper.getSavePosClass(), intent);
    }

    private ToCarGoogleActivity startToCar() {
        return (ToCarGoogleActivity) start(MapHelper.getToCarClass(), new Intent(app, MapHelper.getToCarClass()));
    }

    private Activity start(Class<?> cls, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        // The controller is recorded before idling, so tearDown still destroys it if idling
        // throws.
        started.add(controller);
        // Idling lets posted work, such as map readiness and location delivery, finish before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static MapView mapView(Activity activity) {
        return activity.findViewById(R.id.map_view);
    }

    private static GoogleMap map(Activity activity) {
        // A one-element array lets the callback hand out the map. The result stays null if idling
        // does not deliver the callback.
        GoogleMap[] ready = new GoogleMap[1];
        mapView(activity).getMapAsync(googleMap -> ready[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return ready[0];
    }

    /** The markers on the screen's map. */
    private static List<Marker> markers(Activity activity) {
        return map(activity).getMarkers();
    }

    /** Opens the countdown picker, turns its hour and minute wheels and confirms. */
    private static void pickCountdown(Activity activity, int hour, int minute) {
        click(activity.findViewById(R.id.cl_parking_time));
        // The dialog's decor view is searched for number pickers. Exactly two are expected, hour
        // first and then minute.
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = wheels(content);
        assertEquals(2, wheels.size());
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        // The confirm button is found by its "submit" tag, and the looper is idled so the
        // confirmation's posted work runs.
        content.findViewWithTag("submit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The countdown runs on its own timer thread. */
    private static void awaitCountdownEnd() throws InterruptedException {
        // Polls up to 60 times at 20 ms intervals, about 1.2 s, until the countdown clears its
        // scheduled time.
        for (int i = 0; i < 60 && CountdownTimer.getInstance().getScheduledTime() != null; i++) {
            Thread.sleep(20);
        }
        // One more 20 ms sleep gives the timer thread time after the scheduled time clears, before
        // the test reads the results.
        Thread.sleep(20);
        assertNull(CountdownTimer.getInstance().getScheduledTime());
    }

}
