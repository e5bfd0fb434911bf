/*
 * Base of the login, pair and heartbeat frames. A subclass either builds a fresh 16-byte block
 * from a type, an id and a token, or wraps bytes that are already decrypted, for reading. The
 * offset constants are the single statement of the layout, shared by the builders and by
 * StatusFrame's readers.
 */
package com.fenvara.iparkpro.frame;

/**
 * The one 16-byte layout of every frame between the app and the tag, sent as a single
 * AES block (AesCipher):
 * <pre>
 * [0]      0x33 header
 * [1]      type: 0x30 login (and the tag's answer), 0x31 heartbeat, 0x32 pair
 * [2]      0
 * [3..8]   6-byte id: the scan address in the login, the tag's device id in its answer and
 *          in the pair frame
 * [9..14]  6-byte login token, sent back unchanged in the pair frame
 * [15]     0
 * </pre>
 * A heartbeat uses the id field for its values: serial number at [3..4] (big endian), interval
 * in units of 100 ms at [5], timeout in seconds at [6].
 */
abstract class Frame {
    static final int LENGTH = 16;
    static final byte HEADER = 0x33;
    static final byte TYPE_LOGIN = 0x30;
    static final byte TYPE_HEARTBEAT = 0x31;
    static final byte TYPE_PAIR = 0x32;
    static final int ID_OFFSET = 3;
    static final int ID_LENGTH = 6;
    static final int TOKEN_OFFSET = 9;
    static final int TOKEN_LENGTH = 6;
    static final int SERIAL_OFFSET = 3;
    static final int INTERVAL_OFFSET = 5;
    static final int TIMEOUT_OFFSET = 6;

    /**
     * The wrapping constructor keeps the given array without copying it, so later changes to that
     * array show through.
     */
    final byte[] bytes;

    Frame(byte[] bytes) {
        this.bytes = bytes;
    }

    Frame(byte type, byte[] id, byte[] token) {
        // Bytes that are not set stay 0 from array creation, which gives the zero bytes at [2] and
        // [15].
        this.bytes = new byte[LENGTH];
        bytes[0] = HEADER;
        bytes[1] = type;
        // id and token must each hold at least 6 bytes or arraycopy throws; any extra bytes are
        // ignored.
        System.arraycopy(id, 0, bytes, ID_OFFSET, ID_LENGTH);
        System.arraycopy(token, 0, bytes, TOKEN_OFFSET, TOKEN_LENGTH);
    }

    /**
     * A copy of the plain 16 bytes, to be encrypted before sending.
     */
    public byte[] toBytes() {
        return bytes.clone();
    }
}
