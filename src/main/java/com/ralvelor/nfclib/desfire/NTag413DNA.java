/*
 * Stores the CustomModules handed to the constructor in a final, package-visible field fixed for
 * the object's life.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The NTag413DNA card as the DESFire factory makes it, with the modules it works with.
 */
public class NTag413DNA implements INTag413DNA {

    final CustomModules modulesObj;

    public NTag413DNA(CustomModules modulesObj) {
        this.modulesObj = modulesObj;
    }
}
