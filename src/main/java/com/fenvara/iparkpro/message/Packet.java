/*
 * Holds one recognised tag advertisement in final fields. DeviceIdResponse builds it and hands it
 * to a PacketListener. The arrays are kept as given, not copied.
 */
package com.fenvara.iparkpro.message;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement of the car tag: the device it came from, its signal strength, the scan
 * address it carries and the advertised bytes.
 */
public class Packet {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] mac;
    private final byte[] payload;

    public Packet(BluetoothDevice device, int rssi, byte[] mac, byte[] payload) {
        this.device = device;
        this.rssi = rssi;
        this.mac = mac;
        this.payload = payload;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The scan address as "AA:BB:CC:DD:EE:FF".
     */
    public String getMacString() {
        // Each byte is masked to 0..255 and printed as two upper case hex digits, e.g. the bytes
        // 0x0A and -1 give "0A:FF".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", mac[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * In packets built by DeviceIdResponse, this is all 8 advertised bytes, manufacturer id
     * included.
     */
    public byte[] getPayload() {
        return payload;
    }
}
