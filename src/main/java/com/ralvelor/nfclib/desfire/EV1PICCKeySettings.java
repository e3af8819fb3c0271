package com.ralvelor.nfclib.desfire;

/**
 * <b> EV1PICCKeySettings </b> provides the functionality of working on DESFire EV1 PICC level Key Settings.
 */

public class EV1PICCKeySettings extends EV1KeySettings {
    /**
     * Masks for the one-byte key settings. Bits 1 and 2 are inverted: a set bit means
     * authentication is not required.
     */
    protected static final byte PICC_MASTERKEY_CHANGEABLE = (byte) 0x01;
    protected static final byte AUTH_NOT_REQUIRED_APPDIRECTORY_DATA = (byte) 0x02;
    protected static final byte AUTH_NOT_REQUIRED_APP_MANAGEMENT = (byte) 0x04;
    protected static final byte PICC_KEYSETTINGS_CHANGEABLE = (byte) 0x08;

    private boolean piccMasterKeyChangeable;
    private boolean authenticationRequiredForDirectoryConfigurationData;
    private boolean authenticationRequiredForApplicationManagement;
    private boolean piccKeySettingsChangeable;

    /**
     * Constructs a EV1PICCKeySettings from passed key settings value (1 byte field)
     *
     * @param keySettingValue This keySettingValue is byte value
     * b0 -> PICC Master Key Changeable
     * b1 -> Free Directory Access
     * b2 -> Free Application Creation
     * b3 -> Allow changing General Configurations
     */
    public EV1PICCKeySettings(byte keySettingValue) {
        byte temp;

        // The high nibble is dropped, so toByteArray always returns it as zero. Only bits 0 to 3
        // survive a round trip.
        temp = (byte) (keySettingValue & 0x0F);

        // b3 -> Allow changing General Configurations
        if ((temp & PICC_KEYSETTINGS_CHANGEABLE) == PICC_KEYSETTINGS_CHANGEABLE) {
            setPiccKeySettingsChangeable(true);
        } else {
            setPiccKeySettingsChangeable(false);
        }

        // b0 -> PICC Master Key Changeable
        if ((temp & PICC_MASTERKEY_CHANGEABLE) == PICC_MASTERKEY_CHANGEABLE) {
            setPiccMasterKeyChangeable(true);
        } else {
            setPiccMasterKeyChangeable(false);
        }

        // b2 -> Free Application Creation
        if ((temp & AUTH_NOT_REQUIRED_APP_MANAGEMENT) == AUTH_NOT_REQUIRED_APP_MANAGEMENT) {
            setAuthenticationRequiredForApplicationManagement(false);
        } else {
            setAuthenticationRequiredForApplicationManagement(true);
        }
        // b1 -> Free Directory Access
        if ((temp & AUTH_NOT_REQUIRED_APPDIRECTORY_DATA) == AUTH_NOT_REQUIRED_APPDIRECTORY_DATA) {
            setAuthenticationRequiredForDirectoryConfigurationData(false);
        } else {
            setAuthenticationRequiredForDirectoryConfigurationData(true);
        }


    }


    /**
     * Is authentication required for application creation.
     *
     * @return result True if authentication required for application creation, else False.
     */
    public boolean isAuthenticationRequiredForApplicationManagement() {
        return authenticationRequiredForApplicationManagement;
    }

    /**
     * Is authentication required for directory access.
     *
     * @return result True if authentication required for directory access, else False.
     */
    public boolean isAuthenticationRequiredForDirectoryConfigurationData() {
        return authenticationRequiredForDirectoryConfigurationData;
    }

    /**
     * Is Picc key settings changeable
     *
     * @return result True if Picc key settings is changeable, else False.
     */
    public boolean isPiccKeySettingsChangeable() {
        return piccKeySettingsChangeable;
    }


    /**
     * Is Picc master key changeable.
     *
     * @return result True if Picc master key changeable, else False.
     */
    public boolean isPiccMasterKeyChangeable() {
        return piccMasterKeyChangeable;
    }

    /**
     * Is authentication required for application creation.
     *
     * @param authenticationRequiredForApplicationCreation
     *            sets the authentication application creation
     */
    public void setAuthenticationRequiredForApplicationManagement(
            boolean authenticationRequiredForApplicationCreation) {
        this.authenticationRequiredForApplicationManagement = authenticationRequiredForApplicationCreation;
    }

    /**
     * Is authentication required for directory access.
     *
     * @param authenticationRequiredForDirectoryAccess
     *            sets the  authentication required for directory access
     */
    public void setAuthenticationRequiredForDirectoryConfigurationData(
            boolean authenticationRequiredForDirectoryAccess) {
        this.authenticationRequiredForDirectoryConfigurationData = authenticationRequiredForDirectoryAccess;
    }

    /**
     * Is Picc key settings changeable
     *
     * @param piccKeySettingsChangeable
     *            sets the PiccKeySettingsChangeable
     */
    public void setPiccKeySettingsChangeable(boolean piccKeySettingsChangeable) {
        this.piccKeySettingsChangeable = piccKeySettingsChangeable;
    }


