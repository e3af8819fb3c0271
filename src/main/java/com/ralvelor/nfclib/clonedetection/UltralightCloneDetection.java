/*
 * Runs a check against an NFC-A tag by interpreting a list of integer instruction codes through an
 * NfcCommandDecoder bound to the tag, and returns the boolean that the -31 instruction produces.
 * Class names, method names and the instruction list itself are rebuilt at run time from the
 * static encodedBytes table by decodeString, then looked up and called through reflection. The
 * static initializer has to run first, because it fills encodedBytes, cardTypeOffset and the seeds
 * that decodeString, decryptString and detectMikron read. The static counters and the two saved
 * values are shared by every call, so values saved by one run are seen by the next. Failures
 * inside the interpreter are routed to handler positions chosen by instruction index, and anything
 * left unhandled is rethrown unchanged through rethrow.
 */
package com.ralvelor.nfclib.clonedetection;

import android.media.AudioTrack;
import android.nfc.tech.NfcA;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.decoding.support.DecodeState;
import com.ralvelor.nfclib.desfire.EV1PICCKeySettings;
import com.ralvelor.nfclib.desfire.EV3CMFCValuePairConfiguration;
import com.ralvelor.nfclib.exceptions.CloneDetectedException;
import com.ralvelor.nfclib.utils.Utilities;

/**
 * Ultralight Clone card detection methods
 *
 */
public class UltralightCloneDetection {

	/**
	 * stateHigh and stateLow are rewritten from each other inside decryptString, and each result
	 * is taken modulo 128. Starting from 0 and 1 they stay within 0 to 127, and their parity
	 * chooses which branch runs there.
	 */
	private static int stateHigh;
	private static int stateLow = 1;
	private static final String DEFAULT_TEXT = null;
	/**
	 * Fixed seeds set by initSeeds. seedA and seedB enter the table-index and count arithmetic of
	 * decryptString through combine and XOR, and seedC is passed on to startDecode.
	 */
	private static int seedA, seedB, seedC;
	/**
	 * Short table that decryptString reads instead of byteTable when the byte-table copy is null.
	 * It is indexed by keyLen plus seedA folded with the same 64-bit constant.
	 */
	private static short[] platformShorts;
	/**
	 * Set to 40 by initEncodedBytes and ORed with constants to form decodeString offsets. For
	 * example, 40 | 0x385 gives 941 and 40 | 0x302 gives 810.
	 */
	private static int cardTypeOffset;
	/**
	 * The 1038-byte table filled by initEncodedBytes. decodeString walks it for character deltas,
	 * and detectMikron reads single entries at fixed indices as bases and lengths, so every index
	 * used must stay below 1038.
	 */
	private static byte[] encodedBytes;
	/**
	 * Set to an empty, non-null array by initSeeds. decryptString tests it for null to choose
	 * between the byte and short paths, and reads its entries on the byte path.
	 */
	private static byte[] byteTable;
	/**
	 * initCounter and initCounterResult are only touched by the static initializer, which leaves
	 * initCounterResult at (0 + 19) % 128 = 19.
	 */
	private static int initCounter;
	private static int initCounterResult;
	/**
	 * firstSavedValue is written by opcode -54 and read back by -59; secondSavedValue is written
	 * by -60 and read back by -53. As statics they keep their values between detectMikron calls
	 * and are shared by all callers. They start at 0 and 1.
	 */
	private static int firstSavedValue;
	private static int secondSavedValue;

	static {
		// The two fields are reset before initEncodedBytes runs, so the table and the offset 40 it
		// stores are what remain. Moving these resets below the call would wipe both.
		cardTypeOffset = 0;
		encodedBytes = null;
		initEncodedBytes();
		// The counter and saved values get their start values only after the table is loaded. The
		// saved values begin at 0 and 1 for the first detectMikron call.
		initCounter = 0;
		initCounterResult = 1;
		firstSavedValue = 0;
		secondSavedValue = 1;
		// initSeeds runs last, fixing the seeds and an empty byteTable before any decoding method
		// can be called.
		initSeeds();
		// The results of these library calls on empty or zero arguments are discarded. None of
		// them writes a field of this class.
		TextUtils.indexOf("", '0', 0, 0);
		AudioTrack.getMinVolume();
		ExpandableListView.getPackedPositionChild(0L);
		TextUtils.lastIndexOf("", '0', 0);
		TextUtils.indexOf("", "");
		// With initCounter at 0, step is 19, so initCounterResult becomes 19 and parity is 1.
		// parity is not stored anywhere.
		int step = initCounter + 19;
		initCounterResult = step % 128;
		int parity = step % 2;
	}

	/**
	 * Builds a string of {@code lastIndex + 1} characters whose values are
	 * derived from the encoded table, starting at {@code key}.
	 */
	private static void decodeString(byte index, int key, short length, Object[] destination) {
		// position starts at key + 4 and is incremented before every read, so the first delta
		// comes from encodedBytes[key + 5]. For key 689 that is index 694.
		int position = key + 4;
		// The first character is 118 - index, so index 10 gives 108. Each later character
		// subtracts the next table byte from the running value.
		int value = 118 - index;
		byte[] table = encodedBytes;
		// One more character than length is produced, so length 0 gives a single character. length
		// must be at least 0 for the first store to fit in the array.
		int size = length + 1;
		byte[] chars = new byte[size];
		int written;
		// With a null table only the first character can be written. A result longer than one
		// character reads table[position] on the next turn and throws NullPointerException.
		if (table == null) {
			value += -position;
			written = 0;
		} else {
			written = 0;
		}
		// Example with index 10 and deltas 3 and -6: the characters are 108, then 105, then 111.
		// The byte cast on each store keeps only the low eight bits of the running value.
		while (true) {
			int next = written + 1;
			chars[written] = (byte) value;
			// The loop stops as soon as size characters are stored, so it uses the start value
			// plus exactly length table deltas.
			if (next == size) {
				// The high-byte String constructor builds each char as (0 << 8) | (b & 0xff).
				// Bytes -128..-1 therefore become U+0080..U+00FF rather than negative values.
				destination[0] = new String(chars, 0);
				return;
			}
			position++;
			value += -table[position];
			written = next;
		}
	}

