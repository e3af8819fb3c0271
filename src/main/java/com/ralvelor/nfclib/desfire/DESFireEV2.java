package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The DESFireEV2 card as the DESFire factory makes it: the DESFireEV1 protocol of its superclass.
 */
public class DESFireEV2 extends DESFireEV1 implements IDESFireEV2 {

    public DESFireEV2(CustomModules modulesObj) {
        super(modulesObj);
    }
}
