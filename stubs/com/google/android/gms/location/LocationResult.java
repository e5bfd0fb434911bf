// Stand-in for Google Play services' LocationResult (not served here): a batch of fixes; the
// fused client stand-in delivers each fix in a batch of its own.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    /** The newest fix of the batch. */
    public Location getLastLocation() {
        return location;
    }
}
