/*
 * Builds two lookup tables of status text once, when the class loads: a local map keyed by
 * ISORespStatusType objects made from two status bytes, and the public statusTexts map keyed by
 * single Byte codes. Each text comes from one of two decoders. decodeString shifts, rotates and
 * may reverse the characters of an encoded string. decodeBytes rebuilds characters as running sums
 * over bytes read backwards from the static table. Both decoders read keys set by initConstants,
 * so that call runs first. Both also update the shared pathCounter and pathSeed counters, whose
 * parity picks branches in later calls, so the order of the decode calls matters.
 */
package com.ralvelor.nfclib;

import android.graphics.Color;
import android.graphics.ImageFormat;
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

import com.ralvelor.nfclib.cloud.RestfulRequestParameters;
import com.ralvelor.nfclib.desfire.EV1PICCKeySettings;
import com.ralvelor.nfclib.desfire.EV3CMFCValuePairConfiguration;
import com.ralvelor.nfclib.desfire.INTag413DNA;

import java.util.HashMap;

public class ISOResponseCodes {
    /**
     * Integer keys read by the decoders. decodeString passes charKey with each shifted character,
     * decodeBytes feeds indexKey and lengthKey to mixKey and to its start-index formulas, and
     * seedKey goes to appendSeedChar for the first character. initConstants assigns all four.
     */
    public static int charKey;
    public static int indexKey;
    public static int lengthKey;
    public static int seedKey;
    /**
     * Source bytes for decodeBytes, read from a computed start index toward lower indexes; each
     * byte is XORed with the low byte of a long constant before use.
     */
    public static byte[] table;
    /**
     * Both decoders update pathCounter and pathSeed in turn, each time as a non-negative sum
     * reduced modulo 128, so both stay within 0 to 127. decodeString tests the parity of pathSeed
     * + 93, and decodeBytes tests the parity of pathCounter + 111 and pathCounter + 73.
     */
    public static int pathCounter;
    public static int pathSeed = 1;
    /**
     * Maps a boxed Byte code to its decoded, interned text; the static initializer fills it
     * through a chain of putErrorText calls and two direct puts.
     */
    public static final HashMap statusTexts;

