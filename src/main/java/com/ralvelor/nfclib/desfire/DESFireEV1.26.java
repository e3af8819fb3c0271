package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

/**
 * Sends DESFire EV1 commands through the reader. It wraps each command according to its
 * communication type, splits it into frames, collects the reply frames, then decrypts and checks
 * the response for integrity. The MAC or CRC method depends on the current authentication type.
 */
class DESFireEV1 implements IDESFireEV1 {

    private static final byte[] classNameBytes = null;
    private static int decodeState;
    private static int readerState;
    /**
     * This is the frame size handed to getFrameDESFireEV1. setConfigurationByte may raise it to 62
     * or 124.
     */
    int maxAPDULength = 60;
    IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
    boolean mIsAuthenticated = false;
    IDESFireEV1.CommandSet mCmdSet = IDESFireEV1.CommandSet.Native;
    final CustomModules modulesObj;
    final IUtility mUtility;

    @Override
    public void setCommandSet(IDESFireEV1.CommandSet cmdSet) {
        decodeState = (readerState + 65) % 128;
        this.mCmdSet = cmdSet;
        if (decodeState % 2 != 0) {
            throw null;
        }
    }

    public void setCurrentAuth(IDESFireEV1.AuthType authType) {
        int counter = decodeState;
        int next = counter + 47;
        readerState = next % 128;
        this.mCurrentAuth = authType;
        if (next % 2 == 0) {
            int unused = 81 / 0;
        }
        counter += 79;
        readerState = counter % 128;
    }

    @Override
    public void setConfigurationByte(EV1PICCConfigurationSettings settings) {
        try {
            try {
                NxpLogger logger = modulesObj.logger;
                ILogger.LogLevel level = ILogger.LogLevel.Info;
                Object[] tagOut = new Object[1];
                decodeString((ViewConfiguration.getTapTimeout() >> 16) + 78, (char) TextUtils.indexOf("", ""),
                        View.resolveSizeAndState(0, 0, 0) + 10, tagOut);
                String tag = ((String) tagOut[0]).intern();
                StringBuilder message = new StringBuilder();
                Object[] prefixOut = new Object[1];
                decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 9596,
                        (char) (21635 - View.MeasureSpec.makeMeasureSpec(0, 0)),
                        33 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), prefixOut);
                message.append(((String) prefixOut[0]).intern());
                IUtility utility = CustomModules.getUtility();
                message.append(((Utilities) utility).toHexString(settings.toByteArray()));
                logger.log(level, tag, message.toString());

                // The configuration is sent enciphered, so an authenticated session is required
                // first. Without one a UsageException is thrown before anything is sent.
                if (!mIsAuthenticated) {
                    int errorOffset = TextUtils.indexOf("", '0', 0) + 9630;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Object[] errorOut = new Object[1];
                    decodeString(errorOffset, (char) (1 - Long.signum(uptimeMillis)),
                            48 - (ViewConfiguration.getScrollBarSize() >> 8), errorOut);
                    throw new UsageException(((String) errorOut[0]).intern());
                }

                // The first byte of the prepared data is the option and goes into the command
                // header. The remaining bytes are the enciphered payload. If settings produce an
                // empty array, indexing it throws and ends up in the handler below.
                byte[] configData = addDelegatedApplicationMacForDesFireEV2(settings, settings.toByteArray());
                byte option = configData[0];
                DESFireCommand command = new DESFireCommand((byte) 92, new byte[]{option},
                        Arrays.copyOfRange(configData, 1, configData.length),
                        IDESFireEV1.CommunicationType.Enciphered, getCommandSet());
                // Option 2 switches the command to ISO 9797 method 2 padding. Other options keep
                // the command's default padding.
                if (option == 2) {
                    command.paddingMethod = ICryptoGram.PaddingMethod.Iso9797Method2;
                } else {
                    decodeState = (readerState + 77) % 128;
                }

                // The reply to this command is expected MACed even though the command itself is
                // sent enciphered.
                DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, getCommandSet());
                transceive(command, response);
                response.invalidResponse();

