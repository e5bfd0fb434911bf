/*
 * Builds the plain pair request; the token must be the one the login on this link used.
 */
package com.fenvara.iparkpro.frame;

/**
 * Sent after the login answer: the tag's device id and the token of the login on the same link.
 * The tag then starts its heartbeats.
 */
public class PairFrame extends Frame {

    public PairFrame(byte[] deviceId, byte[] token) {
        super(TYPE_PAIR, deviceId, token);
    }
}
