/*
 * writeIndex always returns zero for any instance; index and result are plain public fields.
 */
package com.decoder.runtime;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CharDecoder {
    public int index;
    public static int writeIndex(CharDecoder p0) {
        return (int) 0;
    }
    public char result;
}
