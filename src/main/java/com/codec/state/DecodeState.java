/*
 * Holds four public int fields, position, currentChar, previousChar and index, and no methods.
 */
package com.codec.state;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class DecodeState {
    public int position;
    public int currentChar;
    public int previousChar;
    public int index;
}
