/*
 * Gives the factory a card type with no behaviour of its own: every command comes from DESFireEV1,
 * and the constructor only hands the shared modules object up.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The DESFireEV1PredictableChallenge card as the DESFire factory makes it: the DESFireEV1 protocol of its superclass.
 */
public class DESFireEV1PredictableChallenge extends DESFireEV1 implements IDESFireEV1PredictableChallenge {

    public DESFireEV1PredictableChallenge(CustomModules modulesObj) {
        super(modulesObj);
    }
}
