/*
 * Holds seven public int fields under the names shown, all starting at zero; it has no methods.
 */
package com.cipher.state;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class CharCipher {
    public int decode;
    public int AndroidApduHandler;
    public int apduExchange;
    public int CARDPLATFORM;
    public int getReader;
    public int Base64;
    public int valueOf;
}
