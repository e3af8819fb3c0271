/*
 * Reads a file's data by sending `MFPReadDataCommand` through `MIFAREPrimeCommandController.INS`.
 * When the request is 0 bytes or exceeds one frame (239 bytes with authentication, 247 without),
 * it sends exactly two commands and concatenates their responses. The two methods share this logic
 * and differ only in how the command is built: from a settings object, or from an explicit
 * communication mode, access rights and file size. Authentication state is read from
 * `MFPSecureMessagingManager` on each call.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

class NTAG424DNATTHelper {
   private static final String TAG = "NTAG424DNATTHelper";
   private final int MAX_READ_LENGTH_WITH_AUTH;
   private final int MAX_READ_LENGTH_WITHOUT_AUTH;

   /**
    * The `modules` argument is not stored or read.
    */
   public NTAG424DNATTHelper(CustomModules modules) {
      this.MAX_READ_LENGTH_WITH_AUTH = 239;
      this.MAX_READ_LENGTH_WITHOUT_AUTH = 247;
   }

   /**
    * Example, authenticated with length 300 and offset 0: it reads 239 bytes at offset 0 and then
    * 61 at offset 239, giving 300. With length 0, the second read is 16 bytes, giving 255.
    */
   public byte[] readDataHelper(int fileNumber, int length, int offset, NTAG424DNATTFileSettings settings) {
      boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
      int chunk = 0;
      // `data` starts as null and is concatenated with each response in turn.
      byte[] data = null;
      // Large reads are split into two commands of at most one frame each.
      if (authenticated && (length > 239 || length == 0)) {
         int chunkLength = 239;
         while (chunk < 2) {
            IUtility utility = CustomModules.getUtility();
            byte[][] parts = {data,
                  (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber,
                  offset, chunkLength, settings))};
            data = utility.concatenate(parts);
            // The second chunk takes the remainder past the first frame. When length is 0, it
            // takes a fixed 16 bytes instead.
            chunkLength = length != 0 ? length - 239 : 16;
            chunk++;
            offset += 239;
         }
         return data;
      }
      if (!authenticated && (length > 247 || length == 0)) {
         int chunkLength = 247;
         while (chunk < 2) {
            IUtility utility = CustomModules.getUtility();
            byte[][] parts = {data,
                  (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber,
                  offset, chunkLength, settings))};
            data = utility.concatenate(parts);
            // Unauthenticated reads use a 247-byte first frame. With length 0, the fixed second
            // chunk is 8 bytes, so 247 + 8 also totals 255.
            chunkLength = length != 0 ? length - 247 : 8;
            chunk++;
            offset += 247;
         }
         return data;
      }
      // Lengths from 1 up to the frame limit go out as a single command.
      return (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber, offset,
            length, settings));
   }

   /**
    * Same chunking as `readDataHelper`, but the command gets the communication mode, both access
    * nibbles and the file size directly instead of a settings object.
    */
   public byte[] readDataWithCommModeAndAccessRightsHelper(int fileNumber, int length, int offset,
         MFPCard.CommunicationMode mode, byte readAccess, byte readWriteAccess, int fileSize) {
      boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
      int chunk = 0;
      byte[] data = null;
      // Large reads are split into two commands of at most one frame each.
      if (authenticated && (length > 239 || length == 0)) {
         int chunkLength = 239;
         while (chunk < 2) {
            IUtility utility = CustomModules.getUtility();
            byte[][] parts = {data,
                  (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber,
                  offset, chunkLength, mode, readAccess, readWriteAccess, fileSize))};
            data = utility.concatenate(parts);
            chunkLength = length != 0 ? length - 239 : 16;
            chunk++;
            offset += 239;
         }
         return data;
      }
      if (!authenticated && (length > 247 || length == 0)) {
         int chunkLength = 247;
         while (chunk < 2) {
            IUtility utility = CustomModules.getUtility();
            byte[][] parts = {data,
                  (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber,
                  offset, chunkLength, mode, readAccess, readWriteAccess, fileSize))};
            data = utility.concatenate(parts);
            chunkLength = length != 0 ? length - 247 : 8;
            chunk++;
            offset += 247;
         }
         return data;
      }
      return (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNumber, offset,
            length, mode, readAccess, readWriteAccess, fileSize));
   }
}
