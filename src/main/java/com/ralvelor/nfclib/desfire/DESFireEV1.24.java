package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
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
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import com.ralvelor.nfclib.ndef.INdefMessage;
import com.ralvelor.nfclib.ndef.NdefMessageWrapper;

class DESFireEV1 implements IDESFireEV1 {
    private static int decodeState;
    private static int readerState;
    final IUtility mUtility;
    final CustomModules modulesObj;
    CardType mType = CardType.DESFireEV1;
    protected boolean mIsT4T = false;
    int mSelectedApplication = -1;

    @Override
    public byte[] readData(int fileNumber, int offset, int length, IDESFireEV1.CommunicationType mCommunicationType, int fileSize) {
        // Advance the call-state counters; their parity selects the branches below
        int counter = readerState + 83;
        int state = counter % 128;
        decodeState = state;
        try {
            if (counter % 2 != 0 ? (fileNumber & 0x30) <= 113 : (fileNumber & 0x7f) <= 31) {
                if (offset >= 0) {
                    state += 123;
                    readerState = state % 128;
                    if (length >= 0) {
                        NxpLogger nxpLogger = this.modulesObj.logger;
                        ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                        float complexToFloat = TypedValue.complexToFloat(0);
                        Object[] tag = new Object[1];
                        decodeString(MotionEvent.axisFromString("") + 79,
                                (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                TextUtils.lastIndexOf("", '0', 0) + 11, tag);
                        String logTag = ((String) tag[0]).intern();
                        StringBuilder builder = new StringBuilder();
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        Object[] part1 = new Object[1];
                        decodeString(View.MeasureSpec.getMode(0) + 5011,
                                (char) (42666 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                                30 - (ViewConfiguration.getJumpTapTimeout() >> 16), part1);
                        builder.append(((String) part1[0]).intern()).append(fileNumber);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Object[] part2 = new Object[1];
                        decodeString(5040 - (byte) KeyEvent.getModifierMetaStateMask(),
                                (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 3777),
                                10 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), part2);
                        builder.append(((String) part2[0]).intern()).append(offset);
                        Object[] part3 = new Object[1];
                        decodeString(5050 - View.resolveSizeAndState(0, 0, 0),
                                (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 43472),
                                9 - KeyEvent.getDeadChar(0, 0), part3);
                        builder.append(((String) part3[0]).intern()).append(length);
                        Object[] part4 = new Object[1];
                        decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 5059,
                                (char) (TextUtils.indexOf("", '0', 0, 0) + 1),
                                20 - (ViewConfiguration.getJumpTapTimeout() >> 16), part4);
                        nxpLogger.log(logLevel, logTag,
                                builder.append(((String) part4[0]).intern()).append(mCommunicationType.name()).toString());

                        // 0xBD: read data command code
                        byte commandMode = getProperFrameCommand((byte) -67);
                        IUtility utility = CustomModules.getUtility();
                        byte[][] commandParts = {{(byte) fileNumber}, this.mUtility.intToBytes(offset, 3), this.mUtility.intToBytes(length, 3)};
                        byte[] passData = ((Utilities) utility).concatenate(commandParts);
                        DESFireCommand command = new DESFireCommand(commandMode, passData,
                                getCommunicationTypeForReadDataAndRecordsCommands(mCommunicationType), getCommandSet());

                        command.setExpectedDataLength(length);

                        DESFireResponse response = new DESFireResponse(mCommunicationType, getCommandSet());
                        if (length == 0) {
                            readerState = (decodeState + 57) % 128;
                            // A length of zero reads up to the end of the file
                            if (fileSize == 0) {
                                response.setExpectedDataLength(-1);
                                response.paddingMethod = ICryptoGram.PaddingMethod.VARIABLE_LENGTH;
                            } else {
                                response.setExpectedDataLength(fileSize - offset);
                                response.paddingMethod = ICryptoGram.PaddingMethod.VARIABLE_LENGTH;
                            }
                        } else {
                            response.setExpectedDataLength(length);
                        }

                        transceive(command, response);
                        response.invalidResponse();
                        byte[] data = response.getData();
                        NxpLogger resultLogger = this.modulesObj.logger;
                        float friction = ViewConfiguration.getScrollFriction();
                        Object[] resultTag = new Object[1];
                        decodeString(78 - View.MeasureSpec.getSize(0),
                                (char) ((friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) - 1),
                                10 - (android.os.Process.myPid() >> 22), resultTag);
                        String resultLogTag = ((String) resultTag[0]).intern();
                        StringBuilder resultBuilder = new StringBuilder();
                        Object[] resultText = new Object[1];
                        decodeString(TextUtils.getTrimmedLength("") + 5079,
                                (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 17, resultText);
                        resultLogger.log(logLevel, resultLogTag,
                                resultBuilder.append(((String) resultText[0]).intern()).append(this.mUtility.bytesToHex(data)).toString());
                        return data;
                    }
                }
                Object[] message = new Object[1];
                decodeString(TextUtils.getOffsetAfter("", 0) + 4982, (char) View.getDefaultSize(0, 0),
                        29 - ExpandableListView.getPackedPositionGroup(0L), message);
                throw new UsageException(((String) message[0]).intern());
            } else {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                char key = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 57709);
                float maxVolume = AudioTrack.getMaxVolume();
                Object[] message = new Object[1];
                decodeString((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 4529, key,
                        64 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), message);
                throw new UsageException(((String) message[0]).intern());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] message = new Object[1];
            decodeString(1161 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                    (char) (View.MeasureSpec.getSize(0) + 60361),
                    ExpandableListView.getPackedPositionType(0L) + 19, message);
            DebugLog.error(((String) message[0]).intern());
            return null;
        }
    }

