/*
 * unpack returns its char array argument as given; position and offset are plain public int
 * fields.
 */
package com.cipher.support;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CipherState {
    public static char[] unpack(long p0, char[] p1, int p2) {
        return p1;
    }
    public int position;
    public int offset;
}
