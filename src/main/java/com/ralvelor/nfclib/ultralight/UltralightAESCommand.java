package com.ralvelor.nfclib.ultralight;

public class UltralightAESCommand {

    /** Plain holder used by the string-table routines: a loop step, no decoding. */
    public static void step(com.protection.strings.DecodeState state, com.protection.strings.DecodeState next) {
        next.index = state.index + 1;
    }
}
