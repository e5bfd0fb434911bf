/*
 * Encrypts and decrypts the 16-byte frames exchanged with the tag using a fixed built-in key, and
 * makes the random tokens that the login frame carries. Each call builds and initialises its own
 * Cipher, so no cipher state is shared between calls or threads. With ECB and no padding, output
 * is exactly as long as the 16-byte input.
 */
package com.fenvara.iparkpro.frame;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 on exactly one 16-byte block (ECB, no padding) with the key shared by the app and the
 * tag.
 */
public class AesCipher {

    private static final byte[] KEY = {
            0x2C, 0x2E, 0x0E, 0x52, 0x01, 0x5D, 0x18, 0x54,
            0x48, 0x5D, 0x55, 0x27, 0x35, 0x33, 0x51, 0x7E};

    /**
     * One shared SecureRandom serves every token request.
     */
    private static final SecureRandom random = new SecureRandom();

    public static byte[] encrypt(byte[] block) {
        return run(Cipher.ENCRYPT_MODE, block);
    }

    public static byte[] decrypt(byte[] block) {
        return run(Cipher.DECRYPT_MODE, block);
    }

    /**
     * A new random login token of the frame's token length.
     */
    public static byte[] randomBytes() {
        // The array is sized by Frame.TOKEN_LENGTH, so the token fills the frame's token field
        // exactly.
        byte[] bytes = new byte[Frame.TOKEN_LENGTH];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] run(int mode, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            // AES/ECB/NoPadding is always present, so only a block that is not 16 bytes gets here.
            throw new IllegalArgumentException(e);
        }
    }
}
