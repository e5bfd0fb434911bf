// Stand-in for Google Play services' LocationCallback (not served here): told each batch of fixes
// and each change of location availability.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
