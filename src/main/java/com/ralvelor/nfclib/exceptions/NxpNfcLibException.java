/*
 * Offers three constructors mirroring RuntimeException's (message only, cause only, or both), each
 * forwarding its arguments to super unchanged.
 */
package com.ralvelor.nfclib.exceptions;

/**
 * The library's own exception: a failed registration, an unknown tag, or a wrapped I/O failure.
 */
public class NxpNfcLibException extends RuntimeException {

    public NxpNfcLibException(String message) {
        super(message);
    }

    public NxpNfcLibException(Throwable cause) {
        super(cause);
    }

    public NxpNfcLibException(String message, Throwable cause) {
        super(message, cause);
    }
}
