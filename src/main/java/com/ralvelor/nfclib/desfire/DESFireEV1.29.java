package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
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
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;

/**
 * Each public card operation here first reports EV2/EV3 use through AnalyticsTracker, depending on
 * mType, then checks its arguments, then hands off to an overload that also takes communication
 * settings.
 */
class DESFireEV1 implements IDESFireEV1 {
    // counters stepped on each call; they do not affect the card operations
    private static int decode;
    private static int getReader;
    /**
     * Defaults to DESFireEV1, so the EV2 and EV3 analytics branches run only when this field holds
     * one of those types.
     */
    CardType mType = CardType.DESFireEV1;
    final CustomModules modulesObj;

    /**
     * Sends command byte 202 (0xCA) with the given application ID and expects a MACed response. An
     * ArrayIndexOutOfBoundsException is only logged through DebugLog and then swallowed, so the
     * caller sees no failure in that case.
     */
    private void createApplication(byte[] desfireApplicationID_Param) {
        try {
            DESFireCommand command = new DESFireCommand(((byte) 202), desfireApplicationID_Param, getCommandCommunicationMode(((byte) 202)), getCommandSet());
            DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, getCommandSet());
            transceive(command, response);
            // This must run after transceive because it inspects the response that transceive has
            // filled.
            response.invalidResponse();
            // The debug log line is written only when the exchange completes without an
            // ArrayIndexOutOfBoundsException.
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.Debug;
            Object[] objArr = new Object[1];
            decodeString((ViewConfiguration.getJumpTapTimeout() >> 16) + 78, (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), Gravity.getAbsoluteGravity(0, 0) + 10, objArr);
            String tag = ((String) objArr[0]).intern();
            Object[] objArr2 = new Object[1];
            decodeString(2361 - TextUtils.lastIndexOf("", '0'), (char) (Color.argb(0, 0, 0, 0) + 36692), -16777181 - Color.rgb(0, 0, 0), objArr2);
            nxpLogger.log(logLevel, tag, ((String) objArr2[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] objArr = new Object[1];
            decodeString(1159 - TextUtils.indexOf("", '0', 0, 0), (char) (Gravity.getAbsoluteGravity(0, 0) + 60361), 19 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), objArr);
            DebugLog.d(((String) objArr[0]).intern());
            return;
        }
        // Skipped when the catch block returns early.
        decode = (getReader + 81) % 128;
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data) {
        int i = getReader + 73;
        decode = i % 128;
        CardType cardType = this.mType;
        if (i % 2 != 0) {
            int unused = 71 / 0;
        }
        if (cardType == CardType.DESFireEV2) {
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 6457, (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)), (ViewConfiguration.getPressedStateDuration() >> 16) + 68, objArr);
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            getReader = (decode + 27) % 128;
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            Object[] objArr2 = new Object[1];
            decodeString((android.os.Process.myTid() >> 22) + 6525, (char) ((ViewConfiguration.getTouchSlop() >> 8) + 45762), MotionEvent.axisFromString("") + 69, objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The parameters are checked before getFileSettings, so bad arguments are rejected before
        // the file settings are fetched.
        verifyWriteRecordParameters(data, fileNo, offset);
        try {
            DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
            // A file with no settings is reported as a UsageException instead of being written
            // blindly.
            if (fileSettings == null) {
                float minVolume = AudioTrack.getMinVolume();
                Object[] objArr3 = new Object[1];
                decodeString((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 4063, (char) (24296 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)), (ViewConfiguration.getFadingEdgeLength() >> 16) + 29, objArr3);
                throw new UsageException(((String) objArr3[0]).intern());
            }
            DESFireFile.FileType type = fileSettings.type;
            // Only RecordCyclic and RecordLinear files pass. The nested test throws only when the
            // type is neither of them.
            if (type != DESFireFile.FileType.RecordCyclic) {
                int i2 = getReader + 73;
                decode = i2 % 128;
                if (i2 % 2 != 0) {
                    int unused = 67 / 0;
                }
                if (type != DESFireFile.FileType.RecordLinear) {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    Object[] objArr4 = new Object[1];
                    decodeString((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 6592, (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), android.os.Process.getGidForName("") + 46, objArr4);
                    throw new UsageException(((String) objArr4[0]).intern());
                }
            }
            // The command byte 59 (0x3B) lets getCorrectCommunicationSettingsApplied choose the
            // settings for this write from the file's settings.
            writeRecord(fileNo, offset, data, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 59));
        } catch (ArrayIndexOutOfBoundsException e) {
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            Object[] objArr5 = new Object[1];
            decodeString(1161 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 60361), Color.rgb(0, 0, 0) + 16777235, objArr5);
            DebugLog.d(((String) objArr5[0]).intern());
        }
    }

    @Override
    public void debit(int fileNo, int amount) {
        decode = (getReader + 75) % 128;
        CardType cardType = this.mType;
        if (cardType == CardType.DESFireEV2) {
            int i = getReader + 81;
            decode = i % 128;
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            if (i % 2 != 0) {
                decodeString(4896 >>> ViewConfiguration.getKeyRepeatDelay() - 60, (char) (19344 >> ViewConfiguration.getTapTimeout() - 25), 45 % (ViewConfiguration.getFadingEdgeLength() + 43), objArr);
            } else {
                decodeString(5932 - (ViewConfiguration.getKeyRepeatDelay() >> 16), (char) (12603 - (ViewConfiguration.getTapTimeout() >> 16)), 61 - (ViewConfiguration.getFadingEdgeLength() >> 16), objArr);
            }
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            int offsetAfter = 5993 - TextUtils.getOffsetAfter("", 0);
            char measureSpec = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            Object[] objArr2 = new Object[1];
            decodeString(offsetAfter, measureSpec, (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 61, objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The top bit is dropped before the range check, and the rest must be 0..31. For example,
        // 0x85 gives 5 and is accepted, while 0xA0 gives 32 and is rejected. getFileSettings and
        // the debit overload still receive the unmasked fileNo.
        int i2 = fileNo & 0x7f;
        try {
            // The checks run in a fixed order: file number range, then amount sign, then whether
            // settings exist, then whether the file type is Value. The first check that fails
            // decides which UsageException is thrown.
            if (i2 <= 31) {
                // A negative amount is rejected. Zero is accepted and passed on.
                if (amount >= 0) {
                    DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
                    // Settings that are missing produce a UsageException separate from the
                    // wrong-type case handled below.
                    if (fileSettings != null) {
                        if (fileSettings.type == DESFireFile.FileType.Value) {
                            // The command byte -36 (0xDC) is used to choose the communication
                            // settings for the debit.
                            debit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte) -36));
                            return;
                        }
                        // The file exists but is not a Value file, so it is rejected.
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        int elapsed = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 5500;
                        char windowTouchSlop = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        Object[] objArr3 = new Object[1];
                        decodeString(elapsed, windowTouchSlop, (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 43, objArr3);
                        throw new UsageException(((String) objArr3[0]).intern());
                    }
                    Object[] objArr4 = new Object[1];
                    decodeString(android.os.Process.getGidForName("") + 4064, (char) (24296 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)), (ViewConfiguration.getTouchSlop() >> 8) + 29, objArr4);
                    throw new UsageException(((String) objArr4[0]).intern());
                }
                int trimmedLength = TextUtils.indexOf("", "") + 5832;
                char dex = (char) TextUtils.getTrimmedLength("");
                long uptimeMillis = SystemClock.uptimeMillis();
                Object[] objArr5 = new Object[1];
                decodeString(trimmedLength, dex, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 54, objArr5);
                throw new UsageException(((String) objArr5[0]).intern());
            }
            Object[] objArr6 = new Object[1];
            decodeString(View.MeasureSpec.getMode(0) + 4530, (char) (57708 - TextUtils.indexOf("", '0')), Color.blue(0) + 63, objArr6);
            throw new UsageException(((String) objArr6[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] objArr7 = new Object[1];
            decodeString(1159 - (byte) KeyEvent.getModifierMetaStateMask(), (char) (60361 - TextUtils.getOffsetAfter("", 0)), 19 - (ViewConfiguration.getFadingEdgeLength() >> 16), objArr7);
            DebugLog.d(((String) objArr7[0]).intern());
            return;
        }
    }

    @Override
    public void limitedCredit(int fileNo, int amount) {
        getReader = (decode + 73) % 128;
        CardType cardType = this.mType;
        if (cardType == CardType.DESFireEV2) {
            decode = (getReader + 67) % 128;
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            decodeString(6178 - (ViewConfiguration.getDoubleTapTimeout() >> 16), (char) (TextUtils.indexOf("", "", 0, 0) + 48861), 70 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), objArr);
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            float minVolume = AudioTrack.getMinVolume();
            Object[] objArr2 = new Object[1];
            decodeString(6248 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), (char) TextUtils.getOffsetBefore("", 0), (ViewConfiguration.getLongPressTimeout() >> 16) + 70, objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The same rule as debit applies: the low 7 bits of fileNo must be in the range 0..31, and
        // the unmasked fileNo is passed onward.
        int i = fileNo & 0x7f;
        try {
            if (i <= 31) {
                // A negative amount is rejected. Zero is allowed.
                if (amount >= 0) {
                    DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
                    if (fileSettings != null) {
                        if (fileSettings.type == DESFireFile.FileType.Value) {
                            // The command byte 28 (0x1C) is used to choose the communication
                            // settings for the limited credit.
                            limitedCredit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 28));
                            return;
                        }
                        // The file exists but is not a Value file.
                        int tapTimeout = (ViewConfiguration.getTapTimeout() >> 16) + 5501;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        char dex = (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                        Object[] objArr3 = new Object[1];
                        decodeString(tapTimeout, dex, TextUtils.getTrimmedLength("") + 44, objArr3);
                        throw new UsageException(((String) objArr3[0]).intern());
                    }
                    // getFileSettings returned null for this file number.
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    Object[] objArr4 = new Object[1];
                    decodeString((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 4062, (char) (KeyEvent.getDeadChar(0, 0) + 24296), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 29, objArr4);
                    throw new UsageException(((String) objArr4[0]).intern());
                }
                // This is reached only when amount is negative.
                Object[] objArr5 = new Object[1];
                decodeString(ExpandableListView.getPackedPositionChild(0L) + 6055, (char) Color.red(0), 63 - ExpandableListView.getPackedPositionGroup(0L), objArr5);
                throw new UsageException(((String) objArr5[0]).intern());
            }
            // This is reached only when the masked file number is above 31.
            Object[] objArr6 = new Object[1];
            decodeString(TextUtils.indexOf("", "") + 6318, (char) (59602 - (ViewConfiguration.getTouchSlop() >> 8)), 62 - Color.red(0), objArr6);
            throw new UsageException(((String) objArr6[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] objArr7 = new Object[1];
            decodeString(Color.alpha(0) + 1160, (char) (Color.alpha(0) + 60361), View.MeasureSpec.getSize(0) + 19, objArr7);
            DebugLog.d(((String) objArr7[0]).intern());
            return;
        }
    }

    @Override
    public void credit(int fileNo, int amount) {
        int i = getReader + 77;
        decode = i % 128;
        CardType cardType = this.mType;
        if (i % 2 != 0) {
            throw null;
        }
        if (cardType == CardType.DESFireEV2) {
            int i2 = getReader + 77;
            decode = i2 % 128;
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            if (i2 % 2 != 0) {
                int scrollDefaultDelay = 24492 << (ViewConfiguration.getScrollDefaultDelay() << 81);
                char mirror = (char) (89 % AndroidCharacter.getMirror('Q'));
                float scrollFriction = ViewConfiguration.getScrollFriction();
                decodeString(scrollDefaultDelay, mirror, 13 << (scrollFriction > 1.0F ? 1 : scrollFriction == 1.0F ? 0 : -1), objArr);
            } else {
                int scrollDefaultDelay2 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 5592;
                char mirror2 = (char) (AndroidCharacter.getMirror('0') - 48);
                float scrollFriction2 = ViewConfiguration.getScrollFriction();
                decodeString(scrollDefaultDelay2, mirror2, (scrollFriction2 > 0.0F ? 1 : scrollFriction2 == 0.0F ? 0 : -1) + 62, objArr);
            }
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            getReader = (decode + 17) % 128;
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            Object[] objArr2 = new Object[1];
            decodeString(View.MeasureSpec.getMode(0) + 5655, (char) (29129 - MotionEvent.axisFromString("")), 63 - (ViewConfiguration.getDoubleTapTimeout() >> 16), objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The same validation order as debit and limitedCredit applies: masked file number 0..31,
        // then amount >= 0, then settings present, then type Value.
        int i3 = fileNo & 0x7f;
        try {
            if (i3 <= 31) {
                if (amount >= 0) {
                    DESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
                    if (fileSettings != null) {
                        if (fileSettings.type == DESFireFile.FileType.Value) {
                            // The command byte 12 (0x0C) is used to choose the communication
                            // settings for the credit.
                            credit(fileNo, amount, getCorrectCommunicationSettingsApplied(fileSettings, (byte) 12));
                            return;
                        }
                        // The file exists but is not a Value file.
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Object[] objArr3 = new Object[1];
                        decodeString(5502 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1), (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16), 44 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), objArr3);
                        throw new UsageException(((String) objArr3[0]).intern());
                    }
                    // getFileSettings returned null for this file number.
                    Object[] objArr4 = new Object[1];
                    decodeString(4063 - (ViewConfiguration.getPressedStateDuration() >> 16), (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 24297), 29 - Color.blue(0), objArr4);
                    throw new UsageException(((String) objArr4[0]).intern());
                }
                // This is reached only when amount is negative.
                int absoluteGravity = 5718 - Gravity.getAbsoluteGravity(0, 0);
                long uptimeMillis2 = SystemClock.uptimeMillis();
                char dex = (char) (26614 - (uptimeMillis2 < 0L ? -1 : uptimeMillis2 == 0L ? 0 : 1));
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                Object[] objArr5 = new Object[1];
                decodeString(absoluteGravity, dex, 56 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), objArr5);
                throw new UsageException(((String) objArr5[0]).intern());
            }
            // This is reached only when the masked file number is above 31.
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int fraction = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 4530;
            char lastIndexOf = (char) (TextUtils.lastIndexOf("", '0') + 57710);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Object[] objArr6 = new Object[1];
            decodeString(fraction, lastIndexOf, 64 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), objArr6);
            throw new UsageException(((String) objArr6[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] objArr7 = new Object[1];
            decodeString((android.os.Process.myPid() >> 22) + 1160, (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 60361), 19 - (ViewConfiguration.getFadingEdgeLength() >> 16), objArr7);
            DebugLog.d(((String) objArr7[0]).intern());
            return;
        }
    }

    /**
     * Unlike the value and record operations, this method does no local argument or file-type
     * checks. After the analytics step it passes fileNo, offset and length unchanged to
     * readDataHelper.
     */
    @Override
    public byte[] readData(int fileNo, int offset, int length) {
        decode = (getReader + 107) % 128;
        CardType cardType = this.mType;
        if (cardType == CardType.DESFireEV2) {
            getReader = (decode + 101) % 128;
            AnalyticsTracker instance = AnalyticsTracker.getInstance();
            Object[] objArr = new Object[1];
            decodeString(4852 - Color.green(0), (char) (android.os.Process.myPid() >> 22), 65 - (KeyEvent.getMaxKeyCode() >> 16), objArr);
            instance.parseAndTrack(((String) objArr[0]).intern());
        } else if (cardType == CardType.DESFireEV3) {
            AnalyticsTracker instance2 = AnalyticsTracker.getInstance();
            int red = 4917 - Color.red(0);
            char argb = (char) (150 - Color.argb(0, 0, 0, 0));
            float pointLength = PointF.length(0.0F, 0.0F);
            Object[] objArr2 = new Object[1];
            decodeString(red, argb, (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 65, objArr2);
            instance2.parseAndTrack(((String) objArr2[0]).intern());
        }
        // The result of readDataHelper is returned as is, with no ArrayIndexOutOfBoundsException
        // handling here.
        return readDataHelper(fileNo, offset, length);
    }
}
