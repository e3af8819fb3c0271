package com.ralvelor.nfclib.desfire;

/**
 * The FCI of a MIFARE Identity application of C1 type, as the card returned it.
 */
public class IdentityFCIInfoForC1Type {

    private final byte[] fci;

    public IdentityFCIInfoForC1Type(byte[] fci) {
        this.fci = fci;
    }
}