                Object[] classNameOut = new Object[1];
                decodeClassName(classNameBytes[39], classNameBytes[51], classNameBytes[51], classNameOut);
                if (Class.forName((String) classNameOut[0]).isInstance(settings)) {
                    int counter = readerState + 29;
                    int next = counter % 128;
                    decodeState = next;
                    byte[] userDefinedATS = settings.userDefinedATS;
                    if (counter % 2 != 0) {
                        int unused = 29 / 0;
                    }
                    // A user defined ATS announcing a larger frame size allows longer APDUs
                    if (userDefinedATS != null && userDefinedATS[1] == 119) {
                        next += 17;
                        readerState = next % 128;
                        if (next % 2 == 0) {
                            maxAPDULength = 62;
                        } else {
                            maxAPDULength = 124;
                        }
                    }
                }

                NxpLogger endLogger = modulesObj.logger;
                Object[] endTagOut = new Object[1];
                decodeString((ViewConfiguration.getTouchSlop() >> 8) + 78, (char) View.resolveSizeAndState(0, 0, 0),
                        10 - KeyEvent.getDeadChar(0, 0), endTagOut);
                String endTag = ((String) endTagOut[0]).intern();
                int endOffset = 9677 - (android.os.Process.myPid() >> 22);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                char endKey = (char) (15215 - Long.signum(zoomControlsTimeout));
                float maxVolume = AudioTrack.getMaxVolume();
                int endLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 35;
                Object[] endOut = new Object[1];
                decodeString(endOffset, endKey, endLength, endOut);
                endLogger.log(level, endTag, ((String) endOut[0]).intern());
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                Object[] errorOut = new Object[1];
                decodeString(1159 - TextUtils.indexOf("", '0', 0), (char) (60361 - TextUtils.indexOf("", "", 0, 0)),
                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 19, errorOut);
                DebugLog.logUsageError(((String) errorOut[0]).intern());
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sends the command and fills the response. An integrity failure in the reply throws a
     * SecurityException after it is logged.
     */
    public void transceive(DESFireCommand command, DESFireResponse response) {
        decodeState = (readerState + 41) % 128;
        int tagOffset = 77 - ExpandableListView.getPackedPositionChild(0L);
        char tagKey = (char) View.MeasureSpec.getMode(0);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        Object[] tagOut = new Object[1];
        decodeString(tagOffset, tagKey, 11 - Long.signum(zoomControlsTimeout), tagOut);
        String tag = ((String) tagOut[0]).intern();
        switch (command.mComType) {
            case Enciphered:
                encrypt(command);
                break;
            case MACed:
                command.mMAC = calcMAC(command);
                break;
            case Plain:
                // The MAC is computed under non-native authentication once authenticated, but the
                // returned value is not stored on the command.
                if (mCurrentAuth != IDESFireEV1.AuthType.Native && mIsAuthenticated) {
                    calcMAC(command);
                }
                break;
            default:
                break;
        }
        // The command is split into frames of at most maxAPDULength bytes. Every reply is added to
        // the response. Sending stops early once a reply is not a valid response, and any
        // remaining frames are never sent.
        while (command.hasAdditionalFrame()) {
            byte[] frame = command.getFrameDESFireEV1(maxAPDULength);
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.Debug;
            StringBuilder sentLabel = new StringBuilder();
            Object[] sentOut = new Object[1];
            decodeString(KeyEvent.keyCodeFromString("") + 461, (char) View.MeasureSpec.getMode(0),
                    23 - KeyEvent.getDeadChar(0, 0), sentOut);
            sentLabel.append(((String) sentOut[0]).intern());
            logger.log(level, tag, LogFormatter.format(this.mUtility, frame, sentLabel));
            byte[] reply = modulesObj.reader.transceive(frame);
            NxpLogger replyLogger = modulesObj.logger;
            StringBuilder replyLabel = new StringBuilder();
            Object[] replyOut = new Object[1];
            decodeString(484 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                    (char) (TextUtils.getOffsetAfter("", 0) + 56375),
                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 20, replyOut);
            replyLabel.append(((String) replyOut[0]).intern());
            replyLogger.log(level, tag, LogFormatter.format(this.mUtility, reply, replyLabel));
            response.addFrame(reply);
            if (!DESFireUtil.isValidResponse(reply, mCmdSet)) {
                break;
            }
        }
        // Further frames are requested for as long as the response reports more data. Each reply
        // is added in arrival order.
        while (response.hasAdditionalFrame()) {
            byte[] frame = response.additionalFrame();
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.Debug;
            StringBuilder sentLabel = new StringBuilder();
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int sentOffset = 10009 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
            char sentKey = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
            long frameZoomTimeout = ViewConfiguration.getZoomControlsTimeout();
            Object[] sentOut = new Object[1];
            decodeString(sentOffset, sentKey, Long.signum(frameZoomTimeout) + 32, sentOut);
            sentLabel.append(((String) sentOut[0]).intern());
            logger.log(level, tag, LogFormatter.format(this.mUtility, frame, sentLabel));
            byte[] reply = modulesObj.reader.transceive(frame);
            NxpLogger replyLogger = modulesObj.logger;
            StringBuilder replyLabel = new StringBuilder();
            Object[] replyOut = new Object[1];
            decodeString(10041 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    (char) ((ViewConfiguration.getTapTimeout() >> 16) + 10806),
                    30 - (byte) KeyEvent.getModifierMetaStateMask(), replyOut);
            replyLabel.append(((String) replyOut[0]).intern());
            replyLogger.log(level, tag, LogFormatter.format(this.mUtility, reply, replyLabel));
            response.addFrame(reply);
        }
        NxpLogger logger = modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.Info;
        int doneOffset = (ViewConfiguration.getPressedStateDuration() >> 16) + 10072;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        char doneKey = (char) (Long.signum(globalActionKeyTimeout) + 6531);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        Object[] doneOut = new Object[1];
        decodeString(doneOffset, doneKey, 18 - Long.signum(elapsedCpuTime), doneOut);
        logger.log(level, tag, ((String) doneOut[0]).intern());
        byte[] data = response.mData;
        // Null or empty data returns before decryption, so no CRC or MAC check runs for such a
        // response.
        if (data == null || data.length == 0) {
            return;
        }
        switch (response.mComType) {
            case Enciphered: {
                // Decryption replaces mData before any padding or CRC is stripped, so every length
                // below refers to the decrypted bytes.
                response.mData = decrypt(response.mData);
                NxpLogger decryptedLogger = modulesObj.logger;
                StringBuilder decryptedLabel = new StringBuilder();
                Object[] decryptedOut = new Object[1];
                decodeString(10089 - Gravity.getAbsoluteGravity(0, 0),
                        (char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
                        16 - ExpandableListView.getPackedPositionChild(0L), decryptedOut);
                decryptedLabel.append(((String) decryptedOut[0]).intern());
                decryptedLogger.log(level, tag, LogFormatter.format(this.mUtility, response.mData, decryptedLabel));
                int length = response.mData.length;
                int commandCode = command.getCommand();
                // Responses to these three command codes are cut by padding rules. All other
                // enciphered responses only lose trailing zeros.
                if (commandCode != -67
                        && (readerState = (decodeState + 93) % 128) >= 0
                        && command.getCommand() != -69 && command.getCommand() != 81) {
                    // Drop the trailing zero bytes of the decrypted data
                    if (length != 0) {
                        decodeState = (readerState + 53) % 128;
                        if (length > 2 && response.mData[length - 2] == 0) {
                            // Only runs when the byte before the last is zero, and the last byte
                            // is always dropped. For example, [A, B, 0, 0, X] scans back to B and
                            // keeps [A, B]. If all those bytes are zero, it stops at two bytes.
                            for (; length > 2; length--) {
                                if (response.mData[length - 2] != 0) {
                                    length--;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // Strip the padding behind the expected data and its CRC
                    int crcLength = mCurrentAuth == IDESFireEV1.AuthType.Native ? 2 : 4;
                    int expectedLength = response.mExpectedDataLength;
                    // The value -1 means no expected length was set, so only the CRC limits how
                    // far the padding scan may go.
                    if (expectedLength == -1) {
                        expectedLength = 0;
                    }
                    ICryptoGram.PaddingMethod paddingMethod = response.paddingMethod;
                    int paddingByte;
                    // Under ISO 9797 method 2 the marker byte alone ends the data, so the expected
                    // length and CRC bounds are dropped. The value -128 is 0x80 as a signed byte.
                    if (paddingMethod == ICryptoGram.PaddingMethod.Iso9797Method2) {
                        paddingByte = -128;
                        crcLength = 0;
                        expectedLength = 0;
                    } else {
                        paddingByte = 0;
                    }
                    if (length != 0) {
                        if (paddingMethod == ICryptoGram.PaddingMethod.Iso9797Method2) {
                            // The scan cuts at the last 0x80 marker byte, dropping the marker and
                            // everything after it. For example, [D1, D2, 0x80, 0, 0] keeps [D1,
                            // D2]. With no marker present, the length falls to zero and the data
                            // ends up empty.
                            while (length > expectedLength + crcLength) {
                                readerState = (decodeState + 89) % 128;
                                length--;
                                if (response.mData[length] == paddingByte) {
                                    break;
                                }
                            }
                        } else {
                            // Walks back over zero padding but never shrinks the data below the
                            // expected data plus its CRC.
                            while (length > expectedLength + crcLength) {
                                length--;
                                if (response.mData[length] != paddingByte) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Keeps only the first length bytes, as computed by whichever stripping branch
                // ran.
                response.mData = Arrays.copyOfRange(response.mData, 0, length);
                NxpLogger strippedLogger = modulesObj.logger;
                ILogger.LogLevel strippedLevel = ILogger.LogLevel.Info;
                StringBuilder strippedLabel = new StringBuilder();
                int strippedOffset = 10106 - Drawable.resolveOpacity(0, 0);
                float pointLength = PointF.length(0.0F, 0.0F);
                char strippedKey = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                int strippedLength = 37 - android.os.Process.getGidForName("");
                Object[] strippedOut = new Object[1];
                decodeString(strippedOffset, strippedKey, strippedLength, strippedOut);
                strippedLabel.append(((String) strippedOut[0]).intern());
                strippedLogger.log(strippedLevel, tag, LogFormatter.format(this.mUtility, response.mData, strippedLabel));
                // Under native authentication the CRC16 must hold over the stripped data. Its two
                // CRC bytes are then removed. A mismatch is logged and raised as a
                // SecurityException.
                if (mCurrentAuth == IDESFireEV1.AuthType.Native) {
                    if (this.mUtility.checkCrc16(response.mData)) {
                        length -= 2;
                        response.mData = Arrays.copyOfRange(response.mData, 0, length);
                        return;
                    }
                    int errorOffset = 10143 - TextUtils.lastIndexOf("", '0', 0);
                    char errorKey = (char) (49496 - Color.argb(0, 0, 0, 0));
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    Object[] errorOut = new Object[1];
                    decodeString(errorOffset, errorKey, Long.signum(packedPositionForChild) + 17, errorOut);
                    String integrityError = ((String) errorOut[0]).intern();
                    DebugLog.logIntegrityError(integrityError);
                    throw new java.lang.SecurityException(integrityError);
                }
                byte[] decrypted = response.mData;
                if (decrypted.length > 0) {
                    IUtility utility = this.mUtility;
                    // The CRC32 runs over the data without its last four bytes, then the SW2
                    // status byte, then those four bytes. So the status byte is covered by the
                    // check even though it is not part of the data.
                    byte[][] crcInput = new byte[3][];
                    crcInput[0] = Arrays.copyOfRange(decrypted, 0, decrypted.length - 4);
                    crcInput[1] = new byte[]{response.mSW2};
                    byte[] current = response.mData;
                    crcInput[2] = Arrays.copyOfRange(current, current.length - 4, current.length);
                    if (utility.checkCrc32(utility.concat(crcInput))) {
                        length -= 4;
                        response.mData = Arrays.copyOfRange(response.mData, 0, length);
                        return;
                    }
                    int errorOffset = (ViewConfiguration.getPressedStateDuration() >> 16) + 10144;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    char errorKey = (char) (Long.signum(elapsedRealtime) + 49495);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    Object[] errorOut = new Object[1];
                    decodeString(errorOffset, errorKey, 16 - Long.signum(packedPositionForGroup), errorOut);
                    String integrityError = ((String) errorOut[0]).intern();
                    DebugLog.logIntegrityError(integrityError);
                    throw new java.lang.SecurityException(integrityError);
                }
                int expectedLength = response.mExpectedDataLength;
                if (expectedLength != -1) {
                    if (expectedLength == 0 && command.getCommand() == -69) {
                        byte[] current = response.mData;
                        response.mExpectedDataLength = current.length - 4;
                        response.mData = Arrays.copyOfRange(current, 0, response.mExpectedDataLength);
                        return;
                    }
                    byte[] current = response.mData;
                    if (current.length == response.mExpectedDataLength) {
                        response.mData = Arrays.copyOfRange(current, 0, response.mExpectedDataLength);
                        return;
                    }
                    Object[] errorOut = new Object[1];
                    decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 10161,
                            (char) (54646 - View.MeasureSpec.makeMeasureSpec(0, 0)), Color.alpha(0) + 28, errorOut);
                    String integrityError = ((String) errorOut[0]).intern();
                    DebugLog.logIntegrityError(integrityError);
                    throw new java.lang.SecurityException(integrityError);
                }
                break;
            }
            case MACed: {
                byte[] macedData = response.mData;
                int expectedLength = response.mExpectedDataLength;
                // A failed MAC check is tolerated only under the ISO command set, when SW1 is not
                // 0x91 and the length matches neither expected-8 nor expected-4. Every other MACed
                // response must pass checkMAC, or a SecurityException is thrown.
                if ((macedData.length != expectedLength - 8 && macedData.length != expectedLength - 4
                        && getCommandSet() == IDESFireEV1.CommandSet.ISO && (response.mSW1 & 0xff) != 145)
                        || checkMAC(response)) {
                    break;
                }
                Object[] errorOut = new Object[1];
                decodeString(10188 - (android.os.Process.myTid() >> 22), (char) TextUtils.indexOf("", "", 0),
                        (android.os.Process.myPid() >> 22) + 11, errorOut);
                String integrityError = ((String) errorOut[0]).intern();
                DebugLog.logIntegrityError(integrityError);
                throw new java.lang.SecurityException(integrityError);
            }
            case Plain:
                // Plain responses are MAC-checked only under the same condition that made the
                // command side compute a MAC.
                if (mCurrentAuth != IDESFireEV1.AuthType.Native && mIsAuthenticated && !checkMAC(response)) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int errorOffset = 10189 - Long.signum(uptimeMillis);
                    char errorKey = (char) Color.argb(0, 0, 0, 0);
                    Object[] errorOut = new Object[1];
                    decodeString(errorOffset, errorKey, (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 11, errorOut);
                    String integrityError = ((String) errorOut[0]).intern();
                    DebugLog.logIntegrityError(integrityError);
                    throw new java.lang.SecurityException(integrityError);
                }
                break;
            default:
                break;
        }
    }
}
