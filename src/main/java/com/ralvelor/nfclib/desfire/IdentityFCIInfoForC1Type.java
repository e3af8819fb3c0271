/*
 * Wraps the FCI bytes a card returned and reads one ASCII string out of them at a fixed offset.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The FCI of a MIFARE Identity application of C1 type, as the card returned it.
 */
public class IdentityFCIInfoForC1Type {

    private final byte[] fci;

    public IdentityFCIInfoForC1Type(byte[] fci) {
        // Stores the caller's array reference itself, so later changes to that array change what
        // getIdentityType reads.
        this.fci = fci;
    }

    /** The identity type: the value of the TLV that starts at byte 2 of the FCI (tag C1 or C2). */
    public String getIdentityType() {
        // Byte 3 is read unsigned as the value's length, so 0x85 means 133. An array shorter than
        // four bytes throws ArrayIndexOutOfBoundsException here.
        int length = fci[3] & 0xff;
        return new String(fci, 4, Math.min(length, fci.length - 4), java.nio.charset.StandardCharsets.US_ASCII);
    }
}
