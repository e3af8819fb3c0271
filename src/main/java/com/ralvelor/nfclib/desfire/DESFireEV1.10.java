package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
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
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

import unnamed.StringBuilderFactory;

/**
 * Card operations behind IDESFireEV1. createFileIntern turns a file number and typed file settings
 * into one create-file command and sends it to the card.
 */
class DESFireEV1 implements IDESFireEV1 {

    private static int flowCounter;
    private static int callCounter;
    /**
     * Supplies the logger used for every debug line written while a file is created.
     */
    final CustomModules modulesObj;
    /**
     * Joins the command payload and formats byte arrays for the log.
     */
    final IUtility mUtility;

    /**
     * Builds the payload as the file number bytes followed by the settings bytes, picks the
     * command code from the settings type, then sends the command. fno and FileSettings must be
     * non-null. The settings object must be the subclass that matches its type, otherwise the cast
     * throws ClassCastException before anything is sent. An unhandled type, or a value file with a
     * limit of -1, only logs an error and returns, so the caller gets no exception and the card is
     * not contacted.
     */
    public void createFileIntern(byte[] fno, DESFireFile.FileSettings FileSettings) {
        callCounter = (flowCounter + 57) % 128;
        byte[] cmdData = null;
        byte createFileCmd = 0;

        // Log texts are decoded at run time
        int start = Color.blue(0) + 78;
        float minVolume = AudioTrack.getMinVolume();
        char key = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        int size = 9 - ExpandableListView.getPackedPositionChild(0L);
        Object[] out = new Object[1];
        // decodeString leaves its text in out[0]. start, key and size are set together right
        // before each call, and changing any one of them yields a different text.
        decodeString(start, key, size, out);
        String tag = ((String) out[0]).intern();

        // tag, header and joiner are decoded once before the switch because every branch below
        // reuses them for its own log lines.
        start = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 4183;
        float pointLength = PointF.length(0.0F, 0.0F);
        key = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        size = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 36;
        out = new Object[1];
        decodeString(start, key, size, out);
        String header = ((String) out[0]).intern();

        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        start = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 4220;
        key = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 61979);
        float complexToFloat = TypedValue.complexToFloat(0);
        size = 15 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        out = new Object[1];
        decodeString(start, key, size, out);
        String joiner = ((String) out[0]).intern();

        // Copying fno keeps the payload from sharing the caller's array. A null fno throws
        // NullPointerException here, before any log line or card traffic.
        byte[] cmdData1 = Arrays.copyOf(fno, fno.length);

        // A null type throws NullPointerException here. Every case sets both cmdData and
        // createFileCmd, and the default case returns, so the send below never runs with either
        // left unset.
        switch (FileSettings.type) {
            case DataStandard: {
                // Standard and backup data files share DataFileSettings and the same payload
                // layout; only the command code differs.
                DESFireFile.DataFileSettings dataSettings = (DESFireFile.DataFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.DataFileSettings.toByteArray(dataSettings);
                // The file number must come first. For example, a 1-byte fno followed by n
                // settings bytes gives a cmdData of 1 + n bytes with fno at index 0.
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                // The debug line holds header, then the file number bytes joined by joiner, then
                // the settings bytes.
                logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.appendBytesToString(mUtility, DESFireFile.DataFileSettings.toByteArray(dataSettings), builder));
                // Per-field text for size and access rights, handed to logWithComSettings together
                // with the communication settings.
                StringBuilder details = new StringBuilder();

                start = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 3169;
                key = (char) (android.os.Process.myPid() >> 22);
                size = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 43;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.fileSize);

                start = (ViewConfiguration.getPressedStateDuration() >> 16) + 3212;
                key = (char) (39731 - (ViewConfiguration.getPressedStateDuration() >> 16));
                size = TextUtils.indexOf("", "", 0, 0) + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.changeAccess);

