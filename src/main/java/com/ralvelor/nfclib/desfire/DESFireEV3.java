package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The DESFireEV3 card as the DESFire factory makes it: the DESFireEV2 protocol of its superclass.
 */
public class DESFireEV3 extends DESFireEV2 implements IDESFireEV3 {

    public DESFireEV3(CustomModules modulesObj) {
        super(modulesObj);
    }
}
