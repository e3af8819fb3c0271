/*
 * Converts MIFARE DUOX file settings between the card's byte layout and settings objects. parse
 * reads a settings response and branches on its type byte into data files (standard or backup,
 * each with CRL and SDM variants), value files, linear and cyclic record files, and transaction
 * MAC files; retrieveAdditionalAccessRightsInfo and getDuoxTransactionMacFileSettings help it. In
 * the other direction, toByteArray adjusts the option byte of a base encoding, and
 * generateFileSettingBitMapForMifareDUOX appends type-specific fields to the caller's array in the
 * order parse reads them. Log and warning text comes from decodeString and decodeShifted, which
 * work on a character table that loadEncodedTable fills during class initialization.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.text.decoding.DecodeState;
import com.text.decoding.ShiftState;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.RestfulRequestParameters;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

public final class MifareDUOXFileSettingsHelper {
	/**
	 * Source bytes for buildName; callers also read index 5 of this array to seed the class names
	 * they build. initSeeds assigns it from the static initializer.
	 */
	private static byte[] seedBytes = null;
	private static int seedValue = 0;
	/**
	 * stateHigh and stateLow are shared counters that decodeString and decodeShifted reassign
	 * modulo 128; their parity picks between alternative branches in those methods, so one call's
	 * path can depend on earlier calls.
	 */
	static private int stateHigh;
	static private int stateLow = 1;
	/**
	 * Key that decodeShifted passes to RestfulRequestParameters.shiftChar for every character it
	 * produces; loadEncodedTable sets it.
	 */
	private static int xorKey;
	/**
	 * Masked character table; decodeString unmasks a full copy on each call and takes a substring
	 * from that copy.
	 */
	private static char[] encodedTable;
	/**
	 * phaseA to phaseD are reassigned modulo 128 by several methods here, and some branches test
	 * their parity, so which branch runs can depend on earlier calls in the same process.
	 */
	private static int phaseA;
	private static int phaseB;
	private static int phaseC;
	private static int phaseD;
	/**
	 * Utility fetched once at class load; many paths below call CustomModules.getUtility() again
	 * instead of using this field.
	 */
	static final IUtility mUtility;
	/**
	 * Log tag passed with the module logger in parse.
	 */
	static final String TAG;

	static {
		// The JVM finishes this block before the first static method call, so seedBytes is
		// assigned before any method reads it.
		initSeeds();
		phaseA = 0;
		phaseB = 1;
		phaseC = 0;
		phaseD = 1;
		// Fills encodedTable and xorKey, which the decoding helpers need, so every logging path in
		// parse depends on this call.
		loadEncodedTable();
		mUtility = CustomModules.getUtility();
		TAG = MifareDUOXFileSettingsHelper.class
				.getCanonicalName();
		// phaseA ends as (1 + 101) % 128 = 102.
		phaseA = (phaseB + 101) % 128;
	}

	// Builds a name from the seed bytes; the result is stored in result[0].
	private static void buildName(int offsetSeed, byte valueSeed, short lengthSeed, Object[] result) {
		// The output holds lengthSeed * 3 + 60 bytes. The first byte is valueSeed * 4 + 99, and
		// each later byte is the previous one minus the next source byte minus one, reading source
		// upward from index 63 - offsetSeed * 59. For example, valueSeed 2 gives a first byte of
		// 107, and a following source byte of 5 gives 107 - 5 - 1 = 101.
		byte[] source = seedBytes;
		int lengthBase = lengthSeed * 3;
		int value = valueSeed * 4 + 99;
		int sourceIndex = 63 - offsetSeed * 59;
		byte[] out = new byte[lengthBase + 60];
		int last = lengthBase + 59;
		fill: {
			int delta;
			int position;
			if (source == null) {
				delta = last;
				position = 0;
			} else {
				position = 0;
				out[position] = (byte) value;
				if (position == last) {
					break fill;
				}
				position++;
				delta = source[sourceIndex];
			}
			while (true) {
				sourceIndex++;
				value = value + -delta - 1;
				// The cast to byte keeps only the low eight bits, so the running value wraps
				// instead of overflowing.
				out[position] = (byte) value;
				if (position == last) {
					break;
				}
				position++;
				delta = source[sourceIndex];
			}
		}
		// The String(byte[], int) constructor with a high byte of 0 maps each byte b to the char b
		// & 0xFF, so every character of the name lies between 0 and 255.
		result[0] = new String(out, 0);
	}

	// Rebuilds a string from the encoded table; the result is stored in result[0].
	private static void decodeString(int[] params, String flagText, boolean reverse, Object[] result) {
		// params holds, in order, the start index into the table, the character count, an amount
		// subtracted from every character and a rotation distance, so it needs at least four
		// entries. Any throwable, checked ones included, leaves through sneakyThrow.
		try {
			byte[] flags = null;
			// When flag text is given, its bytes act as per-position flags and must cover at least
			// length positions; a null flag text skips the mixing step.
			if (flagText != null) {
				stateHigh = (stateLow + 15) % 128;
				flags = flagText.getBytes("");
				stateHigh = (stateLow + 3) % 128;
			}
			DecodeState state = new DecodeState();
			int start = params[0];
			int length = params[1];
			int subtrahend = params[2];
			int rotation = params[3];
			char[] table = encodedTable;
			if (table != null) {
				int tableLength = table.length;
				// A fresh unmasked copy is built on every call, so encodedTable itself stays
				// masked.
				char[] unmasked = new char[tableLength];
				for (int i = 0; i < tableLength; i++) {
					unmasked[i] = MFPDESFireFile.DataFileSettings.unmaskChar(table[i]);
				}
				table = unmasked;
			}
			char[] chars = new char[length];
			// Throws if start + length runs past the end of the table.
			System.arraycopy(table, start, chars, 0, length);
			if (flags != null) {
				char[] mixed = new char[length];
				state.index = 0;
				char previous = '\0';
				// Each output char is combined with the previous output char, starting from '\0',
				// so a change at one position changes every later one. Flag 1 picks
				// EV1PICCKeySettings.Builder.mixChars; any other flag value picks
				// KeyData.combineChars.
				while (true) {
					int index = state.index;
					if (index >= length) {
						break;
					}
					if (flags[index] == 1) {
						int counter = stateHigh + 61;
						stateLow = counter % 128;
						if (counter % 2 == 0) {
							mixed[index] = EV1PICCKeySettings.Builder.mixChars(chars[index], previous);
							int trap = 0 / 0;
						} else {
							mixed[index] = EV1PICCKeySettings.Builder.mixChars(chars[index], previous);
						}
					} else {
						mixed[index] = KeyData.combineChars(chars[index], previous);
					}
					previous = mixed[state.index];
					// The loop ends only once state.index reaches length, so it depends on this
					// call to advance the index.
					MISmartApplicationSettings.advance(state, state);
				}
				chars = mixed;
			}
			if (rotation > 0) {
				int counter = stateLow + 97;
				stateHigh = counter % 128;
				if (counter % 2 != 0) {
					char[] copy = new char[length];
					System.arraycopy(chars, 1, copy, 1, length);
					int remainder = length % rotation;
					System.arraycopy(copy, 1, chars, remainder, rotation);
					System.arraycopy(copy, rotation, chars, 1, remainder);
				} else {
					// This arm rotates left by rotation: the part from rotation onward moves to
					// the front. For "abcde" with rotation 2, chars[3..4] get "ab" and chars[0..2]
					// get "cde", which gives "cdeab".
					char[] copy = new char[length];
					System.arraycopy(chars, 0, copy, 0, length);
					int remainder = length - rotation;
					System.arraycopy(copy, 0, chars, remainder, rotation);
					System.arraycopy(copy, rotation, chars, 0, remainder);
				}
			}
			if (reverse) {
				char[] reversed = new char[length];
				state.index = 0;
				while (true) {
					int index = state.index;
					if (index >= length) {
						break;
					}
					int counter = stateLow + 95;
					stateHigh = counter % 128;
					if (counter % 2 != 0) {
						reversed[index] = chars[length + index];
					} else {
						// reversed[i] takes chars[length - 1 - i], so "abc" becomes "cba".
						reversed[index] = chars[length - index - 1];
						index++;
					}
					state.index = index;
				}
				chars = reversed;
			}
			if (subtrahend > 0) {
				state.index = 0;
				while (true) {
					int index = state.index;
					if (index >= length) {
						break;
					}
					// Compound subtraction on a char narrows back to char, so a character smaller
					// than the subtrahend wraps around to near 0xFFFF.
					chars[index] -= params[2];
					index++;
					state.index = index;
				}
			}
			result[0] = new String(chars);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rebuilds a string by shifting, rotating and optionally reversing characters; the result is stored in result[0].
	private static void decodeShifted(int charOffset, String text, int length, boolean reverse, int rotation, Object[] result) {
		// text supplies one source char per output position, so it must hold at least length
		// chars. Each output char is the source char plus charOffset, then passed through
		// RestfulRequestParameters.shiftChar with xorKey.
		char[] source = null;
		if (text != null) {
			source = text.toCharArray();
			stateLow = (stateHigh + 103) % 128;
		}
		ShiftState state = new ShiftState();
		char[] chars = new char[length];
		state.index = 0;
		while (true) {
			int index = state.index;
			if (index >= length) {
				break;
			}
			stateHigh = (stateLow + 125) % 128;
			// The inner assignment first stores the offset char, then shiftChar's result
			// overwrites it; state.current keeps the raw source char.
			chars[index] = RestfulRequestParameters.shiftChar(chars[index] = (char) ((state.current = source[index]) + charOffset), xorKey);
			// The loop stops only once state.index reaches length, so it depends on this call to
			// advance the state.
			INTag413DNA.CardDetails.advance(state, state);
		}
		// Rotates left by rotation: for "abcdef" with rotation 2, copy[0..2) lands at the end and
		// copy[2..6) at the front, which gives "cdefab". A rotation larger than length makes
		// System.arraycopy throw.
		if (rotation > 0) {
			state.shift = rotation;
			char[] copy = new char[length];
			System.arraycopy(chars, 0, copy, 0, length);
			int shift = state.shift;
			System.arraycopy(copy, 0, chars, length - shift, shift);
			shift = state.shift;
			System.arraycopy(copy, shift, chars, 0, length - shift);
		}
		// In its even-counter arm, the reversal maps position i to length - 1 - i, the same way
		// decodeString does.
		if (reverse) {
			char[] reversed = new char[length];
			state.index = 0;
			stateLow = (stateHigh + 71) % 128;
			while (true) {
				int index = state.index;
				if (index >= length) {
					break;
				}
				int counter = stateLow + 117;
				stateHigh = counter % 128;
				if (counter % 2 != 0) {
					reversed[index] = chars[length * index];
				} else {
					reversed[index] = chars[length - index - 1];
				}
				INTag413DNA.CardDetails.advance(state, state);
			}
			chars = reversed;
		}
		result[0] = new String(chars);
	}

	/**
	 * Fills a 617-char table through LogFormatter.fillTable and sets xorKey. decodeString takes
	 * substrings by start and length from this table, so those indices must stay within 617.
	 * Calling it again replaces both values.
	 */
	public static void loadEncodedTable() {
		char[] table = new char[617];
		LogFormatter.fillTable("",
				"", table, 0, 617);
		encodedTable = table;
		xorKey = -1380307087;
	}

	/**
	 * Appends the type-specific tail of a file settings encoding to addionalInfo and returns the
	 * result. The first byte is an option byte; bit 0x80 marks additional access rights and bit
	 * 0x40 marks SDM. Before any concat, the OR into addionalInfo[0] writes into the caller's own
	 * array. Any throwable, checked ones included, is rethrown through sneakyThrow.
	 */
	public static byte[] generateFileSettingBitMapForMifareDUOX(
			byte[] addionalInfo, MifareDUOXFile.DUOXFileSettings duoxFileSettings) {
		try {
			phaseD = (phaseC + 1) % 128;
			if (phaseD % 2 == 0) {
				duoxFileSettings.getType();
				throw null;
			}
			// The branches below dispatch on the declared type, and their casts assume the
			// object's class matches that type; a mismatch raises ClassCastException.
			final MifareDUOXFile.MifareDUOXFileType type = duoxFileSettings.getType();
			if (MifareDUOXFile.MifareDUOXFileType.TransactionMac == type) {
				MifareDUOXFile.DUOXTransactionMacFileSettings fileSettings = (MifareDUOXFile.DUOXTransactionMacFileSettings) duoxFileSettings;
				// The exclusion map goes before the TMC limit, the same order
				// getDuoxTransactionMacFileSettings reads them in.
				if (fileSettings.isTMIExclFileMapEnabled()) {
					phaseD = (phaseC + 123) % 128;
					addionalInfo = CustomModules.getUtility().concat(addionalInfo, fileSettings.getTMIExclFileMap());
				}
				return fileSettings.isTMCLimitEnabled() ? mUtility.concat(addionalInfo, fileSettings.getTmcLimit()) : addionalInfo;
			} else if ((MifareDUOXFile.MifareDUOXFileType.DataBackup == type)) {
				// The seed and the value passed to buildName both come from seedBytes[5], the
				// value being one less; byte subtraction wraps, so a seed of -128 gives a value of
				// 127.
				byte nameSeed = seedBytes[5];
				byte nameValue = (byte) (nameSeed - 1);
				Object[] className = new Object[1];
				buildName(nameValue, (byte) nameValue, (byte) nameSeed, className);
				// The built name is loaded as a class and tested against the settings object. A
				// match takes the CRL encoding path; otherwise the object is cast to the plain
				// backup settings.
				if (Class.forName((String) className[0]).isInstance(duoxFileSettings)) {
					MifareDUOXFile.BackupDataCRLFileSettings crlFileSettings = (MifareDUOXFile.BackupDataCRLFileSettings) duoxFileSettings;
					if (crlFileSettings.getNumberOfAdditionalAccessRights() != null) {
						// With additional access rights, bit 0x80 goes into the option byte and
						// the count byte and the rights bytes follow it.
						addionalInfo[0] |= (byte) 0x80;
						addionalInfo = CustomModules.getUtility().concat(addionalInfo,
								new byte[]{crlFileSettings.getNumberOfAdditionalAccessConditions()},
								crlFileSettings.getNumberOfAdditionalAccessRights());
					}
					// The CRL options byte is 0 when no monotonic CRL version is required, 1 when
					// one is, and 3 when it must also increment by one; parse reads bits 0x01 and
					// 0x02 back from this same byte.
					int bytes = 1;
					if (crlFileSettings.isCRLSignMonotonicCRLVersionRequired()) {
						phaseD = (phaseC + 111) % 128;
						if (crlFileSettings.isCRLVersionRequiredToIncrementBy1()) {
							bytes = 3;
						}
					} else {
						bytes = 0;
					}
					addionalInfo = ((Utilities) CustomModules.getUtility())
							.append(addionalInfo,
									(byte) bytes);
					// The CSN size follows, or 0 when certificate revocation is disabled; parse
					// maps 0 back to disabled and 4 to enabled.
					addionalInfo = ((Utilities) CustomModules.getUtility()).append(
							addionalInfo,
							!crlFileSettings
									.isCertificateRevocationDisabled() ? crlFileSettings
									.getCSNSize() : (byte) 0x00);
					// The signature key byte is appended only with the monotonic flag, the same
					// condition under which parse reads bytes[index + 2].
					if (crlFileSettings.isCRLSignMonotonicCRLVersionRequired()) {
						addionalInfo = ((Utilities) CustomModules.getUtility())
								.append(addionalInfo, crlFileSettings.getCRLSignatureKey());
					}
					return addionalInfo;
				} else {
					// Plain backup files carry only the optional additional access rights; without
					// them, the final return gives the array back as it is.
					MifareDUOXFile.BackupDataFileSettingsDUOX backupDUOXFileSettings = (MifareDUOXFile.BackupDataFileSettingsDUOX) duoxFileSettings;
					if (backupDUOXFileSettings.getNumberOfAdditionalAccessRights() != null) {
						addionalInfo[0] |= (byte) 0x80;
						return CustomModules.getUtility().concat(addionalInfo,
								new byte[]{backupDUOXFileSettings.getNumberOfAdditionalAccessConditions()},
								backupDUOXFileSettings.getNumberOfAdditionalAccessRights());
					}
				}
			} else if ((MifareDUOXFile.MifareDUOXFileType.DataStandard == type)) {
				byte nameSeed = seedBytes[5];
				byte nameValue = (byte) (nameSeed - 1);
				Object[] className = new Object[1];
				// The arguments here are (nameSeed, nameValue, nameValue), unlike the backup
				// branch's (nameValue, nameValue, nameSeed), so the two branches build different
				// names from the same seed.
				buildName(nameSeed, nameValue, (byte) nameValue, className);
				if (Class.forName((String) className[0]).isInstance(duoxFileSettings)) {
					MifareDUOXFile.StdDataCRLFileSettings defaultDUOXFileSettings = (MifareDUOXFile.StdDataCRLFileSettings) duoxFileSettings;
					if (defaultDUOXFileSettings.getNumberOfAdditionalAccessRights() != null) {
						addionalInfo[0] |= (byte) 0x80;
						addionalInfo = CustomModules.getUtility().concat(
								addionalInfo,
								new byte[]{defaultDUOXFileSettings
										.getNumberOfAdditionalAccessConditions()},
								defaultDUOXFileSettings
										.getNumberOfAdditionalAccessRights());
					}
					int bytes = 1;
					if (defaultDUOXFileSettings.isCRLSignMonotonicCRLVersionRequired()) {
						if (defaultDUOXFileSettings.isCRLVersionRequiredToIncrementBy1()) {
							bytes = 3;
						}
					} else {
						bytes = 0;
					}
					addionalInfo = ((Utilities) CustomModules.getUtility())
							.append(addionalInfo,
									(byte) bytes);
					addionalInfo = ((Utilities) CustomModules.getUtility()).append(
							addionalInfo,
							!defaultDUOXFileSettings
									.isCertificateRevocationDisabled() ? defaultDUOXFileSettings
									.getCSNSize() : (byte) 0x00);
					if (defaultDUOXFileSettings.isCRLSignMonotonicCRLVersionRequired()) {
						addionalInfo = ((Utilities) CustomModules.getUtility())
								.append(addionalInfo,
										defaultDUOXFileSettings
												.getCRLSignatureKey());
					}
					return addionalInfo;
				} else {
					MifareDUOXFile.StdDataFileSettingsDUOX defaultDUOXFileSettings = (MifareDUOXFile.StdDataFileSettingsDUOX) duoxFileSettings;
					if (defaultDUOXFileSettings.getNumberOfAdditionalAccessRights() != null) {
						addionalInfo[0] |= (byte) 0x80;
						addionalInfo = CustomModules.getUtility().concat(addionalInfo,
								new byte[]{defaultDUOXFileSettings.getNumberOfAdditionalAccessConditions()},
								defaultDUOXFileSettings.getNumberOfAdditionalAccessRights());
						phaseD = (phaseC + 105) % 128;
					}
					// SDM sets bit 0x40 in the option byte and appends an SDM options byte and two
					// SDM access-right bytes. The offsets follow in the order parse reads them:
					// UID, read counter, PICC data, GPIO status, MAC input, encryption offset and
					// length, MAC, and read counter limit.
					if (defaultDUOXFileSettings.isSDMEnabled()) {
						addionalInfo[0] |= (byte) 0x40;
						// parse reads bits 0x80, 0x40, 0x20, 0x10 and 0x08 of this byte back as
						// UID mirroring, read counter, read counter limit, encrypted file data and
						// GPIO status.
						byte sdmOptions = (byte) (defaultDUOXFileSettings.isUIDMirroringEnabled() ? 0x80 : 0);
						sdmOptions = (byte) (defaultDUOXFileSettings.isSDMReadCounterEnabled() ? (phaseC = (phaseD + 49) % 128) % 2 != 0 ? sdmOptions | 0x13 : sdmOptions | 0x40 : sdmOptions);
						sdmOptions = (byte) (defaultDUOXFileSettings.isSDMReadCounterLimitEnabled() ? (phaseD = (phaseC + 23) % 128) % 2 == 0 ? sdmOptions | 0x2 : sdmOptions | 0x20 : sdmOptions);
						sdmOptions = (byte) (defaultDUOXFileSettings.isSDMEncryptFileDataEnabled() ? (phaseD = (phaseC + 79) % 128) >= 0 ? sdmOptions | 0x10 : sdmOptions | 0x10 : sdmOptions);
						sdmOptions = (byte) (defaultDUOXFileSettings.isGpioStatusEnabled() ? (sdmOptions | 0x8) : sdmOptions);
						// Bit 0x01 is set whenever SDM is enabled.
						sdmOptions |= 1;
						byte[] withOptions = CustomModules.getUtility().concat(addionalInfo, new byte[]{sdmOptions});
						addionalInfo = CustomModules.getUtility().concat(withOptions, defaultDUOXFileSettings.getSdmAccessRights());
						// This is the high nibble of the second SDM access-right byte. The mask
						// strips sign extension from the shift: for a byte of 0xE3, the shift
						// gives -2 and the mask gives 0x0E. The value 0x0E gates the UID and read
						// counter offsets.
						int sdmReadWriteAccessType = (defaultDUOXFileSettings.getSdmAccessRights()[1] >> 4) & 0x0F;
						if (defaultDUOXFileSettings.isUIDMirroringEnabled()) {
							phaseC = (phaseD + 31) % 128;
							if (sdmReadWriteAccessType == 0x0E) {
								addionalInfo = CustomModules.getUtility().concat(addionalInfo, defaultDUOXFileSettings.getUidOffset());
							}
						}
						if (defaultDUOXFileSettings.isSDMReadCounterEnabled() && sdmReadWriteAccessType == 0x0E) {
							addionalInfo = CustomModules.getUtility().concat(addionalInfo, defaultDUOXFileSettings.getSdmReadCounterOffset());
						}
						// The PICC data offset is written only for nibble values 0 to 4.
						if (sdmReadWriteAccessType == 0x00 || (sdmReadWriteAccessType == 0x01)
								|| (sdmReadWriteAccessType == 0x02)
								|| (sdmReadWriteAccessType == 0x03)
								|| (sdmReadWriteAccessType == 0x04)) {
							addionalInfo = CustomModules.getUtility().concat(addionalInfo, defaultDUOXFileSettings.getPiccDataOffset());
						}
						if (defaultDUOXFileSettings.isGpioStatusEnabled()) {
							phaseC = (phaseD + 117) % 128;
							addionalInfo = CustomModules.getUtility().concat(addionalInfo, defaultDUOXFileSettings.getGpioStatusOffset());
						}
						// This is the low nibble of the same byte; the value 0x0F suppresses the
						// MAC input, encryption and MAC offsets.
						int sdmFileReadAccessType = defaultDUOXFileSettings.getSdmAccessRights()[1] & 0x0F;
						if (sdmFileReadAccessType != 0x0F) {
							addionalInfo = CustomModules.getUtility().concat(addionalInfo, defaultDUOXFileSettings.getSdmMacInputOffset());
						}
						// The encryption offset and length sit between the MAC input offset and
						// the MAC offset, so this block must stay between those two appends.
						if ((sdmFileReadAccessType != 0x0F) && defaultDUOXFileSettings.isSDMEncryptFileDataEnabled()) {
							byte[] withEncryptionOffset = CustomModules.getUtility().concat(addionalInfo, defaultDUOXFileSettings.getSdmEncryptionOffset());
							addionalInfo = CustomModules.getUtility().concat(withEncryptionOffset, defaultDUOXFileSettings.getSdmEncryptionLength());
						}
						if (sdmFileReadAccessType != 0x0F) {
							addionalInfo = CustomModules.getUtility().concat(addionalInfo, defaultDUOXFileSettings.getSdmMacOffset());
						}
						// The read counter limit is always the last field.
						if (defaultDUOXFileSettings.isSDMReadCounterLimitEnabled()) {
							addionalInfo = CustomModules.getUtility().concat(addionalInfo, defaultDUOXFileSettings.getSdmReadCounterLimit());
						}
					}
				}
			} else if ((MifareDUOXFile.MifareDUOXFileType.Value == type)) {
				phaseC = (phaseD + 73) % 128;
				MifareDUOXFile.ValueFileSettings valueFileSettings = (MifareDUOXFile.ValueFileSettings) duoxFileSettings;
				// Value files, like record files below, only get the optional additional access
				// rights appended.
				if (valueFileSettings.getNumberOfAdditionalAccessRights() != null) {
					addionalInfo[0] |= (byte) 0x80;
					return CustomModules.getUtility().concat(addionalInfo,
							new byte[]{valueFileSettings.getNumberOfAdditionalAccessConditions()},
							valueFileSettings.getNumberOfAdditionalAccessRights());
				}
			} else if (MifareDUOXFile.MifareDUOXFileType.RecordLinear == type
					|| (MifareDUOXFile.MifareDUOXFileType.RecordCyclic == type)) {
				MifareDUOXFile.RecordFileSettings recordFileSettings = (MifareDUOXFile.RecordFileSettings) duoxFileSettings;
				if (recordFileSettings.getNumberOfAdditionalAccessRights() != null) {
					addionalInfo[0] |= (byte) 0x80;
					addionalInfo = CustomModules.getUtility().concat(addionalInfo,
							new byte[]{recordFileSettings.getNumberOfAdditionalAccessConditions()},
							recordFileSettings.getNumberOfAdditionalAccessRights());
				}
			}
			// Settings without extra fields return the array as passed in or as built so far.
			return addionalInfo;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Decodes a transaction MAC response laid out as type byte, option byte, two access-right
	 * bytes, and a key option byte at index 4. Optional fields follow: key version, signature key
	 * number, a four-byte exclusion file map and a four-byte TMC limit. For example, 0x02 at index
	 * 4 selects MAC mode with AES128, so bytes[5] is the key version, no signature key number is
	 * read, and any exclusion map starts at 6.
	 */
	private static MifareDUOXFile.DUOXTransactionMacFileSettings getDuoxTransactionMacFileSettings(byte[] bytes) {
		boolean isSignatureMode = true;
		MifareDUOXFile.DUOXTransactionMacFileSettings fileSettings = new MifareDUOXFile.DUOXTransactionMacFileSettings(
				IDESFireEV1.CommunicationType.get(bytes[1]),
				(byte) ((bytes[3] >> 4) & 0x0F), /* readAccessType */
				(byte) (bytes[3] & 0x0F),/* writeAccessType */
				(byte) ((bytes[2] >> 4) & 0x0F), /* readWriteAccessType */
				(byte) (bytes[2] & 0x0F));/* changeAccessType */
		boolean isTmcLimitEnabled;
		// Bit 0x20 of the option byte enables the TMC limit and bit 0x40 the exclusion file map;
		// toByteArray writes the same bit values.
		if ((bytes[1] & 0x20) == 0x20) {
			phaseC = (phaseD + 59) % 128;
			isTmcLimitEnabled = true;
		} else {
			isTmcLimitEnabled = false;
		}
		fileSettings.setTMCLimitEnabled(isTmcLimitEnabled);
		boolean isExclFileMapEnabled;
		if ((bytes[1] & 0x40) == 0x40) {
			isExclFileMapEnabled = true;
		} else {
			isExclFileMapEnabled = false;
		}
		fileSettings.setTMIExclFileMapEnabled(isExclFileMapEnabled);
		boolean isMacMode;
		// Bit 0x80 of the key option byte clear means MAC mode and set means signature mode, so
		// exactly one of the two flags ends up true.
		if ((bytes[4] & 0x80) == 0) {
			phaseD = (phaseC + 97) % 128;
			isMacMode = true;
		} else {
			isMacMode = false;
		}
		fileSettings.setTransactionMacMode(isMacMode);
		if ((bytes[4] & 0x80) == 0) {
			isSignatureMode = false;
		}
		fileSettings.setTransactionSignatureMode(isSignatureMode);
		byte keyOption = bytes[4];
		KeyType keyType;
		// The low two bits give the key type: 2 for AES128, 3 for AES256, and 0 or 1 for none.
		if ((keyOption & 3) == 2) {
			keyType = KeyType.AES128;
			phaseC = (phaseD + 17) % 128;
		} else if ((keyOption & 3) == 3) {
			keyType = KeyType.AES256;
		} else {
			keyType = KeyType.NONE;
		}
		fileSettings.setKeyType(keyType);
		// The key version byte is only present when a key type is set.
		int index = 5;
		if (keyType != KeyType.NONE) {
			fileSettings.setTMKeyVersion(bytes[5]);
			index = 6;
		}
		// In signature mode, the signature key number is read at the current index before the
		// exclusion map and the TMC limit.
		if (isSignatureMode) {
			phaseC = (phaseD + 11) % 128;
			if (phaseC % 2 != 0) {
				fileSettings.setTransactionSignatureKeyNo(bytes[index]);
				index += 38;
			} else {
				fileSettings.setTransactionSignatureKeyNo(bytes[index]);
				index++;
			}
			phaseD = (phaseC + 55) % 128;
		}
		// Arrays.copyOfRange pads with zero bytes when end passes the array length while start
		// stays within it, so a short response yields a zero-filled map or limit.
		if (isExclFileMapEnabled) {
			int end = index + 4;
			fileSettings.setTMIExclFileMap(Arrays.copyOfRange(bytes, index, end));
			index = end;
		}
		if (isTmcLimitEnabled) {
			fileSettings.setTmcLimit(Arrays.copyOfRange(bytes, index, index + 4));
		}
		return fileSettings;
	}

	/**
	 * Assigns seedBytes and seedValue; the static initializer calls it before anything else.
	 */
	public static void initSeeds() {
		seedBytes = new byte[]{};
		seedValue = 71;
	}

	/**
	 * Returns settings for a response whose first byte is the file type. It returns null and logs
	 * a message when the input is null, shorter than six bytes or of an unknown type. Data files
	 * are parsed inline, value and record files also have their fields logged at debug level, and
	 * transaction MAC responses go to getDuoxTransactionMacFileSettings.
	 */
	public static MifareDUOXFile.DUOXFileSettings parse(byte[] bytes) {

		if (bytes == null || (bytes.length < 6)) {
			Object[] message = new Object[1];
			decodeString(new int[]{}, "", true, message);
			DebugLog.warn(((String) message[0]).intern());
			return null;
		}
		// A DataStandard type only counts as a standard data file when the type byte is 0.
		boolean isStandardData = MifareDUOXFile.MifareDUOXFileType.get(bytes[0]) == MifareDUOXFile.MifareDUOXFileType.DataStandard;
		if (bytes[0] != 0 && isStandardData) {
			isStandardData = false;
		}
		boolean isBackupData = MifareDUOXFile.MifareDUOXFileType.get(bytes[0]) == MifareDUOXFile.MifareDUOXFileType.DataBackup;
		// Standard and backup data files share one layout: an option byte at 1 with 0x40 for SDM
		// and 0x80 for additional access rights, access-right nibbles in bytes 2 and 3, and a
		// three-byte file size in bytes 4 to 6.
		if (isStandardData || isBackupData) {
			final IDESFireEV1.CommunicationType communicationType = DESFireUtil
					.getCommunicationModeForFile(bytes[1]);
			boolean isSDMEnabled;
			if ((bytes[1] & 0x40) == 0x40) {
				isSDMEnabled = true;
			} else {
				isSDMEnabled = false;
			}
			// Getting Permissions information
			final byte readAccessType = (byte) ((bytes[3] >> 4) & 0x0F);
			final byte writeAccessType = (byte) (bytes[3] & 0x0F);
			final byte readWriteAccessType = (byte) ((bytes[2] >> 4) & 0x0F);
			final byte changeAccessType = (byte) (bytes[2] & 0x0F);
			// copyOfRange zero-pads, so a six-byte input still yields a size, its third byte taken
			// as 0.
			final int fileSize = CustomModules.getUtility().bytesToInt(Arrays
					.copyOfRange(bytes, 4, 7));
			boolean isAdditionalAccessRights;
			if ((bytes[1] & 0x80) == 0x80) {
				isAdditionalAccessRights = true;
			} else {
				isAdditionalAccessRights = false;
			}
			// Without SDM, bytes following the access rights describe a CRL file.
			boolean isCRLFile = !isSDMEnabled;
			// Without additional access rights, a CRL needs more than eight bytes so that its
			// options byte and CSN size at indices 7 and 8 exist.
			if (!isSDMEnabled && !isAdditionalAccessRights && bytes.length <= 8) {
				isCRLFile = false;
			}
			// With additional access rights, the count byte at 7 and count * 2 rights bytes come
			// first. For a count of 2, the CRL test needs a length of at least 14, which covers
			// the options byte at 12 and the CSN size at 13.
			if (!isSDMEnabled && isAdditionalAccessRights) {
				int rightsLength = retrieveAdditionalAccessRightsInfo(bytes, 7).numberOfAdditionalAccessRights << 1;
				if (bytes.length <= rightsLength + 9) {
					isCRLFile = false;
				}
			}
			if (isCRLFile) {
				NxpLogger logger = DESFireCommand.modulesObj.logger;
				ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
				String tag = TAG;
				Object[] message = new Object[1];
				decodeString(new int[]{}, "", false, message);
				logger.log(level, tag, ((String) message[0]).intern());
				int index;
				MifareDUOXFile.CRLFileSettings crlSettings;
				if (isAdditionalAccessRights) {
					DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo =
							retrieveAdditionalAccessRightsInfo(
									bytes, 7);
					// The next field follows the rights block: count byte at 7, then 2 * count
					// bytes from 8, so a count of 1 puts it at 10.
					index = (additionalAccessRightsInfo.numberOfAdditionalAccessRights << 1) + 8;
					crlSettings = isStandardData
							? new MifareDUOXFile.StdDataCRLFileSettings(communicationType,
							readAccessType, writeAccessType,
							readWriteAccessType, changeAccessType,
							fileSize,
							additionalAccessRightsInfo.numberOfAdditionalAccessRights,
							additionalAccessRightsInfo.additionalAccessRights)
							: new MifareDUOXFile.BackupDataCRLFileSettings(communicationType,
							readAccessType, writeAccessType,
							readWriteAccessType, changeAccessType,
							fileSize,
							additionalAccessRightsInfo.numberOfAdditionalAccessRights,
							additionalAccessRightsInfo.additionalAccessRights);
				} else {
					crlSettings = isStandardData
							? new MifareDUOXFile.StdDataCRLFileSettings(communicationType,
							readAccessType, writeAccessType,
							readWriteAccessType, changeAccessType,
							fileSize)
							: new MifareDUOXFile.BackupDataCRLFileSettings(communicationType,
							readAccessType, writeAccessType,
							readWriteAccessType, changeAccessType,
							fileSize);
					index = 7;
				}
				// Bit 0x01 requests a monotonic CRL version and bit 0x02 an increment of exactly
				// one, matching the 0, 1 or 3 that generateFileSettingBitMapForMifareDUOX writes.
				byte crlOptions = bytes[index];
				boolean isCRLSignMonotonic;
				if ((crlOptions & 0x01) == 0x01) {
					isCRLSignMonotonic = true;
				} else {
					isCRLSignMonotonic = false;
				}
				if (isCRLSignMonotonic) {
					crlSettings
							.setCRLSignMonotonicCRLVersionRequired(true);
				}
				crlSettings
						.setCRLVersionRequiredToIncrementBy1(
								(crlOptions & 0x02) == 0x02);
				byte csnSize = bytes[index + 1];
				// A CSN size of 0 disables certificate revocation and 4 enables it; any other
				// value leaves both settings as the constructor set them.
				if (csnSize == 0) {
					crlSettings.setCSNSize((byte) 0x00);
					crlSettings.setCertificateRevocationDisabled(true);
				}
				if (csnSize == 0x04) {
					crlSettings.setCSNSize(csnSize);
					crlSettings.setCertificateRevocationDisabled(false);
				}
				if (isCRLSignMonotonic) {
					crlSettings.setCRLSignatureKey(bytes[index + 2]);
				}
				return crlSettings;
			}
			int index;
			MifareDUOXFile.DUOXDataFileSettings fileSettings;
			if (isAdditionalAccessRights) {
				DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo =
						retrieveAdditionalAccessRightsInfo(
								bytes, 7);
				index = (additionalAccessRightsInfo.numberOfAdditionalAccessRights << 1) + 8;
				fileSettings = isStandardData
						? new MifareDUOXFile.StdDataFileSettingsDUOX(
						communicationType,
						readAccessType, writeAccessType,
						readWriteAccessType, changeAccessType,
						fileSize,
						additionalAccessRightsInfo.numberOfAdditionalAccessRights,
						additionalAccessRightsInfo.additionalAccessRights)
						: new MifareDUOXFile.BackupDataFileSettingsDUOX(
						communicationType,
						readAccessType, writeAccessType,
						readWriteAccessType, changeAccessType,
						fileSize,
						additionalAccessRightsInfo.numberOfAdditionalAccessRights,
						additionalAccessRightsInfo.additionalAccessRights);
			} else {
				fileSettings = isStandardData
						? new MifareDUOXFile.StdDataFileSettingsDUOX(
						communicationType,
						readAccessType, writeAccessType,
						readWriteAccessType, changeAccessType,
						fileSize)
						: new MifareDUOXFile.BackupDataFileSettingsDUOX(
						communicationType,
						readAccessType, writeAccessType,
						readWriteAccessType, changeAccessType,
						fileSize);
				index = 7;
			}
			fileSettings
					.setSDMEnabled(isSDMEnabled);
			// SDM fields are read only when the options byte at index exists; after it, offset
			// advances by three bytes for each field that is present.
			if (isSDMEnabled && bytes.length > index) {
				final byte sdmOptions = bytes[index];
				boolean isUIDMirrored;
				if ((sdmOptions & 0x80) == 0x80) {
					isUIDMirrored = true;
				} else {
					isUIDMirrored = false;
				}
				boolean isSDMReadCntr;
				if ((sdmOptions & 0x40) == 0x40) {
					isSDMReadCntr = true;
				} else {
					isSDMReadCntr = false;
				}
				boolean isSDMReadCntrLimit;
				if ((sdmOptions & 0x20) == 0x20) {
					isSDMReadCntrLimit = true;
				} else {
					isSDMReadCntrLimit = false;
				}
				boolean isEncryptFileData;
				if ((sdmOptions & 0x10) == 0x10) {
					isEncryptFileData = true;
				} else {
					isEncryptFileData = false;
				}
				boolean isGpioEnabled;
				if ((sdmOptions & 0x8) == 0x8) {
					isGpioEnabled = true;
				} else {
					isGpioEnabled = false;
				}
				fileSettings.setUIDMirroringEnabled(isUIDMirrored);
				fileSettings.setSDMReadCounterEnabled(isSDMReadCntr);
				fileSettings.setSDMReadCounterLimitEnabled(isSDMReadCntrLimit);
				fileSettings
						.setSDMEncryptFileDataEnabled(isEncryptFileData);
				fileSettings.setGpioStatusEnabled(isGpioEnabled);
				// offset tracks the next unread byte: options at index, access rights at index + 1
				// and index + 2, fields from index + 3. For example, index 7 with access rights
				// {0x00, 0xE0}, no UID mirroring, no read counter and no GPIO reads nothing for
				// the first four fields; the low nibble 0 then puts the MAC input offset at 10..12
				// and the MAC offset at 13..15.
				int offset = index + 3;
				final byte[] sdmAccessRights = Arrays.copyOfRange(bytes, index + 1, offset);
				fileSettings.setSdmAccessRights(sdmAccessRights);
				final int sdmReadWriteAccessType = (sdmAccessRights[1] >> 4) & 0x0F;
				final int sdmChangeAccessType = sdmAccessRights[1] & 0x0F;
				if (isUIDMirrored && sdmReadWriteAccessType == 0x0E) {
					// index jumps by six, and offset already stands at the old index + 3, so the
					// UID offset covers three bytes.
					index += 6;
					fileSettings.setUidOffset(Arrays.copyOfRange(bytes, offset, index));
					offset = index;
				}
				if (isSDMReadCntr && sdmReadWriteAccessType == 0x0E) {
					int end = offset + 3;
					fileSettings.setSdmReadCounterOffset(Arrays.copyOfRange(bytes, offset, end));
					offset = end;
				}
				// The PICC data offset is read for nibble values 0 to 13; 0x0E and 0x0F skip it.
				if (sdmReadWriteAccessType <= 13) {
					int end = offset + 3;
					fileSettings.setPiccDataOffset(Arrays.copyOfRange(bytes, offset, end));
					offset = end;
				}
				if (isGpioEnabled) {
					int end = offset + 3;
					fileSettings.setGpioStatusOffset(Arrays.copyOfRange(bytes, offset, end));
					offset = end;
				}
				if (sdmChangeAccessType != 0x0F) {
					int next = offset + 3;
					fileSettings.setSdmMacInputOffset(Arrays.copyOfRange(bytes, offset, next));
					if (isEncryptFileData) {
						int encryptionOffsetEnd = offset + 6;
						fileSettings.setSdmEncryptionOffset(Arrays.copyOfRange(bytes, next, encryptionOffsetEnd));
						// With encryption, the encryption offset and length take the six bytes
						// after the MAC input offset, so the MAC offset starts nine bytes past the
						// MAC input offset instead of three.
						next = offset + 9;
						fileSettings.setSdmEncryptionLength(Arrays.copyOfRange(bytes, encryptionOffsetEnd, next));
					}
					offset = next + 3;
					fileSettings.setSdmMacOffset(Arrays.copyOfRange(bytes, next, offset));
				}
				if (isSDMReadCntrLimit) {
					fileSettings.setSdmReadCounterLimit(Arrays.copyOfRange(bytes, offset, offset + 3));
				}
			}
			return fileSettings;
		}
		// Value files hold three four-byte values at 4..7, 8..11 and 12..15, two flag bits in byte
		// 16, and the additional access rights count at 18.
		if (DESFireFile.FileType.get(bytes[0]) == DESFireFile.FileType.Value) {
			MifareDUOXFile.ValueFileSettings valueFileSettings;
			if ((bytes[1] & 0x80) == 0x80) {

				// Additional Access Right is received.
				final DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = retrieveAdditionalAccessRightsInfo(
						bytes, 18);
				valueFileSettings = new MifareDUOXFile.ValueFileSettings(
						IDESFireEV1.CommunicationType.get(bytes[1]),
						(byte) ((bytes[3] >> 4) & 0x0F), /* readAccessType */
						(byte) (bytes[3] & 0x0F),/* writeAccessType */
						(byte) ((bytes[2] >> 4) & 0x0F), /* readWriteAccessType */
						(byte) (bytes[2] & 0x0F),/* changeAccessType */
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 4, 8)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 8, 12)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 12, 16)),
						(bytes[16] & 0x01) == 0x01,
						(bytes[16] & 0x2) == 0x02,
						additionalAccessRightsInfo.numberOfAdditionalAccessRights,
						additionalAccessRightsInfo.additionalAccessRights);
			} else {

				// Additional Access Right is not received.
				valueFileSettings = new MifareDUOXFile.ValueFileSettings(
						IDESFireEV1.CommunicationType.get(bytes[1]),
						(byte) ((bytes[3] >> 4) & 0x0F), /* readAccessType */
						(byte) (bytes[3] & 0x0F),/* writeAccessType */
						(byte) ((bytes[2] >> 4) & 0x0F), /* readWriteAccessType */
						(byte) (bytes[2] & 0x0F),/* changeAccessType */
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 4, 8)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 8, 12)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 12, 16)),
						(bytes[16] & 0x01) == 0x01,
						(bytes[16] & 0x2) == 0x02);
			}
			// Builds a debug line from decoded text pieces, each followed by a settings field, and
			// hands it with the communication settings to
			// LogFormatter.logWithCommunicationSettings.
			NxpLogger logger = DESFireCommand.modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			String tag = TAG;
			StringBuilder builder = new StringBuilder();
			Object[] part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(valueFileSettings.lowerLimit);
			part = new Object[1];
			decodeShifted(154 - ImageFormat.getBitsPerPixel(0), "",
					ImageFormat.getBitsPerPixel(0) + 32, true, 9 - TextUtils.indexOf("", '0'), part);
			builder.append(((String) part[0]).intern()).append(valueFileSettings.upperLimit);
			part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(valueFileSettings.changeAccess);
			part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(valueFileSettings.readAccess);
			part = new Object[1];
			decodeString(new int[]{}, "",
					false, part);
			builder.append(((String) part[0]).intern()).append(valueFileSettings.readWriteAccess);
			part = new Object[1];
			decodeString(new int[]{}, null, true, part);
			builder.append(((String) part[0]).intern()).append(valueFileSettings.writeAccess);
			int charOffset = 151 - TextUtils.indexOf("", '0', 0);
			long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
			int length = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 34;
			float pointLength = PointF.length(0.0F, 0.0F);
			int rotation = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 11;
			part = new Object[1];
			decodeShifted(charOffset, "",
					length, false, rotation, part);
			builder.append(((String) part[0]).intern());
			LogFormatter.logWithCommunicationSettings(valueFileSettings.comSettings, builder, logger, level, tag);
			return valueFileSettings;
		}
		// Linear record files hold three three-byte values at 4..6, 7..9 and 10..12, with the
		// additional access rights count at 14.
		if (DESFireFile.FileType.get(bytes[0]) == DESFireFile.FileType.RecordLinear) {
			MifareDUOXFile.LinearRecordFileSettings linearFileSettings;
			if ((bytes[1] & 0x80) == 0x80) {

				// Additional Access Right is received.
				final DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = retrieveAdditionalAccessRightsInfo(
						bytes, 14);

				linearFileSettings = new MifareDUOXFile.LinearRecordFileSettings(
						IDESFireEV1.CommunicationType.get(bytes[1]),
						(byte) ((bytes[3] >> 4) & 0x0F),  /* readAccessType */
						(byte) (bytes[3] & 0x0F),/* writeAccessType */
						(byte) ((bytes[2] >> 4) & 0x0F), /* readWriteAccessType */
						(byte) (bytes[2] & 0x0F),/* changeAccessType */
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 4, 7)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 7, 10)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 10, 13)),
						additionalAccessRightsInfo.numberOfAdditionalAccessRights, additionalAccessRightsInfo.additionalAccessRights);

			} else {

				// Additional Access Right is not received.
				linearFileSettings = new MifareDUOXFile.LinearRecordFileSettings(
						IDESFireEV1.CommunicationType.get(bytes[1]),
						(byte) ((bytes[3] >> 4) & 0x0F),  /* readAccessType */
						(byte) (bytes[3] & 0x0F),/* writeAccessType */
						(byte) ((bytes[2] >> 4) & 0x0F), /* readWriteAccessType */
						(byte) (bytes[2] & 0x0F),/* changeAccessType */
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 4, 7)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 7, 10)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 10, 13)));
			}
			// The debug line follows the same pattern as for value files, with record counts,
			// record size and access rights.
			NxpLogger logger = DESFireCommand.modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			String tag = TAG;
			StringBuilder builder = new StringBuilder();
			Object[] part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(linearFileSettings.maxNumberOfRecords);
			part = new Object[1];
			decodeString(new int[]{}, "",
					false, part);
			builder.append(((String) part[0]).intern()).append(linearFileSettings.recordSize);
			part = new Object[1];
			decodeString(new int[]{}, "",
					false, part);
			builder.append(((String) part[0]).intern())
					.append(linearFileSettings.currentNumberOfRecords);
			long uptime = SystemClock.uptimeMillis();
			part = new Object[1];
			decodeShifted(149 - TextUtils.lastIndexOf("", '0'), "",
					(uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 28, true, 3 - KeyEvent.normalizeMetaState(0), part);
			builder.append(((String) part[0]).intern()).append(linearFileSettings.changeAccess);
			part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(linearFileSettings.readAccess);
			long realtime = SystemClock.elapsedRealtime();
			part = new Object[1];
			decodeShifted(152 - (ViewConfiguration.getEdgeSlop() >> 16), "",
					KeyEvent.getDeadChar(0, 0) + 31, false, (realtime < 0L ? -1 : realtime == 0L ? 0 : 1) + 27, part);
			builder.append(((String) part[0]).intern()).append(linearFileSettings.readWriteAccess);
			long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
			part = new Object[1];
			decodeShifted((ViewConfiguration.getTouchSlop() >> 8) + 149, "",
					28 - TextUtils.indexOf("", '0'), true, (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 12, part);
			builder.append(((String) part[0]).intern()).append(linearFileSettings.writeAccess);
			part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern());
			LogFormatter.logWithCommunicationSettings(linearFileSettings.comSettings, builder, logger, level, tag);
			return linearFileSettings;
		}
		// Cyclic record files use the same byte layout as linear ones.
		if (DESFireFile.FileType.get(bytes[0]) == DESFireFile.FileType.RecordCyclic) {
			MifareDUOXFile.CyclicRecordFileSettings cyclicFileSettings;
			if ((bytes[1] & 0x80) == 0x80) {

				// Additional Access Right is received.
				final DESFireEV2.AdditionalAccessRightsInfo additionalAccessRightsInfo = retrieveAdditionalAccessRightsInfo(
						bytes, 14);

				cyclicFileSettings = new MifareDUOXFile.CyclicRecordFileSettings(
						IDESFireEV1.CommunicationType.get(bytes[1]),
						(byte) ((bytes[3] >> 4) & 0x0F), 	/* readAccessType */
						(byte) (bytes[3] & 0x0F),/* writeAccessType */
						(byte) ((bytes[2] >> 4) & 0x0F), /* readWriteAccessType */
						(byte) (bytes[2] & 0x0F),/* changeAccessType */
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 4, 7)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 7, 10)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 10, 13)),
						additionalAccessRightsInfo.numberOfAdditionalAccessRights, additionalAccessRightsInfo.additionalAccessRights);
			} else {

				// Additional Access Right is not received.
				cyclicFileSettings = new MifareDUOXFile.CyclicRecordFileSettings(
						IDESFireEV1.CommunicationType.get(bytes[1]),
						(byte) ((bytes[3] >> 4) & 0x0F),  /* readAccessType */
						(byte) (bytes[3] & 0x0F),/* writeAccessType */
						(byte) ((bytes[2] >> 4) & 0x0F), /* readWriteAccessType */
						(byte) (bytes[2] & 0x0F),/* changeAccessType */
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 4, 7)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 7, 10)),
						mUtility.bytesToInt(Arrays.copyOfRange(bytes, 10, 13)));
			}
			NxpLogger logger = DESFireCommand.modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			String tag = TAG;
			StringBuilder builder = new StringBuilder();
			long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			Object[] part = new Object[1];
			decodeShifted(154 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1), "",
					-16777142 - Color.rgb(0, 0, 0), false, 54 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), part);
			builder.append(((String) part[0]).intern()).append(cyclicFileSettings.maxNumberOfRecords);
			part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(cyclicFileSettings.recordSize);
			long realtime = SystemClock.elapsedRealtime();
			part = new Object[1];
			decodeShifted(157 - TextUtils.getOffsetAfter("", 0), "",
					(realtime < 0L ? -1 : realtime == 0L ? 0 : 1) + 41, true, 39 - TextUtils.getOffsetAfter("", 0), part);
			builder.append(((String) part[0]).intern())
					.append(cyclicFileSettings.currentNumberOfRecords);
			part = new Object[1];
			decodeString(new int[]{}, null, true, part);
			builder.append(((String) part[0]).intern()).append(cyclicFileSettings.changeAccess);
			part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(cyclicFileSettings.readAccess);
			part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(cyclicFileSettings.readWriteAccess);
			part = new Object[1];
			decodeString(new int[]{}, "",
					true, part);
			builder.append(((String) part[0]).intern()).append(cyclicFileSettings.writeAccess);
			float friction = ViewConfiguration.getScrollFriction();
			part = new Object[1];
			decodeShifted(View.MeasureSpec.makeMeasureSpec(0, 0) + 154, "",
					40 - ExpandableListView.getPackedPositionGroup(0L), false, 23 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1), part);
			builder.append(((String) part[0]).intern());
			LogFormatter.logWithCommunicationSettings(cyclicFileSettings.comSettings, builder, logger, level, tag);
			return cyclicFileSettings;
		}
		// Transaction MAC responses are decoded apart because their later fields depend on the key
		// option byte.
		if (DESFireFile.FileType.get(bytes[0]) == DESFireFile.FileType.TransactionMac) {
			return getDuoxTransactionMacFileSettings(bytes);
		}
		// Any other type byte logs an error and yields null.
		Object[] message = new Object[1];
		decodeString(new int[]{}, "", true, message);
		DebugLog.error(((String) message[0]).intern());
		return null;
	}

	/**
	 * Returns count 0 and null rights when bytes[index] is 0 or index lies beyond the array.
	 * Otherwise, for index 7 with bytes[7] = 3, it returns count 3 and the six bytes 8..13,
	 * zero-padded by Arrays.copyOfRange if the array ends sooner. The count is a signed byte, so a
	 * value above 0x7F gives a negative length and makes copyOfRange throw
	 * IllegalArgumentException.
	 */
	public static DESFireEV2.AdditionalAccessRightsInfo retrieveAdditionalAccessRightsInfo(
			byte[] bytes, int index) {
		byte numberOfAdditionalAccessRights;
		byte[] additionalAccessRights;
		phaseC = (phaseD + 73) % 128;

		// The count byte at index is followed by two bytes per additional access right.
		if ((phaseC % 2 != 0 ? bytes.length >= index : bytes.length >= index + 1)
				&& (numberOfAdditionalAccessRights = bytes[index]) != 0) {
			int start = index + 1;
			additionalAccessRights = Arrays.copyOfRange(
					bytes, start, (numberOfAdditionalAccessRights << 1) + start);
			phaseD = (phaseC + 63) % 128;
		} else {
			numberOfAdditionalAccessRights = 0;
			additionalAccessRights = null;
		}

		return new DESFireEV2.AdditionalAccessRightsInfo(numberOfAdditionalAccessRights,
				additionalAccessRights);
	}

	/**
	 * Encodes settings by taking MifareDUOXFile.DUOXFileSettings.toByteArray and adjusting flag
	 * bits of its first byte. Bit 0x80 marks additional access rights on data, value and record
	 * files, and 0x40 marks SDM on plain standard files. Transaction MAC settings use 0x20 for the
	 * TMC limit and 0x40 for the exclusion map, the bit values parse reads from the option byte.
	 * Checked exceptions from the class lookup leave through sneakyThrow.
	 */
	public static byte[] toByteArray(MifareDUOXFile.DUOXFileSettings duoxFileSettings) {
		try {
			byte[] originalBitMap;
			byte[] newBitMap;
			final MifareDUOXFile.MifareDUOXFileType fileType = duoxFileSettings.type;
			if (fileType == MifareDUOXFile.MifareDUOXFileType.DataStandard) {
				byte nameSeed = seedBytes[5];
				byte nameValue = (byte) (nameSeed - 1);
				Object[] className = new Object[1];
				buildName(nameSeed, nameValue, (byte) nameValue, className);
				if (Class.forName((String) className[0]).isInstance(duoxFileSettings)) {
					MifareDUOXFile.StdDataCRLFileSettings crlFileSettings = (MifareDUOXFile.StdDataCRLFileSettings) duoxFileSettings;
					originalBitMap = MifareDUOXFile.DUOXFileSettings.toByteArray(duoxFileSettings);
					// newBitMap refers to the same array that toByteArray returned, so these edits
					// change that array, not a copy.
					newBitMap = originalBitMap;
					// The CRL variant clears bit 0x40, the SDM flag, since parse treats a data
					// file as CRL only when that flag is off.
					newBitMap[0] &= (byte) ~(0x01 << 6);

					if (crlFileSettings.getNumberOfAdditionalAccessRights() != null) {
						phaseD = (phaseC + 107) % 128;
						if (phaseD % 2 == 0) {
							newBitMap[1] = (byte) ((byte) (newBitMap[0] | 0x51) | newBitMap[1]);
							return newBitMap;
						}
						newBitMap[0] |= (byte) ((byte) (0x80 | (newBitMap[0] & 0xff)));
					}

					return newBitMap;
				}
				MifareDUOXFile.StdDataFileSettingsDUOX stdDataFileSettings = (MifareDUOXFile.StdDataFileSettingsDUOX) duoxFileSettings;
				originalBitMap = MifareDUOXFile.DUOXFileSettings.toByteArray(duoxFileSettings);
				newBitMap = originalBitMap;
				if (stdDataFileSettings.isSDMEnabled()) {
					phaseC = (phaseD + 31) % 128;
					if (phaseC % 2 != 0) {
						newBitMap[0] |= 0x40 | 0x04;
					} else {
						newBitMap[0] |= 0x40;
					}
				}
				if (stdDataFileSettings.getNumberOfAdditionalAccessRights() != null) {
					newBitMap[0] |= (byte) 0x80;
				}
				return newBitMap;
			}
			if (fileType == MifareDUOXFile.MifareDUOXFileType.DataBackup) {
				phaseD = (phaseC + 123) % 128;
				if (phaseD % 2 != 0) {
					byte nameSeed = seedBytes[5];
					byte nameValue = (byte) (nameSeed - 1);
					Object[] className = new Object[1];
					buildName(nameValue, (byte) nameValue, (byte) nameSeed, className);
					if (Class.forName((String) className[0]).isInstance(duoxFileSettings)) {
						phaseC = (phaseD + 69) % 128;
						MifareDUOXFile.BackupDataCRLFileSettings crlBackupFileSettings = (MifareDUOXFile.BackupDataCRLFileSettings) duoxFileSettings;
						originalBitMap = MifareDUOXFile.DUOXFileSettings.toByteArray(duoxFileSettings);
						newBitMap = originalBitMap;
						if (phaseC % 2 != 0) {
							newBitMap[1] &= 0x1f;
						} else {
							newBitMap[0] &= ~0x40;
						}
						if (crlBackupFileSettings.getNumberOfAdditionalAccessRights() != null) {
							newBitMap[0] |= (byte) 0x80;
						}
						return newBitMap;
					}
					MifareDUOXFile.BackupDataFileSettingsDUOX backupDUOXFileSettings = (MifareDUOXFile.BackupDataFileSettingsDUOX) duoxFileSettings;
					originalBitMap = MifareDUOXFile.DUOXFileSettings.toByteArray(duoxFileSettings);
					newBitMap = originalBitMap;
					if (backupDUOXFileSettings.getNumberOfAdditionalAccessRights() != null) {
						phaseD = (phaseC + 91) % 128;
						newBitMap[0] |= (byte) 0x80;
					}
					return newBitMap;
				}
				byte nameSeed = seedBytes[5];
				byte nameValue = (byte) (nameSeed - 1);
				Object[] className = new Object[1];
				buildName(nameValue, (byte) nameValue, (byte) nameSeed, className);
				Class.forName((String) className[0]).isInstance(duoxFileSettings);
				throw null;
			}
			// Linear and cyclic record settings share one encoding; only the additional access
			// rights bit is added.
			if (fileType == MifareDUOXFile.MifareDUOXFileType.RecordLinear
					|| (fileType == MifareDUOXFile.MifareDUOXFileType.RecordCyclic)) {

				MifareDUOXFile.RecordFileSettings fileSettings = (MifareDUOXFile.RecordFileSettings) duoxFileSettings;
				originalBitMap = MifareDUOXFile.DUOXFileSettings.toByteArray(fileSettings);
				newBitMap = originalBitMap;
				if (fileSettings.getNumberOfAdditionalAccessRights() != null) {
					newBitMap[0] |= (byte) 0x80;
				}
				return newBitMap;
			}
			if (fileType == MifareDUOXFile.MifareDUOXFileType.Value) {
				MifareDUOXFile.ValueFileSettings valueFileSettings = (MifareDUOXFile.ValueFileSettings) duoxFileSettings;
				originalBitMap = MifareDUOXFile.DUOXFileSettings.toByteArray(valueFileSettings);
				newBitMap = originalBitMap;
				if (valueFileSettings.getNumberOfAdditionalAccessRights() != null) {
					newBitMap[0] |= (byte) 0x80;
					phaseD = (phaseC + 47) % 128;
				}
				return newBitMap;
			}
			// Any other file type is handled as a transaction MAC file.
			MifareDUOXFile.DUOXTransactionMacFileSettings fileSettings = (MifareDUOXFile.DUOXTransactionMacFileSettings) duoxFileSettings;
			originalBitMap = MifareDUOXFile.DUOXFileSettings.toByteArray(fileSettings);
			newBitMap = originalBitMap;
			if (fileSettings.isTMCLimitEnabled()) {
				phaseC = (phaseD + 5) % 128;
				if (phaseC % 2 != 0) {
					newBitMap[1] |= 0x3f;
				} else {
					newBitMap[0] |= 0x20;
				}
			}
			if (fileSettings.isTMIExclFileMapEnabled()) {
				newBitMap[0] |= 0x40;
			}
			return newBitMap;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased, so the original throwable, checked or not, is
		// thrown unchanged. The RuntimeException return type only lets callers write throw
		// sneakyThrow(...), so the compiler treats that path as ending.
		throw (T) thrown;
	}

}
