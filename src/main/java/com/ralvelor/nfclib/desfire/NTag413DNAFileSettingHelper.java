/*
 * Turns the settings bytes the card returns for one file into an NTag413DNAFileSettings object.
 * create() reads a fixed seven-byte part: the file type in byte 0, the option byte 1 (SDM flag and
 * communication mode), four access-right nibbles in bytes 2–3, and the size in bytes 4–6. When
 * more bytes follow and SDM is enabled, it walks the optional SDM fields. Each populate helper
 * writes its values onto the shared settings object, and later steps read flags written by earlier
 * ones, so their call order matters. The static counters are shared by every instance.
 */
package com.ralvelor.nfclib.desfire;

import android.view.ViewConfiguration;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.desfire.INTag413DNA.CommunicationMode;
import com.ralvelor.nfclib.desfire.INTag413DNA.FileType;
import com.strings.cipher.CharCipher;
import com.strings.cipher.IndexHolder;

import java.util.Arrays;

/**
 * internal class to parse file data settings, this is used for Read FileSettings
 */

class NTag413DNAFileSettingHelper {

    // state counters and key characters used by the string decoder and the parity checks
    private static int scratchState;
    private static int scratchStateNext = 1;
    private static char keyTwo = 0xd3f8;
    private static int currentState = 1;
    private static char keyOne = 0xe945;
    private static int nextState = 0;
    private static char seedTwo = 0x4395;

    /**
     * The constructor stores the caller's array reference as given, and create() reads it on each
     * call, so any later change to that array shows up in the next parse.
     */
    private final byte[] mSettingData;
    private static char seedOne = 0x5ebd;


    /**
     * @param settingData file settings returned from PICC
     */
    public NTag413DNAFileSettingHelper(final byte[] settingData) {
        mSettingData = settingData;
    }

    /**
     * parse PICC file settings and convert into java object
     */
    public NTag413DNAFileSettings create() {
        int createState = nextState + 21;
        currentState = createState % 128;
        if (createState % 2 == 0) {
            int crash = 73 / 0;
        }
        // Seven bytes is the smallest input that holds the type, options, access rights and size.
        // Shorter or null input logs a warning and returns null, so callers must check the result.
        if (mSettingData == null || mSettingData.length < 7) {
            int startTextSize = 20 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            Object[] retArr = new Object[1];
            decryptString("", startTextSize , retArr);
            DebugLog.logWarning(((String) retArr[0]).intern());
            return null;
        }
        // Only type byte 0x00 is recognised, as StandardData; any other value leaves the type
        // UNKNOWN.
        FileType fileType = FileType.UNKNOWN;
        if (mSettingData[0] == 0x00) {
            fileType = FileType.StandardData;
        }
        boolean sdmEnabled = false;
        // Bit 6 (0x40) of the option byte is the SDM flag. For example, 0x43 sets SDM and, through
        // its low nibble 3, FULL communication mode.
        if ((byte) (mSettingData[1] & 0x40) == 0x40) {
            sdmEnabled = true;
        }
        CommunicationMode communicationMode = populateCommunicationMode();
        // The nibbles are passed in this order: byte 3 high, byte 3 low, byte 2 high, byte 2 low.
        // For example, bytes 2–3 = 0xE0 0x3F give the arguments 3, 15, 14, 0.
        NTag413DNAFileSettings fileSetting = NTag413DNAFileSettings.getInstance(sdmEnabled, (byte) ((mSettingData[3] & 0xF0) >> 4), (byte) (mSettingData[3] & 0x0F), (byte) ((mSettingData[2] & 0xF0) >> 4), (byte) (mSettingData[2] & 0x0F), communicationMode);

        fileSetting.setFileType(fileType);

        // copyOfRange uses an exclusive end, so 4..7 takes exactly the three size bytes 4, 5 and
        // 6.
        byte[] sizebytes = Arrays.copyOfRange(mSettingData, 4, 7);
        fileSetting.setFileSize((byte) CustomModules.getUtility().bytesToInt(sizebytes));

        // SDM fields are read only when bytes exist past index 6 and the SDM flag is set.
        // Otherwise the object keeps no SDM details, even if the flag is on.
        if (mSettingData.length > 7) {
            int sdmState = currentState + 121;
            nextState = sdmState % 128;
            if (sdmState % 2 != 0) {
                throw null;
            }
            if (sdmEnabled) {
                // Byte 7 holds the SDM option bits and bytes 8–9 the SDM access rights. Both must
                // be parsed first, because the checks below read the flags these calls set.
                populateSDMOption(mSettingData[7], fileSetting);
                populateSDMAccessRights(Arrays.copyOfRange(mSettingData, 8, 10), fileSetting);
                // startOfcounter is a running cursor, and each optional three-byte field that is
                // present moves it on by 3. With UID and counter mirroring both on, the UID offset
                // sits at 10–12, the counter offset at 13–15, the MAC input offset at 16–18 and
                // the MAC offset at 19–21.
                int startOfcounter = 10;
                if (fileSetting.isEnableVCUIDMirroring() && fileSetting.isPICCDataMirroringEnable()) {
                    populateUIDOffset(Arrays.copyOfRange(mSettingData, 10, 13), fileSetting);
                    startOfcounter = 13;
                }

                if (fileSetting.isEnableReadNfcCounter() && fileSetting.isPICCDataMirroringEnable()) {
                    populateNfcCounterOffset(Arrays.copyOfRange(mSettingData, startOfcounter, startOfcounter + 3), fileSetting);
                    startOfcounter += 3;
                }

                // When the file-read key nibble is 15, the two MAC offset fields are not read.
                // copyOfRange fills bytes past the array end with zeros, and it throws if the
                // start index is beyond the length.
                if (fileSetting.getEnableSDMFileReadWithKey() != 15) {
                    populateMacInputOffset(Arrays.copyOfRange(mSettingData, startOfcounter, startOfcounter + 3), fileSetting);
                    populateMacOffset(Arrays.copyOfRange(mSettingData, startOfcounter + 3, startOfcounter + 6), fileSetting);
                }
            }
        }

        return fileSetting;
    }

