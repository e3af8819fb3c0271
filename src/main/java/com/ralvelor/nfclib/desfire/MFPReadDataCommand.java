/*
 * Builds the command that reads a byte range from a data file, with class byte 0x90 and
 * instruction 0xAD, and returns the reply trimmed to the requested length. Either constructor
 * validates its parameters and fixes the file number, offset, length, communication mode and the
 * two access key numbers. Those access numbers decide whether authentication is needed. That
 * decision chooses between the stored mode and Plain for both directions.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;

import java.util.Arrays;

class MFPReadDataCommand extends AbstractMIFAREPrimeCommand {
  private final byte fileNumber;
  private final int offset;
  private final int length;
  private final MFPCard.CommunicationMode commMode;
  private final byte readAccess;
  private final byte readWriteAccess;
  private byte[] readDataResponse;

  /**
   * Takes the mode and access key numbers directly; dummy is used only by the validator.
   */
  public MFPReadDataCommand(byte fileNumber, int offset, int length, MFPCard.CommunicationMode commMode, byte readAccessKeyNo, byte readWriteAccessKeyNo, int dummy) {
    ParameterValidator.validateReadDataParams(commMode, fileNumber, offset, length, dummy);
    this.fileNumber = fileNumber;
    this.offset = offset;
    this.length = length;
    this.commMode = commMode;
    this.readAccess = readAccessKeyNo;
    this.readWriteAccess = readWriteAccessKeyNo;
  }

  public MFPReadDataCommand(byte fileNumber, int offset, int length, MFPDESFireFile.FileSettings fileSettings) {
    ParameterValidator.validateReadDataParamsWithFileSettings(fileNumber, offset, length,
        fileSettings);
    this.fileNumber = fileNumber;
    this.offset = offset;
    this.length = length;
    this.commMode = fileSettings.getCommunicationMode();
    this.readAccess = fileSettings.readAccess;
    this.readWriteAccess = fileSettings.readWriteAccess;
  }

  @Override
  public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
    MIFAREPrimeAPDU command = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xAD,
        (byte) 0x00, (byte) 0x00);

    byte[] optionalByte = new byte[]{this.fileNumber};

    // Header layout: file number, 3-byte offset, 3-byte length.
    byte[] commandHeader = CustomModules.getUtility().concat(new byte[][]{optionalByte,
        CustomModules.getUtility().intToBytes(this.offset, 3)});

    // intToBytes writes each value as exactly 3 bytes, so the header is always 7 bytes long; their
    // byte order follows that utility.
    commandHeader = CustomModules.getUtility().concat(new byte[][]{commandHeader,
        CustomModules.getUtility().intToBytes(this.length,3)});

    command.setCommandHeader(commandHeader);

    return command;
  }

  @Override
  public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isISO) {
    return isAuthenticationRequired() ? this.commMode : MFPCard.CommunicationMode.Plain;
  }

  @Override
  public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isReadISO) {
    return isAuthenticationRequired() ? this.commMode : MFPCard.CommunicationMode.Plain;
  }

  @Override
  public void handleResponse(ResponseAPDU response) {
    Error.checkForISO7816Error(response.getResponseCode());
    byte[] data = response.getResponseData();
    this.readDataResponse = data;
    if (data != null && data.length != 0) {
      // copyOfRange trims or zero-pads to the requested length: with length 4, a 6-byte reply
      // keeps bytes 0 to 3 and a 2-byte reply gains two zero bytes; a null or empty reply is kept
      // unchanged.
      this.readDataResponse = Arrays.copyOfRange(data, 0, this.length);
    }
    setExecutionOver(true);
  }

  @Override
  public Object returnResponse() {
    return this.readDataResponse;
  }

  @Override
  public boolean isAuthenticationRequired() {
    // No authentication is needed if either access key number equals 14; otherwise the stored mode
    // is used, e.g. read 3 with read-write 5 gives true.
    return !(this.readAccess == 14 || this.readWriteAccess == 14);
  }
}
