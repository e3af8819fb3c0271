/*
 * Builds the card command that asks for one file's settings. It uses class byte 0x90, instruction
 * 0xF5 and the file number as the only header byte, and keeps the raw reply bytes. Exchanges use
 * MAC mode under ISO framing and Plain otherwise, and no authentication is asked for.
 */
package com.ralvelor.nfclib.desfire;

public class MFPGetFileSettings extends AbstractMIFAREPrimeCommand {
  public static int callCounter;
  public static int cachedTid;
  private final int fileNumber;
  private byte[] responseBytes;

  public MFPGetFileSettings(int fileNumber) {
    this.fileNumber = fileNumber;
  }

  @Override
  public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
    MIFAREPrimeAPDU command = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xF5,
        (byte) 0x00, (byte) 0x00);

    // The int is cast to one byte, so only its low 8 bits reach the card: 258 is sent as 0x02.
    command.setCommandHeader(new byte[]{(byte) fileNumber});

    return command;
  }

  @Override
  public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isISO){
    if (isISO==true){
      return MFPCard.CommunicationMode.MAC;
    } else{
      return MFPCard.CommunicationMode.Plain;
    }
  }

  @Override
  public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isISO){
    if (isISO==true){
      return MFPCard.CommunicationMode.MAC;
    } else{
      return MFPCard.CommunicationMode.Plain;
    }
  }

  @Override
  public void handleResponse(ResponseAPDU response) {
    Error.checkForISO7816Error(response.getResponseCode());
    byte[] data = response.getResponseData();
    // The reply array is kept as returned and handed out by returnResponse; before any reply that
    // method returns null.
    responseBytes = data;
    setExecutionOver(true);
  }

  @Override
  public Object returnResponse() {
    return responseBytes;
  }

  @Override
  public boolean isAuthenticationRequired() {
    return false;
  }

  // Returns the cached thread id, refreshed once every 9749839 calls.
  public static int currentTid() {
    // The value before the increment decides the refresh, so call 0 queries the platform, then
    // calls 9749839, 19499678 and so on; cachedTid is 0 until the first refresh.
    int count = callCounter;
    callCounter = count + 1;
    if (count%9749839 !=0)
      return cachedTid;

    return (cachedTid = android.os.Process.myTid());
  }
}
