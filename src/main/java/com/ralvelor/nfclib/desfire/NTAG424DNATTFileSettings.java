/*
 * Holds the settings of one data file as six boolean switches and ten byte-array offset or length
 * fields. Each field is reached through a getter/setter pair, and toString lays all of them out
 * together with the inherited access bytes, file type, communication mode and size. Every accessor
 * and toString also steps the two static counters stateA and stateB, modulo 128, and throws on one
 * parity of the new value. Those counters are static, so the outcome of a call depends on every
 * earlier accessor call on any instance, in any thread. The labels in toString come from the two
 * private decoders, which read the static key fields and never touch instance state.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.cipher.state.ApduCounter;
import com.cipher.state.CipherState;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Adds the secure-messaging switches and offsets on top of the generic data-file settings, and it
 * is final, so its accessors cannot be overridden to bypass the counter steps.
 */
public final class NTAG424DNATTFileSettings extends MFPDESFireFile.DataFileSettings {
	// Counters driving the opaque branches in the accessors and string decoders.
	private static int stateB = 1;
	/**
	 * keyChar, keyLong1 and keyInt are only read in decodeString, where each is XORed with the
	 * same 64-bit mask before being folded into every decoded char.
	 */
	private static char keyChar = 51296;
	private static long keyLong1 = -7870457613089223370L;
	/**
	 * Read by decodeChars at positions offset..offset+length-1, so any call whose range passes the
	 * end of this array throws ArrayIndexOutOfBoundsException.
	 */
	private static char[] encodedChars = {};
	private static int stateA = 0;
	private static int keyInt = 789235744;
	/**
	 * Passed unchanged to MFPCard.decodeValue for every char that decodeChars produces.
	 */
	private static long keyLong2 = -295464999925085552L;
	/**
	 * decodeStateA and decodeStateB are stepped by the decoders the same way stateA and stateB are
	 * stepped by the accessors, and they are also shared by all callers.
	 */
	private static int decodeStateA;
	private static int decodeStateB = 1;

	/**
	 * The six switches default to false until their setters run. The constructor leaves them
	 * untouched.
	 */
	private boolean isSDMEnabled;
	private boolean isSDMEncryptFileDataEnabled;
	private boolean isSDMReadCounterEnabled;
	private boolean isSDMReadCounterLimitEnabled;
	private boolean isTTStatusEnabled;
	private boolean isUIDMirroringEnabled;
	/**
	 * The byte-array fields stay null until set. Setters store the caller's array itself and
	 * getters hand back that same array, so a change made through either reference shows in the
	 * other and in toString.
	 */
	private byte[] piccDataOffset;
	private byte[] sdmAccessRights;
	private byte[] sdmEncryptionLength;
	private byte[] sdmEncryptionOffset;
	private byte[] sdmMacInputOffset;
	private byte[] sdmMacOffset;
	private byte[] sdmReadCounterLimit;
	private byte[] sdmReadCounterOffset;
	private byte[] ttStatusOffset;
	private byte[] uidOffset;

	/**
	 * Forwards the mode and the four access bytes to DataFileSettings, where toString later reads
	 * them back as communicationMode and readAccess, writeAccess, readWriteAccess and
	 * changeAccess.
	 */
	public NTAG424DNATTFileSettings(MFPCard.CommunicationMode mode, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
		super(mode, readAccess, writeAccess, readWriteAccess, changeAccess);
	}

	// Decodes an entry of encodedChars into a string and stores it in result[0].
	private static void decodeChars(char keySeed, int length, int offset, Object[] result) {
		// An ApduCounter serves as the loop index holder. Both loops rely on
		// IICodeBase.CardDetails.advanceIndex to move counter.index forward, so a change there
		// decides whether these loops end.
		ApduCounter counter = new ApduCounter();
		long[] values = new long[length];
		counter.index = 0;
		while(counter.index < length) {
			int index = counter.index;
			// Each output value depends on the encoded char at offset+index, on the position index
			// itself, on keyLong2 and on the caller's keySeed. The same stored char can therefore
			// decode differently at different positions.
			values[index] = MFPCard.decodeValue(TrustIdCloudClient.encodedValue(NTAG424DNATTFileSettings.encodedChars[offset + index]), index, NTAG424DNATTFileSettings.keyLong2, keySeed);
			IICodeBase.CardDetails.advanceIndex(counter, counter);
			// Only decodeStateB moves here, and it is recomputed from decodeStateA each pass, so
			// after the loop it holds (decodeStateA + 85) % 128 whatever the length was.
			NTAG424DNATTFileSettings.decodeStateB = (NTAG424DNATTFileSettings.decodeStateA + 85) % 128;
		}

		// A second pass narrows each long to a char. Only the low 16 bits of each decoded value
		// survive.
		char[] decoded = new char[length];
		counter.index = 0;
		while(counter.index < length) {
			int index = counter.index;
			decoded[index] = (char) (int) values[index];
			IICodeBase.CardDetails.advanceIndex(counter, counter);
		}

		// With length zero both loops are skipped and an empty string is stored.
		String text = new String(decoded);
		// This step happens before the result is stored, so the shared decoder counters have
		// already moved by the time the caller reads result[0].
		NTAG424DNATTFileSettings.decodeStateA = (NTAG424DNATTFileSettings.decodeStateB + 83) % 128;
		result[0] = text;
	}

