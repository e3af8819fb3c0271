/*
 * A message-only unchecked exception whose constructor forwards the text to RuntimeException
 * unchanged.
 */
package com.ralvelor.nfclib.exceptions;

/**
 * Thrown by the library's card calls; unchecked, as its callers declare none.
 */
public class UsageException extends RuntimeException {

    public UsageException(String message) {
        super(message);
    }
}
