/*
 * Drives the AMap save-position and to-car screens end to end under Robolectric. setUp stores a
 * device whose car stands at CAR_LAT/CAR_LNG and gives the phone a WGS-84 fix. Each test then
 * starts a screen through start, clicks its views, and checks the map, the stored position and
 * what is started next. The stored car position is shown and saved unchanged, while the phone's
 * own position reaches the map converted to GCJ-02, which is why camera checks compare against
 * MY_GCJ_* and not MY_*. Controllers are collected in started so tearDown can destroy them.
 */
package com.fenvara.iparkpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvara.iparkpro.MapScreenSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fenvara.iparkpro.app.CountdownTimer;
import com.fenvara.iparkpro.app.MapHelper;
import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.SettingsStore;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.data.entity.SettingsInfo;
import com.fenvara.iparkpro.app.LocationProvider;
import com.fenvara.iparkpro.ui.SavePosActivity;
import com.fenvara.iparkpro.ui.ToCarActivity;
import com.fenvara.iparkpro.widget.MapOffsetConstrainLayout;
import com.iparkpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


/**
 * The AMap save-position and to-car screens, opened under a Chinese locale the way the app opens
 * them (MapHelper's classes, the app's extras), with the phone's fixes fed through Android's
 * location service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AMapScreensTest {
    /**
     * The car position is stored and pinned exactly as given, so markers are compared to it within
     * 1e-9.
     */
    private static final double CAR_LAT = 31.2304;
    private static final double CAR_LNG = 121.4737;
    /** The phone's GPS fix (WGS-84), and where AMap's location gives it (GCJ-02, worked out beforehand). */
    private static final double MY_LAT = 31.2310;
    private static final double MY_LNG = 121.4745;
    /**
     * Compared with the fix above, GCJ-02 here lies about 0.00194° south and 0.00452° east:
     * 31.2310 − 0.001944 = 31.229056 and 121.4745 + 0.004520 = 121.479020.
     */
    private static final double MY_GCJ_LAT = 31.229056;
    private static final double MY_GCJ_LNG = 121.479020;

    private Application app;
    private ShadowLocationManager locationManager;
    /**
     * Holds every controller started in a test, in start order; the photo test recreates the first
     * one, and tearDown destroys them all.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        resetSharedState();
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        DeviceIPark device = new DeviceIPark("AA:BB:CC:DD:EE:FF", "iPark", "11:22:33:44:55:66");
        // The position goes on a fresh last-position record of the device, so every test starts
        // with the car parked at CAR_LAT/CAR_LNG.
        device.newLastPosInfo().setNewPosition(CAR_LAT, CAR_LNG);
        DeviceRepository.getInstance().setDevice(device);
        // The third argument sets the GPS strength: 10 here, like 8, is not weak, while 300 is, as
        // amapProviderFlagsWeakGps shows.
        fix(MY_LAT, MY_LNG, 10f);
    }

    @After
    public void tearDown() {
        destroyAll(started);
        // The countdown timer is a singleton that outlives the activities, so it is stopped here
        // separately, before it can run into the next test.
        CountdownTimer.getInstance().cancel();
    }

    // ---- save position ----

    @Test
    public void savePositionNewModePinsStoredSpotWithMapOnMyFix() {
        // In new mode the stored car spot is pinned, and the camera follows the phone rather than
        // the car.
        SavePosActivity activity = startSavePos(newMode());

        List<Marker> markers = map(activity).getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(CAR_LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(CAR_LNG, markers.get(0).getPosition().longitude, 1e-9);
        // Compared in GCJ-02 because the map receives the phone's fix converted, so 31.2310
        // arrives as 31.229056.
        assertEquals(MY_GCJ_LAT, map(activity).getCameraPosition().target.latitude, 1e-6);
        // The edit pencil shows only in edit mode.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_edit_position).getVisibility());
    }

    @Test
    public void savePositionEditModeWithWeakGpsSavesCentrePinWithResultOk() throws IOException {
        // A stored photo and floor B2 are in place before the screen opens, so saving has to keep
        // them.
        storePhotoAndFloor("B2");
        // The beep resource is registered with Robolectric's media player, which has no info for a
        // source unless it is added, so the screen can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.beep)),
                new ShadowMediaPlayer.MediaInfo());
        // GPS_BAD opens edit mode as if the fix were weak: a prompt appears, no pin is drawn, and
        // the map's centre becomes the chosen position.
        SavePosActivity activity = startSavePos(editMode().putExtra("GPS_BAD", true));

        assertEquals(app.getString(R.string.gps_accuracy_bad_prompt), dialogMessage());
        assertTrue(map(activity).getMapScreenMarkers().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_edit_position).getVisibility());

        // The user drags the map under the centre pin.
        map(activity).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2400, 121.4800), 17f));
        // Saving takes the camera target as it is, with no conversion, so 31.2400/121.4800 are
        // stored exactly.
        click(activity.findViewById(R.id.ll_save));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(31.2400, lastPos().getLastLatitude(), 1e-9);
        assertEquals(121.4800, lastPos().getLastLongitude(), 1e-9);
        // The floor stored beforehand survives an edit that did not touch it.
        assertEquals("B2", lastPos().getLastFloor());
        assertTrue(activity.isFinishing());
        // After saving, the screen finishes with RESULT_OK and opens the to-car screen.
        assertEquals(ToCarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savePositionPhotoFromCameraThenFloorIsSaved() throws IOException {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A camera activity answering ACTION_IMAGE_CAPTURE with the default category is
        // registered, so the capture intent resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        SavePosActivity activity = startSavePos(newMode());

        click(activity.findViewById(R.id.ll_choose_photo));
        // Item 0 of the photo list takes a photo, item 1 picks one from the gallery and item 2
        // removes the photo.
        chooseListItem(0);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is handed a content URI from the app's file provider; its last segment is the
        // file name under the external pictures directory.
        assertEquals("com.iparkpro.fileprovider", output.getAuthority());
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // Writes a picture into that file, as the camera would.
        writeJpeg(photo);
        // The screen is recreated while the camera app is open.
        activity = (SavePosActivity) started.get(0).recreate().get();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_take_photo).getVisibility());
        // Row 4 of wheel 0 reads B1, while row 3 reads G, the floor preselected when none is
        // stored.
        pickWheel(0, 4); // B1
        assertEquals("B1", ((TextView) activity.findViewById(R.id.tv_floor)).getText().toString());
        // A second shot, cancelled, keeps the first photo.
        click(activity.findViewById(R.id.ll_choose_photo));
        chooseListItem(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        click(activity.findViewById(R.id.ll_save));

        // The stored name is the camera file's own name, not a fixed one.
        assertEquals(photo.getName(), lastPos().getLastPhotoFileName());
        assertEquals("B1", lastPos().getLastFloor());
    }

    @Test
    public void savePositionPhotoFromGalleryIsCopiedAndSaved() throws IOException {
        SavePosActivity activity = startSavePos(newMode());
        File picked = new File(app.getCacheDir(), "gallery.jpg");
        writeJpeg(picked);

        click(activity.findViewById(R.id.ll_choose_photo));
        chooseListItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a file URI pointing at a picture in the cache directory.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        pickWheel(0, 3); // G, preselected
        click(activity.findViewById(R.id.ll_save));

        // The picked picture is copied into the pictures directory under the fixed name
        // pick_image_only_one, not under its own name.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pick_image_only_one").isFile());
        assertEquals("pick_image_only_one", lastPos().getLastPhotoFileName());
        assertEquals("G", lastPos().getLastFloor());
    }

    @Test
    public void savePositionRemovePhotoClearsPhotoAndFloor() throws IOException {
        // Photo and floor B2 are stored so the removal has something to clear; the floor view
        // shows B2 when the screen opens.
        storePhotoAndFloor("B2");
        SavePosActivity activity = startSavePos(newMode());
        assertEquals("B2", ((TextView) activity.findViewById(R.id.tv_floor)).getText().toString());

        click(activity.findViewById(R.id.ll_choose_photo));
        // Item 2 removes the photo and the floor with it; the floor view is then hidden (GONE)
        // rather than left blank.
        chooseListItem(2);
        click(activity.findViewById(R.id.ll_save));

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_take_photo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_floor).getVisibility());
        assertNull(lastPos().getLastPhotoFileName());
        assertNull(lastPos().getLastFloor());
    }

    @Test
    public void savePositionExitDialogCancelDiscardsTheEdit() {
        SavePosActivity activity = startSavePos(editMode());
        // The camera moves as if the user had dragged the pin, so cancelling has an edit to throw
        // away.
        map(activity).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2400, 121.4800), 17f));

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button discards the edit; its handler runs on the main looper, which is
        // drained next before anything is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The stored position is still the car position from setUp, so nothing of the drag was
        // stored.
        assertEquals(CAR_LAT, lastPos().getLastLatitude(), 1e-9);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // No to-car screen is opened after a discard.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savePositionFullscreenTogglesPanelAndCentreGoesToMyFix() {
        SavePosActivity activity = startSavePos(newMode());
        View panel = activity.findViewById(R.id.view_operation_content);
        View centre = activity.findViewById(R.id.fab_map_center);
        int panelTop = panel.getTop();
        int centreTop = centre.getTop();
        int screenBottom = ((View) panel.getParent()).getHeight();
        // The layout's offset lifts the map centre above the panel, so the map is shifted by
        // −offset while the panel shows.
        int offset = ((MapOffsetConstrainLayout) activity.findViewById(R.id.mocl_map_content)).getOffset();
        assertTrue(offset > 0);
        assertEquals(-offset, mapShift(activity), 0f);

        click(activity.findViewById(R.id.fab_fullscreen));
        // In fullscreen the panel slides at least to the parent's bottom edge, and the centre
        // button moves by the same distance, staying attached to it.
        assertTrue(panel.getTop() >= screenBottom);
        assertEquals(panel.getTop() - panelTop, centre.getTop() - centreTop);
        // With the panel gone, the map is no longer shifted.
        assertEquals(0f, mapShift(activity), 0f);

        click(activity.findViewById(R.id.fab_fullscreen));
        assertEquals(panelTop, panel.getTop());
        assertEquals(centreTop, centre.getTop());
        assertEquals(-offset, mapShift(activity), 0f);

        // A new phone fix elsewhere, with the camera sent away at zoom 12, so the centre button
        // has to bring the camera back.
        fix(31.2330, 121.4760, 10f);
        map(activity).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2400, 121.4800), 12f));
        click(centre);
        // The new fix converted: 31.2330 − 0.001947 = 31.231053 and 121.4760 + 0.004516 =
        // 121.480516.
        assertEquals(31.231053, map(activity).getCameraPosition().target.latitude, 1e-6);
        assertEquals(121.480516, map(activity).getCameraPosition().target.longitude, 1e-6);
    }

    // ---- to car ----

    @Test
    public void toCarPinsCarAndShowsDistanceInMetresThenYards() {
        ToCarActivity activity = startToCar();
        List<Marker> markers = map(activity).getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(CAR_LAT, markers.get(0).getPosition().latitude, 1e-9);

        // This WGS-84 fix reaches the screen as GCJ-02 31.238062/121.478224, and the distance is
        // measured from that point to the stored car.
        fix(31.2400, 121.4737, 10f);
        float[] metres = new float[1];
        Location.distanceBetween(31.238062, 121.478224, CAR_LAT, CAR_LNG, metres);
        TextView distance = activity.findViewById(R.id.tv_distance);
        // The text shows whole metres truncated by the cast, so 215.9 would show as 215.
        assertEquals(String.valueOf((long) metres[0]), distance.getText().toString());

        SettingsInfo settings = SettingsStore.getInstance().getSettings();
        settings.setDistanceUnit("MILE");
        // MILE switches the displayed distance to yards.
        SettingsStore.getInstance().setSettings(settings);
        // The same fix is fed again so the distance is written once more in the new unit.
        fix(31.2400, 121.4737, 10f);
        // Metres times 1.0936133 yards per metre, truncated; for example, 200 m gives 218.
        assertEquals(String.valueOf((long) (metres[0] * 1.0936133)), distance.getText().toString());
    }

    @Test
    public void toCarShowsElapsedParkingTime() throws InterruptedException {
        ToCarActivity activity = startToCar();
        TextView parkTime = activity.findViewById(R.id.tv_park_time);

        // Waits until the elapsed time reads between 00:00:00 and 00:00:09.
        awaitText(parkTime, "00:00:0\\d");
        // While no countdown is set, the countdown label holds the parking_time text instead.
        assertEquals(app.getString(R.string.parking_time),
                ((TextView) activity.findViewById(R.id.tv_park_time_countdown)).getText().toString());
    }

    @Test
    public void toCarTimePickerStartsTheCountdown() throws InterruptedException {
        ToCarActivity activity = startToCar();

        // Opens the time picker, whose two wheels are hours and then minutes.
        click(activity.findViewById(R.id.cl_parking_time));
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = wheels(picker.getWindow().getDecorView());
        assertEquals(2, wheels.size());
        wheels.get(0).setValue(1);
        wheels.get(1).setValue(30);
        // The picker's confirm button is found by its tag "submit".
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();

        // Both wheel values are stored on the last position.
        assertEquals(1, lastPos().getHourParkCountdown());
        assertEquals(30, lastPos().getMinuteParkCountdown());
        // Accepts 01:30:00, or 01:29:50 to 01:29:59 once the countdown has ticked.
        awaitText(activity.findViewById(R.id.tv_park_time_countdown), "01:(29:5\\d|30:00)");
    }

    @Test
    public void toCarEditedPositionRedrawsThePin() {
        ToCarActivity toCar = startToCar();
        // The edit button starts SavePosActivity in edit mode for a result.
        click(toCar.findViewById(R.id.rl_edit));
        Intent edit = shadowOf(toCar).getNextStartedActivity();
        assertEquals(SavePosActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("START_MODE_VALUE_EDIT_POSITION", edit.getStringExtra("START_MODE_KEY"));

        // The test starts that edit screen itself from the intent the to-car screen sent, then
        // hands its result code back.
        SavePosActivity savePos = startSavePos(edit);
        map(savePos).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.2400, 121.4800), 17f));
        click(savePos.findViewById(R.id.ll_save));
        // Only the result code comes back, with no data, so the redrawn pin is taken from the
        // stored position.
        shadowOf(toCar).receiveResult(edit, shadowOf(savePos).getResultCode(), null);

        List<Marker> markers = map(toCar).getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(31.2400, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(121.4800, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void toCarSharesThePosition() {
        ToCarActivity activity = startToCar();
        click(activity.findViewById(R.id.fab_share));

        // Sharing goes through a chooser, whose wrapped intent holds the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The coordinates appear at float precision; for example, String.valueOf((float) 31.2304)
        // is "31.2304".
        assertTrue(text, text.contains(String.valueOf((float) CAR_LAT)) && text.contains(String.valueOf((float) CAR_LNG)));
    }

    // ---- the AMap location provider beneath ----

    @Test
    public void amapProviderKeepsLastGoodFixWhenLocatingFails() {
        // The application holds this provider, not an activity, and it already has the setUp fix
        // in GCJ-02.
        LocationProvider provider = MyApplication.getInstance().getLocationProvider();
        assertEquals(MY_GCJ_LAT, provider.getLatitude(), 1e-6);

        // With both providers switched off, no further fix can arrive.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The last good GCJ-02 position is kept rather than cleared.
        assertEquals(MY_GCJ_LAT, provider.getLatitude(), 1e-6);
        assertEquals(MY_GCJ_LNG, provider.getLongitude(), 1e-6);
    }

    @Test
    public void amapProviderFlagsWeakGps() {
        LocationProvider provider = MyApplication.getInstance().getLocationProvider();
        assertFalse(provider.isGpsWeak());

        // An accuracy of 300 marks GPS as weak, yet the fix is still taken: 31.2320 becomes
        // 31.230055 in GCJ-02.
        fix(31.2320, 121.4750, 300f);
        assertTrue(provider.isGpsWeak());
        assertEquals(31.230055, provider.getLatitude(), 1e-6);

        fix(31.2321, 121.4751, 8f);
        // A good fix with an accuracy of 8 clears the flag again.
        assertFalse(provider.isGpsWeak());
    }

    // ---- helpers ----

    private Intent newMode() {
        // The screen class is resolved through MapHelper, as the app does, with the mode passed
        // under START_MODE_KEY.
        return new Intent().setClass(app, MapHelper.getSavePosClass())
                .putExtra("START_MODE_KEY", "START_MODE_VALUE_NEW_POSITION");
    }

    private Intent editMode() {
        return new Intent().setClass(app, MapHelper.getSavePosClass())
                .putExtra("START_MODE_KEY", "START_MODE_VALUE_EDIT_POSITION");
    }

    private SavePosActivity startSavePos(Intent intent) {
        return (SavePosActivity) start(MapHelper.getSavePosClass(), intent);
    }

    private ToCarActivity startToCar() {
        return (ToCarActivity) start(MapHelper.getToCarClass(), new Intent(app, MapHelper.getToCarClass()));
    }

    /**
     * setup takes the activity through create, start, resume and visible, so its views are laid
     * out before the test reads them. The controller is kept for tearDown and for recreate.
     */
    private Activity start(Class<?> cls, Intent intent) {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static AMap map(Activity activity) {
        // Each screen's AMap is taken from its map_view.
        return ((MapView) activity.findViewById(R.id.map_view)).getMap();
    }

}
