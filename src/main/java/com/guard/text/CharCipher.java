package com.guard.text;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CharCipher {
    public static void transform(char[] p0, int[] p1, boolean p2) {
        
    }
}
