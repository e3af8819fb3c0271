/*
 * Pairs a message-only unchecked exception with three static readers, each returning the public
 * index field of a different state type as it stands.
 */
package com.ralvelor.nfclib.exceptions;

/**
 * Thrown by the library's card calls; unchecked, as its callers declare none.
 */
public class PICCException extends RuntimeException {

    public PICCException(String message) {
        super(message);
    }

    /** Plain holder used by the string-table routines: the decoder's index is returned as it stands, no decoding. */
    public static int readIndex(com.decoder.runtime.CharDecoder decoder) {
        // Reads the field directly, so a null decoder throws NullPointerException instead of
        // yielding a default.
        return decoder.index;
    }

    /** Plain holder used by the string-table routines: the state's index is returned as it stands, no decoding. */
    public static int sourceIndex(com.cipher.state.CipherState state) {
        return state.index;
    }

    /** Plain holder used by the string-table routines: the state's index is returned as it stands, no decoding. */
    public static int keyIndex(com.strings.decoding.KeyedDecodeState state) {
        return state.index;
    }
}
