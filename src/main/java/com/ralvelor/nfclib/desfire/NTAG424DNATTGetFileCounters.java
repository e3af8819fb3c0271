/*
 * Sends Get File Counters for one file and keeps the counter bytes the card returns. The
 * constructor takes the communication mode from the file settings and splits two nibbles out of
 * their SDM access rights. Those nibbles decide whether authentication is needed and whether the
 * exchange is plain or uses the configured mode. handleResponse checks the status, prints the
 * response in hex and stores up to five bytes, which returnResponse hands back.
 */
package com.ralvelor.nfclib.desfire;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewConfiguration;

import com.cipher.runtime.IndexedCharCipher;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.icode.IICodeBase;

import java.io.PrintStream;
import java.util.Arrays;

class NTAG424DNATTGetFileCounters extends AbstractMIFAREPrimeCommand {
	private final int fileNumber;
	private byte[] getFileCounterResponse;
	private final MFPCard.CommunicationMode mCommunicationMode;

	private final byte sdmReadAccess;
	private final byte sdmCtrAccess;

	public NTAG424DNATTGetFileCounters(int fileNumber, NTAG424DNATTFileSettings fileSettings) {
		this.fileNumber = fileNumber;
		mCommunicationMode = fileSettings.getCommunicationMode();
		byte[] sdmAccessRights = fileSettings.getSdmAccessRights();
		// Read access is the high nibble of byte 1, and counter access is the low nibble of byte
		// 0. For rights {0x2E, 0xF1}, this gives read 15 and counter 14, and the array needs at
		// least two bytes.
		sdmReadAccess = (byte) (((sdmAccessRights[1] >> 4) & 0x0F));
		sdmCtrAccess = (byte) (sdmAccessRights[0] & 0x0F);
	}

	/**
	 * Decodes an encoded string from the character table and stores the result
	 * in the first element of the given array.
	 */
	private static void decryptString(int i, char c, int i1, Object[] a) {
		// Builds i1 chars, each from a table entry indexed from i and the position, then mapped
		// and decoded with seed and c. The chars are then joined into the result string.
		IndexedCharCipher decipher = new IndexedCharCipher();
		long[] a0 = new long[i1];
		decipher.index = 0;
		while (decipher.index < i1) {
			int index = decipher.index;
			int i2 = nextState + 29;
			pendingState = i2 % 128;
			if (i2 % 2 != 0) {
				a0[index] = MFPCard.decodeChar(TrustIdCloudClient.mapChar(
						table[i >> index]), index, seed, c);
			} else {
				a0[index] = MFPCard.decodeChar(TrustIdCloudClient.mapChar(
						table[i + index]), index, seed, c);
			}
			IICodeBase.CardDetails.advanceIndex(decipher, decipher);
			pendingState = (nextState + 39) % 128;
		}
		char[] a1 = new char[i1];
		decipher.index = 0;
		while (decipher.index < i1) {
			a1[decipher.index] = (char) (int) a0[decipher.index];
			IICodeBase.CardDetails.advanceIndex(decipher, decipher);
		}
		String s = new String(a1);
		nextState = (pendingState + 93) % 128;
		a[0] = s;
	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
		// The class byte is 0x90 and the instruction is 0xF6, with parameters zero, and the only
		// header byte is the file number.
		MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) (0x90 & 0xFF),
				(byte) (0xF6 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF));
		apdu.setCommandHeader(new byte[] { (byte) fileNumber });
		int i = cursor + 71;
		counter = i % 128;
		if (i % 2 != 0) {
			throw null;
		}
		return apdu;
	}

	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean use16Bit) {
		int i = counter + 29;
		int i1 = i % 128;
		cursor = i1;
		// The configured mode applies only when counter access is not 14 and read access differs
		// from 123 or 14, picked by the counter's parity; otherwise the command goes plain.
		if (i % 2 == 0 ? sdmReadAccess != 123 : sdmReadAccess != 14) {
			i1 += 85;
			counter = i1 % 128;
			if (sdmCtrAccess != 14) {
				return mCommunicationMode;
			}
		}
		return MFPCard.CommunicationMode.Plain;
	}

	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean use16Bit) {
		int i = cursor + 9;
		counter = i % 128;
		if ((i % 2 != 0 ? sdmReadAccess != 1 : sdmReadAccess != 14) && sdmCtrAccess != 14) {
			return mCommunicationMode;
		}
		MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
		counter = (cursor + 5) % 128;
		return mode;
	}

	@Override
	public void handleResponse(ResponseAPDU response) {
		Error.checkForISO7816Error(response.getResponseCode());
		byte[] responseData = response.getResponseData();
		PrintStream out = System.out;
		StringBuilder builder = new StringBuilder();
		int absoluteGravity = Gravity.getAbsoluteGravity(0, 0);
		char c = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 6809);
		long uptimeMillis = SystemClock.uptimeMillis();
		int length = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 22;
		Object[] result = new Object[1];
		// The decoded prefix length is 22 plus the sign of the uptime, so 23 for any positive
		// uptime.
		decryptString(absoluteGravity, c, length, result);
		out.println(builder.append(((Utilities) LogFormatter.appendPrefix((String) result[0], builder))
				.byteArrayToHexString(responseData)).toString());
		if (responseData != null) {
			int i = counter + 9;
			cursor = i % 128;
			// The minimum length checked is 4 or 5 depending on parity. copyOfRange always yields
			// 5 bytes and pads with a zero byte when only 4 are present.
			if (i % 2 == 0 ? responseData.length >= 4 : responseData.length >= 5) {
				getFileCounterResponse = Arrays.copyOfRange(responseData, 0, 5);
				counter = (cursor + 17) % 128;
			}
		}
		// The command is marked finished even when nothing was stored, so on a fresh instance
		// returnResponse then gives null.
		setExecutionOver(true);
	}

	@Override
	public boolean isAuthenticationRequired() {
		// Authentication is skipped as soon as either access nibble equals 14.
		if (sdmReadAccess != 14 && sdmCtrAccess != 14) {
			cursor = (counter + 43) % 128;
			counter = (cursor + 73) % 128;
			return true;
		}
		cursor = (counter + 75) % 128;
		return false;
	}

	@Override
	public Object returnResponse() {
		cursor = (counter + 63) % 128;
		return getFileCounterResponse;
	}

	/**
	 * These static counters are shared by all instances; pendingState and nextState steer which
	 * table index decryptString uses.
	 */
	private static int pendingState;
	private static int nextState = 1;
	private static int counter;
	private static int cursor = 1;
	/**
	 * decryptString reads this character table together with the seed.
	 */
	private static char[] table = {};
	private static long seed = 4181419534973691750L;
}
