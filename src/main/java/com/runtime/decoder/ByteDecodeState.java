/*
 * Three public int fields, zero by default; Base64 is a field name here, not java.util.Base64.
 */
package com.runtime.decoder;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class ByteDecodeState {
    public int decode;
    public int apduExchange;
    public int Base64;
}