	/**
	 * Decodes a string from the byte or short table, each character being
	 * chained to the previous one.
	 */
	private static void decryptString(short off0, int off1, byte off2, int off3, int keyLen, Object[] off4) {
		int k = 2 % 2;
		// DecodeState carries index, current, previous and count between startDecode and the loop
		// below. A fresh one per call keeps calls from sharing cursor state.
		DecodeState decodeState = new DecodeState();
		StringBuilder sb = new StringBuilder();
		// combine of off1 and seedB gives the character count directly. When it returns -1, the
		// count is read from a table below instead.
		int charCount = EV1PICCKeySettings.Builder.combine(off1, seedB);
		int fromTable;
		if (charCount == -1) {
			fromTable = 1;
		} else {
			fromTable = 0;
		}
		if (fromTable != 0) {
			// stateLow + 61 updates stateHigh, and its parity decides which branch copies
			// byteTable. With stateLow at 1 the sum is 62, which is even, so the second branch
			// runs.
			int branch = stateLow + 61;
			stateHigh = branch % 128;
			byte[] table;
			copy: {
				if (branch % 2 != 0) {
					table = byteTable;
					int trap = 30 / 0;
					if (table == null) {
						break copy;
					}
				} else {
					table = byteTable;
					if (table == null) {
						break copy;
					}
				}
				// The copy passes each byte through transform. Afterwards only whether the copy is
				// non-null matters, because the count read below indexes byteTable itself.
				int length = table.length;
				byte[] copied = new byte[length];
				for (int pos = 0; pos < length; pos++) {
					copied[pos] = EV1PICCKeySettings.Builder.transform(table[pos]);
				}
				table = copied;
			}
			// A non-null copy means the count comes from byteTable at combine(keyLen, seedA).
			// Otherwise it comes from platformShorts at keyLen plus seedA folded with the
			// constant.
			if (table != null) {
				// The parity of stateLow + 125 chooses between a multiplying and an XOR formula
				// for the count. Both results are cast to byte, so the count ends in -128..127.
				int lengthBranch = stateLow + 125;
				stateHigh = lengthBranch % 128;
				charCount = (byte) (lengthBranch % 2 != 0
						? (byte) (int) (byteTable[EV1PICCKeySettings.Builder.combine(keyLen, seedA)]
						* 6486955110875909082L) * (int) (seedB + 6486955110875909082L)
						: (byte) (int) (byteTable[EV1PICCKeySettings.Builder.combine(keyLen, seedA)]
						^ 0x5a064b4dd1a9cbdaL) + (int) (seedB ^ 0x5a064b4dd1a9cbdaL));
			} else {
				// On the short path the count is cast to short instead, so it can reach 32767.
				charCount = (short) ((short) (int) (platformShorts[(int) (seedA ^ 0x5a064b4dd1a9cbdaL) + keyLen]
						^ 0x5a064b4dd1a9cbdaL) + (int) (seedB ^ 0x5a064b4dd1a9cbdaL));
			}
		}
		// A count of zero or less, from either path, leaves the builder empty, and the method
		// returns an empty string.
		if (charCount > 0) {
			// The start index is keyLen + count - 2 plus seedA folded with the constant. When the
			// count came from a table, one more is added, so reading begins one entry higher.
			int start = keyLen + charCount - 2 + (int) (seedA ^ 0x5a064b4dd1a9cbdaL);
			int extra;
			if (fromTable != 0) {
				int branch = stateHigh + 9;
				stateLow = branch % 128;
				int parityCheck = branch % 2;
				extra = 1;
			} else {
				extra = 0;
			}
			// startDecode receives the state, off3 and seedC and returns a StringBuilder, to which
			// decodeState.current is appended as the first character. That character then becomes
			// previous for the chaining loop.
			decodeState.index = start + extra;
			((StringBuilder) EV3CMFCValuePairConfiguration.startDecode(decodeState, off3, seedC, sb))
					.append(decodeState.current);
			decodeState.previous = decodeState.current;
			// byteTable is copied with each byte XORed by the constant's low byte. As above, the
			// copy only decides useBytes.
			byte[] table = byteTable;
			if (table != null) {
				int length = table.length;
				byte[] copied = new byte[length];
				for (int pos = 0; pos < length; pos++) {
					int branch = stateHigh + 99;
					stateLow = branch % 128;
					int parityCheck = branch % 2;
					copied[pos] = (byte) (int) (table[pos] ^ 0x5a064b4dd1a9cbdaL);
				}
				table = copied;
			}
			// useBytes follows whether the copy exists: 1 for an empty or filled byteTable, 0 only
			// when byteTable is null.
			int useBytes = table != null ? 1 : 0;
			// count starts at 1 because startDecode already supplied the first character, so
			// charCount characters are produced in total.
			decodeState.count = 1;
			while (decodeState.count < charCount) {
				if (useBytes != 0) {
					// index is post-decremented, so entries are read from start downwards. Each
					// character is previous plus ((raw + off0) ^ off2), wrapped to 16 bits by the
					// char cast.
					byte raw = (byte) (int) (byteTable[decodeState.index--] ^ 0x5a064b4dd1a9cbdaL);
					// Example: previous 'A' (65), raw 3, off0 1 and off2 0 give 65 + 4 = 69, so
					// 'E' is appended next.
					decodeState.current = (char) (decodeState.previous + ((byte) (raw + off0) ^ off2));
				} else {
					// The short path reads platformShorts downwards from the same index, using the
					// same chaining rule, and also updates stateHigh on each turn.
					short raw = (short) (int) (platformShorts[decodeState.index--] ^ 0x5a064b4dd1a9cbdaL);
					decodeState.current = (char) (decodeState.previous + ((short) (raw + off0) ^ off2));
					int branch = stateLow + 125;
					stateHigh = branch % 128;
					int parityCheck = branch % 2;
				}
				sb.append(decodeState.current);
				decodeState.previous = decodeState.current;
				decodeState.count++;
			}
		}
		// The result is handed back through the one-element array, and callers read element 0.
		off4[0] = sb.toString();
	}

