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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Card commands for one DESFire EV1 tag. Each command method checks its arguments, builds a
 * DESFireCommand, sends it through transceive and checks the reply before it logs success.
 */
class DESFireEV1 implements IDESFireEV1
{

    // Counters driving the branch checks spread through the methods.
    private static int decode;
    private static int getReader;
    /**
     * Selects the cipher that decrypt uses. It starts as Native.
     */
    IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;

    final CustomModules modulesObj;
    final IUtility mUtility;

    @Override
    public void credit(int fileNumber, int value, IDESFireEV1.CommunicationType cryptoType) {
        int counter = getReader + 5;
        decode = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        try {
            // A negative amount raises UsageException before anything is sent to the card. Zero
            // passes this check.
            if (value < 0) {
                int offset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 5718;
                long threadTime = SystemClock.currentThreadTimeMillis();
                char key = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 26612);
                int length = ExpandableListView.getPackedPositionGroup(0L) + 56;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            // Only the low seven bits are range-checked. 0x83 passes as file 3, while 32 (0x20) is
            // refused.
            if ((fileNumber & 0x7f) > 31) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int offset = 4531 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                char key = (char) (57708 - ExpandableListView.getPackedPositionChild(0L));
                int length = TextUtils.getCapsMode("", 0, 0) + 63;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.INFO;
            int tagOffset = 78 - ExpandableListView.getPackedPositionGroup(0L);
            char tagKey = (char) TextUtils.indexOf("", "", 0, 0);
            int tagLength = 58 - AndroidCharacter.getMirror('0');
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int offset1 = Color.blue(0) + 5774;
            long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char key1 = (char) (48911 - (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1));
            int length1 = 28 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            Object[] out1 = new Object[1];
            decodeString(offset1, key1, length1, out1);
            StringBuilder builder1 = builder.append(((String) out1[0]).intern()).append(fileNumber);
            int offset2 = Gravity.getAbsoluteGravity(0, 0) + 5802;
            char key2 = (char) TextUtils.indexOf("", "");
            int length2 = 8 - (ViewConfiguration.getEdgeSlop() >> 16);
            Object[] out2 = new Object[1];
            decodeString(offset2, key2, length2, out2);
            StringBuilder builder2 = builder1.append(((String) out2[0]).intern()).append(value);
            int offset3 = 5059 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            char key3 = (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
            int length3 = Color.green(0) + 20;
            Object[] out3 = new Object[1];
            decodeString(offset3, key3, length3, out3);
            logger.log(level, tag, builder2.append(((String) out3[0]).intern()).append(cryptoType.name()).toString());
            // The cast keeps the whole low byte, so bit 7 of fileNumber is still sent. For
            // example, 0x83 passes the check above as 3 but goes out as 0x83.
            byte[] data = {(byte) fileNumber};
            // The amount always goes out as exactly four bytes, in whatever byte order intToBytes
            // produces.
            byte[] u = mUtility.intToBytes(value, 4);
            IDESFireEV1.CommandSet commandSet = getCommandSet();
            // Command code 0x0C, with the file number as header data and the four amount bytes as
            // payload, sent in the caller's communication mode.
            DESFireCommand command = new DESFireCommand((byte) 0x0C, data, u, cryptoType, commandSet);
            // The reply is always read as plain, whatever mode the command was sent in.
            IDESFireEV1.CommunicationType responseType = IDESFireEV1.CommunicationType.Plain;
            IDESFireEV1.CommandSet responseCommandSet = getCommandSet();
            DESFireResponse response = new DESFireResponse(responseType, responseCommandSet);
            transceive(command, response);
            // The reply is checked right after the exchange, so the success line below is logged
            // only when invalidResponse returns normally.
            response.invalidResponse();
            NxpLogger logger1 = modulesObj.logger;
            int offset4 = Color.green(0) + 78;
            float pointLength = PointF.length(0.0F, 0.0F);
            char key4 = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
            int length4 = 10 - (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1);
            Object[] out4 = new Object[1];
            decodeString(offset4, key4, length4, out4);
            String tag1 = ((String) out4[0]).intern();
            int offset5 = 5810 - View.MeasureSpec.getMode(0);
            char key5 = (char) (16130 - (ViewConfiguration.getTouchSlop() >> 8));
            int length5 = 22 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            Object[] out5 = new Object[1];
            decodeString(offset5, key5, length5, out5);
            logger1.log(level, tag1, ((String) out5[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            int offset = 1160 - (ViewConfiguration.getEdgeSlop() >> 16);
            char key = (char) (60361 - (ViewConfiguration.getFadingEdgeLength() >> 16));
            int length = 19 - Drawable.resolveOpacity(0, 0);
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.d(((String) out[0]).intern());
            return;
        }
        int counter1 = decode + 29;
        getReader = counter1 % 128;
        if (counter1 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void debit(int fileNumber, int value, IDESFireEV1.CommunicationType cryptoType) {
        decode = (getReader + 73) % 128;
        try {
            // This follows the same rule as credit: a negative amount raises UsageException and
            // zero passes.
            if (value < 0) {
                float maxVolume = AudioTrack.getMaxVolume();
                int offset = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 5831;
                char key = (char) KeyEvent.getDeadChar(0, 0);
                int length = (ViewConfiguration.getLongPressTimeout() >> 16) + 55;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            // This is the same seven-bit check as credit. For example, 0x9F passes as 31.
            if ((fileNumber & 0x7f) > 31) {
                int offset = 4530 - (ViewConfiguration.getEdgeSlop() >> 16);
                long threadTime = SystemClock.currentThreadTimeMillis();
                char key = (char) (57710 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                int length = View.combineMeasuredStates(0, 0) + 63;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.INFO;
            int tagOffset = 78 - View.getDefaultSize(0, 0);
            char tagKey = (char) View.getDefaultSize(0, 0);
            int tagLength = 10 - TextUtils.getTrimmedLength("");
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int offset1 = 5887 - ((android.os.Process.getThreadPriority(0) + 20) >> 6);
            char key1 = (char) Color.green(0);
            float minVolume = AudioTrack.getMinVolume();
            int length1 = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 27;
            Object[] out1 = new Object[1];
            decodeString(offset1, key1, length1, out1);
            StringBuilder builder1 = builder.append(((String) out1[0]).intern()).append(fileNumber);
            int offset2 = MotionEvent.axisFromString("") + 5803;
            char key2 = (char) (ImageFormat.getBitsPerPixel(0) + 1);
            int length2 = ExpandableListView.getPackedPositionChild(0L) + 9;
            Object[] out2 = new Object[1];
            decodeString(offset2, key2, length2, out2);
            StringBuilder builder2 = builder1.append(((String) out2[0]).intern()).append(value);
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int offset3 = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 5059;
            float pointLength = PointF.length(0.0F, 0.0F);
            char key3 = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            int length3 = Color.red(0) + 20;
            Object[] out3 = new Object[1];
            decodeString(offset3, key3, length3, out3);
            logger.log(level, tag, builder2.append(((String) out3[0]).intern()).append(cryptoType.name()).toString());
            byte[] data = {(byte) fileNumber};
            byte[] u = mUtility.intToBytes(value, 4);
            IDESFireEV1.CommandSet commandSet = getCommandSet();
            // This differs from credit only in command code 0xDC. The payload is the same file
            // byte plus four amount bytes, and the reply is still read as plain.
            DESFireCommand command = new DESFireCommand((byte) 0xDC, data, u, cryptoType, commandSet);
            IDESFireEV1.CommunicationType responseType = IDESFireEV1.CommunicationType.Plain;
            IDESFireEV1.CommandSet responseCommandSet = getCommandSet();
            DESFireResponse response = new DESFireResponse(responseType, responseCommandSet);
            transceive(command, response);
            response.invalidResponse();
            NxpLogger logger1 = modulesObj.logger;
            int offset4 = Color.red(0) + 78;
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            char key4 = (char) (1 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1));
            int length4 = TextUtils.indexOf("", "", 0) + 10;
            Object[] out4 = new Object[1];
            decodeString(offset4, key4, length4, out4);
            String tag1 = ((String) out4[0]).intern();
            int offset5 = 5913 - TextUtils.lastIndexOf("", '0', 0);
            char key5 = (char) ExpandableListView.getPackedPositionGroup(0L);
            int length5 = KeyEvent.keyCodeFromString("") + 18;
            Object[] out5 = new Object[1];
            decodeString(offset5, key5, length5, out5);
            logger1.log(level, tag1, ((String) out5[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            int offset = 1160 - View.MeasureSpec.makeMeasureSpec(0, 0);
            char key = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 60361);
            int length = 19 - View.resolveSize(0, 0);
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.d(((String) out[0]).intern());
            return;
        }
        int counter = getReader + 121;
        decode = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
    }

    // Collects the lowest bit of the first eight key bytes, most significant first.
    public byte decodeKeyVersion(byte[] keyData) {
        int counter = getReader + 47;
        decode = counter % 128;
        int parity = counter % 2;
        int i = 0;
        byte version;
        if (parity != 0) {
            version = 0;
            i = 1;
        } else {
            version = 0;
        }
        // keyData must hold at least eight bytes, or this loop throws
        // ArrayIndexOutOfBoundsException. If the low bits are 1,0,1,0,0,0,0,1, the bits give 0xA1.
        // The method returns that value as the signed byte -95.
        for (; i < 8; i++) {
            version |= (keyData[i] & 1) << 7 - i;
        }
        decode = (getReader + 7) % 128;
        return version;
    }

    public byte[] decrypt(byte[] input) {
        int counter = decode + 51;
        int next = counter % 128;
        getReader = next;
        if (counter % 2 == 0) {
            throw null;
        }
        // A null input returns null instead of throwing. An empty array is returned as the same
        // instance, and no cipher runs.
        if (input == null) {
            return null;
        }
        if (input.length == 0) {
            next += 79;
            decode = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return input;
        }
        // The cipher follows mCurrentAuth: Native uses tripleDesNative, ISO uses tripleDes and AES
        // uses aes. Any other value returns null, the same result as a null input.
        switch (mCurrentAuth) {
            case Native:
                return tripleDesNative(input, DESFireConstants.CipherMode.DECRYPT);
            case ISO:
                return tripleDes(input, DESFireConstants.CipherMode.DECRYPT);
            case AES:
                {
                    byte[] plain = aes(input, DESFireConstants.CipherMode.DECRYPT);
                    getReader = (decode + 9) % 128;
                    return plain;
                }
            default:
                return null;
        }
    }

    @Override
    public void deleteApplication(byte[] appId) {
        outOfBounds: {
            ArrayIndexOutOfBoundsException error;
            checked: {
                byte first;
                try {
                    // The checks run in order: null, then length, then the all-zero id. Each one
                    // raises UsageException before any card traffic.
                    if (appId == null) {
                        long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        int offset = (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) + 2435;
                        char key = (char) ExpandableListView.getPackedPositionGroup(0L);
                        int length = KeyEvent.normalizeMetaState(0) + 41;
                        Object[] out = new Object[1];
                        decodeString(offset, key, length, out);
                        String message = ((String) out[0]).intern();
                        throw new UsageException(message);
                    }
                    // An application id must be exactly three bytes. Both shorter and longer
                    // arrays are refused.
                    if (appId.length != 3) {
                        int offset = 2475 - KeyEvent.normalizeMetaState(0);
                        char key = (char) ((android.os.Process.myTid() >> 22) + 33521);
                        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                        int length = (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 37;
                        Object[] out = new Object[1];
                        decodeString(offset, key, length, out);
                        String message = ((String) out[0]).intern();
                        throw new UsageException(message);
                    }
                    first = appId[0];
                    // Any nonzero byte shows the id is not all zero, so the remaining bytes are
                    // not examined.
                    if (first != 0) {
                        break checked;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    error = e;
                    break outOfBounds;
                }
                int counter = getReader + 91;
                int next = counter % 128;
                decode = next;
                if (counter % 2 != 0) {
                    if (first != 0) {
                        break checked;
                    }
                } else {
                    try {
                        if (appId[1] != 0) {
                            break checked;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error = e;
                        break outOfBounds;
                    }
                }
                next += 27;
                getReader = next % 128;
                int parity = next % 2;
                try {
                    // The all-zero application id cannot be deleted.
                    if (parity == 0 ? appId[2] == 0 : appId[2] == 0) {
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        int offset = 2513 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
                        char key = (char) TextUtils.indexOf("", "", 0);
                        int length = View.MeasureSpec.getSize(0) + 32;
                        Object[] out = new Object[1];
                        decodeString(offset, key, length, out);
                        String message = ((String) out[0]).intern();
                        throw new UsageException(message);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    error = e;
                    break outOfBounds;
                }
            }
            try {
                // The command and its reply both use the mode that getCommandCommunicationMode
                // gives for 0xDA. In credit and debit, by contrast, the reply is always read as
                // plain.
                IDESFireEV1.CommunicationType commandType = getCommandCommunicationMode((byte) 0xDA);
                IDESFireEV1.CommandSet commandSet = getCommandSet();
                // The three id bytes are sent unchanged as the command data.
                DESFireCommand command = new DESFireCommand((byte) 0xDA, appId, commandType, commandSet);
                IDESFireEV1.CommunicationType responseType = getCommandCommunicationMode((byte) 0xDA);
                IDESFireEV1.CommandSet responseCommandSet = getCommandSet();
                DESFireResponse response = new DESFireResponse(responseType, responseCommandSet);
                transceive(command, response);
                response.invalidResponse();
                NxpLogger logger = modulesObj.logger;
                ILogger.LogLevel level = ILogger.LogLevel.INFO;
                int tagOffset = 77 - android.os.Process.getGidForName("");
                char tagKey = (char) (TextUtils.indexOf("", '0', 0) + 1);
                int tagLength = 10 - (android.os.Process.myPid() >> 22);
                Object[] tagOut = new Object[1];
                decodeString(tagOffset, tagKey, tagLength, tagOut);
                String tag = ((String) tagOut[0]).intern();
                int offset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 2545;
                char key = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
                int length = 41 - Gravity.getAbsoluteGravity(0, 0);
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                logger.log(level, tag, ((String) out[0]).intern());
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                error = e;
            }
        }
        // Index errors from the checks or from the exchange all end here. They are logged at debug
        // level and the method returns normally, with no success line.
        int offset = 1159 - TextUtils.indexOf("", '0', 0);
        char key = (char) (Color.alpha(0) + 60361);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int length = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 18;
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.d(((String) out[0]).intern());
    }

    @Override
    public void deleteFile(int fileNumber) {
        int counter = decode + 87;
        getReader = counter % 128;
        int parity = counter % 2;
        try {
            if (parity == 0 ? (fileNumber & 0x2d) > 58 : (fileNumber & 0x7f) > 31) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                int offset = 4531 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                char key = (char) (MotionEvent.axisFromString("") + 57710);
                int length = (ViewConfiguration.getScrollBarSize() >> 8) + 63;
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                String message = ((String) out[0]).intern();
                throw new UsageException(message);
            }
            NxpLogger logger = modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.INFO;
            int tagOffset = 78 - Color.red(0);
            char tagKey = (char) ExpandableListView.getPackedPositionType(0L);
            int tagLength = 10 - TextUtils.getCapsMode("", 0, 0);
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int offset1 = 4769 - android.os.Process.getGidForName("");
            char key1 = (char) (52469 - TextUtils.lastIndexOf("", '0', 0));
            int length1 = 32 - ExpandableListView.getPackedPositionGroup(0L);
            Object[] out1 = new Object[1];
            decodeString(offset1, key1, length1, out1);
            logger.log(level, tag, builder.append(((String) out1[0]).intern()).append(fileNumber).toString());
            // Only the low byte of fileNumber is sent. For example, 0x83 is sent as 0x83 even
            // though only its low seven bits are checked in the odd-counter case.
            byte[] data = {(byte) fileNumber};
            // The command and reply modes both come from the per-command lookup for 0xDF.
            IDESFireEV1.CommunicationType commandType = getCommandCommunicationMode((byte) 0xDF);
            IDESFireEV1.CommandSet commandSet = getCommandSet();
            DESFireCommand command = new DESFireCommand((byte) 0xDF, data, commandType, commandSet);
            IDESFireEV1.CommunicationType responseType = getCommandCommunicationMode((byte) 0xDF);
            IDESFireEV1.CommandSet responseCommandSet = getCommandSet();
            DESFireResponse response = new DESFireResponse(responseType, responseCommandSet);
            transceive(command, response);
            response.invalidResponse();
            NxpLogger logger1 = modulesObj.logger;
            int offset2 = (android.os.Process.myTid() >> 22) + 78;
            char key2 = (char) TextUtils.getTrimmedLength("");
            int length2 = 10 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            Object[] out2 = new Object[1];
            decodeString(offset2, key2, length2, out2);
            String tag1 = ((String) out2[0]).intern();
            int offset3 = (ViewConfiguration.getLongPressTimeout() >> 16) + 4802;
            char key3 = (char) View.getDefaultSize(0, 0);
            int length3 = 26 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            Object[] out3 = new Object[1];
            decodeString(offset3, key3, length3, out3);
            logger1.log(level, tag1, ((String) out3[0]).intern());
        } catch (ArrayIndexOutOfBoundsException e) {
            int offset = 1159 - ImageFormat.getBitsPerPixel(0);
            char key = (char) (KeyEvent.keyCodeFromString("") + 60361);
            int length = (ViewConfiguration.getTapTimeout() >> 16) + 19;
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.d(((String) out[0]).intern());
            return;
        }
        getReader = (decode + 109) % 128;
    }
}
