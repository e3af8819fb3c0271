package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.interfaces.ILogger;
import java.util.Arrays;

import unnamed.StringBuilderUtil;

/**
 * DUOX card variant built on DESFireEV3. File creation here picks a command byte and a settings
 * layout per DUOX file type.
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
    // Source bytes for the arguments passed to decodeBytes
    private static final byte[] encodedBytes = null;
    /**
     * Both counters start at 0 and only ever take values reduced modulo 128, so they stay within
     * 0..127.
     */
    private static int rCounterForMD5;
    private static int checkCounter;

    /**
     * Builds the create-file request for the given DUOX file type, logs it and sends it to the card.
     */
    public void createFileIntern(byte[] fileNo, MifareDUOXFile.DUOXFileSettings fileSettings) {
        try {
            Object[] decoded = new Object[1];
            decodeString((char) (View.resolveSize(0, 0) + 37466), 77 - Color.blue(0),
                    10 - (ViewConfiguration.getKeyRepeatDelay() >> 16), decoded);
            // These three texts are decoded on every call. APPLN_SUC is the second argument of
            // every log call, SFX is passed to each appendBytes call, and PFX starts most request
            // builders.
            String APPLN_SUC = ((String) decoded[0]).intern();
            decoded = new Object[1];
            decodeString((char) TextUtils.indexOf("", ""), TextUtils.getCapsMode("", 0, 0) + 2726,
                    Color.blue(0) + 15, decoded);
            String SFX = ((String) decoded[0]).intern();
            decoded = new Object[1];
            decodeString((char) (KeyEvent.getMaxKeyCode() >> 16), Color.rgb(0, 0, 0) + 16779957,
                    37 - TextUtils.indexOf("", "", 0), decoded);
            String PFX = ((String) decoded[0]).intern();
            int commandId;
            ILogger.LogLevel logLevel;
            // Copying fileNo keeps the caller's array separate from the request built by concat;
            // fileNo itself is logged on its own later. A null fileNo throws NullPointerException
            // here, before any logging.
            byte[] byte_createFileInput = Arrays.copyOf(fileNo, fileNo.length);
            byte[] byte_createFileSettings;
            // header and body stay null for every type except TransactionMac, the only branch that
            // fills and uses them.
            byte[] header = null;
            byte[] body = null;

            // Build the command data and the log text for each file type
            switch (fileSettings.type) {
                case DataStandard: {
                    byte b1 = (byte) encodedBytes[58];
                    byte b2 = (byte) (b1 - 1);
                    decoded = new Object[1];
                    decodeBytes(b1, b2, (byte) b2, decoded);

                    // The class is looked up by name at run time. If the lookup fails,
                    // ClassNotFoundException goes to the catch below before anything is sent. When
                    // fileSettings is an instance of it, it is serialized as CRL settings;
                    // otherwise as standard data settings.
                    if (Class.forName((String) decoded[0]).isInstance(fileSettings)) {
                        byte_createFileSettings =
                                MifareDUOXFile.CRLFileSettings.toByteArray(
                                        (MifareDUOXFile.CRLFileSettings) fileSettings);
                    } else {
                        byte_createFileSettings =
                                MifareDUOXFile.StdDataFileSettingsDUOX.toByteArray(
                                        (MifareDUOXFile.StdDataFileSettingsDUOX) fileSettings);
                    }

                    // The request is fileNo followed by the serialized settings. Its first bytes
                    // are the file number.
                    byte_createFileInput = mUtility.concat(byte_createFileInput, byte_createFileSettings);
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    // Unlike the other types, this builder starts with its own decoded text
                    // instead of PFX.
                    StringBuilder builder = new StringBuilder();
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    int i7 = 2688 - Color.red(0);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    decoded = new Object[1];
                    decodeString(
                            (char) (42850 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            i7,
                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 37,
                            decoded);
                    builder.append(((String) decoded[0]).intern());
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    // (byte) -51 is 0xCD as the command byte.
                    commandId = -51;
                }
                break;

                case DataBackup: {
                    byte b1 = encodedBytes[58];
                    byte b2 = (byte) (b1 - 1);
                    decoded = new Object[1];
                    decodeBytes(b2, (byte) b2, (byte) b1, decoded);

                    // Same lookup as for DataStandard, but the fallback serializes fileSettings as
                    // DUOXDataFileSettings.
                    if (Class.forName((String) decoded[0]).isInstance(fileSettings)) {
                        byte_createFileSettings =
                                MifareDUOXFile.CRLFileSettings.toByteArray(
                                        (MifareDUOXFile.CRLFileSettings) fileSettings);
                    } else {
                        byte_createFileSettings =
                                MifareDUOXFile.DUOXDataFileSettings
                                        .toByteArray((MifareDUOXFile.DUOXDataFileSettings) fileSettings);
                    }

                    byte_createFileInput = mUtility.concat(byte_createFileInput, byte_createFileSettings);
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    // Keeps rCounterForMD5 within 0..127 as long as checkCounter is not negative.
                    // For example, checkCounter 20 gives (20 + 117) % 128 = 9.
                    rCounterForMD5 = (checkCounter + 117) % 128;
                    // (byte) -53 is 0xCB as the command byte.
                    commandId = -53;
                }
                break;

                case Value: {
                    MifareDUOXFile.ValueFileSettings valueSettings = (MifareDUOXFile.ValueFileSettings) fileSettings;
                    byte_createFileSettings = MifareDUOXFile.ValueFileSettings.toByteArray(valueSettings);
                    byte_createFileInput = mUtility.concat(new byte[][] {byte_createFileInput, byte_createFileSettings});
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    // Both limits must be set
                    if (valueSettings.lowerLimit == -1) {
                        decoded = new Object[1];
                        decodeString((char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 46350),
                                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2778,
                                31 - TextUtils.getCapsMode("", 0, 0), decoded);
                        DebugLog.reportError(((String) decoded[0]).intern());
                        // -1 marks an unset limit. The request bytes were already logged above, so
                        // a rejected value file still shows up in the debug log, but no command is
                        // sent.
                        return;
                    }
                    if (valueSettings.upperLimit == -1) {
                        decoded = new Object[1];
                        decodeString((char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 26156),
                                2809 - ExpandableListView.getPackedPositionType(0L),
                                TextUtils.indexOf("", '0') + 32, decoded);
                        DebugLog.reportError(((String) decoded[0]).intern());
                        return;
                    }
                    // This second entry lists the limits, the access rights and comSettings. It is
                    // logged only after both limits have passed the checks above.
                    NxpLogger detailLogger = modulesObj.logger;
                    StringBuilder details = new StringBuilder();
                    decoded = new Object[1];
                    decodeString((char) (37423 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                            ExpandableListView.getPackedPositionGroup(0L) + 2840,
                            58 - KeyEvent.normalizeMetaState(0), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.lowerLimit);
                    float minVolume = AudioTrack.getMinVolume();
                    decoded = new Object[1];
                    decodeString((char) (-1 - TextUtils.lastIndexOf("", '0')), 2898 - Color.alpha(0),
                            31 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.upperLimit);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    decoded = new Object[1];
                    decodeString((char) (65472 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                            TextUtils.indexOf("", "", 0, 0) + 2929,
                            View.combineMeasuredStates(0, 0) + 35, decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.changeAccess);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    decoded = new Object[1];
                    decodeString((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            (byte) KeyEvent.getModifierMetaStateMask() + 2965,
                            32 - KeyEvent.keyCodeFromString(""), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.readAccess);
                    char c9 = (char) Color.alpha(0);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    decoded = new Object[1];
                    decodeString(c9, 2996 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                            36 - TextUtils.getOffsetBefore("", 0), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.readWriteAccess);
                    decoded = new Object[1];
                    decodeString((char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 55292),
                            Color.green(0) + 3032, 33 - TextUtils.lastIndexOf("", '0'), decoded);
                    details.append(((String) decoded[0]).intern()).append(valueSettings.writeAccess);
                    decoded = new Object[1];
                    decodeString((char) TextUtils.indexOf("", "", 0, 0), View.getDefaultSize(0, 0) + 3066,
                            34 - Color.alpha(0), decoded);
                    details.append(((String) decoded[0]).intern());
                    // comSettings is appended last and the entry is logged at the same DEBUG level
                    // as the request.
                    LogFormatter.appendAndLog(valueSettings.comSettings, details, detailLogger, logLevel, APPLN_SUC);
                    // (byte) -52 is 0xCC as the command byte.
                    commandId = -52;
                }
                break;

                case RecordLinear: {
                    MifareDUOXFile.RecordFileSettings recordSettings = (MifareDUOXFile.RecordFileSettings) fileSettings;
                    byte_createFileSettings = MifareDUOXFile.RecordFileSettings.toByteArray(recordSettings);
                    byte_createFileInput = mUtility.concat(new byte[][] {byte_createFileInput, byte_createFileSettings});
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    NxpLogger detailLogger = modulesObj.logger;
                    StringBuilder details = new StringBuilder();
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    decoded = new Object[1];
                    decodeString(
                            (char) (63826 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)),
                            3416 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                            77 - View.MeasureSpec.getSize(0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.maxNumberOfRecords);
                    decoded = new Object[1];
                    decodeString((char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                            android.os.Process.getGidForName("") + 3493,
                            View.combineMeasuredStates(0, 0) + 38, decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.recordSize);
                    decoded = new Object[1];
                    decodeString((char) Color.blue(0), (byte) KeyEvent.getModifierMetaStateMask() + 3531,
                            43 - (ViewConfiguration.getKeyRepeatDelay() >> 16), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.currentNumberOfRecords);
                    decoded = new Object[1];
                    decodeString((char) TextUtils.indexOf("", "", 0), 3573 - TextUtils.indexOf("", ""),
                            42 - TextUtils.getOffsetAfter("", 0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.changeAccess);
                    char c9 = (char) (-16777216 - Color.rgb(0, 0, 0));
                    int i15 = 3615 - View.MeasureSpec.makeMeasureSpec(0, 0);
                    float length = PointF.length(0.0F, 0.0F);
                    decoded = new Object[1];
                    decodeString(c9, i15, 39 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.readAccess);
                    decoded = new Object[1];
                    decodeString((char) View.combineMeasuredStates(0, 0),
                            (ViewConfiguration.getTouchSlop() >> 8) + 3654,
                            43 - View.resolveSize(0, 0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.readWriteAccess);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    decoded = new Object[1];
                    decodeString(
                            (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            (ViewConfiguration.getTouchSlop() >> 8) + 3697,
                            41 - View.MeasureSpec.getSize(0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.writeAccess);
                    decoded = new Object[1];
                    decodeString((char) (TextUtils.getTrimmedLength("") + 77),
                            TextUtils.indexOf("", "", 0) + 3738,
                            KeyEvent.normalizeMetaState(0) + 41, decoded);
                    details.append(((String) decoded[0]).intern());
                    LogFormatter.appendAndLog(recordSettings.comSettings, details, detailLogger, logLevel, APPLN_SUC);
                    // (byte) -63 is 0xC1 as the command byte.
                    commandId = -63;
                }
                break;

                case RecordCyclic: {
                    MifareDUOXFile.RecordFileSettings recordSettings = (MifareDUOXFile.RecordFileSettings) fileSettings;
                    byte_createFileSettings = MifareDUOXFile.RecordFileSettings.toByteArray(recordSettings);
                    byte_createFileInput = mUtility.concat(new byte[][] {byte_createFileInput, byte_createFileSettings});
                    NxpLogger logger = modulesObj.logger;
                    logLevel = ILogger.LogLevel.DEBUG;
                    StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                    LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                    logger.log(logLevel, APPLN_SUC,
                            LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                    NxpLogger detailLogger = modulesObj.logger;
                    StringBuilder details = new StringBuilder();
                    char c5 = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 21619);
                    int i7 = Color.blue(0) + 3100;
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    decoded = new Object[1];
                    decodeString(c5, i7,
                            70 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.maxNumberOfRecords);
                    decoded = new Object[1];
                    decodeString((char) (View.MeasureSpec.getSize(0) + 10777),
                            android.os.Process.getGidForName("") + 3170,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 32, decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.recordSize);
                    decoded = new Object[1];
                    decodeString((char) (4095 - View.resolveSize(0, 0)), Color.alpha(0) + 3201,
                            AndroidCharacter.getMirror('0') - 11, decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.currentNumberOfRecords);
                    char c8 = (char) (58621 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    decoded = new Object[1];
                    decodeString(c8,
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 3237,
                            36 - (ViewConfiguration.getPressedStateDuration() >> 16), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.changeAccess);
                    decoded = new Object[1];
                    decodeString((char) (13914 - (ViewConfiguration.getTouchSlop() >> 8)),
                            TextUtils.indexOf("", '0', 0) + 3275,
                            (ViewConfiguration.getLongPressTimeout() >> 16) + 33, decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.readAccess);
                    decoded = new Object[1];
                    decodeString((char) (-16777216 - Color.rgb(0, 0, 0)),
                            3307 - (ViewConfiguration.getLongPressTimeout() >> 16),
                            37 - View.MeasureSpec.getSize(0), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.readWriteAccess);
                    decoded = new Object[1];
                    decodeString((char) (63162 - View.getDefaultSize(0, 0)),
                            3344 - (android.os.Process.myPid() >> 22),
                            36 - (ViewConfiguration.getTapTimeout() >> 16), decoded);
                    details.append(((String) decoded[0]).intern()).append(recordSettings.writeAccess);
                    char c12 = (char) (View.MeasureSpec.getSize(0) + 61921);
                    int i21 = 3428 - AndroidCharacter.getMirror('0');
                    float complexToFloat = TypedValue.complexToFloat(0);
                    decoded = new Object[1];
                    decodeString(c12, i21,
                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 35, decoded);
                    details.append(((String) decoded[0]).intern());
                    LogFormatter.appendAndLog(recordSettings.comSettings, details, detailLogger, logLevel, APPLN_SUC);
                    // (byte) -64 is 0xC0 as the command byte. Only the command byte differs from
                    // the linear record case; the settings bytes come from the same
                    // RecordFileSettings.toByteArray.
                    commandId = -64;
                }
                break;

                case TransactionMac: {
                    // A transaction MAC file is only created with write access 0xF
                    if (fileSettings.writeAccess == 15) {
                        MifareDUOXFile.DUOXTransactionMacFileSettings macSettings =
                                (MifareDUOXFile.DUOXTransactionMacFileSettings) fileSettings;
                        byte_createFileSettings = MifareDUOXFile.DUOXTransactionMacFileSettings.toByteArray(macSettings);
                        byte[] createFileRequest =
                                mUtility.concat(new byte[][] {byte_createFileInput, byte_createFileSettings});
                        // Split the request into the command header and the data part
                        if (macSettings.isTMIExclFileMapEnabled) {
                            // The first 9 bytes become the command header when the TMI exclusion
                            // file map is enabled, otherwise the first 5. The rest is the body.
                            // For example, a 12-byte request without the map splits into a 5-byte
                            // header and a 7-byte body. Header and body go to DESFireCommand as
                            // separate arguments.
                            body = Arrays.copyOfRange(createFileRequest, 9, createFileRequest.length);
                            header = Arrays.copyOfRange(createFileRequest, 0, 9);
                        } else {
                            body = Arrays.copyOfRange(createFileRequest, 5, createFileRequest.length);
                            header = Arrays.copyOfRange(createFileRequest, 0, 5);
                        }
                        NxpLogger logger = modulesObj.logger;
                        logLevel = ILogger.LogLevel.DEBUG;
                        StringBuilder builder = StringBuilderUtil.withPrefix(PFX);
                        LogFormatter.appendBytes(mUtility, fileNo, builder, SFX);
                        logger.log(logLevel, APPLN_SUC,
                                LogFormatter.appendBytesToString(mUtility, byte_createFileSettings, builder));
                        // (byte) -50 is 0xCE as the command byte.
                        commandId = -50;
                    } else {
                        // Any write access other than 0xF ends here. The error is reported and the
                        // method returns before a command is built.
                        char c3 = (char) (54236 - Color.green(0));
                        int i7 = KeyEvent.getDeadChar(0, 0) + 3779;
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        decoded = new Object[1];
                        decodeString(c3, i7,
                                63 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), decoded);
                        DebugLog.reportError(((String) decoded[0]).intern());
                        return;
                    }
                }
                break;

                // Any file type not handled above is reported and returns without contacting the
                // card.
                default: {
                    char c3 = (char) (View.getDefaultSize(0, 0) + 41751);
                    int i7 = (ViewConfiguration.getTouchSlop() >> 8) + 3842;
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    decoded = new Object[1];
                    decodeString(c3, i7, 18 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), decoded);
                    DebugLog.reportError(((String) decoded[0]).intern());
                    return;
                }
            }
            // Send DESFire command for file creation to tag
            DESFireCommand cCmd = null;
            DESFireResponse cRsp = null;

            // Only a transaction MAC file uses the header/body split and picks plain or enciphered
            // mode here, and its response is always read as plain. Every other type sends
            // byte_createFileInput whole and uses getCommandCommunicationMode for both the command
            // and the response.
            if (fileSettings.type == MifareDUOXFile.MifareDUOXFileType.TransactionMac) {
                // Same 0..127 range. For example, rCounterForMD5 9 gives (9 + 53) % 128 = 62.
                checkCounter = (rCounterForMD5 + 53) % 128;
                // Plain only when no authentication is required and none has been done
                boolean sendPlain = false;
                // getKeySettings must return an EV1ApplicationKeySettings. Any other type throws
                // ClassCastException, which reaches the catch at the end.
                if (!((EV1ApplicationKeySettings) getKeySettings())
                        .isAuthenticationRequiredForFileConfigurationData()) {
                    // next keeps the unreduced sum for the test below; only rCounterForMD5 stores
                    // it modulo 128.
                    int next = checkCounter + 99;
                    rCounterForMD5 = next % 128;
                    boolean authenticated = this.mIsAuthenticated;
                    if (next % 2 != 0) {
                        throw null;
                    }
                    // Plain only when the key settings do not require authentication for file
                    // configuration data and neither mIsAuthenticated nor mIsEv2Authenticated is
                    // set. In every other case the command goes enciphered.
                    sendPlain = !authenticated && !mIsEv2Authenticated;
                }
                if (sendPlain) {
                    cCmd =
                            new DESFireCommand(
                                    (byte) commandId, header, body, IDESFireEV1.CommunicationType.Plain, mCmdSet);
                } else {
                    cCmd =
                            new DESFireCommand(
                                    (byte) commandId,
                                    header,
                                    body,
                                    IDESFireEV1.CommunicationType.Enciphered,
                                    mCmdSet);
                }
                cRsp = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            } else {
                cCmd =
                        new DESFireCommand(
                                (byte) commandId,
                                byte_createFileInput,
                                getCommandCommunicationMode((byte) commandId),
                                getCommandSet());
                cRsp = new DESFireResponse(getCommandCommunicationMode((byte) commandId), getCommandSet());
            }

            transceive(cCmd, cRsp);

            // Check response
            cRsp.invalidResponse();
            NxpLogger logger = modulesObj.logger;
            decoded = new Object[1];
            decodeString((char) (ViewConfiguration.getEdgeSlop() >> 16),
                    (ViewConfiguration.getScrollDefaultDelay() >> 16) + 3859,
                    (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 33, decoded);
            // logLevel is set in every branch that reaches this point, because all error branches
            // return first. A new file type therefore has to assign it before its break.
            logger.log(logLevel, APPLN_SUC, ((String) decoded[0]).intern());
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, is handed to rethrow and its result thrown,
            // so this method declares no checked exceptions. Using throw here also ends this path
            // for the compiler.
            throw rethrow(thrown);
        }
    }

}
