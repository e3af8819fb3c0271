/*
 * Two public int fields, length and position, both zero until a caller sets them.
 */
package com.stringcipher.runtime;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class DecodeState2 {
    public int length;
    public int position;
}
