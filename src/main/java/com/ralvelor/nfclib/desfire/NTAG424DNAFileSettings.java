/*
 * Extends the data file settings with SDM options: five boolean switches (SDM, UID mirroring, read
 * counter, read counter limit, file-data encryption) and nine byte arrays holding offsets, a
 * length, a limit and access rights. Every accessor also moves the two shared static counters,
 * encodeIndex and encodeToStringIndex, forward by a fixed step modulo 128, and several branch on
 * the parity of the new value. toString builds a one-line description by putting a decoded label
 * before each field's value. The labels come from two private decoders that share the stateIndex
 * and pendingState counters.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.stringcipher.runtime.CipherStepper;
import com.stringcipher.runtime.CipherState;
import com.stringcipher.runtime.DecodeState2;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;
import com.ralvelor.nfclib.ntag.NTAG22xHelper;

/**
 * Instances are mutable, and the shown code has no synchronization; the counters it advances are
 * static, so each call from any instance or thread changes the state the next call sees.
 */
public final class NTAG424DNAFileSettings extends MFPDESFireFile.DataFileSettings
{

    /**
     * The communication mode and the four bytes go unchanged to the superclass; every SDM array
     * starts null and every SDM flag starts false until its setter runs.
     */
    public NTAG424DNAFileSettings(MFPCard.CommunicationMode access, byte b, byte b1, byte b2, byte b3)
    {
        super(access, b, b1, b2, b3);
    }

    public final byte[] getPiccDataOffset()
    {
        // The stored array reference itself is returned, not a copy, so a caller who changes it
        // changes this object; with encodeIndex at its initial 1, encodeToStringIndex becomes 20.
        int current = encodeIndex;
        byte[] piccDataOffset = this.piccDataOffset;
        encodeToStringIndex = (current + 19) % 128;
        return piccDataOffset;
    }

    public final byte[] getSdmAccessRights()
    {
        // Reads encodeToStringIndex and writes encodeIndex, the reverse of the previous getter;
        // from the default 0, next is 3 and encodeIndex becomes 3, which is odd.
        int next = encodeToStringIndex + 3;
        encodeIndex = next % 128;
        int parity = next % 2;
        byte[] sdmAccessRights = this.sdmAccessRights;
        if (parity == 0)
        {
            throw null;
        }
        return sdmAccessRights;
    }

    public final byte[] getSdmEncryptionLength()
    {
        // With encodeIndex at 1, next is 36, so encodeToStringIndex becomes 36 and the parity test
        // sees an even value.
        int next = encodeIndex + 35;
        encodeToStringIndex = next % 128;
        int parity = next % 2;
        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        if (parity != 0)
        {
            throw null;
        }
        return sdmEncryptionLength;
    }

    public final byte[] getSdmEncryptionOffset()
    {
        // The chained assignment updates encodeToStringIndex first, and the second step builds on
        // that new value; from encodeIndex 1 this gives 110 and then encodeIndex 31.
        int next = encodeToStringIndex = (encodeIndex + 109) % 128;
        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
        encodeIndex = (next + 49) % 128;
        return sdmEncryptionOffset;
    }

    public final byte[] getSdmMacInputOffset()
    {
        // Works like the previous getter, but the second step also tests parity; from encodeIndex
        // 1, encodeToStringIndex becomes 32, then after is 43 and encodeIndex becomes 43.
        int next = encodeToStringIndex = (encodeIndex + 31) % 128;
        byte[] sdmMacInputOffset = this.sdmMacInputOffset;
        int after = next + 11;
        encodeIndex = after % 128;
        if (after % 2 == 0)
        {
            throw null;
        }
        return sdmMacInputOffset;
    }

    public final byte[] getSdmMacOffset()
    {
        int current = encodeIndex;
        int next = current + 65;
        encodeToStringIndex = next % 128;
        int parity = next % 2;
        byte[] sdmMacOffset = this.sdmMacOffset;
        if (parity != 0)
        {
            throw null;
        }
        // current still holds the encodeIndex read at entry, so this second write replaces the
        // first with (encodeIndex + 85) % 128; from 1 that is 86.
        current += 85;
        encodeToStringIndex = current % 128;
        if (current % 2 != 0)
        {
            throw null;
        }
        return sdmMacOffset;
    }

