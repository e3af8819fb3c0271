package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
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
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

class DESFireEV1 implements IDESFireEV1 {
    // counters stepped by the control-flow obfuscation
    private static int decodeState;
    private static int readerState;
    CardType mType = CardType.EV1_DEFAULT;
    int mSelectedApplication = -1;
    IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
    byte[] mIV = null;
    final CustomModules modulesObj;
    final IUtility mUtility;

    public boolean checkMAC(DESFireResponse response) {
        if (response != null) {
            byte[] receivedMac = new byte[0];
            byte[] expectedMac = new byte[0];
            switch (mCurrentAuth) {
                case Native: {
                    byte[] data = response.mData;
                    if (data.length < 4) {
                        return true;
                    }
                    receivedMac = Arrays.copyOfRange(data, data.length - 4, data.length);
                    byte[] macData = response.mData;
                    expectedMac = generateCMACNative(Arrays.copyOfRange(macData, 0, macData.length - 4));
                    break;
                }
                case ISO: {
                    byte[] data = response.mData;
                    if (data.length < 8) {
                        readerState = (decodeState + 83) % 128;
                        return true;
                    }
                    receivedMac = Arrays.copyOfRange(data, data.length - 8, data.length);
                    byte[] macData = response.mData;
                    expectedMac = generateCMACISO(mUtility.appendByte(Arrays.copyOfRange(macData, 0,
                            macData.length - 8), response.mSW2));
                    NxpLogger logger = modulesObj.logger;
                    ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
                    Object[] tagOut = new Object[1];
                    decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 10199,
                            (char) Drawable.resolveOpacity(0, 0), ImageFormat.getBitsPerPixel(0) + 6, tagOut);
                    String tag = ((String) tagOut[0]).intern();
                    StringBuilder dataMessage = new StringBuilder();
                    Object[] dataLabelOut = new Object[1];
                    decodeString(TextUtils.indexOf("", '0', 0, 0) + 10205,
                            (char) (44444 - (KeyEvent.getMaxKeyCode() >> 16)), 10 - Color.red(0), dataLabelOut);
                    dataMessage.append(((String) dataLabelOut[0]).intern());
                    byte[] logData = response.mData;
                    logger.log(level, tag, dataMessage.append(mUtility.toHexString(mUtility.appendByte(
                            Arrays.copyOfRange(logData, 0, logData.length - 8), response.mSW2))).toString());

                    NxpLogger macLogger = modulesObj.logger;
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    Object[] macTagOut = new Object[1];
                    decodeString((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 10200,
                            (char) (ViewConfiguration.getScrollBarSize() >> 8),
                            (android.os.Process.myPid() >> 22) + 5, macTagOut);
                    String macTag = ((String) macTagOut[0]).intern();
                    StringBuilder macMessage = new StringBuilder();
                    Object[] macLabelOut = new Object[1];
                    decodeString(10214 - View.combineMeasuredStates(0, 0),
                            (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                            16 - (ViewConfiguration.getScrollBarSize() >> 8), macLabelOut);
                    macLogger.log(level, macTag, LogFormatter.appendHex(
                            (Utilities) LogFormatter.appendLabel((String) macLabelOut[0], macMessage), expectedMac,
                            macMessage));

                    NxpLogger ivLogger = modulesObj.logger;
                    Object[] ivTagOut = new Object[1];
                    decodeString(TextUtils.getOffsetBefore("", 0) + 10199, (char) TextUtils.getTrimmedLength(""),
                            Color.red(0) + 5, ivTagOut);
                    String ivTag = ((String) ivTagOut[0]).intern();
                    StringBuilder ivMessage = new StringBuilder();
                    Object[] ivLabelOut = new Object[1];
                    decodeString(10230 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                            (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 42260),
                            22 - android.os.Process.getGidForName(""), ivLabelOut);
                    IUtility utility = LogFormatter.appendLabel((String) ivLabelOut[0], ivMessage);
                    byte[] iv = this.mIV;
                    ivLogger.log(level, ivTag, LogFormatter.appendHex((Utilities) utility, iv, ivMessage));
                    this.mIV = receivedMac;
                    break;
                }
                case AES: {
                    byte[] data = response.mData;
                    if (data.length < 8) {
                        return true;
                    }
                    receivedMac = Arrays.copyOfRange(data, data.length - 8, data.length);
                    byte[] macData = response.mData;
                    expectedMac = Arrays.copyOfRange(this.mIV = generateCMACAES(mUtility.appendByte(
                            Arrays.copyOfRange(macData, 0, macData.length - 8), response.mSW2)), 0, 8);
                    break;
                }
                default:
                    break;
            }
            if (Arrays.equals(expectedMac, receivedMac)) {
                decodeState = (readerState + 3) % 128;
                byte[] data = response.mData;
                response.mData = Arrays.copyOfRange(data, 0, data.length - expectedMac.length);
                return true;
            }
            return false;
        }
        int counter = readerState + 79;
        decodeState = counter % 128;
        return counter % 2 != 0;
    }

    @Override
    public void clearRecordFile(int fileNo, IDESFireEV1.CommunicationType communicationType) {
        int counter = decodeState + 29;
        readerState = counter % 128;
        try {
            if (counter % 2 == 0 ? (fileNo & 0x73) <= 108 : (fileNo & 0x7f) <= 31) {
                NxpLogger nxpLogger = modulesObj.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                Object[] tagOut = new Object[1];
                decodeString(78 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                        (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                        View.MeasureSpec.getMode(0) + 10, tagOut);
                String tag = ((String) tagOut[0]).intern();
                StringBuilder sb = new StringBuilder();
                Object[] fileLabelOut = new Object[1];
                decodeString(Color.argb(0, 0, 0, 0) + 6998, (char) (7549 - AndroidCharacter.getMirror('0')),
                        (ViewConfiguration.getJumpTapTimeout() >> 16) + 37, fileLabelOut);
                sb.append(((String) fileLabelOut[0]).intern()).append(fileNo);
                Object[] typeLabelOut = new Object[1];
                decodeString(KeyEvent.keyCodeFromString("") + 5059, (char) TextUtils.indexOf("", "", 0, 0),
                        20 - Color.alpha(0), typeLabelOut);
                nxpLogger.log(logLevel, tag, sb.append(((String) typeLabelOut[0]).intern())
                        .append(communicationType.name()).toString());
                byte[] commandData = {(byte) fileNo};
                IDESFireEV1.CommunicationType communicationTypeForReadDataAndRecordsCommands =
                        getCommunicationTypeForReadDataAndRecordsCommands(communicationType);
                DESFireCommand dESFireCommand = new DESFireCommand((byte) -21, commandData,
                        communicationTypeForReadDataAndRecordsCommands, getCommandSet());
                IDESFireEV1.CommunicationType communicationType2 = IDESFireEV1.CommunicationType.Plain;
                DESFireResponse dESFireResponse = new DESFireResponse(communicationType2, getCommandSet());
                transceive(dESFireCommand, dESFireResponse);
                dESFireResponse.invalidResponse();
                NxpLogger nxpLogger2 = modulesObj.logger;
                float minVolume = AudioTrack.getMinVolume();
                Object[] doneTagOut = new Object[1];
                decodeString((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 78,
                        (char) (ViewConfiguration.getTouchSlop() >> 8), View.resolveSizeAndState(0, 0, 0) + 10,
                        doneTagOut);
                String doneTag = ((String) doneTagOut[0]).intern();
                Object[] doneMessageOut = new Object[1];
                decodeString(Color.red(0) + 7035, (char) KeyEvent.keyCodeFromString(""),
                        View.getDefaultSize(0, 0) + 31, doneMessageOut);
                nxpLogger2.log(logLevel, doneTag, ((String) doneMessageOut[0]).intern());
                readerState = (decodeState + 43) % 128;
                return;
            }
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            Object[] errorOut = new Object[1];
            decodeString(MotionEvent.axisFromString("") + 4531,
                    (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 57708),
                    63 - TextUtils.getCapsMode("", 0, 0), errorOut);
            throw new UsageException(((String) errorOut[0]).intern());
        } catch (ArrayIndexOutOfBoundsException unused) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            float minVolume = AudioTrack.getMinVolume();
            Object[] errorOut = new Object[1];
            decodeString((ViewConfiguration.getLongPressTimeout() >> 16) + 1160,
                    (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 60360),
                    19 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), errorOut);
            DebugLog.reportInternalError(((String) errorOut[0]).intern());
        }
    }

    @Override
    public void commitTransaction() {
        readerState = (decodeState + 31) % 128;
        if (mType == CardType.EV1_TRACKED) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            Object[] eventOut = new Object[1];
            decodeString((ViewConfiguration.getKeyRepeatDelay() >> 16) + 7066,
                    (char) (ViewConfiguration.getEdgeSlop() >> 16), 74 - Color.green(0), eventOut);
            tracker.parseAndTrack(((String) eventOut[0]).intern());
        }
        try {
            IDESFireEV1.CommunicationType communicationType;
            DESFireCommand dESFireCommand = new DESFireCommand((byte) -57,
                    communicationType = IDESFireEV1.CommunicationType.Plain, getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(communicationType, getCommandSet());
            transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            NxpLogger nxpLogger = modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            Object[] tagOut = new Object[1];
            decodeString(TextUtils.indexOf("", '0', 0, 0) + 79, (char) Color.alpha(0),
                    (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 9, tagOut);
            String tag = ((String) tagOut[0]).intern();
            float length = PointF.length(0.0F, 0.0F);
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] messageOut = new Object[1];
            decodeString(KeyEvent.keyCodeFromString("") + 7140,
                    (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                    33 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), messageOut);
            nxpLogger.log(logLevel, tag, ((String) messageOut[0]).intern());
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] errorOut = new Object[1];
            decodeString(1160 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), (char) (Color.green(0) + 60361),
                    19 - Color.red(0), errorOut);
            DebugLog.reportInternalError(((String) errorOut[0]).intern());
            return;
        }
        int counter = readerState + 11;
        decodeState = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void createApplication(byte[] applicationId, EV1ApplicationKeySettings keySettings, byte[] isoFileId,
            byte[] isoDfName) {
        NxpLogger nxpLogger = modulesObj.logger;
        ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
        Object[] tagOut = new Object[1];
        decodeString(78 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) TextUtils.getOffsetAfter("", 0),
                TextUtils.indexOf("", "", 0) + 10, tagOut);
        String tag = ((String) tagOut[0]).intern();
        StringBuilder sb = new StringBuilder();
        Object[] labelOut = new Object[1];
        decodeString(2014 - (android.os.Process.myTid() >> 22), (char) (Color.rgb(0, 0, 0) + 16777216),
                ExpandableListView.getPackedPositionType(0L) + 29, labelOut);
        nxpLogger.log(logLevel, tag, sb.append(((String) labelOut[0]).intern())
                .append(mUtility.formatBytes(keySettings.toByteArray())).toString());
        if (applicationId != null) {
            if (applicationId.length == 3) {
                if (mSelectedApplication == 0) {
                    if (isoFileId != null) {
                        if (isoFileId.length == 2) {
                            if (isoDfName != null) {
                                readerState = (decodeState + 21) % 128;
                                if (isoDfName.length > 16) {
                                    Object[] errorOut = new Object[1];
                                    decodeString(2268 - TextUtils.getCapsMode("", 0, 0),
                                            (char) (38377 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                                            52 - ExpandableListView.getPackedPositionChild(0L), errorOut);
                                    DebugLog.reportUsageError(((String) errorOut[0]).intern());
                                    return;
                                }
                            }
                            createApplication(mUtility.concat(applicationId, keySettings.toByteArray(), isoFileId,
                                    isoDfName));
                            decodeState = (readerState + 97) % 128;
                            return;
                        }
                        Object[] errorOut = new Object[1];
                        decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 2224,
                                (char) ExpandableListView.getPackedPositionType(0L),
                                44 - KeyEvent.keyCodeFromString(""), errorOut);
                        DebugLog.reportUsageError(((String) errorOut[0]).intern());
                        return;
                    }
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    Object[] errorOut = new Object[1];
                    decodeString(2185 - Color.red(0),
                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 27445),
                            -16777177 - Color.rgb(0, 0, 0), errorOut);
                    DebugLog.reportUsageError(((String) errorOut[0]).intern());
                    return;
                }
                float maxVolume = AudioTrack.getMaxVolume();
                Object[] errorOut = new Object[1];
                decodeString(2122 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                        (char) (TextUtils.lastIndexOf("", '0', 0) + 18603),
                        (android.os.Process.getThreadPriority(0) + 20 >> 6) + 64, errorOut);
                DebugLog.reportUsageError(((String) errorOut[0]).intern());
                return;
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            Object[] errorOut = new Object[1];
            decodeString(2084 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                    (char) TextUtils.getOffsetAfter("", 0),
                    38 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), errorOut);
            DebugLog.reportUsageError(((String) errorOut[0]).intern());
            return;
        }
        Object[] errorOut = new Object[1];
        decodeString(2091 - AndroidCharacter.getMirror('0'), (char) ((ViewConfiguration.getTouchSlop() >> 8) + 15397),
                40 - KeyEvent.keyCodeFromString(""), errorOut);
        DebugLog.reportUsageError(((String) errorOut[0]).intern());
    }

    @Override
    public void createFile(int fileNo, byte[] isoFileId, DESFireFile.FileSettings fileSettings) {
        int counter = decodeState + 97;
        readerState = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        try {
            if (isoFileId == null) {
                Object[] errorOut = new Object[1];
                decodeString(4593 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                        (char) KeyEvent.keyCodeFromString(""),
                        42 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), errorOut);
                throw new UsageException(((String) errorOut[0]).intern());
            }
            if (fileSettings == null) {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                Object[] errorOut = new Object[1];
                decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 4635,
                        (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 36, errorOut);
                throw new UsageException(((String) errorOut[0]).intern());
            }
            if ((fileNo & 0x7f) > 31) {
                Object[] errorOut = new Object[1];
                decodeString(KeyEvent.normalizeMetaState(0) + 4672,
                        (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                        62 - TextUtils.getTrimmedLength(""), errorOut);
                throw new UsageException(((String) errorOut[0]).intern());
            }
            if (fileSettings.type == DESFireFile.FileType.Value) {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                Object[] errorOut = new Object[1];
                decodeString(4733 - TextUtils.lastIndexOf("", '0', 0), (char) TextUtils.getOffsetAfter("", 0),
                        (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 35, errorOut);
                throw new UsageException(((String) errorOut[0]).intern());
            }
            createFileIntern(new byte[]{(byte) fileNo, isoFileId[0], isoFileId[1]}, fileSettings);
        } catch (ArrayIndexOutOfBoundsException unused) {
            Object[] errorOut = new Object[1];
            decodeString(1159 - TextUtils.lastIndexOf("", '0', 0, 0), (char) (TextUtils.getTrimmedLength("") + 60361),
                    Color.red(0) + 19, errorOut);
            DebugLog.reportInternalError(((String) errorOut[0]).intern());
            return;
        }
        int exitCounter = decodeState + 33;
        readerState = exitCounter % 128;
        if (exitCounter % 2 == 0) {
            throw null;
        }
    }
}