	// Decodes encodedText with a key derived from keyText and stateText and stores it in result[0].
	private static void decodeString(String keyText, String encodedText, char keySeed, String stateText, int stateShift, Object[] result) {
		char[] stateSource;
		// A null stateText gives a null stateSource. The copy at stateSource.length below then
		// needs a non-null value, so callers must pass non-null text for keyText, encodedText and
		// stateText.
		if(stateText != null) {
			int counter = NTAG424DNATTFileSettings.decodeStateA + 87;
			NTAG424DNATTFileSettings.decodeStateB = counter % 128;
			// The parity of decodeStateA + 87 is checked first. If it is even,
			// NullPointerException is thrown before anything is decoded. For example, decodeStateA
			// = 1 gives 88, which throws, while decodeStateA = 0 gives 87, which continues.
			if(counter % 2 == 0) {
				stateText.toCharArray();
				throw null;
			}
			stateSource = stateText.toCharArray();
		}
		else {
			stateSource = null;
		}

		char[] encoded;
		if(encodedText != null) {
			int counter = NTAG424DNATTFileSettings.decodeStateB + 125;
			NTAG424DNATTFileSettings.decodeStateA = counter % 128;
			// The check on encodedText uses the opposite parity rule: it throws when decodeStateB
			// + 125 is odd. The two checks also read different counters.
			if(counter % 2 != 0) {
				encodedText.toCharArray();
				throw null;
			}
			encoded = encodedText.toCharArray();
		}
		else {
			encoded = null;
		}

		char[] keySource = keyText != null ? keyText.toCharArray() : null;
		CipherState state = new CipherState();
		// key and mixState are copies, so the scrambling below never changes the caller's strings.
		int keyLength = keySource.length;
		char[] key = new char[keyLength];
		int stateLength = stateSource.length;
		char[] mixState = new char[stateLength];
		System.arraycopy(keySource, 0, key, 0, keyLength);
		System.arraycopy(stateSource, 0, mixState, 0, stateLength);
		// Preconditions for the two edits here: key needs at least one char and mixState needs at
		// least three. The loop also reads key[index % 4], so key needs at least four chars
		// whenever encodedText is not empty.
		key[0] ^= keySeed;
		// The shift is added as a char, so only its low 16 bits count. For example, a shift of
		// 65537 adds 1.
		mixState[2] += (char) stateShift;
		int length = encoded.length;
		char[] decoded = new char[length];
		state.index = 0;
		// One output char is produced per encoded char, so the output length equals encodedText's
		// length. An empty encodedText yields an empty string without touching the key stream.
		while(state.index < length) {
			NTAG424DNATTFileSettings.decodeStateB = (NTAG424DNATTFileSettings.decodeStateA + 53) % 128;
			int sourceIndex = PICCException.sourceIndex(state);
			int targetIndex = CipherState.targetIndex(state);
			// PICCException.sourceIndex and CipherState.targetIndex pick two positions from the
			// state. mixIntoState then combines a key char and a state char into state.mixedChar,
			// and both mixState and key are rewritten at targetIndex. As a result, each later char
			// depends on every earlier step.
			EV3CMFCValuePairConfiguration.mixIntoState(state, key[state.index % 4] * 32718, mixState[sourceIndex]);
			mixState[targetIndex] = ValueFileConfigurationStructure.mixKeyChar(key[targetIndex] * 32718, mixState[sourceIndex]);
			// mixedChar is written back into key before use, which chains the key material forward
			// from one char to the next.
			char mixed = key[targetIndex] = state.mixedChar;
			int index = state.index;
			// The output char is the XOR of the evolving key char, the encoded char and the three
			// masked static keys, truncated to 16 bits. If any static key or the mask changes,
			// every label in toString changes.
			decoded[index] = (char) (int) (mixed ^ encoded[index] ^ (NTAG424DNATTFileSettings.keyLong1 ^ 0x8cb1f8042f0ac820L)
					^ (int) (NTAG424DNATTFileSettings.keyInt ^ 0x8cb1f8042f0ac820L) ^ (char) (int) (NTAG424DNATTFileSettings.keyChar ^ 0x8cb1f8042f0ac820L));
			// The index is advanced here by hand, unlike decodeChars, which delegates that step.
			state.index = index + 1;
		}

		result[0] = new String(decoded);
	}

	public final byte[] getPiccDataOffset() {
		// Requires stateB + 29 to be even, or NullPointerException is thrown. For example, from
		// the initial stateB = 1: 30 is even, so stateA becomes 30. Then 30 + 77 = 107 is odd, so
		// stateB becomes 107 and the array is returned.
		int counter = NTAG424DNATTFileSettings.stateB + 29;
		int next = counter % 128;
		NTAG424DNATTFileSettings.stateA = next;
		int parity = counter % 2;
		byte[] value = this.piccDataOffset;
		if(parity != 0) {
			throw null;
		}

		next += 77;
		NTAG424DNATTFileSettings.stateB = next % 128;
		if(next % 2 == 0) {
			throw null;
		}

		return value;
	}

