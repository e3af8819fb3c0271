package com.ralvelor.nfclib.desfire;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.protection.strings.CipherStepper;
import com.protection.strings.DecodeState;
import com.protection.strings.CipherState;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;
import com.ralvelor.nfclib.plus.IPlus;
import com.ralvelor.nfclib.ultralight.UltralightAESCommand;

/**
 * Holds the settings of one data file: the inherited file type, communication mode and access
 * fields, plus SDM flags and byte-array offsets. Callers fill the SDM part through the setters
 * after construction, and the getters hand the same values back. Each accessor also moves the
 * static accessCounter or accessState value by a fixed step mod 128, so the two values are shared
 * by every instance. toString lists the inherited fields, then the flags, then each array as hex.
 * Its label text comes from decodeChars and decodeLongs at run time.
 */
public final class NTAGXDNAFileSettings extends MFPDESFireFile.DataFileSettings {
    /**
     * Advanced mod 128 by decodeChars and decodeLongs together with decoderState; being static,
     * both values are shared by every instance.
     */
    private static int decoderCounter;
    private static int decoderState = 1;
    /**
     * Mixed into each per-char long in the first pass of decodeLongs, either by division or by
     * XOR, depending on the parity branch.
     */
    private static long longKey = -53138744982376776L;
    /**
     * accessCounter and accessState are only ever set to a sum taken mod 128, so after the first
     * accessor call each stays in 0..127.
     */
    private static int accessCounter = 1;
    /**
     * Passed, after an XOR, to CipherState.prepare, and passed as is to scrambleChar for every
     * char that decodeChars rewrites.
     */
    private static long charKey = -7719293156298412397L;
    private static int accessState;
    /**
     * SDM flags default to false until their setters run; toString prints them as true or false in
     * a fixed order after the access fields.
     */
    private boolean isSDMEnabled;
    private boolean isSDMEncryptFileDataEnabled;
    private boolean isSDMReadCounterEnabled;
    private boolean isSDMReadCounterLimitEnabled;
    private boolean isUIDMirroringEnabled;
    /**
     * Offset and limit arrays stay null until set; setters keep the caller's array reference
     * rather than a copy, so later changes to that array show through the getters and toString.
     */
    private byte[] piccDataOffset;
    private byte[] sdmAccessRights;
    private byte[] sdmEncryptionLength;
    private byte[] sdmEncryptionOffset;
    private byte[] sdmMacInputOffset;
    private byte[] sdmMacOffset;
    private byte[] sdmReadCounterLimit;
    private byte[] sdmReadCounterOffset;
    private byte[] uidOffset;

    /**
     * Passes all five values straight to DataFileSettings; none of the SDM state is set here.
     */
    public NTAGXDNAFileSettings(MFPCard.CommunicationMode communicationMode, byte b, byte b2, byte b3, byte b4) {
        super(communicationMode, b, b2, b3, b4);
    }

    // Decodes an obfuscated string whose first four chars seed the per-char key.
    private static void decodeChars(String encoded, int key, Object[] out) {
        // A null input never reaches toCharArray, so source stays null and null is what gets cast
        // and passed on to CipherState.prepare.
        Object source = encoded;
        // The counter step is taken mod 128, e.g. decoderCounter 30 gives next 135 and
        // decoderState 7.
        int next = decoderCounter + 105;
        int state = next % 128;
        decoderState = state;
        check: {
            if (next % 2 == 0) {
                int i3 = 66 / 0;
                if (encoded == null) {
                    break check;
                }
            } else if (encoded == null) {
                break check;
            }
            state += 73;
            decoderCounter = state % 128;
            if (state % 2 != 0) {
                encoded.toCharArray();
                throw null;
            }
            source = encoded.toCharArray();
        }
        char[] chars = (char[]) source;
        // prepare builds the working array from charKey and the key argument; it is rewritten in
        // place from index 4 onward.
        CipherState cipherState = new CipherState();
        char[] decoded = CipherState.prepare(charKey ^ 0x9601c573329c8da2L, chars, key);
        // Starting at 4 leaves the first four entries untouched, so they stay fixed and serve as
        // the XOR source for every later char.
        cipherState.position = 4;
        while (true) {
            int position = cipherState.position;
            if (position >= decoded.length) {
                break;
            }
            // offset is the char's zero-based index in the output text; e.g. position 9 gives
            // offset 5 and is XORed with decoded[1] before scrambleChar.
            int offset = cipherState.offset = position - 4;
            decoded[position] = MifareDUOXFile.DUOXFileSettings.scrambleChar(decoded[position] ^ decoded[position % 4], offset, charKey);
            // The loop ends only when advance raises position to the array length, so the stepper
            // must keep increasing it.
            CipherStepper.advance(cipherState, cipherState);
        }
        // The output skips the four leading entries, so a working array of length 10 yields a
        // 6-char String; with fewer than four entries the count is negative and the String
        // constructor throws.
        out[0] = new String(decoded, 4, decoded.length - 4);
    }

