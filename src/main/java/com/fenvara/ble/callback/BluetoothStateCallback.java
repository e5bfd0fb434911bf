/*
 * Wraps one broadcast receiver for the adapter's state-change broadcast and turns it into two
 * abstract hooks, onBluetoothOn and onBluetoothOff, which subclasses implement. Because the
 * receiver is a single field, register and unregister always act on the same object.
 */
package com.fenvara.ble.callback;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the adapter being switched on or off. Each register needs a matching unregister with
 * the same context.
 */
public abstract class BluetoothStateCallback {

    /**
     * There is one receiver per callback instance; unregister can remove it only because the same
     * object was registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The turning states are skipped; only the final on and off are reported.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // A missing extra yields ERROR, which matches neither branch, so that broadcast is
            // dropped.
            if (state == BluetoothAdapter.STATE_ON) {
                onBluetoothOn();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                onBluetoothOff();
            }
        }
    };

    public abstract void onBluetoothOn();

    public abstract void onBluetoothOff();

    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }
}
