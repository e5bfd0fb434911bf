/*
 * Small text helpers: levelName maps android.util.Log priorities to their names and returns
 * "UNKNOWN" for any other int, and isEmpty treats null like a zero-length sequence.
 */
package io.dalvonex.alra.core.handlers.storage;

import android.util.Log;

class LogLevelUtils {

    static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns true when both arguments are the same reference or both null, or when they hold the
     * same characters. Two Strings are compared with String.equals and other types char by char;
     * null against non-null gives false.
     */
    static boolean equalsText(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a != null && b != null) {
            int length = a.length();
            if (length == b.length()) {
                if (a instanceof String && b instanceof String) {
                    return a.equals(b);
                } else {
                    for (int i = 0; i < length; i++) {
                        if (a.charAt(i) != b.charAt(i)) return false;
                    }
                    return true;
                }
            }
        }

        return false;
    }

}
