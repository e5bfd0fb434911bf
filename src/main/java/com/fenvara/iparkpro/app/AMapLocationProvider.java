/*
 * Wraps the AMap location client as a LocationProvider. The constructor records privacy consent,
 * builds a high-accuracy client that asks for a fix every 3500 ms with address data, and makes
 * this object its listener. start and stop switch the client on and off and keep the started flag
 * in step. Each onLocationChanged callback updates the weak-GPS flag, and a fix with error code 0
 * updates the stored coordinates that the getters return. Until the first good fix arrives, both
 * coordinates read 0.
 */
package com.fenvara.iparkpro.app;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;
import com.blankj.utilcode.util.ToastUtils;
import com.iparkpro.R;

import com.fenvara.iparkpro.util.AppLogger;

public class AMapLocationProvider implements AMapLocationListener, LocationProvider {
    private Context context;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    private double latitude;
    private double longitude;
    private boolean gpsWeak;

    private boolean isStarted() {
        return started;
    }

    private boolean started = false;

    AMapLocationProvider(Context context) {
        this.context = context;

        // Consent is set before the AMapLocationClient is built, so it is already recorded when
        // the client is created.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);

        locationClient = new AMapLocationClient(this.context);

        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(3500L);
        locationOption.setNeedAddress(true);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);            // 绑定监听器
    }

    @Override
    public void start() {
        // The guard stops repeated start calls from restarting the client. stop clears the flag
        // without checking it, so stop followed by start requests fixes again.
        if (!isStarted()) {
            locationClient.startLocation();
            started = true;
        }
    }

    public void stop() {
        locationClient.stopLocation();
        started = false;
    }

    @Override
    public boolean isGpsWeak() {
        return gpsWeak;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null)
            return;

        // 位置精度不好
        if (aMapLocation.getGpsAccuracyStatus() == AMapLocation.GPS_ACCURACY_BAD) {
            ToastUtils.showShort(context.getResources().getString(R.string.gps)
                                    + context.getResources().getString(R.string.accuracy_bad));
            AppLogger.info("onLocationChanged: GPS信号弱");
            gpsWeak = true;
        } else {
            gpsWeak = false;
        }

        // A nonzero error code leaves the previous coordinates in place, so the getters keep
        // returning the last good fix, or 0 if none has arrived.
        if (aMapLocation.getErrorCode() == 0) {
            latitude = aMapLocation.getLatitude();
            longitude = aMapLocation.getLongitude();
        } else {
            Log.e("AMapLocation", "location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
        }
    }
}
