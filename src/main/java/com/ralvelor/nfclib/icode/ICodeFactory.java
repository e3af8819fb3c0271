/*
 * Works out which ICODE or NTAG5 card type a tag is from UID bytes 4 and 5. For tags with bits
 * 0x10 and 0x08 set, it also sends a command to the tag and reads the product code from the reply.
 * detectCardType logs the UID and each flag test using text that decodeString and decodeChars
 * rebuild from the static tables xorBytes and xorChars. On the NTAG5 path an ICodeCommand is
 * built, exchanged through the session's APDU handler, and any failure status is turned into a
 * PICCException. The static counters stateG to stateJ are shared by all three methods and updated
 * modulo 128 at many steps. The static block runs initConstants, so the tables and keys are set
 * before any decode call made from this class.
 */
package com.ralvelor.nfclib.icode;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.runtime.decoder.ByteDecodeState;
import com.ralvelor.nfclib.AndroidApduHandler;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.cloud.RestfulRequestParameters;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.desfire.EV1PICCKeySettings;
import com.ralvelor.nfclib.desfire.EV3CMFCValuePairConfiguration;
import com.ralvelor.nfclib.desfire.INTag413DNA;
import com.ralvelor.nfclib.desfire.MFPDESFireFile;
import com.ralvelor.nfclib.desfire.MISmartApplicationSettings;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.io.PrintStream;
import java.util.Random;

import unnamed.DeviceCapabilities;
import unnamed.MemoryCache;
import unnamed.ThreadIdCache;
import unnamed.RandomCache;
import unnamed.UidCache;

/**
 * Stateless apart from the shared static keys, tables and counters; every working member is
 * static.
 */
public class ICodeFactory {

	/**
	 * Key passed to combine for the table index in decodeString and, XORed with the 64-bit
	 * constant, added into the starting read position.
	 */
	public static int xorKeyB;
	/**
	 * Key passed to combine with lengthKey to get the character count, and XORed with the constant
	 * as a length adjustment when the count comes from the table.
	 */
	public static int xorKeyC;
	/**
	 * Key passed to startDecode together with firstKey to seed the first output character.
	 */
	public static int xorKeyD;
	/**
	 * Byte table read by decodeString, walking backwards from a computed position.
	 */
	public static byte[] xorBytes;
	/**
	 * Character table read by decodeChars; each call decodes a full copy and then slices it by
	 * offset and length.
	 */
	public static char[] xorChars;
	/**
	 * stateG and stateH are the counter pair updated in detectCardType; each update is a sum
	 * reduced modulo 128, so both stay in 0 to 127.
	 */
	public static int stateG;
	public static int stateH = 1;
	/**
	 * stateI and stateJ are the counter pair updated inside the two decode methods, kept in 0 to
	 * 127 the same way.
	 */
	public static int stateI;
	public static int stateJ = 1;
	/**
	 * Set to null by the static block; nothing in this class assigns it anywhere else.
	 */
	public static ICodeFactory instance;

	static {
		// Must come first so that xorBytes and xorChars exist before any decode runs.
		initConstants();
		instance = null;
	}

	/**
	 * Private no-argument constructor; all work is done through the static methods.
	 */
	private ICodeFactory()
	{

	}

	/**
	 * Resets only the keys and the two tables. The stateG to stateJ counters keep whatever values
	 * they already hold.
	 */
	public static void initConstants() {
		xorKeyB = 1217020960;
		xorKeyC = -777401431;
		xorKeyD = 2668378;
		xorBytes = new byte[]{};
		xorChars = new char[]{};
	}

