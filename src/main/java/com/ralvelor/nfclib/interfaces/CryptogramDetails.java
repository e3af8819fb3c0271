/*
 * Two static int functions that each return their argument unchanged and keep no state.
 */
package com.ralvelor.nfclib.interfaces;

public class CryptogramDetails {
    public static int decodeKeyWord(int p0) {
        return p0;
    }
    public static int unmask(int p0) {
        return p0;
    }
}
