/*
 * Extends the EV2 application key settings. Its nested Builder extends the EV1 builder and adds _2
 * setters that forward to the inherited setters but return this Builder, so chained calls can
 * still end in build_2. build_2 hands a new EV3ApplicationKeySettings to the inherited fill and
 * returns its result.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.KeyType;

/**
 * Application key settings of a DESFire EV3 card: the EV2 settings.
 */
public class EV3ApplicationKeySettings extends EV2ApplicationKeySettings {

    /**
     * Reads a field declared in a superclass; this class adds no fields of its own.
     */
    public boolean isIsoFileIdentifierPresent() {
        return isoFileIdentifierPresent;
    }

    /** Builds EV3 application key settings from the EV1 builder's settings. */
    public static class Builder extends EV1ApplicationKeySettings.Builder {

        /**
         * Each _2 setter forwards its value unchanged, with no range or null check made here.
         */
        public Builder setAuthenticationRequiredForDirectoryConfigurationData_2(boolean value) {
            setAuthenticationRequiredForDirectoryConfigurationData(value);
            return this;
        }

        public Builder setAuthenticationRequiredForFileManagement_2(boolean value) {
            setAuthenticationRequiredForFileManagement(value);
            return this;
        }

        public Builder setIsoFileIdentifierPresent_2(boolean value) {
            setIsoFileIdentifierPresent(value);
            return this;
        }

        public Builder setMaxNumberOfApplicationKeys_2(int value) {
            setMaxNumberOfApplicationKeys(value);
            return this;
        }

        public Builder setKeyTypeOfApplicationKeys_2(KeyType value) {
            setKeyTypeOfApplicationKeys(value);
            return this;
        }

        public EV3ApplicationKeySettings build_2() {
            return fill(new EV3ApplicationKeySettings());
        }
    }
}