	public final byte[] getSdmAccessRights() {
		// Throws NullPointerException when stateA + 37 is even. For example, stateA = 0 gives 37,
		// so stateB = 37 and the value is returned.
		int counter = NTAG424DNATTFileSettings.stateA + 37;
		NTAG424DNATTFileSettings.stateB = counter % 128;
		int parity = counter % 2;
		byte[] value = this.sdmAccessRights;
		if(parity == 0) {
			throw null;
		}

		return value;
	}

	public final byte[] getSdmEncryptionLength() {
		// Has no parity check, so this getter never throws from the counters. It only moves stateB
		// and then stateA.
		NTAG424DNATTFileSettings.stateB = (NTAG424DNATTFileSettings.stateA + 125) % 128;
		byte[] value = this.sdmEncryptionLength;
		NTAG424DNATTFileSettings.stateA = (NTAG424DNATTFileSettings.stateB + 41) % 128;
		return value;
	}

	public final byte[] getSdmEncryptionOffset() {
		int current = NTAG424DNATTFileSettings.stateA;
		int counter = current + 49;
		NTAG424DNATTFileSettings.stateB = counter % 128;
		int parity = counter % 2;
		byte[] value = this.sdmEncryptionOffset;
		if(parity == 0) {
			throw null;
		}

		// stateB is overwritten again from the stateA read at entry, so the value set at 182 is
		// lost.
		NTAG424DNATTFileSettings.stateB = (current + 19) % 128;
		return value;
	}

	public final byte[] getSdmMacInputOffset() {
		int current = NTAG424DNATTFileSettings.stateB;
		// Has no parity check. stateA comes from stateB and then stateB from the new stateA. For
		// example, stateB = 1 gives stateA = 112 and stateB = 21.
		NTAG424DNATTFileSettings.stateA = (current + 111) % 128;
		byte[] value = this.sdmMacInputOffset;
		NTAG424DNATTFileSettings.stateB = (NTAG424DNATTFileSettings.stateA + 37) % 128;
		return value;
	}

	public final byte[] getSdmMacOffset() {
		int current = NTAG424DNATTFileSettings.stateA;
		NTAG424DNATTFileSettings.stateB = (current + 65) % 128;
		byte[] value = this.sdmMacOffset;
		NTAG424DNATTFileSettings.stateA = (NTAG424DNATTFileSettings.stateB + 13) % 128;
		return value;
	}

	public final byte[] getSdmReadCounterLimit() {
		int current = NTAG424DNATTFileSettings.stateA;
		// An even stateA + 59 throws ArithmeticException, because integer division by zero always
		// throws in Java. Otherwise stateA + 33 is checked next, and an even value throws
		// NullPointerException.
		int counter = current + 59;
		NTAG424DNATTFileSettings.stateB = counter % 128;
		int parity = counter % 2;
		byte[] value = this.sdmReadCounterLimit;
		if(parity == 0) {
			int trap = 99 / 0;
		}

		current += 33;
		NTAG424DNATTFileSettings.stateB = current % 128;
		if(current % 2 == 0) {
			throw null;
		}

		return value;
	}

	public final byte[] getSdmReadCounterOffset() {
		// Throws ArithmeticException when stateB + 69 is odd. For example, stateB = 1 gives 70, so
		// stateA = 70 and the value is returned.
		int counter = NTAG424DNATTFileSettings.stateB + 69;
		NTAG424DNATTFileSettings.stateA = counter % 128;
		int parity = counter % 2;
		byte[] value = this.sdmReadCounterOffset;
		if(parity != 0) {
			int trap = 39 / 0;
		}

		return value;
	}

	public final byte[] getTtStatusOffset() {
		int current = NTAG424DNATTFileSettings.stateB;
		byte[] value = this.ttStatusOffset;
		// The field is read before the counter moves, but the value is only returned when current
		// + 59 is even.
		NTAG424DNATTFileSettings.stateA = (current + 59) % 128;
		if((current + 59) % 2 != 0) {
			throw null;
		}

		return value;
	}

	public final byte[] getUidOffset() {
		int current = NTAG424DNATTFileSettings.stateA;
		byte[] value = this.uidOffset;
		NTAG424DNATTFileSettings.stateB = (current + 53) % 128;
		// The return sits inside the branch: an odd stateA + 53 returns the value, and an even one
		// falls through to NullPointerException.
		if((current + 53) % 2 != 0) {
			return value;
		}

		throw null;
	}

	public final boolean isSDMEnabled() {
		int current = NTAG424DNATTFileSettings.stateB;
		// Two checks in a row. stateB + 3 must be even, since odd throws ArithmeticException, and
		// then stateB + 85 must be even, since odd throws NullPointerException. Both sums have the
		// same parity, because 82 is even.
		int counter = current + 3;
		NTAG424DNATTFileSettings.stateA = counter % 128;
		int parity = counter % 2;
		boolean value = this.isSDMEnabled;
		if(parity != 0) {
			int trap = 99 / 0;
		}

		current += 85;
		NTAG424DNATTFileSettings.stateA = current % 128;
		if(current % 2 != 0) {
			throw null;
		}

		return value;
	}

