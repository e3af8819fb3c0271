package com.protection.strings;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CipherStepper {
    public static void advance(CipherState p0, CipherState p1) {
        
    }
}
