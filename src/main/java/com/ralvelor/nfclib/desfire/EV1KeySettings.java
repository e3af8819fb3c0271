/*
 * Each subclass supplies toByteArray, the settings bytes as sent to the card.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Key settings of a DESFire PICC or application, as the one-byte (or longer) field the card keeps.
 */
public abstract class EV1KeySettings {

    public abstract byte[] toByteArray();
}