    // Decodes an obfuscated string char by char through a long-valued transform.
    private static void decodeLongs(String encoded, int key, Object[] out) {
        // A null input gives a null array, and reading its length two lines down then throws
        // NullPointerException.
        char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
        DecodeState decodeState = new DecodeState();
        // The key seeds the DecodeState that transform and step read and update for each char.
        decodeState.key = key;
        int length = chars.length;
        long[] values = new long[length];
        decodeState.index = 0;
        // The first pass turns each char into a long; index moves only through
        // UltralightAESCommand.step, which ends the loop at the array length.
        while (true) {
            int index = decodeState.index;
            if (index >= chars.length) {
                break;
            }
            // Which formula is used depends on the parity of decoderCounter plus 121; e.g.
            // decoderCounter 7 gives 128, which is even, so the division branch runs.
            int next = decoderCounter + 121;
            decoderState = next % 128;
            if (next % 2 == 0) {
                long transformed = IPlus.CardDetails.transform(chars[index], decodeState, decodeState);
                values[index] = longKey / 9111917120269100201L * transformed;
            } else {
                long transformed = IPlus.CardDetails.transform(chars[index], decodeState, decodeState);
                values[index] = longKey ^ 0x7e7408580870a4a9L ^ transformed;
            }
            UltralightAESCommand.step(decodeState, decodeState);
        }
        // The second pass narrows each long to a char; the int cast then the char cast keep only
        // the low 16 bits, so 0x10041 becomes 0x41.
        char[] decoded = new char[length];
        decodeState.index = 0;
        while (true) {
            int index = decodeState.index;
            if (index >= chars.length) {
                break;
            }
            int next = decoderState + 111;
            decoderCounter = next % 128;
            if (next % 2 != 0) {
                decoded[index] = (char) (int) values[index];
                UltralightAESCommand.step(decodeState, decodeState);
                throw null;
            }
            decoded[index] = (char) (int) values[index];
            UltralightAESCommand.step(decodeState, decodeState);
        }
        // The result always has as many chars as the input.
        out[0] = new String(decoded);
    }

    /**
     * Getters return the stored array itself; changing its bytes changes this object's settings
     * and what toString prints.
     */
    public final byte[] getPiccDataOffset() {
        // Both counters change here, e.g. accessState 30 gives accessCounter 11 and then
        // accessState (11 + 93) % 128 = 104.
        int i = accessCounter = (accessState + 109) % 128;
        byte[] piccDataOffset = this.piccDataOffset;
        accessState = (i + 93) % 128;
        return piccDataOffset;
    }

    /**
     * accessCounter is read but not changed here; only accessState moves, e.g. from counter 120 to
     * (120 + 11) % 128 = 3.
     */
    public final byte[] getSdmAccessRights() {
        int i = accessCounter;
        byte[] sdmAccessRights = this.sdmAccessRights;
        accessState = (i + 11) % 128;
        return sdmAccessRights;
    }

    public final byte[] getSdmEncryptionLength() {
        int i = accessCounter + 29;
        accessState = i % 128;
        int parity = i % 2;
        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        if (parity != 0) {
            int i2 = 29 / 0;
        }
        return sdmEncryptionLength;
    }

