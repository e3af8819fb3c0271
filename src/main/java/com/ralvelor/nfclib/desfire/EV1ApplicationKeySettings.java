/*
 * Converts between the two key settings bytes of a DESFire EV1 application and named fields. The
 * byte constructor decodes each flag and field, toByteArray encodes them back, and Builder fills a
 * new instance through the same setters, so all three paths meet in the fields. Decoding and
 * encoding are inverses except where bits are dropped: bit 0x10 of the second byte, key counts
 * above 15, and key types other than AES, AES128 and THREE_KEY_THREEDES.
 */
package com.ralvelor.nfclib.desfire;

import com.decoding.state.DecodeState2;
import com.ralvelor.nfclib.KeyType;

/**
 * Key settings of a DESFire EV1 application: key settings byte 1 (change access right in the high
 * nibble; bits 1 and 2 inverted on the card, a set bit meaning authentication is not required) and
 * byte 2 (number of keys, ISO file identifier flag, key type).
 */
public class EV1ApplicationKeySettings extends EV1KeySettings {

    /**
     * The two AUTH_NOT_REQUIRED bits are set when authentication is not needed, which is why the
     * fields holding them are stored inverted.
     */
    protected static final byte APP_MASTERKEY_CHANGEABLE = (byte) 0x01;
    protected static final byte AUTH_NOT_REQUIRED_FILE_MANAGEMENT = (byte) 0x02;
    protected static final byte AUTH_NOT_REQUIRED_FILE_CONFIGURATION_DATA = (byte) 0x04;
    protected static final byte APP_KEYSETTINGS_CHANGEABLE = (byte) 0x08;
    protected static final byte ISO_FILE_IDENTIFIER_PRESENT = (byte) 0x20;
    protected static final byte KEY_TYPE_THREE_KEY_THREEDES = (byte) 0x40;
    protected static final byte KEY_TYPE_AES = (byte) 0x80;

    protected boolean appMasterKeyChangeable;
    protected boolean authenticationRequiredForFileManagement;
    protected boolean authenticationRequiredForFileConfigurationData;
    protected boolean appKeySettingsChangeable;
    protected byte appKeyChangeAccessRight;
    /**
     * Kept as an int, but only its low nibble, 0 to 15, survives encoding.
     */
    protected int maxNumberOfApplicationKeys;
    protected boolean isoFileIdentifierPresent;
    protected KeyType keyTypeOfApplicationKeys;

    public EV1ApplicationKeySettings() {
    }

    /**
     * E.g. byte0 0x0F and byte1 0x85: master key and settings changeable, both authentication
     * flags false, change access right 0, 5 keys, no ISO file id, AES128.
     */
    public EV1ApplicationKeySettings(byte byte0, byte byte1) {
        setAppMasterKeyChangeable((byte0 & APP_MASTERKEY_CHANGEABLE) != 0);
        setAuthenticationRequiredForFileManagement((byte0 & AUTH_NOT_REQUIRED_FILE_MANAGEMENT) == 0);
        setAuthenticationRequiredForFileConfigurationData((byte0 & AUTH_NOT_REQUIRED_FILE_CONFIGURATION_DATA) == 0);
        setAppKeySettingsChangeable((byte0 & APP_KEYSETTINGS_CHANGEABLE) != 0);
        // Masking after the shift stops the sign of a negative byte leaking in; e.g. 0xE0 gives
        // 0x0E.
        setAppKeyChangeAccessRight((byte) ((byte0 >> 4) & 0x0F));
        setMaxNumberOfApplicationKeys(byte1 & 0x0F);
        setIsoFileIdentifierPresent((byte1 & ISO_FILE_IDENTIFIER_PRESENT) != 0);
        setKeyTypeOfApplicationKeys(getKeyTypeBaseOnKeySettingBytes(byte1));
    }

    public EV1ApplicationKeySettings(byte[] byteArray) {
        // Only the first two bytes are read; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        this(byteArray[0], byteArray[1]);
    }

    public static EV1ApplicationKeySettings createEV1ApplicationKeySettings(byte[] byteArray) {
        return new EV1ApplicationKeySettings(byteArray);
    }

    /** The key type in bits 6 and 7 of key settings byte 2. */
    public static KeyType getKeyTypeBaseOnKeySettingBytes(byte keySettings) {
        // AES is tested first, so a byte with both type bits set, such as 0xC0, reads as AES128;
        // neither bit set reads as THREEDES.
        if ((keySettings & KEY_TYPE_AES) != 0) {
            return KeyType.AES128;
        }
        if ((keySettings & KEY_TYPE_THREE_KEY_THREEDES) != 0) {
            return KeyType.THREE_KEY_THREEDES;
        }
        return KeyType.THREEDES;
    }

