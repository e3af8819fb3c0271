/*
 * Extends the EV3 card calls with DUOX commands: asymmetric ISO General Authenticate, ECC key
 * pairs and signing, crypto requests, delegated applications, GPIO control and VDE data. There is
 * one setConfigurationFor... call per configuration area, beside the raw setConfigurationForDUOX.
 * The enums give, for each constant, the byte the card takes for an auth method, curve, GPIO mode,
 * notification or output command. Many commands come as overload pairs, or overload an inherited
 * EV1 command with DUOX types, so the argument types at the call site decide which one runs.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.interfaces.IKeyData;

import java.io.File;
import java.security.PrivateKey;
import java.util.List;

/** The card interface the DESFire factory hands out for a MIFARE DUOX card. */
public interface IMifareDUOX extends IDESFireEV3 {

    /** The asymmetric authentication methods of ISO General Authenticate. */
    enum AuthMethod {
        // The codes are not in this repository: the plainest values, numbered in declaration order.
        AsymmetricMutualAuthWithCertA((byte) 0x00), AsymmetricMutualAuthWithoutCertA((byte) 0x01),
        AsymmetricReaderUnilateralAuthWithCertA((byte) 0x02);

        /** The byte the card takes for it. */
        public final byte mValue;

        /**
         * mValue is final and set only here, so a constant's code never changes; the same holds in
         * every enum below.
         */
        AuthMethod(byte value) {
            this.mValue = value;
        }
    }

    /** The elliptic curve of a key pair. */
    enum CurveID {
        // The code is not in this repository: the plainest value.
        NIST_P256((byte) 0x00);

        /** The byte the card takes for it. */
        public final byte mValue;

        CurveID(byte value) {
            this.mValue = value;
        }
    }

    /** The mode of a GPIO pad. */
    enum GPIOMode {
        // The codes are not in this repository: the plainest values, numbered in declaration order.
        Disabled((byte) 0x00), Output((byte) 0x01);

        /** The byte the card takes for it. */
        public final byte mValue;

        GPIOMode(byte value) {
            this.mValue = value;
        }
    }

    /** Whether a GPIO notifies on authentication. */
    enum GPIONotif {
        // The codes are not in this repository: the plainest values, numbered in declaration order.
        Disabled((byte) 0x00), Enabled((byte) 0x01);

        /** The byte the card takes for it. */
        public final byte mValue;

        GPIONotif(byte value) {
            this.mValue = value;
        }
    }

    /** The command a GPIO output is driven with. */
    enum GPIOControl {
        // The codes are not in this repository: the plainest values, numbered in declaration order.
        Clear((byte) 0x00), Set((byte) 0x01), Toggle((byte) 0x02);

        /** The byte the card takes for it. */
        public final byte mValue;

        GPIOControl(byte value) {
            this.mValue = value;
        }
    }

    /**
     * The signature type is passed as a byte array, not an enum, and the result comes back as raw
     * bytes.
     */
    byte[] VDEECDSASign(byte[] hash, byte[] signatureType);

    void VDELock();

    byte[] VDEReadData(byte dataType, byte[] tearFlagList);

    void VDEWriteData(byte[] data);

    /**
     * Overloads the inherited changeFileSettings with the DUOX settings type; the choice is made
     * at compile time from the argument's declared type.
     */
    void changeFileSettings(int fileNo, MifareDUOXFile.DUOXFileSettings settings);

    byte[] commitReaderId(byte[] key);

    byte[] commitAndGetTransactionMac();

