/*
 * Converts the settings of a NTAG 424 DNA TT data file between a settings object and its byte
 * layout, including the Secure Dynamic Messaging (SDM) section.
 * `generateFileSettingBitMapForNTAG424DNATT` appends to a caller-supplied prefix: an SDM options
 * byte, two SDM access-right bytes, then 3-byte offsets chosen by the option bits and access-right
 * nibbles. `parse` walks the same layout in the same order, with a running offset, to fill an
 * `NTAG424DNATTFileSettings`. On null or too-short input, `parse` builds a message with
 * `decodeString`, logs it and returns null. The static counters are read and rewritten by all
 * three methods.
 */
package com.ralvelor.nfclib.desfire;

import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.decoder.runtime.DecodeState;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

public class NTAG424DNATTFileSettingsHelper {
   private static int decodePhase;
   private static int decodeStep = 1;
   private static int lengthKey = -777401350;
   private static int controlFlowState = 1;
   private static short[] encodedShorts;
   private static int seedKey = 638153071;
   private static int offsetKey = 1376032388;
   private static int controlFlowCounter;
   private static byte[] encodedBytes = {33, 126, 48, -57, 61, 61, 63, -52, 49, -112, 120, 53, -115, 122, 54, -49, 59, -53,
         59, -114, 126, 57, 63, -55, 41, -54, -25};

   // Decodes an obfuscated string from the encoded tables and stores it in result[0].
   private static void decodeString(short charOffset, int lengthSeed, byte xorKey, int mixSeed, int indexSeed,
         Object[] result) {
      DecodeState state = new DecodeState();
      StringBuilder builder = new StringBuilder();
      // `length` comes from `lengthSeed`; a result of -1 means the real length must be read from
      // the tables instead, and `lengthEncoded` records that case.
      int length = EV1PICCKeySettings.Builder.o(lengthSeed, lengthKey);
      int lengthEncoded;
      if (length == -1) {
         lengthEncoded = 1;
      } else {
         lengthEncoded = 0;
      }
      // In the table-length case, `lengthEncoded` is 1 and is also added to the start index below,
      // so reading begins one entry later.
      if (lengthEncoded != 0) {
         byte[] bytes = encodedBytes;
         if (bytes != null) {
            int count = bytes.length;
            byte[] decoded = new byte[count];
            int index = 0;
            while (index < count) {
               decoded[index] = EV1PICCKeySettings.Builder.l(bytes[index]);
               index++;
               decodePhase = (decodeStep + 53) % 128;
            }
            bytes = decoded;
         }
         if (bytes != null) {
            length = (byte) ((byte) (int) (encodedBytes[EV1PICCKeySettings.Builder.o(indexSeed, offsetKey)]
                  ^ 0x5a064b4dd1a9cbdaL) + (int) (lengthKey ^ 0x5a064b4dd1a9cbdaL));
            decodePhase = (decodeStep + 11) % 128;
         } else {
            length = (short) ((short) (int) (NTAG424DNATTFileSettingsHelper.encodedShorts[(int) (offsetKey
                  ^ 0x5a064b4dd1a9cbdaL) + indexSeed] ^ 0x5a064b4dd1a9cbdaL)
                  + (int) (lengthKey ^ 0x5a064b4dd1a9cbdaL));
         }
      }
      // When `length` is not positive, nothing is appended and the builder stays empty.
      if (length > 0) {
         // The start index combines `indexSeed`, `length` and `offsetKey`; the loop below then
         // reads the table from this index downward.
         state.index = indexSeed + length - 2 + (int) (offsetKey ^ 0x5a064b4dd1a9cbdaL) + lengthEncoded;
         ((StringBuilder) EV3CMFCValuePairConfiguration.m(state, mixSeed, NTAG424DNATTFileSettingsHelper.seedKey, builder))
               .append(state.current);
         state.previous = state.current;
         byte[] bytes = encodedBytes;
         if (bytes != null) {
            decodeStep = (decodePhase + 111) % 128;
            int count = bytes.length;
            byte[] decoded = new byte[count];
            for (int index = 0; index < count; index++) {
               decoded[index] = (byte) (int) (bytes[index] ^ 0x5a064b4dd1a9cbdaL);
            }
            bytes = decoded;
         }
         // Picks which table supplies the characters: the byte table when it exists, otherwise the
         // short table.
         int useBytes = bytes != null ? 1 : 0;
         state.position = 1;
         // The first character comes from the call above. Each later character is the previous
         // character plus the entry at the current index, after adding `charOffset` and XORing
         // with `xorKey`; the index then drops by one.
         while (state.position < length) {
            decodeStep = (decodePhase + 97) % 128;
            int index = state.index;
            char c;
            if (useBytes != 0) {
               byte[] table = encodedBytes;
               state.index = index - 1;
               byte value = (byte) (int) (table[index] ^ 0x5a064b4dd1a9cbdaL);
               c = (char) (state.previous + ((byte) (value + charOffset) ^ xorKey));
               state.current = c;
            } else {
               short[] table = NTAG424DNATTFileSettingsHelper.encodedShorts;
               state.index = index - 1;
               short value = (short) (int) (table[index] ^ 0x5a064b4dd1a9cbdaL);
               c = (char) (state.previous + ((short) (value + charOffset) ^ xorKey));
               state.current = c;
            }
            builder.append(c);
            state.previous = state.current;
            state.position++;
            decodePhase = (decodeStep + 25) % 128;
         }
      }
      // The caller reads the built text back from `result[0]`.
      result[0] = builder.toString();
   }

