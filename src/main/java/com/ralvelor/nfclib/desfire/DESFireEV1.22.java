package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

class DESFireEV1 implements IDESFireEV1 {

    // Counters that drive the opaque control-flow checks
    private static int controlFlowCounter;
    private static int controlFlowSeed;

    /**
     * This variable holds the selected EF type selection i.e. MF, DF or EF
     */
    DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
    // This Variable Will be used for store application id to perform operations on selected application.
    int mSelectedApplication = -1;
    // Flag to check master application is selected or not
    boolean isPICCMasterApplicationSelected = false;
    boolean mIsAuthenticated = false;

    final CustomModules modulesObj;
    // This Object is used to perform various utilities operations.
    final IUtility mUtility;

    @Override
    public byte[] isoSelectFile(boolean apduSelect, byte keyNo, boolean writeOperations, byte[] data) {
        byte[] payload = data;
        if (getCommandSet() != IDESFireEV1.CommandSet.ISO) {
            Object[] result = new Object[1];
            decryptString(7205 - KeyEvent.normalizeMetaState(0),
                    (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                    34 - (ViewConfiguration.getJumpTapTimeout() >> 16), result);
            DebugLog.reportUsageError(((String) result[0]).intern());
            return null;
        }
        if (data != null) {
            controlFlowCounter = (controlFlowSeed + 59) % 128;
        }
        if (data == null || data.length == 0) {
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            Object[] result = new Object[1];
            decryptString(5097 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                    (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                    23 - KeyEvent.keyCodeFromString(""), result);
            DebugLog.reportUsageError(((String) result[0]).intern());
            return null;
        }

        isPICCMasterApplicationSelected = apduSelect;

        if (isPICCMasterApplicationSelected) {
            controlFlowCounter = (controlFlowSeed + 119) % 128;
            mSelectedApplication = 0;
        } else {
            mSelectedApplication = ((Utilities) CustomModules.getUtility()).bytesToInt(data);
        }

        try {
            Object[] tagResult = new Object[1];
            decryptString(TextUtils.indexOf("", "", 0) + 78, (char) View.MeasureSpec.getMode(0),
                    View.MeasureSpec.getMode(0) + 10, tagResult);
            String tag = ((String) tagResult[0]).intern();

            StringBuilder message = new StringBuilder();
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            Object[] dataLabel = new Object[1];
            decryptString(7566 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                    (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 41818),
                    KeyEvent.keyCodeFromString("") + 33, dataLabel);
            message.append(((String) dataLabel[0]).intern()).append(mUtility.toHexString(data));

            float complexToFloat = TypedValue.complexToFloat(0);
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            Object[] keyNoLabel = new Object[1];
            decryptString(7517 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                    (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                    19 - TextUtils.indexOf("", ""), keyNoLabel);
            message.append(((String) keyNoLabel[0]).intern()).append(keyNo);

            Object[] writeLabel = new Object[1];
            decryptString(7597 - TextUtils.lastIndexOf("", '0', 0), (char) (ImageFormat.getBitsPerPixel(0) + 1),
                    (KeyEvent.getMaxKeyCode() >> 16) + 14, writeLabel);
            message.append(((String) writeLabel[0]).intern()).append(writeOperations);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag, message.toString());

            /*
             * Prepare payload
             */
            final byte P2;
            if (writeOperations) {
                controlFlowCounter = (controlFlowSeed + 25) % 128;
                P2 = (byte) 0x00;
            } else {
                controlFlowSeed = (controlFlowCounter + 19) % 128;
                P2 = (byte) 0x0C;
            }

            byte[] cmd = { 0x00, (byte) (0xA4), keyNo, P2, (byte) data.length };

            if (keyNo != 4) {
                payload = mUtility.reverse(data);
            } else {
                int seed = controlFlowSeed + 31;
                controlFlowCounter = seed % 128;
                if (seed % 2 != 0) {
                    throw null;
                }
            }
            byte[] command = mUtility.concat(cmd, payload, new byte[] { 0 });

            long packedPositionForGroup1 = ExpandableListView.getPackedPositionForGroup(0);
            Object[] commandTag = new Object[1];
            decryptString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 78,
                    (char) (packedPositionForGroup1 < 0L ? -1 : packedPositionForGroup1 == 0L ? 0 : 1),
                    10 - (android.os.Process.myTid() >> 22), commandTag);
            float complexToFloat1 = TypedValue.complexToFloat(0);
            Object[] commandLabel = new Object[1];
            decryptString(460 - TextUtils.lastIndexOf("", '0'), (char) TextUtils.getOffsetAfter("", 0),
                    23 - (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1), commandLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String) commandTag[0]).intern(),
                    ((String) commandLabel[0]).intern() + mUtility.toHexString(command));
            /*
             * Transceive.
             */
            byte[] response = modulesObj.reader.transceive(command);

            long packedPositionForGroup2 = ExpandableListView.getPackedPositionForGroup(0);
            Object[] responseTag = new Object[1];
            decryptString(78 - (packedPositionForGroup2 < 0L ? -1 : packedPositionForGroup2 == 0L ? 0 : 1),
                    (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                    Gravity.getAbsoluteGravity(0, 0) + 10, responseTag);
            Object[] responseLabel = new Object[1];
            decryptString(484 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                    (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 56375),
                    -16777196 - Color.rgb(0, 0, 0), responseLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String) responseTag[0]).intern(),
                    ((String) responseLabel[0]).intern() + mUtility.toHexString(response));

