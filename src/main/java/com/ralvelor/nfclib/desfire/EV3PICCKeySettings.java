/*
 * Writes state.index + 2 into next.index: with state.index 4, next.index becomes 6, and passing
 * one object for both advances it in place.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Key settings of a DESFire EV3 PICC. The library's string-table loops call their block steps
 * here: plain holders that move the block index on, no decoding.
 */
public class EV3PICCKeySettings {

    public static void advanceIndex(com.strings.cipher.CipherStepper state, com.strings.cipher.CipherStepper next) {
        next.index = state.index + 2;
    }
}
