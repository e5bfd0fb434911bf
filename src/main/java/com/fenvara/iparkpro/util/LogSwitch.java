/*
 * A process-wide flag, on by default; it is volatile, so a change made on one thread is seen at
 * once by the others.
 */
package com.fenvara.iparkpro.util;

/**
 * Turns AppLogger's own logcat output on or off. Listeners get every line either way.
 */
public class LogSwitch {
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogSwitch.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
