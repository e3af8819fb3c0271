package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import java.util.Arrays;

/**
 * Card operations reach the card through transceive and the command set; mIV and sessionKey carry
 * the CBC chaining state between aes calls.
 */
class DESFireEV1 implements IDESFireEV1 {

    IKeyData sessionKey = null;
    CardType mType = CardType.Unassigned;

    byte[] mIV = null;

    /**
     * These counters are static, so every instance shares them. Each update takes a value modulo
     * 128, so both stay within 0..127.
     */
    private static int stateCounter = 0;
    private static int stateIndex = 0;
    final CustomModules modulesObj;

    /**
     * Read operation on Data file
     *
     * @param fileNo     file ID
     * @param offset     read offset
     * @param sizeToRead number of bytes to read
     */
    private byte[] readDataHelper(final int fileNo, final int offset, final int sizeToRead) {
        stateCounter = (stateIndex + 73) % 128;
        try {
            // A null settings result stops the read with a UsageException before any card command
            // is sent.
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
            if (fileSettings == null) {
                int strIndex = (ViewConfiguration.getJumpTapTimeout() >> 16) + 4063;
                char strKey = (char) (24344 - AndroidCharacter.getMirror('0'));
                int strLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 29;
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                String message = ((String) result[0]).intern();
                throw new UsageException(message);
            }
            DESFireFile.FileType fileType = fileSettings.type;
            // Only backup, standard and transaction MAC files can be read here. Any other file
            // type ends in a UsageException.
            if (fileType != DESFireFile.FileType.DataBackup) {
                stateIndex = (stateCounter + 23) % 128;
                if (fileType != DESFireFile.FileType.DataStandard) {
                    int counter = stateCounter + 29;
                    stateIndex = counter % 128;
                    if (counter % 2 == 0) {
                        throw null;
                    }
                    if (fileType != DESFireFile.FileType.TransactionMac) {
                        int strIndex = (ViewConfiguration.getPressedStateDuration() >> 16) + 4828;
                        char strKey = (char) (46181 - android.os.Process.getGidForName(""));
                        int strLength = 24 - Color.blue(0);
                        Object[] result = new Object[1];
                        decodeString(strIndex, strKey, strLength, result);
                        String message = ((String) result[0]).intern();
                        throw new UsageException(message);
                    }
                }
            }
            // The cast to DataFileSettings happens only for backup and standard files. The
            // declared file size is passed on so that readData can work with the file's length.
            if (fileType != DESFireFile.FileType.TransactionMac) {
                DESFireFile.DataFileSettings dataFileSettings =
                        ((DESFireFile.DataFileSettings) fileSettings);
                return readData(fileNo, offset, sizeToRead,
                        getCorrectCommunicationSettingsApplied(fileSettings, (byte) -67),
                        dataFileSettings.fileSize);
            }
            stateIndex = (stateCounter + 113) % 128;
            // Transaction MAC files are read with a file size of 0 instead of a value from their
            // settings.
            return readData(fileNo, offset, sizeToRead,
                    getCorrectCommunicationSettingsApplied(fileSettings, (byte) -67),
                    0);
        } catch (ArrayIndexOutOfBoundsException e) {
            int strIndex = AndroidCharacter.getMirror('0') + 1112;
            char strKey = (char) (60361 - Color.red(0));
            int strLength = Color.red(0) + 19;
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            DebugLog.logException(((String) result[0]).intern());
        }
        return null;
    }

    private void verifyReadRecordsParameters(int recordNo, int numRecords, int recordSize) {
        int counter = stateIndex + 117;
        int nextCounter = counter % 128;
        stateCounter = nextCounter;
        // recordNo is masked before the range test. With the 0x7f mask, 40 fails, while 130
        // becomes 2 and passes.
        if (counter % 2 != 0 ? (recordNo & 0x65) <= 97 : (recordNo & 0x7f) <= 31) {
            // Zero records and zero record size are accepted. Only negative values are rejected.
            if (numRecords >= 0 && recordSize >= 0) {
                nextCounter += 61;
                stateIndex = nextCounter % 128;
                return;
            }
            int strIndex = TextUtils.getOffsetAfter("", 0) + 6969;
            char strKey = (char) KeyEvent.keyCodeFromString("");
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int strLength = 29 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            // Invalid parameters are only logged. The method returns normally, so the caller
            // continues with the same values.
            DebugLog.logInvalidParameter(((String) result[0]).intern());
            return;
        }
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int strIndex = 4529 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        char strKey = (char) (57708 - MotionEvent.axisFromString(""));
        int strLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 63;
        Object[] result = new Object[1];
        decodeString(strIndex, strKey, strLength, result);
        DebugLog.logInvalidParameter(((String) result[0]).intern());
    }

