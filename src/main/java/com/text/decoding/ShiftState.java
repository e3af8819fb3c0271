/*
 * Three public int fields (index, current and shift), each zero on construction.
 */
package com.text.decoding;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class ShiftState {
    public int index;
    public int current;
    public int shift;
}