    /**
     * Handles the input two characters per step, running sixteen scramble rounds on each pair with
     * the static key fields. It then stores the first length characters as a String in output[0].
     * Each step reads index and index+1, so the input needs an even length.
     */
    private static void decryptString(String input, int length, Object[] output) {

        scratchState = (scratchStateNext + 89) % 128;
        char[] inputChars = input.toCharArray();
        IndexHolder holder = new IndexHolder();
        char[] returnChars = new char[inputChars.length];
        holder.index = 0;
        char[] chars = new char[2];
        while (holder.index < inputChars.length) {
            scratchState = (scratchStateNext + 53) % 128;
            chars[0] = inputChars[holder.index];
            chars[1] = inputChars[holder.index + 1];
            int key = 58224;
            int storedKey = 0;
            while (storedKey < 16) {
                chars[1] = CharCipher.scramble(chars[1], chars[0] + key ^ (chars[0] << 4) + (char) (int) (seedOne ^ 0x4c2ea7e0a7c114d0L), chars[0] >>> 5, keyOne);
                chars[0] = CharCipher.scramble(chars[0], chars[1] + key ^ (chars[1] << 4) + (char) (int) (seedTwo ^ 0x4c2ea7e0a7c114d0L), chars[1] >>> 5, keyTwo);
                key -= 40503;
                storedKey++;
                scratchStateNext = (scratchState + 111) % 128;
            }
            int insertionIndex = holder.index;
            returnChars[insertionIndex] = chars[0];
            returnChars[insertionIndex + 1] = chars[1];
            EV1ApplicationKeySettings.Builder.advanceIndex(holder, holder);
        }
        String decryptedString = new String(returnChars, 0, length);
        output[0] = decryptedString;
    }