	/**
	 * ISO-8859-1 maps each char from U+0000 to U+00FF to exactly one byte, so the table mirrors
	 * the literal character for character.
	 */
	static void initEncodedBytes() {
		try {
			byte[] data = new byte[1038];
			// arraycopy needs at least 1038 encoded bytes. With fewer it throws before any field
			// is assigned, so encodedBytes and cardTypeOffset are only written together.
			System.arraycopy(""
					.getBytes("ISO-8859-1"), 0, data, 0, 1038);
			encodedBytes = data;
			cardTypeOffset = 40;
		} catch (Throwable thrown) {
			// Any failure leaves unwrapped through rethrow. Because this runs from the static
			// initializer, the JVM wraps an exception in ExceptionInInitializerError, and the
			// class cannot then be used.
			throw rethrow(thrown);
		}
	}

	/**
	 * The seeds are fixed and independent of any input. The empty byteTable is non-null, so
	 * decryptString takes its byte-table branches.
	 */
	static void initSeeds() {
		seedA = -1678552589;
		seedB = -777401352;
		seedC = -1891923649;
		byteTable = new byte[]{};
	}

	/**
	 * Interprets an encoded instruction list against the given tag and
	 * returns the outcome of its final check.
	 */
	public static boolean detectMikron(NfcA tech) throws CloneDetectedException {
		// Every throwable raised below, checked or not, reaches the outer catch and leaves through
		// rethrow unchanged.
		try {
			// One decoder per call wraps the tag. All instruction work goes through its execute
			// method and its int, long, float and object register and result fields.
			NfcCommandDecoder decoder = new NfcCommandDecoder(tech);
			byte[] table = encodedBytes;
			// The receiver string takes its base from entry 892 and its offset from entry 8. Its
			// length is entry 8 ANDed with 0x2b2, so it has at most 690 + 1 = 691 characters.
			byte receiverBase = (byte) table[892];
			short receiverOffset = (short) table[8];
			boolean result = true;
			Object[] receiverOut = new Object[1];
			decodeString(receiverBase, receiverOffset, (short) (receiverOffset & 0x2b2), receiverOut);
			String receiver = (String) receiverOut[0];
			// The argument string uses base entry 892 plus one and offset 689. That offset is kept
			// as sharedClassOffset and reused for every parameter-type name decoded below.
			byte argumentBase = (byte) (table[892] + 1);
			short sharedClassOffset = (short) 689;
			short argumentLength = (short) table[64];
			Object[] argumentOut = new Object[1];
			decodeString(argumentBase, sharedClassOffset, argumentLength, argumentOut);
			String argument = (String) argumentOut[0];
			Throwable failure;
			prepare: {
				Object[] parts;
				try {
					Object[] callArgs = {argument};
					byte ownerBase = (byte) table[24];
					short ownerLength = (short) table[725];
					Object[] ownerOut = new Object[1];
					decodeString(ownerBase, sharedClassOffset, ownerLength, ownerOut);
					// The owner class and the parameter type are decoded from the same base,
					// offset and length. The method looked up therefore takes one argument of the
					// owner's own type.
					Class<?> owner = Class.forName((String) ownerOut[0]);
					byte methodBase = (byte) table[182];
					short methodLength = (short) table[39];
					Object[] methodOut = new Object[1];
					decodeString(methodBase, (short) 704, methodLength, methodOut);
					String methodName = (String) methodOut[0];
					Class[] paramTypes = new Class[1];
					byte paramBase = (byte) table[24];
					short paramLength = (short) table[725];
					Object[] paramOut = new Object[1];
					decodeString(paramBase, sharedClassOffset, paramLength, paramOut);
					paramTypes[0] = Class.forName((String) paramOut[0]);
					// The method is invoked on the receiver string with the argument string, and
					// its result must be an Object[]. Each element becomes one instruction.
					parts = (Object[]) owner.getMethod(methodName, paramTypes).invoke(receiver, callArgs);
				} catch (Throwable thrown) {
					failure = thrown;
					break prepare;
				}
				// There is one int code per part, in order, so codes[pc] is the instruction at
				// position pc.
				int[] codes = new int[parts.length];
				int index = 0;
				while (true) {
					// first turn every part into an instruction code
					if (index < parts.length) {
						// Each part is passed to a static one-argument method, and an int is read
						// from the returned object by a no-argument method. Both owner names are
						// decoded from the same entries, 24, 708 and 732, so they name one class.
						Object part = parts[index];
						int code;
						try {
							Object[] callArgs = {part};
							byte[] data = encodedBytes;
							byte ownerBase = (byte) data[24];
							short ownerOffset = (short) 708;
							short ownerLength = (short) data[732];
							Object[] ownerOut = new Object[1];
							decodeString(ownerBase, ownerOffset, ownerLength, ownerOut);
							Class<?> owner = Class.forName((String) ownerOut[0]);
							byte methodBase = (byte) data[64];
							short methodLength = (short) data[10];
							Object[] methodOut = new Object[1];
							decodeString(methodBase, (short) (methodBase | 0x2d4), methodLength, methodOut);
							String methodName = (String) methodOut[0];
							Class[] paramTypes = new Class[1];
							byte paramBase = (byte) data[24];
							short paramLength = (short) data[725];
							Object[] paramOut = new Object[1];
							decodeString(paramBase, sharedClassOffset, paramLength, paramOut);
							paramTypes[0] = Class.forName((String) paramOut[0]);
							Object wrapped = owner.getMethod(methodName, paramTypes).invoke(null, callArgs);
							byte valueOwnerBase = (byte) data[24];
							short valueOwnerLength = (short) data[732];
							Object[] valueOwnerOut = new Object[1];
							decodeString(valueOwnerBase, ownerOffset, valueOwnerLength, valueOwnerOut);
							Class<?> valueOwner = Class.forName((String) valueOwnerOut[0]);
							byte valueMethodBase = (byte) data[31];
							short valueMethodLength = (short) data[13];
							Object[] valueMethodOut = new Object[1];
							decodeString(valueMethodBase, (short) 730, valueMethodLength, valueMethodOut);
							code = (Integer) valueOwner.getMethod((String) valueMethodOut[0], null).invoke(wrapped, null);
						} catch (Throwable thrown) {
							failure = thrown;
							break;
						}
						codes[index] = code;
						index++;
						continue;
					}
					// then run the instructions, pc pointing at the current one
					int pc = 0;
					while (true) {
						// nextPc is also the value that the error dispatch below compares against
						// its handler ranges.
						int nextPc = pc + 1;
						Throwable error;
						handleError: {
							caught: {
								int opcode;
								try {
									// execute turns the instruction code into the opcode switched
									// on below. A throw here goes straight to the error dispatch.
									opcode = decoder.execute(codes[pc]);
								} catch (Throwable thrown) {
									error = thrown;
									break caught;
								}
								// byteArrayClass is the parameter type that the -25 and -24
								// lookups pass to getMethod.
								Class byteArrayClass = byte[].class;
								next: {
									raised: {
										storeInt: {
											proceed: {
												storeLong: {
													pushObject: {
														storeObject: {
															// After the switch, a plain break or storeInt runs
															// execute(5), and storeObject or pushObject runs
															// execute(11). storeLong runs execute(28). proceed
															// and next advance to nextPc. raised or caught send
															// error to the handler dispatch.
															switch (opcode) {
																// Codes that only jump assign pc and skip every
																// post-switch call. -70 jumps to 202.
																case -70:
																	pc = 202;
																	continue;
																// The test flag != 28 && flag == 89 holds only for
																// 89, which jumps to 1. Any other intResult after
																// execute(65) jumps to 172.
																case -69:
																	try {
																		decoder.execute(65);
																		int flag = decoder.intResult;
																		if (flag != 28 && flag == 89) {
																			pc = 1;
																			continue;
																		}
																		pc = 172;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -68:
																	try {
																		pc = 197;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Here only an intResult of 1 jumps to 186, and any
																// other value jumps to 118.
																case -67:
																	try {
																		decoder.execute(65);
																		int flag = decoder.intResult;
																		if (flag != 0 && flag == 1) {
																			pc = 186;
																			continue;
																		}
																		pc = 118;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -66:
																	try {
																		pc = 42;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -65:
																	try {
																		pc = 196;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// If execute(24) leaves intResult at 0, this jumps
																// to 195. Otherwise it moves to nextPc without a
																// post-switch call.
																case -64:
																	try {
																		decoder.execute(24);
																		if (decoder.intResult == 0) {
																			pc = 195;
																			continue;
																		}
																		break next;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -63:
																	try {
																		pc = 158;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -62:
																	try {
																		pc = 185;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Same pattern using execute(62), where zero jumps
																// to 184.
																case -61:
																	try {
																		decoder.execute(62);
																		if (decoder.intResult == 0) {
																			pc = 184;
																			continue;
																		}
																		break next;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// The calling opcodes share a pattern. They set
																// intRegister to the argument count and call
																// execute(2), then fetch each argument with
																// execute(13) for ints or execute(3) for objects.
																// Here one int is fetched and kept in
																// secondSavedValue.
																case -60:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																	try {
																		decoder.execute(13);
																		secondSavedValue = decoder.intResult;
																		break next;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Stores the value saved by opcode -54, from this
																// call or an earlier one, through the storeInt path.
																case -59:
																	try {
																		decoder.intRegister = firstSavedValue;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// The object left in objectResult by execute(59) is
																// thrown. A non-Throwable fails the cast with
																// ClassCastException instead, and either throwable
																// goes to the handler dispatch.
																case -58:
																	try {
																		decoder.execute(59);
																		throw (Throwable) decoder.objectResult;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -57:
																	try {
																		pc = 203;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -56:
																	try {
																		pc = 205;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Like -64, but a non-zero result leaves through
																// proceed, which also advances to nextPc.
																case -55:
																	try {
																		decoder.execute(24);
																		if (decoder.intResult == 0) {
																			pc = 170;
																			continue;
																		}
																		break proceed;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Saves one fetched int in firstSavedValue for later
																// -59 instructions, including those in later calls.
																case -54:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(13);
																		firstSavedValue = decoder.intResult;
																		break next;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -53:
																	try {
																		decoder.intRegister = secondSavedValue;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -52:
																	try {
																		pc = 162;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// The fetched int is passed to a static int method
																// whose class and name are decoded from the table.
																case -51:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(13);
																		int value = decoder.intResult;
																		int converted;
																		try {
																			Object[] callArgs = {value};
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerLength = (short) data[867];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 978, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[15];
																			short methodLength = (short) data[839];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 998, methodLength, methodOut);
																			converted = (Integer) owner.getMethod((String) methodOut[0],
																					int.class).invoke(null, callArgs);
																		} catch (Throwable invocationError) {
																			// An InvocationTargetException carries the called
																			// method's own exception as its cause, and that
																			// cause is what gets rethrown. Lookup failures
																			// without a cause are rethrown as they are.
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.intRegister = converted;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Fetches an int from execute(13) and two floats
																// from successive execute(48) calls. These go to
																// TypedValue.complexToFraction, and the float result
																// is stored with execute(49).
																case -50:
																	try {
																		decoder.intRegister = 3;
																		decoder.execute(2);
																		decoder.execute(13);
																		int complex = decoder.intResult;
																		decoder.execute(48);
																		float base = decoder.floatResult;
																		decoder.execute(48);
																		decoder.floatRegister = TypedValue.complexToFraction(complex,
																				base, decoder.floatResult);
																		decoder.execute(49);
																		break next;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Same as -51, except that the owner offset is
																// cardTypeOffset | 0x385, which is 941 with the
																// offset at 40, and the method name is decoded from
																// offset 962.
																case -49:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(13);
																		int value = decoder.intResult;
																		int converted;
																		try {
																			Object[] callArgs = {value};
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerOffset = (short) (cardTypeOffset | 0x385);
																			short ownerLength = (short) data[839];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, ownerOffset, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[725];
																			short methodLength = (short) data[732];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 962, methodLength, methodOut);
																			converted = (Integer) owner.getMethod((String) methodOut[0],
																					int.class).invoke(null, callArgs);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.intRegister = converted;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Two ints become
																// View.MeasureSpec.makeMeasureSpec(size, mode),
																// where the second fetched value is the mode.
																case -48:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(13);
																		int size = decoder.intResult;
																		decoder.execute(13);
																		decoder.intRegister = View.MeasureSpec.makeMeasureSpec(size,
																				decoder.intResult);
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Calls a static no-argument int method. Unlike its
																// neighbours, this case catches its reflection error
																// inside itself and sends it straight to raised.
																case -47:
																	{
																		int converted;
																		try {
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			int typeOffset = cardTypeOffset;
																			short ownerLength = (short) data[839];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) (typeOffset | 0x385), ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[27];
																			short methodLength = (short) data[39];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) (typeOffset | 0x396), methodLength, methodOut);
																			converted = (Integer) owner.getMethod((String) methodOut[0],
																					null).invoke(null, null);
																		} catch (Throwable invocationError) {
																			try {
																				Throwable cause = invocationError.getCause();
																				if (cause != null) {
																					throw cause;
																				}
																				throw invocationError;
																			} catch (Throwable rethrown) {
																				error = rethrown;
																				break raised;
																			}
																		}
																		try {
																			decoder.intRegister = converted;
																			break storeInt;
																		} catch (Throwable thrown) {
																			error = thrown;
																			break raised;
																		}
																	}
																// Plain jumps: -46 goes to 153 and -45 goes to 176.
																case -46:
																	pc = 153;
																	continue;
																case -45:
																	pc = 176;
																	continue;
																// One object is fetched and cast to CharSequence,
																// and its trimmed length is stored. A
																// non-CharSequence object fails the cast.
																case -44:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(3);
																		decoder.intRegister = TextUtils.getTrimmedLength((CharSequence) decoder.objectResult);
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Stores the platform fling-velocity value, which
																// does not depend on the tag.
																case -43:
																	try {
																		decoder.intRegister = ViewConfiguration.getMaximumFlingVelocity();
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Fetches one long with execute(38). The
																// packed-position type goes through storeInt.
																case -42:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(38);
																		decoder.intRegister = ExpandableListView.getPackedPositionType(decoder.longResult);
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Two ints, in fetch order, are passed to a static
																// (int, int) method decoded from offsets 912 and
																// 928.
																case -41:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(13);
																		int first = decoder.intResult;
																		decoder.execute(13);
																		int second = decoder.intResult;
																		int converted;
																		try {
																			Object[] callArgs = new Object[2];
																			callArgs[1] = second;
																			callArgs[0] = first;
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerLength = (short) data[732];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 912, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[725];
																			short methodLength = (short) data[31];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 928, methodLength, methodOut);
																			converted = (Integer) owner.getMethod((String) methodOut[0],
																					int.class, int.class).invoke(null, callArgs);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.intRegister = converted;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Same fetch as -42, but stores the group part of
																// the packed position.
																case -40:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(38);
																		decoder.intRegister = ExpandableListView.getPackedPositionGroup(decoder.longResult);
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -39:
																	try {
																		pc = 116;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Three objects are passed to a static method with
																// three parameter types decoded from the table. The
																// first two types come from shared offset 689 and
																// the third from offset 768.
																case -38:
																	try {
																		decoder.intRegister = 3;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object first = decoder.objectResult;
																		decoder.execute(3);
																		Object second = decoder.objectResult;
																		decoder.execute(3);
																		Object third = decoder.objectResult;
																		int converted;
																		try {
																			Object[] callArgs = new Object[3];
																			callArgs[2] = third;
																			callArgs[1] = second;
																			callArgs[0] = first;
																			Object[] invokeArgs = callArgs;
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerLength = (short) data[725];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 795, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[797];
																			short methodOffset = (short) (cardTypeOffset | 0x302);
																			short methodLength = (short) data[64];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, methodOffset, methodLength, methodOut);
																			String methodName = (String) methodOut[0];
																			Class[] paramTypes = new Class[3];
																			byte firstParamBase = (byte) data[24];
																			short firstParamLength = (short) data[725];
																			Object[] firstParamOut = new Object[1];
																			decodeString(firstParamBase, sharedClassOffset, firstParamLength, firstParamOut);
																			paramTypes[0] = Class.forName((String) firstParamOut[0]);
																			byte secondParamBase = (byte) data[24];
																			short secondParamLength = (short) data[725];
																			Object[] secondParamOut = new Object[1];
																			decodeString(secondParamBase, sharedClassOffset, secondParamLength, secondParamOut);
																			paramTypes[1] = Class.forName((String) secondParamOut[0]);
																			byte thirdParamBase = (byte) data[24];
																			short thirdParamLength = (short) data[797];
																			Object[] thirdParamOut = new Object[1];
																			decodeString(thirdParamBase, (short) 768, thirdParamLength, thirdParamOut);
																			paramTypes[2] = Class.forName((String) thirdParamOut[0]);
																			converted = (Integer) owner.getMethod(methodName, paramTypes)
																					.invoke(null, invokeArgs);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.intRegister = converted;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Fetches a CharSequence and an int. The int is
																// narrowed to a char before TextUtils.indexOf, so
																// only its low 16 bits count.
																case -37:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(3);
																		CharSequence sequence = (CharSequence) decoder.objectResult;
																		decoder.execute(13);
																		decoder.intRegister = TextUtils.indexOf(sequence,
																				(char) decoder.intResult);
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -36:
																	try {
																		decoder.intRegister = -1247451690;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// A long result goes through storeLong, which runs
																// execute(28) rather than execute(5).
																case -35:
																	try {
																		decoder.longRegister = ViewConfiguration.getZoomControlsTimeout();
																		break storeLong;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -34:
																	try {
																		decoder.intRegister = -1586643606;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// One object is passed as a String to a static int
																// method. The owner offset is cardTypeOffset |
																// 0x344, which is 876 with the offset at 40, and the
																// length is the negated entry 734.
																case -33:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object value = decoder.objectResult;
																		int converted;
																		try {
																			Object[] callArgs = {value};
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerOffset = (short) (cardTypeOffset | 0x344);
																			short ownerLength = (short) -data[734];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, ownerOffset, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[696];
																			short methodLength = (short) data[31];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 899, methodLength, methodOut);
																			converted = (Integer) owner.getMethod((String) methodOut[0],
																					String.class).invoke(null, callArgs);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.intRegister = converted;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Two ints build a packed child position, which is
																// stored as a long through storeLong.
																case -32:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(13);
																		int first = decoder.intResult;
																		decoder.execute(13);
																		decoder.longRegister = ExpandableListView.getPackedPositionForChild(first,
																				decoder.intResult);
																		break storeLong;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// The only exit that returns a value. After
																// execute(26), an intResult of 0 returns false and
																// any other value returns true.
																case -31:
																	try {
																		decoder.execute(26);
																		if (decoder.intResult == 0) {
																			result = false;
																		}
																		return result;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -30:
																	try {
																		pc = 160;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// A no-argument instance method is called on the
																// fetched object for its effect alone. Nothing is
																// stored, and execution moves to nextPc.
																case -29:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object target = decoder.objectResult;
																		try {
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerLength = (short) data[867];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 737, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[1014];
																			short methodOffset = (short) (cardTypeOffset | 0x340);
																			short methodLength = (short) data[39];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, methodOffset, methodLength, methodOut);
																			owner.getMethod((String) methodOut[0], null)
																					.invoke(target, null);
																			break next;
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -28:
																	try {
																		pc = 57;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -27:
																	try {
																		pc = 53;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Like -55: a zero result after execute(24) jumps to
																// 52, and anything else leaves through proceed.
																case -26:
																	try {
																		decoder.execute(24);
																		if (decoder.intResult == 0) {
																			pc = 52;
																			continue;
																		}
																		break proceed;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Two byte arrays go to a static (byte[], byte[])
																// boolean method. true is stored as 1 and false as
																// 0.
																case -25:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(3);
																		byte[] first = (byte[]) decoder.objectResult;
																		decoder.execute(3);
																		byte[] second = (byte[]) decoder.objectResult;
																		int equal;
																		try {
																			Object[] callArgs = new Object[2];
																			callArgs[1] = second;
																			callArgs[0] = first;
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[24];
																			short ownerLength = (short) data[725];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 842, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[839];
																			short methodLength = (short) data[5];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 867, methodLength, methodOut);
																			equal = ((Boolean) owner.getMethod((String) methodOut[0],
																					byteArrayClass, byteArrayClass).invoke(null, callArgs)).booleanValue()
																					? 1 : 0;
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.intRegister = equal;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// A byte array and two ints, in fetch order, go to a
																// static (byte[], int, int) method. The returned
																// object is stored through pushObject.
																case -24:
																	try {
																		decoder.intRegister = 3;
																		decoder.execute(2);
																		decoder.execute(3);
																		byte[] source = (byte[]) decoder.objectResult;
																		decoder.execute(13);
																		int from = decoder.intResult;
																		decoder.execute(13);
																		int to = decoder.intResult;
																		Object copy;
																		try {
																			Object[] callArgs = new Object[3];
																			callArgs[2] = to;
																			callArgs[1] = from;
																			callArgs[0] = source;
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[24];
																			short ownerLength = (short) data[725];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 842, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[1014];
																			short methodLength = (short) data[20];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 857, methodLength, methodOut);
																			copy = owner.getMethod((String) methodOut[0], byteArrayClass, int.class,
																					int.class).invoke(null, callArgs);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.objectRegister = copy;
																		break pushObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Fetches a target object and a byte array. The
																// array is passed to a one-parameter instance method
																// of the target, and the result is pushed.
																case -23:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object target = decoder.objectResult;
																		decoder.execute(3);
																		byte[] input = (byte[]) decoder.objectResult;
																		Object output;
																		try {
																			Object[] callArgs = {input};
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerLength = (short) data[867];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 737, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[125];
																			short methodLength = (short) data[27];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 833, methodLength, methodOut);
																			output = owner.getMethod((String) methodOut[0], byteArrayClass)
																					.invoke(target, callArgs);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.objectRegister = output;
																		break pushObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Two ints are narrowed to bytes and combined by
																// Utilities.append. A value of 300, for example,
																// enters as 44.
																case -22:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(13);
																		byte first = (byte) decoder.intResult;
																		decoder.execute(13);
																		decoder.objectRegister = Utilities.append(first,
																				(byte) decoder.intResult);
																		break pushObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -21:
																	try {
																		pc = 198;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																case -20:
																	try {
																		pc = 200;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Zero after execute(20) jumps to 41, otherwise the
																// next instruction runs. Both paths skip the
																// post-switch calls.
																case -19:
																	try {
																		decoder.execute(20);
																		if (decoder.intResult == 0) {
																			pc = 41;
																			continue;
																		}
																		pc = nextPc;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Pushes a new zero-length byte array.
																case -18:
																	try {
																		decoder.objectRegister = new byte[]{};
																		break pushObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Calls a no-argument instance method on the fetched
																// object. With the offset at 40, the owner offset is
																// 40 | 0x307 = 815 and the name offset is 40 | 0x315
																// = 829.
																case -17:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object target = decoder.objectResult;
																		Object output;
																		try {
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			int typeOffset = cardTypeOffset;
																			short ownerLength = (short) data[880];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) (typeOffset | 0x307), ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[725];
																			short methodLength = (short) data[39];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) (typeOffset | 0x315), methodLength, methodOut);
																			output = owner.getMethod((String) methodOut[0], null)
																					.invoke(target, null);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.objectRegister = output;
																		break pushObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// Same owner entries as -29, but the result of the
																// call is kept and pushed.
																case -16:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object target = decoder.objectResult;
																		Object output;
																		try {
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerLength = (short) data[867];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 737, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[725];
																			short methodOffset = (short) (cardTypeOffset | 0x302);
																			short methodLength = (short) data[5];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, methodOffset, methodLength, methodOut);
																			output = owner.getMethod((String) methodOut[0], null)
																					.invoke(target, null);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.objectRegister = output;
																		break pushObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// The two-argument counterpart of -38, with both
																// parameter types decoded from shared offset 689.
																case -15:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object first = decoder.objectResult;
																		decoder.execute(3);
																		Object second = decoder.objectResult;
																		int converted;
																		try {
																			Object[] callArgs = new Object[2];
																			callArgs[1] = second;
																			callArgs[0] = first;
																			Object[] invokeArgs = callArgs;
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerLength = (short) data[725];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 795, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[797];
																			short methodOffset = (short) (cardTypeOffset | 0x302);
																			short methodLength = (short) data[64];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, methodOffset, methodLength, methodOut);
																			String methodName = (String) methodOut[0];
																			Class[] paramTypes = new Class[2];
																			byte firstParamBase = (byte) data[24];
																			short firstParamLength = (short) data[725];
																			Object[] firstParamOut = new Object[1];
																			decodeString(firstParamBase, sharedClassOffset, firstParamLength, firstParamOut);
																			paramTypes[0] = Class.forName((String) firstParamOut[0]);
																			byte secondParamBase = (byte) data[24];
																			short secondParamLength = (short) data[725];
																			Object[] secondParamOut = new Object[1];
																			decodeString(secondParamBase, sharedClassOffset, secondParamLength, secondParamOut);
																			paramTypes[1] = Class.forName((String) secondParamOut[0]);
																			converted = (Integer) owner.getMethod(methodName, paramTypes)
																					.invoke(null, invokeArgs);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.intRegister = converted;
																		break storeInt;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break raised;
																	}
																// The result of a no-argument instance call goes
																// through storeObject. Errors here leave through
																// caught rather than raised, and both reach the
																// dispatch.
																case -14:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object target = decoder.objectResult;
																		Object output;
																		try {
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[24];
																			short ownerLength = (short) data[797];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 768, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[725];
																			short methodLength = (short) data[27];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 786, methodLength, methodOut);
																			output = owner.getMethod((String) methodOut[0], null)
																					.invoke(target, null);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.objectRegister = output;
																		break storeObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -13:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object target = decoder.objectResult;
																		Object output;
																		try {
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[24];
																			short ownerLength = (short) data[725];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, sharedClassOffset, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[31];
																			short methodOffset = (short) (cardTypeOffset | 0x2d3);
																			short methodLength = (short) data[5];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, methodOffset, methodLength, methodOut);
																			output = owner.getMethod((String) methodOut[0], null)
																					.invoke(target, null);
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																		decoder.objectRegister = output;
																		break storeObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Five ints are fetched in the order of
																// decryptString's parameters: off0, off1, off2,
																// off3, keyLen. The decoded string is stored as an
																// object.
																case -12:
																	try {
																		decoder.intRegister = 5;
																		decoder.execute(2);
																		decoder.execute(13);
																		short shift = (short) decoder.intResult;
																		decoder.execute(13);
																		int key = decoder.intResult;
																		decoder.execute(13);
																		byte mask = (byte) decoder.intResult;
																		decoder.execute(13);
																		int seedIndex = decoder.intResult;
																		decoder.execute(13);
																		int start = decoder.intResult;
																		Object[] out = new Object[1];
																		decryptString(shift, key, mask, seedIndex, start, out);
																		decoder.objectRegister = (String) out[0];
																		break storeObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Calls Gravity.getAbsoluteGravity with gravity and
																// then layout direction. The plain break sends the
																// result through execute(5), like storeInt.
																case -11:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(13);
																		int gravity = decoder.intResult;
																		decoder.execute(13);
																		decoder.intRegister = Gravity.getAbsoluteGravity(gravity,
																				decoder.intResult);
																		break;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Stores the constant from -36 plus one.
																case -10:
																	try {
																		decoder.intRegister = -1247451689;
																		break;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Stores the index of the second CharSequence within
																// the first, or -1 when it is absent.
																case -9:
																	try {
																		decoder.intRegister = 2;
																		decoder.execute(2);
																		decoder.execute(3);
																		CharSequence sequence = (CharSequence) decoder.objectResult;
																		decoder.execute(3);
																		decoder.intRegister = TextUtils.indexOf(sequence,
																				(CharSequence) decoder.objectResult);
																		break;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Pushes the empty string through storeObject.
																case -8:
																	try {
																		decoder.objectRegister = "";
																		break storeObject;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Stores one less than the constant stored by -34.
																case -7:
																	try {
																		decoder.intRegister = -1586643607;
																		break;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// The platform timeouts for -6, -5 and -4 are stored
																// as ints through the plain-break path.
																case -6:
																	try {
																		decoder.intRegister = ViewConfiguration.getKeyRepeatTimeout();
																		break;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -5:
																	try {
																		decoder.intRegister = ViewConfiguration.getTapTimeout();
																		break;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -4:
																	try {
																		decoder.intRegister = ViewConfiguration.getScrollBarFadeDuration();
																		break;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																case -3:
																	try {
																		pc = 31;
																		continue;
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// Like -29, with the method name decoded from offset
																// 757 instead.
																case -2:
																	try {
																		decoder.intRegister = 1;
																		decoder.execute(2);
																		decoder.execute(3);
																		Object target = decoder.objectResult;
																		try {
																			byte[] data = encodedBytes;
																			byte ownerBase = (byte) data[696];
																			short ownerLength = (short) data[867];
																			Object[] ownerOut = new Object[1];
																			decodeString(ownerBase, (short) 737, ownerLength, ownerOut);
																			Class<?> owner = Class.forName((String) ownerOut[0]);
																			byte methodBase = (byte) data[1014];
																			short methodLength = (short) data[10];
																			Object[] methodOut = new Object[1];
																			decodeString(methodBase, (short) 757, methodLength, methodOut);
																			owner.getMethod((String) methodOut[0], null)
																					.invoke(target, null);
																			break next;
																		} catch (Throwable invocationError) {
																			Throwable cause = invocationError.getCause();
																			if (cause != null) {
																				throw cause;
																			}
																			throw invocationError;
																		}
																	} catch (Throwable thrown) {
																		error = thrown;
																		break caught;
																	}
																// -1 jumps to 155. Any code not listed falls to
																// default, which only moves to nextPc.
																case -1:
																	pc = 155;
																	continue;
																default:
																	break next;
															}
															// Reached by a plain break out of the switch, which
															// covers -11, -10, -9, -7, -6, -5 and -4.
															try {
																decoder.execute(5);
																break next;
															} catch (Throwable thrown) {
																error = thrown;
																break caught;
															}
														}
														// Reached by storeObject, and errors here go to
														// caught.
														try {
															decoder.execute(11);
															break next;
														} catch (Throwable thrown) {
															error = thrown;
															break caught;
														}
													}
													// pushObject runs the same execute(11) as
													// storeObject, but its errors go through raised.
													try {
														decoder.execute(11);
														break next;
													} catch (Throwable thrown) {
														error = thrown;
														break raised;
													}
												}
												try {
													decoder.execute(28);
													break next;
												} catch (Throwable thrown) {
													error = thrown;
													break raised;
												}
											}
											// proceed moves on without any post-switch call.
											try {
												pc = nextPc;
												continue;
											} catch (Throwable thrown) {
												error = thrown;
												break raised;
											}
										}
										// The storeInt path. An error here falls out of the raised
										// block and reaches the dispatch as well.
										try {
											decoder.execute(5);
											break next;
										} catch (Throwable thrown) {
											error = thrown;
										}
									}
									// Leaving handleError here and leaving caught above end at the
									// same place: the handler dispatch below, with error set.
									try {
										break handleError;
									} catch (Throwable thrown) {
										error = thrown;
										break caught;
									}
								}
								// The normal end of an instruction, which continues at the next
								// index.
								pc = nextPc;
								continue;
							}
						}
						// pick the handler that covers the failing instruction, or rethrow
						byte[] data = encodedBytes;
						byte errorBase = (byte) data[24];
						short errorOffset = (short) 1015;
						short errorLength = (short) data[797];
						Object[] errorOut = new Object[1];
						decodeString(errorBase, errorOffset, errorLength, errorOut);
						int handlerPc;
						// Example: a matching error at pc 2 gives nextPc 3, which lies inside
						// 1..4, so the handler starts at 4.
						if (Class.forName((String) errorOut[0]).isInstance(error) && nextPc >= 1 && nextPc <= 4) {
							handlerPc = 4;
						} else {
							byte secondBase = (byte) data[24];
							short secondLength = (short) data[797];
							Object[] secondOut = new Object[1];
							decodeString(secondBase, errorOffset, secondLength, secondOut);
							// A match with nextPc anywhere from 42 to 61, across this and the next
							// two tests, resumes at 61.
							if (!Class.forName((String) secondOut[0]).isInstance(error) || nextPc < 42 || nextPc > 53) {
								byte thirdBase = (byte) data[24];
								short thirdLength = (short) data[797];
								Object[] thirdOut = new Object[1];
								decodeString(thirdBase, errorOffset, thirdLength, thirdOut);
								if (!Class.forName((String) thirdOut[0]).isInstance(error) || nextPc < 53 || nextPc > 57) {
									byte fourthBase = (byte) data[24];
									short fourthLength = (short) data[797];
									Object[] fourthOut = new Object[1];
									decodeString(fourthBase, errorOffset, fourthLength, fourthOut);
									if (!Class.forName((String) fourthOut[0]).isInstance(error) || nextPc < 57 || nextPc > 61) {
										byte fifthBase = (byte) data[24];
										short fifthLength = (short) data[797];
										Object[] fifthOut = new Object[1];
										decodeString(fifthBase, errorOffset, fifthLength, fifthOut);
										// Matches with nextPc in 88..91 resume at 91, and those in
										// 118..121 resume at 121.
										if (Class.forName((String) fifthOut[0]).isInstance(error) && nextPc >= 88 && nextPc <= 91) {
											handlerPc = 91;
										} else {
											byte sixthBase = (byte) data[24];
											short sixthLength = (short) data[797];
											Object[] sixthOut = new Object[1];
											decodeString(sixthBase, errorOffset, sixthLength, sixthOut);
											if (Class.forName((String) sixthOut[0]).isInstance(error) && nextPc >= 118 && nextPc <= 121) {
												handlerPc = 121;
											} else {
												byte seventhBase = (byte) data[24];
												short seventhLength = (short) data[797];
												Object[] seventhOut = new Object[1];
												decodeString(seventhBase, errorOffset, seventhLength, seventhOut);
												// A match with nextPc in 172..176 resumes at 4.
												if (Class.forName((String) seventhOut[0]).isInstance(error) && nextPc >= 172
														&& nextPc <= 176) {
													handlerPc = 4;
												} else {
													// Only a non-matching throwable reaches this point
													// within 172..176. With nextPc from 174 to 176 it
													// resumes at 171, so a failure at pc 174 gives
													// nextPc 175 and resumes at 171. Every other case is
													// rethrown and ends the call.
													if (nextPc < 174 || nextPc > 176) {
														throw error;
													}
													handlerPc = 171;
												}
											}
										}
									} else {
										handlerPc = 61;
									}
								} else {
									handlerPc = 61;
								}
							} else {
								handlerPc = 61;
							}
						}
						// The caught throwable is handed to the decoder before execute(68), and
						// interpretation then resumes at the handler index.
						decoder.objectRegister = error;
						decoder.execute(68);
						pc = handlerPc;
					}
				}
			}
			// Reached only when building or converting the instruction list failed. The cause is
			// preferred, so reflective wrappers are not surfaced.
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		} catch (Throwable thrown) {
			// rethrow throws thrown itself, so callers see the throwable's original type, whatever
			// it is.
			throw rethrow(thrown);
		}
	}

	/**
	 * T is inferred as an unchecked type at each call site and the cast is erased, so any
	 * Throwable, checked or not, is thrown unchanged. The RuntimeException return type only lets
	 * callers write throw rethrow(x).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