    private void verifyWriteRecordParameters(byte[] recordData, int recordNo, int offset) {
        int counter = stateIndex;
        stateCounter = (counter + 1) % 128;
        // A null array and an empty array are rejected on separate paths, and each path logs its
        // own message.
        if (recordData != null) {
            if (recordData.length != 0) {
                // The record number is limited to 0..31 after masking to 7 bits. For example, 32
                // fails and 160 becomes 32 and fails.
                if ((recordNo & 0x7f) <= 31) {
                    // Offset 0 is valid. Only a negative offset is logged.
                    if (offset >= 0) {
                        counter += 65;
                        stateCounter = counter % 128;
                        if (counter % 2 != 0) {
                            throw null;
                        }
                        return;
                    }
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int strIndex = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 6677;
                    char strKey = (char) (TextUtils.getTrimmedLength("") + 37514);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    int strLength = 47 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                    Object[] result = new Object[1];
                    decodeString(strIndex, strKey, strLength, result);
                    DebugLog.logInvalidParameter(((String) result[0]).intern());
                    return;
                }
                int strIndex = (byte) KeyEvent.getModifierMetaStateMask() + 4531;
                char strKey = (char) (57709 - TextUtils.indexOf("", "", 0));
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int strLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 62;
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                DebugLog.logInvalidParameter(((String) result[0]).intern());
                return;
            }
            int strIndex = View.MeasureSpec.makeMeasureSpec(0, 0) + 6638;
            char strKey = (char) (20647 - TextUtils.indexOf("", '0', 0, 0));
            int strLength = TextUtils.getTrimmedLength("") + 39;
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            DebugLog.logInvalidParameter(((String) result[0]).intern());
            return;
        }
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int strIndex = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 5097;
        char strKey = (char) Color.alpha(0);
        int strLength = (android.os.Process.myTid() >> 22) + 23;
        Object[] result = new Object[1];
        decodeString(strIndex, strKey, strLength, result);
        DebugLog.logInvalidParameter(((String) result[0]).intern());
    }

