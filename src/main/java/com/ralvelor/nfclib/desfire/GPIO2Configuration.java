package com.ralvelor.nfclib.desfire;

public class GPIO2Configuration {

    /** Plain holder used by the string-table routines: no row is located, no decoding. */
    public static int locatePairRow(com.cipher.state.CharCipher a, com.cipher.state.CharCipher b, char c,
            com.cipher.state.CharCipher d, com.cipher.state.CharCipher e, char f, com.cipher.state.CharCipher g,
            com.cipher.state.CharCipher h, char i, com.cipher.state.CharCipher j, com.cipher.state.CharCipher k, char l,
            com.cipher.state.CharCipher m) {
        return 0;
    }
}