    public final byte[] getSdmReadCounterLimit()
    {
        int current = encodeToStringIndex;
        int next = current + 67;
        encodeIndex = next % 128;
        int parity = next % 2;
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        if (parity == 0)
        {
            throw null;
        }
        // As in getSdmMacOffset, the offset is applied to the value read at entry; from
        // encodeToStringIndex 0, the first write gives encodeIndex 67 and this one gives 101.
        current += 101;
        encodeIndex = current % 128;
        if (current % 2 == 0)
        {
            throw null;
        }
        return sdmReadCounterLimit;
    }

    public final byte[] getSdmReadCounterOffset()
    {
        int next = encodeToStringIndex + 29;
        encodeIndex = next % 128;
        int parity = next % 2;
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        if (parity == 0)
        {
            throw null;
        }
        return sdmReadCounterOffset;
    }

    public final byte[] getUidOffset()
    {
        // Two writes to encodeIndex happen in a row, so only the later one, (encodeToStringIndex +
        // 87) % 128, survives; from 0 the intermediate value is 85 and the final one is 87.
        int current = encodeToStringIndex;
        int next = current + 85;
        encodeIndex = next % 128;
        int parity = next % 2;
        byte[] uidOffset = this.uidOffset;
        if (parity == 0)
        {
            throw null;
        }
        current += 87;
        encodeIndex = current % 128;
        return uidOffset;
    }

    public final boolean isSDMEnabled()
    {
        // Only encodeToStringIndex changes; from encodeIndex 1, next is 106 and the stored flag is
        // returned as it is.
        int next = encodeIndex + 105;
        encodeToStringIndex = next % 128;
        int parity = next % 2;
        boolean isSDMEnabled = this.isSDMEnabled;
        if (parity != 0)
        {
            int trap = 15 / 0;
        }
        return isSDMEnabled;
    }

    public final boolean isSDMEncryptFileDataEnabled()
    {
        // From encodeIndex 1, encodeToStringIndex becomes 74 and after becomes 157, which reduces
        // to encodeIndex 29 and is odd.
        int next = encodeToStringIndex = (encodeIndex + 73) % 128;
        boolean isSDMEncryptFileDataEnabled = this.isSDMEncryptFileDataEnabled;
        int after = next + 83;
        encodeIndex = after % 128;
        if (after % 2 == 0)
        {
            throw null;
        }
        return isSDMEncryptFileDataEnabled;
    }

    public final boolean isSDMReadCounterEnabled()
    {
        int next = encodeIndex + 27;
        encodeToStringIndex = next % 128;
        int parity = next % 2;
        boolean isSDMReadCounterEnabled = this.isSDMReadCounterEnabled;
        if (parity != 0)
        {
            throw null;
        }
        return isSDMReadCounterEnabled;
    }

    public final boolean isSDMReadCounterLimitEnabled()
    {
        // Neither step branches, so this getter always returns the flag; from encodeIndex 1 the
        // counters become 4 and then 53.
        int next = encodeToStringIndex = (encodeIndex + 3) % 128;
        boolean isSDMReadCounterLimitEnabled = this.isSDMReadCounterLimitEnabled;
        encodeIndex = (next + 49) % 128;
        return isSDMReadCounterLimitEnabled;
    }

    public final boolean isUIDMirroringEnabled()
    {
        // reduced is kept as a local so the second step builds on the new encodeIndex; from
        // encodeToStringIndex 0, encodeIndex becomes 103 and encodeToStringIndex becomes 118.
        int next = encodeToStringIndex + 103;
        int reduced = next % 128;
        encodeIndex = reduced;
        int parity = next % 2;
        boolean isUIDMirroringEnabled = this.isUIDMirroringEnabled;
        if (parity == 0)
        {
            throw null;
        }
        reduced += 15;
        encodeToStringIndex = reduced % 128;
        if (reduced % 2 != 0)
        {
            int trap = 84 / 0;
        }
        return isUIDMirroringEnabled;
    }

    public final void setPiccDataOffset(byte[] piccDataOffset)
    {
        // The array is stored as given, with no copy and no length check, between the two counter
        // steps; from encodeIndex 1 the counters become 84 and then 77.
        int next = encodeToStringIndex = (encodeIndex + 83) % 128;
        this.piccDataOffset = piccDataOffset;
        encodeIndex = (next + 121) % 128;
    }

