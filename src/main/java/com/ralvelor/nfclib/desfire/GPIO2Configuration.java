/*
 * Holds the settings for the second GPIO, passed beside a GPIO1Configuration to
 * setConfigurationForGPIOManagement. It has the same mode, config byte, pad control and
 * notification as GPIO 1, plus a file number, offset and length for an NFC pause. The fields are
 * package-private with getters only. Two static methods sit alongside that read none of their
 * thirteen arguments.
 */
package com.ralvelor.nfclib.desfire;

public class GPIO2Configuration {

    /** Plain holder used by the string-table routines: no row is located, no decoding. */
    public static int locatePairRow(com.cipher.state.CharCipher a, com.cipher.state.CharCipher b, char c,
            com.cipher.state.CharCipher d, com.cipher.state.CharCipher e, char f, com.cipher.state.CharCipher g,
            com.cipher.state.CharCipher h, char i, com.cipher.state.CharCipher j, com.cipher.state.CharCipher k, char l,
            com.cipher.state.CharCipher m) {
        return 0;
    }

    /** Plain holder used by the string-table routines: no pair is located, no decoding. */
    public static int locatePair(com.runtime.strings.CharCipher a, com.runtime.strings.CharCipher b, char c,
            com.runtime.strings.CharCipher d, com.runtime.strings.CharCipher e, char f, com.runtime.strings.CharCipher g,
            com.runtime.strings.CharCipher h, char i, com.runtime.strings.CharCipher j, com.runtime.strings.CharCipher k,
            char l, com.runtime.strings.CharCipher m) {
        return 0;
    }

    IMifareDUOX.GPIOMode gpio2Mode;
    byte gpio2Config;
    GPIOPadCtrl gpio2PadCtrl;
    IMifareDUOX.GPIONotif gpio2NotificationOnAuthentication;
    /**
     * The pause file number is one byte; offset and length are arrays of unchecked width, and
     * their getters hand them out by reference.
     */
    byte nfcPauseFileNo;
    byte[] nfcPauseOffset;
    byte[] nfcPauseLength;

    public IMifareDUOX.GPIOMode getGpio2Mode() {
        return gpio2Mode;
    }

    public byte getGpio2Config() {
        return gpio2Config;
    }

    public GPIOPadCtrl getGpio2PadCtrl() {
        return gpio2PadCtrl;
    }

    public IMifareDUOX.GPIONotif getGpio2NotificationOnAuthentication() {
        return gpio2NotificationOnAuthentication;
    }

    public byte getNfcPauseFileNo() {
        return nfcPauseFileNo;
    }

    public byte[] getNfcPauseOffset() {
        return nfcPauseOffset;
    }

    public byte[] getNfcPauseLength() {
        return nfcPauseLength;
    }
}
