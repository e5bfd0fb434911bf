/*
 * Builds the plain login request from the scan address and a token; callers encrypt its toBytes
 * before sending.
 */
package com.fenvara.iparkpro.frame;

/**
 * The first request on a new link: the scan address and a fresh token. The tag answers with a
 * login frame holding its device id.
 */
public class LoginFrame extends Frame {

    public LoginFrame(byte[] scanAddress, byte[] token) {
        super(TYPE_LOGIN, scanAddress, token);
    }
}
