/*
 * targetIndex always returns zero whatever state it gets; index, mixedChar and decode are plain
 * fields.
 */
package com.cipher.state;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CipherState {
    public int index;
    public static int targetIndex(CipherState p0) {
        return (int) 0;
    }
    public char mixedChar;
    public int decode;
}