   /**
    * Returns `bitMap` unchanged when SDM is disabled; otherwise returns a new, longer array.
    * `bitMap` needs at least one byte, because the SDM flag 0x40 is ORed into its first byte in
    * place, which changes the caller's array. A `fileSettings` that is not an
    * `NTAG424DNATTFileSettings` makes the cast throw `ClassCastException`.
    */
   public static byte[] generateFileSettingBitMapForNTAG424DNATT(byte[] bitMap, MFPDESFireFile.FileSettings fileSettings) {
      NTAG424DNATTFileSettings nattSettings = (NTAG424DNATTFileSettings) fileSettings;
      if (nattSettings.isSDMEnabled()) {
         bitMap[0] |= 0x40;
         // Builds the SDM options byte from the feature flags: 0x80 for UID mirroring, 0x40 for
         // read counter, 0x20 for read-counter limit, 0x10 for encrypted file data and 0x08 for TT
         // status. These are the bits `parse` tests.
         byte sdmOptions;
         if (nattSettings.isUIDMirroringEnabled()) {
            int flow = controlFlowCounter + 57;
            controlFlowState = flow % 128;
            if (flow % 2 == 0) {
               sdmOptions = 94;
            } else {
               sdmOptions = -128;
            }
         } else {
            sdmOptions = 0;
         }
         if (nattSettings.isSDMReadCounterEnabled()) {
            int flow = controlFlowCounter + 53;
            controlFlowState = flow % 128;
            sdmOptions = (byte) (flow % 2 == 0 ? sdmOptions | 0x53 : sdmOptions | 0x40);
         }
         if (nattSettings.isSDMReadCounterLimitEnabled()) {
            sdmOptions |= 0x20;
         }
         if (nattSettings.isSDMEncryptFileDataEnabled()) {
            controlFlowState = (controlFlowCounter + 61) % 128;
            sdmOptions |= 0x10;
         }
         // Bit 0x01 is set on the options byte built here. For example, with only limit and
         // encryption enabled, the byte is 0x20 | 0x10 | 0x01 = 0x31.
         byte sdmOptionsByte = (byte) ((nattSettings.isTTStatusEnabled() ? (byte) (sdmOptions | 8) : sdmOptions) | 1);
         // The output so far is the incoming bitmap, then the options byte, then the two SDM
         // access-right bytes.
         byte[][] parts = new byte[2][];
         IUtility utility = CustomModules.getUtility();
         byte[][] headParts = {bitMap, {sdmOptionsByte}};
         parts[0] = utility.concatenate(headParts);
         IUtility accessUtility = CustomModules.getUtility();
         parts[1] = nattSettings.getSdmAccessRights();
         bitMap = accessUtility.concatenate(parts);
         // The meta-read right is the high nibble of the second access byte, and the file-read
         // right is its low nibble. For 0xE1, meta is 14 and file read is 1.
         byte metaReadAccess = (byte) (nattSettings.getSdmAccessRights()[1] >> 4 & 0xf);
         // The UID offset is written only when UID mirroring is on and meta read is 14. `parse`
         // applies the same test, so the two stay aligned.
         if (nattSettings.isUIDMirroringEnabled()) {
            controlFlowCounter = (controlFlowState + 57) % 128;
            if (metaReadAccess == 14) {
               IUtility offsetUtility = CustomModules.getUtility();
               byte[][] offsetParts = {bitMap, nattSettings.getUidOffset()};
               bitMap = offsetUtility.concatenate(offsetParts);
            }
         }
         if (nattSettings.isSDMReadCounterEnabled() && metaReadAccess == 14) {
            IUtility offsetUtility = CustomModules.getUtility();
            byte[][] offsetParts = {bitMap, nattSettings.getSdmReadCounterOffset()};
            bitMap = offsetUtility.concatenate(offsetParts);
         }
         // Meta read is masked to 0..15, so only the upper bound filters here. For access byte
         // 0x2F, meta is 2, so the PICC data offset is appended; file read is 15, so all MAC
         // fields below are skipped.
         if (metaReadAccess >= 0 && metaReadAccess <= 4) {
            IUtility offsetUtility = CustomModules.getUtility();
            byte[][] offsetParts = {bitMap, nattSettings.getPiccDataOffset()};
            bitMap = offsetUtility.concatenate(offsetParts);
            controlFlowCounter = (controlFlowState + 85) % 128;
         }
         if (nattSettings.isTTStatusEnabled()) {
            IUtility offsetUtility = CustomModules.getUtility();
            byte[][] offsetParts = {bitMap, nattSettings.getTtStatusOffset()};
            bitMap = offsetUtility.concatenate(offsetParts);
            controlFlowCounter = (controlFlowState + 51) % 128;
         }
         // A file-read right of 15 suppresses the MAC input offset, the encryption offset and
         // length, and the MAC offset.
         byte fileReadAccess = (byte) (nattSettings.getSdmAccessRights()[1] & 0xf);
         if (fileReadAccess != 15) {
            IUtility offsetUtility = CustomModules.getUtility();
            byte[][] offsetParts = {bitMap, nattSettings.getSdmMacInputOffset()};
            bitMap = offsetUtility.concatenate(offsetParts);
         }
         if (fileReadAccess != 15 && nattSettings.isSDMEncryptFileDataEnabled()) {
            int flow = controlFlowCounter + 19;
            controlFlowState = flow % 128;
            if (flow % 2 == 0) {
               IUtility offsetUtility = CustomModules.getUtility();
               byte[][] offsetParts = new byte[5][];
               offsetParts[1] = bitMap;
               offsetParts[1] = nattSettings.getSdmEncryptionOffset();
               byte[] withOffset = offsetUtility.concatenate(offsetParts);
               IUtility lengthUtility = CustomModules.getUtility();
               byte[][] lengthParts = new byte[3][];
               lengthParts[0] = withOffset;
               lengthParts[0] = nattSettings.getSdmEncryptionLength();
               bitMap = lengthUtility.concatenate(lengthParts);
            } else {
               byte[][] lengthParts = new byte[2][];
               IUtility offsetUtility = CustomModules.getUtility();
               byte[][] offsetParts = {bitMap, nattSettings.getSdmEncryptionOffset()};
               lengthParts[0] = offsetUtility.concatenate(offsetParts);
               IUtility lengthUtility = CustomModules.getUtility();
               lengthParts[1] = nattSettings.getSdmEncryptionLength();
               bitMap = lengthUtility.concatenate(lengthParts);
            }
         }
         // The MAC offset comes after the optional encryption fields. This order must match
         // `parse`, which reads the fields in the same sequence.
         if (fileReadAccess != 15) {
            IUtility offsetUtility = CustomModules.getUtility();
            byte[][] offsetParts = {bitMap, nattSettings.getSdmMacOffset()};
            bitMap = offsetUtility.concatenate(offsetParts);
         }
         // The read-counter limit is always the last field appended.
         if (nattSettings.isSDMReadCounterLimitEnabled()) {
            IUtility limitUtility = CustomModules.getUtility();
            byte[][] limitParts = {bitMap, nattSettings.getSdmReadCounterLimit()};
            bitMap = limitUtility.concatenate(limitParts);
         }
      }
      return bitMap;
   }

