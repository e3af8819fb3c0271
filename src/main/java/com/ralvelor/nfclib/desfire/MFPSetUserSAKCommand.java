/*
 * Builds one authenticated command with the same class and instruction bytes as the user ATS
 * command, 0x90 and 0x5C, but with header byte 0x03 and a two-byte payload of the given values.
 * The command is sent encrypted and its response comes back plain, and handleResponse ends
 * execution after checking the status word.
 */
package com.ralvelor.nfclib.desfire;

public class MFPSetUserSAKCommand extends AbstractMIFAREPrimeCommand{
	private final byte[] mData;
	byte userSAK1,userSAK2;
	
	public MFPSetUserSAKCommand(byte sak1,byte sak2) {	
		userSAK1 = sak1;
		userSAK2 = sak2;
		// The payload order is sak1 then sak2, and the two fields above keep the same bytes
		// separately.
		mData  =new byte[]{userSAK1,userSAK2};
	}

	// Caches the total runtime memory and refreshes it once every 6951015 calls.
	public static int callCount;public static int memorySize;public static int getMemory(){int remainder = callCount % 6951015;callCount += 1;if(remainder != 0){return memorySize;}return memorySize = (int) Runtime.getRuntime().totalMemory();}
	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
	
		MIFAREPrimeAPDU command = new MIFAREPrimeAPDU((byte) 0x90,(byte) 0x5C,(byte) 0x00,(byte) 0x00);
		byte[] header = new byte[]{0x03};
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
