/*
 * Holds four public int fields, index, current, previous and position, and no methods.
 */
package com.common.cipher;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class DecoderState {
    public int index;
    public int current;
    public int previous;
    public int position;
}
