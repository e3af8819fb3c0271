/*
 * Gathers the values the DESFire classes share: the Type 4 NDEF application name, the two-byte ISO
 * file ids of that application, its capability container and its data file, and enums for cipher
 * direction and for the kind of ISO file selected. The private constructor keeps the class from
 * being instantiated.
 */
package com.ralvelor.nfclib.desfire;

/** Constants of the DESFire layer: cipher direction, the ISO file type selected, and the NFC Forum Type 4 NDEF ids. */
public final class DESFireConstants {

    /** NFC Forum Type 4 Tag NDEF application name (D2760000850101). */
    public static final byte[] NDEF_APP_DFNAME = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};

    /** ISO file id of the NDEF application. */
    public static final byte[] NDEF_APP_FID = {(byte) 0xE1, 0x10};

    /** ISO file id of the capability container file. */
    public static final byte[] NDEF_FID_CC = {(byte) 0xE1, 0x03};

    /** ISO file id of the NDEF data file. */
    public static final byte[] NDEF_FID_DATA = {(byte) 0xE1, 0x04};

    public enum CipherMode {
        ENCRYPT, DECRYPT
    }

    public enum SELECTED_ISO_FILE_TYPE {
        MF, DF, EF
    }

    private DESFireConstants() {
    }
}