    public final void setSDMEnabled(boolean isSDMEnabled)
    {
        // The flag is stored before the parity test, so the new value stays in place whichever way
        // the test goes.
        int next = encodeToStringIndex = (encodeIndex + 17) % 128;
        this.isSDMEnabled = isSDMEnabled;
        int after = next + 63;
        encodeIndex = after % 128;
        if (after % 2 == 0)
        {
            throw null;
        }
    }

    public final void setSDMEncryptFileDataEnabled(boolean isSDMEncryptFileDataEnabled)
    {
        // The field is assigned on both branches, so the setting is kept whatever the parity of
        // (encodeIndex + 87) is.
        int next = encodeIndex + 87;
        encodeToStringIndex = next % 128;
        if (next % 2 != 0)
        {
            this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;
            throw null;
        }
        this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;
    }

    public final void setSDMReadCounterEnabled(boolean isSDMReadCounterEnabled)
    {
        // The counter read happens before the store, but only encodeToStringIndex changes, to
        // (encodeIndex + 15) % 128.
        int current = encodeIndex;
        this.isSDMReadCounterEnabled = isSDMReadCounterEnabled;
        encodeToStringIndex = (current + 15) % 128;
    }

    public final void setSDMReadCounterLimitEnabled(boolean isSDMReadCounterLimitEnabled)
    {
        // No branching, so the flag is always stored; from encodeIndex 1 the counters become 90
        // and then 81.
        int next = encodeToStringIndex = (encodeIndex + 89) % 128;
        this.isSDMReadCounterLimitEnabled = isSDMReadCounterLimitEnabled;
        encodeIndex = (next + 119) % 128;
    }

    public final void setSdmAccessRights(byte[] sdmAccessRights)
    {
        // The array is stored on both branches, and the later encodeIndex write starts from the
        // value read at entry; from 0 that is 119 and then 123.
        int current = encodeToStringIndex;
        int next = current + 119;
        encodeIndex = next % 128;
        if (next % 2 == 0)
        {
            this.sdmAccessRights = sdmAccessRights;
            throw null;
        }
        this.sdmAccessRights = sdmAccessRights;
        current += 123;
        encodeIndex = current % 128;
        if (current % 2 == 0)
        {
            int trap = 89 / 0;
        }
    }

    public final void setSdmEncryptionLength(byte[] sdmEncryptionLength)
    {
        // The array is stored whatever the parity; from encodeToStringIndex 0, next is 23 and
        // encodeIndex becomes 23.
        int next = encodeToStringIndex + 23;
        encodeIndex = next % 128;
        if (next % 2 == 0)
        {
            this.sdmEncryptionLength = sdmEncryptionLength;
            throw null;
        }
        this.sdmEncryptionLength = sdmEncryptionLength;
    }

    public final void setSdmEncryptionOffset(byte[] sdmEncryptionOffset)
    {
        // The array is stored before any test, so it is kept even when the parity branch is taken
        // afterwards.
        int current = encodeToStringIndex;
        this.sdmEncryptionOffset = sdmEncryptionOffset;
        int next = current + 41;
        encodeIndex = next % 128;
        if (next % 2 == 0)
        {
            int trap = 49 / 0;
        }
    }

    public final void setSdmMacInputOffset(byte[] sdmMacInputOffset)
    {
        // Both branches assign the same array, so the setting does not depend on the parity of
        // (encodeToStringIndex + 71).
        int next = encodeToStringIndex + 71;
        encodeIndex = next % 128;
        if (next % 2 == 0)
        {
            this.sdmMacInputOffset = sdmMacInputOffset;
            throw null;
        }
        this.sdmMacInputOffset = sdmMacInputOffset;
    }

    public final void setSdmMacOffset(byte[] sdmMacOffset)
    {
        // The reference is kept as given and only encodeIndex moves, to (encodeToStringIndex +
        // 117) % 128.
        int current = encodeToStringIndex;
        this.sdmMacOffset = sdmMacOffset;
        encodeIndex = (current + 117) % 128;
    }

    public final void setSdmReadCounterLimit(byte[] sdmReadCounterLimit)
    {
        // Only encodeToStringIndex moves, to (encodeIndex + 49) % 128; the array reference is
        // stored unchanged.
        int current = encodeIndex;
        this.sdmReadCounterLimit = sdmReadCounterLimit;
        encodeToStringIndex = (current + 49) % 128;
    }

