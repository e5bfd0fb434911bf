/*
 * Fetches the system Bluetooth adapter through the BluetoothManager service, and the LE scanner
 * from it only while the adapter is on, so callers must check the scanner for null before
 * scanning.
 */
package com.fenvara.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

/**
 * Access to the phone's Bluetooth adapter and its LE scanner.
 */
public class BluetoothUtils {

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    /**
     * Null while Bluetooth is off, since the LE scanner only exists while the adapter is on.
     */
    public static BluetoothLeScanner getBluetoothLeScanner(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        // The adapter's state is read on every call; nothing is cached between calls.
        if (!adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }
}
