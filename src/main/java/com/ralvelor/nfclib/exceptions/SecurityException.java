/*
 * Shares its simple name with java.lang.SecurityException, so a file's imports decide which one it
 * gets.
 */
package com.ralvelor.nfclib.exceptions;

/** A security condition of the card or library was not met. */
public class SecurityException extends RuntimeException {

    public SecurityException(String message) {
        super(message);
    }
}
