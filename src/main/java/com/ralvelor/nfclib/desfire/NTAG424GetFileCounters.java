/*
 * Builds and runs a single card command that fetches SDM file counters for one file, keeping the
 * first five bytes of the response. The SDM access-right nibbles taken in the constructor decide
 * whether the command needs authentication and whether it travels in plain mode. An access value
 * of 14 in either the meta-read or counter-retrieval slot makes the exchange plain and
 * unauthenticated.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

public class NTAG424GetFileCounters extends AbstractMIFAREPrimeCommand {
   public static int callCounter = 0;
   public static int cachedUid;
   private byte[] getFileCounterResponse = null;
   private final int fileNumber;
   private final MFPCard.CommunicationMode mCommunicationMode;
   private final byte sdmCtrAccess;
   private final byte sdmReadAccess;

   public NTAG424GetFileCounters(int fileNumber, NTAG424DNAFileSettings settings) {
      this.fileNumber = fileNumber;
      this.mCommunicationMode = settings.getCommunicationMode();
      byte[] sdmAccessRights = settings.getSdmAccessRights();
      // `sdmReadAccess` is the high nibble of the second SDM access byte, and `sdmCtrAccess` is
      // the low nibble of the first.
      this.sdmReadAccess = (byte)(sdmAccessRights[1] >> 4 & 15);
      this.sdmCtrAccess = (byte)(sdmAccessRights[0] & 15);
   }

   // Refreshes the cached process uid once every 5749455 calls.
   public static int getCachedUid() {
      // The first call (count 0) refreshes the value. Calls with counts 1..5749454 return the
      // cached value, and count 5749455 refreshes again.
      int count = callCounter;
      int remainder = count % 5749455;
      callCounter = count + 1;
      if (remainder != 0) {
         return cachedUid;
      }
      return cachedUid = android.os.Process.myUid();
   }

   @Override
   public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
      // The APDU uses class byte 0x90 and instruction 0xF6 with zero parameters; the single header
      // byte is the file number.
      MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte)-112, (byte)-10, (byte)0, (byte)0);
      byte[] header = new byte[1];
      header[0] = (byte)this.fileNumber;
      apdu.setCommandHeader(header);
      return apdu;
   }

   @Override
   public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
      byte access;
      // The result is plain when either nibble is 14; otherwise it is the file's own communication
      // mode. `isAuthenticationRequired` uses the same rule.
      if (this.sdmReadAccess != 14) {
         access = this.sdmCtrAccess;
      } else {
         access = 14;
      }

      return access != 14 ? this.mCommunicationMode : MFPCard.CommunicationMode.Plain;
   }

   @Override
   public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
      byte access;
      if (this.sdmReadAccess != 14) {
         access = this.sdmCtrAccess;
      } else {
         access = 14;
      }

      return access != 14 ? this.mCommunicationMode : MFPCard.CommunicationMode.Plain;
   }

   @Override
   public void handleResponse(ResponseAPDU apdu) {
      Error.checkForISO7816Error(apdu.getResponseCode());
      byte[] responseData = apdu.getResponseData();
      // Responses shorter than five bytes leave the stored result null. The command is still
      // marked finished.
      if (responseData != null && responseData.length >= 5) {
         this.getFileCounterResponse = Arrays.copyOfRange(responseData, 0, 5);
      }

      this.setExecutionOver(true);
   }

   @Override
   public boolean isAuthenticationRequired() {
      boolean required;
      // Authentication is skipped when either the meta-read or the counter access nibble is 14.
      if (this.sdmReadAccess == 14 || this.sdmCtrAccess == 14) {
         required = false;
      } else {
         required = true;
      }

      return required;
   }

   @Override
   public Object returnResponse() {
      // Either the five counter bytes or null if no valid response was handled.
      return this.getFileCounterResponse;
   }
}
