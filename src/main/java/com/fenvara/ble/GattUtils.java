/*
 * Helps code that talks to a connected GATT server. It finds a characteristic by the 16-bit id
 * that UuidUtils takes from its UUID. It also turns the numeric status and connection-state codes
 * of GATT callbacks into constant names for logging. Codes without a case still give a name that
 * carries the raw number, so a log never loses the value.
 */
package com.fenvara.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

/**
 * Lookups over a connected BluetoothGatt and readable names for its status and state codes.
 */
public class GattUtils {

    /**
     * Searches the services found by the last discovery, in their order, for the first
     * characteristic with the given 16-bit id. Null when none has it.
     */
    public static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, int shortId) {
        // Before service discovery has produced any services, the loop runs zero times and the
        // result is null.
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // Only the 16-bit id is compared, so when two services hold a characteristic with
                // the same id, the first service in the list wins.
                if (UuidUtils.getShortId(characteristic.getUuid()) == shortId) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    public static String statusName(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "GATT_CONNECTION_CONGESTED";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                // A code with no case keeps its number, e.g. 133 gives "GATT_STATUS_133".
                return "GATT_STATUS_" + status;
        }
    }

    public static String stateName(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            default:
                // Same fallback as statusName, e.g. 7 gives "STATE_7".
                return "STATE_" + state;
        }
    }
}
