/*
 * Gives the factory a Light card object that only keeps the modules object it was built with and
 * has no commands of its own.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The DESFireLightImpl card as the DESFire factory makes it, with the modules it works with.
 */
public class DESFireLightImpl implements IDESFireLight {

    final CustomModules modulesObj;

    public DESFireLightImpl(CustomModules modulesObj) {
        this.modulesObj = modulesObj;
    }
}
