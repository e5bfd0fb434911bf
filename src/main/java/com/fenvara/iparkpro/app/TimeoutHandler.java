/*
 * A Handler that sends its own message repeatedly to notice when too much time has passed since
 * the last resetStartTime call. start sets the limit, sends the first tick and records the time.
 * Each tick either schedules the next one after the limit or, once the elapsed time exceeds the
 * limit, reports the overrun to the listener and stops ticking.
 */
package com.fenvara.iparkpro.app;

import android.os.Handler;
import android.os.Message;

public class TimeoutHandler extends Handler {
    private final int messageId = 3005;
    private long timeoutMillis = 3000;
    /**
     * The tick delay equals the limit, so a stall is detected between one and two limits after the
     * last reset. For example, with a 3000 ms limit and a reset 100 ms after a tick, the next tick
     * sees 2900 ms and continues. The tick after that sees 5900 ms and reports 2900.
     */
    private long delayMillis = timeoutMillis;
    private long lastTickMillis;
    private TimeoutListener listener;

    public interface TimeoutListener {
        void onTimeout(long timeoutMillisActual);
    }

    public TimeoutHandler(TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * 超时取消器：提前完成取消该方法
     */
    public void cancel() {
        removeMessages(messageId);
    }

    /**
     * 超时取消器：开始
     */
    public void start(int timeoutMillis) {
        // The int argument replaces the default 3000 ms limit for this and later ticks.
        this.timeoutMillis = timeoutMillis;
        delayMillis = this.timeoutMillis;
        // A pending tick of an earlier start is dropped, so only one polling chain runs.
        removeMessages(messageId);
        sendEmptyMessage(messageId);
        resetStartTime();
    }

    /**
     * 超时取消器：重新计时（对比延迟计时，重新计时从收到消息开始直到下次再收到消息为止）
     */
    public void resetStartTime() {
        lastTickMillis = System.currentTimeMillis();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == messageId) {
            boolean timeout = false;
            // 超时
            long millis = System.currentTimeMillis() - lastTickMillis;
            // The comparison is strict, so an elapsed time exactly equal to the limit still counts
            // as on time.
            if (millis > timeoutMillis) {
                timeout = true;
                if (listener != null) {
                    listener.onTimeout(millis - timeoutMillis);
                }
            }
            // After a timeout no tick is sent again, so watching resumes only with a new start
            // call.
            if (!timeout) {
                // 在规定时间内完成
                sendEmptyMessageDelayed(messageId, delayMillis);
            }
        }
    }
}
