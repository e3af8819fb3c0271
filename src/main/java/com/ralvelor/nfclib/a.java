package com.ralvelor.nfclib;

/**
 * Plain holder of a char-table loader the library calls: it leaves the table as given, no decoding.
 */
public class a {

    public static void m(String encoded, String charset, char[] table, int offset, int length) {
    }
}
