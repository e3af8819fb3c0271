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
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

// DESFire EV1 card operations: native authentication and MAC calculation for outgoing commands.
class DESFireEV1 implements IDESFireEV1 {

    private static final byte[] classNameBytes = null;
    private static int decodeState;
    private static int readerState;

    IKeyData sessionKey = null;
    final CustomModules modulesObj;
    final IUtility mUtility;
    final ICrypto mCrypto;

    AuthType mCurrentAuth = AuthType.Native;

    byte[] mIV = null;

    boolean mIsAuthenticated = false;

    CommandSet mCmdSet = CommandSet.Native;

    public void authenticateNative(int mCurrentKeyNo, KeyType cardKeyType, IKeyData cardKey, AuthType authType) {
        try {
            byte[] randomB = null;

            long elapsedRealtime = SystemClock.elapsedRealtime();
            Object[] decoded = new Object[1];
            decodeString((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 77, (char) (TextUtils.lastIndexOf("", '0', 0) + 1), (ViewConfiguration.getPressedStateDuration() >> 16) + 10, decoded);
            String tag = ((String) decoded[0]).intern();

            decoded = new Object[1];
            decodeString(351 - TextUtils.lastIndexOf("", '0', 0), (char) KeyEvent.getDeadChar(0, 0), (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38, decoded);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.formatNumber(mCurrentKeyNo, (String) decoded[0], new StringBuilder()));

            byte[] randomA = mCrypto.generateRandom(8);

            switch ( getCommandSet() )
            {

                case Native:
                    decoded = new Object[1];
                    decodeString(MotionEvent.axisFromString("") + 391, (char) View.MeasureSpec.getSize(0), KeyEvent.normalizeMetaState(0) + 27, decoded);
                    modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                    byte[] data = new byte[1];
                    data[0] = (byte) mCurrentKeyNo;
                    byte command = (byte) (10);
                    randomB = sendCommandAndGenerateRandomNumberB(mUtility.prependCommand(command, data), authType, cardKeyType, cardKey);

                    break;
                case ISO:
                    decoded = new Object[1];
                    decodeString(Color.alpha(0) + 390, (char) (ViewConfiguration.getScrollDefaultDelay() >> 16), TextUtils.getOffsetBefore("", 0) + 27, decoded);
                    modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                    byte[] data1 = new byte[0];
                    randomB = sendCommandAndGenerateRandomNumberB(data1, authType, cardKeyType, cardKey);

                    break;

                default:
                    break;
            }

            // rotate RndB left by one byte
            byte[] rotatedB = mUtility.rotateLeft(randomB);

            byte[] decryptedB = mUtility.combine(randomA, rotatedB);

            decoded = new Object[1];
            decodeString(TextUtils.indexOf("", "", 0, 0) + 417, (char) (ViewConfiguration.getJumpTapTimeout() >> 16), 5 - (ViewConfiguration.getEdgeSlop() >> 16), decoded);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String) decoded[0]).intern(), mUtility.toHexString(randomB));

            byte[] encryptedB = tripleDesNative(decryptedB, DESFireConstants.CipherMode.ENCRYPT);

            float scrollFriction = ViewConfiguration.getScrollFriction();
            decoded = new Object[1];
            decodeString(422 - Color.argb(0, 0, 0, 0), (char) (-1 - ExpandableListView.getPackedPositionChild(0L)), (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 11, decoded);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, ((String) decoded[0]).intern(), mUtility.toHexString(encryptedB));

            byte[] response = null;

