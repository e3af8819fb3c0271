package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.interfaces.IKeyData;

import java.io.UnsupportedEncodingException;

/**
 * <b><code>EV2PICCConfigurationSettings</code></b> provides information/details of PICC Configuration setting that can be set for EV2/D40 Compatibility.
 */
public class EV2PICCConfigurationSettings extends EV1PICCConfigurationSettings {

    byte[] vcIID;
    byte[] isoDFName;

    byte SAK1;
    byte SAK2;
    boolean authVCMandatory = false;
    boolean disableChainedWriting = false;
    boolean disableEV1SecureMessaging = false;
    boolean disableD40SecureMessaging = false;

    byte[] oldIsoDFNameForDamApplication;
    byte[] newIsoDFNameForDamApplication;
    IKeyData piccDamMacKey;
    KeyType keyType;

    byte pdCap1_2;
    byte pdCap2_5;
    byte pdCap2_6;
    boolean pcMandatory = false;

    /**
     * Creates a new object with default settings.
     */
    public EV2PICCConfigurationSettings() {

    }

    /**
     * set ISO DF name configuration option.
     *
     * @param isoDFName New ISO DF NAME (Up to 16 bytes).
     */
    public void setISODFName(byte[] isoDFName) {
        this.isoDFName = isoDFName;
        this.option = 0x06;
    }

    /**
     * set ISO DF name configuration option.
     *
     * @param piccDamMacKey              DAM-PICC-MAC.
     * @param keyType                    Key type of the DAM MAC key
     * @param oldIsoDFNameForDamApplication    Present absolute 1:1 ISO DF Name of the application
     * @param newIsoDFNameForDamApplication    New absolute 1:1 ISO DF Name of the application
     */
    public void setISODFNameForMiSmartApplication(IKeyData piccDamMacKey, KeyType keyType, byte[] oldIsoDFNameForDamApplication,
                                                  byte[] newIsoDFNameForDamApplication) {
        this.piccDamMacKey = piccDamMacKey;
        this.keyType = keyType;
        this.oldIsoDFNameForDamApplication = oldIsoDFNameForDamApplication;
        this.newIsoDFNameForDamApplication = newIsoDFNameForDamApplication;
        this.option = 0x06;
    }

    /**
     * set PCD capabilities configuration option.
     *
     * @param pcdCapabilities1_2 PCD capabilities 1, byte 2
     * @param pcdCapabilities2_5 PCD capabilities 2, byte 5
     * @param pcdCapabilities2_6 PCD capabilities 2, byte 6
     */
    public void setPCDCap(byte pcdCapabilities1_2, byte pcdCapabilities2_5, byte pcdCapabilities2_6) {
        this.pdCap1_2 = pcdCapabilities1_2;
        this.pdCap2_5 = pcdCapabilities2_5;
        this.pdCap2_6 = pcdCapabilities2_6;
        this.option = 0x05;
    }

    /**
     * set SAK1 and SAK2
     *
     * @param SAK1 SAK1 value
     * @param SAK2 SAK2 value
     */
    public void setSAK(byte SAK1, byte SAK2) {
        this.SAK1 = SAK1;
        this.SAK2 = SAK2;
        this.option = 0x03;
    }

    /**
     * set Secure messaging Config
     *
     * @param disableChainedWrite Disable Chaining
     * @param disableEV1SM        Disable EV1 secure messaging
     * @param disableD40SM        Disable D40 communication mode
     */
    public void setSecureMessagingConfig(boolean disableChainedWrite, boolean disableEV1SM, boolean disableD40SM) {
        this.disableChainedWriting = disableChainedWrite;
        this.disableEV1SecureMessaging = disableEV1SM;
        this.disableD40SecureMessaging = disableD40SM;
        this.option = 0x04;
    }

