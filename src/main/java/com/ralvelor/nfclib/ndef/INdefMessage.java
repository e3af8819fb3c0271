/*
 * One method that returns the message serialized as raw bytes.
 */
package com.ralvelor.nfclib.ndef;

/**
 * An NDEF message as the card classes write it.
 */
public interface INdefMessage {

    byte[] toByteArray();
}