	public final boolean isSDMEncryptFileDataEnabled() {
		int current = NTAG424DNATTFileSettings.stateA;
		// stateA + 101 must be odd, and then stateA + 21 must be odd as well. Both sums share the
		// parity of stateA + 1, so an even stateA passes both.
		int counter = current + 101;
		NTAG424DNATTFileSettings.stateB = counter % 128;
		int parity = counter % 2;
		boolean value = this.isSDMEncryptFileDataEnabled;
		if(parity == 0) {
			throw null;
		}

		current += 21;
		NTAG424DNATTFileSettings.stateB = current % 128;
		if(current % 2 == 0) {
			throw null;
		}

		return value;
	}

	public final boolean isSDMReadCounterEnabled() {
		int current = NTAG424DNATTFileSettings.stateB;
		// Only one check. After it passes, stateA is set from stateB + 99 and replaces the value
		// just written at 303.
		int counter = current + 79;
		NTAG424DNATTFileSettings.stateA = counter % 128;
		int parity = counter % 2;
		boolean value = this.isSDMReadCounterEnabled;
		if(parity != 0) {
			throw null;
		}

		current += 99;
		NTAG424DNATTFileSettings.stateA = current % 128;
		return value;
	}

	public final boolean isSDMReadCounterLimitEnabled() {
		int current = NTAG424DNATTFileSettings.stateA;
		boolean value = this.isSDMReadCounterLimitEnabled;
		// Throws when stateA + 35 is even. For example, stateA = 30 gives 65, which is odd, so the
		// value is returned.
		NTAG424DNATTFileSettings.stateB = (current + 35) % 128;
		if((current + 35) % 2 == 0) {
			throw null;
		}

		return value;
	}

	public final boolean isTTStatusEnabled() {
		// Throws ArithmeticException when stateA + 69 is even, which happens when stateA is odd.
		int counter = NTAG424DNATTFileSettings.stateA + 69;
		NTAG424DNATTFileSettings.stateB = counter % 128;
		int parity = counter % 2;
		boolean value = this.isTTStatusEnabled;
		if(parity == 0) {
			int trap = 82 / 0;
		}

		return value;
	}

	public final boolean isUIDMirroringEnabled() {
		int current = NTAG424DNATTFileSettings.stateA;
		boolean value = this.isUIDMirroringEnabled;
		// Passes only when stateA is even, since stateA + 65 must be odd.
		NTAG424DNATTFileSettings.stateB = (current + 65) % 128;
		if((current + 65) % 2 == 0) {
			throw null;
		}

		return value;
	}

	public final void setPiccDataOffset(byte[] piccDataOffset) {
		int current = NTAG424DNATTFileSettings.stateA;
		// The field is assigned before the check, so the new array is kept even when stateA + 47
		// is even and ArithmeticException follows.
		this.piccDataOffset = piccDataOffset;
		NTAG424DNATTFileSettings.stateB = (current + 47) % 128;
		if((current + 47) % 2 == 0) {
			int trap = 38 / 0;
		}
	}

	public final void setSDMEnabled(boolean isSDMEnabled) {
		int counter = NTAG424DNATTFileSettings.stateB + 83;
		NTAG424DNATTFileSettings.stateA = counter % 128;
		// In both branches the flag is stored before anything can throw, so the assignment takes
		// effect whether or not the call completes.
		if(counter % 2 != 0) {
			this.isSDMEnabled = isSDMEnabled;
			int trap = 64 / 0;
			return;
		}

		this.isSDMEnabled = isSDMEnabled;
	}

	public final void setSDMEncryptFileDataEnabled(boolean isSDMEncryptFileDataEnabled) {
		int counter = NTAG424DNATTFileSettings.stateB + 25;
		int next = counter % 128;
		NTAG424DNATTFileSettings.stateA = next;
		// The flag is stored before the NullPointerException branch. A normal return also moves
		// stateB by a further 85 from the new stateA.
		if(counter % 2 != 0) {
			this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;
			throw null;
		}

		this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;
		next += 85;
		NTAG424DNATTFileSettings.stateB = next % 128;
	}

	public final void setSDMReadCounterEnabled(boolean isSDMReadCounterEnabled) {
		NTAG424DNATTFileSettings.stateA = (NTAG424DNATTFileSettings.stateB + 89) % 128;
		// The field is set between the two counter steps, and the later check on stateA + 47 can
		// only throw after the store.
		this.isSDMReadCounterEnabled = isSDMReadCounterEnabled;
		int counter = NTAG424DNATTFileSettings.stateA + 47;
		NTAG424DNATTFileSettings.stateB = counter % 128;
		if(counter % 2 == 0) {
			throw null;
		}
	}

