/*
 * Tests MapNavigator's choice of navigation app and its coordinate conversions, along with the
 * settings screen reached from the main screen. setUp grants all permissions, so the main activity
 * opens without asking first. Each test installs its map apps with installApp, and navigateWith
 * writes the chosen type to SettingsStore before navigating. navigateWith pulls the destination
 * out of the launched intent's URI whatever the app's format, so the conversion tests compare
 * numbers only. Settings tests press the main screen's settings button, build SettingsActivity
 * from the intent that click started, then drive its rows and check both the label and the stored
 * settings.
 */
package com.fenvara.iparkpro;

import static com.fenvara.iparkpro.MainScreenTest.click;
import static com.fenvara.iparkpro.MainScreenTest.idle;
import static com.fenvara.iparkpro.MainScreenTest.installApp;
import static com.fenvara.iparkpro.MainScreenTest.messageOf;
import static com.fenvara.iparkpro.MainScreenTest.storeDeviceAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.SettingsStore;
import com.fenvara.iparkpro.data.entity.SettingsInfo;
import com.fenvara.iparkpro.ui.FeedbackActivity;
import com.fenvara.iparkpro.ui.MainActivity;
import com.fenvara.iparkpro.ui.SettingsActivity;
import com.fenvara.iparkpro.ui.map.MapNavigator;
import com.iparkpro.R;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Navigation handed to Google Maps, Baidu or Gaode, and the settings screen opened from the main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationSettingsTest {
    /**
     * Package names that installApp registers; installAll pairs each with the URI scheme its
     * activity accepts.
     */
    private static final String GOOGLE = "com.google.android.apps.maps";
    private static final String BAIDU = "com.baidu.BaiduMap";
    private static final String GAODE = "com.autonavi.minimap";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the main screen in openSettings starts without
        // a permission request.
        shadowOf(app).grantPermissions(MainScreenTest.PERMISSIONS);
    }

    /**
     * Installed as Google, Baidu, Gaode; the locale test shows the offered order does not follow
     * this install order.
     */
    private static void installAll() throws Exception {
        installApp(GOOGLE, "google.navigation");
        installApp(BAIDU, "bdapp");
        installApp(GAODE, "androidamap");
    }

    /**
     * The whole settings object is written back, so the store keeps the new map type along with
     * the other fields.
     */
    private static void chooseMap(String type) {
        SettingsInfo settings = SettingsStore.getInstance().getSettings();
        settings.setMapToType(type);
        SettingsStore.getInstance().setSettings(settings);
    }

    /** Navigates to 31.2304, 121.4737 and returns {lat, lng} of the destination handed over. */
    private double[] navigateWith(String type) {
        chooseMap(type);
        // Float arguments carry rounding error, which the 1e-4 tolerance in assertAt absorbs.
        MapNavigator.startNaviMap(app, 31.2304f, 121.4737f);
        String data = shadowOf(app).getNextStartedActivity().getDataString();
        // Groups 1 and 2 capture latitude and longitude after q=, latlng: or lat=, split by a
        // comma or &lon=, which covers each app's URI form.
        Matcher m = Pattern.compile("(?:q=|latlng:|lat=)([-\\d.]+)(?:,|&lon=)([-\\d.]+)").matcher(data);
        // On a miss, the whole data string becomes the failure message.
        assertTrue(data, m.find());
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
    }

    /**
     * 1e-4 degrees is about 11 m of latitude. Float error passes, but a skipped conversion does
     * not: the Gaode target expects 31.2285, not the 31.2304 that was given.
     */
    private static void assertAt(double lat, double lng, double[] actual) {
        assertEquals(lat, actual[0], 1e-4);
        assertEquals(lng, actual[1], 1e-4);
    }

    /**
     * Goes through the real settings button of the main screen, so it also checks that the click
     * starts an intent SettingsActivity can be built from.
     */
    private SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        click(main, R.id.iv_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void navigationFallsBackToFirstInstalledAppAndKeepsIt() throws Exception {
        // Gaode is installed first and Google second, yet Google is chosen, and the default
        // setting MAP_BAIDU names an app that is not installed. The fallback therefore follows
        // MapNavigator's own order, not install order.
        installApp(GAODE, "androidamap");
        installApp(GOOGLE, "google.navigation");
        MapNavigator.startNaviMap(app, 31.2304f, 121.4737f);
        assertEquals(GOOGLE, shadowOf(app).getNextStartedActivity().getPackage());
        // The app chosen as fallback is written back into the settings.
        assertEquals("MAP_GOOGLE", SettingsStore.getInstance().getSettings().getMapToType());
    }

    @Test
    public void noMapAppShowsToastAndLaunchesNothing() {
        MapNavigator.startNaviMap(app, 31.2304f, 121.4737f);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.not_available_map_app), toast.getText().toString());
        // With no app installed, the settings row shows the same not-available text as the toast.
        assertEquals(app.getString(R.string.not_available_map_app), text(openSettings(), R.id.tv_show_choose_map));
    }

    // The Google screens show WGS-84: Baidu gets BD-09, Gaode GCJ-02
    @Test
    public void conversionsFromGoogleMap() throws Exception {
        installAll();
        // The Google target takes the given coordinates unchanged.
        assertAt(31.2304, 121.4737, navigateWith("MAP_GOOGLE"));
        assertAt(31.2343, 121.4848, navigateWith("MAP_BAIDU"));
        assertAt(31.2285, 121.4782, navigateWith("MAP_AMAP"));
    }

    // The AMap screens show GCJ-02: Google gets WGS-84, Baidu BD-09
    @Test
    @Config(qualifiers = "zh-rCN")
    public void conversionsFromAMap() throws Exception {
        installAll();
        // Going back to WGS-84 moves the point opposite to the Gaode shift above: 31.2304 becomes
        // 31.2323 here, where it became 31.2285 there.
        assertAt(31.2323, 121.4692, navigateWith("MAP_GOOGLE"));
        assertAt(31.2363, 121.4802, navigateWith("MAP_BAIDU"));
        assertAt(31.2304, 121.4737, navigateWith("MAP_AMAP"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleOrdersBaiduGaodeGoogle() throws Exception {
        installAll();
        // Installed as Google, Baidu, Gaode, but under this locale the list starts with Baidu.
        assertEquals(Arrays.asList("MAP_BAIDU", "MAP_AMAP", "MAP_GOOGLE"), MapNavigator.getAvailableMapTypes(app));
    }

    @Test
    public void settingsDefaultAndPersist() {
        SettingsInfo settings = SettingsStore.getInstance().getSettings();
        // Defaults of a fresh store: kilometres, Baidu, and both notifications on.
        assertEquals("KILOMETER", settings.getDistanceUnit());
        assertEquals("MAP_BAIDU", settings.getMapToType());
        assertTrue(settings.isAbleLocationNotification());
        assertTrue(settings.isAbleAlarmNotification());
        settings.setDistanceUnit("MILE");
        settings.setAbleAlarmNotification(false);
        SettingsStore.getInstance().setSettings(settings);
        // Reading again after setSettings checks that the store kept both changes.
        SettingsInfo read = SettingsStore.getInstance().getSettings();
        assertEquals("MILE", read.getDistanceUnit());
        assertFalse(read.isAbleAlarmNotification());
    }

    @Test
    public void distanceUnitIsChosenAndStored() {
        SettingsActivity settings = openSettings();
        assertEquals(app.getString(R.string.kilometer_unit), text(settings, R.id.tv_show_distance_unit));
        click(settings, R.id.ll_click_distance_unit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.mile_unit), text(settings, R.id.tv_show_distance_unit));
        assertEquals("MILE", SettingsStore.getInstance().getSettings().getDistanceUnit());
    }

    @Test
    public void navigationAppListOffersOnlyInstalledApps() throws Exception {
        installApp(GOOGLE, "google.navigation");
        installApp(GAODE, "androidamap");
        SettingsActivity settings = openSettings();
        click(settings, R.id.ll_click_choose_map);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // Baidu is not installed, so there are only two rows, and Gaode comes before Google even
        // though Google was installed first.
        assertEquals(2, items.getCount());
        assertEquals(app.getString(R.string.gaode_map), items.getItem(0).toString());
        assertEquals(app.getString(R.string.google_map), items.getItem(1).toString());
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals("MAP_AMAP", SettingsStore.getInstance().getSettings().getMapToType());
        assertEquals(app.getString(R.string.gaode_map), text(settings, R.id.tv_show_choose_map));
        // A new SettingsActivity reads the choice from the store, which shows it persisted.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.gaode_map), text(reopened, R.id.tv_show_choose_map));
    }

    @Test
    public void forgetDeviceAsksThenUnbonds() {
        storeDeviceAt(31.2304, 121.4737);
        SettingsActivity settings = openSettings();
        // With a stored device, the row shows the bonded label.
        assertEquals(app.getString(R.string.has_been_bond), text(settings, R.id.tv_show_forget_device));
        click(settings, R.id.ll_click_forget_device);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.forget_device_prompt), messageOf(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the device from the repository and empties the row text.
        assertNull(DeviceRepository.getInstance().getDevice());
        assertEquals("", text(settings, R.id.tv_show_forget_device));
    }

    @Test
    public void forgetDeviceWhileLinkedOnlyInforms() {
        storeDeviceAt(31.2304, 121.4737);
        SettingsActivity settings = openSettings();
        // The connecting callback is enough for the screen to treat the device as linked.
        // Forgetting then only informs: the dialog closes and the device stays stored.
        MyApplication.getInstance().onIParkConnecting();
        click(settings, R.id.ll_click_forget_device);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.forget_device_unbond_prompt), messageOf(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNotNull(DeviceRepository.getInstance().getDevice());
    }

    // A checked switch means the notification is off
    @Test
    public void notificationSwitchesAreInvertedAndVersionShown() {
        SettingsActivity settings = openSettings();
        SwitchButton location = settings.findViewById(R.id.sb_location);
        assertFalse(location.isChecked());
        assertFalse(((SwitchButton) settings.findViewById(R.id.sb_alarm)).isChecked());
        location.toggle();
        // Looper time moves a full second forward, not just an idle, before the store is read, so
        // delayed work posted by the switch gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(location.isChecked());
        assertFalse(SettingsStore.getInstance().getSettings().isAbleLocationNotification());
        // Only the toggled setting changes; the alarm notification stays on.
        assertTrue(SettingsStore.getInstance().getSettings().isAbleAlarmNotification());
        assertEquals("1.0", text(settings, R.id.tv_version));
    }

    @Test
    public void feedbackOpensItsScreen() {
        SettingsActivity settings = openSettings();
        // The feedback row opens FeedbackActivity through a started intent.
        click(settings, R.id.ll_click_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
