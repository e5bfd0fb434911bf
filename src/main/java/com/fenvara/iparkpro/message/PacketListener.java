/*
 * Called synchronously from DeviceIdResponse.parse, on the thread that called parse.
 */
package com.fenvara.iparkpro.message;

/**
 * Receives each advertisement that DeviceIdResponse recognises as the car tag's.
 */
public interface PacketListener {
    void onPacket(Packet packet);
}
