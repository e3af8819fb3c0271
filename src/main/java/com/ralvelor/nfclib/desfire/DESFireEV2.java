/*
 * Declares the EV2 card type, which runs the inherited DESFireEV1 commands unchanged, together
 * with a value holder for a file's additional access rights. Reading those rights out of a
 * settings buffer is passed straight to MifareDUOXFileSettingsHelper, so EV2 and DUOX callers
 * share one parser.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;

/**
 * The DESFireEV2 card as the DESFire factory makes it: the DESFireEV1 protocol of its superclass.
 */
public class DESFireEV2 extends DESFireEV1 implements IDESFireEV2 {

    /** The additional access rights of a file: their number and the rights, two bytes each. */
    public static class AdditionalAccessRightsInfo {
        /**
         * The constructor stores the count and the array as given and never checks that the array
         * holds two bytes per right.
         */
        public final byte numberOfAdditionalAccessRights;
        public final byte[] additionalAccessRights;

        public AdditionalAccessRightsInfo(byte numberOfAdditionalAccessRights, byte[] additionalAccessRights) {
            this.numberOfAdditionalAccessRights = numberOfAdditionalAccessRights;
            this.additionalAccessRights = additionalAccessRights;
        }
    }

    public DESFireEV2(CustomModules modulesObj) {
        super(modulesObj);
    }

    /** The additional access rights whose count byte stands at index, as the DUOX file settings read them. */
    public static AdditionalAccessRightsInfo retrieveAdditionalAccessRightsInfo(byte[] data, int index) {
        // Only forwards; how many bytes are read after index is decided by the helper.
        return MifareDUOXFileSettingsHelper.retrieveAdditionalAccessRightsInfo(data, index);
    }
}
