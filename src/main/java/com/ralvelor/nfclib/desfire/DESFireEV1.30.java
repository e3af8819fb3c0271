package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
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
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

class DESFireEV1 implements IDESFireEV1 {
    // counters advanced on the way through the methods and used as control-flow guards
    private static int decode;
    private static int getReader;
    /**
     * Until a card type is assigned, neither analytics branch in the public methods runs.
     */
    CardType mType = CardType.DefaultCard;
    /**
     * -1 means no application is selected, and isoSelectFile puts this value back.
     */
    int mSelectedApplication = -1;
    /**
     * Native is the starting mode, so encrypt uses tripleDesNative until another auth type is set.
     */
    IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
    final CustomModules modulesObj;
    final IUtility mUtility;


    @Override
    public void writeData(int fileNo, int offset, byte[] cmdParams) {
        // An odd sum ends the call with a NullPointerException before anything is tracked or
        // written; with getReader at 0 the sum is 53, which is odd, so the call throws.
        int counter = getReader + 53;
        decode = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }

        // Only the two tracked card types report to analytics; every other type goes straight to
        // the write.
        if (mType == CardType.TrackedCard) {
            AnalyticsTracker api = AnalyticsTracker.getInstance();
            Object[] valWriteData = new Object[1];
            decodeString(5304 - (android.os.Process.myPid() >> 22),
                    (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 8396),
                    66 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), valWriteData);
            api.parseAndTrack(((String) valWriteData[0]).intern());