    static {
        // Must come before every decode call: decodeString reads charKey, and decodeBytes reads
        // lengthKey, indexKey, seedKey and table, which would otherwise still hold their Java
        // default values.
        initConstants();
        // Each decode call gets its parameters from a small literal adjusted by the result of a
        // platform query, such as a text search, a timeout shifted right by 16 bits or a sign
        // test. The decoded string comes back through a one-element array.
        int length0 = TextUtils.indexOf("", "", 0) + 28;
        int shift0 = 116 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int rotation0 = 23 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
        Object[] out0 = new Object[1];
        decodeString(length0, shift0, rotation0, true,
                "",
                out0);
        ((String) out0[0]).intern();
        HashMap map = new HashMap<>();
        // Seeds the chain of status objects: status0 holds the first two status bytes. Each
        // putStatusText call takes the decoded text, the map, the previous status object and the
        // next two bytes, and returns the status object used by the following call.
        ISORespStatusType status0 = new ISORespStatusType((byte) 98, (byte) -126);
        int length1 = TextUtils.indexOf("", "") + 43;
        int shift1 = 107 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        int rotation1 = 20 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        Object[] out1 = new Object[1];
        decodeString(length1, shift1, rotation1, false,
                "",
                out1);
        ISORespStatusType status1 = StatusTextTable.putStatusText((String) out1[0], map, status0, (byte) 101, (byte) -127);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int length2 = 39 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // The three-way ternaries turn a float or long result into -1, 0 or 1 before it is added
        // to the literal.
        int shift2 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 114;
        float maxVolume = AudioTrack.getMaxVolume();
        int rotation2 = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 4;
        Object[] out2 = new Object[1];
        decodeString(length2, shift2, rotation2, true,
                "",
                out2);
        ISORespStatusType status2 = StatusTextTable.putStatusText((String) out2[0], map, status1, (byte) 103, (byte) 0);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int length3 = 13 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        int shift3 = KeyEvent.getDeadChar(0, 0) + 115;
        int rotation3 = 1 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] out3 = new Object[1];
        decodeString(length3, shift3, rotation3, false, "", out3);
        ISORespStatusType status3 = StatusTextTable.putStatusText((String) out3[0], map, status2, (byte) 105, (byte) -126);
        int length4 = 22 - TextUtils.lastIndexOf("", '0', 0, 0);
        int shift4 = 111 - View.combineMeasuredStates(0, 0);
        long currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis();
        int rotation4 = (currentThreadTimeMillis1 < -1L ? -1 : currentThreadTimeMillis1 == -1L ? 0 : 1) + 12;
        Object[] out4 = new Object[1];
        decodeString(length4, shift4, rotation4, true,
                "",
                out4);
        ISORespStatusType status4 = StatusTextTable.putStatusText((String) out4[0], map, status3, (byte) 105, (byte) -123);
        int length5 = ExpandableListView.getPackedPositionType(0L) + 44;
        int shift5 = View.resolveSize(0, 0) + 110;
        int rotation5 = TextUtils.getTrimmedLength("") + 7;
        Object[] out5 = new Object[1];
        decodeString(length5, shift5, rotation5, true,
                "",
                out5);
        ISORespStatusType status5 = StatusTextTable.putStatusText((String) out5[0], map, status4, (byte) 106, (byte) -126);
        int length6 = TextUtils.getTrimmedLength("") + 49;
        // decodeBytes takes a length, an index used to find the start position, a short offset, a
        // seed and a byte mask, instead of the shift and rotation that decodeString takes.
        int index6 = Color.argb(0, 0, 0, 0) - 687683409;
        short offset6 = (short) (-21 - TextUtils.indexOf("", '0'));
        int seed6 = 1257370296 - Color.green(0);
        byte mask6 = (byte) KeyEvent.keyCodeFromString("");
        Object[] out6 = new Object[1];
        decodeBytes(length6, index6, offset6, seed6, mask6, out6);
        ISORespStatusType status6 = StatusTextTable.putStatusText((String) out6[0], map, status5, (byte) 106, (byte) -122);
        int length7 = (ViewConfiguration.getEdgeSlop() >> 16) + 46;
        int shift7 = 103 - View.resolveSizeAndState(0, 0, 0);
        int rotation7 = 7 - TextUtils.indexOf("", '0', 0);
        Object[] out7 = new Object[1];
        decodeString(length7, shift7, rotation7, true,
                "",
                out7);
        ISORespStatusType status7 = StatusTextTable.putStatusText((String) out7[0], map, status6, (byte) 106, (byte) -121);
        int length8 = 22 - KeyEvent.keyCodeFromString("");
        int index8 = -687683340 - TextUtils.indexOf("", "", 0);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        short offset8 = (short) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 29);
        int seed8 = Color.blue(0) + 1257370296;
        byte mask8 = (byte) (ViewConfiguration.getKeyRepeatDelay() >> 16);
        Object[] out8 = new Object[1];
        decodeBytes(length8, index8, offset8, seed8, mask8, out8);
        ISORespStatusType status8 = StatusTextTable.putStatusText((String) out8[0], map, status7, (byte) 107, (byte) 0);
        long zoomControlsTimeout1 = ViewConfiguration.getZoomControlsTimeout();
        int length9 = (zoomControlsTimeout1 < 0L ? -1 : zoomControlsTimeout1 == 0L ? 0 : 1) + 22;
        int index9 = (ViewConfiguration.getLongPressTimeout() >> 16) - 687683298;
        float scrollFriction1 = ViewConfiguration.getScrollFriction();
        short offset9 = (short) (18 - (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1));
        int seed9 = 1257370296 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        byte mask9 = (byte) KeyEvent.normalizeMetaState(0);
        Object[] out9 = new Object[1];
        decodeBytes(length9, index9, offset9, seed9, mask9, out9);
        ISORespStatusType status9 = StatusTextTable.putStatusText((String) out9[0], map, status8, (byte) 108, (byte) 0);
        int length10 = 31 - (ViewConfiguration.getTapTimeout() >> 16);
        int shift10 = (ViewConfiguration.getPressedStateDuration() >> 16) + 103;
        int rotation10 = 12 - View.MeasureSpec.getSize(0);
        Object[] out10 = new Object[1];
        decodeString(length10, shift10, rotation10, true,
                "",
                out10);
        ISORespStatusType status10 = StatusTextTable.putStatusText((String) out10[0], map, status9, (byte) 109, (byte) 0);
        int length11 = (android.os.Process.myPid() >> 22) + 25;
        int shift11 = Color.red(0) + 119;
        int rotation11 = MotionEvent.axisFromString("") + 25;
        Object[] out11 = new Object[1];
        decodeString(length11, shift11, rotation11, true,
                "",
                out11);
        ISORespStatusType status11 = StatusTextTable.putStatusText((String) out11[0], map, status10, (byte) 110, (byte) 0);
        int length12 = Color.alpha(0) + 9;
        int shift12 = Color.rgb(0, 0, 0) + 16777317;
        int rotation12 = 1 - KeyEvent.normalizeMetaState(0);
        Object[] out12 = new Object[1];
        decodeString(length12, shift12, rotation12, false, "", out12);
        ISORespStatusType status12 = StatusTextTable.putStatusText((String) out12[0], map, status11, (byte) 111, (byte) 0);
        int length13 = View.resolveSize(0, 0) + 1;
        int index13 = -687683255 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        short offset13 = (short) ((byte) KeyEvent.getModifierMetaStateMask() - 31);
        int seed13 = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1257370287;
        byte mask13 = (byte) TextUtils.indexOf("", "");
        Object[] out13 = new Object[1];
        decodeBytes(length13, index13, offset13, seed13, mask13, out13);
        ISORespStatusType status13 = StatusTextTable.putStatusText((String) out13[0], map, status12, (byte) -112, (byte) 0);
        int length14 = ImageFormat.getBitsPerPixel(0) - 3;
        float complexToFraction1 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int index14 = (complexToFraction1 > 0.0F ? 1 : complexToFraction1 == 0.0F ? 0 : -1) - 687683234;
        long currentThreadTimeMillis2 = SystemClock.currentThreadTimeMillis();
        short offset14 = (short) (-109 - (currentThreadTimeMillis2 < -1L ? -1 : currentThreadTimeMillis2 == -1L ? 0 : 1));
        int seed14 = 1257370276 - (ViewConfiguration.getTapTimeout() >> 16);
        byte mask14 = (byte) (AndroidCharacter.getMirror('0') - 48);
        Object[] out14 = new Object[1];
        decodeBytes(length14, index14, offset14, seed14, mask14, out14);
        // The last status object of the chain gets its text by a direct put instead of another
        // putStatusText call; interning lets equal texts share one String instance.
        map.put(status13, ((String) out14[0]).intern());
        // statusTexts is filled the same way as the status map: code0 is the first Byte key, and
        // each putErrorText call returns the Byte key for the next call.
        statusTexts = new HashMap<>();
        Byte code0 = (byte) 0;
        int length15 = 16 - android.os.Process.getGidForName("");
        int shift15 = Color.argb(0, 0, 0, 0) + 106;
        int rotation15 = TextUtils.indexOf("", '0', 0, 0) + 7;
        Object[] out15 = new Object[1];
        decodeString(length15, shift15, rotation15, true,
                "", out15);
        // Each putErrorText call receives the decoded text, statusTexts, the current key and the
        // byte for the next key.
        Byte code1 = StatusTextTable.putErrorText((String) out15[0], statusTexts, code0, (byte) 1);
        int length16 = 17 - Drawable.resolveOpacity(0, 0);
        int shift16 = 106 - (ViewConfiguration.getEdgeSlop() >> 16);
        int rotation16 = 14 - MotionEvent.axisFromString("");
        Object[] out16 = new Object[1];
        decodeString(length16, shift16, rotation16, true,
                "", out16);
        Byte code2 = StatusTextTable.putErrorText((String) out16[0], statusTexts, code1, (byte) 4);
        int length17 = Color.green(0) + 17;
        int shift17 = 106 - TextUtils.indexOf("", "");
        int rotation17 = 8 - Color.argb(0, 0, 0, 0);
        Object[] out17 = new Object[1];
        decodeString(length17, shift17, rotation17, false,
                "", out17);
        Byte code3 = StatusTextTable.putErrorText((String) out17[0], statusTexts, code2, (byte) 5);
        int length18 = 17 - TextUtils.getOffsetBefore("", 0);
        int shift18 = (byte) KeyEvent.getModifierMetaStateMask() + 107;
        int rotation18 = 8 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        Object[] out18 = new Object[1];
        decodeString(length18, shift18, rotation18, false,
                "", out18);
        Byte code4 = StatusTextTable.putErrorText((String) out18[0], statusTexts, code3, (byte) 10);
        int length19 = View.resolveSize(0, 0) - 5;
        int index19 = View.resolveSize(0, 0) - 687683218;
        short offset19 = (short) (TextUtils.lastIndexOf("", '0', 0, 0) - 84);
        int seed19 = TextUtils.lastIndexOf("", '0', 0, 0) + 1257370275;
        byte mask19 = (byte) View.MeasureSpec.getSize(0);
        Object[] out19 = new Object[1];
        decodeBytes(length19, index19, offset19, seed19, mask19, out19);
        Byte code5 = StatusTextTable.putErrorText((String) out19[0], statusTexts, code4, (byte) -112);
        int length20 = 16 - TextUtils.indexOf("", "", 0, 0);
        float minVolume = AudioTrack.getMinVolume();
        int shift20 = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 106;
        int rotation20 = 9 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] out20 = new Object[1];
        decodeString(length20, shift20, rotation20, false, "",
                out20);
        Byte code6 = StatusTextTable.putErrorText((String) out20[0], statusTexts, code5, (byte) 6);
        float complexToFraction2 = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int length21 = -1 - (complexToFraction2 > 0.0F ? 1 : complexToFraction2 == 0.0F ? 0 : -1);
        int index21 = -687683203 - View.getDefaultSize(0, 0);
        short offset21 = (short) (Color.argb(0, 0, 0, 0) + 114);
        int seed21 = 1257370274 - Color.red(0);
        byte mask21 = (byte) View.MeasureSpec.getMode(0);
        Object[] out21 = new Object[1];
        decodeBytes(length21, index21, offset21, seed21, mask21, out21);
        Byte code7 = StatusTextTable.putErrorText((String) out21[0], statusTexts, code6, (byte) 7);
        int length22 = (byte) KeyEvent.getModifierMetaStateMask() + 23;
        int shift22 = KeyEvent.keyCodeFromString("") + 113;
        float scrollFriction2 = ViewConfiguration.getScrollFriction();
        int rotation22 = (scrollFriction2 > 0.0F ? 1 : scrollFriction2 == 0.0F ? 0 : -1) + 15;
        Object[] out22 = new Object[1];
        decodeString(length22, shift22, rotation22, true,
                "",
                out22);
        Byte code8 = StatusTextTable.putErrorText((String) out22[0], statusTexts, code7, (byte) 8);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int length23 = -13 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        long packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0);
        int index23 = -687683185 - (packedPositionForChild1 < 0L ? -1 : packedPositionForChild1 == 0L ? 0 : 1);
        short offset23 = (short) (-54 - KeyEvent.normalizeMetaState(0));
        int seed23 = TextUtils.indexOf("", "") + 1257370286;
        byte mask23 = (byte) View.MeasureSpec.getSize(0);
        Object[] out23 = new Object[1];
        decodeBytes(length23, index23, offset23, seed23, mask23, out23);
        Byte code9 = StatusTextTable.putErrorText((String) out23[0], statusTexts, code8, (byte) 9);
        int length24 = TextUtils.indexOf("", '0') + 18;
        int shift24 = Drawable.resolveOpacity(0, 0) + 115;
        int rotation24 = 8 - TextUtils.getTrimmedLength("");
        Object[] out24 = new Object[1];
        decodeString(length24, shift24, rotation24, false, "", out24);
        // code9 gets its text by a direct put, like the end of the status chain.
        statusTexts.put(code9, ((String) out24[0]).intern());
        int length25 = (ViewConfiguration.getDoubleTapTimeout() >> 16) - 6;
        int index25 = -687683176 - (ViewConfiguration.getLongPressTimeout() >> 16);
        short offset25 = (short) (TextUtils.getOffsetAfter("", 0) + 119);
        int seed25 = 1257370277 - ExpandableListView.getPackedPositionChild(0L);
        byte mask25 = (byte) View.MeasureSpec.getMode(0);
        Object[] out25 = new Object[1];
        decodeBytes(length25, index25, offset25, seed25, mask25, out25);
        Byte code10 = StatusTextTable.putErrorText((String) out25[0], statusTexts, code4, (byte) 11);
        int length26 = 21 - View.MeasureSpec.makeMeasureSpec(0, 0);
        int shift26 = 111 - TextUtils.getOffsetBefore("", 0);
        float minVolume1 = AudioTrack.getMinVolume();
        int rotation26 = 7 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1);
        Object[] out26 = new Object[1];
        decodeString(length26, shift26, rotation26, false,
                "",
                out26);
        Byte code11 = StatusTextTable.putErrorText((String) out26[0], statusTexts, code10, (byte) 12);
        float scrollFriction3 = ViewConfiguration.getScrollFriction();
        int length27 = -8 - (scrollFriction3 > 0.0F ? 1 : scrollFriction3 == 0.0F ? 0 : -1);
        int index27 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) - 687683162;
        short offset27 = (short) (33 - TextUtils.indexOf("", '0'));
        int seed27 = 1257370279 - TextUtils.indexOf("", "", 0, 0);
        byte mask27 = (byte) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
        Object[] out27 = new Object[1];
        decodeBytes(length27, index27, offset27, seed27, mask27, out27);
        Byte code12 = StatusTextTable.putErrorText((String) out27[0], statusTexts, code11, (byte) 15);
        int length28 = -8 - TextUtils.getCapsMode("", 0, 0);
        int index28 = -687683151 + (ViewConfiguration.getTapTimeout() >> 16);
        short offset28 = (short) ((ViewConfiguration.getScrollDefaultDelay() >> 16) - 87);
        int seed28 = 1257370280 + (ViewConfiguration.getKeyRepeatDelay() >> 16);
        byte mask28 = (byte) KeyEvent.getDeadChar(0, 0);
        Object[] out28 = new Object[1];
        decodeBytes(length28, index28, offset28, seed28, mask28, out28);
        // The last error-code entry is also put directly; after this the initializer is done and
        // statusTexts holds every entry added above.
        statusTexts.put(code12, ((String) out28[0]).intern());
    }

    /**
     * Assigns the four decoder keys and replaces table with a new array. The static initializer
     * calls it before any decoding; a later call would reset table again.
     */
    public static void initConstants() {
        charKey = -1380307109;
        indexKey = -111870837;
        lengthKey = -777401393;
        seedKey = 1688716869;
        table = new byte[]{};
    }

    /**
     * Decodes a string by shifting each character, rotating the result and optionally reversing it.
     * The decoded string is stored in out[0].
     */
    public static void decodeString(int length, int shift, int rotation, boolean reverse, String encoded, Object[] out) {
        // With pathSeed at its starting value of 1, step is 94, which is even, so decoding goes
        // on. The odd branch ends with throw null, which raises a NullPointerException before out
        // is written.
        int step = pathSeed + 93;
        pathCounter = step % 128;
        if (step % 2 != 0) {
            encoded.toCharArray();
            throw null;
        }
        // The encoded string must hold at least length characters, because the loop reads
        // charArray up to index length - 1 and would otherwise fail with an index exception.
        char[] charArray = encoded.toCharArray();
        com.strings.state.CharDecodeState state = new com.strings.state.CharDecodeState();
        char[] decoded = new char[length];
        state.index = 0;
        // Each output character is the encoded character plus shift, passed with charKey through
        // shiftChar; the plain sum is first stored in decoded and then overwritten by shiftChar's
        // result. The while condition is the loop's only exit, so it relies on advanceIndex moving
        // state.index forward.
        while (state.index < length) {
            pathCounter = (pathSeed + 123) % 128;
            decoded[state.index] = RestfulRequestParameters.shiftChar(decoded[state.index] = (char) ((state.currentChar = charArray[state.index]) + shift), charKey);
            INTag413DNA.CardDetails.advanceIndex(state, state);
        }
        // Rotates left by rotation positions. For length 5 and rotation 2, "abcde" becomes
        // "cdeab": the copy's first two characters land at positions 3 and 4, and the other three
        // land at 0 to 2. A rotation greater than length would make the copy bounds invalid; zero
        // or a negative value skips this step.
        if (rotation > 0) {
            pathCounter = (pathSeed + 29) % 128;
            state.rotation = rotation;
            // A separate copy is needed because the first arraycopy overwrites positions of
            // decoded that the second one still has to read.
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - state.rotation, state.rotation);
            System.arraycopy(copy, state.rotation, decoded, 0, length - state.rotation);
        }
        // Reversal happens after rotation, so with the example above "cdeab" becomes "baedc".
        if (reverse) {
            char[] reversed = new char[length];
            state.index = 0;
            while (state.index < length) {
                pathCounter = (pathSeed + 13) % 128;
                reversed[state.index] = decoded[length - state.index - 1];
                INTag413DNA.CardDetails.advanceIndex(state, state);
            }
            decoded = reversed;
        }
        out[0] = new String(decoded);
    }

    /**
     * Decodes a string from the byte table, reading backwards from a computed start index.
     * The decoded string is stored in out[0].
     */
    public static void decodeBytes(int length, int index, short offset, int seed, byte mask, Object[] out) {
        com.strings.state.ByteDecodeState state = new com.strings.state.ByteDecodeState();
        StringBuilder strBuilder = new StringBuilder();
        // realLength comes from mixKey, which combines the given length with lengthKey. A result
        // of -1 switches to the table-derived length below.
        int realLength = EV1PICCKeySettings.Builder.mixKey(length, lengthKey);
        boolean flag = realLength == -1;

        if (flag) {
            byte[] tableCopy = ISOResponseCodes.table;
            if (tableCopy != null) {
                int size = tableCopy.length;
                byte[] unmasked = new byte[size];
                for (int pos = 0; pos < size; pos++) {
                    unmasked[pos] = EV1PICCKeySettings.Builder.unmaskByte(tableCopy[pos]);
                }
                tableCopy = unmasked;
            }
            tableCopy.getClass();
            // In that case the length is read from the table byte at mixKey(index, indexKey).
            // Casting the long XOR to int and then to byte keeps only its low 8 bits, and the sum
            // with the lengthKey term is narrowed to a byte again, so realLength lies between -128
            // and 127.
            realLength = (byte) ((byte) (int) (ISOResponseCodes.table[EV1PICCKeySettings.Builder.mixKey(index, ISOResponseCodes.indexKey)]
                    ^ 0x5a064b4dd1a9cbdaL) + (int) (lengthKey ^ 0x5a064b4dd1a9cbdaL));
        }

        // When realLength is zero or negative, nothing is appended and out[0] receives an empty
        // string.
        if (realLength > 0) {
            // The parity of pathCounter + 111 chooses the start formula. The even branch
            // multiplies index by realLength and subtracts an indexKey remainder; the odd branch
            // adds them and adds an indexKey XOR term. In both cases pathSeed takes the reduced
            // step.
            int step = pathCounter + 111;
            pathSeed = step % 128;
            int start;
            if (step % 2 == 0) {
                start = index * realLength + 4 - (int) (ISOResponseCodes.indexKey % 6486955110875909082L);
            } else {
                start = index + realLength - 2 + (int) (ISOResponseCodes.indexKey ^ 0x5a064b4dd1a9cbdaL);
            }

            // The table-derived length case starts one position higher, because flag adds 1 to the
            // start index.
            state.tableIndex = start + (flag ? 1 : 0);
            ((StringBuilder) EV3CMFCValuePairConfiguration.appendSeedChar(state, seed, seedKey, strBuilder)).append(state.currentChar);
            state.previousChar = state.currentChar;

            // Builds an XORed copy of table, starting at position 0 or 1 depending on the parity
            // of copyStep. Below, only whether this copy is non-null matters, because it sets
            // hasTable.
            byte[] tableCopy = ISOResponseCodes.table;
            if (tableCopy != null) {
                int copyStep = pathCounter + 73;
                pathSeed = copyStep % 128;
                int size;
                byte[] unmasked;
                int pos;
                if (copyStep % 2 == 0) {
                    size = tableCopy.length;
                    unmasked = new byte[size];
                    pos = 1;
                } else {
                    size = tableCopy.length;
                    unmasked = new byte[size];
                    pos = 0;
                }
                for (; pos < size; pos++) {
                    unmasked[pos] = (byte) (int) (tableCopy[pos] ^ 0x5a064b4dd1a9cbdaL);
                }
                tableCopy = unmasked;
            }

            boolean hasTable;
            if (tableCopy != null) {
                pathSeed = (pathCounter + 33) % 128;
                hasTable = true;
            } else {
                hasTable = false;
            }

            // The index starts at 1 because the first character already came from appendSeedChar;
            // the remaining realLength - 1 characters are built as a running sum.
            state.index = 1;
            while (state.index < realLength) {
                if (!hasTable) {
                    state.tableIndex--;
                    throw null;
                }
                pathSeed = (pathCounter + 9) % 128;
                // tableIndex is read and then decremented, so reading moves toward index 0. The
                // byte is XORed with the low byte of the long constant.
                byte raw = (byte) (int) (ISOResponseCodes.table[state.tableIndex--] ^ 0x5a064b4dd1a9cbdaL);
                // The delta is (raw + offset) narrowed to a byte and XORed with mask, then added
                // to the previous character. For example, a previous character of 'A' (65) and a
                // delta of 3 give 'D' (68); a negative delta moves backward.
                strBuilder.append(state.currentChar = (char) (state.previousChar + ((byte) (raw + offset) ^ mask)));
                state.previousChar = state.currentChar;
                state.index++;
            }
        }

        // The result goes out through out[0], and pathCounter is updated from pathSeed so that the
        // next decode call sees this call's effect.
        String decodeString = strBuilder.toString();
        pathCounter = (pathSeed + 67) % 128;
        out[0] = decodeString;
    }
}
