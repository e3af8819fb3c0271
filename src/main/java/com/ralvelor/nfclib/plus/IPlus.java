/*
 * An empty interface whose nested CardDetails holds six static functions. Each widens its char
 * argument to long and returns it, ignoring both state arguments, so 'A' gives 65L.
 */
package com.ralvelor.nfclib.plus;

public interface IPlus {

    /** Holder of a step the string-table routines use: the character is returned as given, no decoding. */
    class CardDetails {
        /**
         * No state field is read or written, so passing null for either state argument still
         * returns the value.
         */
        public static long transform(char value, com.protection.strings.DecodeState state,
                com.protection.strings.DecodeState next) {
            return value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static long scrambleChar(char value, com.decoding.state.DecodeState state,
                com.decoding.state.DecodeState next) {
            return value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static long scrambleChar(char value, com.strings.decoding.DecodeState state,
                com.strings.decoding.DecodeState next) {
            return value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static long mixChar(char value, com.strings.decode.DecodeState state,
                com.strings.decode.DecodeState next) {
            // The overloads resolve by state parameter type; scramble and decodeChar have
            // identical parameter lists and differ only in name.
            return value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static long decodeChar(char value, com.decoder.runtime.DecodeState state,
                com.decoder.runtime.DecodeState next) {
            return value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static long scramble(char value, com.decoder.runtime.DecodeState state,
                com.decoder.runtime.DecodeState next) {
            // The result always lies in 0 to 65535, because a char widens to long without sign
            // extension.
            return value;
        }
    }
}
