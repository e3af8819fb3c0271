/*
 * Builds the write-data command for a MIFARE Prime file and splits long data across several APDUs.
 * generateAPDU checks the stored data, file number and offset, then returns one chunk per call.
 * Each chunk has a header of the file number, a three-byte offset and a three-byte length; after
 * each chunk mOffset moves forward and mData keeps the rest. The chunk size depends on whether
 * MFPSecureMessagingManager reports an authenticated session. handleResponse checks each reply and
 * marks the command finished only after the last chunk, so generateAPDU and handleResponse are
 * called in turn until then.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.text.decode.DecodeState;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

class MFPWriteDataCommand extends AbstractMIFAREPrimeCommand {
	/**
	 * These four counters are static, so all instances of this command share them, and most method
	 * calls overwrite one or more of them.
	 */
	private static int stateCounter = 0;

	private static int stateIndex = 1;

	private static int generatorIndex = 0;

	private static int generatorPrevIndex = 1;

	/**
	 * Only the low seven bits of this value are used, and generateAPDU checks them.
	 */
	private final int mFileNumber;
	private final MFPCard.CommunicationMode mCommunicationMode;

	/**
	 * mOffset and mData are not final because generateAPDU moves the offset forward and trims the
	 * data after each chunk it sends.
	 */
	private int mOffset;

	private byte mData[];

	private static short[] shortTable;

	private static int keyMask = -1208762586;

	private static int keyOffset = -1104308397;
	private static int keySeed = -777401394;

	// Encoded message table
	private static byte[] byteTable = {-50, -47, -63, -72, 21, -51, -116, 26, -61, -49, -72, 26, -61, -49, -50, -5,
			-56, -115, 9, -37, -3, -53, -100, -116, -18, 121, 44, -119, 72, -37, -25, -116, -104, -120, -104, 79, -46,
			-20, -122, -100, 87, -25, -54, -32, -114, -102, -98, 122, -34, -106, 81, 32, -98, 71, -46, -20, -122, -100,
			87, 32, -80, 115, 14, 40, 1, 57, 52, 52, 0, 48, -12, 71, 3, 48, 40, -59, 6, 57, 34, 123, 1, 40, -4, 15, 47,
			77, 52, 63, 9, 50, 46, 50, -3, 122, 50, -3, 76, 58, -29, 72, 45, 4, -9, 114, 9, -36, 20, 4, 50, 50, 42, -6,
			73, 40, 50, 0, 7, 54, -23, 122, 4, 50, -46, 46, 76, 43, 7, 2, -30, 72, 43, 15, 45, 58, 13, 53, -15, 72, 61,
			-23, 66, 53, 10, 50, 42, -13, 69, 61, -4, 122, 6, 1, 48, 49, 3, -19, 74, 41, 12, 43, 62, 1, -38, -38, -38,
			-38};

	/**
	 * When either access byte equals 0x0E, getResponseCommunicationMode returns Plain. When
	 * writeAccess equals 0x0E, isAuthenticationRequired returns false.
	 */
	private final byte writeAccess;

	private final byte readWriteAccess;
	/**
	 * Stays false while chunks remain; generateAPDU sets it while building the last APDU, and
	 * handleResponse passes it on.
	 */
	private boolean isExecutionOver;

	public MFPWriteDataCommand(int fileno, int offset, byte[] data,
			com.ralvelor.nfclib.desfire.MFPCard.CommunicationMode commMode,
			byte writeAccess, byte readWriteAccess) {
		mFileNumber = fileno;
		mOffset = offset;
		mData = data;
		mCommunicationMode = commMode;
		this.writeAccess = writeAccess;
		this.readWriteAccess = readWriteAccess;
	}

	/**
	 * Returns the next APDU for the pending data, or null when a check fails. One call sends at
	 * most one chunk, so the caller repeats the call until handleResponse has seen the final
	 * chunk.
	 */
	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
		// Data is missing
		if (mData == null) {
			short shift = (short) (Color.rgb(0, 0, 0) + 16777196);
			int lengthKey = 3 - (ViewConfiguration.getTapTimeout() >> 16);
			byte mask = (byte) TextUtils.getOffsetAfter("", 0);
			int builderKey = View.MeasureSpec.getSize(0) - 1717204120;
			int indexKey = -1870945417 - TextUtils.indexOf("", "");
			Object[] message = new Object[1];
			decodeString(shift, lengthKey, mask, builderKey, indexKey, message);
			DebugLog.log(((String) message[0]).intern());
			// A null return means no command is sent for this write. Each failed check below
			// returns null in the same way after logging its own message.
			return null;
		}

		// Data is empty
		if (mData.length == 0) {
			short shift = (short) ((ViewConfiguration.getTouchSlop() >> 8) - 73);
			int lengthKey = 20 - Color.alpha(0);
			byte mask = (byte) (android.os.Process.myPid() >> 22);
			int builderKey = TextUtils.lastIndexOf("", '0', 0, 0) - 1717204141;
			int indexKey = View.MeasureSpec.makeMeasureSpec(0, 0) - 1870945395;
			Object[] message = new Object[1];
			decodeString(shift, lengthKey, mask, builderKey, indexKey, message);
			DebugLog.log(((String) message[0]).intern());
			return null;
		}

		// Bit 7 is dropped before the range check. For example 0x85 becomes 0x05 and is accepted,
		// while 0x25 stays above 0x1F and is rejected.
		int fileNumber = mFileNumber & 0x7F;
		// File number out of range
		if (fileNumber > 0x1F) {
			short shift = (short) (TextUtils.lastIndexOf("", '0', 0, 0) + 28);
			int lengthKey = KeyEvent.getDeadChar(0, 0) + 43;
			byte mask = (byte) TextUtils.indexOf("", "", 0, 0);
			int builderKey = -1717204150 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
			int indexKey = -1870945356 - Color.argb(0, 0, 0, 0);
			Object[] message = new Object[1];
			decodeString(shift, lengthKey, mask, builderKey, indexKey, message);
			DebugLog.log(((String) message[0]).intern());
			return null;
		}

		// Negative offset
		if (mOffset < 0) {
			short shift = (short) (28 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
			int lengthKey = 68 - AndroidCharacter.getMirror('0');
			byte mask = (byte) (ViewConfiguration.getTapTimeout() >> 16);
			int builderKey = -1717204110 - TextUtils.indexOf("", '0');
			int indexKey = -1870945294 - (ViewConfiguration.getScrollBarSize() >> 8);
			Object[] message = new Object[1];
			decodeString(shift, lengthKey, mask, builderKey, indexKey, message);
			DebugLog.log(((String) message[0]).intern());
			return null;
		}

		// An authenticated session allows 224 bytes per chunk; otherwise 248 bytes are allowed.
		boolean com = MFPSecureMessagingManager.getIns().isAuthenticated();
		byte[] data = this.mData;
		if (com) {
			stateIndex = (stateCounter + 87) % 128;
			if (data.length > 224) {
				// command
				this.mData = Arrays.copyOfRange(data, 0, 224);
				CommandAPDU commandAPDU = new MIFAREPrimeAPDU(
						(byte) 0x90, (byte) 0x8D,
						(byte) 0x00, (byte) 0x00);
				IUtility utility = CustomModules.getUtility();
				byte[][] header = new byte[3][];
				header[0] = new byte[] { (byte) fileNumber };
				header[1] = CustomModules.getUtility().intToBytes(mOffset, 3);
				header[2] = CustomModules.getUtility().intToBytes(mData.length, 3);
				MIFAREPrimeAPDU result = (MIFAREPrimeAPDU) commandAPDU.setCommandHeader(
						utility.concatenate(header)).setCommandData(mData);
				// The next call writes the remainder at the file position just after this chunk.
				mOffset += 224;
				mData = Arrays.copyOfRange(data, 224, data.length);
				return result;
			}
		}
		if (!com) {
			stateCounter = (stateIndex + 87) % 128;
			// Example with 500 bytes and no authentication: the first call sends 248 bytes at
			// offset 0 and keeps 252. The second sends 248 bytes at offset 248 and keeps 4. The
			// third falls through and sends 4 bytes at offset 496.
			if (data.length > 248) {
				// command
				byte[][] header = new byte[3][];
				int offset = mOffset;
				this.mData = Arrays.copyOfRange(data, 0, 248);
				CommandAPDU commandAPDU = new MIFAREPrimeAPDU(
						(byte) 0x90, (byte) 0x8D,
						(byte) 0x00, (byte) 0x00);
				IUtility utility = CustomModules.getUtility();
				header[0] = new byte[] { (byte) fileNumber };
				header[1] = CustomModules.getUtility().intToBytes(offset, 3);
				header[2] = CustomModules.getUtility().intToBytes(mData.length, 3);
				MIFAREPrimeAPDU result = (MIFAREPrimeAPDU) commandAPDU.setCommandHeader(
						utility.concatenate(header)).setCommandData(mData);
				mOffset += 248;
				mData = Arrays.copyOfRange(data, 248, data.length);
				return result;
			}
		}
		// The data now fits in one APDU, so this is the last chunk. Setting the flag before the
		// response arrives lets handleResponse finish the command.
		isExecutionOver = true;

		CommandAPDU commandAPDU = new MIFAREPrimeAPDU(
				(byte) 0x90, (byte) 0x8D,
				(byte) 0x00, (byte) 0x00);
		IUtility utility = CustomModules.getUtility();
		byte[][] header = new byte[3][];
		header[0] = new byte[] { (byte) fileNumber };
		// mOffset already includes every chunk sent earlier, so the last piece lands after them.
		header[1] = CustomModules.getUtility().intToBytes(mOffset, 3);
		header[2] = CustomModules.getUtility().intToBytes(mData.length, 3);
		return (MIFAREPrimeAPDU) commandAPDU.setCommandHeader(utility.concatenate(header))
				.setCommandData(mData);
	}

	/**
	 * Returns the mode set in the constructor when the access-byte test passes; otherwise it falls
	 * back to Plain.
	 */
	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean encryptedOverride) {
		int step = stateCounter + 113;
		stateIndex = step % 128;
		int parity = step % 2;
		byte writeAccess = this.writeAccess;
		if ((parity == 0 ? writeAccess != (byte) 0x7B : writeAccess != (byte) 0x0E)
				&& readWriteAccess != 0x0E) {
			return mCommunicationMode;
		}
		MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
		int next = stateCounter + 25;
		stateIndex = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		return mode;
	}

	/**
	 * Plain is returned when either access byte is 0x0E; otherwise the constructor's mode is used.
	 */
	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean encryptedOverride) {
		int step = (stateIndex + 21) % 128;
		stateCounter = step;
		if (writeAccess != 0x0E && readWriteAccess != 0x0E) {
			MFPCard.CommunicationMode mode = mCommunicationMode;
			step += 67;
			stateIndex = step % 128;
			if (step % 2 == 0) {
				int trap = 45 / 0;
			}
			return mode;
		}
		MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
		stateIndex = (stateCounter + 125) % 128;
		return mode;
	}

	/**
	 * The response status is checked before isExecutionOver is passed to setExecutionOver, so the
	 * finished flag only takes effect once the last chunk's reply has been checked.
	 */
	@Override
	public void handleResponse(ResponseAPDU responseAPDU) {
		int step = stateCounter + 3;
		stateIndex = step % 128;
		if (step % 2 == 0) {
			Error.checkForISO7816Error(responseAPDU.getResponseCode());
			setExecutionOver(isExecutionOver);
			throw null;
		}
		Error.checkForISO7816Error(responseAPDU.getResponseCode());
		setExecutionOver(isExecutionOver);
	}

	/**
	 * A write produces no result value, so this returns null.
	 */
	@Override
	public Object returnResponse() {
		int index = stateCounter;
		int step = index + 51;
		stateIndex = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
		index += 93;
		stateIndex = index % 128;
		return null;
	}

	/**
	 * A writeAccess of 0x0E always gives false. Otherwise the answer depends on readWriteAccess.
	 */
	@Override
	public boolean isAuthenticationRequired() {
		if (writeAccess != 0x0E) {
			int index = stateCounter;
			int step = index + 107;
			stateIndex = step % 128;
			int parity = step % 2;
			byte readWriteAccess = this.readWriteAccess;
			if (parity == 0 ? readWriteAccess != (byte) 0x4F : readWriteAccess != 0x0E) {
				index += 71;
				stateIndex = index % 128;
				return true;
			}
		}
		return false;
	}

	// Decodes a message from the encoded tables into result[0]
	private static void decodeString(short shift, int lengthKey, byte mask, int builderKey,
			int indexKey, Object[] result) {
		// Each caller in generateAPDU passes its own set of five keys and a one-element array,
		// then logs the string placed in result[0].
		DecodeState state = new DecodeState();
		StringBuilder builder = new StringBuilder();
		int length = EV1PICCKeySettings.Builder.combineKey(lengthKey, keySeed);
		int readLength;
		if (length == -1) {
			readLength = 1;
		} else {
			readLength = 0;
		}

		if (readLength != 0) {
			byte[] table = byteTable;
			if (table != null) {
				generatorPrevIndex = (generatorIndex + 109) % 128;
				int tableLength = table.length;
				byte[] transformed = new byte[tableLength];
				for (int k = 0; k < tableLength; k++) {
					transformed[k] = EV1PICCKeySettings.Builder.transformByte(table[k]);
				}
				table = transformed;
			}
			if (table != null) {
				int step = generatorPrevIndex + 81;
				generatorIndex = step % 128;
				byte lengthByte;
				long lengthOffset;
				if (step % 2 != 0) {
					lengthByte = (byte) (int) (byteTable[EV1PICCKeySettings.Builder.combineKey(indexKey, keyOffset)]
							| 0x5a064b4dd1a9cbdaL);
					lengthOffset = keySeed / 6486955110875909082L;
				} else {
					lengthByte = (byte) (int) (byteTable[EV1PICCKeySettings.Builder.combineKey(indexKey, keyOffset)]
							^ 0x5a064b4dd1a9cbdaL);
					lengthOffset = keySeed ^ 0x5a064b4dd1a9cbdaL;
				}
				length = (byte) (lengthByte + (int) lengthOffset);
			} else {
				length = (short) ((short) (int) (shortTable[(int) (keyOffset ^ 0x5a064b4dd1a9cbdaL) + indexKey]
						^ 0x5a064b4dd1a9cbdaL) + (int) (keySeed ^ 0x5a064b4dd1a9cbdaL));
			}
		}

		// Nothing is appended when the derived length is zero or negative, and result[0] is then
		// an empty string.
		if (length > 0) {
			int start = indexKey + length - 2 + (int) (keyOffset ^ 0x5a064b4dd1a9cbdaL);
			int extra;
			if (readLength != 0) {
				extra = 1;
			} else {
				generatorPrevIndex = (generatorIndex + 101) % 128;
				extra = 0;
			}
			state.index = start + extra;
			((StringBuilder) EV3CMFCValuePairConfiguration.prepareDecode(state, builderKey, keyMask, builder))
					.append(state.current);
			state.previous = state.current;
			byte[] table = byteTable;
			if (table != null) {
				int tableLength = table.length;
				byte[] transformed = new byte[tableLength];
				int k = 0;
				while (k < tableLength) {
					int step = generatorIndex + 83;
					generatorPrevIndex = step % 128;
					if (step % 2 == 0) {
						transformed[k] = (byte) (int) (table[k] * 6486955110875909082L);
						k %= 1;
						continue;
					}
					transformed[k] = (byte) (int) (table[k] ^ 0x5a064b4dd1a9cbdaL);
					k++;
				}
				table = transformed;
			}
			int useBytes;
			if (table != null) {
				generatorIndex = (generatorPrevIndex + 95) % 128;
				useBytes = 1;
			} else {
				useBytes = 0;
			}
			state.counter = 1;
			// Each further character is the previous character plus the shifted and masked table
			// entry. state.index moves backwards one entry per character.
			while (state.counter < length) {
				int position = state.index;
				char next;
				if (useBytes != 0) {
					byte[] bytes = byteTable;
					state.index = position - 1;
					byte value = (byte) (int) (bytes[position] ^ 0x5a064b4dd1a9cbdaL);
					next = (char) (state.previous + ((byte) (value + shift) ^ mask));
					state.current = next;
				} else {
					short[] shorts = shortTable;
					state.index = position - 1;
					short value = (short) (int) (shorts[position] ^ 0x5a064b4dd1a9cbdaL);
					next = (char) (state.previous + ((short) (value + shift) ^ mask));
					state.current = next;
				}
				builder.append(next);
				state.previous = state.current;
				state.counter++;
			}
		}
		result[0] = builder.toString();
	}
}
