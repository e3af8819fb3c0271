/*
 * mix returns its first int argument cast to char; the other arguments are never read.
 */
package com.decoder.runtime;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CharCipher {
    public static char mix(char p0, int p1, int p2, char p3) {
        return (char) p1;
    }
}
