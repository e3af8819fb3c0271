package com.decoding.support;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class DecodeState {
    public int index;
    public int current;
    public int previous;
    public int count;
}
