// Stand-in for Google Play services' GoogleApiAvailability (not served here): in this build the
// location and map services are the stand-ins compiled into the app itself, so they are always
// present and the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public String getErrorString(int errorCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return "SUCCESS";
        }
        // Play services returns the code's name, such as SERVICE_MISSING, not this text.
        return "error " + errorCode;
    }
}
