/*
 * Converts DESFire EV3C file settings between the card's byte encoding and settings objects. parse
 * reads a settings response into standard, backup, value, linear-record, cyclic-record or
 * transaction-MAC settings, and logs the fields of value and record files. toByteArray serializes
 * a settings object by taking the EV3 encoding and OR-ing option flags into its first byte.
 * generateFileSettingBitMapForDESFireEV3C extends a given byte array with those flags and the
 * trailing fields, such as additional access rights, SDM offsets or the TMC limit. Text passed to
 * the logger and reporters comes from decryptString and decryptChars, which read the static key
 * values that initValues sets, and several static counters are advanced modulo 128 by every method
 * and shared across calls.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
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

import com.cipher.support.ApduCounter;
import com.cipher.support.CipherState;
import com.cipher.support.CipherStepper;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

public class DESFireEV3CFileSettingsHelper {
    /**
     * Updated by decryptString and decryptChars as (pendingIndex + constant) % 128, so it always
     * stays in 0..127.
     */
    private static int nextIndex;
    /**
     * Starts at 1; decryptChars rewrites it from nextIndex on every loop pass, and decryptString
     * adds a constant to it and tests the sum's parity to choose a branch.
     */
    private static int pendingIndex = 1;
    /**
     * Paired with stateIndex: the two are recomputed from each other modulo 128 in
     * generateFileSettingBitMapForDESFireEV3C and toByteArray, and the parity of the sums picks
     * branches there.
     */
    private static int nextState = 1;
    /**
     * Characters that decryptChars reads, from the caller's start index onward; assigned by
     * initValues.
     */
    private static char[] keyChars;
    /**
     * Read only by the static initializer to compute initState.
     */
    private static int platformIndex;
    /**
     * Assigned by initValues; decryptString XORs it with a constant to form the unpack key, and
     * also passes it to unmaskChar for every character.
     */
    private static long keyA;
    /**
     * Assigned by initValues; passed to MFPCard.decodeChar for every character that decryptChars
     * produces.
     */
    private static long keyB;
    private static int stateIndex;
    /**
     * Interned text produced once by decryptString when the class loads.
     */
    private static final String TAG;
    /**
     * Utility obtained once when the class loads; parse uses it for toInt on fixed byte ranges,
     * and the TMC-limit branch uses it for two-array concatenation.
     */
    static final IUtility mUtility;
    /**
     * Set to 1 and then replaced by (platformIndex + 89) % 128 at the end of class initialization.
     */
    private static int initState;

    static {
        initState = 1;
        // initValues must run before decryptString, because decryptString reads keyA and the
        // result depends on it.
        initValues();
        // The seed passed to decryptString is a platform value shifted right by 16 bits.
        int tagSeed = ViewConfiguration.getEdgeSlop() >> 16;
        Object[] tagOut = new Object[1];
        decryptString("",
                tagSeed, tagOut);
        // decryptString stores its result in the one-element array, so the value is cast back to
        // String here and interned.
        TAG = ((String) tagOut[0]).intern();
        // Fetched after TAG, so any code inside CustomModules that touches this class sees TAG
        // already assigned.
        mUtility = CustomModules.getUtility();
        // The result is taken modulo 128, so initState stays in 0..127.
        initState = (platformIndex + 89) % 128;
    }

    // Decodes an encoded string into out[0].
    private static void decryptString(String input, int seed, Object[] out) {
        Object source = input;
        // nextIndex keeps step % 128, and the parity of step decides which branch converts the
        // input.
        int step = pendingIndex + 103;
        nextIndex = step % 128;
        if (step % 2 != 0) {
            int trap = 83 / 0;
            if (input != null) {
                source = input.toCharArray();
            }
        } else if (input != null) {
            source = input.toCharArray();
        }
        char[] chars = (char[]) source;
        CipherState state = new CipherState();
        // unpack receives the key, the characters and the seed, and returns an array whose first
        // four entries act as a repeating mask: each later entry i is XORed with decoded[i % 4],
        // so position 6 uses decoded[2] and position 9 uses decoded[1].
        char[] decoded = CipherState.unpack(keyA ^ 0x9601c573329c8da2L, chars, seed);
        // Unmasking begins at index 4 because entries 0..3 are the mask itself and are not part of
        // the text.
        state.position = 4;
        while (true) {
            int position = state.position;
            if (position >= decoded.length) {
                break;
            }
            // The relative offset counts from the first text character, so position 4 gives 0 and
            // position 7 gives 3; it is stored in state.offset and also passed to unmaskChar.
            int relative = state.offset = position - 4;
            decoded[position] = MifareDUOXFile.DUOXFileSettings.unmaskChar(decoded[position] ^ decoded[position % 4], relative, keyA);
            // CipherStepper.step advances state.position; the loop ends only because of this call,
            // so removing it would never terminate.
            CipherStepper.step(state, state);
        }
        // The four mask entries are dropped, so a 10-entry array yields a 6-character string.
        String text = new String(decoded, 4, decoded.length - 4);
        int finalStep = pendingIndex + 55;
        nextIndex = finalStep % 128;
        if (finalStep % 2 != 0) {
            throw null;
        }
        // Callers read the result back from out[0] and cast it to String.
        out[0] = text;
    }

    // Decodes count characters of keyChars, beginning at start, into out[0].
    private static void decryptChars(int start, char key, int count, Object[] out) {
        // ApduCounter serves only as the loop counter here; advanceCounter moves its index field
        // forward.
        ApduCounter counter = new ApduCounter();
        // The first loop fills these long values, and the second loop narrows them to chars, so
        // count must be the same for both loops.
        long[] values = new long[count];
        counter.index = 0;
        while (true) {
            int index = counter.index;
            if (index >= count) {
                break;
            }
            // pendingIndex is rewritten on every pass, so the value that later decryptString calls
            // see depends on how many characters were processed here.
            pendingIndex = (nextIndex + 35) % 128;
            // Each character keyChars[start + index] is turned into a code point and passed to
            // decodeChar together with its position, keyB and the caller's key char; start + count
            // must not exceed keyChars.length.
            values[index] = MFPCard.decodeChar(TrustIdCloudClient.toCodePoint(keyChars[start + index]), index, keyB, key);
            IICodeBase.CardDetails.advanceCounter(counter, counter);
        }
        char[] chars = new char[count];
        // The counter is reset so that the second pass walks the same indices 0..count-1 again.
        counter.index = 0;
        while (true) {
            int index = counter.index;
            if (index >= count) {
                break;
            }
            int step = pendingIndex + 13;
            nextIndex = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) (int) values[index];
                IICodeBase.CardDetails.advanceCounter(counter, counter);
                throw null;
            }
            // The cast keeps only the low 16 bits of each long value; for example, 0x10041 becomes
            // the char 0x0041.
            chars[index] = (char) (int) values[index];
            IICodeBase.CardDetails.advanceCounter(counter, counter);
        }
        // out[0] receives a new String built from exactly count characters; with count 0 it is an
        // empty string.
        out[0] = new String(chars);
    }

    /**
     * Extends bitMap according to the file type by OR-ing flags into bitMap[0] and appending
     * fields with IUtility.concat. The result is either the same array changed in place or a newly
     * concatenated one, so callers must use the return value, and bitMap needs at least one byte.
     * The fields are appended in the order that parse reads them for data files.
     */
    public static byte[] generateFileSettingBitMapForDESFireEV3C(byte[] bitMap, DESFireEV3CFile.EV3CFileSettings fileSettings) {
        DESFireEV3File.EV3FileType type = fileSettings.getType();
        DESFireEV3File.EV3FileType dataStandard = DESFireEV3File.EV3FileType.DataStandard;
        // Starts as 0x80, which is the UID-mirroring bit of the SDM options byte that parse tests
        // at data[7]; it is cleared to 0 when mirroring is off.
        byte sdmOptions = -128;
        if (type == dataStandard) {
            int step = stateIndex + 31;
            nextState = step % 128;
            if (step % 2 == 0) {
                ((DESFireEV3CFile.EV3CDataFileSettings) fileSettings).getNumberOfAdditionalAccessRights();
                throw null;
            }
            // Standard data files carry additional access rights, the MIFARE Classic flag and the
            // SDM settings, in that order.
            DESFireEV3CFile.EV3CDataFileSettings ev3cFileSettings = (DESFireEV3CFile.EV3CDataFileSettings) fileSettings;
            // When additional access rights exist, bit 7 is set and the count byte and then the
            // rights bytes are appended; for example, {0x03} with count 1 and rights {0x12,0x34}
            // becomes {0x83,0x01,0x12,0x34}.
            if (ev3cFileSettings.getNumberOfAdditionalAccessRights() != null) {
                bitMap[0] = (byte) (bitMap[0] | (byte) 0x80);
                IUtility utility = CustomModules.getUtility();
                byte[][] parts = {bitMap, {ev3cFileSettings.getNumberOfAdditionalAccessConditions()},
                        ev3cFileSettings.getNumberOfAdditionalAccessRights()};
                bitMap = utility.concat(parts);
            }
            // Bit 5 (0x20) marks MIFARE Classic file-level support; it is set after any
            // concatenation, so it lands in the first byte of the array that is returned.
            if (ev3cFileSettings.isMifareClassicFileLevelSupportEnabled()) {
                bitMap[0] = (byte) (bitMap[0] | (byte) 0x20);
            }
            // Bit 6 (0x40) marks SDM; what follows appends the SDM options byte, the SDM access
            // rights and the offsets that those rights call for.
            if (ev3cFileSettings.isSDMEnabled()) {
                nextState = (stateIndex + 79) % 128;
                bitMap[0] = (byte) (bitMap[0] | (byte) 0x40);
                if (ev3cFileSettings.isUIDMirroringEnabled()) {
                    int mirrorStep = stateIndex + 61;
                    nextState = mirrorStep % 128;
                    if (mirrorStep % 2 == 0) {
                        sdmOptions = 78;
                    }
                } else {
                    sdmOptions = 0;
                }
                // Read counter and read counter limit map to bits 6 and 5 of the options byte,
                // which are the same bits parse tests.
                if (ev3cFileSettings.isSDMReadCounterEnabled()) {
                    sdmOptions |= 0x40;
                }
                if (ev3cFileSettings.isSDMReadCounterLimitEnabled()) {
                    sdmOptions |= 0x20;
                }
                // Bit 4 is set for encrypted file data, and bit 0 is set in every case; for
                // example, mirroring and read counter with no limit and no encryption gives
                // 0x80|0x40|0x01 = 0xC1.
                byte sdmOptionsByte = (byte) ((ev3cFileSettings.isSDMEncryptFileDataEnabled() ? (byte) (sdmOptions | 0x10) : sdmOptions) | 1);
                byte[][] withAccessRights = new byte[2][];
                IUtility utility = CustomModules.getUtility();
                byte[][] withOptions = {bitMap, {sdmOptionsByte}};
                withAccessRights[0] = utility.concat(withOptions);
                IUtility accessRightsUtility = CustomModules.getUtility();
                withAccessRights[1] = ev3cFileSettings.getSdmAccessRights();
                bitMap = accessRightsUtility.concat(withAccessRights);
                // The high nibble of the second SDM access-rights byte decides which offsets
                // follow, so getSdmAccessRights must return at least two bytes; for example, 0xE3
                // gives 14.
                byte metaReadAccess = (byte) (ev3cFileSettings.getSdmAccessRights()[1] >> 4 & 0xf);
                // The UID offset is written only when mirroring is on and the nibble is 14, which
                // is the same rule parse uses to read it back.
                if (ev3cFileSettings.isUIDMirroringEnabled() && metaReadAccess == 14) {
                    IUtility partUtility = CustomModules.getUtility();
                    byte[][] parts = {bitMap, ev3cFileSettings.getUidOffset()};
                    bitMap = partUtility.concat(parts);
                }
                // The read counter offset follows the UID offset under the same nibble-14 rule.
                if (ev3cFileSettings.isSDMReadCounterEnabled()) {
                    stateIndex = (nextState + 25) % 128;
                    if (metaReadAccess == 14) {
                        IUtility partUtility = CustomModules.getUtility();
                        byte[][] parts = {bitMap, ev3cFileSettings.getSdmReadCounterOffset()};
                        bitMap = partUtility.concat(parts);
                    }
                }
                // The nibble is masked to 0..15, so the lower bound always holds and only values 0
                // to 4 add the PICC data offset; a nibble of 14 never adds it.
                if (metaReadAccess >= 0 && metaReadAccess <= 4) {
                    nextState = (stateIndex + 11) % 128;
                    IUtility partUtility = CustomModules.getUtility();
                    byte[][] parts = {bitMap, ev3cFileSettings.getPiccDataOffset()};
                    bitMap = partUtility.concat(parts);
                }
                // The low nibble of the same byte gates the MAC fields; a value of 15 skips all
                // three of them.
                byte fileReadAccess = (byte) (ev3cFileSettings.getSdmAccessRights()[1] & 0xf);
                // The MAC input offset comes first, then the optional encryption pair, then the
                // MAC offset; parse walks the same order, so reordering these blocks would break
                // round trips.
                if (fileReadAccess != 15) {
                    IUtility partUtility = CustomModules.getUtility();
                    byte[][] parts = {bitMap, ev3cFileSettings.getSdmMacInputOffset()};
                    bitMap = partUtility.concat(parts);
                }
                // The encryption offset and the encryption length are appended together, and only
                // when MAC fields are present.
                if (fileReadAccess != 15 && ev3cFileSettings.isSDMEncryptFileDataEnabled()) {
                    byte[][] withLength = new byte[2][];
                    IUtility partUtility = CustomModules.getUtility();
                    byte[][] withOffset = {bitMap, ev3cFileSettings.getSdmEncryptionOffset()};
                    withLength[0] = partUtility.concat(withOffset);
                    IUtility lengthUtility = CustomModules.getUtility();
                    withLength[1] = ev3cFileSettings.getSdmEncryptionLength();
                    bitMap = lengthUtility.concat(withLength);
                }
                if (fileReadAccess != 15) {
                    IUtility partUtility = CustomModules.getUtility();
                    byte[][] parts = {bitMap, ev3cFileSettings.getSdmMacOffset()};
                    bitMap = partUtility.concat(parts);
                }
                // The read counter limit is always last and depends only on its own flag, not on
                // the access rights.
                if (ev3cFileSettings.isSDMReadCounterLimitEnabled()) {
                    IUtility partUtility = CustomModules.getUtility();
                    byte[][] parts = {bitMap, ev3cFileSettings.getSdmReadCounterLimit()};
                    bitMap = partUtility.concat(parts);
                }
            }
            // Standard data files return here whether or not SDM was enabled.
            return bitMap;
        }
        if (type == DESFireEV3File.EV3FileType.DataBackup) {
            int step = stateIndex + 51;
            nextState = step % 128;
            DESFireEV3CFile.EV3CDataFileSettings ev3cFileSettings;
            if (step % 2 == 0) {
                ev3cFileSettings = (DESFireEV3CFile.EV3CDataFileSettings) fileSettings;
                boolean mifareClassicFileLevelSupportEnabled = ev3cFileSettings.isMifareClassicFileLevelSupportEnabled();
                int trap = 70 / 0;
                if (mifareClassicFileLevelSupportEnabled) {
                    bitMap[0] = (byte) (bitMap[0] | (byte) 0x20);
                    stateIndex = (nextState + 51) % 128;
                }
            } else {
                // Backup data files get only the MIFARE Classic flag and additional access rights;
                // SDM is not applied to them here.
                ev3cFileSettings = (DESFireEV3CFile.EV3CDataFileSettings) fileSettings;
                if (ev3cFileSettings.isMifareClassicFileLevelSupportEnabled()) {
                    bitMap[0] = (byte) (bitMap[0] | (byte) 0x20);
                    stateIndex = (nextState + 51) % 128;
                }
            }
            // With additional access rights, a new array with bit 7 set is returned; without them,
            // control falls to the final return with bitMap possibly changed in place.
            if (ev3cFileSettings.getNumberOfAdditionalAccessRights() != null) {
                bitMap[0] = (byte) (bitMap[0] | (byte) 0x80);
                IUtility utility = CustomModules.getUtility();
                byte[][] parts = {bitMap, {ev3cFileSettings.getNumberOfAdditionalAccessConditions()},
                        ev3cFileSettings.getNumberOfAdditionalAccessRights()};
                return utility.concat(parts);
            }
        } else if (type != DESFireEV3File.EV3FileType.RecordCyclic && type != DESFireEV3File.EV3FileType.RecordLinear) {
            if (type == DESFireEV3File.EV3FileType.Value) {
                // Value files use the same flag and additional-access-rights layout as data files,
                // without SDM.
                DESFireEV3CFile.ValueFileSettings vfs = (DESFireEV3CFile.ValueFileSettings) fileSettings;
                if (vfs.isMifareClassicFileLevelSupportEnabled()) {
                    bitMap[0] = (byte) (bitMap[0] | (byte) 0x20);
                }
                if (vfs.getNumberOfAdditionalAccessRights() != null) {
                    bitMap[0] = (byte) (bitMap[0] | (byte) 0x80);
                    IUtility utility = CustomModules.getUtility();
                    byte[][] parts = {bitMap, {vfs.getNumberOfAdditionalAccessConditions()},
                            vfs.getNumberOfAdditionalAccessRights()};
                    byte[] combined = utility.concat(parts);
                    nextState = (stateIndex + 79) % 128;
                    return combined;
                }
            } else if (type == DESFireEV3File.EV3FileType.TransactionMac) {
                // For transaction MAC files the 4-byte TMC limit is appended when it is enabled,
                // and bitMap[0] is left unchanged; toByteArray sets the matching 0x20 flag
                // instead.
                DESFireEV3CFile.EV3CTransactionMacFileSettings macSettings = (DESFireEV3CFile.EV3CTransactionMacFileSettings) fileSettings;
                if (macSettings.isTMCLimitEnabled()) {
                    return mUtility.concat(bitMap, macSettings.getTmcLimit());
                }
            }
        } else {
            // Record files, linear or cyclic, carry only additional access rights: bit 7 plus the
            // count byte and the rights bytes.
            DESFireEV3CFile.RecordFileSettings ev3cRecordFileSettings = (DESFireEV3CFile.RecordFileSettings) fileSettings;
            if (ev3cRecordFileSettings.getNumberOfAdditionalAccessRights() != null) {
                stateIndex = (nextState + 43) % 128;
                bitMap[0] = (byte) (bitMap[0] | (byte) 0x80);
                IUtility utility = CustomModules.getUtility();
                byte[][] parts = {bitMap, {ev3cRecordFileSettings.getNumberOfAdditionalAccessConditions()},
                        ev3cRecordFileSettings.getNumberOfAdditionalAccessRights()};
                bitMap = utility.concat(parts);
            }
        }
        // Types without extra fields return bitMap as passed in, after any in-place flag changes.
        return bitMap;
    }

    /**
     * Assigns the key values that decryptString and decryptChars read. The static initializer
     * calls it, and calling it again restores the same values.
     */
    public static void initValues() {
        keyA = 8818867364131692368L;
        keyChars = new char[]{};
        keyB = 1649664887693016405L;
    }

    /**
     * Parse DESFire EV3 card file settings and add it to the FileSettings object.
     * Will return null when failed to parse the settings.
     *
     * @param data file settings
     * @return <code>FileSettings</code> object
     */
    public static DESFireEV3CFile.EV3CFileSettings parse(byte[] data) {
        // Null input or input shorter than 6 bytes goes straight to the error report at the end
        // and returns null.
        if (data != null && data.length >= 6) {
            // data[0] holds the file type; standard and backup data files share the parsing code
            // that follows the other type checks.
            boolean standardFileType = DESFireEV3File.EV3FileType.get(data[0]) == DESFireEV3File.EV3FileType.DataStandard;
            boolean backupFileType = DESFireEV3File.EV3FileType.get(data[0]) == DESFireEV3File.EV3FileType.DataBackup;
            if (!standardFileType && !backupFileType) {
                // Value file layout: data[1] options, data[2..3] four access nibbles, three 4-byte
                // integers at 4..7, 8..11 and 12..15, and two flags in bits 0 and 1 of data[16].
                if (DESFireFile.FileType.get(data[0]) == DESFireFile.FileType.Value) {
                    byte options = data[1];
                    // In value files, bit 5 of the options byte is the MIFARE Classic flag and is
                    // applied after construction.
                    boolean isMifareClassicSupportEnabled = (options & 0x20) == 32;
                    DESFireEV3CFile.ValueFileSettings fs;
                    // Because the byte is sign-extended, masking with ~0x7f leaves -128 only when
                    // bit 7 is set; for example, 0x83 is -125, and -125 & -128 gives -128. Bit 7
                    // means additional access rights follow, here starting at offset 18.
                    if ((options & ~0x7f) == -128) {
                        DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(data,
                                18);
                        fs = new DESFireEV3CFile.ValueFileSettings(IDESFireEV1.CommunicationType.get(data[1]),
                                (byte) (data[3] >> 4 & 0xf), (byte) (data[3] & 0xf), (byte) (data[2] >> 4 & 0xf),
                                (byte) (data[2] & 0xf),
                                mUtility.toInt(Arrays.copyOfRange(data, 4, 8)),
                                mUtility.toInt(Arrays.copyOfRange(data, 8, 12)), mUtility.toInt(Arrays.copyOfRange(data, 12, 16)),
                                (data[16] & 1) == 1, (data[16] & 2) == 2, additionalAccessRightsInfo.numberOfAdditionalAccessRights,
                                additionalAccessRightsInfo.additionalAccessRights);
                    } else {
                        fs = new DESFireEV3CFile.ValueFileSettings(IDESFireEV1.CommunicationType.get(options),
                                (byte) (data[3] >> 4 & 0xf), (byte) (data[3] & 0xf), (byte) (data[2] >> 4 & 0xf),
                                (byte) (data[2] & 0xf),
                                mUtility.toInt(Arrays.copyOfRange(data, 4, 8)),
                                mUtility.toInt(Arrays.copyOfRange(data, 8, 12)), mUtility.toInt(Arrays.copyOfRange(data, 12, 16)),
                                (data[16] & 1) == 1, (data[16] & 2) == 2);
                    }
                    fs.setMifareClassicFileLevelSupport(isMifareClassicSupportEnabled);
                    // The debug message is built by appending a text piece before each field value
                    // (lower limit, upper limit, then the access values), and each piece comes
                    // from decryptString or decryptChars with seeds taken from platform calls.
                    NxpLogger logger = DESFireCommand.modulesObj.logger;
                    ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
                    int tagSeed = ViewConfiguration.getScrollDefaultDelay() >> 16;
                    Object[] tagOut = new Object[1];
                    decryptString("",
                            tagSeed, tagOut);
                    String tag = ((String) tagOut[0]).intern();
                    StringBuilder builder = new StringBuilder();
                    int lowerLimitSeed = TextUtils.indexOf("", "", 0, 0);
                    Object[] lowerLimitLabel = new Object[1];
                    decryptString("",
                            lowerLimitSeed, lowerLimitLabel);
                    StringBuilder withLowerLimit = builder.append(((String) lowerLimitLabel[0]).intern()).append(fs.lowerLimit);
                    float pointLength = PointF.length(0.0F, 0.0F);
                    int upperLimitStart = pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1;
                    char upperLimitKey = (char) View.getDefaultSize(0, 0);
                    int upperLimitCount = TextUtils.getOffsetBefore("", 0) + 31;
                    Object[] upperLimitLabel = new Object[1];
                    decryptChars(upperLimitStart, upperLimitKey, upperLimitCount, upperLimitLabel);
                    StringBuilder withUpperLimit = withLowerLimit.append(((String) upperLimitLabel[0]).intern()).append(fs.upperLimit);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int changeAccessStart = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 30;
                    char changeAccessKey = (char) (41682 - Color.argb(0, 0, 0, 0));
                    int changeAccessCount = (ViewConfiguration.getJumpTapTimeout() >> 16) + 35;
                    Object[] changeAccessLabel = new Object[1];
                    decryptChars(changeAccessStart, changeAccessKey, changeAccessCount, changeAccessLabel);
                    StringBuilder withChangeAccess = withUpperLimit.append(((String) changeAccessLabel[0]).intern()).append(fs.changeAccess);
                    int readAccessSeed = -1 - ExpandableListView.getPackedPositionChild(0L);
                    Object[] readAccessLabel = new Object[1];
                    decryptString("",
                            readAccessSeed, readAccessLabel);
                    StringBuilder withReadAccess = withChangeAccess.append(((String) readAccessLabel[0]).intern()).append(fs.readAccess);
                    int readWriteAccessSeed = Color.argb(0, 0, 0, 0);
                    Object[] readWriteAccessLabel = new Object[1];
                    decryptString("",
                            readWriteAccessSeed, readWriteAccessLabel);
                    StringBuilder withReadWriteAccess = withReadAccess.append(((String) readWriteAccessLabel[0]).intern())
                            .append(fs.readWriteAccess);
                    int writeAccessSeed = ViewConfiguration.getDoubleTapTimeout() >> 16;
                    Object[] writeAccessLabel = new Object[1];
                    decryptString("",
                            writeAccessSeed, writeAccessLabel);
                    StringBuilder withWriteAccess = withReadWriteAccess.append(((String) writeAccessLabel[0]).intern()).append(fs.writeAccess);
                    int commSettingsSeed = TextUtils.getOffsetAfter("", 0);
                    Object[] commSettingsLabel = new Object[1];
                    decryptString("",
                            commSettingsSeed, commSettingsLabel);
                    StringBuilder message = withWriteAccess.append(((String) commSettingsLabel[0]).intern());
                    // LogFormatter adds the communication settings and writes the message under
                    // the interned tag at DEBUG level; the settings object is returned whatever
                    // the logger does.
                    LogFormatter.logSettings(fs.comSettings, message, logger, level, tag);
                    return fs;
                }
                // Record file layout: options at data[1], access nibbles at data[2..3], three
                // 3-byte integers at 4..6, 7..9 and 10..12, and additional access rights from
                // offset 14 when bit 7 is set.
                if (DESFireFile.FileType.get(data[0]) == DESFireFile.FileType.RecordLinear) {
                    byte options = data[1];
                    DESFireEV3CFile.LinearRecordFileSettings fs;
                    if ((options & ~0x7f) == -128) {
                        DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(data,
                                14);
                        fs = new DESFireEV3CFile.LinearRecordFileSettings(IDESFireEV1.CommunicationType.get(data[1]),
                                (byte) (data[3] >> 4 & 0xf), (byte) (data[3] & 0xf), (byte) (data[2] >> 4 & 0xf),
                                (byte) (data[2] & 0xf),
                                mUtility.toInt(Arrays.copyOfRange(data, 4, 7)),
                                mUtility.toInt(Arrays.copyOfRange(data, 7, 10)), mUtility.toInt(Arrays.copyOfRange(data, 10, 13)),
                                additionalAccessRightsInfo.numberOfAdditionalAccessRights, additionalAccessRightsInfo.additionalAccessRights);
                    } else {
                        fs = new DESFireEV3CFile.LinearRecordFileSettings(IDESFireEV1.CommunicationType.get(options),
                                (byte) (data[3] >> 4 & 0xf), (byte) (data[3] & 0xf), (byte) (data[2] >> 4 & 0xf),
                                (byte) (data[2] & 0xf),
                                mUtility.toInt(Arrays.copyOfRange(data, 4, 7)),
                                mUtility.toInt(Arrays.copyOfRange(data, 7, 10)), mUtility.toInt(Arrays.copyOfRange(data, 10, 13)));
                    }
                    // The log message is built the same way as for value files, covering max
                    // records, record size, current records and the four access values.
                    NxpLogger logger = DESFireCommand.modulesObj.logger;
                    ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
                    int tagSeed = TextUtils.indexOf("", "", 0);
                    Object[] tagOut = new Object[1];
                    decryptString("",
                            tagSeed, tagOut);
                    String tag = ((String) tagOut[0]).intern();
                    StringBuilder builder = new StringBuilder();
                    int maxRecordsStart = 66 - TextUtils.getTrimmedLength("");
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    char maxRecordsKey = (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 44896);
                    int maxRecordsCount = (ViewConfiguration.getTouchSlop() >> 8) + 62;
                    Object[] maxRecordsLabel = new Object[1];
                    decryptChars(maxRecordsStart, maxRecordsKey, maxRecordsCount, maxRecordsLabel);
                    StringBuilder withMaxRecords = builder.append(((String) maxRecordsLabel[0]).intern())
                            .append(fs.maxNumberOfRecords);
                    int recordSizeStart = 127 - TextUtils.indexOf("", '0', 0, 0);
                    char recordSizeKey = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 61756);
                    int recordSizeCount = ExpandableListView.getPackedPositionType(0L) + 25;
                    Object[] recordSizeLabel = new Object[1];
                    decryptChars(recordSizeStart, recordSizeKey, recordSizeCount, recordSizeLabel);
                    StringBuilder withRecordSize = withMaxRecords.append(((String) recordSizeLabel[0]).intern()).append(fs.recordSize);
                    int currentRecordsStart = 153 - (android.os.Process.myPid() >> 22);
                    char currentRecordsKey = (char) TextUtils.indexOf("", "");
                    int currentRecordsCount = Color.blue(0) + 30;
                    Object[] currentRecordsLabel = new Object[1];
                    decryptChars(currentRecordsStart, currentRecordsKey, currentRecordsCount, currentRecordsLabel);
                    StringBuilder withCurrentRecords = withRecordSize.append(((String) currentRecordsLabel[0]).intern())
                            .append(fs.currentNumberOfRecords);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    int changeAccessStart = 183 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    char changeAccessKey = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int changeAccessCount = 29 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                    Object[] changeAccessLabel = new Object[1];
                    decryptChars(changeAccessStart, changeAccessKey, changeAccessCount, changeAccessLabel);
                    StringBuilder withChangeAccess = withCurrentRecords.append(((String) changeAccessLabel[0]).intern()).append(fs.changeAccess);
                    int readAccessSeed = TextUtils.getOffsetBefore("", 0);
                    Object[] readAccessLabel = new Object[1];
                    decryptString("",
                            readAccessSeed, readAccessLabel);
                    StringBuilder withReadAccess = withChangeAccess.append(((String) readAccessLabel[0]).intern()).append(fs.readAccess);
                    int readWriteAccessStart = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 212;
                    char readWriteAccessKey = (char) Color.blue(0);
                    int readWriteAccessCount = 31 - KeyEvent.normalizeMetaState(0);
                    Object[] readWriteAccessLabel = new Object[1];
                    decryptChars(readWriteAccessStart, readWriteAccessKey, readWriteAccessCount, readWriteAccessLabel);
                    StringBuilder withReadWriteAccess = withReadAccess.append(((String) readWriteAccessLabel[0]).intern())
                            .append(fs.readWriteAccess);
                    int writeAccessStart = TextUtils.getTrimmedLength("") + 243;
                    float minVolume = AudioTrack.getMinVolume();
                    char writeAccessKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                    int writeAccessCount = 29 - View.MeasureSpec.getSize(0);
                    Object[] writeAccessLabel = new Object[1];
                    decryptChars(writeAccessStart, writeAccessKey, writeAccessCount, writeAccessLabel);
                    StringBuilder withWriteAccess = withReadWriteAccess.append(((String) writeAccessLabel[0]).intern()).append(fs.writeAccess);
                    int commSettingsSeed = TextUtils.getOffsetBefore("", 0);
                    Object[] commSettingsLabel = new Object[1];
                    decryptString("",
                            commSettingsSeed, commSettingsLabel);
                    StringBuilder message = withWriteAccess.append(((String) commSettingsLabel[0]).intern());
                    // Linear record settings have no MIFARE Classic flag applied, unlike value and
                    // data files.
                    LogFormatter.logSettings(fs.comSettings, message, logger, level, tag);
                    return fs;
                }
                // Cyclic record files use exactly the linear layout, including the
                // additional-access-rights offset 14.
                if (DESFireFile.FileType.get(data[0]) == DESFireFile.FileType.RecordCyclic) {
                    byte options = data[1];
                    DESFireEV3CFile.CyclicRecordFileSettings fs;
                    if ((options & ~0x7f) == -128) {
                        DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(data,
                                14);
                        fs = new DESFireEV3CFile.CyclicRecordFileSettings(IDESFireEV1.CommunicationType.get(data[1]),
                                (byte) (data[3] >> 4 & 0xf), (byte) (data[3] & 0xf), (byte) (data[2] >> 4 & 0xf),
                                (byte) (data[2] & 0xf),
                                mUtility.toInt(Arrays.copyOfRange(data, 4, 7)),
                                mUtility.toInt(Arrays.copyOfRange(data, 7, 10)), mUtility.toInt(Arrays.copyOfRange(data, 10, 13)),
                                additionalAccessRightsInfo.numberOfAdditionalAccessRights, additionalAccessRightsInfo.additionalAccessRights);
                    } else {
                        fs = new DESFireEV3CFile.CyclicRecordFileSettings(IDESFireEV1.CommunicationType.get(options),
                                (byte) (data[3] >> 4 & 0xf), (byte) (data[3] & 0xf), (byte) (data[2] >> 4 & 0xf),
                                (byte) (data[2] & 0xf),
                                mUtility.toInt(Arrays.copyOfRange(data, 4, 7)),
                                mUtility.toInt(Arrays.copyOfRange(data, 7, 10)), mUtility.toInt(Arrays.copyOfRange(data, 10, 13)));
                    }
                    // The logging follows the linear-record pattern, though most text pieces here
                    // come from decryptString rather than decryptChars.
                    NxpLogger logger = DESFireCommand.modulesObj.logger;
                    ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
                    int tagSeed = ExpandableListView.getPackedPositionType(0L);
                    Object[] tagOut = new Object[1];
                    decryptString("",
                            tagSeed, tagOut);
                    String tag = ((String) tagOut[0]).intern();
                    StringBuilder builder = new StringBuilder();
                    int maxRecordsSeed = android.os.Process.getThreadPriority(0) + 20 >> 6;
                    Object[] maxRecordsLabel = new Object[1];
                    decryptString("",
                            maxRecordsSeed, maxRecordsLabel);
                    StringBuilder withMaxRecords = builder.append(((String) maxRecordsLabel[0]).intern())
                            .append(fs.maxNumberOfRecords);
                    int recordSizeSeed = KeyEvent.keyCodeFromString("");
                    Object[] recordSizeLabel = new Object[1];
                    decryptString("",
                            recordSizeSeed, recordSizeLabel);
                    StringBuilder withRecordSize = withMaxRecords.append(((String) recordSizeLabel[0]).intern()).append(fs.recordSize);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    int currentRecordsSeed = 1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
                    Object[] currentRecordsLabel = new Object[1];
                    decryptString("",
                            currentRecordsSeed, currentRecordsLabel);
                    StringBuilder withCurrentRecords = withRecordSize.append(((String) currentRecordsLabel[0]).intern())
                            .append(fs.currentNumberOfRecords);
                    int changeAccessStart = 272 - TextUtils.indexOf("", "");
                    char changeAccessKey = (char) (-1 - ImageFormat.getBitsPerPixel(0));
                    int changeAccessCount = Drawable.resolveOpacity(0, 0) + 40;
                    Object[] changeAccessLabel = new Object[1];
                    decryptChars(changeAccessStart, changeAccessKey, changeAccessCount, changeAccessLabel);
                    StringBuilder withChangeAccess = withCurrentRecords.append(((String) changeAccessLabel[0]).intern()).append(fs.changeAccess);
                    int readAccessSeed = KeyEvent.normalizeMetaState(0);
                    Object[] readAccessLabel = new Object[1];
                    decryptString("",
                            readAccessSeed, readAccessLabel);
                    StringBuilder withReadAccess = withChangeAccess.append(((String) readAccessLabel[0]).intern()).append(fs.readAccess);
                    int readWriteAccessStart = Gravity.getAbsoluteGravity(0, 0) + 312;
                    char readWriteAccessKey = (char) Gravity.getAbsoluteGravity(0, 0);
                    int readWriteAccessCount = 41 - ImageFormat.getBitsPerPixel(0);
                    Object[] readWriteAccessLabel = new Object[1];
                    decryptChars(readWriteAccessStart, readWriteAccessKey, readWriteAccessCount, readWriteAccessLabel);
                    StringBuilder withReadWriteAccess = withReadAccess.append(((String) readWriteAccessLabel[0]).intern())
                            .append(fs.readWriteAccess);
                    int writeAccessSeed = TextUtils.indexOf("", "");
                    Object[] writeAccessLabel = new Object[1];
                    decryptString("",
                            writeAccessSeed, writeAccessLabel);
                    StringBuilder withWriteAccess = withReadWriteAccess.append(((String) writeAccessLabel[0]).intern()).append(fs.writeAccess);
                    long threadTimeMillis = SystemClock.currentThreadTimeMillis();
                    int commSettingsSeed = 1 - (threadTimeMillis < -1L ? -1 : threadTimeMillis == -1L ? 0 : 1);
                    Object[] commSettingsLabel = new Object[1];
                    decryptString("",
                            commSettingsSeed, commSettingsLabel);
                    StringBuilder message = withWriteAccess.append(((String) commSettingsLabel[0]).intern());
                    LogFormatter.logSettings(fs.comSettings, message, logger, level, tag);
                    return fs;
                }
                // In transaction MAC files, bit 5 of the options byte means a TMC limit is
                // present, not MIFARE Classic support; data[4] and data[5] go straight to the
                // constructor.
                if (DESFireFile.FileType.get(data[0]) == DESFireFile.FileType.TransactionMac) {
                    byte options = data[1];
                    boolean isTmcLimitEnabled = (options & 0x20) == 32;
                    DESFireEV3CFile.EV3CTransactionMacFileSettings macFileSettings = new DESFireEV3CFile.EV3CTransactionMacFileSettings(IDESFireEV1.CommunicationType.get(options),
                            (byte) (data[3] >> 4 & 0xf), (byte) (data[3] & 0xf), (byte) (data[2] >> 4 & 0xf),
                            (byte) (data[2] & 0xf), data[4], data[5]);
                    if (isTmcLimitEnabled) {
                        macFileSettings.setTMCLimitEnabled(true);
                        // The limit is the 4 bytes at 6..9; copyOfRange pads with zeros when the
                        // array is shorter than 10 bytes.
                        macFileSettings.setTmcLimit(Arrays.copyOfRange(data, 6, 10));
                    }
                    return macFileSettings;
                }
                // Any other type byte is reported and yields null instead of a settings object.
                int invalidTypeSeed = ViewConfiguration.getLongPressTimeout() >> 16;
                Object[] invalidTypeMessage = new Object[1];
                decryptString("",
                        invalidTypeSeed, invalidTypeMessage);
                DebugLog.report(((String) invalidTypeMessage[0]).intern());
                return null;
            }
            // For data files the communication mode comes from DESFireUtil rather than from
            // CommunicationType.get, which the other types use.
            IDESFireEV1.CommunicationType ct = DESFireUtil.getCommunicationModeForFile(data[1]);
            byte options = data[1];
            boolean isSDMEnabled = (options & 0x40) == 64;
            boolean isMifareClassicSupportEnabled = (options & 0x20) == 32;
            // Access nibbles: the high nibble of data[3] is read, the low nibble is write, and in
            // data[2] the high nibble is read-write and the low nibble is change.
            byte readAccess = (byte) (data[3] >> 4 & 0xf);
            byte writeAccess = (byte) (data[3] & 0xf);
            byte readWriteAccess = (byte) (data[2] >> 4 & 0xf);
            byte changeAccess = (byte) (data[2] & 0xf);
            IUtility utility = CustomModules.getUtility();
            // The file size is the 3 bytes at 4..6; additional access rights, when bit 7 is set,
            // start at offset 8.
            byte[] fileSizeBytes = Arrays.copyOfRange(data, 4, 7);
            int fileSize = utility.toInt(fileSizeBytes);
            DESFireEV3CFile.EV3CDataFileSettings fs;
            if ((data[1] & ~0x7f) == -128) {
                DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = DESFireEV2.retrieveAdditionalAccessRightsInfo(data, 8);
                // The same arguments build either standard or backup settings; only the class
                // differs, chosen by the type test above.
                fs = standardFileType
                        ? new DESFireEV3CFile.StdEV3CDataFileSettings(ct, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize,
                        additionalAccessRightsInfo.numberOfAdditionalAccessRights, additionalAccessRightsInfo.additionalAccessRights)
                        : new DESFireEV3CFile.BackupEV3CDataFileSettings(ct, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize,
                        additionalAccessRightsInfo.numberOfAdditionalAccessRights, additionalAccessRightsInfo.additionalAccessRights);
            } else if (standardFileType) {
                fs = new DESFireEV3CFile.StdEV3CDataFileSettings(ct, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
            } else {
                fs = new DESFireEV3CFile.BackupEV3CDataFileSettings(ct, readAccess, writeAccess, readWriteAccess, changeAccess, fileSize);
            }
            fs.setMifareClassicFileLevelSupport(isMifareClassicSupportEnabled);
            fs.setSDMEnabled(isSDMEnabled);
            // SDM fields are read only when the SDM bit is set and data[7], the SDM options byte,
            // exists.
            if (isSDMEnabled && data.length > 7) {
                byte sdmFileOptions = data[7];

                // Bits 7, 6, 5 and 4 of the SDM options byte map to UID mirror, read counter, read
                // counter limit and encrypted file data, the same bits
                // generateFileSettingBitMapForDESFireEV3C writes.
                boolean sdmUidMirrorEnabled = ((sdmFileOptions & ~0x7f) == -128);
                boolean sdmReadCounterEnabled = ((sdmFileOptions & 0x40) == 0x40);
                boolean sdmReadCounterLimitEnabled = ((sdmFileOptions & 0x20) == 0x20);
                boolean isSDMEncryptFileDataEnabled = ((sdmFileOptions & 0x10) == 0x10);

                fs.setUIDMirroringEnabled(sdmUidMirrorEnabled);
                fs.setSDMReadCounterEnabled(sdmReadCounterEnabled);
                fs.setSDMReadCounterLimitEnabled(sdmReadCounterLimitEnabled);
                fs.setSDMEncryptFileDataEnabled(isSDMEncryptFileDataEnabled);

                // index is a cursor that starts just after the two SDM access-rights bytes at
                // 8..9, and each optional 3-byte field advances it. For example, with mirror and
                // counter on and a second rights byte of 0xE3, the UID offset is at 10..12, the
                // counter offset at 13..15, the MAC input offset at 16..18 and the MAC offset at
                // 19..21.
                int index = 10;
                byte[] sdmAccessrights = Arrays.copyOfRange(data, 8, 10);
                fs.setSdmAccessRights(sdmAccessrights);

                // The high nibble of the second rights byte selects the mirroring fields, and the
                // low nibble selects the MAC fields.
                byte ar_r = (byte) ((sdmAccessrights[1] >> 4) & 0x0F);
                byte ar_w = (byte) (sdmAccessrights[1] & 0x0F);

                if ((sdmUidMirrorEnabled) && (ar_r == 0xE)) {
                    // copyOfRange throws ArrayIndexOutOfBoundsException when index is past the end
                    // of data, and pads with zeros when only part of the range exists.
                    byte[] uidOffset = Arrays.copyOfRange(data, index, index + 3);
                    fs.setUidOffset(uidOffset);
                    index += 3;
                }

                if ((sdmReadCounterEnabled) && (ar_r == 0xE)) {
                    byte[] sdmReadCounterOffset = Arrays.copyOfRange(data, index, index + 3);
                    fs.setSdmReadCounterOffset(sdmReadCounterOffset);
                    index += 3;
                }

                // ar_r is masked to 0..15, so only values 0 to 4 read a PICC data offset; 14 never
                // does.
                if ((ar_r >= 0x0) && (ar_r <= 0x4)) {
                    byte[] piccDataOffset = Arrays.copyOfRange(data, index, index + 3);
                    fs.setPiccDataOffset(piccDataOffset);
                    index += 3;
                }

                // A low nibble of 15 means no MAC fields, so the cursor does not move for them.
                if ((ar_w != 0xF)) {
                    byte[] sdmMacInputOffset = Arrays.copyOfRange(data, index, index + 3);
                    fs.setSdmMacInputOffset(sdmMacInputOffset);
                    index += 3;

                    // The encryption offset and length sit between the MAC input offset and the
                    // MAC offset, six bytes in all.
                    if (isSDMEncryptFileDataEnabled) {
                        byte[] sdmEncryptionOffset = Arrays.copyOfRange(data, index, index + 3);
                        fs.setSdmEncryptionOffset(sdmEncryptionOffset);
                        index += 3;

                        byte[] sdmEncryptionLength = Arrays.copyOfRange(data, index, index + 3);
                        fs.setSdmEncryptionLength(sdmEncryptionLength);
                        index += 3;
                    }

                    byte[] sdmMacOffset = Arrays.copyOfRange(data, index, index + 3);
                    fs.setSdmMacOffset(sdmMacOffset);
                    index += 3;
                }

                // The read counter limit is the last field, so index is not advanced after it.
                if (sdmReadCounterLimitEnabled) {
                    byte[] sdmReadCounterLimit = Arrays.copyOfRange(data, index, index + 3);
                    fs.setSdmReadCounterLimit(sdmReadCounterLimit);
                }
            }
            return fs;
        }
        // Reached only for null or short input; the error is reported through DebugLog and null is
        // returned.
        int invalidDataSeed = -1 - ImageFormat.getBitsPerPixel(0);
        Object[] invalidDataMessage = new Object[1];
        decryptString("",
                invalidDataSeed, invalidDataMessage);
        DebugLog.reportError(((String) invalidDataMessage[0]).intern());
        return null;
    }

    /**
     * Convert {@link DESFireEV3CFile.EV3CFileSettings} data to a byte array.
     *
     * @param fileSettings object
     * @return byte array
     */
    public static byte[] toByteArray(DESFireEV3CFile.EV3CFileSettings fileSettings) {
        // Returned only when the type matches none of the six cases below.
        byte[] result = new byte[0x0];
        DESFireEV3File.EV3FileType type = fileSettings.type;
        if (type == DESFireEV3File.EV3FileType.DataStandard) {
            int step = nextState + 61;
            stateIndex = step % 128;
            DESFireEV3CFile.EV3CDataFileSettings ev3CFileSettings;
            byte[] data;
            if (step % 2 != 0) {
                ev3CFileSettings = (DESFireEV3CFile.EV3CDataFileSettings) fileSettings;
                data = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
                boolean sdmEnabled = ev3CFileSettings.isSDMEnabled();
                int trap = 26 / 0;
                if (sdmEnabled) {
                    data[0x0] |= 0x40;
                }
            } else {
                // Standard data settings start from the EV3 encoding, and bit 6 of its first byte
                // is set when SDM is enabled.
                ev3CFileSettings = (DESFireEV3CFile.EV3CDataFileSettings) fileSettings;
                data = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
                if (ev3CFileSettings.isSDMEnabled()) {
                    data[0x0] |= 0x40;
                }
            }

            if (ev3CFileSettings.isMifareClassicFileLevelSupportEnabled()) {
                int mifareStep = stateIndex + 107;
                nextState = mifareStep % 128;
                if (mifareStep % 2 == 0) {
                    data[0x01] |= (byte) 0x58;
                } else {
                    data[0x0] |= 0x20;
                }
            }

            // Only the bit 7 flag is set here; the rights bytes themselves are not appended by
            // this method, while generateFileSettingBitMapForDESFireEV3C does append them.
            if (ev3CFileSettings.getNumberOfAdditionalAccessRights() != null) {
                data[0x0] |= 0x80;
            }
            return data;
        }
        if (type == DESFireEV3File.EV3FileType.DataBackup) {
            // Backup files get the MIFARE Classic flag (0x20) and the additional-rights flag
            // (0x80), but no SDM flag.
            DESFireEV3CFile.EV3CDataFileSettings ev3CFileSettings = (DESFireEV3CFile.EV3CDataFileSettings) fileSettings;
            byte[] data = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);

            if (ev3CFileSettings.isMifareClassicFileLevelSupportEnabled()) {
                data[0x0] |= 0x20;
            }

            if (ev3CFileSettings.getNumberOfAdditionalAccessRights() != null) {
                data[0x0] |= 0x80;
            }
            return data;
        }
        if (type == DESFireEV3File.EV3FileType.RecordLinear) {
            int step = stateIndex + 45;
            nextState = step % 128;
            byte[] data;
            if (step % 2 == 0) {
                DESFireEV3CFile.RecordFileSettings ev3cRecordFileSettings = (DESFireEV3CFile.RecordFileSettings) fileSettings;
                data = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
                byte[] numberOfAdditionalAccessRights = ev3cRecordFileSettings.getNumberOfAdditionalAccessRights();
                int trap = 54 / 0;
                if (numberOfAdditionalAccessRights == null) {
                    return data;
                }
            } else {
                // Linear record settings come back as the plain EV3 encoding unless additional
                // access rights exist.
                DESFireEV3CFile.RecordFileSettings ev3cRecordFileSettings = (DESFireEV3CFile.RecordFileSettings) fileSettings;
                data = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
                if (ev3cRecordFileSettings.getNumberOfAdditionalAccessRights() == null) {
                    return data;
                }
            }
            // With additional access rights, bit 7 of the first byte is set.
            data[0x0] |= 0x80;
            return data;
        }
        if (type == DESFireEV3File.EV3FileType.RecordCyclic) {
            // Cyclic record files follow the linear rule: only bit 7, and only when additional
            // rights exist.
            DESFireEV3CFile.RecordFileSettings ev3cRecordFileSettings = (DESFireEV3CFile.RecordFileSettings) fileSettings;
            byte[] data = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
            if (ev3cRecordFileSettings.getNumberOfAdditionalAccessRights() != null) {
                data[0x0] |= 0x80;
            }
            return data;
        }
        if (type == DESFireEV3File.EV3FileType.Value) {
            // Value files set 0x20 for MIFARE Classic support and 0x80 for additional rights, so
            // both can be present, giving 0xA0 OR-ed in.
            DESFireEV3CFile.ValueFileSettings ev3cvalueSettings = (DESFireEV3CFile.ValueFileSettings) fileSettings;
            byte[] data = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);

            if (ev3cvalueSettings.isMifareClassicFileLevelSupportEnabled()) {
                data[0x0] |= 0x20;
                stateIndex = (nextState + 99) % 128;
            }

            if (ev3cvalueSettings.getNumberOfAdditionalAccessRights() != null) {
                data[0x0] |= 0x80;
                stateIndex = (nextState + 49) % 128;
            }

            return data;
        }
        if (type == DESFireEV3File.EV3FileType.TransactionMac) {
            // For transaction MAC files, 0x20 marks an enabled TMC limit, matching the bit parse
            // tests in the options byte.
            DESFireEV3CFile.EV3CTransactionMacFileSettings macFileSettings = (DESFireEV3CFile.EV3CTransactionMacFileSettings) fileSettings;
            byte[] data = DESFireEV3File.EV3FileSettings.toByteArray(fileSettings);
            if (macFileSettings.isTMCLimitEnabled()) {
                stateIndex = (nextState + 121) % 128;
                data[0x0] |= (byte) 0x20;
            }
            return data;
        }
        // An empty array, not null, is returned for unmatched types, so callers see a zero length
        // instead of an exception.
        return result;
    }
}
