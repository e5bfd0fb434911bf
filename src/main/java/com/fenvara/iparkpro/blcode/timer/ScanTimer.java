package com.fenvara.iparkpro.blcode.timer;

import android.os.Handler;
import android.os.Message;

import com.google.common.base.Preconditions;

/**
 * Alternates between a work phase and a sleep phase.
 */
public class ScanTimer extends Handler {

    private static final int MESSAGE_ID_ON_WORK = 2;
    private static final int MESSAGE_ID_ON_SLEEP = 4;

    /**
     * The scan runs for workDuration (7000 ms) before onSleep, then pauses for sleepDuration (1000
     * ms), so one cycle takes 8 s.
     */
    private int sleepDuration = 1000;

    private int workDuration = 7 * 1000;


    public int getWorkDuration() {
        return workDuration;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    private Callback callback;

    /**
     * The no-arg Handler constructor binds to the calling thread's Looper, so build this on a
     * Looper thread. Every callback runs on that thread.
     */
    public ScanTimer(Callback callback) {
        this.callback = Preconditions.checkNotNull(callback);
    }

    public void start( ) {
        sendEmptyMessage(MESSAGE_ID_ON_WORK);
    }

    public void stop( ) {
        // removeMessages does not drop posted runnables, so onSleep still runs once after the
        // pending phase messages are removed.
        post( () -> sleepNow());
        removeMessages(MESSAGE_ID_ON_WORK);
        removeMessages(MESSAGE_ID_ON_SLEEP);
    }

    private void scheduleSleep() {
        // Removing first keeps at most one sleep message pending.
        removeMessages(MESSAGE_ID_ON_SLEEP);
        sendEmptyMessageDelayed(MESSAGE_ID_ON_SLEEP, workDuration);
    }

    private void sleepNow() {
        callback.onSleep();
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == MESSAGE_ID_ON_WORK) {
            callback.onWork();
            scheduleSleep();
        }

        if (msg.what == MESSAGE_ID_ON_SLEEP) {
            callback.onSleep();
            removeMessages(MESSAGE_ID_ON_WORK);
            sendEmptyMessageDelayed(MESSAGE_ID_ON_WORK, sleepDuration);
        }
    }

    /**
     * A interface for notifying setup and tear down for intervals.
     */
    public interface Callback {

        /**
         * Override this method to do the setup actions.
         */
        void onWork();

        /**
         * Override to do tear down actions.
         */
        void onSleep();
    }
}
