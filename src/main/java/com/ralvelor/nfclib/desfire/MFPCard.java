package com.ralvelor.nfclib.desfire;

/**
 * A MIFARE Plus card: the APDU format and communication mode its commands name.
 */
public class MFPCard {

    public enum APDUFormat {
    }
}
