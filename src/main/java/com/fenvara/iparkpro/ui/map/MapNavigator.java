/*
 * Opens navigation to the parked car in an installed third-party map app. startNaviMap takes the
 * preferred app from SettingsStore and passes it through getAvailableMapType, which checks it
 * against the installed apps listed by getAvailableMapTypes. It then converts the point from the
 * in-app map's coordinate system to the one the chosen app takes and hands it to MapAppUtils.
 * Resolving the app can overwrite the stored preference, so later launches go straight to the
 * fallback.
 */
package com.fenvara.iparkpro.ui.map;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.iparkpro.R;
import com.fenvara.iparkpro.app.MapHelper;
import com.fenvara.iparkpro.app.MapHelper.MapType;
import com.fenvara.iparkpro.data.SettingsStore;
import com.fenvara.iparkpro.data.entity.SettingsInfo;
import com.fenvara.iparkpro.ui.MapCoordConverter;
import com.fenvara.iparkpro.util.LocaleUtils;
import com.fenvara.iparkpro.util.MapAppUtils;
import com.fenvara.iparkpro.util.coord.CoordinateConverter;
import com.fenvara.iparkpro.util.coord.LatLng2;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MapNavigator {
    /**
     * Coordinates are floats, so each converted double is narrowed back to float; near latitude 31
     * the float step is about 2e-6 degrees, some 20 cm.
     */
    public static void startNaviMap(Context context, float toLat, float toLng) {
        MapType currentMap = MapHelper.getMapType();
        String toMapType = getAvailableMapType(context, SettingsStore.getInstance().getSettings().getMapToType());
        String title = context.getString(R.string.my_parking_position);
        switch (toMapType) {
            case SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_GOOGLE:
                switch (currentMap) {
                    case GOOGLE:
                        break;
                    // AMap points are converted to WGS-84 for Google, while GOOGLE points pass
                    // through unchanged.
                    case AMAP:
                        LatLng2 wgs84 = CoordinateConverter.gcj02ToWgs84(toLat, toLng);
                        toLat = (float) wgs84.getLatitude();
                        toLng = (float) wgs84.getLongitude();
                        break;
                    // Any other in-app map type only logs a warning and passes the coordinates on
                    // unconverted.
                    default:
                        Timber.w("startNaviMap: MAP_TO_THIRD_PARTY_TYPE_GOOGLE %s", "not impl");
                        break;
                }
                MapAppUtils.navigateGoogle(context, toLat, toLng);
                return;
            case SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_BAIDU:
                switch (currentMap) {
                    case GOOGLE:
                        // This takes two steps, WGS-84 to GCJ-02 and then GCJ-02 to BD-09, because
                        // BD-09 is defined as an offset of GCJ-02.
                        LatLng2 gcj02 = CoordinateConverter.wgs84ToGcj02(toLat, toLng);
                        LatLng2 converted = CoordinateConverter.gcj02ToBd09(gcj02.getLatitude(), gcj02.getLongitude());
                        toLat = (float) converted.getLatitude();
                        toLng = (float) converted.getLongitude();
                        break;
                    case AMAP:
                        // AMap points are already treated as GCJ-02, so one step through
                        // MapCoordConverter suffices; its array holds latitude then longitude.
                        double[] bd09 = MapCoordConverter.convertCoord(toLat, toLng);
                        toLat = (float) bd09[0];
                        toLng = (float) bd09[1];
                        break;
                    default:
                        Timber.w("startNaviMap: MAP_TO_THIRD_PARTY_TYPE_BAIDU %s", "not impl");
                        break;
                }
                MapAppUtils.navigateBaidu(context, title, toLat, toLng);
                return;
            case SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_AMAP:
                switch (currentMap) {
                    case GOOGLE:
                        LatLng2 gcj02 = CoordinateConverter.wgs84ToGcj02(toLat, toLng);
                        toLat = (float) gcj02.getLatitude();
                        toLng = (float) gcj02.getLongitude();
                        break;
                    case AMAP:
                        break;
                    default:
                        Timber.w("startNaviMap: MAP_TO_THIRD_PARTY_TYPE_AMAP %s", "not impl");
                        break;
                }
                MapAppUtils.navigateGaode(context, title, toLat, toLng);
                return;
            // Reached when no supported app is installed and the sentinel string comes back;
            // nothing launches, and the user only sees a toast.
            default:
                ToastUtils.showShort(R.string.not_available_map_app);
                Timber.e("startNaviMap: %s", "不存在的地图");
                return;
        }
    }

    /**
     * Keeps mapType if its app is installed; otherwise it saves and returns a fallback. For
     * example, with preference AMAP, a Chinese locale, and only Google and Baidu installed, the
     * list is [BAIDU, GOOGLE], so BAIDU is stored and returned.
     */
    public static String getAvailableMapType(Context context, String mapType) {
        List<String> availableMapTypes = getAvailableMapTypes(context);
        if (availableMapTypes.contains(mapType)) {
            Timber.i("getAvailable: mapType=%s", mapType);
            return mapType;
        } else if (availableMapTypes.isEmpty()) {
            SettingsInfo settings = SettingsStore.getInstance().getSettings();
            settings.setMapToType(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_EMPTY);
            SettingsStore.getInstance().setSettings(settings);
            Timber.i("getAvailable: NOT_AVAILABLE_MAP_TYPE");
            return "NOT_AVAILABLE_MAP_TYPE";
        } else {
            // The first entry wins, so the locale ordering in getAvailableMapTypes decides the
            // fallback.
            String firstMap = availableMapTypes.get(0);
            SettingsInfo settings = SettingsStore.getInstance().getSettings();
            settings.setMapToType(firstMap);
            SettingsStore.getInstance().setSettings(settings);
            Timber.i("getAvailable: 获取首选的=%s", firstMap);
            return firstMap;
        }
    }

    /**
     * Only three package names are recognised, whatever else getInstalledMapApps returns. The list
     * order is the fallback ranking: Baidu, AMap, Google under a Chinese locale, and Google,
     * Baidu, AMap otherwise.
     */
    public static List<String> getAvailableMapTypes(Context context) {
        List<String> availableApps = new ArrayList<>();
        List<String> supportPackages = MapAppUtils.getInstalledMapApps(context);
        if (LocaleUtils.isChineseLocale()) {
            if (supportPackages.contains("com.baidu.BaiduMap")) {
                availableApps.add(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_BAIDU);
            }
            if (supportPackages.contains("com.autonavi.minimap")) {
                availableApps.add(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_AMAP);
            }
            if (supportPackages.contains("com.google.android.apps.maps")) {
                availableApps.add(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_GOOGLE);
            }
        } else {
            if (supportPackages.contains("com.google.android.apps.maps")) {
                availableApps.add(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_GOOGLE);
            }
            if (supportPackages.contains("com.baidu.BaiduMap")) {
                availableApps.add(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_BAIDU);
            }
            if (supportPackages.contains("com.autonavi.minimap")) {
                availableApps.add(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_AMAP);
            }
        }
        return availableApps;
    }
}
