// Stand-in for Google Play services' ConnectionResult (not served here): the result codes of the
// services availability check.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