   /**
    * Returns null for null input or input shorter than 7 bytes (after logging), and null for a
    * file type other than data file. Otherwise it returns settings built from bytes 0..6 plus,
    * when SDM is on, the fields from byte 7 onward.
    */
   public static NTAG424DNATTFileSettings parse(byte[] data) {
      boolean ttStatusEnabled = false;
      if (data != null && data.length >= 7) {
         if (MFPDESFireFile.FileType.get(data[0]) == MFPDESFireFile.FileType.DATA_FILE) {
            MFPCard.CommunicationMode communicationMode = MFPCardHelper.getCommunicationModeForFile(data[1]);
            boolean sdmEnabled;
            // `data[1]` serves twice: it gives the communication mode and carries the SDM flag
            // 0x40, the same bit the generator sets on the first byte.
            if ((data[1] & 0x40) == 64) {
               sdmEnabled = true;
            } else {
               sdmEnabled = false;
            }
            byte secondAccessByte = data[3];
            byte firstAccessByte = data[2];
            IUtility utility = CustomModules.getUtility();
            // The file size is the three bytes at indices 4..6, converted by the shared utility.
            byte[] sizeBytes = Arrays.copyOfRange(data, 4, 7);
            int fileSize = utility.bytesToInt(sizeBytes);
            // The constructor receives the high and low nibbles of `data[3]` first, then those of
            // `data[2]`.
            NTAG424DNATTFileSettings settings = new NTAG424DNATTFileSettings(communicationMode,
                  (byte) (secondAccessByte >> 4 & 0xf), (byte) (secondAccessByte & 0xf),
                  (byte) (firstAccessByte >> 4 & 0xf), (byte) (firstAccessByte & 0xf));
            settings.setFileSize(fileSize);
            settings.setSDMEnabled(sdmEnabled);
            // Only the options byte is length-checked. `Arrays.copyOfRange` pads with zeros when
            // the range runs past the end, and throws when the start lies beyond the array.
            if (sdmEnabled && data.length > 7) {
               byte sdmOptions = data[7];
               boolean uidMirroringEnabled;
               // Masking with `~0x7f` keeps only the top bit, so the test is true exactly when bit
               // 0x80 is set.
               if ((sdmOptions & ~0x7f) == -128) {
                  controlFlowCounter = (controlFlowState + 15) % 128;
                  uidMirroringEnabled = true;
               } else {
                  uidMirroringEnabled = false;
               }
               boolean readCounterEnabled;
               if ((sdmOptions & 0x40) == 64) {
                  readCounterEnabled = true;
               } else {
                  readCounterEnabled = false;
               }
               boolean readCounterLimitEnabled;
               if ((sdmOptions & 0x20) == 32) {
                  controlFlowCounter = (controlFlowState + 89) % 128;
                  readCounterLimitEnabled = true;
               } else {
                  readCounterLimitEnabled = false;
               }
               boolean encryptFileDataEnabled;
               if ((sdmOptions & 0x10) == 16) {
                  encryptFileDataEnabled = true;
               } else {
                  encryptFileDataEnabled = false;
               }
               if ((sdmOptions & 8) == 8) {
                  ttStatusEnabled = true;
               }
               settings.setUIDMirroringEnabled(uidMirroringEnabled);
               settings.setSDMReadCounterEnabled(readCounterEnabled);
               settings.setSDMReadCounterLimitEnabled(readCounterLimitEnabled);
               settings.setSDMEncryptFileDataEnabled(encryptFileDataEnabled);
               settings.setTTStatusEnabled(ttStatusEnabled);
               // `offset` is a cursor just past the options byte (7) and the two access bytes (8,
               // 9). Example with UID mirroring, read counter, encryption and limit on, and access
               // byte 0xE0: UID 10..12, counter 13..15, MAC input 16..18, encryption offset
               // 19..21, length 22..24, MAC 25..27, limit 28..30.
               int offset = 10;
               byte[] sdmAccessRights = Arrays.copyOfRange(data, 8, 10);
               settings.setSdmAccessRights(sdmAccessRights);
               byte accessByte = sdmAccessRights[1];
               byte metaReadAccess = (byte) (accessByte >> 4 & 0xf);
               byte fileReadAccess = (byte) (accessByte & 0xf);
               if (uidMirroringEnabled && metaReadAccess == 14) {
                  settings.setUidOffset(Arrays.copyOfRange(data, 10, 13));
                  offset = 13;
               }
               if (readCounterEnabled && metaReadAccess == 14) {
                  int next = offset + 3;
                  settings.setSdmReadCounterOffset(Arrays.copyOfRange(data, offset, next));
                  offset = next;
               }
               if (metaReadAccess <= 4) {
                  int next = offset + 3;
                  settings.setPiccDataOffset(Arrays.copyOfRange(data, offset, next));
                  controlFlowState = (controlFlowCounter + 53) % 128;
                  offset = next;
               }
               if (ttStatusEnabled) {
                  int next = offset + 3;
                  settings.setTtStatusOffset(Arrays.copyOfRange(data, offset, next));
                  offset = next;
               }
               // `next` ends at the MAC input field, or after the encryption fields when
               // encryption is on. The MAC offset then occupies the three bytes from `next`, and
               // `offset` moves past it.
               if (fileReadAccess != 15) {
                  int next = offset + 3;
                  settings.setSdmMacInputOffset(Arrays.copyOfRange(data, offset, next));
                  if (encryptFileDataEnabled) {
                     int lengthStart = offset + 6;
                     settings.setSdmEncryptionOffset(Arrays.copyOfRange(data, next, lengthStart));
                     next = offset + 9;
                     settings.setSdmEncryptionLength(Arrays.copyOfRange(data, lengthStart, next));
                  }
                  offset = next + 3;
                  settings.setSdmMacOffset(Arrays.copyOfRange(data, next, offset));
               }
               if (readCounterLimitEnabled) {
                  controlFlowCounter = (controlFlowState + 43) % 128;
                  settings.setSdmReadCounterLimit(Arrays.copyOfRange(data, offset, offset + 3));
               }
            }
            return settings;
         }
         return null;
      }
      // Error path for null or short input: these platform calls supply the `decodeString`
      // arguments, and the result is interned and logged before null is returned.
      short charOffset = (short) (android.os.Process.getThreadPriority(0) + 20 >> 6);
      int lengthSeed = AndroidCharacter.getMirror('0') - 81;
      byte xorKey = (byte) (24 - (KeyEvent.getMaxKeyCode() >> 16));
      float complexToFloat = TypedValue.complexToFloat(0);
      int mixSeed = 140461460 + (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
      int indexSeed = TextUtils.lastIndexOf("", '0', 0, 0) + 2085790371;
      Object[] result = new Object[1];
      decodeString(charOffset, lengthSeed, xorKey, mixSeed, indexSeed, result);
      DebugLog.d(((String) result[0]).intern());
      return null;
   }
}
