/*
 * Reads the default locale on each call, so a change of locale is seen at once.
 */
package com.fenvara.iparkpro.util;

import java.util.Locale;

/**
 * Tells whether the device speaks Chinese: the language of the default locale is Chinese, whatever
 * its country or script.
 */
public class LocaleUtils {

    public static boolean isChineseLocale() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
