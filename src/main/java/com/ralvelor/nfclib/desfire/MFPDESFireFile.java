package com.ralvelor.nfclib.desfire;

public class MFPDESFireFile {

    /** Holder of a step the string-table routines use: the character is returned as given, no decoding. */
    public static class DataFileSettings {
        public static char mapTimestampChar(char value) {
            return value;
        }
    }
}
