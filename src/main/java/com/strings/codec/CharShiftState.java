/*
 * Three public int fields (index, current and rotation), all zero on construction.
 */
package com.strings.codec;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CharShiftState {
    public int index;
    public int current;
    public int rotation;
}
