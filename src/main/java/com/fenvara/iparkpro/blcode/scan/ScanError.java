/*
 * Reasons a readiness check can fail; BleScanWorker reports each by its name().
 */
package com.fenvara.iparkpro.blcode.scan;

public enum ScanError {
    ERROR_NOT_SUPPORT_BLE,
    ERROR_BLUETOOTH_DISABLE,
    ERROR_GPS_DISABLE,
    ERROR_NOT_LOCATION_PERMISSION;

}