    public final byte[] getSdmEncryptionOffset() {
        int i = accessCounter;
        int next = i + 99;
        accessState = next % 128;
        int parity = next % 2;
        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
        if (parity != 0) {
            throw null;
        }
        i += 49;
        accessState = i % 128;
        return sdmEncryptionOffset;
    }

    /**
     * Sets accessState from accessCounter, then accessCounter from the new accessState, each step
     * mod 128.
     */
    public final byte[] getSdmMacInputOffset() {
        int i = accessState = (accessCounter + 117) % 128;
        byte[] sdmMacInputOffset = this.sdmMacInputOffset;
        accessCounter = (i + 73) % 128;
        return sdmMacInputOffset;
    }

    public final byte[] getSdmMacOffset() {
        int state = accessState;
        byte[] sdmMacOffset = this.sdmMacOffset;
        int i = state + 109;
        accessCounter = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return sdmMacOffset;
    }

    public final byte[] getSdmReadCounterLimit() {
        int i = accessCounter + 7;
        accessState = i % 128;
        int parity = i % 2;
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        if (parity != 0) {
            int i2 = 48 / 0;
        }
        return sdmReadCounterLimit;
    }

    public final byte[] getSdmReadCounterOffset() {
        int i = accessCounter + 113;
        int state = i % 128;
        accessState = state;
        int parity = i % 2;
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        if (parity != 0) {
            throw null;
        }
        state += 43;
        accessCounter = state % 128;
        return sdmReadCounterOffset;
    }

    public final byte[] getUidOffset() {
        int i = accessCounter + 29;
        accessState = i % 128;
        int parity = i % 2;
        byte[] uidOffset = this.uidOffset;
        if (parity != 0) {
            throw null;
        }
        return uidOffset;
    }

    /**
     * The flag is read before the two counter steps, and neither step changes the value that is
     * returned.
     */
    public final boolean isSDMEnabled() {
        int state = accessState;
        int i = state + 33;
        accessCounter = i % 128;
        int parity = i % 2;
        boolean isSDMEnabled = this.isSDMEnabled;
        if (parity == 0) {
            throw null;
        }
        state += 107;
        accessCounter = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return isSDMEnabled;
    }

    /**
     * Steps accessState by 15 from accessCounter, then steps accessCounter by 49 from the new
     * accessState.
     */
    public final boolean isSDMEncryptFileDataEnabled() {
        int i = accessState = (accessCounter + 15) % 128;
        boolean isSDMEncryptFileDataEnabled = this.isSDMEncryptFileDataEnabled;
        accessCounter = (i + 49) % 128;
        return isSDMEncryptFileDataEnabled;
    }

    /**
     * Returns the field as stored and moves only accessCounter, to accessState plus 21 mod 128.
     */
    public final boolean isSDMReadCounterEnabled() {
        int state = accessState;
        boolean isSDMReadCounterEnabled = this.isSDMReadCounterEnabled;
        accessCounter = (state + 21) % 128;
        return isSDMReadCounterEnabled;
    }

    /**
     * Moves only accessCounter, to accessState plus 71 mod 128; the flag value plays no part in
     * that step.
     */
    public final boolean isSDMReadCounterLimitEnabled() {
        int state = accessState;
        boolean isSDMReadCounterLimitEnabled = this.isSDMReadCounterLimitEnabled;
        accessCounter = (state + 71) % 128;
        return isSDMReadCounterLimitEnabled;
    }

    /**
     * The flag is read before accessCounter moves; the counter step does not change the value
     * returned.
     */
    public final boolean isUIDMirroringEnabled() {
        int state = accessState;
        boolean isUIDMirroringEnabled = this.isUIDMirroringEnabled;
        int i = state + 5;
        accessCounter = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return isUIDMirroringEnabled;
    }

    /**
     * Stores the reference without copying or length checks; a null argument clears the value, and
     * toString passes that null on to bytesToHex.
     */
    public final void setPiccDataOffset(byte[] piccDataOffset) {
        int i = accessCounter;
        this.piccDataOffset = piccDataOffset;
        accessState = (i + 111) % 128;
    }

