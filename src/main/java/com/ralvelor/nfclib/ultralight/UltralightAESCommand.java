/*
 * Five static loop steps, each reading a counter from state and storing that value plus one into
 * the matching field of next; state itself is left unchanged.
 */
package com.ralvelor.nfclib.ultralight;

public class UltralightAESCommand {

    /** Plain holder used by the string-table routines: a loop step, no decoding. */
    public static void step(com.protection.strings.DecodeState state, com.protection.strings.DecodeState next) {
        // With state and next as the same object this is an in-place increment; for example, index
        // 2 becomes 3.
        next.index = state.index + 1;
    }

    /** Plain holder used by the string-table routines: a loop step, no decoding. */
    public static void advanceDecodeState(com.decoding.state.DecodeState state, com.decoding.state.DecodeState next) {
        // Uses position, not index, for this state type; a null argument throws
        // NullPointerException.
        next.position = state.position + 1;
    }

    /** Plain holder used by the string-table routines: a loop step, no decoding. */
    public static void advanceIndex(com.strings.decode.DecodeState state, com.strings.decode.DecodeState next) {
        next.index = state.index + 1;
    }

    /** Plain holder used by the string-table routines: a loop step, no decoding. */
    public static void advanceIndex(com.strings.decoding.DecodeState state, com.strings.decoding.DecodeState next) {
        next.index = state.index + 1;
    }

    /** Plain holder used by the string-table routines: a loop step, no decoding. */
    public static void advance(com.decoder.runtime.DecodeState state, com.decoder.runtime.DecodeState next) {
        next.index = state.index + 1;
    }
}
