/*
 * Chooses map-related classes from the device locale. A Chinese locale selects the AMap type with
 * SavePosActivity and ToCarActivity; any other locale selects the Google type and its activities.
 * Every method goes through getMapType, so results change when the locale changes. The default
 * branches fall back to the AMap choices.
 */
package com.fenvara.iparkpro.app;

import com.fenvara.iparkpro.ui.SavePosActivity;
import com.fenvara.iparkpro.ui.SavePosGoogleActivity;
import com.fenvara.iparkpro.ui.ToCarActivity;
import com.fenvara.iparkpro.ui.ToCarGoogleActivity;
import com.fenvara.iparkpro.util.LocaleUtils;

public class MapHelper {
    public enum MapType {AMAP, GOOGLE}

    public enum MapVendor {BAIDU, GOOGLE}

    public static Class<?> getSavePosClass() {
        switch (getMapType()) {
            case AMAP:
                return SavePosActivity.class;
            case GOOGLE:
                return SavePosGoogleActivity.class;
            default:
                return SavePosActivity.class;
        }
    }

    public static Class<?> getToCarClass() {
        switch (getMapType()) {
            case AMAP:
                return ToCarActivity.class;
            case GOOGLE:
                return ToCarGoogleActivity.class;
            default:
                return ToCarActivity.class;
        }
    }

    public static MapType getMapType() {
        if (LocaleUtils.isChineseLocale()) {
            return MapType.AMAP;
        } else {
            return MapType.GOOGLE;
        }
    }

    /**
     * AMAP maps to the BAIDU vendor value and GOOGLE maps to GOOGLE.
     */
    public static MapVendor getMapVendor() {
        switch (getMapType()) {
            case AMAP:
                return MapVendor.BAIDU;
            case GOOGLE:
                return MapVendor.GOOGLE;
            default:
                return MapVendor.BAIDU;
        }
    }
}