    /**
     * On each path the flag is written before anything else in that branch runs.
     */
    public final void setSDMEnabled(boolean sDMEnabled) {
        int i = accessState + 117;
        accessCounter = i % 128;
        if (i % 2 == 0) {
            this.isSDMEnabled = sDMEnabled;
            throw null;
        }
        this.isSDMEnabled = sDMEnabled;
    }

    public final void setSDMEncryptFileDataEnabled(boolean sDMEncryptFileDataEnabled) {
        int i = accessCounter + 9;
        accessState = i % 128;
        if (i % 2 != 0) {
            this.isSDMEncryptFileDataEnabled = sDMEncryptFileDataEnabled;
            int i2 = 86 / 0;
            return;
        }
        this.isSDMEncryptFileDataEnabled = sDMEncryptFileDataEnabled;
    }

    /**
     * Both paths store the flag first; accessCounter is then set again from the accessState value
     * read at entry, plus 71.
     */
    public final void setSDMReadCounterEnabled(boolean sDMReadCounterEnabled) {
        int state = accessState;
        int i = state + 13;
        accessCounter = i % 128;
        if (i % 2 == 0) {
            this.isSDMReadCounterEnabled = sDMReadCounterEnabled;
            int i2 = 4 / 0;
        } else {
            this.isSDMReadCounterEnabled = sDMReadCounterEnabled;
        }
        state += 71;
        accessCounter = state % 128;
    }

    public final void setSDMReadCounterLimitEnabled(boolean sDMReadCounterLimitEnabled) {
        int state = accessState;
        int i = state + 23;
        accessCounter = i % 128;
        if (i % 2 == 0) {
            this.isSDMReadCounterLimitEnabled = sDMReadCounterLimitEnabled;
            throw null;
        }
        this.isSDMReadCounterLimitEnabled = sDMReadCounterLimitEnabled;
        state += 103;
        accessCounter = state % 128;
        if (state % 2 == 0) {
            int i2 = 2 / 0;
        }
    }

    /**
     * Stores the caller's array as is, with no length or null check; the two counter steps come
     * before and after the store.
     */
    public final void setSdmAccessRights(byte[] sdmAccessRights) {
        int i = accessState = (accessCounter + 125) % 128;
        this.sdmAccessRights = sdmAccessRights;
        accessCounter = (i + 113) % 128;
    }

