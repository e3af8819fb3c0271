package com.obfuscator.strings;

/**
 * Plain holder used by the string-table routines of com.ralvelor.nfclib: only the members its
 * callers use, no decoding.
 */
public class StringDecoder {
    public static void decode(long p0, char[] p1) {
        
    }
}
