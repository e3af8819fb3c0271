/*
 * Pairs a message-only unchecked exception with two static char helpers that hand back their
 * argument unchanged.
 */
package com.ralvelor.nfclib.exceptions;

/**
 * Thrown by the library's card calls; unchecked, as its callers declare none.
 */
public class NotSupportedException extends RuntimeException {

    /**
     * IAsymmetricCryptoGram and IReader pass the implementing class name here as the message.
     */
    public NotSupportedException(String message) {
        super(message);
    }

    /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
    public static char mapPairChar(char value) {
        return value;
    }

    /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
    public static char transform(char value) {
        return value;
    }
}
