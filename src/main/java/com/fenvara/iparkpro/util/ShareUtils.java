/*
 * Both share methods build a plain-text ACTION_SEND intent, and the user picks the target app from
 * a chooser whose title is the given string.
 */
package com.fenvara.iparkpro.util;

import android.content.Context;
import android.content.Intent;

import com.iparkpro.R;

/**
 * Opens the system share sheet with a plain text.
 */
public class ShareUtils {

    /**
     * Shares the parking position as text, e.g. "My parking position: 25.03396,121.56447".
     */
    public static void showPositionShareDialog(Context context, float latitude, float longitude) {
        String title = context.getString(R.string.my_parking_position);
        // The floats print through Float.toString, so the text carries only the precision a float
        // keeps, about seven significant digits.
        String text = title + ": " + latitude + "," + longitude;
        showChooser(context, title, text);
    }

    /**
     * Shares the app by its name.
     */
    public static void showShareDialog(Context context) {
        String appName = context.getString(R.string.app_name);
        showChooser(context, appName, appName);
    }

    private static void showChooser(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser shows the picker even when the user has set a default app for sharing text.
        context.startActivity(Intent.createChooser(send, title));
    }
}
