/*
 * Builds the ChangeKey command (INS 0xC4) for one key number and sends its key data encrypted. It
 * reads a plain reply that carries no data, then tells the secure messaging manager which key
 * changed. It always requires an authenticated session.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;

class MFPChangeKeyCommand extends AbstractMIFAREPrimeCommand {

	private final byte[] currentKey;
	private final byte[] newKey;
	private final int keyNumber;
	private final byte newKeyVersion;

	public MFPChangeKeyCommand(int keyNo, byte[] currentKey, byte[] newKey, byte newKeyVersion) {
		super();
		this.keyNumber = keyNo;
		this.currentKey = currentKey;
		this.newKey = newKey;
		this.newKeyVersion = newKeyVersion;
	}

	/**
	 * Key number 0 gets the new key followed by its version byte. Any other key number gets newKey
	 * XOR currentKey, then the version byte, then a 4-byte CRC32 of the new key.
	 */
	private byte[] getKeydata() {
        byte[] data = null;
		if (keyNumber == 0) {
			// currentKey is not read on this path, so it plays no part in changing key 0.
			data = CustomModules.getUtility().append(newKey, newKeyVersion);
		} else {
			// Other keys are sent XORed with the current key, followed by the new key's checksum.
			int newKeyCrc = ((Utilities) CustomModules.getUtility()).crc32(this.newKey);
			byte[] xorValue = CustomModules.getUtility().xor(this.newKey, this.currentKey);
			data = CustomModules.getUtility().concat(
					new byte[][] { (CustomModules.getUtility().append(xorValue, this.newKeyVersion)),
                            (CustomModules.getUtility().intToBytes(newKeyCrc, 4)) });
		}

		return data;
	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
    	MIFAREPrimeAPDU commandAPDU;
    	// CLA 0x90, INS 0xC4 and zero P1/P2. The header is the key number cast to a byte, so only
    	// its low 8 bits are sent.
    	commandAPDU  = (MIFAREPrimeAPDU) ( new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xC4, (byte)0x00, (byte)0x00))
    	.setCommandHeader(new byte[] { (byte) this.keyNumber })
    	.setCommandData(getKeydata());
	
		return commandAPDU;
    }


	@Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isLast) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isLast) {
        return MFPCard.CommunicationMode.Plain;
    }


	@Override
	public void handleResponse(ResponseAPDU response) {

		// Check for the Status Code.
		byte[] swCode = response.getResponseCode();
		Error.checkForISO7816Error(swCode);

		setExecutionOver(true);
		// This runs only after the status check returns, so if that check throws, the manager is
		// not told of the change.
		MFPSecureMessagingManager.getIns().onChangeKeySuccessful(keyNumber);

	}


    @Override
    public boolean isAuthenticationRequired() {

        return true;

    }

    @Override
    public Object returnResponse() {
        return null;
    }

}