    /**
     * Only the low nibble of byte 1 is used: 3 gives FULL, 1 gives MACed, and any other value (0,
     * 2, 4–15) falls through to Plain.
     */
    private CommunicationMode populateCommunicationMode() {
        CommunicationMode communicationMode = CommunicationMode.Plain;
        currentState = (nextState + 9) % 128;
        int settings = (byte) (mSettingData[1] & 0x0F);
        if (settings == 3) {
            return CommunicationMode.FULL;
        }
        if (settings == 1) {
            return CommunicationMode.MACed;
        }
        int plainState = currentState + 63;
        nextState = plainState % 128;
        if (plainState % 2 != 0) {
            throw null;
        }
        return communicationMode;
    }

    private void populateUIDOffset(byte[] offsetByte, NTag413DNAFileSettings fileSetting) {
        int state = nextState + 31;
        currentState = state % 128;
        int offset = CustomModules.getUtility().bytesToInt(offsetByte);

        fileSetting.setUIDOffset((byte) offset);
        if (state % 2 == 0) {
            throw null;
        }
    }

    private void populateMacOffset(byte[] offsetByte, NTag413DNAFileSettings fileSetting) {
        currentState = (nextState + 21) % 128;
        int offset = CustomModules.getUtility().bytesToInt(offsetByte);
        fileSetting.setMacOffset((byte) offset);
        int state = nextState + 7;
        currentState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
    }

    private void populateMacInputOffset(byte[] offsetByte, NTag413DNAFileSettings fileSetting) {
        int state = currentState + 115;
        nextState = state % 128;
        int offset = CustomModules.getUtility().bytesToInt(offsetByte);
        fileSetting.setMacInputOffset((byte) offset);
        if (state % 2 != 0) {
            throw null;
        }
    }

    private void populateNfcCounterOffset(byte[] offsetByte, NTag413DNAFileSettings fileSetting) {
        int state = nextState + 49;
        currentState = state % 128;
        int offset = CustomModules.getUtility().bytesToInt(offsetByte);
        fileSetting.setNfcCtrOffset((byte) offset);
        if (state % 2 == 0) {
            int crash = 48 / 0;
        }
        currentState = (nextState + 109) % 128;
    }

    /**
     * Bit 7 (0x80) turns on VCUID mirroring and bit 6 (0x40) turns on the read counter. Both
     * setters always run, so a clear bit stores false explicitly. For example, opt 0xC1 sets both,
     * and 0x41 sets only the counter.
     */
    private void populateSDMOption(byte opt, NTag413DNAFileSettings fileSetting) {
        boolean enablevcuid = false;
        if ((opt & 0x80) == 0x80) {
            nextState = (currentState + 41) % 128;
            enablevcuid = true;
        }
        fileSetting.enableVCUIDMirroring(enablevcuid);

        boolean enableadprdcnt = false;
        if ((opt & 0x40) == 0x40) {
            nextState = (currentState + 51) % 128;
            enableadprdcnt = true;
        }
        fileSetting.enableReadNfcCounter(enableadprdcnt);
        int state = currentState + 109;
        nextState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
    }


    private void populateSDMAccessRights(byte[] rrightsByte, NTag413DNAFileSettings fileSetting) {
        boolean enablemraccess = false;
        int state = currentState + 71;
        nextState = state % 128;
        if ((state % 2 != 0) ? (rrightsByte[0] & 0x653c) == 0x1ae2 : (rrightsByte[1] & 0xF0) == 0xE0) {

            enablemraccess = true;
            nextState = (currentState + 73) % 128;
        }
        // The array is bytes 8–9 of the settings. The low nibble of byte 9 becomes the file-read
        // key and the low nibble of byte 8 becomes the counter-read key. For example, 0x0F 0xE2
        // gives a counter key of 15 and a file key of 2.
        byte rrdataaccess = (byte) (rrightsByte[1] & 0x0F);
        byte sdtmraccess = (byte) (rrightsByte[0] & 0x0F);

        // create() later reads this flag together with the option flags to decide whether the UID
        // and counter offsets are present.
        fileSetting.enablePICCDataMirroring(enablemraccess);

        fileSetting.enableSDMCounterReadWithKey(sdtmraccess);
        fileSetting.enableSDMFileReadWithKey(rrdataaccess);
    }

}
