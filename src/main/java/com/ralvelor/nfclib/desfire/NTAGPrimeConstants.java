/*
 * Holds fixed NFC tag values (vendor byte, memory sizes, command codes) and a set of String
 * constants that the static initializer fills by decoding. Class loading first calls initKeys to
 * set the four key fields, then passes each constant's inputs through decryptString or
 * decryptStringWithKeys. Both decoders read and update the shared counters currentSlot and
 * nextSlot, so each call's branch choices depend on the calls made before it.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.strings.decoding.DecodeState;
import com.strings.decoding.KeyedDecodeState;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.plus.IPlus;
import com.ralvelor.nfclib.ultralight.UltralightAESCommand;

/**
 *固定常量
 *
 */
public class NTAGPrimeConstants {

	/**
	 * Counters shared by both decoders; every update takes the value modulo 128, so they stay in
	 * the range 0 to 127.
	 */
	private static int loadCounter = 1;
	private static int loadSeed;
	private static int currentSlot = 1;
	public NTAGPrimeConstants() {
	}

	public static final byte NXP_VENDOR_ID = 0x04;
	public static final int TOTAL_MEMORY = 160;//所有内存
	public static final int TOTAL_USER_MEMORY = 416;//用户内存
	/**
	 * The (byte) cast is required because 0xF6 is 246, above the byte range, so the stored value
	 * is -10 while the sent bit pattern is unchanged.
	 */
	public static final byte CMD_GET_NFCCounter = (byte) 0xF6;
	public static final byte CMD_GET_FILE_SETTINGS = (byte) 0xF5;
	public static final byte CMD_ISO_InternalAuthenticate = (byte) 0x88;
	public static final int NTAGXDNA_8K_MEMORY = 8704;//8K内存
	public static final int NTAGXDNA_16K_MEMORY = 16896;//16K内存

	/**
	 * Each of these finals must be definitely assigned exactly once in the static block below,
	 * which is why every one gets its own decode call there.
	 */
	static final public String INVALID_DATA_LENGTH, INCORRECT_DATA_LENGTH, NULL_DATA_ERR, EVENT_STR_TOKEN, ACTION_READ_BINARY, ACTION_UPDATE_BINARY, ACTION_NDEF_WRITE, ACTION_NDEF_READ, NTag413DNA, CATEGORY_TAG_OPERATION, KEY_CANNOT_BE_NULL;
	static final public String CARD_KEY_NUMBER_ERR_MSG, FILE_NUMBER_ERR_MSG, DELIVERY_TYPE, NT4PLBJU32, NT4H2421G0;

	/**
	 * Sets the key fields that both decoders XOR into their output; the static block calls it
	 * before the first decode, and a decode run before it would read zeroed keys.
	 */
	public static void initKeys() {
		charKey = -2250249401590054459L;
		maskKey = -8308587140669061088L;
		intMaskKey = 789235744;
		charMaskKey = (char) 14020;
	}