	public final void setSDMReadCounterLimitEnabled(boolean isSDMReadCounterLimitEnabled) {
		int current = NTAG424DNATTFileSettings.stateA;
		// The store precedes the check, so a throw still leaves the new flag in place.
		this.isSDMReadCounterLimitEnabled = isSDMReadCounterLimitEnabled;
		NTAG424DNATTFileSettings.stateB = (current + 17) % 128;
		if((current + 17) % 2 == 0) {
			throw null;
		}
	}

	public final void setSdmAccessRights(byte[] sdmAccessRights) {
		int current = NTAG424DNATTFileSettings.stateB;
		// The array is kept even if the call ends in ArithmeticException, which happens when
		// stateB + 65 is odd.
		this.sdmAccessRights = sdmAccessRights;
		NTAG424DNATTFileSettings.stateA = (current + 65) % 128;
		if((current + 65) % 2 != 0) {
			int trap = 31 / 0;
		}
	}

	public final void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
		int counter = NTAG424DNATTFileSettings.stateB + 15;
		NTAG424DNATTFileSettings.stateA = counter % 128;
		// An odd stateB + 15 stores the array and then throws. An even one stores it and returns.
		if(counter % 2 != 0) {
			this.sdmEncryptionLength = sdmEncryptionLength;
			throw null;
		}

