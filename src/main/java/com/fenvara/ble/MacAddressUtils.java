/*
 * Parses the colon-separated hex form of a Bluetooth address into a 6-byte array.
 */
package com.fenvara.ble;

/**
 * Converts the text form of a Bluetooth address to its bytes.
 */
public class MacAddressUtils {

    /**
     * "AA:BB:CC:DD:EE:FF" becomes the 6 bytes 0xAA 0xBB 0xCC 0xDD 0xEE 0xFF, in the order written.
     */
    public static byte[] parse(String address) {
        String[] parts = address.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            // A part such as "FF" parses to 255 and the cast turns it into byte -1.
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
