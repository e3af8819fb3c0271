/*
 * Gives the factory an EV3C card type with no behaviour of its own: every command, the EV2 login
 * included, comes from DESFireEV3.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The DESFireEV3C card as the DESFire factory makes it: the DESFireEV3 protocol of its superclass.
 */
public class DESFireEV3C extends DESFireEV3 implements IDESFireEV3C {

    public DESFireEV3C(CustomModules modulesObj) {
        super(modulesObj);
    }
}
