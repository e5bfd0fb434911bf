/*
 * A broadcast receiver that registers itself; subclasses implement onGpsStateChanged. On each
 * providers-changed broadcast, it asks LocationManager whether the GPS provider is on now and
 * passes that on. Any provider change triggers a report, so the same value may arrive several
 * times in a row.
 */
package com.fenvara.iparkpro.util.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Reports the GPS provider's state each time the location providers change, between register and
 * unregister.
 */
public abstract class GpsStateReceiver extends BroadcastReceiver {

    protected abstract void onGpsStateChanged(boolean isEnabled);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Drops any other action, which matters if the receiver is registered elsewhere with a
        // wider filter.
        if (!LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        onGpsStateChanged(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