            switch ( getCommandSet() )
            {

                case Native:
                    decoded = new Object[1];
                    decodeString(Color.blue(0) + 434, (char) (30662 - Color.blue(0)), 27 - (ViewConfiguration.getTouchSlop() >> 8), decoded);
                    modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                    byte command_a = (byte) (0xaf);
                    byte[] data_a = mUtility.prependCommand(command_a, encryptedB);

                    decoded = new Object[1];
                    decodeString((ViewConfiguration.getWindowTouchSlop() >> 8) + 461, (char) (ViewConfiguration.getWindowTouchSlop() >> 8), TextUtils.lastIndexOf("", '0', 0, 0) + 24, decoded);
                    modulesObj.logger.log(ILogger.LogLevel.VERBOSE, tag, LogFormatter.formatHex(mUtility, data_a, new StringBuilder().append(((String) decoded[0]).intern())));

                    response = modulesObj.reader.transceive(data_a);
                    decoded = new Object[1];
                    decodeString(484 - TextUtils.getCapsMode("", 0, 0), (char) (MotionEvent.axisFromString("") + 56376), 20 - ExpandableListView.getPackedPositionGroup(0L), decoded);
                    modulesObj.logger.log(ILogger.LogLevel.VERBOSE, tag, LogFormatter.formatHex(mUtility, response, new StringBuilder().append(((String) decoded[0]).intern())));

                    DESFireUtil.invalidResponse(response);
                    response = Arrays.copyOfRange(response, 1, response.length);

                    break;
                case ISO:

                    byte[] command_b = mUtility.concatThree(new byte[0], encryptedB, new byte[0]);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    decoded = new Object[1];
                    decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 461, (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)), Gravity.getAbsoluteGravity(0, 0) + 23, decoded);
                    modulesObj.logger.log(ILogger.LogLevel.VERBOSE, tag, LogFormatter.formatHex(mUtility, command_b, new StringBuilder().append(((String) decoded[0]).intern())));

                    response = modulesObj.reader.transceive(command_b);
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    decoded = new Object[1];
                    decodeString(TextUtils.getTrimmedLength("") + 484, (char) (56375 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), 21 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), decoded);
                    modulesObj.logger.log(ILogger.LogLevel.VERBOSE, tag, LogFormatter.formatHex(mUtility, response, new StringBuilder().append(((String) decoded[0]).intern())));

                    DESFireUtil.invalidResponseISO(response);
                    response = Arrays.copyOfRange(response, 0, response.length - 2);

                    break;

                default:
                    long uptimeMillis = SystemClock.uptimeMillis();
                    decoded = new Object[1];
                    decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 504, (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 31675), (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 19, decoded);
                    DebugLog.reportError(((String) decoded[0]).intern());
                    return;
            }

            byte[] _response = tripleDesNative(response, DESFireConstants.CipherMode.ENCRYPT);
            byte[] expRespBytes = mUtility.rotateLeft(randomA);

            {
                int readerSum = readerState + 47;
                decodeState = readerSum % 128;
                boolean responseMatches;
                if (readerSum % 2 != 0) {
                    responseMatches = Arrays.equals(expRespBytes, _response);
                    int trap = 53 / 0;
                } else {
                    responseMatches = Arrays.equals(expRespBytes, _response);
                }
                if(!responseMatches)
                {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    decoded = new Object[1];
                    decodeString(523 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) TextUtils.getOffsetAfter("", 0), (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 26, decoded);
                    DebugLog.reportAuthenticationError(((String) decoded[0]).intern());
                    return;
                }
            }

            byte[] tmpIV = new byte[8 * 3];

            if (cardKeyType == KeyType.DES) {
                System.arraycopy(randomA, 0, tmpIV, 0, 4);
                System.arraycopy(randomB, 0, tmpIV, 4, 4);
                System.arraycopy(randomA, 0, tmpIV, 8, 4);
                System.arraycopy(randomB, 0, tmpIV, 12, 4);
                System.arraycopy(Arrays.copyOfRange(tmpIV, 0, 8), 0, tmpIV, 16, 8);


            } else {

                System.arraycopy(randomA, 0, tmpIV, 0, 4);
                System.arraycopy(randomB, 0, tmpIV, 4, 4);
                System.arraycopy(randomA, 0 + 4, tmpIV, 8, 4);
                System.arraycopy(randomB, 0 + 4, tmpIV, 12, 4);
                System.arraycopy(Arrays.copyOfRange(tmpIV, 0, 8), 0, tmpIV, 16, 8);

            }

            Arrays.fill(mIV, (byte) 0);

            sessionKey = getmECBdesCipher().toKeyData(tmpIV);

            float complexToFloat = TypedValue.complexToFloat(0);
            decoded = new Object[1];
            decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 550, (char) (18465 - KeyEvent.normalizeMetaState(0)), 30 - Color.argb(0, 0, 0, 0), decoded);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

            mIsAuthenticated = true;
            decodeState = (readerState + 23) % 128;

        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }

    }

    public byte[] calcMAC(DESFireCommand cmd) {

        byte[] mac = new byte[0];

        switch (mCurrentAuth) {
            case Native:
                byte[] data = cmd.mData;
                if(data == null)
                    return null;
                mac = generateCMACNative(data);
                break;
            case ISO: {
                if (cmd.mCmdSet == CommandSet.Native) {
                    mac = generateCMACISO(mUtility.concat(cmd.mHeader, cmd.mData));
                } else if (cmd.mHeader.length > 5 && cmd.mCmdSet == CommandSet.ISO) {
                    int readerSum = readerState + 59;
                    decodeState = readerSum % 128;
                    if( readerSum % 2 != 0)
                    {
                        byte[][] parts = new byte[3][];
                        parts[1] = Arrays.copyOfRange(cmd.mHeader, 5, cmd.mHeader.length);
                        parts[0] = cmd.mData;
                        mac = generateCMACISO(mUtility.prependCommandToAll(cmd.getCommand(), parts));
                    }
                    else
                    {
                        byte[][] parts = new byte[2][];
                        parts[0] = Arrays.copyOfRange(cmd.mHeader, 5, cmd.mHeader.length);
                        parts[1] = cmd.mData;
                        mac = generateCMACISO(mUtility.prependCommandToAll(cmd.getCommand(), parts));
                    }
                }
                else if( cmd.mHeader.length <= 5 )
                {
                    int decodeSum = decodeState + 5;
                    readerState = decodeSum % 128;
                    if(decodeSum % 2 == 0){
                        throw null;
                    }
                    if (cmd.mCmdSet == CommandSet.ISO) {
                        int readerSum = readerState + 45;
                        decodeState = readerSum % 128;
                        if (readerSum % 2 != 0) {
                            generateCMACISO(mUtility.prependCommand(cmd.getCommand(), cmd.mData));
                            throw null;
                        }
                        mac = generateCMACISO(mUtility.prependCommand(cmd.getCommand(), cmd.mData));
                    }
                }

                Object[] decoded = new Object[1];
                decodeString((KeyEvent.getMaxKeyCode() >> 16) + 10199, (char) View.MeasureSpec.getMode(0), 5 - Drawable.resolveOpacity(0, 0), decoded);
                String headerTag = ((String) decoded[0]).intern();
                StringBuilder builder = new StringBuilder();
                float complexToFloat = TypedValue.complexToFloat(0);
                decoded = new Object[1];
                decodeString(10204 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), (char) (44444 - View.resolveSize(0, 0)), 10 - (android.os.Process.getThreadPriority(0) + 20 >> 6), decoded);
                IUtility utility = LogFormatter.appendText((String) decoded[0], builder);
                byte[] headerAndData = mUtility.concat(cmd.mHeader, cmd.mData);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, headerTag, LogFormatter.formatBytes((Utilities) utility, headerAndData, builder));

                float minVolume = AudioTrack.getMinVolume();
                decoded = new Object[1];
                decodeString(-16767017 - Color.rgb(0, 0, 0), (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), 5 - (ViewConfiguration.getTapTimeout() >> 16), decoded);
                String macTag = ((String) decoded[0]).intern();
                StringBuilder builder1 = new StringBuilder();
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                decoded = new Object[1];
                decodeString((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 10214, (char) Color.blue(0), 17 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, macTag, LogFormatter.formatBytes((Utilities) LogFormatter.appendText((String) decoded[0], builder1), mac, builder1));

                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                decoded = new Object[1];
                decodeString((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 10198, (char) Color.green(0), 4 - TextUtils.indexOf("", '0', 0, 0), decoded);
                String ivTag = ((String) decoded[0]).intern();
                StringBuilder builder2 = new StringBuilder();
                decoded = new Object[1];
                decodeString(View.resolveSize(0, 0) + 10230, (char) (View.resolveSize(0, 0) + 42260), 23 - Color.blue(0), decoded);
                IUtility utility1 = LogFormatter.appendText((String) decoded[0], builder2);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, ivTag, LogFormatter.formatBytes((Utilities) utility1, mIV, builder2));

                mIV = mac;

                break;
            }
            case AES: {

                Object[] decoded = new Object[1];
                decodeString(10198 - MotionEvent.axisFromString(""), (char) (ViewConfiguration.getScrollBarSize() >> 8), 5 - Color.blue(0), decoded);
                String tag = ((String) decoded[0]).intern();

                decoded = new Object[1];
                decodeString(10514 - TextUtils.indexOf("", '0', 0), (char) (ImageFormat.getBitsPerPixel(0) + 1), TextUtils.getOffsetAfter("", 0) + 24, decoded);
                modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) decoded[0]).intern());

                if (cmd.mCmdSet == CommandSet.Native) {
                    mac = generateCMACAES(mUtility.concat(cmd.mHeader, cmd.mData));
                } else if (cmd.mHeader.length > 5 && cmd.mCmdSet == CommandSet.ISO) {
                    byte[][] parts = new byte[2][];
                    parts[0] = Arrays.copyOfRange(cmd.mHeader, 5, cmd.mHeader.length);
                    parts[1] = cmd.mData;
                    mac = generateCMACAES(mUtility.prependCommandToAll(cmd.getCommand(), parts));
                    decodeState = (readerState + 63) % 128;
                } else if (cmd.mHeader.length <= 5 && cmd.mCmdSet == CommandSet.ISO) {
                    mac = generateCMACAES(mUtility.prependCommand(cmd.getCommand(), cmd.mData));
                }

                // the full CMAC becomes the next IV
                mIV = mac;

                // only the first 8 bytes are returned as MAC
                mac = Arrays.copyOfRange(mac, 0, 8);

                break;
            }

            default:

                break;
        }

        return mac;
    }
}
