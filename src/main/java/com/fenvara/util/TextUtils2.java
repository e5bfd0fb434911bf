/*
 * A null-tolerant string helper; non-null text comes back as the same object.
 */
package com.fenvara.util;

public class TextUtils2 {

    /**
     * Returns an empty string for null, otherwise the text itself.
     */
    public static String toSafeString(String text) {
        return text == null ? "" : text;
    }
}
