/*
 * Static helpers for the Robolectric map-screen tests. They reset library state that lives in
 * static fields between tests, step the main looper while feeding simulated GPS readings, press
 * buttons, and pick from list dialogs and number-picker wheels. They also read back what the
 * device repository stored. The dialog helpers always act on ShadowDialog's latest dialog, so call
 * them right after the action that opens it. Most helpers idle the main looper before returning,
 * so the caller's next assert sees the result.
 */
package com.fenvara.iparkpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.fenvara.iparkpro.data.entity.LastPosInfo;
import com.fenvara.iparkpro.widget.MapOffsetConstrainLayout;
import com.iparkpro.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import butterknife.internal.DebouncingOnClickListener;

/**
 * What the save-position and to-car tests of both map kinds share: driving the screens' dialogs
 * and pickers, feeding fixes, and reading the stored position.
 */
final class MapScreenSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private MapScreenSupport() {
    }

    /**
     * Static state of libraries that outlives a test: Butterknife's debounce flag stays off after
     * a click whose re-enabling post was dropped with an earlier test's main looper, and
     * FileProvider keeps the roots it read while each test has its own external files directory,
     * and utilcode's lifecycle tracker takes the app for backgrounded once an earlier test's
     * activities have stopped, where a new process starts in the foreground.
     */
    static void resetSharedState() {
        try {
            Class<?> lifecycle = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl");
            Field instance = lifecycle.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            // The int counters go to 0 and the boolean to false, the state of a fresh process with
            // no activity started yet.
            for (String name : new String[]{"mForegroundCount", "mConfigCount", "mIsBackground"}) {
                Field field = lifecycle.getDeclaredField(name);
                field.setAccessible(true);
                // The ternary boxes 0 for int fields and false for the boolean; Field.set unboxes
                // it, and a mismatched type would throw IllegalArgumentException.
                field.set(instance.get(null), field.getType() == int.class ? (Object) 0 : (Object) false);
            }
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            // enabled is static, so the instance argument is null.
            debounce.setBoolean(null, true);
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test, instead of leaving stale state in place.
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the lifecycle of every controller a test started, skipping those the test already
     * destroyed, so each activity goes through pause, stop and destroy once.
     */
    static void destroyAll(List<ActivityController<?>> started) {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Where the map content's slide leaves it, in pixels down from its laid-out place. */
    static float mapShift(android.app.Activity activity) {
        View content = ((MapOffsetConstrainLayout) activity.findViewById(R.id.mocl_map_content)).getMapContent();
        Transformation end = new Transformation();
        // getAnimation must not be null, so calling this before the slide has started throws. The
        // slide is sampled at the current animation clock.
        content.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), end);
        float[] matrix = new float[9];
        end.getMatrix().getValues(matrix);
        // MTRANS_Y is the vertical translation entry of the 3x3 matrix: 0 means not moved, and a
        // positive value means shifted down.
        return matrix[Matrix.MTRANS_Y];
    }

    /**
     * Goes through the stored device, so it throws when no device is stored.
     */
    static LastPosInfo lastPos() {
        return DeviceRepository.getInstance().getDevice().getLastPosInfo();
    }

    /** A GPS fix some seconds after the last one, so every location request takes it. */
    static void fix(double latitude, double longitude, float accuracy) {
        // Advancing the main looper also moves SystemClock four seconds ahead before the reading
        // is stamped, so consecutive calls give strictly later readings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Both stamps are taken after the clock moved, so each reading is current when it is
        // delivered.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        // Lets listeners on the main looper receive the simulated location before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bindings' debouncing listener takes one click until the main looper runs again. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        // Works like MainScreenTest.messageOf, but for any Dialog type, always the latest one
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void chooseListItem(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is built from the adapter so the click carries a real view; position also
        // serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns a wheel of the open picker and confirms it. */
    static void pickWheel(int wheel, int value) {
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // wheel indexes the pickers in the depth-first order that wheels returns them in.
        wheels(content).get(wheel).setValue(value);
        // The confirm button is found by its tag submit. No idle follows, so callers run the
        // looper themselves if confirming posts work.
        content.findViewWithTag("submit").performClick();
    }

    /**
     * Depth-first, parent before children, left to right. A NumberPicker's own children are not
     * searched, because the instanceof check on it comes first.
     */
    static List<NumberPicker> wheels(View view) {
        List<NumberPicker> found = new ArrayList<>();
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(wheels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The to-car ticks come from a timer thread once a second. */
    static void awaitText(TextView view, String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        // Polls up to 60 times at 50 ms, about three seconds, idling between sleeps so posts from
        // the timer thread reach the view. That spans two or three one-second ticks.
        for (int i = 0; i < 60 && !pattern.matcher(view.getText()).matches(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The text last seen becomes the failure message.
        assertTrue(view.getText().toString(), pattern.matcher(view.getText()).matches());
    }

    /** A stored spot with its photo car.jpg on disk and the given floor. */
    static void storePhotoAndFloor(String floor) throws IOException {
        // The file is written under the app's external Pictures directory, while the position
        // stores only the bare name car.jpg.
        writeJpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "car.jpg"));
        // getDevice must already return a device, so a spot has to be stored before this is
        // called.
        DeviceIPark device = DeviceRepository.getInstance().getDevice();
        device.getLastPosInfo().setLastPhotoFileName("car.jpg");
        device.getLastPosInfo().setLastFloor(floor);
        // Saved back through the repository, so screens that read it see the photo and floor.
        DeviceRepository.getInstance().setDevice(device);
    }

    static void writeJpeg(File file) throws IOException {
        // Parent directories are made first, because writing to a File fails when its folder is
        // missing.
        file.getParentFile().mkdirs();
        // A black 40 by 30 RGB image, enough for the file to decode as a JPEG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
}
