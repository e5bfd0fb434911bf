/*
 * Asks NotificationManagerCompat whether the app may post notifications, and opens the matching
 * system settings screen so the user can turn them back on.
 */
package com.fenvara.iparkpro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications, and the system screen where the user turns them on.
 */
public class NotificationPermissions {

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * From API 26 the app's notification settings open directly; before that the app details
     * screen, which holds the notification switch.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        // VERSION_CODES.O is API 26; the branch picks the screen that this level provides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The package extra tells the settings screen which app to show.
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            // The package: uri picks this app's details page.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }
}
