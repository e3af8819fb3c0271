/*
 * Holds two public int fields, decode and getReader, and no methods.
 */
package com.cipher.state;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class DecodeState2 {
    public int decode;
    public int getReader;
}
