/*
 * Runs a repeating BLE scan paced by a ScanTimer and reports through the inherited dispatch
 * methods. isReady() runs a BleScanChecker and copies its error names into getMessages(). The
 * timer then alternates onWork, which starts a low-latency scan, with onSleep, which stops it.
 * Platform callbacks pass through ScanCallbackAdapter and the anonymous override, which counts
 * results and re-dispatches them. A work phase that ends with zero results raises a
 * ScanAbortException as an error.
 */
package com.fenvara.iparkpro.blcode.scan;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.fenvara.ble.BluetoothUtils;
import com.fenvara.iparkpro.blcode.callback.ErrorCallback;
import com.fenvara.iparkpro.blcode.callback.ProgressCallback;
import com.fenvara.iparkpro.blcode.timer.ScanTimer;
import com.fenvara.iparkpro.blcode.worker.StatefulWorker;
import com.fenvara.iparkpro.blcode.worker.WorkerState;

import java.util.ArrayList;
import java.util.List;

public class BleScanWorker extends StatefulWorker implements ScanTimer.Callback, ScanListener {

    private ScanTimer timer;
    private Context context;
    private ScanChecker checker;

    /**
     * Counts results within one work phase only: reset by onWork, read by onSleep.
     */
    private ResultCounter resultCounter = new ResultCounter();

    /**
     * Scan results leave as dispatchProgressDetail with progress 0, the callback type as index and
     * the ScanResult as data. Scan failure codes leave as dispatchProgress with the code as the
     * value.
     */
    private ScanCallbackAdapter scanCallback = new ScanCallbackAdapter(this) {

        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            BleScanWorker.this.dispatchProgress(progress);
        }

        @Override
        public void onProgressDetail(int progress, int index, int total, Object data, Object state) {
            super.onProgressDetail(progress, index, total, data, state);
            BleScanWorker.this.dispatchProgressDetail(progress, index, total, data, state);
        }

        @Override
        public void onError(Throwable error) {
            super.onError(error);
            BleScanWorker.this.dispatchError(error);
        }

        @Override
        public void onScanResult(int index, ScanResult result) {
            resultCounter.increment();
            super.onScanResult(index, result);
        }
    };


    public BleScanWorker(Context context) {
        this.context = context;
        checker = new BleScanChecker(context, BluetoothUtils.getBluetoothAdapter(this.context), (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        timer = new ScanTimer(this);
    }


    /**
     * Goes through the callback chain rather than dispatching directly, so the abort reaches both
     * listener.onScanUnavailable() and dispatchError().
     */
    private void abortScan() {
        scanCallback.onError(new ScanAbortException());
    }

    @Override
    public void onScanResult(int index, ScanResult result) {
    }

    @Override
    public void onScanError(int errorCode) {

    }

    @Override
    public void onScanUnavailable() {

    }

    @Override
    protected void onResult(boolean isComplete) {
        // When step() fails its readiness check it still reports onResult(false), and this starts
        // the timer so later onWork calls retry the checks; on success onStart has already started
        // it.
        if (!isComplete) {
            timer.start();
        }
    }

    @Override
    protected boolean isReady() {
        // Cleared first so messages reflect only the latest check, not failures from earlier
        // cycles.
        getMessages().clear();
        boolean isOk = checker.check();
        for (ScanError error : checker.getErrors()) {
            getMessages().add(error.name());
        }
        return isOk;
    }

    @Override
    protected void onStart() {
        timer.start();
    }

    @Override
    protected void onStop() {
        // ScanTimer.stop() posts a final onSleep, so the scan is stopped and the empty-result
        // check runs once more after pending phases are removed.
        timer.stop();
    }

    @Override
    protected void onAbort() {

    }

    @Override
    public void onWork() {
        Log.d("BleScannerWorker", "onWorkDuration: " + " duration=" + timer.getWorkDuration() + "------------------------------------------------------");
        resultCounter.reset();
        BluetoothLeScanner scanner = BluetoothUtils.getBluetoothLeScanner(context);
        if (scanner != null) {

            List<ScanFilter> scanFilters = new ArrayList<>();
            // A single empty filter matches every advertiser; low-latency mode uses the highest
            // scan duty cycle.
            scanFilters.add(new ScanFilter.Builder().build());
            scanner.startScan(scanFilters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        }

        // The scan is already running when readiness is rechecked here; a failed check sets FAULT
        // through prepare() and aborts, while the timer still schedules the next sleep.
        if (prepare()) {
            setState(WorkerState.RUNNING);
        } else {
            abort();
        }
    }

    @Override
    public void onSleep() {
        Log.d("BleScannerWorker", "onSleepDuration: duration=" + timer.getSleepDuration() + "------------------------------------------------------");

        BluetoothLeScanner scanner = BluetoothUtils.getBluetoothLeScanner(context);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }

        // No result arrived during the work phase
        if (resultCounter.isEmpty()) {
            // With the timer's 7000 ms work phase, seven seconds without any result ends here, and
            // the next phase follows after the sleep.
            abortScan();
        }
    }

    public static class ScanAbortException extends RuntimeException{

    }

    private static class ResultCounter {

        private int count = 0;

        public boolean isEmpty( ) {
            return count == 0;
        }

        public void increment( ) {
            count += 1;
        }

        public void reset( ) {
            count = 0;
        }
    }

    /**
     * Bridges the platform ScanCallback to ProgressCallback and ErrorCallback: failures travel
     * through onProgress, results through onProgressDetail, and each then reaches the
     * ScanListener.
     */
    static class ScanCallbackAdapter extends ScanCallback implements ErrorCallback, ProgressCallback {
        private ScanListener listener;

        ScanCallbackAdapter(ScanListener scanner) {
            this.listener = scanner;
        }

        @Override
        public void onProgress(int progress) {
            if (listener != null) {
                listener.onScanError(progress);
            }
        }

        @Override
        public void onProgressDetail(int progress, int index, int total, Object data, Object state) {
            if (listener != null && data != null) {

                listener.onScanResult(index, (ScanResult) data);
            }
        }

        @Override
        public void onError(Throwable error) {
            if(error instanceof ScanAbortException) {
                listener.onScanUnavailable();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            throw new UnsupportedOperationException("onBatchScanResults()");
        }

        @Override
        public void onScanFailed(int errorCode) {
            try {
                onProgress(errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            try {
                onProgressDetail(0, callbackType, 0, result, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