	// Decodes an obfuscated string into out[0].
	public static void decodeString(short shift, int lengthKey, byte mask, int firstKey, int startKey, Object[] out) {
		// state carries the read position (decode), the number of characters produced (Base64) and
		// the previous output character (apduExchange).
		ByteDecodeState state = new ByteDecodeState();
		StringBuilder sb = new StringBuilder();
		// A combined value of -1 means the character count is not given by the arguments and must
		// be read from the table instead.
		int count = EV1PICCKeySettings.Builder.combine(lengthKey, xorKeyC);
		int fromTable;
		if (count == -1) {
			fromTable = 1;
		} else {
			fromTable = 0;
		}
		if (fromTable != 0) {
			int flow = stateI + 113;
			stateJ = flow % 128;
			if (flow % 2 == 0) {
				throw null;
			}
			// Builds a decoded copy of the table with decodeByte. The copy is only used for the
			// null check below; xorBytes itself is not rewritten.
			byte[] keyBytes = xorBytes;
			if (keyBytes != null) {
				int length = keyBytes.length;
				byte[] decoded = new byte[length];
				int index = 0;
				while (index < length) {
					int step = stateJ + 87;
					stateI = step % 128;
					if (step % 2 != 0) {
						decoded[index] = EV1PICCKeySettings.Builder.decodeByte(keyBytes[index]);
						continue;
					}
					decoded[index] = EV1PICCKeySettings.Builder.decodeByte(keyBytes[index]);
					index++;
				}
				keyBytes = decoded;
			}
			// Calling getClass on a null reference throws NullPointerException, so a missing table
			// fails here rather than at the index lookup.
			keyBytes.getClass();
			stateJ = (stateI + 123) % 128;
			// The count comes from the table entry chosen by combine(startKey, xorKeyB), adjusted
			// by xorKeyC. The final byte cast limits it to -128..127, so a value of zero or below
			// yields no characters.
			count = (byte) ((byte) (int) (xorBytes[EV1PICCKeySettings.Builder.combine(startKey, xorKeyB)] ^ 0x5a064b4dd1a9cbdaL)
					+ (int) (xorKeyC ^ 0x5a064b4dd1a9cbdaL));
		}
		// For a count of zero or less, out[0] receives whatever sb holds, which is nothing.
		if (count > 0) {
			// Starting read position in xorBytes. The loop below then moves down one index per
			// character, so the table is read from the end of the string towards its start.
			state.decode = startKey + count - 2 + (int) (xorKeyB ^ 0x5a064b4dd1a9cbdaL) + fromTable;
			((StringBuilder) EV3CMFCValuePairConfiguration.startDecode(state, firstKey, xorKeyD, sb)).append(com.ralvelor.nfclib.AndroidApduHandler);
			state.apduExchange = com.ralvelor.nfclib.AndroidApduHandler;
			byte[] keyBytes = xorBytes;
			if (keyBytes != null) {
				int length = keyBytes.length;
				byte[] decoded = new byte[length];
				for (int index = 0; index < length; index++) {
					stateJ = (stateI + 31) % 128;
					decoded[index] = (byte) (int) (keyBytes[index] ^ 0x5a064b4dd1a9cbdaL);
				}
				keyBytes = decoded;
			}
			// usable is set only when the table is present and the counter parity allows it; the
			// loop cannot proceed without it.
			int usable;
			if (keyBytes != null) {
				int step = stateJ + 65;
				stateI = step % 128;
				if (step % 2 == 0) {
					usable = 1;
				} else {
					usable = 0;
				}
			} else {
				usable = 0;
			}
			// Starts at 1 because startDecode already produced the first character. For example,
			// with count 5 the loop adds 4 more, giving 5 characters in total.
			state.Base64 = 1;
			while (state.Base64 < count) {
				int step = stateI;
				stateJ = (step + 71) % 128;
				int position = state.decode;
				if (usable == 0) {
					state.decode = position - 1;
					throw null;
				}
				byte[] table = xorBytes;
				state.decode = position - 1;
				// Each table byte is XORed with the low byte of the 64-bit constant before use,
				// and the position moves down by one.
				byte value = (byte) (int) (table[position] ^ 0x5a064b4dd1a9cbdaL);
				// Each character is the previous output plus ((value + shift) as a byte, XOR
				// mask). With previous 65, value 3, shift 0 and mask 0, the result is 68. Because
				// of this chaining, one changed table byte alters every later character.
				char next = com.ralvelor.nfclib.AndroidApduHandler = (char) (state.apduExchange + ((byte) (value + shift) ^ mask));
				step += 87;
				stateJ = step % 128;
				sb.append(next);
				state.apduExchange = com.ralvelor.nfclib.AndroidApduHandler;
				state.Base64++;
			}
		}
		// The result goes back through the one-slot out array because the method returns void.
		out[0] = sb.toString();
	}

