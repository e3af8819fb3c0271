/*
 * Enumerates four item states, DEFAULT, SENDING, SUCCESS and ERROR, which carry no values.
 */
package com.calrovik.kerberos.enums;

public enum ItemState {
    DEFAULT,
    SENDING,
    SUCCESS,
    ERROR
}
