/*
 * Holds the CustomModules given to the constructor in a package-visible final field that is set
 * once and never reassigned.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The NTAG424DNAImpl card as the DESFire factory makes it, with the modules it works with.
 */
public class NTAG424DNAImpl implements INTAG424DNA {

    final CustomModules modulesObj;

    public NTAG424DNAImpl(CustomModules modulesObj) {
        this.modulesObj = modulesObj;
    }
}