            DESFireUtil.invalidResponseISO(response);

            if (P2 == 0x00) {
                controlFlowCounter = (controlFlowSeed + 103) % 128;
                if (response.length >= 2) {
                    if (apduSelect) {
                        mIsAuthenticated = false;
                        setCurrentAuth(IDESFireEV1.AuthType.Native);
                    } else {
                        updateSelectedFileTypeAndAuthStatus(keyNo);
                    }
                    return Arrays.copyOfRange(response, 0, response.length - 2);
                }
            }

            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            Object[] noDataTag = new Object[1];
            decryptString(77 - TextUtils.indexOf("", '0', 0, 0), (char) KeyEvent.normalizeMetaState(0),
                    (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 9, noDataTag);
            Object[] noDataMessage = new Object[1];
            decryptString(Color.argb(0, 0, 0, 0) + 7536,
                    (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 55765),
                    29 - (ViewConfiguration.getKeyRepeatDelay() >> 16), noDataMessage);
            modulesObj.logger.log(ILogger.LogLevel.INFO, ((String) noDataTag[0]).intern(),
                    ((String) noDataMessage[0]).intern());
            return null;
        } catch (ArrayIndexOutOfBoundsException ex) {
            Object[] result = new Object[1];
            decryptString(1159 - MotionEvent.axisFromString(""),
                    (char) (60361 - (ViewConfiguration.getTapTimeout() >> 16)),
                    19 - Drawable.resolveOpacity(0, 0), result);
            DebugLog.reportParseError(((String) result[0]).intern());
            return null;
        }
    }

    @Override
    public void isoSelectFileEFunderDF(byte[] fid) {
        int seed = controlFlowSeed + 79;
        controlFlowCounter = seed % 128;
        Object[] tagResult = new Object[1];
        if (seed % 2 != 0) {
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(1);
            decryptString(28 / TextUtils.lastIndexOf("", 'w'), (char) (ViewConfiguration.getEdgeSlop() << 100),
                    26 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), tagResult);
        } else {
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            decryptString(77 - TextUtils.lastIndexOf("", '0'), (char) (ViewConfiguration.getEdgeSlop() >> 16),
                    10 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), tagResult);
        }
        String tag = ((String) tagResult[0]).intern();

        try {
            if (getCommandSet() != IDESFireEV1.CommandSet.ISO) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                Object[] result = new Object[1];
                decryptString(7206 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                        (char) (ExpandableListView.getPackedPositionChild(0L) + 1),
                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 33, result);
                throw new UsageException(((String) result[0]).intern());
            }
            if (fid == null) {
                float complexToFloat = TypedValue.complexToFloat(0);
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Object[] result = new Object[1];
                decryptString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 7239,
                        (char) (7877 - Color.argb(0, 0, 0, 0)),
                        (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 35, result);
                throw new UsageException(((String) result[0]).intern());
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Object[] fidLabel = new Object[1];
            decryptString(7275 - (ViewConfiguration.getTouchSlop() >> 8),
                    (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                    TextUtils.getOffsetBefore("", 0) + 43, fidLabel);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag,
                    ((String) fidLabel[0]).intern() + mUtility.toHexString(fid));
            /*
             * Prepare payload
             */
            byte[] cmd = { 0x00, (byte) (0xA4), 0x00, 0x0C, 0x00 };
            if (fid.length != 0) {
                cmd[cmd.length - 1] = (byte) fid.length;
                controlFlowCounter = (controlFlowSeed + 15) % 128;
            }

            byte[] command = mUtility.concat(cmd, mUtility.reverse(fid));

            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            Object[] payloadLabel = new Object[1];
            decryptString(7319 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                    (char) Drawable.resolveOpacity(0, 0), android.os.Process.getGidForName("") + 18, payloadLabel);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag,
                    ((String) payloadLabel[0]).intern() + mUtility.toHexString(mUtility.reverse(fid)));

            Object[] commandLabel = new Object[1];
            decryptString(TextUtils.indexOf("", "", 0) + 461, (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                    Color.green(0) + 23, commandLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                    ((String) commandLabel[0]).intern() + mUtility.toHexString(command));

            byte[] response = modulesObj.reader.transceive(command);

            Object[] responseLabel = new Object[1];
            decryptString((ViewConfiguration.getPressedStateDuration() >> 16) + 484,
                    (char) (56375 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                    20 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), responseLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                    ((String) responseLabel[0]).intern() + mUtility.toHexString(response));

            DESFireUtil.invalidResponseISO(response);
            /**
             * Reset all variables which keeps selection type when ISO commands are
             * executed
             */
            mSelectedApplication = -1;
            mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.EF;
            Object[] doneMessage = new Object[1];
            decryptString(View.MeasureSpec.makeMeasureSpec(0, 0) + 7335, (char) View.resolveSizeAndState(0, 0, 0),
                    38 - View.MeasureSpec.getSize(0), doneMessage);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag, ((String) doneMessage[0]).intern());
        } catch (ArrayIndexOutOfBoundsException ex) {
            Object[] result = new Object[1];
            decryptString(1160 - (ViewConfiguration.getEdgeSlop() >> 16), (char) (60361 - TextUtils.indexOf("", "")),
                    TextUtils.getOffsetBefore("", 0) + 19, result);
            DebugLog.reportParseError(((String) result[0]).intern());
        }
    }

    @Override
    public void isoSelectMasterFile() {
        /**
         * To select root of the DESFire
         */
        try {
            Object[] tagResult = new Object[1];
            decryptString(ExpandableListView.getPackedPositionChild(0L) + 79,
                    (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask()),
                    (byte) KeyEvent.getModifierMetaStateMask() + 11, tagResult);
            String tag = ((String) tagResult[0]).intern();
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            Object[] commandLabel = new Object[1];
            decryptString(7373 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                    (char) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                    KeyEvent.normalizeMetaState(0) + 44, commandLabel);
            modulesObj.logger.log(ILogger.LogLevel.INFO, tag,
                    ((String) commandLabel[0]).intern() + mUtility.toHexString(new byte[] {}));
            /*
             * Transceive.
             */
            DESFireUtil.invalidResponseISO(modulesObj.reader.transceive(new byte[] {}));
            mSelectedApplication = 0;
            mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
            setCurrentAuth(IDESFireEV1.AuthType.Native);
            /**
             * When Master file is selected, authentication process should
             * be initiate again
             */
            mIsAuthenticated = false;

            float maxVolume = AudioTrack.getMaxVolume();
            Object[] doneTag = new Object[1];
            decryptString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 77,
                    (char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                    (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 10, doneTag);
            long uptimeMillis = SystemClock.uptimeMillis();
            Object[] doneMessage = new Object[1];
            decryptString((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 7416, (char) Color.alpha(0),
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 35, doneMessage);
            modulesObj.logger.log(ILogger.LogLevel.INFO, ((String) doneTag[0]).intern(),
                    ((String) doneMessage[0]).intern());
        } catch (ArrayIndexOutOfBoundsException ex) {
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            Object[] result = new Object[1];
            decryptString(1159 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                    (char) (60361 - TextUtils.getTrimmedLength("")),
                    20 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), result);
            DebugLog.reportParseError(((String) result[0]).intern());
            return;
        }
        controlFlowCounter = (controlFlowSeed + 99) % 128;
    }

}
