/*
 * Holds four key setting values in package-visible fields, with no behaviour of its own.
 */
package com.ralvelor.nfclib.desfire;

public class DUOXKeySettings {
    int entryCount;
    byte keyNo;
    byte writeAccess;
    byte curveId;
}