            decode = (getReader + 97) % 128;

        } else if (mType == CardType.TrackedCardAlt) {
            int branchCounter = getReader + 55;
            decode = branchCounter % 128;
            AnalyticsTracker api;
            Object[] decoded = new Object[1];
            if (branchCounter % 2 != 0) {
                api = AnalyticsTracker.getInstance();
                decodeString(29077 / Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 1L),
                        (char) TextUtils.indexOf("", "", 0, 0),
                        97 >>> TextUtils.lastIndexOf("", '{', 1), decoded);
            } else {
                api = AnalyticsTracker.getInstance();
                decodeString(Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 5369,
                        (char) TextUtils.indexOf("", "", 0, 0),
                        65 - TextUtils.lastIndexOf("", '0', 0), decoded);
            }
            api.parseAndTrack(((String) decoded[0]).intern());
        }
        // The write runs for every card type that passes the guard, whether or not tracking
        // happened.
        writeDataHelper(fileNo, offset, cmdParams);
    }


    @Override
    public byte[] readRecords(int fileNumber, int offset, int length) {
        // An odd sum throws a NullPointerException before the parameters are checked or the card
        // is contacted.
        int counter = getReader + 23;
        decode = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        if (mType == CardType.TrackedCard) {
            AnalyticsTracker api = AnalyticsTracker.getInstance();
            Object[] decoded = new Object[1];
            decodeString((ViewConfiguration.getKeyRepeatDelay() >> 16) + 6833,
                    (char) (TextUtils.indexOf("", '0', 0, 0) + 18611),
                    68 - (android.os.Process.myTid() >> 22), decoded);
            api.parseAndTrack(((String) decoded[0]).intern());
            getReader = (decode + 3) % 128;

        } else if (mType == CardType.TrackedCardAlt) {
            AnalyticsTracker api = AnalyticsTracker.getInstance();
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] decoded = new Object[1];
            decodeString(6901 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                    (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 707),
                    69 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), decoded);
            api.parseAndTrack(((String) decoded[0]).intern());
        }


        // Verify Parameters
        verifyReadRecordsParameters(fileNumber, offset, length);

        // File settings are read first because the file type and record layout decide whether the
        // read may go ahead.
        try {
            // retrieving file-settings
            DESFireFile.FileSettings fileSetting = getFileSettings(fileNumber);
            // File-Type can be Record Cyclic or Linear

            if (fileSetting == null) {
                // Missing settings end the read with a UsageException and send no record command.
                float complexToFloat = TypedValue.complexToFloat(0);
                Object[] decoded = new Object[1];
                decodeString(4063 - TextUtils.indexOf("", ""),
                        (char) (24296 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                        29 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }

            // Only cyclic and linear record files are accepted. Any other file type throws a
            // UsageException.
            if (fileSetting.type == DESFireFile.FileType.RecordCyclic || fileSetting.type == DESFireFile.FileType.RecordLinear) {
                // extracting record-file type file-settings
                DESFireFile.RecordFileSettings recordFileSetting = (DESFireFile.RecordFileSettings) fileSetting;
                // determining true nature of communication on applying access right
                CommunicationType communicationSettings = getCorrectCommunicationSettingsApplied(fileSetting, (byte) 0xbb);
                // Size and count come from the settings read just above, so they match the card's
                // state at that point.
                int recordSize = recordFileSetting.recordSize;
                int recordCount = recordFileSetting.currentNumberOfRecords;


                // actual api exchange with card
                byte[] result = readRecords(fileNumber, offset, length, recordSize, communicationSettings, recordSize * recordCount);
                return result;
            } else {
                Object[] decoded = new Object[1];
                decodeString(6592 - ImageFormat.getBitsPerPixel(0),
                        (char) (android.os.Process.myPid() >> 22),
                        45 - ExpandableListView.getPackedPositionType(0L), decoded);
                throw new UsageException(((String) decoded[0]).intern());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] decoded = new Object[1];
            decodeString((android.os.Process.myTid() >> 22) + 1160,
                    (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 60361),
                    TextUtils.indexOf("", "") + 19, decoded);
            DebugLog.reportException(((String) decoded[0]).intern());
        }

        return null;
    }

    /**
     * Utility method for formatting a T4T tag with the default 3DES key.
     */
    @Override
    public void formatT4T(final int fileNo) {
        // The overload is called with the default 24-byte 3DES key as key data and null as its
        // last argument.
        getReader = (decode + 113) % 128;
        formatT4T(fileNo, getmECBdesCipher().toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24), null);
        getReader = (decode + 91) % 128;
    }

    @Override
    public void isoSelectFile(byte[] fileid, byte fileType) {
        // Holds the id as given. Ids that are not DF names are replaced below with their reversed
        // bytes.
        byte[] fileIdBytes = fileid;
        decode = (getReader + 83) % 128;
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        Object[] decoded = new Object[1];
        decodeString((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 78,
                (char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                10 - ExpandableListView.getPackedPositionType(0L), decoded);
        String methodId = ((String) decoded[0]).intern();
        try {
            // The ISO select is allowed only when the ISO command set is active, and the check
            // runs before the null test on fileid.
            if (getCommandSet() != CommandSet.ISO) {
                Object[] d = new Object[1];
                decodeString(7204 - MotionEvent.axisFromString(""),
                        (char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                        Drawable.resolveOpacity(0, 0) + 34, d);
                String cleanedDigest = ((String) d[0]).intern();
                throw new UsageException(cleanedDigest);
            }
            // A null id is rejected here, before the length is read to build the command.
            if (fileid == null) {
                Object[] d = new Object[1];
                decodeString(TextUtils.indexOf("", "", 0) + 7452,
                        (char) (46313 - Long.signum(SystemClock.elapsedRealtime())),
                        32 - (ViewConfiguration.getScrollBarSize() >> 8), d);
                String cleanedDigest = ((String) d[0]).intern();
                throw new UsageException(cleanedDigest);
            }
            ILogger.LogLevel infoLevel = ILogger.LogLevel.INFO;
            NxpLogger logger = modulesObj.logger;
            Object[] d = new Object[1];
            decodeString(Long.signum(android.os.Process.getElapsedCpuTime()) + 7483,
                    (char) ((ViewConfiguration.getTapTimeout() >> 16) + 8265),
                    (ViewConfiguration.getWindowTouchSlop() >> 8) + 33, d);
            StringBuilder message = new StringBuilder().append(((String) d[0]).intern()).append(mUtility.toHexString(fileid));
            Object[] separator = new Object[1];
            decodeString(7518 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()),
                    (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                    View.resolveSizeAndState(0, 0, 0) + 19, separator);
            logger.log(infoLevel, methodId,
                    message.append(((String) separator[0]).intern()).append(fileType).toString());
            byte[] retVal = null;
            // Five-byte ISO 7816-4 SELECT header: CLA 00, INS A4, P1 as given, P2 0C, then the
            // length of the id.
            byte[] cmd = new byte[5];
            cmd[0] = 0x00;
            cmd[1] = (byte) 0xA4;
            cmd[2] = fileType;
            cmd[3] = (byte) 0x0C;
            // The cast keeps only the low 8 bits, so an id of 256 bytes or more gives a wrong
            // length byte.
            cmd[4] = (byte) fileid.length;
            // P1 0x04 selects by DF name; any other id is converted first
            if (fileType != (byte) 0x04) {
                fileIdBytes = mUtility.reverseBytes(fileid);
            } else {
                int counter = getReader + 77;
                decode = counter % 128;
                if (counter % 2 != 0) {
                    throw null;
                }
            }
            // The id bytes, reversed or not, follow the header, so the command is 5 plus
            // fileid.length bytes long.
            cmd = mUtility.concat(
                    cmd, fileIdBytes);
            Object[] convertedPrefix = new Object[1];
            decodeString(TextUtils.getOffsetAfter("", 0) + 7318,
                    (char) (Long.signum(SystemClock.elapsedRealtime()) - 1),
                    17 - KeyEvent.keyCodeFromString(""), convertedPrefix);
            // This log always shows the reversed id, even when the bytes sent were not reversed.
            modulesObj.logger.log(infoLevel, methodId,
                    ((String) convertedPrefix[0]).intern() + mUtility.toHexString(mUtility.reverseBytes(fileid)));
            ILogger.LogLevel debugLevel = ILogger.LogLevel.DEBUG;
            Object[] commandPrefix = new Object[1];
            decodeString(462 - Long.signum(SystemClock.elapsedRealtime()),
                    (char) (1 - Long.signum(ViewConfiguration.getZoomControlsTimeout())),
                    22 - TextUtils.indexOf("", '0', 0), commandPrefix);
            modulesObj.logger.log(debugLevel, methodId,
                    ((String) commandPrefix[0]).intern() + mUtility.toHexString(cmd));
            // Sending Command
            retVal = modulesObj.reader.transceive(cmd);
            float responseFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Object[] responsePrefix = new Object[1];
            decodeString(484 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                    (char) (56375 - TextUtils.getTrimmedLength("")),
                    (responseFraction > 0.0F ? 1 : responseFraction == 0.0F ? 0 : -1) + 20, responsePrefix);
            modulesObj.logger.log(debugLevel, methodId,
                    ((String) responsePrefix[0]).intern() + mUtility.toHexString(retVal));
            // The response is checked before any state changes, so a rejected select leaves the
            // selected file type as it was.
            DESFireUtil.invalidResponseISO(retVal);
            // The selected file type and auth status are updated only when at least the two status
            // bytes came back.
            if (retVal.length >= 2) {
                int counter = decode + 51;
                getReader = counter % 128;
                updateSelectedFileTypeAndAuthStatus(fileType);
                if (counter % 2 == 0) {
                    throw null;
                }
            }
            // After any ISO select that gets this far, no native application is counted as
            // selected.
            mSelectedApplication = -1;
            Object[] d_ = new Object[1];
            decodeString(7536 - TextUtils.getOffsetBefore("", 0),
                    (char) (TextUtils.indexOf("", "", 0, 0) + 55765),
                    29 - (ViewConfiguration.getScrollBarSize() >> 8), d_);
            String cleanedDigest_ = ((String) d_[0]).intern();
            modulesObj.logger.log(infoLevel, methodId, cleanedDigest_);

        } catch (ArrayIndexOutOfBoundsException e) {
            Object[] decoded_ = new Object[1];
            decodeString(KeyEvent.keyCodeFromString("") + 1160,
                    (char) (60361 - (ViewConfiguration.getJumpTapTimeout() >> 16)),
                    19 - TextUtils.indexOf("", ""), decoded_);
            DebugLog.reportException(((String) decoded_[0]).intern());
        }

    }

    @Override
    public byte[] isoReadBinary(int offset, int length) {
        // The helper below does the read for every card type. The branches above it only track.
        if (mType == CardType.TrackedCard) {
            int counter = getReader + 25;
            decode = counter % 128;
            AnalyticsTracker api;
            Object[] result = new Object[1];
            if (counter % 2 != 0) {
                api = AnalyticsTracker.getInstance();
                decodeString(Color.alpha(1) * 31814,
                        (char) (26016 >>> TextUtils.indexOf("", '-', 1, 0)),
                        16777287 - Color.rgb(0, 1, 0), result);
            } else {
                api = AnalyticsTracker.getInstance();
                decodeString(Color.alpha(0) + 7683,
                        (char) (TextUtils.indexOf("", '0', 0, 0) + 14762),
                        Color.rgb(0, 0, 0) + 16777287, result);
            }
            api.parseAndTrack(((String) result[0]).intern());
        } else if (mType == CardType.TrackedCardAlt) {
            getReader = (decode + 25) % 128;
            AnalyticsTracker api = AnalyticsTracker.getInstance();
            Object[] result = new Object[1];
            decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 7754,
                    (char) (-1 - TextUtils.indexOf("", '0')),
                    72 - Long.signum(SystemClock.uptimeMillis()), result);
            api.parseAndTrack(((String) result[0]).intern());
            getReader = (decode + 61) % 128;
        }
        return isoReadBinaryHelper(offset, length);
    }

    /**
     * Holds an application id and a file id, plus a flag that starts false.
     */
    public static class NativeNdefInfo {
        public static int apduExchange;
        public static int getReader;
        int appId;
        int fileid;
        boolean isInfoValid = false;

        // refreshes the cached value once every 6950598 calls
        public static int getReader() {
            // Case 0 falls through to default on purpose, so a refresh call stores the free heap
            // size and returns it. The first call, with the counter at 0, always refreshes.
            switch (getReader++ % 6950598) {
                case 0:
                    apduExchange = (int) (Runtime.getRuntime().freeMemory());
                default:
                    return apduExchange;
            }
        }
    }

    /**
     * Returns null when data is null or the auth type has no case. Otherwise the cipher picked by
     * mCurrentAuth gives the result.
     */
    public final byte[] encrypt(byte[] data) {
        byte[] encrDec = null;
        if (data != null) {
            switch (mCurrentAuth) {
                case ISO: {
                    // ISO authentication uses tripleDes here, not the native routine.
                    encrDec = tripleDes(data, DESFireConstants.CipherMode.ENCRYPT);
                    decode = (getReader + 63) % 128;
                    break;
                }
                case AES: {
                    encrDec = aes(data, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                }
                // Native mode logs an info line before each encryption and then uses
                // tripleDesNative.
                case Native: {
                    NxpLogger logger = modulesObj.logger;
                    ILogger.LogLevel infoLevel = ILogger.LogLevel.INFO;
                    Object[] methodId = new Object[1];
                    decodeString(10561 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                            (char) (-1 - TextUtils.indexOf("", '0')),
                            8 - Drawable.resolveOpacity(0, 0), methodId);
                    String methodName = ((String) methodId[0]).intern();
                    Object[] message = new Object[1];
                    decodeString(Long.signum(SystemClock.uptimeMillis()) + 10568,
                            (char) (-16777216 - Color.rgb(0, 0, 0)),
                            16 - ExpandableListView.getPackedPositionChild(0L), message);
                    logger.log(infoLevel, methodName, ((String) message[0]).intern());
                    encrDec = tripleDesNative(data, DESFireConstants.CipherMode.ENCRYPT);
                    break;
                }
                // An auth type with no case here returns null without logging.
                default:
                    decode = (getReader + 103) % 128;
                    return null;
            }
        } else {
            // Null input is reported as invalid input instead of thrown, and encrDec stays null.
            float complexToFloat = TypedValue.complexToFloat(0);
            float maxVolume = AudioTrack.getMaxVolume();
            Object[] decoded = new Object[1];
            decodeString(5096 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                    (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                    23 - KeyEvent.getDeadChar(0, 0), decoded);
            DebugLog.reportInvalidInput(((String) decoded[0]).intern());
        }
        return encrDec;
    }
}