    /**
     * Write operation on Data file
     *
     * @param fileNo   file ID
     * @param offset   write offset
     * @param dataToWr Data to write.
     */
    private void writeDataHelper(final int fileNo, final int offset, final byte[] dataToWr) {
        int counter = stateCounter + 43;
        stateIndex = counter % 128;
        try {
            if (counter % 2 == 0) {
                getFileSettings(fileNo);
                throw null;
            }
            // A missing file's settings lead to a UsageException before any write command is
            // built.
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
            if (fileSettings == null) {
                int strIndex = TextUtils.indexOf("", '0', 0, 0) + 4064;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                char strKey = (char) (24297 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                int strLength = TextUtils.indexOf("", '0') + 30;
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                String message = ((String) result[0]).intern();
                throw new UsageException(message);
            }
            DESFireFile.FileType fileType = fileSettings.type;
            // Writes are limited to backup and standard data files. Transaction MAC files cannot
            // be read back through this helper, and any type other than those two ends in a
            // UsageException.
            if (fileType != DESFireFile.FileType.DataBackup) {
                int typeCounter = stateIndex + 23;
                stateCounter = typeCounter % 128;
                if (typeCounter % 2 != 0) {
                    throw null;
                }
                if (fileType != DESFireFile.FileType.DataStandard) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int strIndex = 5263 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                    char strKey = (char) (58463 - TextUtils.indexOf("", '0', 0, 0));
                    int strLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 42;
                    Object[] result = new Object[1];
                    decodeString(strIndex, strKey, strLength, result);
                    String message = ((String) result[0]).intern();
                    throw new UsageException(message);
                }
            }
            writeData(fileNo, offset, dataToWr, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 61));
        } catch (ArrayIndexOutOfBoundsException e) {
            int strIndex = 1160 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            char strKey = (char) (60360 - TextUtils.indexOf("", '0'));
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int strLength = 19 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            DebugLog.logException(((String) result[0]).intern());
            return;
        }
        int doneCounter = stateCounter + 39;
        stateIndex = doneCounter % 128;
        if (doneCounter % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void abortTransaction() {
        try {
            IDESFireEV1.CommunicationType commType;
            // The abort is sent in plain communication, so it does not depend on the session key
            // or the IV.
            DESFireCommand command = new DESFireCommand((byte) -89, commType = IDESFireEV1.CommunicationType.Plain,
                    getCommandSet());
            DESFireResponse response = new DESFireResponse(commType, getCommandSet());
            transceive(command, response);
            // The response is checked right after the exchange and before the info message is
            // logged. The log entry therefore appears only after a response that passes this
            // check.
            response.invalidResponse();
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.Info;
            int tagIndex = 78 - KeyEvent.normalizeMetaState(0);
            char tagKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
            int tagLength = 10 - Color.argb(0, 0, 0, 0);
            Object[] tagResult = new Object[1];
            decodeString(tagIndex, tagKey, tagLength, tagResult);
            String tag = ((String) tagResult[0]).intern();
            int strIndex = 7173 - ExpandableListView.getPackedPositionType(0L);
            char strKey = (char) (30653 - TextUtils.getTrimmedLength(""));
            int strLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 32;
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            logger.log(level, tag, ((String) result[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            int strIndex = Color.red(0) + 1160;
            char strKey = (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 60361);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            int strLength = 19 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            DebugLog.logException(((String) result[0]).intern());
            return;
        }
        stateIndex = (stateCounter + 85) % 128;
    }

    public byte[] addDelegatedApplicationMacForDesFireEV2(EV1PICCConfigurationSettings piccSettings,
                                                          byte[] headerParams)
            throws ClassNotFoundException {
        int counter = stateCounter + 119;
        stateIndex = counter % 128;
        // The result does not depend on piccSettings. headerParams is returned as it was passed
        // in.
        if (counter % 2 == 0) {
            int divisionTrap = 96 / 0;
        }
        return headerParams;
    }

    public byte[] aes(byte[] data, DESFireConstants.CipherMode aesMode) {
        stateCounter = (stateIndex + 85) % 128;
        byte[] aesDataOut;
        if (aesMode == DESFireConstants.CipherMode.ENCRYPT) {
            // The encrypted output of one call decides the IV of the next call. Calls must happen
            // in the same order as on the card, or decryption on the other side goes out of step.
            aesDataOut = getmCbcAESCryptogram().encrypt(this.mIV, data, this.sessionKey);
            // The new IV is the last cipher block of the output. For example, 32 bytes of output
            // with a 16-byte block keep bytes 16..31. The output must be at least one block long,
            // or copyOfRange gets a negative start index and throws.
            this.mIV = Arrays.copyOfRange(
                    aesDataOut, aesDataOut.length - getmEcbAESCryptogram().getBlockSize(),
                    aesDataOut.length);

            stateCounter = (stateIndex + 77) % 128;
        } else {
            // Decryption chains on the incoming ciphertext, not on the plaintext. So the IV below
            // is taken from data, which must hold at least one full block.
            aesDataOut = getmCbcAESCryptogram().decrypt(this.mIV, data, this.sessionKey);
            this.mIV = Arrays.copyOfRange(data, data.length - getmEcbAESCryptogram().getBlockSize(),
                    data.length);
        }
        return aesDataOut;
    }

    @Override
    public void authenticate(int keyNumber, AuthType authType, KeyType keyType, IKeyData keyData) {
        stateIndex = (stateCounter + 123) % 128;
        // Tracking runs before authenticateHelper. It is recorded for these card types even if
        // authentication later fails.
        if (mType == CardType.TrackedVariant) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            int strIndex = Color.red(0) + 216;
            char strKey = (char) (View.MeasureSpec.getSize(0) + 11786);
            int strLength = 68 - TextUtils.indexOf("", "", 0);
            Object[] result = new Object[1];
            decodeString(strIndex, strKey, strLength, result);
            tracker.parseAndTrack(((String) result[0]).intern());
        } else if (mType == CardType.AlternateVariant) {
            int counter = stateIndex + 121;
            stateCounter = counter % 128;
            AnalyticsTracker tracker;
            Object decoded;
            // Both branches track one decoded message through the same tracker, and only the
            // decoded string differs. Card types other than these two are not tracked.
            if (counter % 2 != 0) {
                tracker = AnalyticsTracker.getInstance();
                int strIndex = 3356 - (android.os.Process.myPid() - 83);
                char strKey = (char) (8831 >> Color.argb(0, 1, 0, 0));
                int strLength = 99 - View.MeasureSpec.getMode(1);
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                decoded = result[0];
            } else {
                tracker = AnalyticsTracker.getInstance();
                int strIndex = 284 - (android.os.Process.myPid() >> 22);
                char strKey = (char) (Color.argb(0, 0, 0, 0) + 22004);
                int strLength = 68 - View.MeasureSpec.getMode(0);
                Object[] result = new Object[1];
                decodeString(strIndex, strKey, strLength, result);
                decoded = result[0];
            }
            tracker.parseAndTrack(((String) decoded).intern());
        }
        authenticateHelper(keyNumber, authType, keyType, keyData);
    }

}
