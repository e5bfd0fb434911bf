/*
 * Receives plain progress values or detailed total, progress and phase updates.
 */
package com.fenvara.iparkpro.blcode.callback;

public interface ProgressCallback {
    void onProgress(int progress);

    void onProgressDetail(int total, int progress, int phase, Object data, Object extra);
}
