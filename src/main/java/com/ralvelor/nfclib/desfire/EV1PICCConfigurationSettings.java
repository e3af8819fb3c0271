package com.ralvelor.nfclib.desfire;

import java.io.UnsupportedEncodingException;

/**
 * <b><code>EV1PICCConfigurationSettings</code></b> provides information/details of PICC Configuration setting that can be set for EV1.
 */
public class EV1PICCConfigurationSettings {

    boolean useRandomID = false;
    boolean disableFormatCommand = false;
    byte[] userDefinedATS;
    /**
     * Only the last setter called decides what toByteArray encodes. A fresh object has option 0,
     * so it encodes the random ID and format flags.
     */
    byte option;
    byte[] appDefaultKey;
    byte appDefaultKeyVersion;

    /**
     * Creates a new object with all settings set to default values.
     */
    public EV1PICCConfigurationSettings() {

    }

    /**
     * set use randomID and disable format command configuration option.
     *
     * @param useRandomID        Flag to set use randomID option.
     * @param disableFormatCommand Flag to disable the format command.
     */
    public void setRandomIDAndFormatConfiguration(boolean useRandomID, boolean disableFormatCommand) {
        this.useRandomID = useRandomID;
        this.disableFormatCommand = disableFormatCommand;
        this.option = 0x00;
    }

    /**
     * set ATS configuration option.
     *
     * @param userDefinedATS User defined ATS
     */
    public void setATS(byte[] userDefinedATS) {
        this.userDefinedATS = userDefinedATS;
        this.option = 0x02;
    }

    /**
     * set APP default key configuration option.
     *
     * @param appDefaultKey New default key for applications
     * @param appDefaultKeyVersion    New default version for applications
     */
    public void setAppDefaultKey(byte[] appDefaultKey, byte appDefaultKeyVersion) {
        this.appDefaultKey = appDefaultKey;
        this.appDefaultKeyVersion = appDefaultKeyVersion;
        this.option = 0x01;
    }

    public byte[] toByteArray() throws UnsupportedEncodingException {
        // An option without a case returns an empty array.
        byte[] data = new byte[0];
        switch (option) {
            case 0x00:
                data = new byte[2];
                data[0] = option;
                byte temp = 0x00;
                if (useRandomID) {
                    // Example: random ID and disabled format give {0x00, 0x03}.
                    temp |= 0x02;
                }
                if (disableFormatCommand) {
                    temp |= 0x01;
                }
                data[1] =  temp;

                break;
            case 0x01:
                // appDefaultKey must be non-null and at most 24 bytes. Shorter keys are
                // zero-padded up to the version in byte 25.
                data = new byte[26];
                data[0] = option;
                for (int i = 1; i <= appDefaultKey.length; i++) {
                    data[i] = appDefaultKey[i - 1];
                }
                data[25] = appDefaultKeyVersion;
                break;
            case 0x02:

                // userDefinedATS must be non-null. A 5-byte ATS gives 6 bytes, with the option
                // first.
                data = new byte[userDefinedATS.length + 1];
                data[0] = option;
                for (int i = 1; i <= userDefinedATS.length; i++) {
                    data[i] = userDefinedATS[i - 1];
                }
                break;
        }

        return data;
    }
}
