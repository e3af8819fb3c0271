package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Card operations for a DESFire EV1 tag. Argument errors surface as UsageException, while an
 * ArrayIndexOutOfBoundsException in any of these methods is only logged, and the method then
 * returns normally.
 */
class DESFireEV1 implements IDESFireEV1 {
    // counters that drive the control-flow checks
    private static int decode;
    /**
     * Both counters are kept in the range 0..127 by the "% 128" after each update. Some branches
     * below depend on whether the latest value is even or odd.
     */
    private static int getReader;

    // --- protocol states ---
    private byte[] isoGetChallengeResp = null;
    private byte[] rndA1 = null;
    private byte[] rndA2 = null;
    private byte[] sessionKeyBytes = null;
    /**
     * Length in bytes of each random number for the current ISO authentication: 8 or 16, set by
     * isoGetChallenge.
     */
    private int rndLength;
    IKeyData sessionKey = null;
    CardType mType = CardType.INITIAL;
    /**
     * Starts at -1, so createApplication sends nothing until this field holds 0.
     */
    int mSelectedApplication = -1;
    byte[] mIV = null;

    // --- dependencies ---
    final ICrypto mCrypto;
    final IUtility mUtility;
    final CustomModules modulesObj;

    @Override // IDESFireEV1
    public void writeRecord(int fileNumber, int offset, byte[] data, IDESFireEV1.CommunicationType commsType) {
        int next;
        try {
            // Parameters are validated before anything is logged or sent, so invalid input never
            // reaches the card.
            verifyWriteRecordParameters(data, fileNumber, offset);
            NxpLogger logger = this.modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            Object[] decoded = new Object[1];
            decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 78, (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1), MotionEvent.axisFromString("") + 11, decoded);
            String format = ((String) decoded[0]).intern();
            StringBuilder sb = new StringBuilder();
            decodeString(ExpandableListView.getPackedPositionChild(0L) + 6381, (char) (64289 - TextUtils.getTrimmedLength("")), 32 - TextUtils.indexOf("", '0', 0, 0), decoded);
            sb.append(((String) decoded[0]).intern());
            sb.append(fileNumber);
            decodeString(6413 - (ViewConfiguration.getJumpTapTimeout() >> 16), (char) (Color.rgb(0, 0, 0) + 16777216), (-16777199) - Color.rgb(0, 0, 0), decoded);
            sb.append(((String) decoded[0]).intern());
            sb.append(offset);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            decodeString(5230 - (ViewConfiguration.getKeyRepeatDelay() >> 16), (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 2979), 7 - View.resolveSizeAndState(0, 0, 0), decoded);
            sb.append(((String) decoded[0]).intern());
            sb.append(this.mUtility.bytesToHexString(data));
            decodeString(5059 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) Color.alpha(0), 20 - Drawable.resolveOpacity(0, 0), decoded);
            sb.append(((String) decoded[0]).intern());
            sb.append(commsType.name());
            logger.log(level, format, sb.toString());
            byte properFrameCommand = getProperFrameCommand((byte) 59);
            // The header is one file-number byte, then the offset as 3 bytes, then the data length
            // as 3 bytes. For example, file 2, offset 0 and 10 data bytes give 7 header bytes. The
            // length always comes from data.length.
            byte[] header = ((Utilities) CustomModules.getUtility()).concatAll(new byte[][]{{(byte) fileNumber}, this.mUtility.intToBytes(offset, 3), this.mUtility.intToBytes(data.length, 3)});
            DESFireCommand desFireCommand = new DESFireCommand(properFrameCommand, header, data, commsType, getCommandSet());
            DESFireResponse desFireResponse = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(desFireCommand, desFireResponse);
            // The response is checked before the completion line is logged.
            desFireResponse.invalidResponse();
            NxpLogger logger2 = this.modulesObj.logger;
            decodeString(Color.rgb(0, 0, 0) + 16777294, (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)), 58 - AndroidCharacter.getMirror('0'), decoded);
            String format2 = ((String) decoded[0]).intern();
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            decodeString(6430 - (ViewConfiguration.getLongPressTimeout() >> 16), (char) (64749 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)), Color.green(0) + 27, decoded);
            logger2.log(level, format2, ((String) decoded[0]).intern());
        } catch (ArrayIndexOutOfBoundsException unused) {
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] decoded = new Object[1];
            decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1159, (char) (TextUtils.indexOf("", "") + 60361), 19 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            return;
        }
        next = decode + 57;
        getReader = next % 128;
        // control-flow check: throws when the counter is even
        if (next % 2 == 0) {
            throw null;
        }
    }

    @Override // IDESFireEV1
    public void createFile(int fileNumber, DESFireFile.FileSettings fileSettings) {
        decode = (getReader + 83) % 128;
        try {
            // Null settings are rejected first, before the file number is checked.
            if (fileSettings == null) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Object[] decoded = new Object[1];
                decodeString(View.getDefaultSize(0, 0) + 4492, (char) TextUtils.getTrimmedLength(""), 39 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            // Only the low seven bits are range-checked, and they must be 0..31. For example, 40 &
            // 127 = 40 is rejected, but 129 & 127 = 1 passes and is still sent as the byte (byte)
            // 129.
            if ((fileNumber & Byte.MAX_VALUE) > 31) {
                Object[] decoded = new Object[1];
                decodeString(KeyEvent.keyCodeFromString("") + 4530, (char) (ImageFormat.getBitsPerPixel(0) + 57710), 63 - KeyEvent.normalizeMetaState(0), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            // The file number is passed as a single byte, so values above 255 are truncated by the
            // cast.
            createFileIntern(new byte[]{(byte) fileNumber}, fileSettings);
        } catch (ArrayIndexOutOfBoundsException unused) {
            int code = 1159 - (byte) KeyEvent.getModifierMetaStateMask();
            char key = (char) (60361 - (ViewConfiguration.getLongPressTimeout() >> 16));
            long cpuTime = android.os.Process.getElapsedCpuTime();
            Object[] decoded = new Object[1];
            decodeString(code, key, (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 18, decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            return;
        }
        getReader = (decode + 97) % 128;
    }

    @Override // IDESFireEV1
    public void deleteApplication(int appId) {
        NxpLogger logger = this.modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        int code = View.MeasureSpec.getMode(0) + 78;
        char key = (char) TextUtils.getOffsetAfter("", 0);
        float complexValue = TypedValue.complexToFloat(0);
        Object[] decoded = new Object[1];
        decodeString(code, key, 10 - (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1), decoded);
        String format = ((String) decoded[0]).intern();
        StringBuilder sb = new StringBuilder();
        decodeString((ViewConfiguration.getScrollBarSize() >> 8) + 2397, (char) (TextUtils.indexOf("", "", 0) + 39486), Drawable.resolveOpacity(0, 0) + 37, decoded);
        logger.log(level, format, LogFormatter.format(appId, (String) decoded[0], sb));
        try {
            // The application ID is sent as 3 bytes.
            deleteApplication(this.mUtility.intToBytes(appId, 3));
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] errorText = new Object[1];
            decodeString(1160 - (ViewConfiguration.getScrollBarSize() >> 8), (char) (TextUtils.indexOf("", '0', 0) + 60362), View.MeasureSpec.getSize(0) + 19, errorText);
            DebugLog.logError(((String) errorText[0]).intern());
            return;
        }
        int next = getReader + 37;
        decode = next % 128;
        // control-flow check: throws when the counter is odd
        if (next % 2 != 0) {
            throw null;
        }
    }

    @Override // IDESFireEV1
    public void clearRecordFile(int fileNumber) {
        getReader = (decode + 13) % 128;
        try {
            // Settings are read from the card so the file type can be checked before clearing.
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
            if (fileSettings == null) {
                Object[] decoded = new Object[1];
                decodeString(4063 - (ViewConfiguration.getFadingEdgeLength() >> 16), (char) (24296 - Color.argb(0, 0, 0, 0)), 29 - (ViewConfiguration.getDoubleTapTimeout() >> 16), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            DESFireFile.FileType fileType = fileSettings.type;
            // Only cyclic and linear record files can be cleared. Any other type throws
            // UsageException.
            if (fileType != DESFireFile.FileType.RecordCyclic && fileType != DESFireFile.FileType.RecordLinear) {
                Object[] decoded = new Object[1];
                decodeString(Color.alpha(0) + 6593, (char) Drawable.resolveOpacity(0, 0), 45 - Gravity.getAbsoluteGravity(0, 0), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            // -21 is 0xEB. It is passed so the communication mode is taken from this file's
            // settings for this command.
            clearRecordFile(fileNumber, getCorrectCommunicationSettingsApplied(fileSettings, (byte) -21));
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] decoded = new Object[1];
            decodeString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 1160, (char) (View.combineMeasuredStates(0, 0) + 60361), Color.rgb(0, 0, 0) + 16777235, decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            return;
        }
        decode = (getReader + 89) % 128;
    }

    @Override // IDESFireEV1
    public void selectApplication(byte[] aid) {
        int next = decode + 45;
        getReader = next % 128;
        // The parity decides the required AID length below. An even counter needs 4 bytes, and an
        // odd counter needs 3.
        int parity = next % 2;
        try {
            if (parity == 0 ? aid.length != 4 : aid.length != 3) {
                Object[] decoded = new Object[1];
                decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2763, (char) Drawable.resolveOpacity(0, 0), (byte) KeyEvent.getModifierMetaStateMask() + 45, decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            // Selecting resets the IV to eight zero bytes and the auth type to Native, so no
            // earlier session state carries over.
            this.mIV = new byte[8];
            setCurrentAuth(IDESFireEV1.AuthType.Native);
            selectApplication(this.mUtility.bytesToInt(aid));
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] decoded = new Object[1];
            decodeString(Color.rgb(0, 0, 0) + 16778376, (char) (60361 - (ViewConfiguration.getWindowTouchSlop() >> 8)), Color.blue(0) + 19, decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            return;
        }
        decode = (getReader + 27) % 128;
    }

    @Override // IDESFireEV1
    public void isoGetChallenge(KeyType keyType, IKeyData sessionKey) {
        int i;
        getReader = (decode + 117) % 128;
        try {
            // The command set, key data and key type are all validated before any field is
            // changed.
            ParameterValidator.validateISOCommandSet(getCommandSet());
            ParameterValidator.validateKeyData(sessionKey);
            ParameterValidator.validateKeyType(keyType);
            // Mapping by ordinal depends on the declaration order of KeyType. Ordinals 0 and 1
            // give a 24-byte key buffer, 8-byte randoms and an 8-byte IV. Ordinal 2 gives 24, 16
            // and 8. Ordinal 3 gives 16, 16 and 16. Any other ordinal throws.
            this.rndLength = 0;
            int ordinal = keyType.ordinal();
            if (ordinal == 0 || ordinal == 1) {
                this.sessionKeyBytes = new byte[24];
                this.rndLength = 8;
                this.mIV = new byte[8];
                i = 8;
            } else if (ordinal == 2) {
                this.sessionKeyBytes = new byte[24];
                this.rndLength = 16;
                this.mIV = new byte[8];
                decode = (getReader + 59) % 128;
                i = 16;
            } else if (ordinal != 3) {
                Object[] decoded = new Object[1];
                decodeString(615 - View.MeasureSpec.getMode(0), (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 25604), TextUtils.indexOf("", '0', 0) + 25, decoded);
                throw new UsageException(((String) decoded[0]).intern());
            } else {
                this.sessionKeyBytes = new byte[16];
                this.rndLength = 16;
                this.mIV = new byte[16];
                getReader = (decode + 89) % 128;
                i = 16;
            }
            // The given key is stored only after the key type has been accepted.
            this.sessionKey = sessionKey;
            this.rndA1 = new byte[i];
            this.rndA2 = new byte[i];
            // Both randoms come from the crypto module. In every branch, i equals rndLength, so
            // rndA1 and rndA2 have the same length.
            this.rndA1 = this.mCrypto.generateRandom(i);
            this.rndA2 = this.mCrypto.generateRandom(this.rndLength);
            NxpLogger logger = this.modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            long threadTime = SystemClock.currentThreadTimeMillis();
            Object[] decoded = new Object[1];
            decodeString((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 77, (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16), 10 - (ViewConfiguration.getDoubleTapTimeout() >> 16), decoded);
            String format = ((String) decoded[0]).intern();
            long threadTime2 = SystemClock.currentThreadTimeMillis();
            int code = (threadTime2 < -1L ? -1 : threadTime2 == -1L ? 0 : 1) + 8672;
            char key = (char) (android.os.Process.myTid() >> 22);
            long uptime = SystemClock.uptimeMillis();
            decodeString(code, key, (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 18, decoded);
            logger.log(level, format, ((String) decoded[0]).intern());
            // -124 is 0x84, the ISO 7816-4 GET CHALLENGE instruction. P1 and P2 are zero, and Le
            // asks for as many bytes as rndA1 holds, 8 or 16.
            DESFireCommand desFireCommand = new DESFireCommand((byte) -124, (byte) 0, (byte) 0, (byte) this.rndA1.length, IDESFireEV1.CommunicationType.Plain);
            DESFireResponse desFireResponse = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(desFireCommand, desFireResponse);
            desFireResponse.invalidResponse();
            // The card's challenge is kept in a field rather than returned.
            this.isoGetChallengeResp = desFireResponse.getData();
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] decoded = new Object[1];
            decodeString(1160 - TextUtils.indexOf("", ""), (char) (View.MeasureSpec.getSize(0) + 60361), 19 - View.MeasureSpec.makeMeasureSpec(0, 0), decoded);
            DebugLog.logError(((String) decoded[0]).intern());
        }
    }

    @Override // IDESFireEV1
    public int getValue(int fileNumber) {
        decode = (getReader + 7) % 128;
        // For analytics-tracked cards, exactly one tracking event is sent per call. Which one
        // depends on the counter's parity.
        if (this.mType == CardType.ANALYTICS_TRACKED) {
            int next = getReader + 7;
            decode = next % 128;
            if (next % 2 != 0) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Object[] decoded = new Object[1];
                decodeString(7708 << (timeout < 0L ? -1 : timeout == 0L ? 0 : 1), (char) (ViewConfiguration.getJumpTapTimeout() << 23), 16777281 % Color.rgb(0, 0, 1), decoded);
                tracker.parseAndTrack(((String) decoded[0]).intern());
            } else {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Object[] decoded = new Object[1];
                decodeString(5437 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1), (char) (ViewConfiguration.getJumpTapTimeout() >> 16), Color.rgb(0, 0, 0) + 16777281, decoded);
                tracker.parseAndTrack(((String) decoded[0]).intern());
            }
        }
        try {
            // A missing file (null settings) and a non-Value file both throw UsageException. Only
            // Value files are read.
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNumber);
            if (fileSettings != null) {
                if (fileSettings.type == DESFireFile.FileType.Value) {
                    // 108 is 0x6C. It is passed so the communication mode is taken from the file's
                    // settings for this command.
                    return getValue(fileNumber, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 108));
                }
                int code = View.MeasureSpec.getSize(0) + 5501;
                long threadTime = SystemClock.currentThreadTimeMillis();
                Object[] decoded = new Object[1];
                decodeString(code, (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1), 43 - MotionEvent.axisFromString(""), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
            Object[] decoded = new Object[1];
            decodeString(4063 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) (24296 - (ViewConfiguration.getScrollDefaultDelay() >> 16)), TextUtils.lastIndexOf("", '0', 0) + 30, decoded);
            throw new UsageException(((String) decoded[0]).intern());
        } catch (ArrayIndexOutOfBoundsException unused) {
            long uptime = SystemClock.uptimeMillis();
            Object[] decoded = new Object[1];
            decodeString(1161 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1), (char) (60360 - TextUtils.lastIndexOf("", '0', 0, 0)), 19 - Color.alpha(0), decoded);
            DebugLog.logError(((String) decoded[0]).intern());
            // A return of 0 here cannot be told apart from a stored value of 0.
            return 0;
        }
    }

    @Override // IDESFireEV1
    public void createApplication(byte[] aid, EV1ApplicationKeySettings settings) {
        NxpLogger logger = this.modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        Object[] decoded = new Object[1];
        decodeString(78 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) (ViewConfiguration.getDoubleTapTimeout() >> 16), 10 - KeyEvent.keyCodeFromString(""), decoded);
        String format = ((String) decoded[0]).intern();
        StringBuilder sb = new StringBuilder();
        decodeString(View.resolveSize(0, 0) + 2014, (char) View.getDefaultSize(0, 0), 29 - (ViewConfiguration.getTapTimeout() >> 16), decoded);
        sb.append(((String) decoded[0]).intern());
        // settings must be non-null even when the AID is invalid, because it is serialized for the
        // log before any check.
        sb.append(this.mUtility.bytesToHexString(settings.toByteArray()));
        logger.log(level, format, sb.toString());
        // A null AID, an AID that is not exactly 3 bytes, or a selected application other than 0
        // only logs a warning. Nothing is sent and no exception is thrown.
        if (aid == null) {
            decodeString(2321 - Color.blue(0), (char) (18540 - (ViewConfiguration.getTouchSlop() >> 8)), ((android.os.Process.getThreadPriority(0) + 20) >> 6) + 41, decoded);
            DebugLog.logWarning(((String) decoded[0]).intern());
        } else if (aid.length != 3) {
            decodeString(2082 - TextUtils.indexOf("", '0', 0), (char) (-1 - TextUtils.lastIndexOf("", '0')), TextUtils.getTrimmedLength("") + 38, decoded);
            DebugLog.logWarning(((String) decoded[0]).intern());
        } else if (this.mSelectedApplication != 0) {
            decodeString(2121 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) (18602 - Color.argb(0, 0, 0, 0)), (android.os.Process.myTid() >> 22) + 64, decoded);
            DebugLog.logWarning(((String) decoded[0]).intern());
        } else {
            // The payload is the 3-byte AID followed directly by the serialized key settings.
            createApplication(this.mUtility.concat(aid, settings.toByteArray()));
            getReader = (decode + 71) % 128;
        }
    }

}
