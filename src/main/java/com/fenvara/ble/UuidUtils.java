/*
 * Extracts a UUID's 16-bit short id, as a number and as hex text.
 */
package com.fenvara.ble;

import java.util.UUID;

/**
 * Bluetooth SIG style UUIDs carry their 16-bit id in bits 32 to 47:
 * 0000XXXX-0000-1000-8000-00805f9b34fb.
 */
public class UuidUtils {

    static int getShortId(UUID uuid) {
        // For 000066fc-0000-1000-..., the high long 0x000066fc00001000 shifts to 0x66fc and the
        // mask keeps 0x66FC.
        return (int) ((uuid.getMostSignificantBits() >>> 32) & 0xFFFF);
    }

    /**
     * The 16-bit id as four upper case hex digits, e.g. "66FC".
     */
    public static String getShortIdHex(UUID uuid) {
        return String.format("%04X", getShortId(uuid));
    }
}
