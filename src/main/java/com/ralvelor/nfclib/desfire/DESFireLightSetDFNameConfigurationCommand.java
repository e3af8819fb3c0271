/*
 * Sends a configuration command with option byte 0x06 that sets a DF name and an optional ISO file
 * ID. The constructor builds the 19-byte payload once through constructData, and every
 * generateAPDU call reuses it. The command goes encrypted, the response is read plain, and
 * authentication is always required.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

public class DESFireLightSetDFNameConfigurationCommand extends AbstractMIFAREPrimeCommand{
	private final byte [] dfName, isoFileID,mData;
	public DESFireLightSetDFNameConfigurationCommand(byte[] dfName,byte[] isoFileID) {

		this.dfName = dfName;
		this.isoFileID = isoFileID;
		// Runs after both fields are set because constructData reads them; dfName must not be
		// null.
		mData = constructData();
	}

	public static int cachedFreeMemory = 0;

	public static int callCount = 0;

	private byte[] constructData(){
		// Byte 0: bit 7 flags a present ISO file ID, the low bits hold the DF name length.
		// The DF name follows from byte 1, the ISO file ID starts at byte 17.
		byte[] data = new byte[19];
		Arrays.fill(data,(byte)(0x00));
		// For a 5-byte name with a 2-byte ID, byte 0 becomes 0x80 | 0x05 = 0x85, the name fills
		// bytes 1 to 5 and zeros fill bytes 6 to 16.
		data[0]|=(isoFileID !=null)?(byte)(0x80):0;
		data[0]|=(byte)(dfName.length);
		// A name over 18 bytes throws ArrayIndexOutOfBoundsException; a name over 16 bytes runs
		// into the ID area.
		System.arraycopy(dfName,0,data,1,dfName.length);
		if(isoFileID !=null){
			System.arraycopy(isoFileID,0,data,17,isoFileID.length);
		}
		return data;
	}

	// Refreshes the cached free memory value once every 7311637 calls.
	public static int nextFreeMemory() {
		int count = callCount++;
		boolean shouldRefresh = (count % 7311637) == 0;

		if (!shouldRefresh) {
			return cachedFreeMemory;
		}

		// freeMemory returns a long, so the cast keeps only its low 32 bits.
		cachedFreeMemory = (int) Runtime.getRuntime().freeMemory();
		return cachedFreeMemory;
	}


	@Override
	public Object returnResponse() {
		return null;
	}

	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean subsequentCommand) {
		return MFPCard.CommunicationMode.Encrypted;
	}

	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean fetchMode) {
		return MFPCard.CommunicationMode.Plain;
	}


	@Override
	public boolean isAuthenticationRequired() {
		return true;
	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
		MIFAREPrimeAPDU toSend = new MIFAREPrimeAPDU((byte)0x90,(byte)0x5C,(byte)0x00,(byte)0x00);
		toSend.setCommandHeader(new byte[]{(byte)(0x06)});
		toSend.setCommandData(mData);
		return toSend;
	}


	@Override
	public void handleResponse(ResponseAPDU responseAPDU) {
		Error.checkForISO7816Error(responseAPDU.getResponseCode());
		setExecutionOver(true);
	}

}
