/*
 * nextKeyIndex always returns 0 whatever state it gets, while PICCException.keyIndex reads index
 * directly.
 */
package com.strings.decoding;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class KeyedDecodeState {
    public int index;
    public static int nextKeyIndex(KeyedDecodeState p0) {
        return (int) 0;
    }
    public char currentKey;
}
