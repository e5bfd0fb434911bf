/*
 * Posts a high-priority, auto-cancelling notification that opens a given Intent, either with
 * default sound, vibration and lights or with a bundled raw sound plus default vibration and
 * lights. Each method builds its own channel id from the package name and creates that channel on
 * Android 8.0 and later. It posts under the caller's id, so a later call with the same id replaces
 * the earlier notification.
 */
package com.fenvara.iparkpro.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.AppUtils;
import com.iparkpro.R;

import timber.log.Timber;

public class NotificationHelper {

    public static void showNotification(Context context, int id, Intent intent, String title, @Nullable String content) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Dots become underscores, e.g. package a.b.c gives channel a_b_c_1001; the suffix keeps
        // this channel apart from the sound channel.
        String channelId = context.getPackageName().replace(".", "_") + "_1001";
        Timber.d("create: channelId=%s", channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps its existing sound and importance, so
            // calls after the first reuse the same channel.
            NotificationChannel channel = new NotificationChannel(channelId, AppUtils.getAppName(), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Both methods use request code 1 with FLAG_UPDATE_CURRENT, so a matching pending intent
        // from an earlier notification gets its extras replaced by this call's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(Utils.getApp(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)

                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_notification_large))
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Without content the notification shows only the title.
        if (content != null) {
            builder.setContentText(content);
        }

        Notification notification = builder.build();
        notificationManager.notify(id, notification);


    }

    public static void showNotificationWithSound(Context context, int id, Intent intent, String title, @Nullable String content) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getPackageName().replace(".", "_") + "_1010";
        // Points at the bundled raw resource by its resource id under the app package.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.birdnoise);

        Timber.d("create: channelId=%s", channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, AppUtils.getAppName(), NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // On Android 8.0 and later the channel's sound is what plays; older releases use the
            // builder's setSound below instead.
            channel.setSound(soundUri, audioAttributes);
            notificationManager.createNotificationChannel(channel);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(Utils.getApp(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)

                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_notification_large))
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if (content != null) {
            builder.setContentText(content);
        }

        Notification notification = builder.build();
        notificationManager.notify(id, notification);


    }

}
