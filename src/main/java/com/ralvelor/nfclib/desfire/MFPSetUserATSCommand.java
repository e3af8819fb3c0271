/*
 * Builds one authenticated command with class byte 0x90, instruction 0x5C, zero P1 and P2, a
 * one-byte header 0x02 and the caller's data. The command is sent encrypted and its response comes
 * back plain. After generateAPDU, handleResponse checks the status word and ends execution, and no
 * result is returned.
 */
package com.ralvelor.nfclib.desfire;

public class MFPSetUserATSCommand extends AbstractMIFAREPrimeCommand{
	

	/**
	 * Held by reference because the constructor does not copy it, so later changes to the caller's
	 * array change the bytes sent.
	 */
	private final byte[] mData;
	
	

public MFPSetUserATSCommand(byte[] mData) {	
		this.mData = mData;
		
	}

	// Caches the process uid and refreshes it once every 9195046 calls.
	public static int counter;public static int uid;public static int getUid(){int remainder = counter % 9195046;counter += 1;if(remainder != 0){return uid;}return uid = android.os.Process.myUid();}
	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
	
		MIFAREPrimeAPDU command = new MIFAREPrimeAPDU((byte) 0x90,(byte) 0x5C,(byte) 0x00,(byte) 0x00);
		byte[] header = new byte[]{0x02};
		command.setCommandHeader(header);
		
		command.setCommandData(mData);
		return command;
	}
	
	@Override
	public void handleResponse(ResponseAPDU response) {
		Error.checkForISO7816Error(response.getResponseCode());
		setExecutionOver(true);
	}
	@Override
	public boolean isAuthenticationRequired() {	return true;	}

	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isCrypto) {
		return MFPCard.CommunicationMode.Encrypted;
	}

	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isCrypto) {
		return MFPCard.CommunicationMode.Plain;
	}

	@Override
	public Object returnResponse() {	return null;	}

}
