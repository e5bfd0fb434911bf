/*
 * Combines error, expiry and progress callbacks into one listener type.
 */
package com.fenvara.iparkpro.blcode.callback;

public interface CallbackListener extends ErrorCallback, Expirable, ProgressCallback {
}
