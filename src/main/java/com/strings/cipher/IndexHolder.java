/*
 * A single public int index, zero until set.
 */
package com.strings.cipher;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class IndexHolder {
    public int index;
}