    @Override
    public byte[] toByteArray() {
        // With the builder defaults (both changeable flags true, both authentication flags true,
        // access right 0, one THREEDES key) this yields 09 01.
        byte byte0 = (byte) ((appKeyChangeAccessRight & 0x0F) << 4);
        if (appKeySettingsChangeable) {
            byte0 |= APP_KEYSETTINGS_CHANGEABLE;
        }
        if (appMasterKeyChangeable) {
            byte0 |= APP_MASTERKEY_CHANGEABLE;
        }
        if (!authenticationRequiredForFileManagement) {
            byte0 |= AUTH_NOT_REQUIRED_FILE_MANAGEMENT;
        }
        if (!authenticationRequiredForFileConfigurationData) {
            byte0 |= AUTH_NOT_REQUIRED_FILE_CONFIGURATION_DATA;
        }
        // Only the low nibble of the key count is kept, e.g. 17 keys encode as 1.
        byte byte1 = (byte) (maxNumberOfApplicationKeys & 0x0F);
        if (isoFileIdentifierPresent) {
            byte1 |= ISO_FILE_IDENTIFIER_PRESENT;
        }
        // AES and AES128 both encode as 0x80 and read back as AES128; any type that sets no bit
        // here, AES256 included, reads back as THREEDES.
        if (keyTypeOfApplicationKeys == KeyType.AES128 || keyTypeOfApplicationKeys == KeyType.AES) {
            byte1 |= KEY_TYPE_AES;
        } else if (keyTypeOfApplicationKeys == KeyType.THREE_KEY_THREEDES) {
            byte1 |= KEY_TYPE_THREE_KEY_THREEDES;
        }
        return new byte[]{byte0, byte1};
    }

    public void setAppMasterKeyChangeable(boolean value) {
        this.appMasterKeyChangeable = value;
    }

    public void setAuthenticationRequiredForFileManagement(boolean value) {
        this.authenticationRequiredForFileManagement = value;
    }

    public void setAuthenticationRequiredForFileConfigurationData(boolean value) {
        this.authenticationRequiredForFileConfigurationData = value;
    }

    public void setAppKeySettingsChangeable(boolean value) {
        this.appKeySettingsChangeable = value;
    }

    public void setAppKeyChangeAccessRight(byte value) {
        this.appKeyChangeAccessRight = value;
    }

    public void setMaxNumberOfApplicationKeys(int value) {
        this.maxNumberOfApplicationKeys = value;
    }

    public boolean isAuthenticationRequiredForFileConfigurationData() {
        return authenticationRequiredForFileConfigurationData;
    }

    public void setIsoFileIdentifierPresent(boolean value) {
        this.isoFileIdentifierPresent = value;
    }

    public void setKeyTypeOfApplicationKeys(KeyType value) {
        this.keyTypeOfApplicationKeys = value;
    }

    /**
     * Builds an EV1ApplicationKeySettings. A new builder allows every change (all flags true), with
     * one DES/3DES key, access right 0 and no ISO file identifier.
     */
    public static class Builder {
        /** Plain holder step of the string-table loops: moves the cursor on by one, no decoding. */
        public static void advance(com.cipher.support.CharCursor cursor, com.cipher.support.CharCursor next) {
            next.index = cursor.index + 1;
        }

        /** Plain holder step of the string-table loops: moves the cursor on by one pair, no decoding. */
        public static void advanceBlock(com.cipher.support.PairCursor cursor, com.cipher.support.PairCursor next) {
            next.index = cursor.index + 2;
        }

        /** Plain holder step of the string-table loops: moves the cursor on by one pair, no decoding. */
        public static void advanceBlock(com.runtime.cipher.IndexHolder cursor, com.runtime.cipher.IndexHolder next) {
            next.value = cursor.value + 2;
        }

        /** Plain holder step of the string-table loops: moves the position on by one, no decoding. */
        public static void advance(com.stringcipher.runtime.DecodeState2 state, com.stringcipher.runtime.DecodeState2 next) {
            next.position = state.position + 1;
        }

        protected boolean appMasterKeyChangeable = true;
        protected boolean authenticationRequiredForDirectoryConfigurationData = true;
        protected boolean authenticationRequiredForFileManagement = true;
        protected boolean appKeySettingsChangeable = true;
        protected byte appKeyChangeAccessRight;
        protected int maxNumberOfApplicationKeys = 1;
        protected boolean isoFileIdentifierPresent;
        protected KeyType keyTypeOfApplicationKeys = KeyType.THREEDES;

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

        public Builder setAppKeyChangeAccessRight(byte value) {
            this.appKeyChangeAccessRight = value;
            return this;
        }

        public Builder setMaxNumberOfApplicationKeys(int value) {
            this.maxNumberOfApplicationKeys = value;
            return this;
        }

        public Builder setIsoFileIdentifierPresent(boolean value) {
            this.isoFileIdentifierPresent = value;
            return this;
        }

        public Builder setKeyTypeOfApplicationKeys(KeyType value) {
            this.keyTypeOfApplicationKeys = value;
            return this;
        }

        public EV1ApplicationKeySettings build() {
            // Every call returns a new instance, so one builder can produce several independent
            // settings objects.
            return fill(new EV1ApplicationKeySettings());
        }

        /** Writes this builder's settings into the given (EV1 or later) application key settings. */
        protected <T extends EV1ApplicationKeySettings> T fill(T result) {
            // Generic so a builder of a later settings class can fill its own instance and get it
            // back with its own type; every field is set, so nothing keeps the instance's own
            // defaults.
            result.setAppMasterKeyChangeable(appMasterKeyChangeable);
            // The directory configuration flag of the builder is the file configuration data flag
            // of the settings (bit 2).
            result.setAuthenticationRequiredForFileConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            result.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
            result.setAppKeySettingsChangeable(appKeySettingsChangeable);
            result.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            result.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            result.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            result.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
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

        /** Plain holder step of the string-table loops: moves the position on by one pair, no decoding. */
        public static void advance(com.decoder.runtime.IndexHolder holder, com.decoder.runtime.IndexHolder next) {
            next.position = holder.position + 2;
        }

        /** Plain holder step of the string-table loops: moves the index on by one pair, no decoding. */
        public static void nextBlock(com.strings.codec.IndexHolder holder, com.strings.codec.IndexHolder next) {
            next.index = holder.index + 2;
        }
    }
}
