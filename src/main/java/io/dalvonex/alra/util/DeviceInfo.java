/*
 * Builds a plain-text report with one "Label: value" line each for the app's version name and
 * code, a device id, and the phone's brand, model, SDK level and Android release; every line ends
 * in a newline. Lookups that throw are reported as "-1" instead.
 */
package io.dalvonex.alra.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        String deviceInfo = "";

        deviceInfo += "VersionName: " + getVersionName(context) + "\n";
        deviceInfo += "VersionCode: " + getVersionCode(context) + "\n";
        deviceInfo += "DeiceId: " + getDeviceId(context) + "\n";
        deviceInfo += "PhoneBrand: " + Build.BRAND + "\n";
        deviceInfo += "PhoneMODEL: " + Build.MODEL + "\n";
        deviceInfo += "BuildLevel: " + Build.VERSION.SDK_INT + "\n";
        deviceInfo += "BuildVersion: " + Build.VERSION.RELEASE + "\n";
        return deviceInfo;
    }

    private static String getVersionName(Context context) {
        String versionCode = "-1";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // A null versionName is returned as is and appears as "null" in the report.
            versionCode = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static String getVersionCode(Context context) {
        String versionCode = "-1";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int, so it is converted to text to share the String result and its
            // "-1" fallback.
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        // Returns "-1" without READ_PHONE_STATE. When the permission is granted, a null id or an
        // exception from getDeviceId also gives "-1".
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager
                .PERMISSION_GRANTED) {
            return "-1";
        }
        String did = null;
        try {
            did = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return did == null ? "-1" : did;
    }
}
