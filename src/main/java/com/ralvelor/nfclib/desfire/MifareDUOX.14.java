package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import java.security.PrivateKey;

import javax.crypto.spec.SecretKeySpec;

class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    // state for the branch conditions spread through the methods
    private static int Base64;
    private static int apduExchange;

    @Override
    public void setConfigurationForPICCConfiguration(boolean encrypted, boolean createUniqueUIDEnabled, boolean extendedWtxmEnabled) {
        int state = Base64;
        int counter = state + 119;
        int next = counter % 128;
        apduExchange = next;

        byte configByte = (byte) (counter % 2 == 0 ? 0x01 : 0x00);
        // Encryption without unique-UID creation is rejected: the method logs an error and returns
        // before anything is sent.
        if (!createUniqueUIDEnabled) {
            state += 41;
            next = state % 128;
            apduExchange = next;
            if (encrypted) {
                char key = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                long uptimeMillis = SystemClock.uptimeMillis();
                int start = 889 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                int length = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 54;
                Object[] text = new Object[1];
                decodeString(key, start, length, text);
                DebugLog.logError(((String) text[0]).intern());
                return;
            }
        }
        // With unique UID enabled, the byte is 0x22 when encrypted and 0x02 otherwise. Extended
        // WTXM then sets bit 0, so all three flags give 0x23.
        if(createUniqueUIDEnabled)
            configByte = (byte) (encrypted ? 0x22 : 0x02);
        if(extendedWtxmEnabled) {
            next += 63;
            Base64 = next % 128;
            configByte |= 0x01;
        }

        setConfigurationForDUOX((byte) 0x00, new byte[]{configByte});
    }

    @Override
    public void setConfigurationForSAKUpdate(byte SAKConfig, byte UIDLength) {
        int counter = Base64 + 71;
        apduExchange = counter % 128;
        if(counter % 2 == 0)
        {
            byte[] cmdData = new byte[5];
            cmdData[1] = SAKConfig;
            cmdData[1] = UIDLength;
            setConfigurationForDUOX((byte) 0x02, cmdData);
        }
        else
            setConfigurationForDUOX((byte) 0x03, new byte[]{SAKConfig, UIDLength});
        Base64 = (apduExchange + 115) % 128;
    }

    /**
     * Builds the secure-messaging policy byte, then sends it behind a leading 0x00, with optional
     * trailing bytes. For example, secureMsgCmd and useNistP256Curve alone give 0x40 | 0x20 =
     * 0x60.
     */
    @Override
    public void setConfigurationForSecureMessagingConfiguration(boolean secureMsgCmd, boolean useNistP256Curve, boolean disableISO7816_4FormatForGetCardUIDCmd, boolean ecdsaSignedReadOfMessRef, boolean disableGetISOVersionCmd,
             CurveID curveID, byte  cryptoalg) {
        byte secpolicy = 0;
        if (secureMsgCmd) {
            Base64 = (apduExchange + 57) % 128;
            secpolicy |= 1<<6;
        }
        if(useNistP256Curve)
            secpolicy |= 1<<5;

        if(disableISO7816_4FormatForGetCardUIDCmd) {
            int counter = apduExchange + 49;
            Base64 = counter % 128;
            secpolicy = (byte) (counter % 2 != 0 ? secpolicy | 0x72 : secpolicy | 1<<4);
        }
        if(ecdsaSignedReadOfMessRef) {
            apduExchange = (Base64 + 117) % 128;
            secpolicy |= 1<<3;
        }
        if(disableGetISOVersionCmd) {
            int counter = apduExchange + 87;
            Base64 = counter % 128;
            int parity = counter % 2;
            secpolicy |= 1<<2;
        }

        byte[] cmdData = new byte[]{0x00, secpolicy};

        // The curve ID must be appended before the crypto algorithm byte, so the payload is {0x00,
        // policy, curve, alg} when both flags are set. With neither flag set, the payload stays at
        // two bytes.
        if(ecdsaSignedReadOfMessRef)
        {
            apduExchange = (Base64 + 25) % 128;
            cmdData = ((Utilities) CustomModules.getUtility()).appendByte(cmdData, curveID.mValue);
        }

        if(secureMsgCmd)
        {
            cmdData = ((Utilities) CustomModules.getUtility()).appendByte(cmdData, cryptoalg);
        }

        setConfigurationForDUOX((byte) 0x04, cmdData);
    }


    @Override
    public void setConfigurationForVCIIDOrApplicationISODFNameRenaming(byte[] vcid, boolean writeAppISODFName, byte[] appISODFName) {
        int counter = apduExchange + 105;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            int unused = 33 / 0;
        }

        // A VCIID of up to 16 bytes is prefixed with its length and zero-padded to 17 bytes. A
        // 5-byte VCIID, for example, becomes 1 + 5 + 11 = 17 bytes. A null or longer VCIID logs an
        // error and sends nothing.
        if(vcid != null && vcid.length <= 16)
        {
            vcid = ((Utilities) CustomModules.getUtility()).prependByte((byte)vcid.length, vcid);
            if(vcid.length != 17)
                vcid = ((Utilities) CustomModules.getUtility()).concat(new byte[][]{vcid, new byte[17 - vcid.length]});

            // The DF name must be exactly 8 bytes and is appended after the padded VCIID, giving
            // 25 bytes. Any other length, or null, logs an error and sends nothing.
            if(writeAppISODFName)
            {
                if(appISODFName != null && appISODFName.length == 8)
                {
                    vcid = ((Utilities) CustomModules.getUtility()).concat(new byte[][]{vcid, appISODFName});
                }
                else
                {
                    char key = (char) (15702 - View.getDefaultSize(0, 0));
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    int start = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1149;
                    int length = 32 - ExpandableListView.getPackedPositionType(0L);
                    Object[] text = new Object[1];
                    decodeString(key, start, length, text);
                    DebugLog.logError(((String) text[0]).intern());
                    return;
                }
            }

        }
        else
        {
            Object[] text = new Object[1];
            decodeString((char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 16768), 1097 - TextUtils.indexOf("", '0', 0, 0), 52 - (ViewConfiguration.getKeyRepeatDelay() >> 16), text);
            DebugLog.logError(((String) text[0]).intern());
            return;
        }

        setConfigurationForDUOX((byte) 0x06, vcid);
        apduExchange = (Base64 + 15) % 128;
    }

    /**
     * Only AES maps to a DUOX auth type. Every other auth type clears mCurrentDUOXAuth to null.
     */
    @Override
    public void setCurrentAuth(IDESFireEV1.AuthType authType) {
        int counter = apduExchange + 39;
        Base64 = counter % 128;
        this.mCurrentAuth = authType;
        if (counter % 2 != 0) {
            int unused = 49 / 0;
        }
        if(mCurrentAuth == IDESFireEV1.AuthType.AES) {
            Base64 = (apduExchange + 93) % 128;
            mCurrentDUOXAuth = IMifareDUOX.AuthType.AES;
        }
        else
            mCurrentDUOXAuth = null;
    }

    private IMifareDUOX.AuthType mCurrentDUOXAuth = null;

    /**
     * With null cmdData, the command is sent without a data field. The response passes through
     * invalidResponse before its data is returned.
     */
    public byte[] transceiveHelper(byte cmd,  byte[] cmdData, CommunicationType commType) {
        DESFireResponse responseWrapper;

        DESFireCommand command = new DESFireCommand(cmd, commType, this.getCommandSet());
        if (cmdData != null) {
            command = new DESFireCommand(cmd, cmdData, commType, this.getCommandSet());
        }

        responseWrapper = new DESFireResponse(commType,this.getCommandSet());
        this.transceive(command,responseWrapper);
        responseWrapper.invalidResponse();
        byte[] data = responseWrapper.getData();
        int counter = apduExchange + 85;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return data;
    }

    @Override
    public void updateMetaDataForKeyPair(int KeyPairNo, CurveID newCurveID, byte[] oldKeyPairDiverseInput, byte KeyPairVer, byte[] newKeyPairDiverseInput, CommunicationType commType) {
        Base64 = (apduExchange + 87) % 128;
        // Mode 0x02 is passed to manageKeyPair with no key argument, so only the metadata (curve,
        // diversification input and version) changes.
        manageKeyPair(KeyPairNo, 0x02,newCurveID, oldKeyPairDiverseInput, KeyPairVer, newKeyPairDiverseInput, null, commType);
        int counter = Base64 + 29;
        apduExchange = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
    }



    @Override
    public void writeData(int fileNo, byte[] offset, int dataLength, byte[] dataToWrite, boolean hasPrivateKey, PrivateKey keyToUse, CommunicationType commType) {
        int counter = Base64 + 69;
        apduExchange = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }

        // The offset must be exactly 2 bytes, the data non-empty and dataLength non-negative. Any
        // failure logs an error and returns without talking to the card.
        if(offset != null && offset.length == 2) {
            if(dataToWrite != null && dataToWrite.length != 0 ) {
                if(dataLength >= 0)
                {
                    NxpLogger logger = modulesObj.logger;
                    ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
                    Object[] tagText = new Object[1];
                    decodeString((char) (37466 - TextUtils.getOffsetAfter("", 0)), Color.argb(0, 0, 0, 0) + 77, Drawable.resolveOpacity(0, 0) + 10, tagText);
                    String tag = ((String) tagText[0]).intern();
                    StringBuilder builder = new StringBuilder();
                    Object[] fileText = new Object[1];
                    decodeString((char) (android.os.Process.myTid() >> 22), TextUtils.indexOf("", '0', 0) + 4048, View.resolveSizeAndState(0, 0, 0) + 31, fileText);
                    builder.append(((String) fileText[0]).intern());
                    builder.append(fileNo);
                    Object[] lengthText = new Object[1];
                    decodeString((char) View.MeasureSpec.getMode(0), 4078 - Color.green(0), View.combineMeasuredStates(0, 0) + 9, lengthText);
                    LogFormatter.appendField(dataLength, (String) lengthText[0], builder);
                    char dataKey = (char) (22071 - TextUtils.indexOf("", '0', 0, 0));
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    int dataStart = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 4086;
                    Object[] dataText = new Object[1];
                    decodeString(dataKey, dataStart, 7 - (ViewConfiguration.getKeyRepeatDelay() >> 16), dataText);
                    StringBuilder message = builder.append(((String) dataText[0]).intern()).append(mUtility.toHexString(dataToWrite));
                    Object[] commText = new Object[1];
                    decodeString((char) TextUtils.getOffsetAfter("", 0), 2142 - TextUtils.lastIndexOf("", '0'), 20 - (ViewConfiguration.getPressedStateDuration() >> 16), commText);
                    logger.log(level, tag, message.append(((String) commText[0]).intern()).append(commType.name()).toString());

                    byte cmd = getProperFrameCommand(getProperWriteDataCommand(dataToWrite.length, (byte) 61));

                    // The header is 9 bytes: file number (1), offset (2), the caller's dataLength
                    // (3) and the payload length (3). It is built before any signature is
                    // appended, so the last field counts only the unsigned data.
                    byte[]  fileNoCommLenData = ((Utilities) CustomModules.getUtility()).concat(new byte[][]{ new byte[]{(byte)fileNo}, offset, mUtility.intToBytes(dataLength, 3),mUtility.intToBytes(dataToWrite.length, 3)});

                    // The ECDSA signature covers the command byte, the header and the unsigned
                    // data. It is then appended after the data, which is why the signing has to
                    // run after the header is fixed and before the command is built.
                    if(hasPrivateKey) {
                        dataToWrite = mUtility.concat(new byte[][]{dataToWrite, ISOGeneralAuthenticateHelper.generateECDSASignature(keyToUse, mUtility.concatWithHeader(cmd, fileNoCommLenData, dataToWrite))});
                        apduExchange = (Base64 + 113) % 128;
                    }

                    DESFireCommand command = new DESFireCommand(cmd,  fileNoCommLenData, dataToWrite, commType, this.getCommandSet());

                    // The response is always parsed as Plain, whatever commType was used for the
                    // command.
                    DESFireResponse responseWrapper = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
                    this.transceive(command,responseWrapper);
                    responseWrapper.invalidResponse();

                    NxpLogger resultLogger = modulesObj.logger;
                    char doneTagKey = (char) (37466 - (ViewConfiguration.getScrollBarSize() >> 8));
                    int doneTagStart = View.getDefaultSize(0, 0) + 77;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    int doneTagLength = 11 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                    Object[] doneTagText = new Object[1];
                    decodeString(doneTagKey, doneTagStart, doneTagLength, doneTagText);
                    String doneTag = ((String) doneTagText[0]).intern();
                    Object[] doneText = new Object[1];
                    decodeString((char) (TextUtils.indexOf("", "", 0) + 54527), TextUtils.indexOf("", '0', 0, 0) + 4095, 25 - View.getDefaultSize(0, 0), doneText);
                    resultLogger.log(level, doneTag, ((String) doneText[0]).intern());
                }
                else
                {
                    Object[] text = new Object[1];
                    decodeString((char) (TextUtils.lastIndexOf("", '0') + 60952), 4007 - Color.green(0), (ViewConfiguration.getScrollBarSize() >> 8) + 40, text);
                    DebugLog.logError(((String) text[0]).intern());
                }
            }
            else
            {
                char key = (char) (55727 - Drawable.resolveOpacity(0, 0));
                int start = android.os.Process.getGidForName("") + 3992;
                float minVolume = AudioTrack.getMinVolume();
                int length = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 16;
                Object[] text = new Object[1];
                decodeString(key, start, length, text);
                DebugLog.logError(((String) text[0]).intern());
            }
        }
        else
        {
            char key = (char) TextUtils.indexOf("", "", 0, 0);
            int start = (KeyEvent.getMaxKeyCode() >> 16) + 3963;
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            int length = 28 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
            Object[] text = new Object[1];
            decodeString(key, start, length, text);
            DebugLog.logError(((String) text[0]).intern());
        }
    }

    @Override
    public void createDelegatedAppSymmetricAuth(byte[] delegatedAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, byte[] addParams) {
        Base64 = (apduExchange + 33) % 128;
        // Symmetric delegated-app creation is the MI smart application creation with the same
        // arguments.
        createMISmartApplication(delegatedAppDFName, appKeySettings, delegatedAppSettings, appPermissions, addParams);
        apduExchange = (Base64 + 65) % 128;
    }

    @Override
    public byte[] generateDelegatedAppMAC(byte[] delegateAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, IKeyData delegateAppMasterKey, com.ralvelor.nfclib.KeyType macKeyType, byte[] delegatedAppCryptoRequest, byte[] appNonce) {
        Base64 = (apduExchange + 125) % 128;
        // The MAC comes unchanged from the MI smart application MAC routine.
        byte[] mac = generateMISmartAppMAC(delegateAppDFName, appKeySettings, delegatedAppSettings,appPermissions, delegateAppMasterKey, macKeyType, delegatedAppCryptoRequest, appNonce);
        Base64 = (apduExchange + 75) % 128;
        return mac;
    }

    @Override
    public byte[] getConfiguration() {
        int counter = Base64 + 73;
        apduExchange = counter % 128;
        return transceiveHelper(counter % 2 == 0 ? (byte) 0x3E : (byte) 0x65, null, CommunicationType.Enciphered);
    }

    /**
     * The file number is remapped for SAI before validation, but validation checks the number the
     * caller passed in. An ArrayIndexOutOfBoundsException is logged and the method returns without
     * rethrowing.
     */
    @Override
    public void createFile(int fileNo, MifareDUOXFile.DUOXFileSettings fileSettings) {
        Base64 = (apduExchange + 121) % 128;
        try {
            int newFileNo = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI, fileNo);

            ParameterValidator.validateNotNull(fileSettings);
            ParameterValidator.validateFileNumber(fileNo);
            createFileIntern(new byte[]{(byte) newFileNo}, fileSettings);
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] text = new Object[1];
            decodeString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16), View.combineMeasuredStates(0, 0) + 2649, 39 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), text);
            DebugLog.logException(((String) text[0]).intern());
            return;
        }
        int counter = apduExchange + 113;
        Base64 = counter % 128;
        if (counter % 2 != 0) {
            int unused = 77 / 0;
        }
    }


    /**
     * A negative key number is rejected only while isFormatT4tInvoked is false. Once it is set,
     * the value goes straight to formatT4TDUOX.
     */
    @Override
    public void formatT4T(int keyNumForAuth) {
        int counter = apduExchange;
        Base64 = (counter + 79) % 128;
        if (!isFormatT4tInvoked) {
            counter += 77;
            Base64 = counter % 128;
            if (keyNumForAuth < 0) {
                Object[] text = new Object[1];
                decodeString((char) (Color.argb(0, 0, 0, 0) + 55413), 1847 - ExpandableListView.getPackedPositionGroup(0L), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 54, text);
                DebugLog.logError(((String) text[0]).intern());
                return;
            }
        }

        KeyData keyData = new KeyData();
        // Formatting always authenticates with the default AES-128 key bytes.
        byte[] keyBytes = DESFireKeyUtils.KEY_AES128_DEFAULT;
        Object[] algorithm = new Object[1];
        decodeString((char) TextUtils.indexOf("", "", 0), 1784 - Drawable.resolveOpacity(0, 0), 2 - TextUtils.indexOf("", '0', 0), algorithm);
        keyData.key = new SecretKeySpec(keyBytes, ((String) algorithm[0]).intern());

        formatT4TDUOX(keyNumForAuth, keyData, null);
        int end = apduExchange + 35;
        Base64 = end % 128;
        if (end % 2 != 0) {
            int unused = 83 / 0;
        }
    }

    /**
     * The short form passes null for both trailing arguments of the full overload.
     */
    @Override
    public void createDelegatedAppAsymmetricAuth(byte[] delegatedAppDFName, EV3ApplicationKeySettings appKeySettings, DelegatedApplicationSettings delegatedAppSettings, byte[] appPermissions, byte option) {
        Base64 = (apduExchange + 57) % 128;
        this.createDelegatedAppAsymmetricAuth(delegatedAppDFName, appKeySettings, delegatedAppSettings, appPermissions, option, null, null);
        int counter = Base64 + 27;
        apduExchange = counter % 128;
        if (counter % 2 == 0) {
            int unused = 27 / 0;
        }
    }

    /**
     * Payloads of at least maxAPDULength force a 64-byte frame on the Native command set. The
     * frame size saved on entry is put back only when super.writeData returns normally.
     */
    @Override
    public void writeData(int fileNo, int pageId, byte[] e2ePayload, CommunicationType commType) {
        PICCFrameSize frameSize = piccFrameSize;
        if(e2ePayload.length >= maxAPDULength)
        {
            int counter = Base64 + 105;
            apduExchange = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            if(this.mCmdSet == CommandSet.Native)
                setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_64);
        }
        // The file number is remapped for SAI after the frame-size decision, so the remapped
        // number goes to the card.
        fileNo = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI,fileNo);

        super.writeData(fileNo, pageId, e2ePayload, commType);
        setPICCFrameSize(frameSize);
        Base64 = (apduExchange + 71) % 128;
    }

    /**
     * Only DataStandard and DataBackup files may be written here. Other types log an error and
     * return.
     */
    @Override
    public void writeData(int fileNo, byte[] offset, int dataLength, byte[] dataToWrite, boolean hasPrivateKey, PrivateKey keyToUse) {
        apduExchange = (Base64 + 93) % 128;
        // Remapping happens before the file settings are read, so the settings come from the
        // remapped file number.
        fileNo = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI, fileNo);

        MifareDUOXFile.DUOXFileSettings fileSettings = getFileSettingsForMifareDUOX(fileNo);
        MifareDUOXFile.MifareDUOXFileType fileType = fileSettings.type;

        if(fileType != MifareDUOXFile.MifareDUOXFileType.DataBackup)
        {
            int counter = Base64 + 7;
            apduExchange = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            if (fileType != MifareDUOXFile.MifareDUOXFileType.DataStandard) {
                char key = (char) (10924 - (android.os.Process.myTid() >> 22));
                int start = 3921 - (android.os.Process.myPid() >> 22);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int length = 43 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                Object[] text = new Object[1];
                decodeString(key, start, length, text);
                DebugLog.logError(((String) text[0]).intern());
                return;
            }
        }

        // The communication mode is taken from the file's own settings, not from the caller.
        writeData((byte) fileNo, offset, dataLength, dataToWrite, hasPrivateKey, keyToUse, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 61));
        int end = Base64 + 71;
        apduExchange = end % 128;
        if (end % 2 == 0) {
            throw null;
        }
    }

}
