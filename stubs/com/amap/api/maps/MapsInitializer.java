// Stand-in for the AMap SDK's MapsInitializer (not served here): records that the privacy terms
// were shown and agreed, without which the AMap location client is not built.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** For the location client of this stand-in. */
    public static boolean isPrivacyAgreed() {
        return privacyShown && privacyAgreed;
    }
}
