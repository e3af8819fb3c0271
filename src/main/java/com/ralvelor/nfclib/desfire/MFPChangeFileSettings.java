package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;

/**
 * This class implements the change file settings command. It can be executed in authenticate as well
 * non authenticate mode.
 *	1. Authenticated - If execution is in authenticated mode, change access for that file should be set with the key
 *		departed in file creation.So in this case FileSettings.changeAccess should be equal to 0x00 to 0x0D.
 * 	2. Non Authenticated- To execute the command in non-authenticated mode, In this case particularly chnage access
 *		should be set to 0x0E.So changeAccess for FileSettings should be 0x0E.
 */
class MFPChangeFileSettings extends AbstractMIFAREPrimeCommand {

	private final MFPDESFireFile.FileSettings fileSettings;
	private final MFPDESFireFile.FileSettings currentFileSettings;
	private final int fileNumber;
	private byte[] responseBytes;

	public MFPChangeFileSettings(int fileNumber, MFPDESFireFile.FileSettings fileSettings,
								 MFPDESFireFile.FileSettings currentFileSettings) {
		this.fileNumber = fileNumber;
		this.fileSettings = fileSettings;
		this.currentFileSettings = currentFileSettings;
	}

	// Decodes a class name from encodedBytes into result[0].
	private static void decodeString(int seed, short lengthSeed, int offset, Object[] result) {
		int index = offset + 4;
		int value = 99 - seed * 3;
		byte[] data = encodedBytes;
		int doubled = lengthSeed * 2;
		byte[] chars = new byte[47 - doubled];
		int last = 46 - doubled;
		int pos;
		if (data == null) {
			value = last + -index - 1;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			chars[pos] = (byte) value;
			if (pos == last) {
				result[0] = new String(chars, 0);
				return;
			}
			index++;
			pos++;
			value = value + -data[index] - 1;
		}
	}

	 private static final byte[] encodedBytes = {

	 };

    private static final int decodeKey = 199;

	/**
	 * Serializes the given file settings into the settings bytes of the command.
	 */
	private byte[] generateFileSettingsBitMapForChangeFileSettings(MFPDESFireFile.FileSettings fileSettings){
		return MFPDESFireFile.FileSettings.toByteArray(fileSettings);
	}
	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
		try {
			MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x5F, (byte) 0x00, (byte) 0x00);
			apdu.setCommandHeader(new byte[] { (byte) this.fileNumber });
			byte[] commandData = generateFileSettingsBitMapForChangeFileSettings(this.fileSettings);

			if (fileSettings.getFileType() == MFPDESFireFile.FileType.TRANSACTION_MAC_FILE) {
				MFPDESFireFile.TransactionMACFileSettings tmcFileSettings = ((MFPDESFireFile.TransactionMACFileSettings) this.fileSettings);
				if (tmcFileSettings.isExcludeUnAuthenticatedOpEnabled()) {
					commandData[0] |= (1 << 4);
				}
				if(tmcFileSettings.isTMCLimitConfigEnabled()) {
					commandData[0] |= (1 << 5);
				}
				if(tmcFileSettings.isTMCLimitConfigEnabled())
					commandData = CustomModules.getUtility().concat(new byte[][]{commandData, tmcFileSettings.getTMCLimit()});

			}
			// The settings classes are resolved by their decoded names.
			byte seed = (byte) (encodedBytes[5] - 1);
			Object firstClassName[] = new Object[1];
			decodeString(seed, encodedBytes[5], encodedBytes[43], firstClassName);
			if (Class.forName((String) firstClassName[0]).isInstance(fileSettings))
			{
				commandData = NTAG424DNAFileSettingsHelper.generateFileSettingBitMapForNTAG424DNA(commandData,
						this.fileSettings);
			}
			Object secondClassName[] = new Object[1];
			decodeString(seed, seed, (byte) (seed | 0x2b), secondClassName);

			if (Class.forName((String) secondClassName[0]).isInstance(fileSettings)){
				commandData = NTAG424DNATTFileSettingsHelper.generateFileSettingBitMapForNTAG424DNATT(commandData,
						this.fileSettings);
			}
			apdu.setCommandData(commandData);
			return apdu;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isLast) {
		if (isAuthenticationRequired()){
			return MFPCard.CommunicationMode.Encrypted;
		}
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isLast) {
		if (isAuthenticationRequired()){
			return MFPCard.CommunicationMode.Encrypted;
		}
        return MFPCard.CommunicationMode.Plain;
    }


	@Override
	public void handleResponse(ResponseAPDU response) {
		byte[] swCode = response.getResponseCode();
		Error.checkForISO7816Error(swCode);

		this.responseBytes = response.getResponseData();

		setExecutionOver(true);

	}

    @Override
    public boolean isAuthenticationRequired() {
		// 0x0E grants free change access.
		return (currentFileSettings.getChangeAccess() != 0x0E);
    }

    @Override
    public Object returnResponse() {
        return this.responseBytes;
    }

	// Rethrows any throwable, including checked ones, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
