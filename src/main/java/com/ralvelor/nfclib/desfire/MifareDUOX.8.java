package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    // Flow state values that are stepped on many calls of this class.
    private static int branchState;
    private static int passState;

    /**
     * Picks the communication mode for a file command from the command byte, the file's access
     * rights and whether the session is authenticated. Every listed command reads fileSettings, so
     * it must not be null.
     */
    public IDESFireEV1.CommunicationType getCorrectCommunicationSettingsApplied(MifareDUOXFile.DUOXFileSettings fileSettings, byte command) {
        int passValue = MifareDUOX.passState;
        int state = (passValue + 73) % 128;
        branchState = state;
        switch (command) {
            case -80:
            case -78:
            case -69:
            case -67:
                // For these read commands an access value of 14 decides whether Plain is used.
                // When authenticated, the read-write right must be 14 and the read right is
                // checked as well. When not authenticated, either right being 14 is enough. Every
                // other combination keeps the file's configured comSettings.
                if (this.mIsAuthenticated) {
                    if (fileSettings.readWriteAccess == 14) {
                        int next = state + 65;
                        MifareDUOX.passState = next % 128;
                        int parity = next % 2;
                        byte readAccess = fileSettings.readAccess;
                        if (parity == 0 ? readAccess == 26 : readAccess == 14) {
                            state += 65;
                            MifareDUOX.passState = state % 128;
                            return IDESFireEV1.CommunicationType.Plain;
                        }
                    }
                } else if (fileSettings.readWriteAccess == 14 || fileSettings.readAccess == 14) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return fileSettings.comSettings;
            case -70:
            case -56:
            case -37:
            case 12:
                // For this group only the read-write right is consulted. A value of 14 selects
                // Plain, and anything else keeps comSettings.
                if (fileSettings.readWriteAccess == 14) {
                    passValue += 81;
                    branchState = passValue % 128;
                    if (passValue % 2 != 0) {
                        IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
                        throw null;
                    }
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return fileSettings.comSettings;
            case -42:
            case -30:
            case -21:
            case 28:
            case 59:
            case 61:
                // Write-type commands follow the same pattern with the write right. When
                // authenticated both rights must be 14, and when not authenticated either one is
                // enough.
                if (this.mIsAuthenticated) {
                    if (fileSettings.readWriteAccess == 14 && fileSettings.writeAccess == 14) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                } else if (fileSettings.readWriteAccess == 14 || fileSettings.writeAccess == 14) {
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return fileSettings.comSettings;
            case -36:
                // This command's rule lives in DESFireUtil, with one helper for each
                // authentication state.
                if (this.mIsAuthenticated) {
                    if (DESFireUtil.isCommunicationTypePlainIfmIsAuthenticated(fileSettings)) {
                        return IDESFireEV1.CommunicationType.Plain;
                    }
                } else if (DESFireUtil.isCommunicationTypePlainIfmIsNotAuthenticated(fileSettings)) {
                    branchState = (MifareDUOX.passState + 121) % 128;
                    return IDESFireEV1.CommunicationType.Plain;
                }
                return fileSettings.comSettings;
            case 108: {
                // Command 108 has its own rule in getCommModeForGetValueCmd.
                IDESFireEV1.CommunicationType communicationType = getCommModeForGetValueCmd(fileSettings);
                MifareDUOX.passState = (branchState + 1) % 128;
                return communicationType;
            }
            // Commands not listed keep the file's configured comSettings unchanged.
            default:
                return fileSettings.comSettings;
        }
    }

    @Override
    public String getDeliveryType() {
        String str = "";
        // A delivery type is only derived for a MifareDUOX whose version array is longer than 3
        // bytes. Everything else falls through to the fixed label at the end of the method.
        if (getType() == CardType.MifareDUOX && getVersion() != null && getVersion().length > 3) {
            int totalMemory = getTotalMemory();
            // When version byte 2 equals 2, a suffix is filled into the label. Otherwise the
            // format receives str as it was first assigned.
            boolean z = getVersion()[2] == 2;
            // Total memory sizes 2560, 5120, 8192 and 16384 each map to their own format. Any
            // other size gets a single fixed label with no suffix.
            switch (totalMemory) {
                case 2560: {
                    char key = (char) (View.MeasureSpec.getMode(0) + 23625);
                    int offset = TextUtils.lastIndexOf("", '0', 0, 0) + 1;
                    float length = PointF.length(0.0F, 0.0F);
                    int count = 13 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                    Object[] result = new Object[1];
                    decodeWithOptions(key, offset, count, result);
                    String format = ((String) result[0]).intern();
                    if (z) {
                        branchState = (passState + 113) % 128;
                        char suffixKey = (char) (11457 - View.getDefaultSize(0, 0));
                        int suffixOffset = 13 - Color.blue(0);
                        float suffixLength = PointF.length(0.0F, 0.0F);
                        int suffixCount = (suffixLength > 0.0F ? 1 : suffixLength == 0.0F ? 0 : -1) + 1;
                        Object[] suffixResult = new Object[1];
                        decodeWithOptions(suffixKey, suffixOffset, suffixCount, suffixResult);
                        str = ((String) suffixResult[0]).intern();
                    }
                    return String.format(format, str);
                }
                case 5120: {
                    char key = (char) (KeyEvent.getDeadChar(0, 0) + 36920);
                    int offset = View.resolveSizeAndState(0, 0, 0) + 14;
                    int count = (android.os.Process.myTid() >> 22) + 13;
                    Object[] result = new Object[1];
                    decodeWithOptions(key, offset, count, result);
                    String format = ((String) result[0]).intern();
                    if (z) {
                        branchState = (passState + 83) % 128;
                        char suffixKey = (char) (Color.rgb(0, 0, 0) + 16788673);
                        int suffixOffset = 13 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                        int suffixCount = (ViewConfiguration.getPressedStateDuration() >> 16) + 1;
                        Object[] suffixResult = new Object[1];
                        decodeWithOptions(suffixKey, suffixOffset, suffixCount, suffixResult);
                        str = ((String) suffixResult[0]).intern();
                    }
                    return String.format(format, str);
                }
                case 8192: {
                    char key = (char) ExpandableListView.getPackedPositionType(0L);
                    int offset = 27 - (ViewConfiguration.getEdgeSlop() >> 16);
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    int count = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 14;
                    Object[] result = new Object[1];
                    decodeWithOptions(key, offset, count, result);
                    String format = ((String) result[0]).intern();
                    if (z) {
                        char suffixKey = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 11457);
                        int suffixOffset = 13 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                        int suffixCount = 1 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                        Object[] suffixResult = new Object[1];
                        decodeWithOptions(suffixKey, suffixOffset, suffixCount, suffixResult);
                        str = ((String) suffixResult[0]).intern();
                    }
                    return String.format(format, str);
                }
                case 16384: {
                    float maxVolume = AudioTrack.getMaxVolume();
                    char key = (char) (62191 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                    int offset = Color.rgb(0, 0, 0) + 16777256;
                    int count = 13 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                    Object[] result = new Object[1];
                    decodeWithOptions(key, offset, count, result);
                    String format = ((String) result[0]).intern();
                    if (z) {
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        char suffixKey = (char) (11458 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                        int suffixOffset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 13;
                        int suffixCount = View.resolveSize(0, 0) + 1;
                        Object[] suffixResult = new Object[1];
                        decodeWithOptions(suffixKey, suffixOffset, suffixCount, suffixResult);
                        str = ((String) suffixResult[0]).intern();
                    }
                    return String.format(format, str);
                }
                default: {
                    char key = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 22755);
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    int offset = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 54;
                    int count = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 7;
                    Object[] result = new Object[1];
                    decodeWithOptions(key, offset, count, result);
                    return ((String) result[0]).intern();
                }
            }
        }
        // This label is returned when the card type or the version data do not qualify.
        char key = (char) (22755 - Drawable.resolveOpacity(0, 0));
        int offset = Drawable.resolveOpacity(0, 0) + 53;
        int count = 6 - TextUtils.indexOf("", '0');
        Object[] result = new Object[1];
        decodeWithOptions(key, offset, count, result);
        return ((String) result[0]).intern();
    }

    @Override
    public byte[] getFileIDs() {
        byte[] bArr;
        try {
            // Command byte 111 goes out MACed with a Plain response. The raw ID bytes are logged
            // at debug level and returned one byte per file. Any ArrayIndexOutOfBoundsException
            // becomes a reported error and a null result.
            DESFireCommand dESFireCommand = new DESFireCommand((byte) 111, IDESFireEV1.CommunicationType.MACed, getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            bArr = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            char tagKey = (char) (KeyEvent.keyCodeFromString("") + 37466);
            int tagOffset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 77;
            int tagCount = 10 - (ViewConfiguration.getScrollBarSize() >> 8);
            Object[] tagResult = new Object[1];
            decodeWithOptions(tagKey, tagOffset, tagCount, tagResult);
            String tag = ((String) tagResult[0]).intern();
            StringBuilder sb = new StringBuilder();
            char messageKey = (char) (56648 - Color.alpha(0));
            int messageOffset = TextUtils.indexOf("", "", 0, 0) + 1828;
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            int messageCount = 20 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
            Object[] messageResult = new Object[1];
            decodeWithOptions(messageKey, messageOffset, messageCount, messageResult);
            nxpLogger.log(logLevel, tag, sb.append(((String) messageResult[0]).intern()).append(this.mUtility.dumpBytes(bArr)).toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            char key = (char) TextUtils.indexOf("", "", 0, 0);
            int offset = MotionEvent.axisFromString("") + 1810;
            int count = 18 - TextUtils.lastIndexOf("", '0', 0, 0);
            Object[] result = new Object[1];
            decodeWithOptions(key, offset, count, result);
            DebugLog.reportError(((String) result[0]).intern());
            return null;
        }
        branchState = (passState + 103) % 128;
        return bArr;
    }

    @Override
    public MifareDUOXFile.DUOXFileSettings getFileSettingsForMifareDUOX(int fileNumber) {
        branchState = (passState + 107) % 128;
        // The raw settings for fileNumber are turned into a DUOXFileSettings by
        // MifareDUOXFileSettingsHelper.parse.
        MifareDUOXFile.DUOXFileSettings parse = MifareDUOXFileSettingsHelper.parse(getRawFileSettings(fileNumber));
        int next = branchState + 61;
        passState = next % 128;
        if (next % 2 == 0) {
            int unreachable = 45 / 0;
        }
        return parse;
    }

    @Override
    public int[] getISOFileIDs() {
        try {
            // Command byte 97 goes out MACed while its response is parsed as Plain. An
            // ArrayIndexOutOfBoundsException in this block is reported and turned into a null
            // return instead of being thrown.
            DESFireCommand dESFireCommand = new DESFireCommand((byte) 97, IDESFireEV1.CommunicationType.MACed, getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            byte[] data = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            char tagKey = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 37466);
            int tagOffset = (ViewConfiguration.getTapTimeout() >> 16) + 77;
            int tagCount = 10 - TextUtils.getCapsMode("", 0, 0);
            Object[] tagResult = new Object[1];
            decodeWithOptions(tagKey, tagOffset, tagCount, tagResult);
            String tag = ((String) tagResult[0]).intern();
            StringBuilder sb = new StringBuilder();
            char messageKey = (char) Color.argb(0, 0, 0, 0);
            int messageOffset = ExpandableListView.getPackedPositionGroup(0L) + 1787;
            int messageCount = 22 - View.getDefaultSize(0, 0);
            Object[] messageResult = new Object[1];
            decodeWithOptions(messageKey, messageOffset, messageCount, messageResult);
            nxpLogger.log(logLevel, tag, sb.append(((String) messageResult[0]).intern()).append(this.mUtility.dumpBytes(data)).toString());
            // Each ISO file ID takes two response bytes, so an odd trailing byte is dropped. For
            // example, 7 bytes give 3 IDs, and the second ID is built from data[2] and data[3].
            int count = data.length / 2;
            int[] iArr = new int[count];
            passState = (branchState + 93) % 128;
            for (int index = 0; index < count; index++) {
                IUtility mUtility = this.mUtility;
                int offset = index << 1;
                iArr[index] = mUtility.bytesToInt(Arrays.copyOfRange(data, offset, offset + 2));
                passState = (branchState + 57) % 128;
            }
            return iArr;
        } catch (ArrayIndexOutOfBoundsException e) {
            char key = (char) View.getDefaultSize(0, 0);
            int offset = 1809 - View.resolveSize(0, 0);
            int count = 19 - View.combineMeasuredStates(0, 0);
            Object[] result = new Object[1];
            decodeWithOptions(key, offset, count, result);
            DebugLog.reportError(((String) result[0]).intern());
            return null;
        }
    }

    @Override
    public byte[] getKeyPolicyBytes(boolean secondByteBit7, boolean secondByteBit0, boolean firstByteBit7,
            boolean firstByteBit6, boolean firstByteBit5, boolean firstByteBit4) {
        // Builds the two key policy bytes. In the first byte the flags map to bits 4 (0x10), 5
        // (0x20), 6 (0x40) and 7 (0x80). The second byte carries bit 0 (0x01) and bit 7 (0x80).
        // With firstByteBit7, firstByteBit4, secondByteBit7 and secondByteBit0 set and the rest
        // clear, the result is {0x90, 0x81}.
        byte b2;
        if (firstByteBit4) {
            passState = (branchState + 107) % 128;
            b2 = 16;
        } else {
            b2 = 0;
        }
        if (firstByteBit5) {
            int next = branchState + 33;
            passState = next % 128;
            b2 = next % 2 == 0 ? (byte) 18 : (byte) (b2 | 0x20);
        }
        if (firstByteBit6) {
            b2 = (byte) (b2 | 0x40);
        }
        if (firstByteBit7) {
            passState = (branchState + 15) % 128;
            b2 = (byte) (b2 | 0x80);
        }
        byte b;
        if (secondByteBit0) {
            passState = (branchState + 19) % 128;
            b = 1;
        } else {
            b = 0;
        }
        return new byte[]{b2, secondByteBit7 ? (byte) (b | 0x80) : b};
    }

    @Override
    public byte[] getKeySetVersions() {
        passState = (branchState + 7) % 128;
        // Key set versions can only be read at application level, so validateIfApplicationLevel
        // runs before any command is sent.
        validateIfApplicationLevel();
        // Key number 64 (0x40) is sent together with the key set byte -128 (0x80).
        byte[] keyVersionHelper = getKeyVersionHelper((byte) 64, true, (byte) -128);
        passState = (branchState + 31) % 128;
        return keyVersionHelper;
    }

    @Override
    public List<DUOXKeySettings> getKeySettings(byte keySetNo) {
        // Only key sets 1 and 2 have a record layout here. Any other number is reported as an
        // invalid parameter and null is returned before any command is sent.
        if (keySetNo != 1 && keySetNo != 2) {
            char key = (char) (10591 - android.os.Process.getGidForName(""));
            int offset = ExpandableListView.getPackedPositionType(0L) + 5189;
            int count = 42 - Color.blue(0);
            Object[] result = new Object[1];
            decodeWithOptions(key, offset, count, result);
            DebugLog.reportInvalidParameter(((String) result[0]).intern());
            return null;
        }
        // Command byte 69 carries the key set number as its only payload byte, in the mode that
        // getCommandCommunicationMode picks for that command.
        byte[] transceiveHelper = transceiveHelper((byte) 69, new byte[]{keySetNo}, getCommandCommunicationMode((byte) 69));
        NxpLogger nxpLogger = this.modulesObj.logger;
        ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
        char tagKey = (char) (37466 - TextUtils.indexOf("", ""));
        int tagOffset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 77;
        int tagCount = TextUtils.indexOf("", '0') + 11;
        Object[] tagResult = new Object[1];
        decodeWithOptions(tagKey, tagOffset, tagCount, tagResult);
        String tag = ((String) tagResult[0]).intern();
        StringBuilder sb = new StringBuilder();
        char messageKey = (char) (27850 - View.resolveSize(0, 0));
        float minVolume = AudioTrack.getMinVolume();
        int messageOffset = 5231 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int messageCount = (android.os.Process.myPid() >> 22) + 22;
        Object[] messageResult = new Object[1];
        decodeWithOptions(messageKey, messageOffset, messageCount, messageResult);
        StringBuilder append = sb.append(((String) messageResult[0]).intern());
        nxpLogger.log(logLevel, tag, LogFormatter.appendBytes(this.mUtility, transceiveHelper, append));
        // The first response byte is taken as the record count. It is a signed byte, so a count of
        // 128 or more reads as negative and, like zero, gives an empty list.
        byte b = transceiveHelper[0];
        ArrayList<DUOXKeySettings> arrayList = new ArrayList<>();
        if (b <= 0) {
            return arrayList;
        }
        int next = passState + 23;
        branchState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        if (keySetNo == 1) {
            for (int i2 = 0; i2 < b; i2++) {
                // Record i is copied from bytes i*13 up to (i+1)*13 of the whole response, so the
                // first slice starts at the count byte itself. With a count of 2 the slices are
                // [0,13) and [13,26). Arrays.copyOfRange pads with zero bytes when the response is
                // shorter than count*13.
                byte[] copyOfRange = Arrays.copyOfRange(transceiveHelper, i2 * 13, (i2 + 1) * 13);
                arrayList.add(new ECCPrivateKeysMetaData(copyOfRange, b));
                passState = (branchState + 71) % 128;
            }
            passState = (branchState + 21) % 128;
            return arrayList;
        }
        if (keySetNo == 2) {
            for (int i3 = 0; i3 < b; i3++) {
                // Key set 2 uses the same layout with 10-byte records, so a count of 3 gives the
                // slices [0,10), [10,20) and [20,30).
                byte[] copyOfRange2 = Arrays.copyOfRange(transceiveHelper, i3 * 10, (i3 + 1) * 10);
                arrayList.add(new CARootKeysMetaData(copyOfRange2, b));
            }
        }
        return arrayList;
    }

    @Override
    public byte getKeyVersion(byte keyNo) {
        int next = passState + 85;
        branchState = next % 128;
        byte keyVersion = next % 2 != 0 ? getKeyVersionHelper(keyNo, true, (byte) 0)[1] : getKeyVersionHelper(keyNo, false, (byte) 0)[0];
        passState = (branchState + 123) % 128;
        return keyVersion;
    }

    @Override
    public byte getKeyVersionForVCProximityKey() {
        branchState = (passState + 61) % 128;
        // This read is also limited to application level. Key number 33 is sent without a key set
        // byte, and byte 0 of the response is returned.
        validateIfApplicationLevel();
        byte keyVersion = getKeyVersionHelper((byte) 33, false, (byte) 0)[0];
        branchState = (passState + 5) % 128;
        return keyVersion;
    }

    @Override
    public byte getKeyVersionFromSpecificKeySet(byte keyNo, byte keySetNo) {
        int next = branchState + 5;
        passState = next % 128;
        if (next % 2 == 0) {
            return getKeyVersionHelper((byte) (keyNo | 0x2d), true, keySetNo)[1];
        }
        // 0x40 is ORed into the key number, and the key set byte is appended after it.
        return getKeyVersionHelper((byte) (keyNo | 0x40), true, keySetNo)[0];
    }

    public byte[] getKeyVersionHelper(byte keyNo, boolean isExtraByte, byte keySetNo) {
        // Depending on the selected application and iSAI, DESFireUtil may rewrite the key number
        // before it is sent.
        int updatedKeyNo = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(this.mSelectedApplication, this.iSAI, keyNo);
        byte[] bArr = new byte[1];
        byte b2 = (byte) updatedKeyNo;
        bArr[0] = b2;
        // With isExtraByte set, the key set number follows the key number in the payload. Without
        // it, the payload is the key number alone.
        if (isExtraByte) {
            int next = passState + 49;
            branchState = next % 128;
            if (next % 2 != 0) {
                bArr = new byte[5];
                bArr[1] = b2;
                bArr[0] = keySetNo;
            } else {
                bArr = new byte[]{b2, keySetNo};
            }
        }
        // Command byte 100 is MACed only after EV2 authentication and goes out Plain otherwise.
        byte[] transceiveHelper = transceiveHelper((byte) 100, bArr,
                this.mIsEv2Authenticated ? IDESFireEV1.CommunicationType.MACed : IDESFireEV1.CommunicationType.Plain);
        int next = passState + 85;
        branchState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return transceiveHelper;
    }

    @Override
    public void handleIsT4TInNativeMode() {
        // Clears mIsT4T and returns to application 0 first. The flag is set again only when the
        // native NDEF application exists and a read from it after authentication returns data.
        int next = passState + 87;
        branchState = next % 128;
        if (next % 2 != 0) {
            this.mIsT4T = false;
            if (this.mSelectedApplication != 0) {
                selectApplication(0);
                branchState = (passState + 111) % 128;
            }
        } else {
            this.mIsT4T = false;
            if (this.mSelectedApplication != 0) {
                selectApplication(0);
                branchState = (passState + 111) % 128;
            }
        }
        int appId = getNativeNdefAppInfo().appId;
        // When appId is 0, no selection, authentication or read happens, and mIsT4T stays false.
        if (appId != 0) {
            selectApplication(appId);
            // Authenticates with key 0 and the AES default key from DESFireKeyUtils, because the
            // read below runs inside that session.
            authenticateEV2First(0, DESFireKeyUtils.getAESDefaultKeyData(), null);
            byte[] readData = readData(1, 9, 2);
            // When the read returns null, mIsT4T stays false and the NDEF application remains
            // selected. Only a successful read switches back to application 0.
            if (readData != null) {
                NxpLogger nxpLogger = this.modulesObj.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                char tagKey = (char) (37466 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                int tagOffset = 77 - Color.blue(0);
                int tagCount = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 10;
                Object[] tagResult = new Object[1];
                decodeWithOptions(tagKey, tagOffset, tagCount, tagResult);
                String tag = ((String) tagResult[0]).intern();
                StringBuilder sb = new StringBuilder();
                char messageKey = (char) TextUtils.getOffsetAfter("", 0);
                int messageOffset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1766;
                int messageCount = 18 - View.resolveSizeAndState(0, 0, 0);
                Object[] messageResult = new Object[1];
                decodeWithOptions(messageKey, messageOffset, messageCount, messageResult);
                StringBuilder append = sb.append(((String) messageResult[0]).intern());
                nxpLogger.log(logLevel, tag, LogFormatter.appendBytes(this.mUtility, readData, append));
                this.mIsT4T = true;
                selectApplication(0);
            }
            return;
        }
        this.mIsT4T = false;
    }
}
