package com.ralvelor.nfclib.exceptions;

/**
 * Thrown by the library's card calls; unchecked, as its callers declare none.
 */
public class NotSupportedException extends RuntimeException {

    public NotSupportedException(String message) {
        super(message);
    }
}
