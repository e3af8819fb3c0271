/*
 * Adapts android.nfc.NdefMessage to INdefMessage. It is built from an existing message or parsed
 * from raw bytes, and it forwards serialization and length queries to the wrapped message.
 */
package com.ralvelor.nfclib.ndef;

import android.nfc.FormatException;
import android.nfc.NdefMessage;

/**
 * Wraps an Android NdefMessage for the card classes.
 */
public class NdefMessageWrapper implements INdefMessage {

    private final NdefMessage message;

    public NdefMessageWrapper(NdefMessage message) {
        this.message = message;
    }

    /** Wraps the NDEF message the bytes read from a tag hold. */
    public NdefMessageWrapper(byte[] data) {
        this(parse(data));
    }

    private static NdefMessage parse(byte[] data) {
        try {
            return new NdefMessage(data);
        } catch (FormatException e) {
            // Android's checked FormatException is rethrown as an unchecked
            // IllegalArgumentException that keeps the cause, so the byte[] constructor declares no
            // checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public byte[] toByteArray() {
        return message.toByteArray();
    }

    public int getByteArrayLength() {
        return message.getByteArrayLength();
    }
}