    void createDelegatedAppAsymmetricAuth(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] protectedOrPlainApplicationKeyData, byte applicationKeyVersion, byte[] protectedDelegatedKeyBlockBE1, byte[] protectedDelegatedKeyBlockBE2);

    void createDelegatedAppSymmetricAuth(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] protectedOrPlainApplicationKeyData, byte[] protectedDiversifiedTagsEncryptedBE1, byte[] protectedDiversifiedTagsEncryptedBE2, byte[] protectedDiversifiedTagsEncryptedBE3);

    /**
     * Carries initial file data. createFile(int, DUOXFileSettings) further down is the form
     * without it, and the EV1 forms taking DESFireFile.FileSettings remain available.
     */
    void createFile(int fileNo, byte[] initialFileData, MifareDUOXFile.DUOXFileSettings isoFileSettings);

    /**
     * Initialize and Update return nothing, so a multi-part signature only comes back from
     * Finalize; the one-shot forms return it in a single call.
     */
    byte[] cryptoRequestECCSign_Finalize(byte[] finalData, CommunicationType commType);

    void cryptoRequestECCSign_Initialize(byte client, byte client_params, byte[] initialData, CommunicationType commType);

    byte[] cryptoRequestECCSign_OneShotWithHash(byte client, byte client_params, byte[] message_hash, CommunicationType commType);

    byte[] cryptoRequestECCSign_OneShotWithRawData(byte client, byte client_params, byte[] message_hash, CommunicationType commType);

    void cryptoRequestECCSign_Update(byte[] updateData, CommunicationType commType);

    byte[] cryptoRequestEcho(byte[] data, CommunicationType commType);

    boolean doOriginalityCheck(File publicCADirectory);

    byte[] exportKey(int keyNo, CommunicationType commType);

    String extractCAID(byte[] cipher_card_UID);

    byte[] generateDelegatedAppMAC(byte[] appMAC, EV3ApplicationKeySettings ev3keySet, DelegatedApplicationSettings delegatedSettings, byte[] smartAppMacInput, IKeyData appKey, KeyType appKeyType);

    byte[] generateEncryptedDelegatedAppDefaultKey(IKeyData mk, KeyType keyType, byte[] divInputData, byte keyNo);

    byte[] generateKeyPair(int keyNumber, CurveID curveID, byte[] privateKeyData, byte aesKeyNumber, byte[] configByte, CommunicationType commType);

    /**
     * Fourteen booleans in a fixed order: swapping two still compiles, so call sites must follow
     * the parameter order exactly.
     */
    byte[] getAccessConditionsBytes(boolean sc, boolean appralAppMAC, boolean appralSigDGx, boolean AuthId, boolean sigGen, boolean SetAppStat, boolean deleteSmartApp, boolean PreProv, boolean changeKey, boolean dfKill, boolean write, boolean read, boolean getKeySettingDF, boolean getAppsProvInfo);

    /**
     * getConfiguration() further down is the form without the isoWrapped byte.
     */
    byte[] getConfiguration(byte isoWrapped);

    MifareDUOXFile.DUOXFileSettings getFileSettingsForMifareDUOX(int fileNumber);

    byte[] getKeyPolicyBytes(boolean secondByteBit7, boolean secondByteBit0, boolean firstByteBit7, boolean firstByteBit6, boolean firstByteBit5, boolean firstByteBit4);

    byte[] getKeySetVersions();

    /**
     * Overloads rather than overrides the inherited getKeySettings(), because the parameters
     * differ; the no-argument form still returns EV1KeySettings.
     */
    List<DUOXKeySettings> getKeySettings(byte keySetNo);

    /**
     * Only a byte argument reaches this form. An int, such as the literal in getKeyVersion(1),
     * binds to the inherited getKeyVersion(int), which returns byte[].
     */
    byte getKeyVersion(byte keyNo);

    byte getKeyVersionForVCProximityKey();

    byte getKeyVersionFromSpecificKeySet(byte keyNo, byte keySetNo);

    void importPrivateKey(int authKeyRef, IMifareDUOX.CurveID pvtkeyCurveID, byte[] encPvtKey, byte pvtKeyRef, byte[] enccwc, byte[] encMac, IDESFireEV1.CommunicationType sessionType);

    /**
     * Returns a GeneralAuthResponse, the holder of the card's PD capabilities and certificate
     * list; isoGeneralAuthenticateFinal returns the same type.
     */
    GeneralAuthResponse isoGeneralAuthenticate(int caRootKeyNo, int caKeyNo, IMifareDUOX.AuthMethod authMnd, byte[] userCert, int terminalRndLength, boolean partailEncFlag, int headerOpts, byte[] terminalPvtKey, byte[] terminalPubKey, IMifareDUOX.CurveID curveID);

    GeneralAuthResponse isoGeneralAuthenticateFinal(int keyNo, IMifareDUOX.AuthMethod authMethod, byte[] Pcd, int authKeyNoASSE, int hostLcKeyNo, byte[] Ocb, byte[] PCA, byte[] Pcb, IMifareDUOX.CurveID curveId);

    /**
     * Overloads the inherited isoInternalAuthenticate(int, KeyType) but, unlike it, declares no
     * ClassNotFoundException and returns bytes.
     */
    byte[] isoInternalAuthenticate(int keyNumberForAuth, byte[] randomChallenge, byte[] host_chellange);

    void manageCARootKey(int keyNumberForMngCA, IMifareDUOX.CurveID curveId, byte[] pCredentialId, byte authId, byte initialPinSetAllowed, boolean useKeyNoInPICCData, byte maxTotalPinAttempts, byte[] pinCharacteristics, byte[] publickey_X_Y, byte[] userPublicKeyX, IDESFireEV1.CommunicationType cmdId);

    byte[] manageGPIOForOutputMode(int pinNo, boolean normalState, IMifareDUOX.GPIOControl gpioOutCommand, byte[] pOptionalData, IDESFireEV1.CommunicationType cmdId);

    /**
     * The mode comes from GPIO1Configuration.PowerDownstream; the AutoWTX form below has no mode
     * parameter.
     */
    byte[] manageGPIOForPowerDownstreamMode(int gpioNumber, GPIO1Configuration.PowerDownstream mode, boolean wakeUpOnCE, boolean wakeUpOnSC, IDESFireEV1.CommunicationType type);

    byte[] manageGPIOForPowerDownstreamModeAutoWTX(int gpioNumber, boolean wakeUpOnCE, IDESFireEV1.CommunicationType type);

    void proximityCheck(IKeyData key, int challengeLength);

    byte[] readGPIO(IDESFireEV1.CommunicationType type);

    void setConfigurationForATQAUpdate(byte[] atqaBytes);

    void setConfigurationForATSUpdate(byte[] ats);

    void setConfigurationForApplicationConfiguration(boolean isVerification);

    void setConfigurationForAuthenticationCounterAndLimitConfiguration(boolean enableAuthenFailCountInRBW, byte[] authenFailCountLimit);

    void setConfigurationForCapabilityData(byte accessRights, byte versionInfo, byte creatorId, byte productionDay, byte productionWeek);

    void setConfigurationForCryptoAPIManagement(IDESFireEV1.CommunicationType commSetting, byte additionalDisableBitMask);

    /**
     * Raw form taking a subcommand byte and its data as given; each named setConfigurationFor...
     * call covers one area with typed parameters.
     */
    void setConfigurationForDUOX(byte subCommand, byte[] data);

    /**
     * byte keyNumber[] is the C-style spelling of byte[]: the parameter is a byte array.
     */
    void setConfigurationForDefaultKeysUpdate(byte keyNumber[], byte newKeySettings);

    /**
     * Takes both GPIO configurations at once; the 3B impedance matching value is an array, while
     * the other four are single bytes.
     */
    void setConfigurationForGPIOManagement(GPIO1Configuration gpio1Configuration, GPIO2Configuration gpio2Configuration, byte ISO14443_3ACardImpedanceMatchingConfiguration, byte ISO14443_4ACardImpedanceMatchingConfiguration, byte[] ISO14443_3BCardImpedanceMatchingConfiguration, byte ISO14443_4BCardImpedanceMatchingConfiguration, byte ISO14443_6BCardImpedanceMatchingConfiguration);

    void setConfigurationForHALTAndWakeUpConfiguration(boolean isHaltEnabled, byte haltStartLevel, byte levelThreshold, boolean reqaEnabled, boolean wupaEnabled, boolean cidEnabled, byte startupTime, boolean allowLowPower, boolean noCardDeselect);

    void setConfigurationForI2CManagement(byte slaveAddress, boolean enableDeterministicAddressing, boolean enableMultipleIdentification, boolean addressIncrement, boolean nonOverlappingMemoryMap);

    /**
     * Fourteen booleans in a fixed order, like getAccessConditionsBytes, so argument order is the
     * only thing tying each value to its flag.
     */
    void setConfigurationForLockConfigurations(boolean EV1, boolean MAD, boolean MF3ICD40, boolean EV2, boolean EV3, boolean RFUI1, boolean RFUI2, boolean CalRel, boolean RFUI3, boolean RFUI4, boolean RFUI5, boolean RFUI6, boolean SetDefaultKeyVersion, boolean CalDes);

    void setConfigurationForNFCManagement(boolean isISO14443_3, boolean isISO14443_4, boolean isISO15693, boolean isNFCForum);

    void setConfigurationForPICCConfiguration(boolean encrypted, boolean createUniqueUIDEnabled, boolean extendedWtxmEnabled);

    void setConfigurationForSAKUpdate(byte SAKConfig, byte UIDLength);

    /**
     * Takes a useNistP256Curve flag and a CurveID side by side; nothing in the signature ties the
     * two together.
     */
    void setConfigurationForSecureMessagingConfiguration(boolean secureMsgCmd, boolean useNistP256Curve, boolean disableISO7816_4FormatForGetCardUIDCmd, boolean ecdsaSignedReadOfMessRef, boolean disableGetISOVersionCmd, CurveID curveID, byte cryptoalg);

    void setConfigurationForVCIIDOrApplicationISODFNameRenaming(byte[] vcid, boolean writeAppISODFName, byte[] appISODFName);

    void updateMetaDataForKeyPair(int KeyPairNo, CurveID newCurveID, byte[] oldKeyPairDiverseInput, byte KeyPairVer, byte[] newKeyPairDiverseInput, CommunicationType commType);

    /**
     * writeData(int, byte[], int, byte[], boolean, PrivateKey) at the end is the form without a
     * communication type; both overload the inherited writeData(int, int, byte[],
     * CommunicationType) by parameter types.
     */
    void writeData(int fileNo, byte[] offset, int dataLength, byte[] dataToWrite, boolean hasPrivateKey, PrivateKey keyToUse, CommunicationType commType);

    /**
     * Shorter than the seven-argument createDelegatedAppSymmetricAuth above: DF name, settings,
     * permissions and extra parameters.
     */
    void createDelegatedAppSymmetricAuth(byte[] delegatedAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, byte[] addParams);

    /**
     * A second generateDelegatedAppMAC with eight parameters, which differs from the six-parameter
     * one above by two trailing byte arrays.
     */
    byte[] generateDelegatedAppMAC(byte[] delegateAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, IKeyData delegateAppMasterKey, com.ralvelor.nfclib.KeyType macKeyType, byte[] delegatedAppCryptoRequest, byte[] appNonce);

    byte[] getConfiguration();

    void createFile(int fileNo, MifareDUOXFile.DUOXFileSettings fileSettings);

    /**
     * A five-argument createDelegatedAppAsymmetricAuth ending in one option byte, beside the
     * seven-argument form above.
     */
    void createDelegatedAppAsymmetricAuth(byte[] delegatedAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, byte option);

    void writeData(int fileNo, byte[] offset, int dataLength, byte[] dataToWrite, boolean hasPrivateKey, PrivateKey keyToUse);
}
