/*
 * Converts NTAG 424 DNA file settings between a settings object and the byte layout exchanged with
 * the card. parse reads the file type, an option byte, two access-right bytes and a three-byte
 * size. When bit 0x40 of the option byte is set, it then reads an SDM options byte, two SDM
 * access-right bytes and a run of three-byte offsets, each present only for certain options and
 * rights. generateFileSettingBitMapForNTAG424DNA appends the same SDM fields, in the same order,
 * to a bitmap the caller has already built, so both methods must change together.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;

import com.support.cipher.CipherState;
import com.support.cipher.CipherStepper;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

public final class NTAG424DNAFileSettingsHelper {
    private static int decodeRound;
    private static int decodeTurn = 1;
    private static int flowIndex = 1;
    private static int flowStep;
    /**
     * Mixed with a constant to seed CipherState.prepare, and passed to every mixBits call in
     * decodeString.
     */
    private static long key = -1980126499467739297L;

    /**
     * Decodes an obfuscated string; the first four characters of the prepared buffer are a header.
     */
    private static void decodeString(String encoded, int length, Object[] out) {
        char[] source = null;
        if (encoded != null) {
            NTAG424DNAFileSettingsHelper.decodeTurn = (NTAG424DNAFileSettingsHelper.decodeRound + 35) % 128;
            source = encoded.toCharArray();
        }

        CipherState state = new CipherState();
        // prepare builds the working buffer from the source characters and the requested length;
        // the first four characters of that buffer serve as header input to the loop and are left
        // out of the returned string.
        char[] chars = CipherState.prepare(0x9601C573329C8DA2L ^ key, source, length);
        state.position = 4;
        while (state.position < chars.length) {
            NTAG424DNAFileSettingsHelper.decodeTurn = (NTAG424DNAFileSettingsHelper.decodeRound + 81) % 128;
            state.offset = (state.position - 4);
            // Each character from index 4 on is XORed with the header character at position % 4,
            // then mixed with its offset past the header and the key; e.g. position 6 uses header
            // character 2 and offset 2.
            chars[state.position] = (MifareDUOXFile.DUOXFileSettings.mixBits(chars[state.position] ^ chars[state.position % 4], state.offset, key));
            CipherStepper.step(state, state);
            NTAG424DNAFileSettingsHelper.decodeRound = (NTAG424DNAFileSettingsHelper.decodeTurn + 37) % 128;
        }

        out[0] = (new String(chars, 4, chars.length - 4));
    }

    public static byte[] generateFileSettingBitMapForNTAG424DNA(byte[] bitMap, MFPDESFireFile.FileSettings fileSettings) {
        NTAG424DNAFileSettings settings = (NTAG424DNAFileSettings)fileSettings;
        // When SDM is off, the bitmap is returned untouched and none of the SDM fields are added.
        if(!settings.isSDMEnabled()) {
            return bitMap;
        }

        // Sets the SDM flag in the first byte. This writes into the caller's array before any new
        // array is built, so the caller sees the change too.
        bitMap[0] |= 0x40;

        byte sdmOptions = settings.isUIDMirroringEnabled() ? (byte)0x80 : 0;
        if(settings.isSDMReadCounterEnabled()) {
            NTAG424DNAFileSettingsHelper.flowStep = (NTAG424DNAFileSettingsHelper.flowIndex + 83) % 128;
            sdmOptions |= 0x40;
        }

        if(settings.isSDMReadCounterLimitEnabled()) {
            NTAG424DNAFileSettingsHelper.flowIndex = (NTAG424DNAFileSettingsHelper.flowStep + 35) % 128;
            sdmOptions |= 0x20;
        }

        // Bit 0x80 is UID mirroring, 0x40 read counter, 0x20 read counter limit, 0x10 encrypted
        // file data, and bit 0 is always set; e.g. UID mirroring plus read counter without
        // encryption gives 0x80|0x40|0x01 = 0xC1.
        byte options = (byte)((settings.isSDMEncryptFileDataEnabled() ? (byte)(sdmOptions | 0x10) : sdmOptions) | 1);
        // Appends the options byte, then the SDM access-right bytes; these need at least two
        // bytes, since index 1 is read next.
        byte[][] withAccessRights = new byte[2][];
        IUtility optionsUtility = CustomModules.getUtility();
        byte[][] withOptions = new byte[][]{bitMap, {options}};
        withAccessRights[0] = optionsUtility.concatenate(withOptions);
        IUtility accessRightsUtility = CustomModules.getUtility();
        withAccessRights[1] = settings.getSdmAccessRights();
        bitMap = accessRightsUtility.concatenate(withAccessRights);
        // High nibble of the second SDM access-right byte; 14 adds the UID and read-counter
        // offsets, and 0 to 4 adds the PICC data offset.
        byte metaReadRights = ((byte)(settings.getSdmAccessRights()[1] >> 4 & 15));
        if(settings.isUIDMirroringEnabled()) {
            NTAG424DNAFileSettingsHelper.flowIndex = (NTAG424DNAFileSettingsHelper.flowStep + 93) % 128;
            if(metaReadRights == 14) {
                IUtility uidUtility = CustomModules.getUtility();
                byte[][] uidParts = new byte[][]{bitMap, settings.getUidOffset()};
                bitMap = uidUtility.concatenate(uidParts);
            }
        }

        if(settings.isSDMReadCounterEnabled() && (metaReadRights == 14)) {
            IUtility counterUtility = CustomModules.getUtility();
            byte[][] counterParts = new byte[][]{bitMap, settings.getSdmReadCounterOffset()};
            bitMap = counterUtility.concatenate(counterParts);
        }

        // The nibble is masked to 0..15, so only the upper bound of 4 narrows this case.
        if(metaReadRights >= 0) {
            NTAG424DNAFileSettingsHelper.flowStep = (NTAG424DNAFileSettingsHelper.flowIndex + 117) % 128;
            if(metaReadRights <= 4) {
                IUtility piccUtility = CustomModules.getUtility();
                byte[][] piccParts = new byte[][]{bitMap, settings.getPiccDataOffset()};
                bitMap = piccUtility.concatenate(piccParts);
            }
        }

        // Low nibble of the same byte; any value but 15 adds the MAC input offset, the MAC offset
        // and, with encryption on, the encryption offset and length.
        byte fileReadRights = ((byte)(settings.getSdmAccessRights()[1] & 15));
        if(fileReadRights != 15) {
            IUtility macInputUtility = CustomModules.getUtility();
            byte[][] macInputParts = new byte[][]{bitMap, settings.getSdmMacInputOffset()};
            bitMap = macInputUtility.concatenate(macInputParts);
        }

        // The encryption offset and length go between the MAC input offset and the MAC offset, the
        // order parse reads them back.
        if(((fileReadRights != 15) && (settings.isSDMEncryptFileDataEnabled()))) {
            byte[][] encryptionParts = new byte[2][];
            IUtility offsetUtility = CustomModules.getUtility();
            byte[][] offsetParts = new byte[][]{bitMap, settings.getSdmEncryptionOffset()};
            encryptionParts[0] = offsetUtility.concatenate(offsetParts);
            IUtility lengthUtility = CustomModules.getUtility();
            encryptionParts[1] = settings.getSdmEncryptionLength();
            bitMap = lengthUtility.concatenate(encryptionParts);
        }

        if(fileReadRights != 15) {
            IUtility macUtility = CustomModules.getUtility();
            byte[][] macParts = new byte[][]{bitMap, settings.getSdmMacOffset()};
            bitMap = macUtility.concatenate(macParts);
        }

        if(settings.isSDMReadCounterLimitEnabled()) {
            IUtility limitUtility = CustomModules.getUtility();
            byte[][] limitParts = new byte[][]{bitMap, settings.getSdmReadCounterLimit()};
            bitMap = limitUtility.concatenate(limitParts);
        }

        return bitMap;
    }

    /**
     * Returns null for null input, input shorter than seven bytes, or a file that is not a data
     * file; otherwise returns settings filled from whatever bytes are present.
     */
    public static NTAG424DNAFileSettings parse(byte[] data) {
        NTAG424DNAFileSettingsHelper.flowIndex = (NTAG424DNAFileSettingsHelper.flowStep + 31) % 128;
        boolean encryptFileData = false;
        if((data != null) && data.length >= 7) {
            if (MFPDESFireFile.FileType.get(data[0]) == MFPDESFireFile.FileType.DATA_FILE) {
                MFPCard.CommunicationMode communicationMode = MFPCardHelper.getCommunicationModeForFile(data[1]);
                boolean sdmEnabled;
                // Bit 0x40 of byte 1 is the SDM flag; the communication mode is taken from the
                // same byte.
                if((data[1] & 0x40) == 64) {
                    NTAG424DNAFileSettingsHelper.flowStep = (NTAG424DNAFileSettingsHelper.flowIndex + 71) % 128;
                    sdmEnabled = true;
                }
                else {
                    sdmEnabled = false;
                }

                // Bytes 3 and 2 are each split into high and low nibbles and passed to the
                // constructor in that order; e.g. byte 3 = 0xE0 gives 14 and 0.
                byte readWriteRights = data[3];
                byte changeRights = data[2];
                IUtility utility = CustomModules.getUtility();
                // Bytes 4 to 6 hold the file size, converted by the utility's bytesToInt.
                byte[] sizeBytes = Arrays.copyOfRange(data, 4, 7);
                int fileSize = utility.bytesToInt(sizeBytes);
                NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(communicationMode,
                        (byte)(readWriteRights >> 4 & 0xF), (byte)(readWriteRights & 0xF),
                        (byte)(changeRights >> 4 & 0xF), (byte)(changeRights & 0xF));
                settings.setFileSize(fileSize);
                settings.setSDMEnabled(sdmEnabled);
                if(sdmEnabled) {
                    int step = NTAG424DNAFileSettingsHelper.flowStep;
                    NTAG424DNAFileSettingsHelper.flowIndex = (step + 59) % 128;
                    // With exactly seven bytes and the SDM flag set, the result has SDM enabled
                    // but none of its fields filled.
                    if(data.length > 7) {
                        byte sdmOptions = data[7];
                        boolean uidMirroring;
                        // sdmOptions is a signed byte, so masking with ~0x7F leaves -128 exactly
                        // when bit 7 is set; e.g. 0xC1 is -63, and -63 & ~0x7F is -128.
                        if((sdmOptions & ~0x7F) == -128) {
                            NTAG424DNAFileSettingsHelper.flowIndex = (step + 67) % 128;
                            uidMirroring = true;
                        }
                        else {
                            uidMirroring = false;
                        }

                        boolean readCounter = (sdmOptions & 0x40) == 64;
                        boolean readCounterLimit;
                        if((sdmOptions & 0x20) == 32) {
                            NTAG424DNAFileSettingsHelper.flowIndex = (step + 1) % 128;
                            readCounterLimit = true;
                        }
                        else {
                            readCounterLimit = false;
                        }

                        if((sdmOptions & 0x10) == 16) {
                            encryptFileData = true;
                        }

                        settings.setUIDMirroringEnabled(uidMirroring);
                        settings.setSDMReadCounterEnabled(readCounter);
                        settings.setSDMReadCounterLimitEnabled(readCounterLimit);
                        settings.setSDMEncryptFileDataEnabled(encryptFileData);
                        // offset marks the next unread byte after the SDM access-right bytes at 8
                        // and 9; each optional field is three bytes and moves it on.
                        int offset = 10;
                        // Arrays.copyOfRange pads with zeros when the range runs past the end of
                        // data, and throws when its start does.
                        byte[] sdmAccessRights = Arrays.copyOfRange(data, 8, 10);
                        settings.setSdmAccessRights(sdmAccessRights);
                        byte rights = sdmAccessRights[1];
                        byte metaReadRights = ((byte)(rights >> 4 & 0xF));
                        byte fileReadRights = ((byte)(rights & 0xF));
                        // Example: options 0xC0 with SDM access-right byte 1 = 0xEF put the UID
                        // offset at bytes 10–12 and the read-counter offset at 13–15. 14 is above
                        // 4 and 15 skips the MAC fields, so offset ends at 16.
                        if(uidMirroring) {
                            NTAG424DNAFileSettingsHelper.flowIndex = (NTAG424DNAFileSettingsHelper.flowStep + 107) % 128;
                            if(metaReadRights == 14) {
                                settings.setUidOffset(Arrays.copyOfRange(data, 10, 13));
                                NTAG424DNAFileSettingsHelper.flowStep = (NTAG424DNAFileSettingsHelper.flowIndex + 9) % 128;
                                offset = 13;
                            }
                        }

                        if(readCounter && (metaReadRights == 14)) {
                            int end = offset + 3;
                            settings.setSdmReadCounterOffset(Arrays.copyOfRange(data, offset, end));
                            offset = end;
                        }

                        // The nibble is 0..15, so this covers values 0 to 4.
                        if(metaReadRights <= 4) {
                            int end = offset + 3;
                            settings.setPiccDataOffset(Arrays.copyOfRange(data, offset, end));
                            offset = end;
                        }

                        // These fields are read in sequence; e.g. from offset 13 with encryption
                        // on, the MAC input, encryption offset, encryption length and MAC offsets
                        // take bytes 13–15, 16–18, 19–21 and 22–24, leaving offset at 25. Without
                        // encryption, the MAC offset takes 16–18 and offset ends at 19.
                        if(fileReadRights != 15) {
                            int end = offset + 3;
                            settings.setSdmMacInputOffset(Arrays.copyOfRange(data, offset, end));
                            if(encryptFileData) {
                                NTAG424DNAFileSettingsHelper.flowIndex = (NTAG424DNAFileSettingsHelper.flowStep + 83) % 128;
                                int encryptionEnd = offset + 6;
                                settings.setSdmEncryptionOffset(Arrays.copyOfRange(data, end, encryptionEnd));
                                end = offset + 9;
                                settings.setSdmEncryptionLength(Arrays.copyOfRange(data, encryptionEnd, end));
                            }

                            offset = end + 3;
                            settings.setSdmMacOffset(Arrays.copyOfRange(data, end, offset));
                        }

                        // The read counter limit is the last field, taken from wherever offset
                        // ended.
                        if(readCounterLimit) {
                            settings.setSdmReadCounterLimit(Arrays.copyOfRange(data, offset, offset + 3));
                        }
                    }
                }

                return settings;
            }

            NTAG424DNAFileSettingsHelper.flowStep = (NTAG424DNAFileSettingsHelper.flowIndex + 101) % 128;
            return null;
        }

        // For null or short input, a message built by decodeString is logged through DebugLog
        // before returning null; Color.red(0) is 0, so the requested length is 1.
        int length = Color.red(0) + 1;
        Object[] decoded = new Object[1];
        NTAG424DNAFileSettingsHelper.decodeString("", length, decoded);
        DebugLog.log(((String)decoded[0]).intern());
        return null;
    }
}
