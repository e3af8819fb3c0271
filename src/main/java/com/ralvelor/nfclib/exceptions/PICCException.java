package com.ralvelor.nfclib.exceptions;

/**
 * Thrown by the library's card calls; unchecked, as its callers declare none.
 */
public class PICCException extends RuntimeException {

    public PICCException(String message) {
        super(message);
    }
}