    public final void setSdmReadCounterOffset(byte[] sdmReadCounterOffset)
    {
        // encodeIndex is updated first and the second step builds on it; from encodeToStringIndex
        // 0 the counters become 89 and then 80.
        int next = encodeIndex = (encodeToStringIndex + 89) % 128;
        this.sdmReadCounterOffset = sdmReadCounterOffset;
        encodeToStringIndex = (next + 119) % 128;
    }

    public final void setUIDMirroringEnabled(boolean isUIDMirroringEnabled)
    {
        // The flag is stored on both paths, so the parity of (encodeToStringIndex + 119) does not
        // decide whether it is kept.
        int next = encodeToStringIndex + 119;
        encodeIndex = next % 128;
        if (next % 2 == 0)
        {
            this.isUIDMirroringEnabled = isUIDMirroringEnabled;
            throw null;
        }
        this.isUIDMirroringEnabled = isUIDMirroringEnabled;
    }

    public final void setUidOffset(byte[] uidOffset)
    {
        // Same two-step pattern as setSdmReadCounterOffset with a different second offset; from 0,
        // encodeIndex becomes 119 and encodeToStringIndex 98.
        int next = encodeIndex = (encodeToStringIndex + 119) % 128;
        this.uidOffset = uidOffset;
        encodeToStringIndex = (next + 107) % 128;
    }

