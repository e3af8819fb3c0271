/*
 * Static hooks only, with no fields. Four take a state, two ints and a StringBuilder and return
 * that same builder unchanged, and three void ones read none of their arguments. Since nothing is
 * stored, the hooks can be called in any order and any number of times.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Value pair configuration of a DESFire EV3C MFC file. The library's string-table routines call a
 * step here: a plain holder that hands the builder back, no decoding.
 */
public class EV3CMFCValuePairConfiguration {

    /**
     * The state, seed and key are ignored; the caller's own builder comes back with its text
     * intact, and a null builder comes back as null.
     */
    public static StringBuilder prepareDecodeState(com.codec.state.DecodeState state, int seed, int key,
            StringBuilder builder) {
        return builder;
    }

    public static StringBuilder prepareState(com.common.cipher.DecoderState state, int seed, int key,
            StringBuilder builder) {
        return builder;
    }

    /**
     * Behaves the same as prepareDecodeState under a one-letter name.
     */
    public static StringBuilder m(com.decoder.runtime.DecodeState state, int seed, int key, StringBuilder builder) {
        return builder;
    }

    public static StringBuilder beginDecode(com.internal.state.DecodeState state, int seed, int key,
            StringBuilder builder) {
        return builder;
    }

    /** Plain holder used by the string-table routines: the decoder's result is left as it stands, no decoding. */
    public static void mix(com.decoder.runtime.CharDecoder decoder, int key, char value) {
    }

    /** Plain holder used by the string-table routines: the state is left as it stands, no decoding. */
    public static void mixIntoState(com.cipher.state.CipherState state, int key, char value) {
    }

    /** Plain holder used by the string-table routines: the state is left as it stands, no decoding. */
    public static void mixKeys(com.strings.decoding.KeyedDecodeState state, int key, char value) {
    }
}
