/*
 * Groups the MIFARE Plus enums that the file settings use, plus three static helpers that pass
 * their value straight through.
 */
package com.ralvelor.nfclib.desfire;

/**
 * A MIFARE Plus card: the APDU format and communication mode its commands name.
 */
public class MFPCard {

    public enum APDUFormat {
    }

    public enum HardwareOption {
        StandardBackModulation, StrongBackModulation
    }

    public enum RandomIDType {
        ISOCompliantRandomID, LegacyRandomID
    }

    /**
     * MFPDESFireFile.FileSettings.toByteArray writes MAC as 0x01, Encrypted as 0x03, and both
     * Plain and Unknown as 0x00.
     */
    public enum CommunicationMode {
        Plain, MAC, Encrypted, Unknown
    }

    /** Plain holders the string-table routines of the library call: the value is returned as given, no decoding. */
    public static long decodeChar(long value, int index, long key, char seed) {
        // index, key and seed never affect the result.
        return value;
    }

    /**
     * Same pass-through as decodeChar: returns value and ignores the other arguments.
     */
    public static long decodeValue(long value, int index, long key, char seed) {
        return value;
    }

    /**
     * Also returns value unchanged, like the two helpers above.
     */
    public static long e(long value, int index, long key, char seed) {
        return value;
    }
}
