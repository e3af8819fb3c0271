/*
 * Declares the INTag413DNA card interface with a nested CardDetails holder. CardDetails has four
 * static helpers, one for each of four different state types, and each moves a loop state forward
 * by one. None of the helpers keeps any state of its own.
 */
package com.ralvelor.nfclib.desfire;

public interface INTag413DNA {

    /** Holder of a loop step the string-table routines use: no decoding. */
    class CardDetails {
        /**
         * Reads only counter and writes only next, so passing one object as both arguments
         * advances it in place. A null argument throws NullPointerException, and each overload
         * below behaves the same way for its own state type.
         */
        public static void advance(com.text.decode.DecodeState counter, com.text.decode.DecodeState next) {
            next.index = counter.index + 1;
        }

        /** Holder of a loop step the string-table routines use: no decoding. */
        public static void advance(com.text.decoding.ShiftState counter, com.text.decoding.ShiftState next) {
            next.index = counter.index + 1;
        }

        /** Holder of a loop step the string-table routines use: no decoding. */
        public static void advanceCharState(com.decoding.state.CharDecodeState counter,
                com.decoding.state.CharDecodeState next) {
            next.index = counter.index + 1;
        }

        /** Holder of a loop step the string-table routines use: no decoding. */
        public static void nextChar(com.strings.codec.CharShiftState counter, com.strings.codec.CharShiftState next) {
            next.index = counter.index + 1;
        }
    }
}
