/*
 * Keeps the constructor's CustomModules argument in a final field that is set once and stays
 * unchanged.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The NTagXDNA card as the DESFire factory makes it, with the modules it works with.
 */
public class NTagXDNA implements INTagXDNA {

    final CustomModules modulesObj;

    public NTagXDNA(CustomModules modulesObj) {
        this.modulesObj = modulesObj;
    }
}