    /**
     * set VC mandatory bit  and PC mandatory bit
     *
     * @param authVCMandatory Allow secure messaging for selecting and personalizing additional VC's
     * @param pcMandatory     Allow secure messaging for proximity check
     */
    public void setVCAndPICConfigurations(boolean authVCMandatory, boolean pcMandatory) {
        this.authVCMandatory = authVCMandatory;
        this.pcMandatory = pcMandatory;
        // This shares option 0x00 with setRandomIDAndFormatConfiguration, so flags set through
        // either are encoded together in one byte.
        this.option = 0x00;
    }

    /**
     * set VC IID
     *
     * @param vcIID VC installation identifier
     */
    public void setVCIID(byte[] vcIID) {
        this.vcIID = vcIID;
        this.option = 0x06;
    }

    @Override
    public byte[] toByteArray() throws UnsupportedEncodingException {
        // An option without a case returns an empty array.
        byte[] data = new byte[0];
        switch (option) {
            case 0x00:
                data = new byte[2];
                data[0] = option;
                byte temp = 0x00;
                if (authVCMandatory) {
                    // Example: authVCMandatory and useRandomID give {0x00, 0x0A}.
                    temp |= 0x08;
                }
                if (pcMandatory) {
                    temp |= 0x04;
                }
                if (useRandomID) {
                    temp |= 0x02;
                }
                if (disableFormatCommand) {
                    temp |= 0x01;
                }
                data[1] = temp;
                break;
            case 0x01:
                data = new byte[26];
                data[0] = option;
                // Same layout as the EV1 form: at most 24 key bytes, with the version at byte 25.
                for (int i = 1; i <= appDefaultKey.length; i++) {
                    data[i] = appDefaultKey[i - 1];
                }
                data[25] = appDefaultKeyVersion;
                break;
            case 0x02:
                data = new byte[userDefinedATS.length + 1];
                data[0] = option;
                for (int i = 1; i <= userDefinedATS.length; i++) {
                    data[i] = userDefinedATS[i - 1];
                }
                break;
            case 0x03:
                data = new byte[3];
                data[0] = option;
                data[1] = SAK1;
                data[2] = SAK2;
                break;
            case 0x04:
                // The secure messaging flags are not encoded; both configuration bytes stay zero.
                data = new byte[3];
                data[0] = option;
                data[2] = 0x00;
                break;
            case 0x05:
                // The three PCD capability bytes go to positions 4, 9 and 10; all other bytes stay
                // zero.
                data = new byte[11];
                data[0] = option;
                data[4] = pdCap1_2;
                data[9] = pdCap2_5;
                data[10] = pdCap2_6;
                break;
            case 0x06:
                // setISODFName, setISODFNameForMiSmartApplication and setVCIID all use option
                // 0x06. Whatever the call order, vcIID wins first, then isoDFName, then the DAM
                // names.
                if (vcIID != null) {
                    // 18 bytes: option, length, then up to 16 bytes, zero-padded. A longer vcIID
                    // or name throws ArrayIndexOutOfBoundsException.
                    data = new byte[18];
                    data[0] = option;
                    data[1] = (byte) vcIID.length;
                    System.arraycopy(vcIID, 0, data, 2, vcIID.length);
                } else if (isoDFName != null) {
                    data = new byte[18];
                    data[0] = option;
                    data[1] = (byte) isoDFName.length;
                    System.arraycopy(isoDFName, 0, data, 2, isoDFName.length);

                } else if (oldIsoDFNameForDamApplication != null && newIsoDFNameForDamApplication != null) {
                    // Only the new DF name and its length are encoded by this method, up to 24
                    // bytes.
                    data = new byte[26];
                    data[0] = option;
                    data[1] = (byte) newIsoDFNameForDamApplication.length;
                    System.arraycopy(newIsoDFNameForDamApplication, 0, data, 2, newIsoDFNameForDamApplication.length);
                }
                // With option 0x06 and none of the three branches matching, an empty array is
                // returned.
                break;
        }

        return data;
    }
}
