/*
 * Holds only a nested Builder with two static methods that read none of their eleven arguments and
 * always return 0, so null for every argument is accepted.
 */
package com.ralvelor.nfclib.desfire;

public class EV3CApplicationKeySettings {

    /** Holder of a step the string-table routines use: no index is located, no decoding. */
    public static class Builder {
        public static int locatePairIndex(com.cipher.state.CharCipher a, com.cipher.state.CharCipher b, char c, char d,
                com.cipher.state.CharCipher e, com.cipher.state.CharCipher f, char g, char h,
                com.cipher.state.CharCipher i, char j, com.cipher.state.CharCipher k) {
            return 0;
        }

        /**
         * Mirrors locatePairIndex over the other CharCipher type and likewise returns 0 for any
         * input.
         */
        public static int sameColumnIndex(com.runtime.strings.CharCipher a, com.runtime.strings.CharCipher b, char c,
                char d, com.runtime.strings.CharCipher e, com.runtime.strings.CharCipher f, char g, char h,
                com.runtime.strings.CharCipher i, char j, com.runtime.strings.CharCipher k) {
            return 0;
        }
    }
}
