/*
 * Filters raw advertisement data by exact length and manufacturer id. For a match it copies the
 * scan address into a Packet and delivers it synchronously to the given listener. Data that does
 * not match produces no call at all.
 */
package com.fenvara.iparkpro.response;

import android.bluetooth.BluetoothDevice;

import com.fenvara.iparkpro.message.Packet;
import com.fenvara.iparkpro.message.PacketListener;

import java.util.Arrays;

/**
 * Recognises the car tag's advertisement. The data is the manufacturer id (little endian)
 * followed by the manufacturer data:
 * <pre>
 * [0..1]  0x1B 0x0A, the tag's manufacturer id 0x0A1B
 * [2..7]  the tag's scan address, 6 bytes in the order written ("AA:..." first)
 * </pre>
 * Any other advertisement is ignored.
 */
public class DeviceIdResponse {
    private static final int MANUFACTURER_ID = 0x0A1B;
    private static final int ADDRESS_OFFSET = 2;
    private static final int LENGTH = 8;

    /**
     * Hands a Packet to listener only when data is the tag's advertisement.
     */
    public void parse(BluetoothDevice device, int rssi, byte[] data, PacketListener listener) {
        // This check comes first, so the index reads below cannot go out of range.
        if (data.length != LENGTH) {
            return;
        }
        int manufacturerId = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
        if (manufacturerId != MANUFACTURER_ID) {
            return;
        }
        // The end index is exclusive, so bytes 2 to 7 give exactly six address bytes.
        byte[] mac = Arrays.copyOfRange(data, ADDRESS_OFFSET, LENGTH);
        listener.onPacket(new Packet(device, rssi, mac, data));
    }
}
