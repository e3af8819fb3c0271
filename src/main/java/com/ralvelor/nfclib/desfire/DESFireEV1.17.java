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
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IReader;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

class DESFireEV1
implements IDESFireEV1 {
    /**
     * Both state counters are static, so all instances share them. Each update takes the other
     * counter plus a constant modulo 128, which keeps both in 0..127.
     */
    private static int readerState;
    /**
     * Set only by getTotalMemory and kept between calls.
     */
    private int totalMem = 0;
    private static int opState;
    CardType mType = CardType.DESFireEV1;
    /**
     * -1 until an application is chosen. 0 is treated as the card level by the key methods below.
     */
    int mSelectedApplication = -1;
    final IUtility mUtility;
    final CustomModules modulesObj;
    /**
     * Filled lazily by getUID from the reader's protocol details.
     */
    private ProtocolDetails protdetObj = null;

    /**
     * Queries free memory with both command and response in plain mode.
     */
    @Override
    public int getFreeMemory() {
        readerState = (opState + 95) % 128;
        int n2 = this.getFreeMemoryHelper(CommunicationType.Plain, CommunicationType.Plain);
        opState = (readerState + 3) % 128;
        return n2;
    }

    /**
     * Sends command 110 with the given command and response modes. It logs the payload both as
     * received and byte-reversed, then converts the unreversed bytes.
     */
    public int getFreeMemoryHelper(CommunicationType communicationType, CommunicationType communicationType2) {
        try {
            DESFireCommand dESFireCommand = new DESFireCommand((byte)110, communicationType, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(communicationType2, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            Object[] arrobject = new Object[1];
            decodeString((ViewConfiguration.getTapTimeout() >> 16) + 78, (char)KeyEvent.keyCodeFromString(""), ImageFormat.getBitsPerPixel(0) + 11, arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            Object[] arrobject2 = new Object[1];
            decodeString(3006 - View.MeasureSpec.getMode(0), (char)View.MeasureSpec.getMode(0), (ViewConfiguration.getTouchSlop() >> 8) + 19, arrobject2);
            nxpLogger.log(logLevel, string, stringBuilder.append(((String)arrobject2[0]).intern()).append(this.mUtility.bytesToHexString(arrby)).toString());
            NxpLogger nxpLogger2 = this.modulesObj.logger;
            Object[] arrobject3 = new Object[1];
            decodeString(TextUtils.getCapsMode("", 0, 0) + 78, (char)View.resolveSizeAndState(0, 0, 0), 10 - View.combineMeasuredStates(0, 0), arrobject3);
            String string2 = ((String)arrobject3[0]).intern();
            StringBuilder stringBuilder2 = new StringBuilder();
            Object[] arrobject4 = new Object[1];
            decodeString(3006 - TextUtils.getTrimmedLength(""), (char)(ViewConfiguration.getEdgeSlop() >> 16), 19 - (ViewConfiguration.getScrollDefaultDelay() >> 16), arrobject4);
            stringBuilder2.append(((String)arrobject4[0]).intern());
            stringBuilder2.append(this.mUtility.bytesToHexString(this.mUtility.reverseBytes(arrby)));
            nxpLogger2.log(logLevel, string2, stringBuilder2.toString());
            int n2 = this.mUtility.bytesToInt(arrby);
            opState = (readerState + 93) % 128;
            return n2;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            float f2 = AudioTrack.getMaxVolume();
            Object[] arrobject = new Object[1];
            decodeString((f2 > 0.0f ? 1 : (f2 == 0.0f ? 0 : -1)) + 1159, (char)(60360 - TextUtils.lastIndexOf("", '0', 0)), Color.green(0) + 19, arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            // A failed read also yields 0, so a result of 0 does not by itself mean the card has
            // no free memory.
            return 0;
        }
    }

    @Override
    public int[] getISOFileIDs() {
        try {
            DESFireCommand dESFireCommand = new DESFireCommand((byte)97, CommunicationType.Plain, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            dESFireResponse.invalidResponse();
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            Object[] arrobject = new Object[1];
            decodeString(78 - TextUtils.getCapsMode("", 0, 0), (char)View.getDefaultSize(0, 0), 10 - (ViewConfiguration.getTapTimeout() >> 16), arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            Object[] arrobject2 = new Object[1];
            decodeString(3086 - KeyEvent.getDeadChar(0, 0), (char)((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 46847), Color.rgb(0, 0, 0) + 16777238, arrobject2);
            stringBuilder.append(((String)arrobject2[0]).intern());
            stringBuilder.append(this.mUtility.bytesToHexString(arrby));
            nxpLogger.log(logLevel, string, stringBuilder.toString());
            // every file ID takes two bytes of the response
            int n2 = arrby.length / 2;
            // An odd trailing byte is dropped. A 5-byte response gives 2 IDs, and an empty one
            // gives an empty array.
            int[] arrn = new int[n2];
            readerState = (opState + 75) % 128;
            for (int i2 = 0; i2 < n2; ++i2) {
                readerState = (opState + 49) % 128;
                // Entry i takes bytes 2i and 2i+1, so i = 1 reads bytes 2 and 3.
                arrn[i2] = this.mUtility.bytesToInt(Arrays.copyOfRange(arrby, i2 << 1, (i2 << 1) + 2));
            }
            return arrn;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            long l2 = ViewConfiguration.getGlobalActionKeyTimeout();
            Object[] arrobject = new Object[1];
            decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 1160, (char)(60361 - TextUtils.indexOf("", "", 0)), 20 - (l2 < 0L ? -1 : (l2 == 0L ? 0 : 1)), arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            // Callers get null on a failed parse, as opposed to the empty array for an empty
            // response.
            return null;
        }
    }

    @Override
    public EV1KeySettings getKeySettings() {
        try {
            DESFireCommand dESFireCommand = new DESFireCommand((byte)69, CommunicationType.Plain, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            DESFireUtil.invalidResponse(dESFireResponse);
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            Object[] arrobject = new Object[1];
            decodeString(78 - Color.red(0), (char)Drawable.resolveOpacity(0, 0), TextUtils.lastIndexOf("", '0', 0, 0) + 11, arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            Object[] arrobject2 = new Object[1];
            decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 1179, (char)(60920 - (ViewConfiguration.getPressedStateDuration() >> 16)), 22 - Gravity.getAbsoluteGravity(0, 0), arrobject2);
            nxpLogger.log(logLevel, string, stringBuilder.append(((String)arrobject2[0]).intern()).append(this.mUtility.bytesToHexString(arrby)).toString());
            // Any value but 0 takes this branch, including the initial -1, so only the card level
            // (0) reads the single-byte PICC settings.
            if (this.mSelectedApplication != 0) {
                return EV1ApplicationKeySettings.createEV1ApplicationKeySettings(arrby);
            }
            // An empty response makes arrby[0] throw ArrayIndexOutOfBoundsException, which the
            // catch below turns into a null return.
            EV1PICCKeySettings eV1PICCKeySettings = new EV1PICCKeySettings(arrby[0]);
            int n2 = readerState + 39;
            opState = n2 % 128;
            if (n2 % 2 != 0) {
                int n3 = 48 / 0;
            }
            return eV1PICCKeySettings;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            Object[] arrobject = new Object[1];
            decodeString((ViewConfiguration.getScrollDefaultDelay() >> 16) + 1160, (char)(60361 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)), 19 - (ViewConfiguration.getTouchSlop() >> 8), arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            return null;
        }
    }

    @Override
    public byte[] getKeyVersion(int n2) {
        try {
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            Object[] arrobject = new Object[1];
            decodeString(77 - ImageFormat.getBitsPerPixel(0), (char)(ViewConfiguration.getPressedStateDuration() >> 16), 10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            long l2 = ViewConfiguration.getGlobalActionKeyTimeout();
            Object[] arrobject2 = new Object[1];
            decodeString(10612 - Gravity.getAbsoluteGravity(0, 0), (char)(View.MeasureSpec.getMode(0) + 35198), 34 - (l2 < 0L ? -1 : (l2 == 0L ? 0 : 1)), arrobject2);
            nxpLogger.log(logLevel, string, stringBuilder.append(((String)arrobject2[0]).intern()).append(n2).toString());
            if (this.mSelectedApplication != 0) {
                opState = (readerState + 13) % 128;
                // key numbers outside 0..14 are rejected inside an application
                if (n2 < 0 || n2 > 14) {
                    int n3 = 1944 - View.resolveSizeAndState(0, 0, 0);
                    long l3 = ViewConfiguration.getGlobalActionKeyTimeout();
                    char c2 = (char)((l3 < 0L ? -1 : (l3 == 0L ? 0 : 1)) - 1);
                    long l4 = ViewConfiguration.getZoomControlsTimeout();
                    Object[] arrobject3 = new Object[1];
                    decodeString(n3, c2, (l4 < 0L ? -1 : (l4 == 0L ? 0 : 1)) + 45, arrobject3);
                    throw new UsageException(((String)arrobject3[0]).intern());
                }
            }
            // The cast keeps only the low 8 bits of the key number, so 300 would go out as 44.
            DESFireCommand dESFireCommand = new DESFireCommand((byte)100, new byte[]{(byte)n2}, CommunicationType.Plain, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            DESFireUtil.invalidResponse(dESFireResponse);
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger2 = this.modulesObj.logger;
            int n4 = 78 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            long l5 = ViewConfiguration.getZoomControlsTimeout();
            Object[] arrobject4 = new Object[1];
            decodeString(n4, (char)(1 - (l5 < 0L ? -1 : (l5 == 0L ? 0 : 1))), 10 - (ViewConfiguration.getJumpTapTimeout() >> 16), arrobject4);
            String string2 = ((String)arrobject4[0]).intern();
            StringBuilder stringBuilder2 = new StringBuilder();
            long l6 = SystemClock.elapsedRealtime();
            Object[] arrobject5 = new Object[1];
            decodeString((l6 < 0L ? -1 : (l6 == 0L ? 0 : 1)) + 10644, (char)((byte)KeyEvent.getModifierMetaStateMask() + 35005), View.resolveSizeAndState(0, 0, 0) + 21, arrobject5);
            nxpLogger2.log(logLevel, string2, stringBuilder2.append(((String)arrobject5[0]).intern()).append(this.mUtility.bytesToHexString(arrby)).toString());
            opState = (readerState + 31) % 128;
            return arrby;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            Object[] arrobject = new Object[1];
            decodeString(1160 - (ViewConfiguration.getTapTimeout() >> 16), (char)(60361 - KeyEvent.normalizeMetaState(0)), 18 - (byte)KeyEvent.getModifierMetaStateMask(), arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            return null;
        }
    }

    @Override
    public byte getKeyVersionFor(int n2) {
        try {
            NxpLogger nxpLogger = this.modulesObj.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            int n3 = 78 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
            long l2 = ExpandableListView.getPackedPositionForChild(0, 0);
            Object[] arrobject = new Object[1];
            decodeString(n3, (char)((l2 < 0L ? -1 : (l2 == 0L ? 0 : 1)) + 1), (ViewConfiguration.getScrollDefaultDelay() >> 16) + 10, arrobject);
            String string = ((String)arrobject[0]).intern();
            StringBuilder stringBuilder = new StringBuilder();
            long l3 = ViewConfiguration.getGlobalActionKeyTimeout();
            int n4 = 1909 - (l3 < 0L ? -1 : (l3 == 0L ? 0 : 1));
            char c2 = (char)Color.red(0);
            long l4 = ViewConfiguration.getZoomControlsTimeout();
            Object[] arrobject2 = new Object[1];
            decodeString(n4, c2, 37 - (l4 < 0L ? -1 : (l4 == 0L ? 0 : 1)), arrobject2);
            nxpLogger.log(logLevel, string, stringBuilder.append(((String)arrobject2[0]).intern()).append(n2).toString());
            if (this.mSelectedApplication != 0) {
                int n5 = readerState + 119;
                opState = n5 % 128;
                if (n5 % 2 != 0) {
                    throw null;
                }
                // key numbers outside 0..14 are rejected inside an application
                if (n2 < 0 || n2 > 14) {
                    int n6 = 1944 - (android.os.Process.myTid() >> 22);
                    long l5 = SystemClock.elapsedRealtime();
                    Object[] arrobject3 = new Object[1];
                    decodeString(n6, (char)(1 - (l5 < 0L ? -1 : (l5 == 0L ? 0 : 1))), 46 - Color.alpha(0), arrobject3);
                    throw new UsageException(((String)arrobject3[0]).intern());
                }
            }
            DESFireCommand dESFireCommand = new DESFireCommand((byte)100, new byte[]{(byte)n2}, CommunicationType.Plain, this.getCommandSet());
            DESFireResponse dESFireResponse = new DESFireResponse(CommunicationType.Plain, this.getCommandSet());
            this.transceive(dESFireCommand, dESFireResponse);
            DESFireUtil.invalidResponse(dESFireResponse);
            byte[] arrby = dESFireResponse.getData();
            NxpLogger nxpLogger2 = this.modulesObj.logger;
            int n7 = 78 - Color.blue(0);
            long l6 = SystemClock.currentThreadTimeMillis();
            Object[] arrobject4 = new Object[1];
            decodeString(n7, (char)(1 - (l6 < -1L ? -1 : (l6 == -1L ? 0 : 1))), ImageFormat.getBitsPerPixel(0) + 11, arrobject4);
            String string2 = ((String)arrobject4[0]).intern();
            StringBuilder stringBuilder2 = new StringBuilder();
            Object[] arrobject5 = new Object[1];
            decodeString(1990 - TextUtils.getOffsetBefore("", 0), (char)(Color.blue(0) + 28171), 24 - (ViewConfiguration.getWindowTouchSlop() >> 8), arrobject5);
            nxpLogger2.log(logLevel, string2, stringBuilder2.append(((String)arrobject5[0]).intern()).append(this.mUtility.bytesToHexString(arrby)).toString());
            // Only the first response byte is returned. An empty response ends in the catch below,
            // which returns 0, the same value as a key version of 0.
            byte by = arrby[0];
            int n8 = opState + 49;
            readerState = n8 % 128;
            if (n8 % 2 == 0) {
                throw null;
            }
            return by;
        }
        catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            float f2 = TypedValue.complexToFloat(0);
            int n3 = 1160 - (f2 > 0.0f ? 1 : (f2 == 0.0f ? 0 : -1));
            char c2 = (char)((ViewConfiguration.getWindowTouchSlop() >> 8) + 60361);
            float f3 = ViewConfiguration.getScrollFriction();
            Object[] arrobject = new Object[1];
            decodeString(n3, c2, 20 - (f3 > 0.0f ? 1 : (f3 == 0.0f ? 0 : -1)), arrobject);
            DebugLog.report(((String)arrobject[0]).intern());
            return 0;
        }
    }

    /**
     * Delegates to getCardUIDImpl. This is separate from getUID, which reads the protocol details.
     */
    @Override
    public byte[] getManufacturerUID() {
        readerState = (opState + 123) % 128;
        byte[] arrby = this.getCardUIDImpl();
        opState = (readerState + 57) % 128;
        return arrby;
    }

    public byte getProperFrameCommand(byte by) {
        int n2 = opState;
        int n3 = n2 + 75;
        readerState = n3 % 128;
        if (n3 % 2 == 0) {
            throw null;
        }
        n2 += 69;
        readerState = n2 % 128;
        if (n2 % 2 == 0) {
            throw null;
        }
        return by;
    }

    public byte getProperWriteDataCommand(int n2, byte by) {
        int n3 = readerState + 89;
        opState = n3 % 128;
        if (n3 % 2 != 0) {
            throw null;
        }
        return by;
    }

    /**
     * The reader is looked up on every call, not stored in this object.
     */
    @Override
    public IReader getReader() {
        opState = (readerState + 3) % 128;
        IReader iReader = this.modulesObj.readerModule.reader;
        opState = (readerState + 13) % 128;
        return iReader;
    }

    @Override
    public int getTotalMemory() {
        byte[] arrby = this.getVersion();
        // A version array of 5 bytes or fewer, or an unlisted size code, leaves totalMem as it
        // was, which is 0 until a recognised code has been seen.
        if (arrby.length > 5) {
            // byte 5 of the version data encodes the storage size
            switch (arrby[5]) {
                case 16: {
                    this.totalMem = 256;
                    break;
                }
                case 18: {
                    this.totalMem = 512;
                    break;
                }
                case 22: {
                    CardType cardType = this.getType();
                    int n2;
                    if (cardType == CardType.DESFireEV1Reduced) {
                        int n3 = opState + 43;
                        readerState = n3 % 128;
                        n2 = n3 % 2 == 0 ? 31656 : 2304;
                    } else {
                        n2 = 2560;
                    }
                    this.totalMem = n2;
                    break;
                }
                case 24: {
                    // Reduced cards report 256 bytes less than the full variant with the same
                    // code, for example 4864 against 5120.
                    this.totalMem = this.getType() == CardType.DESFireEV1Reduced ? 4864 : 5120;
                    break;
                }
                case 26: {
                    this.totalMem = this.getType() == CardType.DESFireEV1Reduced ? 7936 : 8192;
                    break;
                }
                case 28: {
                    this.totalMem = 16384;
                    readerState = (opState + 125) % 128;
                    break;
                }
                case 30: {
                    this.totalMem = 32768;
                }
            }
        }
        // The value is cached in totalMem, but every call still fetches the version data again
        // first.
        int n3 = this.totalMem;
        int n4 = readerState + 105;
        opState = n4 % 128;
        if (n4 % 2 != 0) {
            throw null;
        }
        return n3;
    }

    /**
     * Returns mType, which starts as DESFireEV1.
     */
    @Override
    public CardType getType() {
        opState = (readerState + 51) % 128;
        CardType cardType = this.mType;
        readerState = (opState + 101) % 128;
        return cardType;
    }

    /**
     * Returns the uid field of the cached protocol details as held, without copying it, or null
     * when the reader provides no details.
     */
    @Override
    public byte[] getUID() {
        opState = (readerState + 15) % 128;
        ProtocolDetails protocolDetails = this.protdetObj;
        // A null result is not cached, so the next call asks the reader again.
        if (protocolDetails == null) {
            protocolDetails = this.getReader().getProtocolDetails();
            this.protdetObj = protocolDetails;
        }
        if (protocolDetails == null) {
            readerState = (opState + 49) % 128;
            return null;
        }
        byte[] arrby = protocolDetails.uid;
        opState = (readerState + 51) % 128;
        return arrby;
    }
}