    @Override
    public final String toString()
    {
        // Output is built in a fixed order: file type, communication mode, the four access values,
        // the five flags, then the nine arrays, and finally the closing brace.
        StringBuilder builder = new StringBuilder();
        // Each label's shift comes from a platform call with fixed arguments, so it does not
        // depend on this object's fields.
        int fileTypeShift = KeyEvent.normalizeMetaState(0);
        // The decoders return their text through element 0 of a one-element array, so each label
        // gets its own holder.
        Object[] fileTypeLabel = new Object[1];
        decryptLiteral("", fileTypeShift, fileTypeLabel);
        // The decoded label is interned before it is appended.
        builder.append(((String) fileTypeLabel[0]).intern());
        // fileType, communicationMode and the access fields are inherited from the superclass.
        builder.append(fileType.getFileType());
        int communicationModeShift = TextUtils.indexOf("", '0') + 128;
        Object[] communicationModeLabel = new Object[1];
        // The second decoder takes the shift first and reads from byteSource; the null arguments
        // are the unused code table and char source.
        decryptLookup(communicationModeShift, null, null, "", communicationModeLabel);
        builder.append(((String) communicationModeLabel[0]).intern());
        builder.append(communicationMode);
        int readAccessShift = ViewConfiguration.getTapTimeout() >> 16;
        Object[] readAccessLabel = new Object[1];
        decryptLiteral("", readAccessShift, readAccessLabel);
        builder.append(((String) readAccessLabel[0]).intern());
        builder.append(readAccess);
        int writeAccessShift = 127 - (ViewConfiguration.getTapTimeout() >> 16);
        Object[] writeAccessLabel = new Object[1];
        decryptLookup(writeAccessShift, null, null, "", writeAccessLabel);
        builder.append(((String) writeAccessLabel[0]).intern());
        builder.append(writeAccess);
        int readWriteAccessShift = (ViewConfiguration.getTouchSlop() >> 8) + 127;
        Object[] readWriteAccessLabel = new Object[1];
        decryptLookup(readWriteAccessShift, null, null, "", readWriteAccessLabel);
        builder.append(((String) readWriteAccessLabel[0]).intern());
        builder.append(readWriteAccess);
        int changeAccessShift = TextUtils.getTrimmedLength("") + 127;
        Object[] changeAccessLabel = new Object[1];
        decryptLookup(changeAccessShift, null, null, "", changeAccessLabel);
        builder.append(((String) changeAccessLabel[0]).intern());
        builder.append(changeAccess);
        int sdmEnabledShift = 127 - ExpandableListView.getPackedPositionGroup(0L);
        Object[] sdmEnabledLabel = new Object[1];
        decryptLookup(sdmEnabledShift, null, null, "", sdmEnabledLabel);
        builder.append(((String) sdmEnabledLabel[0]).intern());
        builder.append(isSDMEnabled);
        int uidMirroringShift = TextUtils.getOffsetAfter("", 0);
        Object[] uidMirroringLabel = new Object[1];
        decryptLiteral("", uidMirroringShift, uidMirroringLabel);
        builder.append(((String) uidMirroringLabel[0]).intern());
        builder.append(isUIDMirroringEnabled);
        int readCounterShift = ViewConfiguration.getTapTimeout() >> 16;
        Object[] readCounterLabel = new Object[1];
        decryptLiteral("", readCounterShift, readCounterLabel);
        builder.append(((String) readCounterLabel[0]).intern());
        builder.append(isSDMReadCounterEnabled);
        int readCounterLimitShift = 126 - TextUtils.lastIndexOf("", '0');
        Object[] readCounterLimitLabel = new Object[1];
        decryptLookup(readCounterLimitShift, null, null, "", readCounterLimitLabel);
        builder.append(((String) readCounterLimitLabel[0]).intern());
        builder.append(isSDMReadCounterLimitEnabled);
        int encryptFileDataShift = MotionEvent.axisFromString("") + 1;
        Object[] encryptFileDataLabel = new Object[1];
        decryptLiteral("", encryptFileDataShift, encryptFileDataLabel);
        builder.append(((String) encryptFileDataLabel[0]).intern());
        builder.append(isSDMEncryptFileDataEnabled);
        int accessRightsShift = 127 - View.MeasureSpec.getMode(0);
        Object[] accessRightsLabel = new Object[1];
        decryptLookup(accessRightsShift, null, null, "", accessRightsLabel);
        // From here on each label goes to LogFormatter.appendAndGetUtility together with the
        // builder, and the IUtility it returns turns the next byte array into text.
        IUtility accessRightsUtility = LogFormatter.appendAndGetUtility((String) accessRightsLabel[0], builder);
        byte[] sdmAccessRights = this.sdmAccessRights;
        // The array reference is read straight from the field, so an unset array reaches
        // bytesToString as null.
        builder.append(accessRightsUtility.bytesToString(sdmAccessRights));
        int uidOffsetShift = 127 - Color.blue(0);
        Object[] uidOffsetLabel = new Object[1];
        decryptLookup(uidOffsetShift, null, null, "", uidOffsetLabel);
        IUtility uidOffsetUtility = LogFormatter.appendAndGetUtility((String) uidOffsetLabel[0], builder);
        byte[] uidOffset = this.uidOffset;
        builder.append(uidOffsetUtility.bytesToString(uidOffset));
        int readCounterOffsetShift = KeyEvent.getMaxKeyCode() >> 16;
        Object[] readCounterOffsetLabel = new Object[1];
        decryptLiteral("", readCounterOffsetShift, readCounterOffsetLabel);
        IUtility readCounterOffsetUtility = LogFormatter.appendAndGetUtility((String) readCounterOffsetLabel[0], builder);
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        builder.append(readCounterOffsetUtility.bytesToString(sdmReadCounterOffset));
        int piccDataOffsetShift = (ViewConfiguration.getLongPressTimeout() >> 16) + 127;
        Object[] piccDataOffsetLabel = new Object[1];
        decryptLookup(piccDataOffsetShift, null, null, "", piccDataOffsetLabel);
        IUtility piccDataOffsetUtility = LogFormatter.appendAndGetUtility((String) piccDataOffsetLabel[0], builder);
        byte[] piccDataOffset = this.piccDataOffset;
        builder.append(piccDataOffsetUtility.bytesToString(piccDataOffset));
        int macInputOffsetShift = View.MeasureSpec.makeMeasureSpec(0, 0);
        Object[] macInputOffsetLabel = new Object[1];
        decryptLiteral("", macInputOffsetShift, macInputOffsetLabel);
        IUtility macInputOffsetUtility = LogFormatter.appendAndGetUtility((String) macInputOffsetLabel[0], builder);
        byte[] sdmMacInputOffset = this.sdmMacInputOffset;
        builder.append(macInputOffsetUtility.bytesToString(sdmMacInputOffset));
        int encryptionOffsetShift = android.os.Process.myPid() >> 22;
        Object[] encryptionOffsetLabel = new Object[1];
        decryptLiteral("", encryptionOffsetShift, encryptionOffsetLabel);
        IUtility encryptionOffsetUtility = LogFormatter.appendAndGetUtility((String) encryptionOffsetLabel[0], builder);
        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
        builder.append(encryptionOffsetUtility.bytesToString(sdmEncryptionOffset));
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        // The signum of the packed position plus one gives the shift for this label.
        int encryptionLengthShift = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1;
        Object[] encryptionLengthLabel = new Object[1];
        decryptLiteral("", encryptionLengthShift, encryptionLengthLabel);
        IUtility encryptionLengthUtility = LogFormatter.appendAndGetUtility((String) encryptionLengthLabel[0], builder);
        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        builder.append(encryptionLengthUtility.bytesToString(sdmEncryptionLength));
        int macOffsetShift = 126 - TextUtils.indexOf("", '0');
        Object[] macOffsetLabel = new Object[1];
        decryptLookup(macOffsetShift, null, null, "", macOffsetLabel);
        IUtility macOffsetUtility = LogFormatter.appendAndGetUtility((String) macOffsetLabel[0], builder);
        byte[] sdmMacOffset = this.sdmMacOffset;
        builder.append(macOffsetUtility.bytesToString(sdmMacOffset));
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // Here the shift is the signum of the process's elapsed CPU time minus one.
        int readCounterLimitValueShift = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1;
        Object[] readCounterLimitValueLabel = new Object[1];
        decryptLiteral("", readCounterLimitValueShift, readCounterLimitValueLabel);
        IUtility readCounterLimitUtility = LogFormatter.appendAndGetUtility((String) readCounterLimitValueLabel[0], builder);
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        // The closing brace ends the description; the string is taken before the counter update
        // below.
        String s = builder.append(readCounterLimitUtility.bytesToString(sdmReadCounterLimit)).append('}').toString();
        // The counter moves only once the text is complete, so a failure while building leaves
        // encodeIndex unchanged.
        encodeIndex = (encodeToStringIndex + 99) % 128;
        return s;
    }

