/*
 * Receives a failure passed on by CallbackDispatcher.dispatchError.
 */
package com.fenvara.iparkpro.blcode.callback;

public interface ErrorCallback {
    void onError(Throwable throwable);
}
