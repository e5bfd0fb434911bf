/*
 * Starts the app as its manifest declares it under Robolectric. The launcher activity is looked up
 * through the package manager and built with the launcher intent, and the main looper is advanced
 * in steps to check when it opens MainActivity. The main screen is then built from the very intent
 * the splash started, and collectTexts walks its view tree to print every visible text. The second
 * test pauses and resumes the splash within the delay to check that the main screen still opens
 * exactly once.
 */
package com.fenvara.iparkpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.ui.MainActivity;
import com.fenvara.iparkpro.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The app starts as Android starts it: the manifest's application, then the launcher activity,
 * which opens the main screen after 1.5 s. Also the README's start command: it prints what the
 * main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenAfterSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The manifest has to declare exactly one launcher activity in this package.
        assertEquals(1, found.size());
        launcher.setClassName(app, found.get(0).activityInfo.name);
        android.app.Activity splash = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(android.app.Activity.class), launcher).setup().get();

        // At 1.4 s nothing has started yet, and 100 ms more opens MainActivity, so the delay lies
        // between 1.4 and 1.5 s.
        ShadowLooper.idleMainLooper(1400, java.util.concurrent.TimeUnit.MILLISECONDS);
        // peek leaves the queue as it is, so the later getNextStartedActivity still sees the
        // start.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the main screen.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StringBuilder shown = new StringBuilder();
        collectTexts(main.getWindow().getDecorView(), shown);
        System.out.println("Main screen (" + main.getClass().getSimpleName() + ") shows:" + shown);
        assertTrue(shown.length() > 0);
    }

    @Test
    public void splashLeftAndResumedWithinTheDelayOpensMainScreenOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The splash is left and resumed 1 s into the delay.
        splash.pause().resume();
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty after the one start, so no second MainActivity was opened.
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not visible, whether invisible or gone, is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls back to its content description; a view with neither
        // adds nothing, but its children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            out.append("\n  [").append(view.getContentDescription()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The walk is depth first in child order, so the printout follows the tree from
                // the decor view down.
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
