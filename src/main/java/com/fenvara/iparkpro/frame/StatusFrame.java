/*
 * Wraps a decrypted heartbeat block and decodes its serial, interval and timeout fields. It checks
 * neither the header nor the type, so callers must pass only heartbeats.
 */
package com.fenvara.iparkpro.frame;

/**
 * Reads a decrypted heartbeat (0x33 0x31).
 */
public class StatusFrame extends Frame {

    public StatusFrame(byte[] bytes) {
        super(bytes);
    }

    /**
     * The heartbeat's running number, 0 to 65535.
     */
    public int readSerial() {
        // Big endian: the bytes 0x01 0x2C give 300.
        return ((bytes[SERIAL_OFFSET] & 0xFF) << 8) | (bytes[SERIAL_OFFSET + 1] & 0xFF);
    }

    /**
     * The heartbeat interval in ms, sent in units of 100 ms.
     */
    public int readIntervalMillis() {
        return (bytes[INTERVAL_OFFSET] & 0xFF) * 100;
    }

    /**
     * The time in ms after which missing heartbeats mean the link is lost, sent in seconds.
     */
    public int readTimeoutMillis() {
        return (bytes[TIMEOUT_OFFSET] & 0xFF) * 1000;
    }
}
