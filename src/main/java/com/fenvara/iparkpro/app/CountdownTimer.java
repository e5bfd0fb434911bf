/*
 * Keeps at most one pending countdown on a single shared Timer thread. When the countdown fires,
 * it posts a notification with sound that opens the to-car screen, but only if alarm notifications
 * are enabled in settings. start replaces any pending task and cancel drops it. getScheduledTime
 * reports the pending task's time, or null when nothing is pending.
 */
package com.fenvara.iparkpro.app;

import android.content.Context;
import android.content.Intent;

import com.iparkpro.R;

import java.util.Timer;
import java.util.TimerTask;

import com.fenvara.iparkpro.util.AppLogger;
import com.fenvara.iparkpro.data.SettingsStore;
import com.fenvara.iparkpro.util.NotificationHelper;

public class CountdownTimer {
    private Timer timer;
    private TimerTask task;
    /**
     * Created lazily by getInstance. The one Timer it owns is reused for every countdown.
     */
    private static CountdownTimer instance;

    private CountdownTimer() {
        timer = new Timer();
    }

    public static CountdownTimer getInstance() {
        if (instance == null) {
            instance = new CountdownTimer();
        }
        return instance;
    }

    private void onCountdownEnd() {
        AppLogger.debug("onCountdownEnd: %s", "null");
        // The setting is read when the countdown fires, not when it is scheduled, so changing it
        // in the meantime still takes effect.
        if (SettingsStore.getInstance().getSettings().isAbleAlarmNotification()) {
            // 停车时间到提醒
            Class<?> toCarActivityClass = MapHelper.getToCarClass();
            // 发送通知
            Context context = MyApplication.getInstance();
            int requestCode = 1012;
            // The target activity is chosen by MapHelper at firing time, so it follows the locale
            // at that moment.
            Intent intent = new Intent(context, toCarActivityClass);
            String title = "IPARK PRO";
            String text = context.getString(R.string.park_time_end_notification_prompt);
            NotificationHelper.showNotificationWithSound(context, requestCode, intent, title, text);
        }
    }

    public void start(long millis) {
        // Cancelling the old task first means two start calls leave only one alarm pending. The
        // Timer itself keeps running, because only the task is cancelled.
        TimerTask lastTask = task;
        if (lastTask != null) {
            cancel();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                onCountdownEnd();
                // Cleared after firing, so getScheduledTime returns null once the countdown has
                // run. A newer countdown stored meanwhile is kept.
                if (task == this) {
                    task = null;
                }
            }
        };
        // millis is a delay from now, so start(60000) fires one minute later. Timer.schedule
        // throws IllegalArgumentException for a negative delay.
        timer.schedule(task, millis);
    }

    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public Long getScheduledTime() {
        // A null result means no countdown is pending: none was started, it was cancelled, or it
        // has already fired and cleared itself.
        if (task != null) {
            return task.scheduledExecutionTime();
        }
        return null;
    }
}