    // Decodes an obfuscated string literal and stores the result in out[0].
    private static void decryptLiteral(String encoded, int salt, Object[] out)
    {
        // When encoded is null, source stays null and the cast below yields a null array.
        Object source = encoded;
        // The parity of (pendingState + 59) picks the branch; both branches end up converting the
        // input to chars the same way.
        int next = pendingState + 59;
        stateIndex = next % 128;
        if (next % 2 == 0)
        {
            int trap = 26 / 0;
            if (encoded != null)
            {
                source = encoded.toCharArray();
            }
        }
        else if (encoded != null)
        {
            source = encoded.toCharArray();
        }
        char[] chars = (char[]) source;
        CipherState cipherState = new CipherState();
        // The stored key is XORed with a fixed constant before decoding, while transformChar below
        // receives the raw key.
        char[] decoded = CipherState.decode(key ^ 0x9601c573329c8da2L, chars, salt);
        // The first four decoded chars work as a repeating mask: each later char is XORed with
        // decoded[index % 4] and then transformed using its offset past the mask.
        cipherState.index = 4;
        while (true)
        {
            int index = cipherState.index;
            if (index >= decoded.length)
            {
                break;
            }
            pendingState = (stateIndex + 23) % 128;
            int offset = cipherState.offset = index - 4;
            // For example, at index 6 the offset is 2 and the mask char is decoded[2]; the mask
            // chars themselves are never rewritten.
            decoded[index] = MifareDUOXFile.DUOXFileSettings.transformChar(decoded[index] ^ decoded[index % 4], offset, key);
            // The loop relies on CipherStepper.step to move cipherState.index, and it stops once
            // the index reaches the decoded length.
            CipherStepper.step(cipherState, cipherState);
        }
        // The four mask chars are dropped, so a decoded array of length 10 yields a 6-char string
        // built from positions 4 to 9.
        out[0] = new String(decoded, 4, decoded.length - 4);
    }

