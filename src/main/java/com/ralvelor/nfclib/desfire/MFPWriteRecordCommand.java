/*
 * Builds the single Write Record APDU for a record file and tells the caller how it must be
 * exchanged. The constructor fixes the file number, offset, payload, configured mode and two
 * access values. generateAPDU turns these into header and data, while the two mode methods and
 * isAuthenticationRequired choose plain transfer or the configured mode from the access values.
 * handleResponse checks the status word and marks the command finished.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;

import com.cipher.runtime.CipherSteps;
import com.cipher.runtime.KeyedCharCipher;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ILogger;

/**
 * This is the implementation of APDU details of the Write Record command. A
 * unique instance of this class is created for each APDU operation. The fields
 * contained in the constructor will be used to create the single WriteRecord
 * APDU.
 */
class MFPWriteRecordCommand extends AbstractMIFAREPrimeCommand {
	/**
	 * Static counters are shared by every instance, and most methods update them with a sum taken
	 * modulo 128.
	 */
	private static int marker;
	private static int qualifier = 1;
	private static int cursor = 1;
	private static long keyValue;
	private static int tick = 1;
	private static int counter;
	private static final String TAG;
	private static int value;

	private final int fileNumber;
	private final int offset;
	private final byte[] dataToWrite;
	private final MFPCard.CommunicationMode communicationMode;
	private final byte writeAccess;
	private final byte readWriteAccess;
	private final ILogger mLogger;

	static {
		// The key has to be loaded first, because decryptString reads keyValue when TAG is decoded
		// just below.
		loadKey();
		int length = -TextUtils.indexOf("", '0');
		Object[] result = new Object[1];
		decryptString("", length, result);
		TAG = ((String) result[0]).intern();
		value = (tick + 25) % 128;
	}

	public MFPWriteRecordCommand(int fileNumber, int offset, byte[] dataToWrite,
			MFPCard.CommunicationMode communicationMode, byte writeAccess, byte readWriteAccess) {
		this.fileNumber = fileNumber;
		this.offset = offset;
		this.dataToWrite = dataToWrite;
		this.communicationMode = communicationMode;
		this.writeAccess = writeAccess;
		this.readWriteAccess = readWriteAccess;
		// The logger is taken from the DESFireLightContext singleton at construction, so that
		// context must exist before a command is built.
		mLogger = DESFireLightContext.getInstance().getLogger();
	}

	/**
	 * Decodes an encoded string and stores the result in the first element of
	 * the given array.
	 */
	private static void decryptString(String s, int i, Object[] a) {
		Object s0 = s;
		int i1 = marker + 25;
		qualifier = i1 % 128;
		if (i1 % 2 == 0) {
			throw null;
		}
		char[] a0 = (s == null) ? (char[]) s0 : s.toCharArray();
		KeyedCharCipher cipher = new KeyedCharCipher();
		// The input is decoded with the loaded key. From index 4 onward, each char is mixed with
		// one of the first four chars, picked by position modulo 4, and those four lead chars are
		// left out of the result.
		char[] a1 = KeyedCharCipher.decode(keyValue ^ 0x9601c573329c8da2L, a0, i);
		cipher.position = 4;
		while (cipher.position < a1.length) {
			qualifier = (marker + 19) % 128;
			cipher.stepIndex = cipher.position - 4;
			a1[cipher.position] = MifareDUOXFile.DUOXFileSettings.mixChar(
					a1[cipher.position] ^ a1[cipher.position % 4], cipher.stepIndex,
					keyValue);
			CipherSteps.advance(cipher, cipher);
		}
		a[0] = new String(a1, 4, a1.length - 4);
	}

	public static void loadKey() {
		keyValue = 8934975898353227537L;
	}

	private void logDebug(String logMessage) {
		counter = (cursor + 31) % 128;
		ILogger iLogger = mLogger;
		ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
		int length = 1 - Color.blue(0);
		Object[] result = new Object[1];
		decryptString("", length, result);
		// The message is logged at DEBUG level under a tag that is decoded again on every call.
		iLogger.log(logLevel, ((String) result[0]).intern(), logMessage);
		cursor = (counter + 23) % 128;
	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat f) {
		// The class byte is 0x90 and the instruction is 0x8B, with both parameter bytes zero.
		MIFAREPrimeAPDU mifarePrimeAPDU = new MIFAREPrimeAPDU((byte) (0x90 & 0xFF), (byte) (0x8B & 0xFF),
				(byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF));
		// The header is the file number byte, then the offset and the payload length as 3 bytes
		// each, for 7 bytes in all. For example, writing 16 bytes to file 3 gives 0x03 followed by
		// the encoded offset and the encoded length 16.
		byte[][] headerParts = new byte[][] { { (byte) fileNumber },
				CustomModules.getUtility().intToBytes(
						offset, 3),
				CustomModules.getUtility().intToBytes(
						dataToWrite.length, 3) };
		byte[] cmdHeader = ((Utilities) CustomModules.getUtility())
				.concatenate(headerParts);
		mifarePrimeAPDU.setCommandHeader(cmdHeader);
		mifarePrimeAPDU.setCommandData(dataToWrite);
		cursor = (counter + 79) % 128;
		return mifarePrimeAPDU;
	}

	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isLegacy) {
		int i = counter;
		cursor = (i + 51) % 128;
		// A writeAccess of 14 sends the command plain. Otherwise the configured mode is used
		// unless readWriteAccess equals 119 or 14, whichever the counter's parity selects.
		if (writeAccess != 14) {
			i += 97;
			cursor = i % 128;
			if (i % 2 == 0 ? readWriteAccess != 119 : readWriteAccess != 14) {
				return communicationMode;
			}
		}
		return MFPCard.CommunicationMode.Plain;
	}

	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isLegacy) {
		int i = cursor + 5;
		counter = i % 128;
		// The response is plain when readWriteAccess is 14 or when writeAccess matches 15 or 14,
		// chosen by the counter's parity.
		if ((i % 2 != 0 ? writeAccess != 15 : writeAccess != 14) && readWriteAccess != 14) {
			return communicationMode;
		}
		MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
		cursor = (counter + 61) % 128;
		return mode;
	}

	@Override
	public void handleResponse(ResponseAPDU response) {
		counter = (cursor + 43) % 128;
		// If the status check throws, the command is not marked finished.
		Error.checkForISO7816Error(response.getResponseCode());
		setExecutionOver(true);
		counter = (cursor + 39) % 128;
	}

	@Override
	public boolean isAuthenticationRequired() {
		int i = counter;
		int i1 = i + 11;
		cursor = i1 % 128;
		// Authentication is required only while both access values differ from the values tested
		// here. A readWriteAccess of 14 leads to the no-authentication path.
		if ((i1 % 2 == 0 ? writeAccess != 85 : writeAccess != 14) && readWriteAccess != 14) {
			return true;
		}
		i += 61;
		cursor = i % 128;
		if (i % 2 == 0) {
			int i0 = 43 / 0;
		}
		return false;
	}

	@Override
	public Object returnResponse() {
		int i = cursor + 93;
		int i1 = i % 128;
		counter = i1;
		if (i % 2 != 0) {
			int i2 = 79 / 0;
		}
		i1 += 49;
		cursor = i1 % 128;
		if (i1 % 2 == 0) {
			throw null;
		}
		// A write carries no response payload, so nothing is returned to the caller.
		return null;
	}

}
