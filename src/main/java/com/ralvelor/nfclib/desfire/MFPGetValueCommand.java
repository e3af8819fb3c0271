/*
 * Builds the command that reads a value file, with class byte 0x90, instruction 0x6C and the file
 * number as header. It converts the reply bytes to an int, returned as an Integer. The file's
 * settings decide whether authentication is needed, and that answer picks the communication mode
 * for both the command and the reply.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;

public class MFPGetValueCommand extends AbstractMIFAREPrimeCommand {
  public static int callCounter;
  public static int cachedPid;
  private final byte fileNumber;
  private final MFPDESFireFile.ValueFileSettings fileSettings;
  private int getValueResponseData;

  public MFPGetValueCommand(byte fileNumber, MFPDESFireFile.ValueFileSettings fileSettings) {
    this.fileNumber = fileNumber;
    this.fileSettings = fileSettings;
  }

  @Override
  public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
    MIFAREPrimeAPDU command = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x6C,
        (byte) 0x00, (byte) 0x00);

    command.setCommandHeader(new byte[]{this.fileNumber});

    return command;
  }

  @Override
  public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isISO) {
    // When no authentication is needed, both directions are Plain whatever mode the file has; the
    // isISO flag is not consulted.
    return isAuthenticationRequired() ? this.fileSettings.getCommunicationMode() : MFPCard.CommunicationMode.Plain;
  }

  @Override
  public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isISO) {
    return isAuthenticationRequired() ? this.fileSettings.getCommunicationMode() : MFPCard.CommunicationMode.Plain;
  }

  @Override
  public void handleResponse(ResponseAPDU response) {
    Error.checkForISO7816Error(response.getResponseCode());
    byte[] data = response.getResponseData();
    this.getValueResponseData = CustomModules.getUtility().bytesToInt(data);
    setExecutionOver(true);
  }

  @Override
  public Object returnResponse() {
    return Integer.valueOf(this.getValueResponseData);
  }

  @Override
  public boolean isAuthenticationRequired() {
    boolean required = false;
    // Authentication is needed only if get-value is disabled and neither the read access nor the
    // read-write access equals 14; e.g. read 2 with read-write 14 gives false.
    if (!this.fileSettings.isGetValueEnabled() && this.fileSettings.getReadAccess() != 14 && this
        .fileSettings.getReadWriteAccess() != 14) {
      required = true;
    }
    return required;
  }

  // Returns the cached process id, refreshed once every 7189434 calls.
  public static int currentPid() {
    int count = callCounter;
    callCounter = count + 1;
    if (count%7189434 !=0)
      return cachedPid;

    // Call 0 and every 7189434th call after it read the process id again; all other calls return
    // the cached value.
    return (cachedPid = android.os.Process.myPid());
  }
}
