package com.ralvelor.nfclib.desfire;

import com.decoding.state.DecodeState2;

/**
 * Key settings of a DESFire EV1 application (key settings byte 1). Bits 1 and 2 are inverted on
 * the card: a set bit means authentication is not required.
 */
public class EV1ApplicationKeySettings extends EV1KeySettings {

    protected static final byte APP_MASTERKEY_CHANGEABLE = (byte) 0x01;
    protected static final byte AUTH_NOT_REQUIRED_DIRECTORY_DATA = (byte) 0x02;
    protected static final byte AUTH_NOT_REQUIRED_FILE_MANAGEMENT = (byte) 0x04;
    protected static final byte APP_KEYSETTINGS_CHANGEABLE = (byte) 0x08;

    protected boolean appMasterKeyChangeable;
    protected boolean authenticationRequiredForDirectoryConfigurationData;
    protected boolean authenticationRequiredForFileManagement;
    protected boolean appKeySettingsChangeable;

    @Override
    public byte[] toByteArray() {
        byte data = 0x00;
        if (appKeySettingsChangeable) {
            data |= APP_KEYSETTINGS_CHANGEABLE;
        }
        if (appMasterKeyChangeable) {
            data |= APP_MASTERKEY_CHANGEABLE;
        }
        if (!authenticationRequiredForFileManagement) {
            data |= AUTH_NOT_REQUIRED_FILE_MANAGEMENT;
        }
        if (!authenticationRequiredForDirectoryConfigurationData) {
            data |= AUTH_NOT_REQUIRED_DIRECTORY_DATA;
        }
        return new byte[]{data};
    }

    /**
     * Builds an EV1ApplicationKeySettings; every flag starts permissive-true as on a new application.
     */
    public static class Builder {
        protected boolean appMasterKeyChangeable = true;
        protected boolean authenticationRequiredForDirectoryConfigurationData = true;
        protected boolean authenticationRequiredForFileManagement = true;
        protected boolean appKeySettingsChangeable = true;

        public Builder setAppMasterKeyChangeable(boolean value) {
            this.appMasterKeyChangeable = value;
            return this;
        }

        public Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean value) {
            this.authenticationRequiredForDirectoryConfigurationData = value;
            return this;
        }

        public Builder setAuthenticationRequiredForFileManagement(boolean value) {
            this.authenticationRequiredForFileManagement = value;
            return this;
        }

        public Builder setAppKeySettingsChangeable(boolean value) {
            this.appKeySettingsChangeable = value;
            return this;
        }

        public EV1ApplicationKeySettings build() {
            EV1ApplicationKeySettings result = new EV1ApplicationKeySettings();
            result.appMasterKeyChangeable = appMasterKeyChangeable;
            result.authenticationRequiredForDirectoryConfigurationData = authenticationRequiredForDirectoryConfigurationData;
            result.authenticationRequiredForFileManagement = authenticationRequiredForFileManagement;
            result.appKeySettingsChangeable = appKeySettingsChangeable;
            return result;
        }

        /** Plain holder step of the string-table loops: moves the position on by one, no decoding. */
        public static void advanceByteState(DecodeState2 state, DecodeState2 next) {
            next.position = state.position + 1;
        }

        /** Plain holder step of the string-table loops: moves the position on by one, no decoding. */
        public static void advanceDecodeState(com.cipher.state.DecodeState2 state, com.cipher.state.DecodeState2 next) {
            next.getReader = state.getReader + 1;
        }

        /** Plain holder step of the string-table loops: moves the index on by one, no decoding. */
        public static void advance(com.runtime.strings.IndexHolder holder, com.runtime.strings.IndexHolder next) {
            next.index = holder.index + 1;
        }
    }
}
