package com.ralvelor.nfclib.ndef;

import android.nfc.NdefMessage;

/**
 * Wraps an Android NdefMessage for the card classes.
 */
public class NdefMessageWrapper implements INdefMessage {

    private final NdefMessage message;

    public NdefMessageWrapper(NdefMessage message) {
        this.message = message;
    }

    @Override
    public byte[] toByteArray() {
        return message.toByteArray();
    }

    public int getByteArrayLength() {
        return message.getByteArrayLength();
    }
}