    /**
     * Is Picc master key changeable
     *
     * @param piccMasterKeyChangeable
     *            sets the PiccMasterKeyChangeable
     */
    public void setPiccMasterKeyChangeable(boolean piccMasterKeyChangeable) {
        this.piccMasterKeyChangeable = piccMasterKeyChangeable;
    }

    @Override
    public byte[] toByteArray() {
        // Example: master key and settings changeable, with authentication required for both,
        // gives 0x09. All four permissive gives 0x0F.
        byte[] keySetting = new byte[1];
        byte data = 0x00;
        if (isPiccKeySettingsChangeable()) {
            data |= PICC_KEYSETTINGS_CHANGEABLE;
        }
        if (isPiccMasterKeyChangeable()) {
            data |= PICC_MASTERKEY_CHANGEABLE;
        }

        if (!isAuthenticationRequiredForApplicationManagement()) {
            data |= AUTH_NOT_REQUIRED_APP_MANAGEMENT;
        }

        if (!isAuthenticationRequiredForDirectoryConfigurationData()) {
            data |= AUTH_NOT_REQUIRED_APPDIRECTORY_DATA;
        }
        keySetting[0] = data;

        return keySetting;
    }

    /**
     * Implementation of Builder Pattern for creating EV1PICCKeySettings Object.
     * <p>
     * Builder Object can be used for setting all properties and fetch the configured
     * EV1PICCKeySettings Object when ever needed.
     */
    public static class Builder {
        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char unchainChar(char value, char previous) {
            return value;
        }

        /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
        public static char mixChars(char value, char previous) {
            return value;
        }


        protected boolean piccMasterKeyChangeable;
        protected boolean authenticationRequiredForDirectoryConfigurationData;
        protected boolean authenticationRequiredForApplicationManagement;
        protected boolean piccKeySettingsChangeable;

        static {
            // The library is loaded once, when the Builder class is first initialized. If it
            // cannot be found, creating a Builder fails with UnsatisfiedLinkError, and later
            // attempts fail with NoClassDefFoundError.
            System.loadLibrary("b6d9e2");
        }

        public native static char j(int first, int second);

        public native static byte l(int value);

        public native static int o(int first, int second);

        /** Plain holders the string-table routines call: the value is returned as given, no decoding. */
        public static int unmaskInt(int value, int key) {
            return value;
        }

        public static byte unmaskByte(byte value) {
            return value;
        }

        public static int combine(int value, int key) {
            return value;
        }

        public static byte decodeByte(byte value) {
            return value;
        }

        public static byte transformByte(byte value) {
            return value;
        }

        /**
         * Defaults are all true, so build() without any setter gives the settings byte 0x09.
         */
        public Builder() {
            piccMasterKeyChangeable = true;
            authenticationRequiredForDirectoryConfigurationData = true;
            authenticationRequiredForApplicationManagement = true;
            piccKeySettingsChangeable = true;
        }
        public EV1PICCKeySettings build() {
            // The no-argument constructor leaves every flag false, so all four setters must be
            // applied here.
            EV1PICCKeySettings result = new EV1PICCKeySettings();
            result.setAuthenticationRequiredForApplicationManagement(authenticationRequiredForApplicationManagement);
            result.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            result.setPiccKeySettingsChangeable(piccKeySettingsChangeable);
            result.setPiccMasterKeyChangeable(piccMasterKeyChangeable);
            return result;
        }
        /**
         *
         * Sets the is authentication required for application management.
         *
         * @param result True if authentication required for application
         *              management, else false.
         * @return the Builder object for chaining.
         */
        public Builder setAuthenticationRequiredForApplicationManagement(
                boolean result) {
            this.authenticationRequiredForApplicationManagement = result;
            return this;
        }

        /**
         *
         * Sets is authentication required for directory configuration data.
         *
         * @param result True if authentication required for directory configuration
         *               data, else False.
         * @return the Builder object for chaining.
         */
        public Builder setAuthenticationRequiredForDirectoryConfigurationData(
                boolean result) {
            this.authenticationRequiredForDirectoryConfigurationData = result;
            return this;
        }

        /**
         * Sets the picc key settings changeable.
         *
         * @param result True if picc key settings changeable, else False.
         * @return the Builder object for chaining.
         */
        public Builder setPiccKeySettingsChangeable(boolean result) {
            this.piccKeySettingsChangeable = result;
            return this;
        }


        /**
         * Sets the picc master key changeable.
         *
         * @param result True if picc master key changeable, else False.
         * @return the Builder object for chaining.
         */
        public Builder setPiccMasterKeyChangeable(boolean result) {
            this.piccMasterKeyChangeable = result;
            return this;
        }
    }

    /**
     * All flags start false, so toByteArray on a fresh instance gives 0x06. Both
     * authentication-required flags are false, which sets their inverted bits.
     */
    public EV1PICCKeySettings() {
    }

}
