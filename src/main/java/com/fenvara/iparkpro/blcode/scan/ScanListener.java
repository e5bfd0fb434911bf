/*
 * Receives scan results, scan failure codes, and the notice that a work phase found nothing.
 */
package com.fenvara.iparkpro.blcode.scan;

import android.bluetooth.le.ScanResult;

public interface ScanListener {

    void onScanResult(int index, ScanResult result);

    void onScanError(int errorCode);

    void onScanUnavailable();
}
