/*
 * Keeps the CustomModules passed to the constructor in a final field that is assigned once and
 * never changes afterwards.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The NTAG424DNATTImpl card as the DESFire factory makes it, with the modules it works with.
 */
public class NTAG424DNATTImpl implements INTAG424DNATT {

    final CustomModules modulesObj;

    public NTAG424DNATTImpl(CustomModules modulesObj) {
        this.modulesObj = modulesObj;
    }
}