                start = TextUtils.indexOf("", "", 0) + 3233;
                key = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 50899);
                size = 18 - (ViewConfiguration.getScrollBarSize() >> 8);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.readAccess);

                start = 3250 - TextUtils.indexOf("", '0', 0, 0);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                key = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 2272);
                size = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 22;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.readWriteAccess);

                float standardScrollFriction = ViewConfiguration.getScrollFriction();
                start = 3274 - (standardScrollFriction > 0.0F ? 1 : standardScrollFriction == 0.0F ? 0 : -1);
                key = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                size = 20 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.writeAccess);

                start = 3293 - (ViewConfiguration.getEdgeSlop() >> 16);
                key = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
                size = (byte) KeyEvent.getModifierMetaStateMask() + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(dataSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                // Command code for a standard data file. It also selects the communication mode
                // for both the command and the response below.
                createFileCmd = (byte) 0xCD;
            }
            break;
            case DataBackup: {
                DESFireFile.DataFileSettings dataSettings = (DESFireFile.DataFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.DataFileSettings.toByteArray(dataSettings);
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.appendBytesToString(mUtility, DESFireFile.DataFileSettings.toByteArray(dataSettings), builder));
                StringBuilder details = new StringBuilder();

                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                start = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 4234;
                key = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 41621);
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                size = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 43;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.fileSize);

                start = 3361 - ExpandableListView.getPackedPositionType(0L);
                key = (char) (51552 - TextUtils.indexOf("", '0', 0, 0));
                size = 22 - TextUtils.getTrimmedLength("");
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.changeAccess);

                start = 3383 - (android.os.Process.myPid() >> 22);
                key = (char) (64202 - Color.alpha(0));
                size = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 19;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.readAccess);

                float maxVolume = AudioTrack.getMaxVolume();
                start = 3403 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                key = (char) (Color.green(0) + 55598);
                size = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 23;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.readWriteAccess);

                start = 3425 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                key = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                size = KeyEvent.getDeadChar(0, 0) + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(dataSettings.writeAccess);

                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                start = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 3446;
                key = (char) (11297 - Color.red(0));
                size = 21 - Gravity.getAbsoluteGravity(0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(dataSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                flowCounter = (callCounter + 13) % 128;
                // Command code for a backup data file; the payload is built exactly as for a
                // standard data file.
                createFileCmd = (byte) 0xCB;
            }
            break;
            case Value: {
                DESFireFile.ValueFileSettings valueSettings = (DESFireFile.ValueFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.ValueFileSettings.toByteArray(valueSettings);
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                // Unlike the other branches, the settings bytes are appended here through
                // dumpBytes directly.
                logger.log(ILogger.LogLevel.DEBUG, tag,
                        builder.append(mUtility.dumpBytes(DESFireFile.ValueFileSettings.toByteArray(valueSettings))).toString());
                // The literal 0xFFFFFFFF is the int -1, so this matches a lower limit of -1. The
                // payload and the debug line are already built at this point, but the method
                // returns without sending anything.
                if (valueSettings.lowerLimit == 0xFFFFFFFF) {
                    start = 4279 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    key = (char) (-1 - TextUtils.indexOf("", '0', 0));
                    size = TextUtils.indexOf("", "", 0) + 31;
                    out = new Object[1];
                    decodeString(start, key, size, out);
                    DebugLog.error(((String) out[0]).intern());
                    return;
                }
                // The same rule applies to the upper limit, which is checked only after the lower
                // limit has passed.
                if (valueSettings.upperLimit == 0xFFFFFFFF) {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    start = 4311 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                    key = (char) View.MeasureSpec.getMode(0);
                    size = 30 - TextUtils.lastIndexOf("", '0', 0, 0);
                    out = new Object[1];
                    decodeString(start, key, size, out);
                    DebugLog.error(((String) out[0]).intern());
                    return;
                }
                StringBuilder details = new StringBuilder();

                start = Color.blue(0) + 3467;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                key = (char) (52823 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                float valueComplexToFloat = TypedValue.complexToFloat(0);
                size = (valueComplexToFloat > 0.0F ? 1 : valueComplexToFloat == 0.0F ? 0 : -1) + 45;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.lowerLimit);

                start = 3512 - Color.green(0);
                key = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 6318);
                size = -16777198 - Color.rgb(0, 0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.upperLimit);

                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                start = 3531 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                key = (char) Drawable.resolveOpacity(0, 0);
                size = 22 - View.combineMeasuredStates(0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.changeAccess);

                start = TextUtils.indexOf("", "", 0) + 3552;
                key = (char) KeyEvent.getDeadChar(0, 0);
                size = 18 - TextUtils.lastIndexOf("", '0');
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.readAccess);

                start = (ViewConfiguration.getScrollBarSize() >> 8) + 3571;
                key = (char) (ViewConfiguration.getScrollBarSize() >> 8);
                size = (android.os.Process.myTid() >> 22) + 23;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.readWriteAccess);

                start = 3594 - (android.os.Process.myPid() >> 22);
                key = (char) ExpandableListView.getPackedPositionGroup(0L);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                size = 22 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(valueSettings.writeAccess);

                start = ExpandableListView.getPackedPositionGroup(0L) + 3615;
                key = (char) (ViewConfiguration.getTapTimeout() >> 16);
                size = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(valueSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                // Command code for a value file.
                createFileCmd = (byte) 0xCC;
            }
            break;
            case RecordCyclic: {
                // Cyclic and linear record files share RecordFileSettings and the same payload
                // layout; only the command code differs.
                DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.RecordFileSettings.toByteArray(recordSettings);
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.appendBytesToString(mUtility, DESFireFile.RecordFileSettings.toByteArray(recordSettings), builder));
                StringBuilder details = new StringBuilder();

                start = 3636 - ExpandableListView.getPackedPositionType(0L);
                key = (char) (60324 - View.MeasureSpec.getMode(0));
                size = KeyEvent.keyCodeFromString("") + 55;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.maxNumberOfRecords);

                start = MotionEvent.axisFromString("") + 3692;
                key = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                size = 18 - TextUtils.indexOf("", "", 0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.recordSize);

                start = 3709 - TextUtils.getCapsMode("", 0, 0);
                key = (char) (3353 - (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                size = 23 - KeyEvent.keyCodeFromString("");
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.currentNumberOfRecords);

                float recordPointLength = PointF.length(0.0F, 0.0F);
                start = (recordPointLength > 0.0F ? 1 : recordPointLength == 0.0F ? 0 : -1) + 4341;
                key = (char) TextUtils.indexOf("", "", 0, 0);
                size = Drawable.resolveOpacity(0, 0) + 22;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.changeAccess);

                start = View.MeasureSpec.getSize(0) + 3753;
                key = (char) Color.alpha(0);
                size = 18 - (byte) KeyEvent.getModifierMetaStateMask();
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.readAccess);

                start = 3771 - TextUtils.indexOf("", '0', 0);
                key = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                size = (byte) KeyEvent.getModifierMetaStateMask() + 24;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.readWriteAccess);

                start = 4362 - TextUtils.indexOf("", '0');
                key = (char) ExpandableListView.getPackedPositionGroup(0L);
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                size = 23 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.writeAccess);

                start = 3816 - Color.green(0);
                key = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                size = 21 - Color.green(0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(recordSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                // Command code for a cyclic record file.
                createFileCmd = (byte) 0xC0;
            }
            break;
            case RecordLinear: {
                DESFireFile.RecordFileSettings recordSettings = (DESFireFile.RecordFileSettings) FileSettings;
                byte[][] parts = new byte[2][];
                parts[0] = cmdData1;
                parts[1] = DESFireFile.RecordFileSettings.toByteArray(recordSettings);
                cmdData = mUtility.concat(parts);
                NxpLogger logger = modulesObj.logger;
                StringBuilder builder = StringBuilderFactory.create(header);
                LogFormatter.appendBytes(mUtility, fno, builder, joiner);
                logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.appendBytesToString(mUtility, DESFireFile.RecordFileSettings.toByteArray(recordSettings), builder));
                StringBuilder details = new StringBuilder();

                start = MotionEvent.axisFromString("") + 4386;
                key = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                size = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 56;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.maxNumberOfRecords);

                start = (android.os.Process.myPid() >> 22) + 3892;
                key = (char) (AndroidCharacter.getMirror('0') + 49111);
                size = MotionEvent.axisFromString("") + 19;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.recordSize);

                start = 3910 - Color.argb(0, 0, 0, 0);
                key = (char) (Color.rgb(0, 0, 0) + 16780052);
                size = TextUtils.lastIndexOf("", '0', 0, 0) + 24;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.currentNumberOfRecords);

                start = (ViewConfiguration.getPressedStateDuration() >> 16) + 3933;
                key = (char) (37010 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                size = (ViewConfiguration.getScrollBarSize() >> 8) + 22;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.changeAccess);

                start = TextUtils.lastIndexOf("", '0') + 3956;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                key = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 42432);
                size = -16777197 - Color.rgb(0, 0, 0);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.readAccess);

                start = (ViewConfiguration.getTapTimeout() >> 16) + 3974;
                key = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                size = android.os.Process.getGidForName("") + 24;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.readWriteAccess);

                start = 3997 - ExpandableListView.getPackedPositionGroup(0L);
                key = (char) (48 - AndroidCharacter.getMirror('0'));
                size = (ViewConfiguration.getScrollBarSize() >> 8) + 21;
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern()).append(recordSettings.writeAccess);

                start = 4018 - KeyEvent.getDeadChar(0, 0);
                key = (char) (ExpandableListView.getPackedPositionType(0L) + 52019);
                size = 21 - (ViewConfiguration.getScrollBarSize() >> 8);
                out = new Object[1];
                decodeString(start, key, size, out);
                details.append(((String) out[0]).intern());
                LogFormatter.logWithComSettings(recordSettings.comSettings, details, logger, ILogger.LogLevel.DEBUG, tag);
                // Command code for a linear record file.
                createFileCmd = (byte) 0xC1;
            }
            break;
            default: {
                // A file type without a case logs an error and returns before any payload is built
                // or sent.
                start = 4442 - (android.os.Process.myTid() >> 22);
                key = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 8022);
                size = TextUtils.indexOf("", "") + 17;
                out = new Object[1];
                decodeString(start, key, size, out);
                DebugLog.error(((String) out[0]).intern());
                return;
            }
        }

        // Command and response take their communication mode from the same command code, so they
        // always agree on how the exchange is framed.
        DESFireCommand createFileDesFireCommand = new DESFireCommand(createFileCmd, cmdData, getCommandCommunicationMode(createFileCmd), getCommandSet());
        DESFireResponse createFileDesFireResponse = new DESFireResponse(getCommandCommunicationMode(createFileCmd), getCommandSet());

        // transceive fills the response, so it must run before the response is inspected.
        transceive(createFileDesFireCommand, createFileDesFireResponse);
        createFileDesFireResponse.invalidResponse();

        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        start = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 4458;
        key = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 62377);
        size = Color.rgb(0, 0, 0) + 16777249;
        out = new Object[1];
        decodeString(start, key, size, out);
        // Reached only when transceive and invalidResponse both return without throwing.
        modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) out[0]).intern());
    }

}