	// Decodes an obfuscated string from the character table into out[0].
	public static void decodeChars(int[] keys, String mask, boolean reverse, Object[] out) {
		try {
			stateI = ((stateJ = (stateI + 109) % 128) + 75) % 128;
			// Each byte of mask picks, for the character at the same position, whether chainChar
			// or unchainChar is used. The mask must therefore have at least length bytes.
			byte[] maskBytes = mask.getBytes("");
			com.runtime.decoder.CharDecodeState state = new com.runtime.decoder.CharDecodeState();
			int offset = keys[0];
			int length = keys[1];
			int subtrahend = keys[2];
			int rotation = keys[3];
			char[] table = xorChars;
			// Decodes a fresh copy of the whole xorChars table with decodeChar on every call; the
			// static table is left as it is.
			if (table != null) {
				int tableLength = table.length;
				char[] decoded = new char[tableLength];
				for (int index = 0; index < tableLength; index++) {
					decoded[index] = MFPDESFireFile.DataFileSettings.decodeChar(table[index]);
				}
				table = decoded;
			}
			char[] chars = new char[length];
			// Throws if offset plus length runs past the table.
			System.arraycopy(table, offset, chars, 0, length);
			// Chaining pass: each output character depends on the one produced before it, starting
			// from character zero. A 1 in the mask selects chainChar; any other byte selects
			// unchainChar.
			if (maskBytes != null) {
				char[] chained = new char[length];
				state.decode = 0;
				char previous = '\0';
				while (true) {
					int index = state.decode;
					if (index >= length) {
						break;
					}
					if (maskBytes[index] == 1) {
						int step = stateJ + 121;
						stateI = step % 128;
						if (step % 2 != 0) {
							chained[index] = EV1PICCKeySettings.Builder.chainChar(chars[index], previous);
							throw null;
						}
						chained[index] = EV1PICCKeySettings.Builder.chainChar(chars[index], previous);
					} else {
						chained[index] = KeyData.unchainChar(chars[index], previous);
					}
					// Remembers this output for the next position. The loop ends only once advance
					// has moved state.decode up to length.
					previous = chained[state.decode];
					MISmartApplicationSettings.advance(state, state);
				}
				chars = chained;
			}
			// Left rotation by rotation places. For example, length 5 and rotation 2 give split 3:
			// the copy's "ab" goes to positions 3–4 and "cde" to positions 0–2, so "abcde" becomes
			// "cdeab".
			if (rotation > 0) {
				int step = stateJ + 63;
				stateI = step % 128;
				if (step % 2 != 0) {
					char[] copy = new char[length];
					System.arraycopy(chars, 0, copy, 1, length);
					int split = length >> rotation;
					System.arraycopy(copy, 1, chars, split, rotation);
					System.arraycopy(copy, rotation, chars, 1, split);
				} else {
					char[] copy = new char[length];
					System.arraycopy(chars, 0, copy, 0, length);
					int split = length - rotation;
					System.arraycopy(copy, 0, chars, split, rotation);
					System.arraycopy(copy, rotation, chars, 0, split);
				}
			}
			// Reverses the characters, so "abc" becomes "cba".
			if (reverse) {
				char[] reversed = new char[length];
				state.decode = 0;
				while (true) {
					int index = state.decode;
					if (index >= length) {
						break;
					}
					reversed[index] = chars[length - index - 1];
					index++;
					state.decode = index;
				}
				chars = reversed;
			}
			// Subtracts keys[2] from every character. Character arithmetic wraps modulo 65536, so
			// values below the subtrahend wrap to the top of the range.
			if (subtrahend > 0) {
				state.decode = 0;
				while (true) {
					int index = state.decode;
					if (index >= length) {
						break;
					}
					stateJ = (stateI + 43) % 128;
					chars[index] -= keys[2];
					index++;
					state.decode = index;
				}
			}
			out[0] = new String(chars);
		}
		catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Detects the card type from the tag UID and, for some tags, from data read from the tag.
	public static CardType detectCardType(CustomModules modules) {
		stateG = (stateH + 119) % 128;
		AndroidApduHandler apduHandler = modules.apduHandler;
		NxpLogger logger = modules.logger;
		// UID as reported by the reader. The flag tests read uid[4] and the type test reads
		// uid[5], and a null UID throws at the length check.
		byte[] uid = apduHandler.reader.getTagInfo().uid;
		CardType type;
		detection: {
			// UIDs of four bytes or fewer are classed as UnknownCard without any logging or tag
			// access.
			if (uid.length <= 4) {
				type = CardType.UnknownCard;
			} else {
				ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
				int[] keys = {};
				Object[] out = new Object[1];
				decodeChars(keys, "", false, out);
				String logTag = ((String) out[0]).intern();
				IUtility utility = CustomModules.getUtility();
				short shift = (short) (-55 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L));
				int lengthKey = KeyEvent.normalizeMetaState(0) - 101;
				byte mask = (byte) Drawable.resolveOpacity(0, 0);
				int firstKey = 780043250 - TextUtils.getTrimmedLength("");
				int startKey = (ViewConfiguration.getFadingEdgeLength() >> 16) + 1725722700;
				out = new Object[1];
				decodeString(shift, lengthKey, mask, firstKey, startKey, out);
				String prefix = ((String) out[0]).intern();
				keys = new int[]{};
				out = new Object[1];
				decodeChars(keys, "", false, out);
				String suffix = ((String) out[0]).intern();
				// Logs the full UID as a hex dump at DEBUG level, with decoded text as prefix and
				// suffix.
				logger.log(level, logTag, utility.dumpBytes(uid, prefix, suffix));
				boolean hasFlag10;
				// Bit 0x10 of uid[4] is one of three flag bits that, together with uid[5], decide
				// the type below.
				if ((uid[4] & 0x10) != 0) {
					hasFlag10 = true;
				} else {
					hasFlag10 = false;
				}
				keys = new int[]{};
				out = new Object[1];
				decodeChars(keys, "", true, out);
				logTag = ((String) out[0]).intern();
				StringBuilder flag10Builder = new StringBuilder();
				keys = new int[]{};
				out = new Object[1];
				decodeChars(keys, "", false, out);
				// Each flag result is logged as a labelled boolean through formatFlag.
				logger.log(level, logTag, LogFormatter.formatFlag((String) out[0], flag10Builder, hasFlag10));
				boolean hasFlag08;
				// Bit 0x08 of uid[4]; together with bit 0x10 it sends the tag down the NTAG5
				// product-code path.
				if ((uid[4] & 8) != 0) {
					hasFlag08 = true;
				} else {
					stateG = (stateH + 1) % 128;
					hasFlag08 = false;
				}
				float scrollFriction = ViewConfiguration.getScrollFriction();
				shift = (short) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 42);
				lengthKey = Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L) - 109;
				mask = (byte) (Long.compare(SystemClock.currentThreadTimeMillis(), -1L) - 1);
				firstKey = 780043241 - TextUtils.indexOf("", "", 0, 0);
				startKey = TextUtils.indexOf("", '0', 0) + 1725722714;
				out = new Object[1];
				decodeString(shift, lengthKey, mask, firstKey, startKey, out);
				logTag = ((String) out[0]).intern();
				StringBuilder flag08Builder = new StringBuilder();
				keys = new int[]{};
				out = new Object[1];
				decodeChars(keys, "", false, out);
				logger.log(level, logTag, LogFormatter.formatFlag((String) out[0], flag08Builder, hasFlag08));
				boolean hasFlag20;
				// Bit 0x20 of uid[4]; for type-1 tags it triggers an extra query to the tag.
				if ((uid[4] & 0x20) == 32) {
					stateH = (stateG + 101) % 128;
					hasFlag20 = true;
				} else {
					hasFlag20 = false;
				}
				keys = new int[]{};
				out = new Object[1];
				decodeChars(keys, "", false, out);
				logTag = ((String) out[0]).intern();
				StringBuilder flag20Builder = new StringBuilder();
				keys = new int[]{};
				out = new Object[1];
				decodeChars(keys, "", false, out);
				logger.log(level, logTag, LogFormatter.formatFlag((String) out[0], flag20Builder, hasFlag20));
				// The NTAG5 path. productCode starts as decoded default text and is replaced only
				// if the tag's reply has the expected length.
				if (hasFlag10 && hasFlag08) {
					shift = (short) (-74 - Color.alpha(0));
					lengthKey = ExpandableListView.getPackedPositionGroup(0L) - 114;
					mask = (byte) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
					firstKey = 780043184 - (ViewConfiguration.getEdgeSlop() >> 16);
					startKey = 1725722719 - (KeyEvent.getMaxKeyCode() >> 16);
					out = new Object[1];
					decodeString(shift, lengthKey, mask, firstKey, startKey, out);
					String productCode = ((String) out[0]).intern();
					stateH = (stateG + 57) % 128;
					// Without the device capability, the method logs an error and returns null
					// before touching the tag.
					if (!DeviceCapabilities.isAvailable()) {
						shift = (short) (39 - (ViewConfiguration.getTapTimeout() >> 16));
						lengthKey = -78 - Color.argb(0, 0, 0, 0);
						mask = (byte) (1 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L));
						firstKey = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 780043214;
						startKey = 1725722718 - TextUtils.indexOf("", '0', 0);
						out = new Object[1];
						decodeString(shift, lengthKey, mask, firstKey, startKey, out);
						DebugLog.error(((String) out[0]).intern());
						return null;
					}
					Object[] commandArgs = new Object[2];
					// Creating the NTAG5 tag and logging through its logger happen inside the try.
					// Any exception is logged, and the method returns null.
					ICodeTagBase tag = new NTAG5BoostImpl(modules);
					NxpLogger tagLogger = tag.logger;
					try {
						keys = new int[]{};
						int decodeLength = 9 - Color.argb(0, 0, 0, 0);
						out = new Object[1];
						NTAG5BoostImpl.decodeString(keys, decodeLength, out);
						logTag = ((String) out[0]).intern();
						keys = new int[]{};
						decodeLength = 22 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
						out = new Object[1];
						NTAG5BoostImpl.decodeString(keys, decodeLength, out);
						tagLogger.log(level, logTag, ((String) out[0]).intern());
					} catch (Exception e) {
						keys = new int[]{};
						int decodeLength = 8 - TextUtils.indexOf("", '0', 0, 0);
						out = new Object[1];
						NTAG5BoostImpl.decodeString(keys, decodeLength, out);
						tagLogger.log(ILogger.LogLevel.DEBUG, ((String) out[0]).intern(), e.getMessage());
						DebugLog.error(e.getMessage());
						return null;
					}
					IUtility commandUtility = CustomModules.getUtility();
					// Request flags byte 2, passed with the tag's session to the command builder.
					Byte requestFlags = (byte) 2;
					TagSession tagSession = tag.session;
					commandArgs[0] = tagSession;
					commandArgs[1] = requestFlags;
					// Each of the four caches below counts its calls and refreshes its value from
					// the platform only when the counter is a multiple of its period; every other
					// call reuses the stored value. For example, counter 0 calls myUid, and
					// counters 1 to 7106163 reuse it.
					int uidCount = UidCache.counter;
					int uidPhase = uidCount % 7106164;
					UidCache.counter = uidCount + 1;
					int processUid;
					if (uidPhase != 0) {
						processUid = UidCache.value;
					} else {
						processUid = android.os.Process.myUid();
						UidCache.value = processUid;
					}
					int tidCount = ThreadIdCache.counter;
					int tidPhase = tidCount % 8388138;
					ThreadIdCache.counter = tidCount + 1;
					int threadId;
					if (tidPhase != 0) {
						threadId = ThreadIdCache.value;
					} else {
						threadId = android.os.Process.myTid();
						ThreadIdCache.value = threadId;
					}
					int randomCount = RandomCache.counter;
					int randomPhase = randomCount % 9021200;
					RandomCache.counter = randomCount + 1;
					int randomValue;
					if (randomPhase != 0) {
						randomValue = RandomCache.value;
					} else {
						randomValue = new Random().nextInt();
						RandomCache.value = randomValue;
					}
					int memoryCount = MemoryCache.counter;
					int memoryPhase = memoryCount % 9698966;
					MemoryCache.counter = memoryCount + 1;
					int maxMemory;
					if (memoryPhase != 0) {
						maxMemory = MemoryCache.value;
					} else {
						Runtime runtime = Runtime.getRuntime();
						maxMemory = (int) runtime.maxMemory();
						MemoryCache.value = maxMemory;
					}
					char[] commandTable = ICodeCommands.table;
					// Bitwise terms derived from the process UID that feed both the selector and
					// the switch expression together with the thread id, random value and maximum
					// memory.
					int uidBits = ~(0xfffffffa | ~processUid) | ~(0xfffffffd | processUid);
					int uidHighMask = 0x898d7d88 | ~(0x76728272 | processUid);
					int uidLowMask = 0x76728275 | ~(0x898d7d8d | processUid);
					// The multiplications overflow and wrap in 32-bit int arithmetic, which the
					// expression relies on to reach its fixed result.
					int mixed = 961048624 * maxMemory + (1661237432 * randomValue + (2 + threadId));
					int mixedSquare = mixed * mixed;
					int selector = mixedSquare * 184877056 + (maxMemory * 500164112 + (randomValue * -1614655000
							+ (threadId * -2040814133 + (uidLowMask * 595 + (uidHighMask * -595 + (uidBits * -595 + 2046220497))))));
					Object result;
					// The selector always evaluates to the same command; the other branches are never taken.
					switch (selector * selector * 1800994816 + (2020540416 * mixedSquare + (1553989632 * maxMemory + (-1559232512 * randomValue
							+ (-605159424 * threadId + (-724679527 * uidLowMask + (uidHighMask * 724679527 + (uidBits * 724679527 + 708669786)))))))) {
					// Builds a command with code 57 whose payload is the manufacturer byte uid[6],
					// followed by the address bytes and data. Flags with bit 0x20 set raise a
					// UsageException instead, and unsupported flags are reported and end the
					// method with null.
					case 1: {
						TagSession session = (TagSession) commandArgs[0];
						byte flags = (Byte) commandArgs[1];
						byte[] data = (byte[]) commandArgs[2];
						ICodeCommands.flowCheck = (ICodeCommands.flowState + 93) % 128;
						if (!ICodeCommands.isUnsupportedFlags(flags)) {
							int check = ICodeCommands.flowCheck;
							int flow = (check + 111) % 128;
							ICodeCommands.flowState = flow;
							if ((flags & 0x20) == 32) {
								ICodeCommands.flowState = (check + 1) % 128;
								int charShift = 263 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
								int charCount = 27 - Long.compare(SystemClock.uptimeMillis(), 0L);
								int rotation = 3 - View.getDefaultSize(0, 0);
								Object[] message = new Object[1];
								char[] source = {};
								com.runtime.decoder.ShiftDecodeState shiftState = new com.runtime.decoder.ShiftDecodeState();
								char[] decoded = new char[charCount];
								shiftState.Base64 = 0;
								ICodeCommands.decodeFlowState = (ICodeCommands.decodeFlowCheck + 13) % 128;
								while (true) {
									int index = shiftState.Base64;
									if (index >= charCount) {
										break;
									}
									decoded[index] = RestfulRequestParameters.shiftChar(decoded[index] = (char) ((shiftState.decode = source[index])
											+ charShift), ICodeCommands.charKey);
									INTag413DNA.CardDetails.advance(shiftState, shiftState);
								}
								if (rotation > 0) {
									shiftState.apduExchange = rotation;
									char[] copy = new char[charCount];
									System.arraycopy(decoded, 0, copy, 0, charCount);
									int shiftAmount = shiftState.apduExchange;
									System.arraycopy(copy, 0, decoded, charCount - shiftAmount, shiftAmount);
									int restStart = shiftState.apduExchange;
									System.arraycopy(copy, restStart, decoded, 0, charCount - restStart);
								}
								String text = new String(decoded);
								int textFlow = ICodeCommands.decodeFlowCheck + 79;
								ICodeCommands.decodeFlowState = textFlow % 128;
								if (textFlow % 2 != 0) {
									int trap = 66 / 0;
									message[0] = text;
								} else {
									message[0] = text;
								}
								throw new UsageException(((String) message[0]).intern());
							}
							flow += 9;
							ICodeCommands.flowCheck = flow % 128;
							if (flow % 2 == 0) {
								int trap = 20 / 0;
							}
							byte[][] parts = new byte[2][];
							byte[] sessionUid = session.uid;
							IUtility caseUtility = CustomModules.getUtility();
							byte manufacturer = sessionUid[6];
							parts[0] = AddressHelper.addressBytes(flags, sessionUid);
							parts[1] = data;
							byte[] payload = caseUtility.concatWithPrefix(manufacturer, parts);
							ICodeCommand command = new ICodeCommand(flags, (byte) 57, payload);
							int commandFlow = ICodeCommands.flowState + 15;
							ICodeCommands.flowCheck = commandFlow % 128;
							if (commandFlow % 2 == 0) {
								throw null;
							}
							result = command;
							break;
						}
						int decodeLength = 128 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L);
						Object[] message = new Object[1];
						ICodeCommands.decodeString("", decodeLength, message);
						DebugLog.report(((String) message[0]).intern());
						return null;
					}
					// Command code -85: the payload is uid[6] followed by the address bytes chosen
					// by the flags.
					case 2: {
						byte[][] parts = new byte[2][];
						TagSession session = (TagSession) commandArgs[0];
						byte flags = (Byte) commandArgs[1];
						byte[] sessionUid = session.uid;
						IUtility caseUtility = CustomModules.getUtility();
						parts[0] = new byte[]{sessionUid[6]};
						parts[1] = AddressHelper.addressBytes(flags, sessionUid);
						byte[] payload = caseUtility.concat(parts);
						result = new ICodeCommand(flags, (byte) -85, payload);
						ICodeCommands.flowCheck = (ICodeCommands.flowState + 79) % 128;
						break;
					}
					// Cases 3 to 5 test bits of a flags byte and produce a Boolean rather than a
					// command.
					case 3: {
						if ((((Byte) commandArgs[0]).byteValue() & 0x80) == 0) {
							ICodeCommands.flowState = (ICodeCommands.flowCheck + 47) % 128;
							result = Boolean.TRUE;
							break;
						}
						int flow = ICodeCommands.flowState + 15;
						ICodeCommands.flowCheck = flow % 128;
						if (flow % 2 == 0) {
							int trap = 32 / 0;
						}
						result = Boolean.FALSE;
						break;
					}
					case 4:
						if ((((Byte) commandArgs[0]).byteValue() & 0x14) == 20) {
							int flow = ICodeCommands.flowState + 121;
							ICodeCommands.flowCheck = flow % 128;
							result = flow % 2 != 0;
							break;
						}
						ICodeCommands.flowState = (ICodeCommands.flowCheck + 17) % 128;
						result = Boolean.FALSE;
						break;
					case 5: {
						byte flags = (Byte) commandArgs[0];
						if ((flags & 0x20) != 32) {
							int flow = ICodeCommands.flowState + 39;
							ICodeCommands.flowCheck = flow % 128;
							if (flow % 2 == 0 ? (flags & 0x5f) != 81 : (flags & 0x10) != 16) {
								result = Boolean.FALSE;
								break;
							}
						}
						ICodeCommands.flowState = (ICodeCommands.flowCheck + 43) % 128;
						result = Boolean.TRUE;
						break;
					}
					// Command code 53: the payload is the address bytes followed by the caller's
					// data, with no manufacturer byte.
					case 6: {
						byte[][] parts = new byte[2][];
						TagSession session = (TagSession) commandArgs[0];
						byte flags = (Byte) commandArgs[1];
						byte[] data = (byte[]) commandArgs[2];
						byte[] sessionUid = session.uid;
						IUtility caseUtility = CustomModules.getUtility();
						parts[0] = AddressHelper.addressBytes(flags, sessionUid);
						parts[1] = data;
						byte[] payload = caseUtility.concat(parts);
						ICodeCommand command = new ICodeCommand(flags, (byte) 53, payload);
						ICodeCommands.flowState = (ICodeCommands.flowCheck + 67) % 128;
						result = command;
						break;
					}
					// Command code -69, with the same payload layout as case 2.
					case 7: {
						byte[][] parts = new byte[2][];
						TagSession session = (TagSession) commandArgs[0];
						byte flags = (Byte) commandArgs[1];
						byte[] sessionUid = session.uid;
						IUtility caseUtility = CustomModules.getUtility();
						parts[0] = new byte[]{sessionUid[6]};
						parts[1] = AddressHelper.addressBytes(flags, sessionUid);
						byte[] payload = caseUtility.concat(parts);
						result = new ICodeCommand(flags, (byte) -69, payload);
						int flow = ICodeCommands.flowCheck + 121;
						ICodeCommands.flowState = flow % 128;
						if (flow % 2 != 0) {
							throw null;
						}
						break;
					}
					// Command code -67, with the same payload layout as case 2. Unsupported flags
					// are reported and end the method with null.
					case 8: {
						TagSession session = (TagSession) commandArgs[0];
						byte flags = (Byte) commandArgs[1];
						int flow = ICodeCommands.flowState + 113;
						ICodeCommands.flowCheck = flow % 128;
						unsupported: {
							if (flow % 2 == 0) {
								boolean unsupportedFlags = ICodeCommands.isUnsupportedFlags(flags);
								int trap = 7 / 0;
								if (unsupportedFlags) {
									break unsupported;
								}
							} else if (ICodeCommands.isUnsupportedFlags(flags)) {
								break unsupported;
							}
							byte[][] parts = new byte[2][];
							byte[] sessionUid = session.uid;
							IUtility caseUtility = CustomModules.getUtility();
							parts[0] = new byte[]{sessionUid[6]};
							parts[1] = AddressHelper.addressBytes(flags, sessionUid);
							byte[] payload = caseUtility.concat(parts);
							result = new ICodeCommand(flags, (byte) -67, payload);
							int commandFlow = ICodeCommands.flowState + 17;
							ICodeCommands.flowCheck = commandFlow % 128;
							if (commandFlow % 2 == 0) {
								int trap = 25 / 0;
							}
							break;
						}
						int decodeLength = (byte) KeyEvent.getModifierMetaStateMask() + 128;
						Object[] message = new Object[1];
						ICodeCommands.decodeString("", decodeLength, message);
						DebugLog.report(((String) message[0]).intern());
						return null;
					}
					// Command code -93: the manufacturer byte is prepended to the address bytes.
					default: {
						TagSession session = (TagSession) commandArgs[0];
						byte flags = (Byte) commandArgs[1];
						byte[] sessionUid = session.uid;
						IUtility caseUtility = CustomModules.getUtility();
						byte manufacturer = sessionUid[6];
						byte[] address = AddressHelper.addressBytes(flags, sessionUid);
						byte[] payload = ((Utilities) caseUtility).prepend(manufacturer, address);
						result = new ICodeCommand(flags, (byte) -93, payload);
						ICodeCommands.flowCheck = (ICodeCommands.flowState + 5) % 128;
						break;
					}
					}
					// The chosen case's result must be an ICodeCommand for the exchange below.
					ICodeCommand request = (ICodeCommand) result;
					// The command is sent through the session's own handler, not the one read from
					// modules at the start.
					AndroidApduHandler tagHandler = tagSession.modules.apduHandler;
					int exchangeFlow = ICodeExchangeState.flowState + 105;
					ICodeExchangeState.flowCheck = exchangeFlow % 128;
					if (exchangeFlow % 2 == 0) {
						ICodeResponse.parse(tagHandler.apduExchange(request.toBytes())).isSuccess();
						throw null;
					}
					// Sends the serialized command and parses the raw reply into a status and a
					// data part.
					ICodeResponse response = ICodeResponse.parse(tagHandler.apduExchange(request.toBytes()));
					// On failure the error code is printed to standard output, then mapped to a
					// PICCException. Codes 1, 2, 3, 4 and 64 and 16 to 21 each get their own
					// message, and any other code gets a default. Every branch throws, so only a
					// successful reply reaches the product-code step.
					if (!response.isSuccess()) {
						ICodeExchangeState.flowState = (ICodeExchangeState.flowCheck + 23) % 128;
						int responseFlow = ICodeResponse.flowState;
						byte errorCode = response.errorCode;
						int errorFlow = responseFlow + 89;
						ICodeResponse.flowCheck = errorFlow % 128;
						if (errorFlow % 2 != 0) {
							throw null;
						}
						PrintStream console = System.out;
						StringBuilder messageBuilder = new StringBuilder();
						char messageKey = (char) View.combineMeasuredStates(0, 0);
						int messageIndex = 1402952183 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
						Object[] message = new Object[1];
						ICodeResponse.decodeString(messageKey, messageIndex, "", "", message);
						console.println(messageBuilder.append(((String) message[0]).intern()).append(errorCode).toString());
						if (errorCode != 1) {
							if (errorCode != 2) {
								if (errorCode != 3) {
									if (errorCode != 4) {
										if (errorCode != 64) {
											switch (errorCode) {
											case 16: {
												char errorKey = (char) TextUtils.indexOf("", "");
												int errorIndex = TextUtils.lastIndexOf("", '0', 0, 0) + 1;
												Object[] errorOut = new Object[1];
												ICodeResponse.decodeString(errorKey, errorIndex, "", "", errorOut);
												String errorMessage = ((String) errorOut[0]).intern();
												throw new PICCException(errorMessage);
											}
											case 17: {
												char errorKey = (char) (android.os.Process.myPid() >> 22);
												int errorIndex = 768320669 - View.resolveSize(0, 0);
												Object[] errorOut = new Object[1];
												ICodeResponse.decodeString(errorKey, errorIndex, "", "", errorOut);
												String errorMessage = ((String) errorOut[0]).intern();
												throw new PICCException(errorMessage);
											}
											case 18: {
												char errorKey = (char) (Long.compare(ViewConfiguration.getZoomControlsTimeout(), 0L) - 1);
												float friction = ViewConfiguration.getScrollFriction();
												int errorIndex = 275945650 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1);
												Object[] errorOut = new Object[1];
												ICodeResponse.decodeString(errorKey, errorIndex, "", "", errorOut);
												String errorMessage = ((String) errorOut[0]).intern();
												throw new PICCException(errorMessage);
											}
											case 19: {
												int errorIndex = 10847 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
												Object[] errorOut = new Object[1];
												ICodeResponse.decodeText("", errorIndex, errorOut);
												String errorMessage = ((String) errorOut[0]).intern();
												throw new PICCException(errorMessage);
											}
											case 20: {
												char errorKey = (char) (ImageFormat.getBitsPerPixel(0) + 1);
												int errorIndex = -1174625827 - Color.argb(0, 0, 0, 0);
												Object[] errorOut = new Object[1];
												ICodeResponse.decodeString(errorKey, errorIndex, "", "", errorOut);
												String errorMessage = ((String) errorOut[0]).intern();
												throw new PICCException(errorMessage);
											}
											case 21: {
												int errorIndex = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 36293;
												Object[] errorOut = new Object[1];
												ICodeResponse.decodeText("", errorIndex, errorOut);
												String errorMessage = ((String) errorOut[0]).intern();
												throw new PICCException(errorMessage);
											}
											default: {
												float distance = PointF.length(0.0F, 0.0F);
												int errorIndex = 6563 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1);
												Object[] errorOut = new Object[1];
												ICodeResponse.decodeText("", errorIndex, errorOut);
												String errorMessage = ((String) errorOut[0]).intern();
												throw new PICCException(errorMessage);
											}
											}
										}
										char errorKey = (char) (15976 - TextUtils.getTrimmedLength(""));
										int errorIndex = 635229538 - Long.compare(ExpandableListView.getPackedPositionForGroup(0), 0L);
										Object[] errorOut = new Object[1];
										ICodeResponse.decodeString(errorKey, errorIndex, "", "", errorOut);
										String errorMessage = ((String) errorOut[0]).intern();
										throw new PICCException(errorMessage);
									}
									char errorKey = (char) (Color.red(0) + 25706);
									int errorIndex = -1749492991 - View.MeasureSpec.getSize(0);
									Object[] errorOut = new Object[1];
									ICodeResponse.decodeString(errorKey, errorIndex, "", "", errorOut);
									String errorMessage = ((String) errorOut[0]).intern();
									throw new PICCException(errorMessage);
								}
								int errorIndex = Color.argb(0, 0, 0, 0) + 50047;
								Object[] errorOut = new Object[1];
								ICodeResponse.decodeText("", errorIndex, errorOut);
								String errorMessage = ((String) errorOut[0]).intern();
								throw new PICCException(errorMessage);
							}
							int errorIndex = Long.compare(SystemClock.elapsedRealtime(), 0L) + 1180;
							Object[] errorOut = new Object[1];
							ICodeResponse.decodeText("", errorIndex, errorOut);
							String errorMessage = ((String) errorOut[0]).intern();
							throw new PICCException(errorMessage);
						}
						char errorKey = (char) (ExpandableListView.getPackedPositionType(0L) + 7808);
						int errorIndex = 1 - Long.compare(android.os.Process.getElapsedCpuTime(), 0L);
						Object[] errorOut = new Object[1];
						ICodeResponse.decodeString(errorKey, errorIndex, "", "", errorOut);
						String errorMessage = ((String) errorOut[0]).intern();
						throw new PICCException(errorMessage);
					}
					int responseCheck = ICodeResponse.flowCheck = (ICodeResponse.flowState + 89) % 128;
					byte[] responseData = response.data;
					int dataFlow = responseCheck + 83;
					ICodeResponse.flowState = dataFlow % 128;
					if (dataFlow % 2 == 0) {
						throw null;
					}
					// A 14-character hex string means a 7-byte reply. Its last two hex digits, the
					// final byte, become the product code. For example, "00112233445520" gives
					// "20", which parses to 0x20.
					String hex = ((Utilities) commandUtility).toHex(responseData);
					if (hex != null) {
						int length = hex.length();
						if (length == 14) {
							length -= 2;
							productCode = hex.substring(length);
						}
					}
					// The product code is parsed as hex; text that is not hex throws
					// NumberFormatException. Codes 0x20, 0x60 and 0x64 end detection; any other
					// code falls through to the uid[5] checks.
					if (Integer.parseInt(productCode, 16) == 0x20) {
						type = CardType.NTag5Product20;
						break detection;
					}
					if (Integer.parseInt(productCode, 16) == 0x60) {
						type = CardType.NTag5Product60;
						break detection;
					}
					if (Integer.parseInt(productCode, 16) == 0x64) {
						int flow = stateH + 109;
						stateG = flow % 128;
						if (flow % 2 != 0) {
							CardType reserved = CardType.Reserved;
							throw null;
						}
						type = CardType.NTag5Product64;
						break detection;
					}
				}
				// Reading uid[5] needs at least six UID bytes; a five-byte UID throws
				// ArrayIndexOutOfBoundsException here. Values 1, 2 and 3 choose the type families,
				// and anything else is UnknownCard.
				byte typeIndicator = uid[5];
				if (typeIndicator != 1) {
					if (typeIndicator != 2) {
						if (typeIndicator != 3) {
							type = CardType.UnknownCard;
						} else if (hasFlag10) {
							int flow = stateH + 119;
							stateG = flow % 128;
							if (flow % 2 != 0) {
								CardType reserved = CardType.Reserved;
								throw null;
							}
							type = CardType.ICodeType3Flag10;
						} else {
							type = CardType.ICodeType3;
						}
					} else {
						// For type 2, only bit 0x10 matters.
						type = hasFlag10 ? CardType.ICodeType2Flag10 : CardType.ICodeType2;
					}
				} else {
					// For type 1 the order of tests matters. Bits 0x10 and 0x08 together give
					// Flag18, 0x10 alone gives Flag10, then 0x08 alone gives Flag08, then 0x20
					// triggers the query, and no flags give ICodeType1.
					if (hasFlag10) {
						int flow = (stateH + 95) % 128;
						stateG = flow;
						if (hasFlag08) {
							flow += 49;
							stateH = flow % 128;
							type = CardType.ICodeType1Flag18;
							break detection;
						}
					}
					if (hasFlag10) {
						type = CardType.ICodeType1Flag10;
					} else if (hasFlag08) {
						int flow = stateH + 63;
						stateG = flow % 128;
						if (flow % 2 != 0) {
							CardType reserved = CardType.Reserved;
							throw null;
						}
						type = CardType.ICodeType1Flag08;
						int nextFlow = stateG + 59;
						stateH = nextFlow % 128;
						if (nextFlow % 2 == 0) {
							throw null;
						}
					} else if (hasFlag20) {
						stateG = (stateH + 45) % 128;
						// Sends flags byte 2, command code -85 and the manufacturer byte uid[6]
						// directly through the reader, the same flags and code that case 2 builds.
						// The reply must be at least three bytes long.
						byte[] command = {2, -85, modules.apduHandler.reader.getTagInfo().uid[6]};
						byte[] reply = modules.apduHandler.reader.transceive(command);
						// Bit 0x02 of the third byte from the end of the reply separates the
						// extended variant from the plain Flag20 type.
						if ((reply[reply.length - 3] & 2) == 2) {
							int flow = stateH + 89;
							stateG = flow % 128;
							if (flow % 2 != 0) {
								type = CardType.ICodeType1Flag20Extended;
								int trap = 60 / 0;
							} else {
								type = CardType.ICodeType1Flag20Extended;
							}
						} else {
							type = CardType.ICodeType1Flag20;
							int flow = stateH + 33;
							stateG = flow % 128;
							if (flow % 2 != 0) {
								throw null;
							}
						}
					} else {
						type = CardType.ICodeType1;
					}
				}
			}
		}
		// The counter update runs on every path that reaches the return, including UnknownCard.
		int flow = stateG + 9;
		stateH = flow % 128;
		if (flow % 2 == 0) {
			throw null;
		}
		return type;
	}

	/**
	 * Public constructor that ignores its argument and sets no state.
	 */
	public ICodeFactory(int value) {}

	/**
	 * The unchecked generic cast is erased at runtime, so the original throwable is thrown as it
	 * is. A checked exception can therefore leave decodeChars without being declared. The
	 * RuntimeException return type lets callers write throw rethrow(x).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
