/*
 * Three int fields that start at zero, plus two statics: expandKey leaves its array untouched, and
 * transform returns its input unchanged.
 */
package com.strings.cipher;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CipherStepper {
    public int index;
    public int left;
    public int right;
    public static void expandKey(int[] p0) {
        
    }
    public static int transform(int value) {
        return value;
    }
}