		this.sdmEncryptionLength = sdmEncryptionLength;
	}

	public final void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
		int counter = NTAG424DNATTFileSettings.stateA + 49;
		int next = counter % 128;
		NTAG424DNATTFileSettings.stateB = next;
		// Both branches store the same field, and the store comes before the division, so only
		// normal returns reach the stateA update at 436.
		if(counter % 2 == 0) {
			this.sdmEncryptionOffset = sdmEncryptionOffset;
			int trap = 50 / 0;
		}
		else {
			this.sdmEncryptionOffset = sdmEncryptionOffset;
		}

		next += 109;
		NTAG424DNATTFileSettings.stateA = next % 128;
	}

	public final void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
		// Has no parity check, so this setter never throws from the counters. For example, stateA
		// = 0 gives stateB = 77, then stateA = 84.
		NTAG424DNATTFileSettings.stateB = (NTAG424DNATTFileSettings.stateA + 77) % 128;
		this.sdmMacInputOffset = sdmMacInputOffset;
		NTAG424DNATTFileSettings.stateA = (NTAG424DNATTFileSettings.stateB + 7) % 128;
	}

	public final void setSdmMacOffset(byte[] sdmMacOffset) {
		NTAG424DNATTFileSettings.stateB = (NTAG424DNATTFileSettings.stateA + 67) % 128;
		this.sdmMacOffset = sdmMacOffset;
		// The check uses the stateB just written. stateA + 67 + 17 must be even, so an even stateA
		// passes.
		int counter = NTAG424DNATTFileSettings.stateB + 17;
		NTAG424DNATTFileSettings.stateA = counter % 128;
		if(counter % 2 != 0) {
			throw null;
		}
	}

	public final void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
		int current = NTAG424DNATTFileSettings.stateA;
		// The array is stored first, and an even stateA + 111 then throws ArithmeticException.
		this.sdmReadCounterLimit = sdmReadCounterLimit;
		NTAG424DNATTFileSettings.stateB = (current + 111) % 128;
		if((current + 111) % 2 == 0) {
			int trap = 81 / 0;
		}
	}

	public final void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
		int counter = NTAG424DNATTFileSettings.stateB + 77;
		int next = counter % 128;
		NTAG424DNATTFileSettings.stateA = next;
		// As in setSdmEncryptionOffset, both branches store the array first. The final stateB step
		// runs only on a normal return.
		if(counter % 2 != 0) {
			this.sdmReadCounterOffset = sdmReadCounterOffset;
			int trap = 67 / 0;
		}
		else {
			this.sdmReadCounterOffset = sdmReadCounterOffset;
		}

		next += 33;
		NTAG424DNATTFileSettings.stateB = next % 128;
	}

	public final void setTTStatusEnabled(boolean isTTStatusEnabled) {
		int current = NTAG424DNATTFileSettings.stateA;
		int counter = current + 3;
		NTAG424DNATTFileSettings.stateB = counter % 128;
		// The flag is stored on both paths. After the first check passes, stateA + 117 is checked
		// again and must be odd.
		if(counter % 2 == 0) {
			this.isTTStatusEnabled = isTTStatusEnabled;
			throw null;
		}

		this.isTTStatusEnabled = isTTStatusEnabled;
		current += 117;
		NTAG424DNATTFileSettings.stateB = current % 128;
		if(current % 2 == 0) {
			throw null;
		}
	}

	public final void setTtStatusOffset(byte[] ttStatusOffset) {
		int current = NTAG424DNATTFileSettings.stateA;
		// The array is kept even when stateA + 1 is even and NullPointerException follows.
		this.ttStatusOffset = ttStatusOffset;
		NTAG424DNATTFileSettings.stateB = (current + 1) % 128;
		if((current + 1) % 2 == 0) {
			throw null;
		}
	}

	public final void setUIDMirroringEnabled(boolean isUIDMirroringEnabled) {
		int current = NTAG424DNATTFileSettings.stateA;
		this.isUIDMirroringEnabled = isUIDMirroringEnabled;
		// Passes when stateA is even, because stateA + 123 is then odd. An odd stateA throws
		// ArithmeticException after the flag is stored.
		NTAG424DNATTFileSettings.stateB = (current + 123) % 128;
		if((current + 123) % 2 == 0) {
			int trap = 96 / 0;
		}
	}

	public final void setUidOffset(byte[] uidOffset) {
		NTAG424DNATTFileSettings.stateB = (NTAG424DNATTFileSettings.stateA + 47) % 128;
		this.uidOffset = uidOffset;
		NTAG424DNATTFileSettings.stateA = (NTAG424DNATTFileSettings.stateB + 59) % 128;
		// The check re-reads stateB, not stateA, so it tests the same sum that was just stored
		// into stateA.
		if((NTAG424DNATTFileSettings.stateB + 59) % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Builds one string in a fixed order: six switch flags, ten byte-array fields, file type,
	 * communication mode, the four access bytes, file size, then super.toString(). Each entry is
	 * preceded by a label from decodeString or decodeChars. Those labels are computed again on
	 * every call, and each call also steps the shared decoder counters, so toString can throw from
	 * inside the decoders as well as at its end.
	 */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		// The seed and shift come from platform calls, so the label depends on what those calls
		// return on the running device.
		char sdmEnabledSeed = (char) TextUtils.indexOf("", "", 0);
		int trimmedLength = TextUtils.getTrimmedLength("");
		Object[] sdmEnabledLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", sdmEnabledSeed, "", trimmedLength, sdmEnabledLabel);
		// Boolean entries append the interned label directly, followed by the flag's true or false
		// text.
		builder.append(((String) sdmEnabledLabel[0]).intern());
		builder.append(isSDMEnabled);

		char uidMirroringSeed = (char) View.MeasureSpec.getSize(0);
		int uidMirroringShift = ViewConfiguration.getFadingEdgeLength() >> 16;
		Object[] uidMirroringLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", uidMirroringSeed, "", uidMirroringShift, uidMirroringLabel);
		builder.append(((String) uidMirroringLabel[0]).intern());
		builder.append(isUIDMirroringEnabled);

		// decodeChars takes a seed, a length and a start index into encodedChars. Here the length
		// is 26 less the shifted scroll-bar size, and the start is one above the bits-per-pixel
		// value.
		char readCounterSeed = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 1602);
		int readCounterLength = 26 - (ViewConfiguration.getScrollBarSize() >> 8);
		int readCounterOffset = ImageFormat.getBitsPerPixel(0) + 1;
		Object[] readCounterLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeChars(readCounterSeed, readCounterLength, readCounterOffset, readCounterLabel);
		builder.append(((String) readCounterLabel[0]).intern());
		builder.append(isSDMReadCounterEnabled);

		float minVolume = AudioTrack.getMinVolume();
		// The nested conditional is a three-way sign, giving 1, 0 or -1, so the seed is 32640
		// moved by at most one. For example, a minimum volume of 0.0 gives 32640.
		char readCounterLimitSeed = (char) (32640 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
		int readCounterLimitShift = -1944052785 - (ViewConfiguration.getFadingEdgeLength() >> 16);
		Object[] readCounterLimitLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", readCounterLimitSeed, "", readCounterLimitShift, readCounterLimitLabel);
		builder.append(((String) readCounterLimitLabel[0]).intern());
		builder.append(isSDMReadCounterLimitEnabled);

		char encryptFileDataSeed = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 39322);
		int resolveSizeAndState = View.resolveSizeAndState(0, 0, 0);
		Object[] encryptFileDataLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", encryptFileDataSeed, "", resolveSizeAndState, encryptFileDataLabel);
		builder.append(((String) encryptFileDataLabel[0]).intern());
		builder.append(isSDMEncryptFileDataEnabled);

		char ttStatusSeed = (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
		int ttStatusShift = TextUtils.lastIndexOf("", '0', 0, 0) + 1;
		Object[] ttStatusLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", ttStatusSeed, "", ttStatusShift, ttStatusLabel);
		builder.append(((String) ttStatusLabel[0]).intern());
		builder.append(isTTStatusEnabled);

		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		char accessRightsSeed = (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 57455);
		int accessRightsShift = ViewConfiguration.getPressedStateDuration() >> 16;
		Object[] accessRightsLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", accessRightsSeed, "", accessRightsShift, accessRightsLabel);
		// Byte-array entries pass the label and the builder to LogFormatter.appendAndGetUtility,
		// and the IUtility it returns formats the array that is appended next. A null field is
		// handed to formatBytes as it stands.
		IUtility accessRightsUtility = LogFormatter.appendAndGetUtility((String) accessRightsLabel[0], builder);
		byte[] sdmAccessRights = this.sdmAccessRights;
		builder.append(accessRightsUtility.formatBytes(sdmAccessRights));

		float complexToFloat = TypedValue.complexToFloat(0);
		char uidOffsetSeed = (char) (17903 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		// Both the length and the start use the sign trick. A fraction of 0.0 gives length 12, and
		// a positive uptime gives start 27 - 1 = 26.
		int uidOffsetLength = 12 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
		long uptimeMillis = SystemClock.uptimeMillis();
		int uidOffsetStart = 27 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
		Object[] uidOffsetLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeChars(uidOffsetSeed, uidOffsetLength, uidOffsetStart, uidOffsetLabel);
		IUtility uidUtility = LogFormatter.appendAndGetUtility((String) uidOffsetLabel[0], builder);
		byte[] uidOffset = this.uidOffset;
		builder.append(uidUtility.formatBytes(uidOffset));

		char readCounterOffsetSeed = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
		int readCounterOffsetShift = (ViewConfiguration.getScrollBarFadeDuration() >> 16) - 482849040;
		Object[] readCounterOffsetLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", readCounterOffsetSeed, "", readCounterOffsetShift, readCounterOffsetLabel);
		IUtility readCounterOffsetUtility = LogFormatter.appendAndGetUtility((String) readCounterOffsetLabel[0], builder);
		byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
		builder.append(readCounterOffsetUtility.formatBytes(sdmReadCounterOffset));

		long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
		// A packed position of 0 gives seed 59119, a positive one 59118, and a negative one 59120.
		char piccDataSeed = (char) (59119 - (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1));
		int piccDataLength = 17 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
		int piccDataStart = 38 - TextUtils.indexOf("", "");
		Object[] piccDataLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeChars(piccDataSeed, piccDataLength, piccDataStart, piccDataLabel);
		IUtility piccDataUtility = LogFormatter.appendAndGetUtility((String) piccDataLabel[0], builder);
		byte[] piccDataOffset = this.piccDataOffset;
		builder.append(piccDataUtility.formatBytes(piccDataOffset));

		char ttStatusOffsetSeed = (char) (26116 - TextUtils.lastIndexOf("", '0'));
		// Color.rgb packs the three components with full alpha into an int, and that int is
		// subtracted from the constant to form the shift.
		int ttStatusOffsetShift = 429228727 - Color.rgb(0, 0, 0);
		Object[] ttStatusOffsetLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", ttStatusOffsetSeed, "", ttStatusOffsetShift, ttStatusOffsetLabel);
		IUtility ttStatusOffsetUtility = LogFormatter.appendAndGetUtility((String) ttStatusOffsetLabel[0], builder);
		byte[] ttStatusOffset = this.ttStatusOffset;
		builder.append(ttStatusOffsetUtility.formatBytes(ttStatusOffset));

		char macInputSeed = (char) (ViewConfiguration.getTouchSlop() >> 8);
		int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		Object[] macInputLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", macInputSeed, "", makeMeasureSpec, macInputLabel);
		IUtility macInputUtility = LogFormatter.appendAndGetUtility((String) macInputLabel[0], builder);
		byte[] sdmMacInputOffset = this.sdmMacInputOffset;
		builder.append(macInputUtility.formatBytes(sdmMacInputOffset));

		char encryptionOffsetSeed = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
		// The shift is derived from the group id that getGidForName returns, so a different lookup
		// result changes this label.
		int encryptionOffsetShift = -1 - android.os.Process.getGidForName("");
		Object[] encryptionOffsetLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", encryptionOffsetSeed, "", encryptionOffsetShift, encryptionOffsetLabel);
		IUtility encryptionOffsetUtility = LogFormatter.appendAndGetUtility((String) encryptionOffsetLabel[0], builder);
		byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
		builder.append(encryptionOffsetUtility.formatBytes(sdmEncryptionOffset));

		char encryptionLengthSeed = (char) (58990 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
		int encryptionLengthLength = 22 - Color.alpha(0);
		int encryptionLengthStart = 55 - TextUtils.getCapsMode("", 0, 0);
		Object[] encryptionLengthLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeChars(encryptionLengthSeed, encryptionLengthLength, encryptionLengthStart, encryptionLengthLabel);
		IUtility encryptionLengthUtility = LogFormatter.appendAndGetUtility((String) encryptionLengthLabel[0], builder);
		byte[] sdmEncryptionLength = this.sdmEncryptionLength;
		builder.append(encryptionLengthUtility.formatBytes(sdmEncryptionLength));

		long uptime = SystemClock.uptimeMillis();
		char macOffsetSeed = (char) (50483 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1));
		// The length is 14 less the indexOf result, and the start is 77 plus the indexOf result.
		// These two values set how many chars are read and where reading begins.
		int macOffsetLength = 14 - TextUtils.indexOf("", '0', 0, 0);
		int macOffsetStart = TextUtils.indexOf("", "", 0) + 77;
		Object[] macOffsetLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeChars(macOffsetSeed, macOffsetLength, macOffsetStart, macOffsetLabel);
		IUtility macOffsetUtility = LogFormatter.appendAndGetUtility((String) macOffsetLabel[0], builder);
		byte[] sdmMacOffset = this.sdmMacOffset;
		builder.append(macOffsetUtility.formatBytes(sdmMacOffset));

		char readCounterLimitValueSeed = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 34033);
		int readCounterLimitValueLength = 22 - KeyEvent.getDeadChar(0, 0);
		int readCounterLimitValueStart = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 92;
		Object[] readCounterLimitValueLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeChars(readCounterLimitValueSeed, readCounterLimitValueLength, readCounterLimitValueStart, readCounterLimitValueLabel);
		IUtility readCounterLimitUtility = LogFormatter.appendAndGetUtility((String) readCounterLimitValueLabel[0], builder);
		byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
		builder.append(readCounterLimitUtility.formatBytes(sdmReadCounterLimit));

		char fileTypeSeed = (char) View.MeasureSpec.getSize(0);
		int fileTypeLength = 11 - TextUtils.getOffsetAfter("", 0);
		int fileTypeStart = 114 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
		Object[] fileTypeLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeChars(fileTypeSeed, fileTypeLength, fileTypeStart, fileTypeLabel);
		builder.append(((String) fileTypeLabel[0]).intern());
		// fileType and communicationMode are inherited from the parent settings and appended
		// through their own string conversion.
		builder.append(fileType);

		char communicationModeSeed = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
		int communicationModeShift = android.os.Process.getThreadPriority(0) + 20 >> 6;
		Object[] communicationModeLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", communicationModeSeed, "", communicationModeShift, communicationModeLabel);
		builder.append(((String) communicationModeLabel[0]).intern());
		builder.append(communicationMode);

		char readAccessSeed = (char) (39972 - KeyEvent.normalizeMetaState(0));
		int readAccessShift = (ViewConfiguration.getFadingEdgeLength() >> 16) + 1079437228;
		Object[] readAccessLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", readAccessSeed, "", readAccessShift, readAccessLabel);
		IUtility readAccessUtility = LogFormatter.appendAndGetUtility((String) readAccessLabel[0], builder);
		// Each access value is a single byte, wrapped in a one-element array so it goes through
		// the same formatBytes path as the offsets.
		byte[] readAccessBytes = {readAccess};
		builder.append(readAccessUtility.formatBytes(readAccessBytes));

		char writeAccessSeed = (char) (31214 - Color.alpha(0));
		int writeAccessShift = ViewConfiguration.getWindowTouchSlop() >> 8;
		Object[] writeAccessLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", writeAccessSeed, "", writeAccessShift, writeAccessLabel);
		IUtility writeAccessUtility = LogFormatter.appendAndGetUtility((String) writeAccessLabel[0], builder);
		byte[] writeAccessBytes = {writeAccess};
		builder.append(writeAccessUtility.formatBytes(writeAccessBytes));

		char readWriteAccessSeed = (char) ((KeyEvent.getMaxKeyCode() >> 16) + 10627);
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int readWriteAccessShift = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1;
		Object[] readWriteAccessLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", readWriteAccessSeed, "", readWriteAccessShift, readWriteAccessLabel);
		IUtility readWriteAccessUtility = LogFormatter.appendAndGetUtility((String) readWriteAccessLabel[0], builder);
		byte[] readWriteAccessBytes = {readWriteAccess};
		builder.append(readWriteAccessUtility.formatBytes(readWriteAccessBytes));

		char changeAccessSeed = (char) (53679 - View.MeasureSpec.makeMeasureSpec(0, 0));
		int changeAccessShift = (ViewConfiguration.getWindowTouchSlop() >> 8) + 681030859;
		Object[] changeAccessLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", changeAccessSeed, "", changeAccessShift, changeAccessLabel);
		IUtility changeAccessUtility = LogFormatter.appendAndGetUtility((String) changeAccessLabel[0], builder);
		byte[] changeAccessBytes = {changeAccess};
		// StringBuilder.append returns the same builder, so changeAccessBuilder and
		// fileSizeBuilder below are still the builder created at 526.
		StringBuilder changeAccessBuilder = builder.append(changeAccessUtility.formatBytes(changeAccessBytes));

		char fileSizeSeed = (char) KeyEvent.normalizeMetaState(0);
		int fileSizeShift = -540393289 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
		Object[] fileSizeLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", fileSizeSeed, "", fileSizeShift, fileSizeLabel);
		StringBuilder fileSizeBuilder = changeAccessBuilder.append(((String) fileSizeLabel[0]).intern()).append(fileSize);

		char superSeed = (char) (ExpandableListView.getPackedPositionType(0L) + 32341);
		long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
		// The sign is taken against -1 rather than 0. A thread time above -1 gives 1 - 1 = 0, and
		// a time of exactly -1 gives 1.
		int superShift = 1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
		Object[] superLabel = new Object[1];
		NTAG424DNATTFileSettings.decodeString("", "", superSeed, "", superShift, superLabel);
		// The parent's own string goes last, after the last label.
		String text = fileSizeBuilder.append(((String) superLabel[0]).intern()).append(super.toString()).toString();
		// A final counter step comes after the text is built. An odd stateB + 81 throws
		// ArithmeticException, and the finished string is then discarded.
		int counter = NTAG424DNATTFileSettings.stateB + 81;
		NTAG424DNATTFileSettings.stateA = counter % 128;
		if(counter % 2 != 0) {
			int trap = 78 / 0;
		}

		return text;
	}
}