	static {
		loadCounter = 1;
		initKeys();
		/* The string constants are decoded from their encrypted form when the class is loaded */
		Object[] result = new Object[1];
		// Every constant follows the same steps: a fresh one-element array receives the decoded
		// String, which is then interned so equal values share one instance. Each seed is a fixed
		// number adjusted by the result of an Android framework call.
		decryptString("", 28429 - (android.os.Process.myPid() >> 22), result);
		INVALID_DATA_LENGTH = ((String) result[0]).intern();
		result = new Object[1];
		decryptString("", (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 45427, result);
		INCORRECT_DATA_LENGTH = ((String) result[0]).intern();
		result = new Object[1];
		decryptStringWithKeys("", "", (char) (-1 - TextUtils.indexOf("", '0')), "", android.os.Process.myPid() >> 22, result);
		NULL_DATA_ERR = ((String) result[0]).intern();
		long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
		result = new Object[1];
		decryptString("", 51284 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1), result);
		EVENT_STR_TOKEN = ((String) result[0]).intern();
		result = new Object[1];
		decryptString("", 16699 - Gravity.getAbsoluteGravity(0, 0), result);
		ACTION_READ_BINARY = ((String) result[0]).intern();
		result = new Object[1];
		decryptString("", 56821 - View.combineMeasuredStates(0, 0), result);
		ACTION_UPDATE_BINARY = ((String) result[0]).intern();
		result = new Object[1];
		decryptStringWithKeys("", "", (char) KeyEvent.getDeadChar(0, 0), "", View.MeasureSpec.makeMeasureSpec(0, 0), result);
		ACTION_NDEF_WRITE = ((String) result[0]).intern();
		result = new Object[1];
		decryptStringWithKeys("", "", (char) (KeyEvent.getMaxKeyCode() >> 16), "", TextUtils.indexOf("", '0', 0, 0) - 567459426, result);
		ACTION_NDEF_READ = ((String) result[0]).intern();
		result = new Object[1];
		decryptString("", 39419 - KeyEvent.keyCodeFromString(""), result);
		NTag413DNA = ((String) result[0]).intern();
		result = new Object[1];
		decryptStringWithKeys("", "", (char) (17338 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)), "", View.getDefaultSize(0, 0) - 54068805, result);
		CATEGORY_TAG_OPERATION = ((String) result[0]).intern();
		char scrollKey = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 5157);
		float fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
		result = new Object[1];
		decryptStringWithKeys("", "", scrollKey, "", (int) (fraction > 0.0f ? 1 : (fraction == 0.0f ? 0 : -1)), result);
		KEY_CANNOT_BE_NULL = ((String) result[0]).intern();
		long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
		result = new Object[1];
		decryptStringWithKeys("", "", (char) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1), "", ViewConfiguration.getScrollDefaultDelay() >> 16, result);
		CARD_KEY_NUMBER_ERR_MSG = ((String) result[0]).intern();
		result = new Object[1];
		decryptString("", 23099 + Color.red(0), result);
		FILE_NUMBER_ERR_MSG = ((String) result[0]).intern();
		long cpuTime = android.os.Process.getElapsedCpuTime();
		result = new Object[1];
		decryptString("", 19236 + (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1), result);
		DELIVERY_TYPE = ((String) result[0]).intern();
		long zoomTimeout2 = ViewConfiguration.getZoomControlsTimeout();
		result = new Object[1];
		decryptString("", 24710 - (zoomTimeout2 < 0L ? -1 : zoomTimeout2 == 0L ? 0 : 1), result);
		NT4PLBJU32 = ((String) result[0]).intern();
		result = new Object[1];
		decryptStringWithKeys("", "", (char) Color.blue(0), "", ViewConfiguration.getFadingEdgeLength() >> 16, result);
		NT4H2421G0 = ((String) result[0]).intern();
		// The modulo keeps loadCounter within 0 to 127, as with the other counters.
		loadCounter = (loadSeed + 25) % 128;
	}

	private static int nextSlot;

	/**
	 * Decodes in two passes over the input's chars. The first pass builds one long per char from
	 * IPlus.CardDetails.scrambleChar and the DecodeState seeded with seed. The second pass narrows
	 * each long to a char. The result is written to output[0].
	 */
	private static void decryptString(String string, int seed, Object[] output) {
		Object data = string;
		int slot = (nextSlot + 73) % 128;
		currentSlot = slot;
		if (string != null) {
			slot += 15;
			nextSlot = slot % 128;
			data = string.toCharArray();
		}
		// The string must be non-null: a null stays in data, and data_part.length then throws
		// NullPointerException.
		char[] data_part = (char[]) data;
		DecodeState this_state = new DecodeState();
		this_state.seed = seed;
		int length = data_part.length;
		long[] next_key = new long[length];
		this_state.index = 0;
		while (true) {
			int output_position = this_state.index;
			if (output_position >= data_part.length) {
				break;
			}
			// scrambleChar may use and change this_state. UltralightAESCommand.advanceIndex moves
			// this_state.index, which is the only thing that ends the loop.
			next_key[output_position] = IPlus.CardDetails.scrambleChar(data_part[output_position], this_state, this_state)
					^ (charKey ^ 0x7e7408580870a4a9L);
			UltralightAESCommand.advanceIndex(this_state, this_state);
		}
		// The index is reset to 0 so the second pass walks the same positions as the first.
		char[] output_data = new char[length];
		this_state.index = 0;
		nextSlot = (currentSlot + 69) % 128;
		while (true) {
			int output_position = this_state.index;
			if (output_position >= data_part.length) {
				break;
			}
			int branch = currentSlot + 35;
			nextSlot = branch % 128;
			if (branch % 2 != 0) {
				// Narrowing to char keeps only the low 16 bits of each long.
				output_data[output_position] = (char) (int) next_key[output_position];
				UltralightAESCommand.advanceIndex(this_state, this_state);
				int trap = 15 / 0;
				continue;
			}
			output_data[output_position] = (char) (int) next_key[output_position];
			UltralightAESCommand.advanceIndex(this_state, this_state);
		}
		output[0] = new String(output_data);
	}

	/**
	 * The roles are split across the three inputs. argument seeds the rolling parts array and
	 * encryptedText seeds the key array. parameter supplies the chars to decode and sets the
	 * output length. startKey and seed adjust the first part and the third key char before
	 * decoding starts.
	 */
	private static void decryptStringWithKeys(String argument, String parameter, char startKey, String encryptedText, int seed, Object[] results) {
		Object handles_data;
		if (encryptedText != null) {
			int branch = currentSlot + 71;
			nextSlot = branch % 128;
			if (branch % 2 != 0) {
				handles_data = encryptedText.toCharArray();
				int trap = 32 / 0;
			} else {
				handles_data = encryptedText.toCharArray();
			}
		} else {
			handles_data = encryptedText;
		}
		char[] handles = (char[]) handles_data;
		Object key_data;
		if (parameter != null) {
			nextSlot = (currentSlot + 125) % 128;
			key_data = parameter.toCharArray();
		} else {
			key_data = parameter;
		}
		char[] key_story = (char[]) key_data;
		Object encrypted_data;
		if (argument != null) {
			int branch = nextSlot + 107;
			currentSlot = branch % 128;
			if (branch % 2 == 0) {
				argument.toCharArray();
				throw null;
			}
			encrypted_data = argument.toCharArray();
		} else {
			encrypted_data = argument;
		}
		char[] encrypted = (char[]) encrypted_data;
		KeyedDecodeState this_data = new KeyedDecodeState();
		// Preconditions: all three strings are non-null and encryptedText has at least three chars
		// because index 2 is written. argument needs at least four chars, because the loop reads
		// handled_parts[index % 4].
		int parts_length = encrypted.length;
		char handled_parts[] = new char[parts_length];
		int key_length = handles.length;
		char handled_key[] = new char[key_length];
		// Copies are made so that the mixing below can rewrite parts and keys in place without
		// touching the char arrays taken from the inputs.
		System.arraycopy(encrypted, 0, handled_parts, 0, parts_length);
		System.arraycopy(handles, 0, handled_key, 0, key_length);
		handled_parts[0] ^= startKey;
		handled_key[2] += (char) seed;
		int decrypted_length = key_story.length;
		char decrypted[] = new char[decrypted_length];
		this_data.index = 0;
		// Each step picks two indices from this_data. mixKeys updates this_data.currentKey, and
		// that key is stored back into handled_parts. The key for position i therefore depends on
		// every step before it.
		while (this_data.index < decrypted_length) {
			int localSeed = PICCException.keyIndex(this_data);
			int data_parts = KeyedDecodeState.nextKeyIndex(this_data);
			EV3CMFCValuePairConfiguration.mixKeys(this_data, handled_parts[this_data.index % 4] * 32718, handled_key[localSeed]);
			handled_key[data_parts] = ValueFileConfigurationStructure.combineKeys(handled_parts[data_parts] * 32718, handled_key[localSeed]);
			char state = handled_parts[data_parts] = this_data.currentKey;
			int position = this_data.index;
			// The XOR is done in long, and the outer cast keeps its low 16 bits. Each of the three
			// masks is its key field XORed with the same constant, narrowed as each cast shows.
			decrypted[position] = (char) (int) (state ^ key_story[position] ^ (maskKey ^ 0x8cb1f8042f0ac820L)
					^ (int) (intMaskKey ^ 0x8cb1f8042f0ac820L)
					^ (char) (int) (charMaskKey ^ 0x8cb1f8042f0ac820L));
			this_data.index = position + 1;
		}
		String result = new String(decrypted);
		// results[0] is set only when currentSlot + 123 is even.
		int branch = currentSlot + 123;
		nextSlot = branch % 128;
		if (branch % 2 != 0) {
			throw null;
		}
		results[0] = result;
	}

	/**
	 * These fields have no initializers, so the values set by initKeys during the static block
	 * stay in place even though the declarations come after it.
	 */
	private static long charKey;
	private static long maskKey;
	private static int intMaskKey;
	private static char charMaskKey;
}
