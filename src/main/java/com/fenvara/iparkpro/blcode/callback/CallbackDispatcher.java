/*
 * Passes progress, detailed progress and error events to registered CallbackListeners in the order
 * they were added. Each dispatch removes listeners that report themselves expired instead of
 * calling them. An Exception thrown by one listener is printed and does not stop delivery to the
 * rest.
 */
package com.fenvara.iparkpro.blcode.callback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallbackDispatcher {
    /**
     * Duplicates are allowed, so a listener added twice gets each event twice until it expires.
     */
    private List<CallbackListener> callbacks = new ArrayList<>();

    public void addCallback(CallbackListener callback) {
        callbacks.add(callback);
    }

    public void dispatchProgress(int progress) {
        // Iterator.remove lets expired entries be deleted during the loop. Expiry is checked only
        // when something is dispatched.
        Iterator<CallbackListener> iter = callbacks.iterator();
        while (iter.hasNext()) {
            CallbackListener callback = iter.next();
            if (callback.isExpired()) {
                iter.remove();
            } else {
                try {
                    callback.onProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void dispatchProgressDetail(int total, int progress, int phase, Object data, Object extra) {
        Iterator<CallbackListener> iter = callbacks.iterator();
        while (iter.hasNext()) {
            CallbackListener callback = iter.next();
            if (callback.isExpired()) {
                iter.remove();
            } else {
                try {
                    callback.onProgressDetail(total, progress, phase, data, extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void dispatchError(Throwable throwable) {
        Iterator<CallbackListener> iter = callbacks.iterator();
        while (iter.hasNext()) {
            CallbackListener callback = iter.next();
            if (callback.isExpired()) {
                iter.remove();
            } else {
                try {
                    callback.onError(throwable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