    public final void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
        int state = accessState;
        this.sdmEncryptionLength = sdmEncryptionLength;
        int i = state + 67;
        accessCounter = i % 128;
        if (i % 2 == 0) {
            int i2 = 14 / 0;
        }
    }

    /**
     * Sets accessState to accessCounter plus 19, stores the array, then sets accessCounter to the
     * new accessState plus 49.
     */
    public final void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
        int i = accessState = (accessCounter + 19) % 128;
        this.sdmEncryptionOffset = sdmEncryptionOffset;
        accessCounter = (i + 49) % 128;
    }

    /**
     * The second accessState update is computed from the accessCounter value read at entry plus
     * 71, not from the first result.
     */
    public final void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
        int i = accessCounter;
        int next = i + 29;
        accessState = next % 128;
        if (next % 2 != 0) {
            this.sdmMacInputOffset = sdmMacInputOffset;
            throw null;
        }
        this.sdmMacInputOffset = sdmMacInputOffset;
        i += 71;
        accessState = i % 128;
    }

    /**
     * Same two-step counter update as setSdmAccessRights, but the second step adds 1 instead of
     * 113.
     */
    public final void setSdmMacOffset(byte[] sdmMacOffset) {
        int i = accessState = (accessCounter + 125) % 128;
        this.sdmMacOffset = sdmMacOffset;
        accessCounter = (i + 1) % 128;
    }

    /**
     * The array is stored before the parity test, so the new value is in place whichever branch
     * follows.
     */
    public final void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
        int i = accessState = (accessCounter + 87) % 128;
        this.sdmReadCounterLimit = sdmReadCounterLimit;
        int next = i + 95;
        accessCounter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * accessCounter comes from accessState plus 9; accessState is then set from that new value
     * plus 23.
     */
    public final void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
        int i = accessState + 9;
        int state = i % 128;
        accessCounter = state;
        if (i % 2 == 0) {
            this.sdmReadCounterOffset = sdmReadCounterOffset;
            int i2 = 18 / 0;
        } else {
            this.sdmReadCounterOffset = sdmReadCounterOffset;
        }
        state += 23;
        accessState = state % 128;
    }

    /**
     * Stores the flag between the two counter steps; the flag value has no effect on either step.
     */
    public final void setUIDMirroringEnabled(boolean uIDMirroringEnabled) {
        int i = accessCounter = (accessState + 101) % 128;
        this.isUIDMirroringEnabled = uIDMirroringEnabled;
        accessState = (i + 45) % 128;
    }

    /**
     * The field is written on both parity paths, so the stored value does not depend on the
     * counter.
     */
    public final void setUidOffset(byte[] uidOffset) {
        int i = accessState + 99;
        accessCounter = i % 128;
        if (i % 2 == 0) {
            this.uidOffset = uidOffset;
            throw null;
        }
        this.uidOffset = uidOffset;
    }

    /**
     * Builds one line in fixed order: inherited fields, the five flags, then the eight arrays as
     * hex, closed by '}'; each field follows a label text decoded just before it.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Each label key is a fixed integer shifted by a platform call's result; process IDs stay
        // below 2^22, so the shift is 0 here and the key is 1.
        int key0 = 1 - (android.os.Process.myPid() >> 22);
        Object[] label0 = new Object[1];
        decodeChars("", key0, label0);
        builder.append(((String) label0[0]).intern());
        builder.append(fileType.getFileType());
        // TextUtils.indexOf finds nothing in an empty string and returns -1, so the key is 1.
        int key1 = -TextUtils.indexOf("", '0');
        Object[] label1 = new Object[1];
        decodeChars("", key1, label1);
        builder.append(((String) label1[0]).intern());
        builder.append(communicationMode);
        int key2 = 61703 - KeyEvent.normalizeMetaState(0);
        Object[] label2 = new Object[1];
        decodeLongs("", key2, label2);
        builder.append(((String) label2[0]).intern());
        builder.append(readAccess);
        int key3 = 31387 - TextUtils.indexOf("", "");
        Object[] label3 = new Object[1];
        decodeLongs("", key3, label3);
        builder.append(((String) label3[0]).intern());
        builder.append(writeAccess);
        int key4 = 1 - KeyEvent.keyCodeFromString("");
        Object[] label4 = new Object[1];
        decodeChars("", key4, label4);
        builder.append(((String) label4[0]).intern());
        builder.append(readWriteAccess);
        int key5 = TextUtils.getOffsetBefore("", 0) + 1;
        Object[] label5 = new Object[1];
        decodeChars("", key5, label5);
        builder.append(((String) label5[0]).intern());
        builder.append(changeAccess);
        int key6 = (KeyEvent.getMaxKeyCode() >> 16) + 1;
        Object[] label6 = new Object[1];
        decodeChars("", key6, label6);
        builder.append(((String) label6[0]).intern());
        // Booleans are appended by StringBuilder as the text true or false.
        builder.append(isSDMEnabled);
        int key7 = -ImageFormat.getBitsPerPixel(0);
        Object[] label7 = new Object[1];
        decodeChars("", key7, label7);
        builder.append(((String) label7[0]).intern());
        builder.append(isUIDMirroringEnabled);
        // This key is 11528 less the sign of the value, so it is always in 11527..11529.
        float maxVolume = AudioTrack.getMaxVolume();
        int key8 = 11528 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        Object[] label8 = new Object[1];
        decodeLongs("", key8, label8);
        builder.append(((String) label8[0]).intern());
        builder.append(isSDMReadCounterEnabled);
        // The sign of the uptime decides the key, so a positive uptime gives 20521.
        long uptimeMillis = SystemClock.uptimeMillis();
        int key9 = 20522 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        Object[] label9 = new Object[1];
        decodeLongs("", key9, label9);
        builder.append(((String) label9[0]).intern());
        builder.append(isSDMReadCounterLimitEnabled);
        int key10 = 8968 - TextUtils.lastIndexOf("", '0', 0, 0);
        Object[] label10 = new Object[1];
        decodeLongs("", key10, label10);
        builder.append(((String) label10[0]).intern());
        builder.append(isSDMEncryptFileDataEnabled);
        int key11 = 1 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        Object[] label11 = new Object[1];
        decodeChars("", key11, label11);
        // From here on each label goes to LogFormatter.appendLabel with the builder, and the
        // IUtility it returns renders the next array as hex via bytesToHex.
        IUtility utility = LogFormatter.appendLabel((String) label11[0], builder);
        byte[] sdmAccessRights = this.sdmAccessRights;
        builder.append(utility.bytesToHex(sdmAccessRights));
        int key12 = 20521 - (KeyEvent.getMaxKeyCode() >> 16);
        Object[] label12 = new Object[1];
        decodeLongs("", key12, label12);
        IUtility utility1 = LogFormatter.appendLabel((String) label12[0], builder);
        // Arrays are read straight from the fields, so a setter never called leaves null here for
        // bytesToHex.
        byte[] uidOffset = this.uidOffset;
        builder.append(utility1.bytesToHex(uidOffset));
        int key13 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 1;
        Object[] label13 = new Object[1];
        decodeChars("", key13, label13);
        IUtility utility2 = LogFormatter.appendLabel((String) label13[0], builder);
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        builder.append(utility2.bytesToHex(sdmReadCounterOffset));
        float complexToFloat = TypedValue.complexToFloat(0);
        int key14 = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 41579;
        Object[] label14 = new Object[1];
        decodeLongs("", key14, label14);
        IUtility utility3 = LogFormatter.appendLabel((String) label14[0], builder);
        byte[] piccDataOffset = this.piccDataOffset;
        builder.append(utility3.bytesToHex(piccDataOffset));
        // The length of the zero vector is 0, so the sign term is 0 and the key is 1.
        float length = PointF.length(0.0F, 0.0F);
        int key15 = 1 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
        Object[] label15 = new Object[1];
        decodeChars("", key15, label15);
        IUtility utility4 = LogFormatter.appendLabel((String) label15[0], builder);
        byte[] sdmMacInputOffset = this.sdmMacInputOffset;
        builder.append(utility4.bytesToHex(sdmMacInputOffset));
        // The packed position is compared only by sign, so the key is -1, 0 or 1.
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int key16 = -(packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        Object[] label16 = new Object[1];
        decodeChars("", key16, label16);
        IUtility utility5 = LogFormatter.appendLabel((String) label16[0], builder);
        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
        builder.append(utility5.bytesToHex(sdmEncryptionOffset));
        int key17 = 1 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        Object[] label17 = new Object[1];
        decodeChars("", key17, label17);
        IUtility utility6 = LogFormatter.appendLabel((String) label17[0], builder);
        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        builder.append(utility6.bytesToHex(sdmEncryptionLength));
        int key18 = (ViewConfiguration.getLongPressTimeout() >> 16) + 1;
        Object[] label18 = new Object[1];
        decodeChars("", key18, label18);
        IUtility utility7 = LogFormatter.appendLabel((String) label18[0], builder);
        byte[] sdmMacOffset = this.sdmMacOffset;
        builder.append(utility7.bytesToHex(sdmMacOffset));
        // Elapsed CPU time enters only by its sign, so the key is one of 9941..9943.
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int key19 = 9942 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
        Object[] label19 = new Object[1];
        decodeLongs("", key19, label19);
        IUtility utility8 = LogFormatter.appendLabel((String) label19[0], builder);
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        // The single closing brace is appended after the last array.
        String result = builder.append(utility8.bytesToHex(sdmReadCounterLimit)).append('}').toString();
        // The counter step runs only after the whole string is built, so it has no effect on the
        // returned text.
        accessState = (accessCounter + 61) % 128;
        return result;
    }
}