    // Decodes an obfuscated string through the lookup alphabet and stores the result in out[0].
    private static void decryptLookup(int shift, int[] codes, String charSource, String byteSource, Object[] out)
    {
        try
        {
            byte[] bytes = null;
            if (byteSource != null)
            {
                // Converting the byte source moves stateIndex and pendingState, before and after
                // the conversion.
                stateIndex = (pendingState + 119) % 128;
                bytes = byteSource.getBytes("");
                pendingState = (stateIndex + 75) % 128;
            }
            char[] chars = charSource != null ? charSource.toCharArray() : null;
            DecodeState2 decodeState = new DecodeState2();
            // The static alphabet is remapped into a fresh array on each call, so the shared table
            // itself is never changed.
            char[] table = alphabet;
            if (table != null)
            {
                int next = pendingState + 13;
                stateIndex = next % 128;
                int length;
                char[] mapped;
                int start;
                // Parity decides whether remapping starts at index 0 or 1; when it starts at 1,
                // mapped[0] keeps its default value.
                if (next % 2 == 0)
                {
                    length = table.length;
                    mapped = new char[length];
                    start = 1;
                }
                else
                {
                    length = table.length;
                    mapped = new char[length];
                    start = 0;
                }
                for (; start < length; start++)
                {
                    mapped[start] = NTAG22xHelper.mapChar(table[start]);
                }
                table = mapped;
            }
            // delta comes from scrambling the static seed and is subtracted from every looked-up
            // char.
            int delta = DESFireFile.FileSettings.scrambleInt(seed);
            // The flags pick the source in a fixed order: bytes first, then chars, then the code
            // array.
            if (fromBytes)
            {
                char[] result = new char[decodeState.length = bytes.length];
                decodeState.position = 0;
                while (true)
                {
                    int position = decodeState.position;
                    int length = decodeState.length;
                    if (position >= length)
                    {
                        break;
                    }
                    length--;
                    // Output is filled back to front: position p reads bytes[length - 1 - p], so
                    // with length 3, position 0 reads bytes[2]; the byte value plus shift indexes
                    // the table.
                    result[position] = (char) (table[bytes[length - position] + shift] - delta);
                    // The advance helper is what moves decodeState.position; the loop exits once
                    // the position reaches the length.
                    EV1ApplicationKeySettings.Builder.advance(decodeState, decodeState);
                }
                out[0] = new String(result);
                return;
            }
            if (fromChars)
            {
                char[] result = new char[decodeState.length = chars.length];
                decodeState.position = 0;
                while (true)
                {
                    int position = decodeState.position;
                    int length = decodeState.length;
                    if (position >= length)
                    {
                        break;
                    }
                    stateIndex = (pendingState + 15) % 128;
                    length--;
                    // Unlike the byte path, the char path subtracts the shift from each char
                    // before indexing the table.
                    result[position] = (char) (table[chars[length - position] - shift] - delta);
                    EV1ApplicationKeySettings.Builder.advance(decodeState, decodeState);
                }
                out[0] = new String(result);
                return;
            }
            char[] result = new char[decodeState.length = codes.length];
            decodeState.position = 0;
            while (true)
            {
                int position = decodeState.position;
                int length = decodeState.length;
                if (position >= length)
                {
                    break;
                }
                length--;
                result[position] = (char) (table[codes[length - position] - shift] - delta);
                // The code-array path moves the position itself instead of calling the advance
                // helper.
                position++;
                decodeState.position = position;
            }
            out[0] = new String(result);
        }
        catch (Throwable t)
        {
            // Any Throwable, checked ones included, is rethrown unchanged without being declared.
            throw sneakyThrow(t);
        }
    }

    /**
     * T is inferred at the call site, and its cast is erased at runtime, so the original throwable
     * propagates as it is; the RuntimeException return type lets callers write throw
     * sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * stateIndex and pendingState are shared only by the two decoders and change as a side effect
     * of each decode.
     */
    private static int stateIndex = 1;
    /**
     * Combined with a constant for CipherState.decode and passed as it is to transformChar.
     */
    private static long key = 7097746829967731646L;
    /**
     * encodeIndex and encodeToStringIndex are class-wide, so their values reflect the combined
     * call history of all instances; every update keeps them in 0 to 127.
     */
    private static int encodeIndex = 1;

    private static int encodeToStringIndex;

    /**
     * Each array stays null until its setter runs, and the reference passed in is stored without
     * copying.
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
     * Each flag defaults to false and changes only through its setter.
     */
    private boolean isSDMEnabled;
    private boolean isSDMEncryptFileDataEnabled;
    private boolean isSDMReadCounterEnabled;
    private boolean isSDMReadCounterLimitEnabled;
    private boolean isUIDMirroringEnabled;
    /**
     * The lookup table for decryptLookup; it is non-null, so the remapping step always runs.
     */
    private static char[] alphabet = {};

    /**
     * Scrambled on each decryptLookup call to produce the delta subtracted from looked-up chars.
     */
    private static int seed = 1409627005;

    private static int pendingState;

    /**
     * fromBytes and fromChars both start true, and the shown code never writes them.
     */
    private static boolean fromChars = true;

    private static boolean fromBytes = true;
}
