/*
 * Three states in declaration order, with no fields or byte codes attached.
 */
package com.ralvelor.nfclib.desfire;

/** The MIFARE Classic support state of an EV3C application. */
public enum EV3CMFCState {
    Enabled, Disabled, Killed
}