    @Override
    public INdefMessage readNDEF() {
        int counter = decodeState + 33;
        readerState = counter % 128;
        CardType cardType = this.mType;
        try {
            if (counter % 2 == 0) {
                throw null;
            }
            if (cardType == CardType.DESFireEV2) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Object[] event = new Object[1];
                decodeString(9713 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                        (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 44603),
                        65 - (ViewConfiguration.getEdgeSlop() >> 16), event);
                tracker.trackEvent(((String) event[0]).intern());
            } else if (cardType == CardType.DESFireEV3) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                int keyBase = 9778 - TextUtils.getCapsMode("", 0, 0);
                char key = (char) (TextUtils.indexOf("", '0', 0, 0) + 28438);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Object[] event = new Object[1];
                decodeString(keyBase, key, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 64, event);
                tracker.trackEvent(((String) event[0]).intern());
            }
            if (!this.mIsT4T) {
                isT4T();
                if (!mIsT4T) {
                    Object[] message = new Object[1];
                    decodeString(View.resolveSize(0, 0) + 9359, (char) (ViewConfiguration.getEdgeSlop() >> 16),
                            TextUtils.indexOf("", '0') + 25, message);
                    throw new UsageException(((String) message[0]).intern());
                }
            }
            IDESFireEV1.CommandSet commandSet = getCommandSet();
            int selectedApplication = this.mSelectedApplication;
            NdefMessageWrapper ndefMessage = null;
            if (commandSet == IDESFireEV1.CommandSet.ISO) {
                if (selectedApplication != 0) {
                    isoSelectMasterFile();
                }
                isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 4);
                isoSelectFileEFunderDF(this.mUtility.reverse(DESFireConstants.NDEF_FID_CC));
                byte[] ccFileData = isoReadBinary(9, 2);
                if (ccFileData == null) {
                    int keyBase = 9163 - Color.argb(0, 0, 0, 0);
                    char key = (char) (59854 - Color.argb(0, 0, 0, 0));
                    Object[] message = new Object[1];
                    decodeString(keyBase, key, TextUtils.indexOf("", "") + 36, message);
                    throw new UsageException(((String) message[0]).intern());
                }
                NxpLogger nxpLogger = this.modulesObj.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                Object[] tag = new Object[1];
                decodeString(78 - KeyEvent.getDeadChar(0, 0), (char) KeyEvent.getDeadChar(0, 0),
                        9 - TextUtils.lastIndexOf("", '0', 0), tag);
                String logTag = ((String) tag[0]).intern();
                StringBuilder builder = new StringBuilder();
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                Object[] text = new Object[1];
                decodeString((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 9141,
                        (char) TextUtils.getOffsetBefore("", 0), 23 - View.resolveSizeAndState(0, 0, 0), text);
                nxpLogger.log(logLevel, logTag,
                        builder.append(((String) text[0]).intern()).append(this.mUtility.bytesToHex(ccFileData)).toString());
                // The capability container names the NDEF file to select next
                isoSelectFileEFunderDF(this.mUtility.reverse(ccFileData));
                byte[] ndefLength = isoReadBinary(0, 2);
                if (ndefLength != null) {
                    int DECNdefLength = this.mUtility.bytesToInt(this.mUtility.reverse(ndefLength));
                    if (DECNdefLength <= 0) {
                        int keyBase = Drawable.resolveOpacity(0, 0) + 9843;
                        char key = (char) (View.MeasureSpec.getMode(0) + 17467);
                        float pointLength = PointF.length(0.0F, 0.0F);
                        Object[] message = new Object[1];
                        decodeString(keyBase, key, (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 34, message);
                        throw new UsageException(((String) message[0]).intern());
                    }
                    byte[] dataFromNDEF = new byte[this.mUtility.bytesToInt(this.mUtility.reverse(ndefLength))];
                    int index = 0;
                    // Read the NDEF file in 256-byte blocks after its two length bytes
                    readLoop:
                    while (true) {
                        int position;
                        byte[] readData;
                        do {
                            if (DECNdefLength <= 256) {
                                int lastPosition = index << 8;
                                byte[] readData2 = isoReadBinary(lastPosition + 2, 0);
                                if (readData2 != null) {
                                    System.arraycopy(readData2, 0, dataFromNDEF, lastPosition, DECNdefLength);
                                    ndefMessage = new NdefMessageWrapper(dataFromNDEF);
                                }
                                break readLoop;
                            }
                            DECNdefLength -= 256;
                            position = index << 8;
                            readData = isoReadBinary(position + 2, 0);
                        } while (readData == null);
                        int loopCounter = readerState + 115;
                        decodeState = loopCounter % 128;
                        if (loopCounter % 2 != 0) {
                            System.arraycopy(readData, 1, dataFromNDEF, index + 88, 3259);
                            index += 23;
                            continue;
                        }
                        System.arraycopy(readData, 0, dataFromNDEF, position, 256);
                        index++;
                    }
                }
            } else {
                if (selectedApplication != 0) {
                    selectApplication(0);
                }
                selectApplication(getNativeNdefAppInfo().appId);
                KeyData keyData = getmECBdesCipher().toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24);
                authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREE_KEY_THREEDES, keyData);
                byte[] ndefLen = readData(2, 0, 2);
                byte[] ndefData = readData(2, 2, this.mUtility.bytesToInt(this.mUtility.reverse(ndefLen)));
                if (ndefData != null) {
                    ndefMessage = new NdefMessageWrapper(ndefData);
                }
            }
            CustomModules modules = this.modulesObj;
            if (ndefMessage != null) {
                NxpLogger nxpLogger = modules.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                int keyBase = 78 - Color.alpha(0);
                char key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                Object[] tag = new Object[1];
                decodeString(keyBase, key, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 9, tag);
                String logTag = ((String) tag[0]).intern();
                StringBuilder builder = new StringBuilder();
                Object[] text = new Object[1];
                decodeString(9877 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                        (char) (KeyEvent.keyCodeFromString("") + 14260), 24 - View.getDefaultSize(0, 0), text);
                nxpLogger.log(logLevel, logTag,
                        builder.append(((String) text[0]).intern())
                                .append(this.mUtility.bytesToHex(ndefMessage.ndefMessage.toByteArray())).toString());
            } else {
                NxpLogger nxpLogger = modules.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                Object[] tag = new Object[1];
                decodeString(77 - TextUtils.lastIndexOf("", '0', 0), (char) TextUtils.indexOf("", "", 0, 0),
                        Color.rgb(0, 0, 0) + 16777226, tag);
                String logTag = ((String) tag[0]).intern();
                int keyBase = (ViewConfiguration.getWindowTouchSlop() >> 8) + 9901;
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                Object[] text = new Object[1];
                decodeString(keyBase, (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                        ExpandableListView.getPackedPositionGroup(0L) + 29, text);
                nxpLogger.log(logLevel, logTag, ((String) text[0]).intern());
            }
            int exitCounter = readerState + 77;
            decodeState = exitCounter % 128;
            if (exitCounter % 2 != 0) {
                throw null;
            }
            return ndefMessage;
        } catch (ArrayIndexOutOfBoundsException e) {
            int keyBase = 1160 - Color.alpha(0);
            char key = (char) (60361 - (ViewConfiguration.getJumpTapTimeout() >> 16));
            Object[] message = new Object[1];
            decodeString(keyBase, key, TextUtils.indexOf("", '0', 0, 0) + 20, message);
            DebugLog.error(((String) message[0]).intern());
            return null;
        }
    }
}
