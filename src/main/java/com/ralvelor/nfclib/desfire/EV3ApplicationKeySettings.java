package com.ralvelor.nfclib.desfire;

/**
 * Application key settings of a DESFire EV3 card: the EV2 settings.
 */
public class EV3ApplicationKeySettings extends EV2ApplicationKeySettings {

    public boolean isIsoFileIdentifierPresent() {
        return isoFileIdentifierPresent;
    }
}
