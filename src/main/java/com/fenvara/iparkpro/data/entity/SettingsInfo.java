/*
 * Holds user preferences: the distance unit, which third-party map app to hand off to, and two
 * notification switches that start enabled. Setters ignore null or empty input. The getters never
 * return null and fall back to kilometers and the Baidu map for unset or unrecognised values.
 */
package com.fenvara.iparkpro.data.entity;

import com.fenvara.iparkpro.util.AppLogger;

public class SettingsInfo {

    /** 计量单位：公里(千米) */
    public static final String DISTANCE_UNIT_KILOMETER = "KILOMETER";
    /** 计量单位：英里 */
    public static final String DISTANCE_UNIT_MILE = "MILE";

    /** 第三方地图：百度 */
    public static final String MAP_TO_THIRD_PARTY_TYPE_BAIDU = "MAP_BAIDU";
    /** 第三方地图：高德 */
    public static final String MAP_TO_THIRD_PARTY_TYPE_AMAP = "MAP_AMAP";
    /** 第三方地图：谷歌 */
    public static final String MAP_TO_THIRD_PARTY_TYPE_GOOGLE = "MAP_GOOGLE";
    /** 第三方地图：空 */
    public static final String MAP_TO_THIRD_PARTY_TYPE_EMPTY = "MAP_EMPTY";

    /**
     * Both strings may hold any non-empty text, because validation happens on read, not on write.
     */
    private String mDistanceUnit;
    private String mMapToType;

    /** 是否启用位置提醒 */
    private boolean mIsAbleLocationNotification = true;
    /** 是否启用报警提醒 */
    private boolean mIsAbleAlarmNotification = true;

    /**
     * Any value other than the two unit constants, for example "METER", reads as kilometers; only
     * a valid stored unit is logged.
     */
    public String getDistanceUnit() {
        String distanceUnit = this.mDistanceUnit;
        if (distanceUnit == null) {
            return DISTANCE_UNIT_KILOMETER;
        }
        if (!distanceUnit.equals(DISTANCE_UNIT_KILOMETER) && !this.mDistanceUnit.equals(DISTANCE_UNIT_MILE)) {
            return DISTANCE_UNIT_KILOMETER;
        }
        AppLogger.info("getDistanceUnit: %s", this.mDistanceUnit);
        return this.mDistanceUnit;
    }

    public String getMapToType() {
        String mapToType = this.mMapToType;
        if (mapToType == null) {
            return MAP_TO_THIRD_PARTY_TYPE_BAIDU;
        }
        // Only the three real map types pass through; MAP_EMPTY or any other stored text reads as
        // Baidu.
        if (mapToType.equals(MAP_TO_THIRD_PARTY_TYPE_BAIDU) || this.mMapToType.equals(MAP_TO_THIRD_PARTY_TYPE_AMAP) || this.mMapToType.equals(MAP_TO_THIRD_PARTY_TYPE_GOOGLE)) {
            return this.mMapToType;
        }
        return MAP_TO_THIRD_PARTY_TYPE_BAIDU;
    }

    public boolean isAbleAlarmNotification() {
        return this.mIsAbleAlarmNotification;
    }

    public boolean isAbleLocationNotification() {
        return this.mIsAbleLocationNotification;
    }

    public void setAbleAlarmNotification(boolean isAbleAlarmNotification) {
        this.mIsAbleAlarmNotification = isAbleAlarmNotification;
    }

    public void setAbleLocationNotification(boolean isAbleLocationNotification) {
        this.mIsAbleLocationNotification = isAbleLocationNotification;
    }

    /**
     * Null or empty input leaves the previous unit in place instead of clearing it.
     */
    public void setDistanceUnit(String distanceUnit) {
        if (distanceUnit == null || distanceUnit.isEmpty()) {
            return;
        }
        this.mDistanceUnit = distanceUnit;
    }

    /**
     * Same rule as setDistanceUnit: an empty value cannot reset the map choice.
     */
    public void setMapToType(String mapToType) {
        if (mapToType == null || mapToType.isEmpty()) {
            return;
        }
        this.mMapToType = mapToType;
    }
}
