/*
 * Static argument checks for contactless-card commands: key numbers, file numbers, byte-array
 * lengths, file types and secure-dynamic-messaging (SDM) offset settings. Each public check
 * compares its arguments with fixed ranges, lengths or enum values. On a mismatch it rebuilds an
 * error text through decodeString, from a start position, key and length computed inline, passes
 * it to a DebugLog or LogFormatter reporting method and returns. Some checks call others first,
 * such as validateFileNumber or validateReadDataFileType, and carry on after those return. Several
 * pairs of static counters are updated modulo 128 in most methods, and the parity of each sum
 * picks between two variants of a branch, so which variant runs depends on the calls made before.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.LogFormatter;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.shared.util.ApduCounter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.IKeyData;
import android.text.AndroidCharacter;
import java.util.Arrays;
import android.graphics.ImageFormat;
import com.ralvelor.nfclib.KeyType;


/**
 * Every field and method is static, so the class works as a namespace for the checks. The counters
 * are shared by all callers and are updated without synchronization, so concurrent calls
 * interleave their updates.
 */
class ParameterValidator {
	/**
	 * flowState and flowCounter (declared further down) are one of several counter pairs. A method
	 * reads one counter, adds a constant, stores the sum modulo 128 into the other and tests the
	 * sum's parity to choose a branch variant. Because 128 is even, taking the remainder keeps the
	 * parity of the sum: 125 + 7 = 132 is even, and so is 132 % 128 = 4.
	 */
	private static int flowState;
	private static int flowStateNext = 1;
	/**
	 * AndroidApduHandler and Base64 form the counter pair for the checks from
	 * validateFileRenamingConfigurationStructure through validateNTAG424DNASDMOptions. The static
	 * block seeds them with 0 and 1 before any of those checks can run.
	 */
	private static int AndroidApduHandler;
	private static int Base64;
	/**
	 * Receives the character table built in the static block. decodeString reads from
	 * encodedChars, not from this array, so replacing this table does not change any decoded
	 * message.
	 */
	private static char[] apduExchange;
	private static long getReader;
	static {
		// Runs before the counters are seeded and before the table is built. Its assignments to
		// baseOffset and emptyBytes do not last past class initialization, because those fields'
		// own initializers come later in the source.
		initConstants();
		AndroidApduHandler = 0;
		Base64 = 1;
		// Fill the character table from its packed encoded form.
		char[] cs = new char[5149];
		// Offset 0 and length 5149 match the size of cs, so the call is asked to fill the whole
		// array. Any change to one of these three numbers has to be made to the others as well.
		LogFormatter
				.decodeInto(
						"",
						"ISO-8859-1",
						cs, 0,
						5149);
		apduExchange = cs;
		getReader = 6523402001600718994L;
	}
	
	/**
	 * decodeFlow and decodeFlowNext are only read and written inside decodeString, where the
	 * parity of decodeFlow + 9 selects how a source index is formed for each character.
	 */
	private static int decodeFlow;
	private static int decodeFlowNext = 1;
	/**
	 * controlFlow and controlFlowNext are the counter pair for readDataGetFileSize through
	 * validateCreateMISmartApplicationParameters.
	 */
	private static int controlFlow;
	private static int controlFlowNext;

	/**
	 * There is no instance state, so an object of this class carries nothing beyond what the
	 * static methods already reach.
	 */
	public ParameterValidator() {}
	
	// Decodes a message from encodedChars into out[0]
	private static void decodeString(int start, char key, int count, Object[] out) {
		// The counter's index field is the loop variable. Both loops depend on
		// IICodeBase.CardDetails.increment moving index forward, and they exit only once index is
		// at least count.
		ApduCounter counter = new ApduCounter();
		long[] decoded = new long[count];
		counter.index = 0;
		decodeFlow = (decodeFlowNext + 79) % 128;
		while (true) {
			int index = counter.index;
			if (index >= count) {
				break;
			}
			int next = decodeFlow + 9;
			decodeFlowNext = next % 128;
			if (next % 2 == 0) {
				decoded[index] = MFPCard.decodeChar(TrustIdCloudClient.toCode(encodedChars[start / index]), index,
						decodeKey, key);
			} else {
				decoded[index] = MFPCard.decodeChar(TrustIdCloudClient.toCode(encodedChars[start + index]), index,
						decodeKey, key);
			}
			IICodeBase.CardDetails.increment(counter, counter);
			decodeFlowNext = (decodeFlow + 15) % 128;
		}
		char[] chars = new char[count];
		// The second pass reuses the same counter object, so index must be reset to 0 or the loop
		// would end at once with an all-'\0' string.
		counter.index = 0;
		while (true) {
			int index = counter.index;
			if (index >= count) {
				break;
			}
			// The cast to int and then char keeps only the low 16 bits of each decoded long. For
			// example, 0x10041 becomes the character 0x0041.
			chars[index] = (char) (int) decoded[index];
			IICodeBase.CardDetails.increment(counter, counter);
		}
		out[0] = new String(chars);
	}
	/**
	 * Passed unchanged to MFPCard.decodeChar for every character. Together with the per-call key
	 * and the position, it shapes each decoded character.
	 */
	private static long decodeKey;
	/**
	 * decodeString indexes this array from start onward, so start + count must not exceed its
	 * length or the first pass throws ArrayIndexOutOfBoundsException.
	 */
	private static char[] encodedChars;
	
	// Decodes a message from the byte table into out[0]
	private static void decodeBytes(int start, short step, int seed, Object[] out) {
		int pos = step * 4 + 4;
		int scaledStart = start * 3;
		// Each write stores (byte) value, so only the low 8 bits survive: a running value of 300
		// is stored as 44.
		int value = 99 - seed * 3;
		byte[] table = emptyBytes;
		byte[] bytes = new byte[60 - scaledStart];
		int last = 59 - scaledStart;
		int index;
		// Without a table, pos and value are shifted before the loop, so the first byte differs
		// from the table case by last - 1.
		if (table == null) {
			index = -1;
			pos++;
			value = value + last - 1;
		} else {
			index = -1;
		}
		while (true) {
			index++;
			bytes[index] = (byte) value;
			// The loop stops right after filling index last, the final slot, so exactly 60 -
			// 3*start bytes are written and none is left unset.
			if (index == last) {
				// String(byte[], int) builds each char from the given high byte 0 and the stored
				// low byte, so 0xE9 becomes U+00E9 with no charset lookup.
				out[0] = new String(bytes, 0);
				return;
			}
			int sum = value + table[pos];
			pos++;
			value = sum - 1;
		}
	}
	/**
	 * Static initializers run in source order, and these two come after the static block that
	 * calls initConstants. Once class initialization ends, baseOffset is therefore 0 and
	 * emptyBytes is null. A later explicit call to initConstants sets them to 0x20 and an empty
	 * array again.
	 */
	private static int baseOffset = 0;
	private static byte[] emptyBytes = null;
	/**
	 * Public and can be called again after class set-up. Each call stores a new empty array in
	 * emptyBytes and sets baseOffset to 0x20. decodeBytes takes its table from emptyBytes, so
	 * whether it sees null or an array depends on whether this ran after class initialization.
	 */
	public static void initConstants()
	{
		emptyBytes = new byte[] {};
		baseOffset = 0x20;
	}

	/**
	 * Returns the byte size a read check should use for the given settings: the declared fileSize
	 * for a data file, 12 for a transaction MAC file and 0 for any other type. A null fileSetting
	 * fails with NullPointerException at the first field read, since nothing tests for null.
	 */
	public static int readDataGetFileSize(MFPDESFireFile.FileSettings fileSetting) {
		MFPDESFireFile.FileType fileType = fileSetting.fileType;
		if (fileType == MFPDESFireFile.FileType.DATA_FILE) {
			int flow = controlFlowNext + 105;
			controlFlow = flow % 128;
			if (flow % 2 != 0) {
				MFPDESFireFile.DataFileSettings dataSettings = (MFPDESFireFile.DataFileSettings) fileSetting;
				throw null;
			}
			// The cast relies on the fileType tag matching the object's class. A DATA_FILE tag on
			// another FileSettings subclass would raise ClassCastException here.
			return ((MFPDESFireFile.DataFileSettings) fileSetting).fileSize;
		}
		if (fileType == MFPDESFireFile.FileType.TRANSACTION_MAC_FILE) {
			controlFlowNext = (controlFlow + 113) % 128;
			// 12 is the same figure validateReadDataParamsWithFileSettings uses as the file size
			// for non-data files, so both places must change together.
			return 12;
		}
		// Any other type, VALUE_FILE or RECORD_FILE for instance, yields 0.
		return 0;
	}

	/**
	 * Scans accessRightsArray for a value outside the set 0 to 4, 14 and 15. The first such value
	 * causes one report carrying msg as detail, and the scan stops there. A null or empty array is
	 * accepted without a report. For example, in {0x01, 0x0E, 0x07} the 1 and 14 pass and the 7 is
	 * reported.
	 */
	public static void validateAccessRights(String msg, byte... accessRightsArray) {
		int flow = controlFlowNext;
		controlFlow = (flow + 91) % 128;
		if (accessRightsArray != null) {
			int next = flow + 9;
			controlFlow = next % 128;
			if (next % 2 != 0) {
				int length = accessRightsArray.length;
				int opaque = 52 / 0;
				if (length <= 0) {
					return;
				}
			} else if (accessRightsArray.length <= 0) {
				return;
			}
			flow += 71;
			controlFlow = flow % 128;
			int length;
			int index;
			if (flow % 2 != 0) {
				length = accessRightsArray.length;
				index = 1;
			} else {
				length = accessRightsArray.length;
				index = 0;
			}
			while (index < length) {
				byte accessRight = accessRightsArray[index];
				if (accessRight != 0 && accessRight != 1 && accessRight != 2 && accessRight != 3
						&& accessRight != 4 && accessRight != 14 && accessRight != 15) {
					// The three decode arguments here, as in every report below, come from a
					// constant combined with a framework call. Changing either part changes which
					// slice of encodedChars is decoded and how, so the message text depends on
					// both.
					int start = View.resolveSize(0, 0) + 943;
					char key = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
					int count = 19 - MotionEvent.axisFromString("");
					Object[] out = new Object[1];
					decodeString(start, key, count, out);
					// errorWithDetail gets both the decoded text and the caller's msg, so the
					// report carries the caller's context. Returning here means later bad bytes in
					// the same array go unreported.
					DebugLog.errorWithDetail(((String) out[0]).intern(), msg);
					return;
				}
				index++;
				controlFlow = (controlFlowNext + 113) % 128;
			}
		}
	}

	/**
	 * Rejects, with three distinct messages, a null id, an id whose length isn't 3, and the
	 * three-byte id 00 00 00. Other three-byte ids return without a report. {0x00, 0x00, 0x01} and
	 * {0x12, 0x34, 0x56} pass; {0x00, 0x00} fails on length.
	 */
	public static void validateAppIDForDeleteAppDESFireEV3(byte[] aid) {
		if (aid != null) {
			if (aid.length == 3) {
				if (aid[0] == 0 && aid[1] == 0) {
					int flow = controlFlowNext + 15;
					controlFlow = flow % 128;
					if (flow % 2 != 0 ? aid[3] == 0 : aid[2] == 0) {
						int start = 296 - ExpandableListView.getPackedPositionChild(0L);
						float maxVolume = AudioTrack.getMaxVolume();
						char key = (char) (9070 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
						int count = 32 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
						Object[] out = new Object[1];
						decodeString(start, key, count, out);
						DebugLog.error(((String) out[0]).intern());
						return;
					}
				}
				// Reached by a three-byte id whose first two bytes are not both zero, or whose
				// third byte is non-zero.
				int flow = controlFlowNext + 65;
				controlFlow = flow % 128;
				if (flow % 2 != 0) {
					throw null;
				}
				return;
			}
			// Wrong-length path: a two- or four-byte id lands here, before any byte is looked at.
			int start = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 259;
			char key = (char) (-1 - android.os.Process.getGidForName(""));
			int count = 38 - TextUtils.getOffsetBefore("", 0);
			Object[] out = new Object[1];
			decodeString(start, key, count, out);
			DebugLog.error(((String) out[0]).intern());
			return;
		}
		// Reached only for a null id.
		float length = PointF.length(0.0F, 0.0F);
		int start = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 218;
		float length1 = PointF.length(0.0F, 0.0F);
		char key = (char) (length1 > 0.0F ? 1 : length1 == 0.0F ? 0 : -1);
		int count = (ViewConfiguration.getWindowTouchSlop() >> 8) + 41;
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * Accepts keyNumber 0 to 5 (the upper bound is 4 in one counter-parity variant) together with
	 * a non-null keyData. pcdCapabilities is not inspected. The range test comes first, so
	 * keyNumber 9 with null keyData reports only the range message.
	 */
	public static void validateAuthenticateEV2FirstParams(int keyNumber, IKeyData keyData, byte[] pcdCapabilities) {
		int flow = (controlFlow + 111) % 128;
		controlFlowNext = flow;
		if (keyNumber >= 0) {
			flow += 75;
			int next = flow % 128;
			controlFlow = next;
			if (flow % 2 != 0 ? keyNumber <= 4 : keyNumber <= 5) {
				if (keyData != null) {
					next += 21;
					controlFlowNext = next % 128;
					if (next % 2 == 0) {
						throw null;
					}
					return;
				}
				// keyNumber was in range but keyData is null.
				int start = View.MeasureSpec.getMode(0) + 368;
				char key = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 61647);
				float length = PointF.length(0.0F, 0.0F);
				int count = 27 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
				Object[] out = new Object[1];
				decodeString(start, key, count, out);
				DebugLog.error(((String) out[0]).intern());
				return;
			}
		}
		// Reached for a negative keyNumber or one above the bound, whatever keyData holds.
		int start = 329 - View.resolveSize(0, 0);
		char key = (char) (ViewConfiguration.getTouchSlop() >> 8);
		float scrollFriction = ViewConfiguration.getScrollFriction();
		int count = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 38;
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * Same rule as validateAuthenticateEV2FirstParams without the capabilities argument: keyNumber
	 * 0 to 5 and keyData non-null. The range is tested first, so -1 gets the range message even
	 * when keyData is also null.
	 */
	public static void validateAuthenticateEV2NonFirst(int keyNumber, IKeyData keyData) {
		int flow = controlFlowNext;
		int next = flow + 41;
		controlFlow = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		if (keyNumber >= 0 && keyNumber <= 5) {
			if (keyData != null) {
				flow += 31;
				controlFlow = flow % 128;
				if (flow % 2 != 0) {
					throw null;
				}
				return;
			}
			int start = View.combineMeasuredStates(0, 0) + 368;
			char key = (char) (61647 - View.MeasureSpec.getMode(0));
			int count = 27 - Color.red(0);
			Object[] out = new Object[1];
			decodeString(start, key, count, out);
			DebugLog.error(((String) out[0]).intern());
			return;
		}
		int start = Color.argb(0, 0, 0, 0) + 329;
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		char key = (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
		int count = 39 - Gravity.getAbsoluteGravity(0, 0);
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * keyNumber must be 0 to 5 and keyData a non-empty array; randomA is not inspected. Null and
	 * zero-length keyData share one message. A keyNumber out of range gets another message and is
	 * tested first.
	 */
	public static void validateAuthenticateLRPFirstParams(int keyNumber, byte[] keyData, byte[] randomA) {
		int flow = (controlFlow + 3) % 128;
		controlFlowNext = flow;
		if (keyNumber >= 0) {
			flow += 53;
			int next = flow % 128;
			controlFlow = next;
			if (keyNumber <= 5) {
				if (keyData != null) {
					next += 45;
					controlFlowNext = next % 128;
					// Only a non-empty array returns here. Null and empty keys both drop through
					// to the shared key message below.
					if (keyData.length != 0) {
						return;
					}
				}
				int start = 367 - MotionEvent.axisFromString("");
				char key = (char) (61647 - (ViewConfiguration.getWindowTouchSlop() >> 8));
				int count = Color.green(0) + 27;
				Object[] out = new Object[1];
				decodeString(start, key, count, out);
				DebugLog.error(((String) out[0]).intern());
				return;
			}
		}
		float minVolume = AudioTrack.getMinVolume();
		int start = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 329;
		char key = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
		int count = 39 - (KeyEvent.getMaxKeyCode() >> 16);
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * Follow-up counterpart of validateAuthenticateLRPFirstParams: keyNumber 0 to 5, keyData
	 * non-null and non-empty, range tested before the key. keyNumber 6 gets the range message;
	 * keyNumber 2 with new byte[0] gets the key message.
	 */
	public static void validateAuthenticateLRPNonFirstParams(int keyNumber, byte[] keyData) {
		int flow = controlFlowNext + 77;
		int next = flow % 128;
		controlFlow = next;
		keyCheck: {
			if (flow % 2 != 0) {
				int opaque = 65 / 0;
				if (keyNumber < 0) {
					break keyCheck;
				}
			} else if (keyNumber < 0) {
				break keyCheck;
			}
			if (keyNumber <= 5) {
				if (keyData != null) {
					next += 107;
					int after = next % 128;
					controlFlowNext = after;
					if (next % 2 == 0) {
						int length = keyData.length;
						throw null;
					}
					if (keyData.length != 0) {
						after += 107;
						controlFlow = after % 128;
						return;
					}
				}
				int start = TextUtils.indexOf("", '0', 0, 0) + 369;
				long uptimeMillis = SystemClock.uptimeMillis();
				char key = (char) (61648 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
				long uptimeMillis1 = SystemClock.uptimeMillis();
				int count = 28 - (uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1);
				Object[] out = new Object[1];
				decodeString(start, key, count, out);
				DebugLog.error(((String) out[0]).intern());
				return;
			}
		}
		int start = 328 - TextUtils.indexOf("", '0');
		long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
		char key = (char) (-1 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
		int count = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 39;
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * Only an upper bound is enforced. Any blockNumber up to 255 passes, negatives included, and
	 * 256 or more is reported. So -1 and 255 pass and 256 is reported.
	 */
	public static void validateBlockNumber(int blockNumber) {
		int flow = controlFlowNext;
		controlFlow = (flow + 49) % 128;
		if (blockNumber <= 255) {
			flow += 125;
			controlFlow = flow % 128;
			if (flow % 2 != 0) {
				int opaque = 77 / 0;
			}
			return;
		}
		int start = 4698 - TextUtils.lastIndexOf("", '0');
		char key = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 31372);
		long elapsedRealtime = SystemClock.elapsedRealtime();
		int count = 21 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * Upper bound only: rootKeyNumber up to 7 passes (27 in the other parity variant), and
	 * negatives are not rejected. On failure the message is built in three parts, a decoded
	 * prefix, the number in decimal and a decoded suffix, so a rejected 9 shows up as the digit 9
	 * between the two decoded texts.
	 */
	public static void validateCARootKeyNumberForMifareDUOX(int rootKeyNumber) {
		int flow = controlFlow;
		int next = flow + 21;
		controlFlowNext = next % 128;
		if (next % 2 == 0 ? rootKeyNumber <= 27 : rootKeyNumber <= 7) {
			flow += 77;
			controlFlowNext = flow % 128;
			if (flow % 2 == 0) {
				throw null;
			}
			return;
		}
		StringBuilder sb = new StringBuilder();
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int start = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 4986;
		char key = (char) (-1 - TextUtils.indexOf("", '0'));
		int count = 24 - android.os.Process.getGidForName("");
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		// StringBuilder.append(int) writes the decimal form. LogFormatter.format then receives the
		// suffix text and the builder that holds prefix plus number.
		StringBuilder message = sb.append(((String) out[0]).intern()).append(rootKeyNumber);
		int suffixStart = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 5111;
		char suffixKey = (char) View.resolveSizeAndState(0, 0, 0);
		int suffixCount = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 38;
		Object[] suffixOut = new Object[1];
		decodeString(suffixStart, suffixKey, suffixCount, suffixOut);
		DebugLog.error(LogFormatter.format((String) suffixOut[0], message));
	}

	/**
	 * Key numbers 0 through 14 pass, and any value outside that range shares one report: 14
	 * passes, 15 and -1 are reported.
	 */
	public static void validateCardKeyNumber(int keyNumber) {
		int flow = (controlFlow + 21) % 128;
		controlFlowNext = flow;
		if (keyNumber >= 0) {
			flow += 73;
			controlFlow = flow % 128;
			if (keyNumber <= 14) {
				return;
			}
		}
		int start = (ViewConfiguration.getWindowTouchSlop() >> 8) + 4914;
		char key = (char) (TextUtils.getCapsMode("", 0, 0) + 53349);
		int count = 39 - TextUtils.getOffsetBefore("", 0);
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * readerID must be non-null and exactly 16 bytes. Null and any other length, 15 or 17 for
	 * instance, produce the same message.
	 */
	public static void validateCommitReaderIDParameter(byte[] readerID) {
		int flow = controlFlow + 47;
		int next = flow % 128;
		controlFlowNext = next;
		readerCheck: {
			if (flow % 2 == 0) {
				int opaque = 6 / 0;
				if (readerID == null) {
					break readerCheck;
				}
			} else if (readerID == null) {
				break readerCheck;
			}
			if (readerID.length == 16) {
				next += 41;
				controlFlow = next % 128;
				return;
			}
		}
		float length = PointF.length(0.0F, 0.0F);
		int start = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1114;
		char key = (char) (-1 - TextUtils.lastIndexOf("", '0'));
		int count = 29 - TextUtils.indexOf("", '0', 0, 0);
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * Rejects null and CommunicationMode.Unknown with one shared message. Any other constant of
	 * the enum passes.
	 */
	public static void validateCommunicationMode(MFPCard.CommunicationMode communicationMode) {
		int flow = controlFlow;
		controlFlowNext = (flow + 37) % 128;
		if (communicationMode != null) {
			flow += 87;
			controlFlowNext = flow % 128;
			if (communicationMode != MFPCard.CommunicationMode.Unknown) {
				return;
			}
		}
		int start = 1072 - ExpandableListView.getPackedPositionType(0L);
		char key = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
		int count = 41 - MotionEvent.axisFromString("");
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

	/**
	 * Checks four things, stopping at the first failure: the key settings report an ISO file
	 * identifier, fileIdentifier is non-null, fileIdentifier is two bytes long, and
	 * filterParameters, when present, is at most 16 bytes. A null filterParameters returns with no
	 * report; 17 filter bytes are reported and 16 are not. A null applicationKeySettings throws
	 * NullPointerException on its first call, since it is used before any null test.
	 */
	public static void validateCreateMISmartApplicationParameters(EV3ApplicationKeySettings applicationKeySettings,
			byte[] fileIdentifier, byte[] filterParameters) {
		controlFlow = (controlFlowNext + 33) % 128;
		if (applicationKeySettings.isIsoFileIdentifierPresent()) {
			if (fileIdentifier != null) {
				if (fileIdentifier.length == 2) {
					if (filterParameters != null) {
						controlFlowNext = (controlFlow + 69) % 128;
						if (filterParameters.length <= 16) {
							return;
						}
						int start = (ViewConfiguration.getLongPressTimeout() >> 16) + 138;
						char key = (char) (30233 - (ViewConfiguration.getScrollBarSize() >> 8));
						int count = 53 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
						Object[] out = new Object[1];
						decodeString(start, key, count, out);
						DebugLog.error(((String) out[0]).intern());
					}
					// Also reached when filterParameters is null, which counts as acceptable.
					return;
				}
				int start = 94 - Color.red(0);
				char key = (char) Color.alpha(0);
				int count = Drawable.resolveOpacity(0, 0) + 44;
				Object[] out = new Object[1];
				decodeString(start, key, count, out);
				DebugLog.error(((String) out[0]).intern());
				return;
			}
			int start = -16777150 - Color.rgb(0, 0, 0);
			char key = (char) (Color.rgb(0, 0, 0) + 16837550);
			int count = 28 - View.resolveSize(0, 0);
			Object[] out = new Object[1];
			decodeString(start, key, count, out);
			DebugLog.error(((String) out[0]).intern());
			return;
		}
		// Reached when isIsoFileIdentifierPresent() returns false. Neither array is looked at in
		// that case.
		float length = PointF.length(0.0F, 0.0F);
		int start = length > 0.0F ? 1 : length == 0.0F ? 0 : -1;
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		char key = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 59942);
		int count = 66 - TextUtils.getCapsMode("", 0, 0);
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}
    // Counters that drive the opaque branch conditions below.
    private static int branchCounter;
    private static int checkCounter;

    /**
     * Calls validateFileNumber first and continues after it returns. It then checks, in order,
     * that the settings are non-null, that their communication mode is set, that key is 16 bytes
     * and that the write-access value is 15. The first failed step reports and returns. A null key
     * throws NullPointerException at the length test. For example, fileNumber 40 with otherwise
     * valid arguments logs the file-number message and then returns without another report.
     */
    public static void validateCreateTMACParams(int fileNumber,
                                                MFPDESFireFile.TransactionMACFileSettings mfpdesFireFileSettings,
                                                byte[] key) {
        int step = checkCounter + 97;
        branchCounter = step % 128;
        missingSettings: {
            if (step % 2 != 0) {
                validateFileNumber(fileNumber);
                int trap = 39 / 0;
                if (mfpdesFireFileSettings == null) {
                    break missingSettings;
                }
            } else {
                validateFileNumber(fileNumber);
                if (mfpdesFireFileSettings == null) {
                    break missingSettings;
                }
            }
            if (mfpdesFireFileSettings.getCommunicationMode() != null) {
                if (key.length == 16) {
                    // 15 is the only write-access value accepted; 14 or 0 reach the message below.
                    if (mfpdesFireFileSettings.getWriteAccess() == 15) {
                        int next = checkCounter + 63;
                        branchCounter = next % 128;
                        if (next % 2 != 0) {
                            throw null;
                        }
                        return;
                    }
                    int offset = ExpandableListView.getPackedPositionType(0L) + 801;
                    char seed = (char) View.MeasureSpec.getSize(0);
                    int length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 28;
                    Object[] decoded = new Object[1];
                    decodeString(offset, seed, length, decoded);
                    DebugLog.log(((String) decoded[0]).intern());
                    return;
                }
                // Reached when key exists but is not exactly 16 bytes; 24- and 32-byte keys land
                // here too.
                int offset = 767 - (byte) KeyEvent.getModifierMetaStateMask();
                char seed = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                int length = (ViewConfiguration.getPressedStateDuration() >> 16) + 33;
                Object[] decoded = new Object[1];
                decodeString(offset, seed, length, decoded);
                DebugLog.log(((String) decoded[0]).intern());
                return;
            }
            // Reached when the settings exist but report a null communication mode.
            int offset = 532 - KeyEvent.keyCodeFromString("");
            char seed = (char) (View.resolveSize(0, 0) + 49533);
            int length = 84 - AndroidCharacter.getMirror('0');
            Object[] decoded = new Object[1];
            decodeString(offset, seed, length, decoded);
            DebugLog.log(((String) decoded[0]).intern());
            return;
        }
        // Reached only when mfpdesFireFileSettings is null; the file-number check has already run
        // by this point.
        int offset = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 737;
        char seed = (char) TextUtils.getTrimmedLength("");
        int length = (byte) KeyEvent.getModifierMetaStateMask() + 32;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Accepts only settings whose fileType field is DATA_FILE. A null argument throws
     * NullPointerException at the field read instead of being reported.
     */
    public static void validateDataFileType(MFPDESFireFile.FileSettings fileSettings) {
        branchCounter = (checkCounter + 113) % 128;
        if (fileSettings.fileType == MFPDESFireFile.FileType.DATA_FILE) {
            int step = checkCounter + 123;
            branchCounter = step % 128;
            if (step % 2 != 0) {
                int trap = 76 / 0;
            }
            return;
        }
        int offset = 1639 - TextUtils.getCapsMode("", 0, 0);
        char seed = (char) (Color.argb(0, 0, 0, 0) + 52111);
        int length = Color.alpha(0) + 17;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Passes only when newSettings.type is EV3FileType.Value. Other types get one message, and
     * null settings throw at the field read.
     */
    public static void validateEV3CValueFileType(DESFireEV3CFile.EV3CFileSettings newSettings) {
        branchCounter = (checkCounter + 103) % 128;
        if (newSettings.type == DESFireEV3File.EV3FileType.Value) {
            checkCounter = (branchCounter + 47) % 128;
            return;
        }
        float complexToFloat = TypedValue.complexToFloat(0);
        int offset = 4146 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        char seed = (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
        int length = 44 - (android.os.Process.myTid() >> 22);
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Null and empty data are reported with two different messages. Any array holding at least one
     * byte passes.
     */
    public static void validateDataForRecordFile(byte[] data) {
        int counter = checkCounter;
        int step = counter + 109;
        branchCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        if (data != null) {
            if (data.length != 0) {
                counter += 103;
                branchCounter = counter % 128;
                return;
            }
            // The array exists but has length 0.
            int offset = 4213 - TextUtils.getCapsMode("", 0, 0);
            char seed = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
            int length = (KeyEvent.getMaxKeyCode() >> 16) + 39;
            Object[] decoded = new Object[1];
            decodeString(offset, seed, length, decoded);
            DebugLog.log(((String) decoded[0]).intern());
            return;
        }
        int offset = 4190 - Color.red(0);
        char seed = (char) (3203 - ExpandableListView.getPackedPositionType(0L));
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int length = 24 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Upper bound only: fileNumber up to 31 passes in one counter-parity variant and up to 89 in
     * the other. Negative numbers are not rejected.
     */
    public static void validateFileNumberForMFCMapping(int fileNumber) {
        int counter = checkCounter;
        int step = counter + 57;
        branchCounter = step % 128;
        if (step % 2 != 0 ? fileNumber <= 89 : fileNumber <= 31) {
            counter += 7;
            branchCounter = counter % 128;
            if (counter % 2 != 0) {
                int trap = 74 / 0;
            }
            return;
        }
        int offset = TextUtils.getTrimmedLength("") + 4719;
        char seed = (char) (47743 - (ViewConfiguration.getFadingEdgeLength() >> 16));
        int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 36;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Accepts one- or two-byte identifiers. Null, empty and arrays of three bytes or more share
     * one message.
     */
    public static void validateFileIdentifier(byte[] fileIdentifier) {
        int counter = checkCounter;
        branchCounter = (counter + 77) % 128;
        if (fileIdentifier != null && fileIdentifier.length != 0
                && fileIdentifier.length <= 2) {
            counter += 39;
            branchCounter = counter % 128;
            if (counter % 2 != 0) {
                throw null;
            }
            return;
        }
        int offset = 1617 - KeyEvent.getDeadChar(0, 0);
        char seed = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
        int length = View.MeasureSpec.getSize(0) + 22;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * A DF name of 1 to 16 bytes passes; null, empty and names of 17 bytes or more get one
     * message. Unlike validateSetConfigDFNameAndISOFileID, an empty name is rejected here.
     */
    public static void validateFileDFName(byte[] fileDFName) {
        if (fileDFName != null && fileDFName.length != 0) {
            int counter = (checkCounter + 105) % 128;
            branchCounter = counter;
            if (fileDFName.length <= 16) {
                counter += 95;
                checkCounter = counter % 128;
                return;
            }
        }
        int offset = (android.os.Process.myTid() >> 22) + 395;
        char seed = (char) TextUtils.indexOf("", "");
        int length = 63 - TextUtils.indexOf("", "", 0);
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * File numbers 0 to 31 pass and anything else gets one message. validateCreateTMACParams and
     * validateSetValueConfigParams call this before their own checks and carry on after it
     * returns.
     */
    public static void validateFileNumber(int fileNumber) {
        int counter = branchCounter;
        checkCounter = (counter + 13) % 128;
        if (fileNumber >= 0) {
            counter += 11;
            checkCounter = counter % 128;
            if (fileNumber <= 31) {
                return;
            }
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int offset = 830 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        char seed = (char) (28552 - Color.argb(0, 0, 0, 0));
        int length = 32 - (ViewConfiguration.getScrollBarSize() >> 8);
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Only the sign is checked. Any fileNumber of 0 or more passes, so 200 passes here even though
     * validateFileNumber would report it.
     */
    public static void validateFileNumberForDESFire(int fileNumber) {
        int counter = (branchCounter + 11) % 128;
        checkCounter = counter;
        if (fileNumber >= 0) {
            counter += 47;
            branchCounter = counter % 128;
            return;
        }
        int offset = (ViewConfiguration.getEdgeSlop() >> 16) + 829;
        char seed = (char) (ExpandableListView.getPackedPositionGroup(0L) + 28552);
        int length = 31 - android.os.Process.getGidForName("");
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Upper bound only: filId up to 31 passes, negatives included, and 32 or more is reported.
     */
    public static void validateFileNumberForRecordFile(int filId) {
        int counter = (checkCounter + 35) % 128;
        branchCounter = counter;
        if (filId <= 31) {
            counter += 123;
            checkCounter = counter % 128;
            if (counter % 2 == 0) {
                int trap = 99 / 0;
            }
            return;
        }
        int offset = KeyEvent.getDeadChar(0, 0) + 3381;
        char seed = (char) TextUtils.getOffsetAfter("", 0);
        int length = (android.os.Process.myPid() >> 22) + 63;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Compares only the low seven bits of fileNumber with 0x1F (the other parity variant masks
     * with 0x78 and compares with 0x2B), so the top bit of a byte-sized number is ignored. 0x85
     * masks to 0x05 and passes, 0x20 stays 0x20 and is reported, and -1 masks to 0x7F and is
     * reported.
     */
    public static void validateFileNumberRangeForDESFire(int fileNumber) {
        int step = branchCounter + 115;
        int counter = step % 128;
        checkCounter = counter;
        if (step % 2 == 0 ? (fileNumber & 0x78) <= 0x2B : (fileNumber & 0x7F) <= 0x1F) {
            counter += 3;
            branchCounter = counter % 128;
            if (counter % 2 != 0) {
                throw null;
            }
            return;
        }
        int offset = 3380 - TextUtils.indexOf("", '0', 0, 0);
        char seed = (char) TextUtils.indexOf("", "", 0);
        int length = AndroidCharacter.getMirror('0') + 15;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

    /**
     * Checks a two-pair renaming request in a fixed order and reports only the first problem
     * found. The first old and new numbers must both be set (not -1) and lie in 0 to 31. The
     * second pair must be both -1 or both in 0 to 31. Each new ID, when given, must be two bytes
     * and neither 00 00 nor FF FF. A second new ID needs a first one, and a first new ID with a
     * set second pair needs a second new ID. Example: first pair 1 to 5, second pair -1/-1, no
     * IDs, passes.
     */
    public static void validateFileRenamingConfiguration(
            FileRenamingConfigurationStructure fileRenamingConfigurationStructure) {

        if (fileRenamingConfigurationStructure != null) {
            invalidFirstPair: {
                // True only when the first old and new numbers are both -1 or both something other
                // than -1. Mixing one -1 with a real number skips to the first-pair message near
                // the end of the method.
                if ((fileRenamingConfigurationStructure.getFirstFileOldNumber() != -1
                        || fileRenamingConfigurationStructure.getFirstFileNewNumber() == -1)
                        && (fileRenamingConfigurationStructure.getFirstFileNewNumber() != -1
                        || fileRenamingConfigurationStructure.getFirstFileOldNumber() == -1)) {
                    // Both numbers being -1 is sent to the same message as a mixed pair, so a
                    // first pair is mandatory.
                    if (fileRenamingConfigurationStructure.getFirstFileNewNumber() == -1) {
                        branchCounter = (checkCounter + 57) % 128;
                        if (fileRenamingConfigurationStructure.getFirstFileOldNumber() == -1) {
                            break invalidFirstPair;
                        }
                    }
                    // A first old number outside 0 to 31, such as 40 or -5, falls through to the
                    // old-number message after this block.
                    if (fileRenamingConfigurationStructure.getFirstFileOldNumber() >= 0) {
                        branchCounter = (checkCounter + 55) % 128;
                        if (fileRenamingConfigurationStructure.getFirstFileOldNumber() <= 0x1F) {
                            // A first new number outside 0 to 31 lands on the new-number message.
                            if (fileRenamingConfigurationStructure.getFirstFileNewNumber() >= 0
                                    && fileRenamingConfigurationStructure.getFirstFileNewNumber() <= 0x1F) {
                                invalidSecondPair: {
                                    // False when the second old number is -1 but the new one is
                                    // set; that case skips the whole block to the second-pair
                                    // message.
                                    if (fileRenamingConfigurationStructure.getSecondFileOldNumber() != -1
                                            || fileRenamingConfigurationStructure.getSecondFileNewNumber() == -1) {
                                        // The reverse mix, new -1 with old set, breaks out to the
                                        // same second-pair message, so the two values must be -1
                                        // together or set together.
                                        if (fileRenamingConfigurationStructure.getSecondFileNewNumber() == -1) {
                                            branchCounter = (checkCounter + 75) % 128;
                                            if (fileRenamingConfigurationStructure.getSecondFileOldNumber() != -1) {
                                                break invalidSecondPair;
                                            }
                                        }
                                        // -1 marks an unused second pair and is skipped; any other
                                        // old value must be 0 to 31.
                                        if (fileRenamingConfigurationStructure.getSecondFileOldNumber() != -1
                                                && (fileRenamingConfigurationStructure.getSecondFileOldNumber() < 0
                                                || fileRenamingConfigurationStructure.getSecondFileOldNumber() > 0x1F)) {
                                            int offset = 1990 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                            char seed = (char) (20432
                                                    - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                            float pointLength = PointF.length(0.0F, 0.0F);
                                            int length = 44 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                                            Object[] decoded = new Object[1];
                                            decodeString(offset, seed, length, decoded);
                                            DebugLog.log(((String) decoded[0]).intern());
                                            return;
                                        }
                                        // Same range rule for the second new number, with -1 again
                                        // meaning unused.
                                        if (fileRenamingConfigurationStructure.getSecondFileNewNumber() != -1) {
                                            checkCounter = (branchCounter + 37) % 128;
                                            if (fileRenamingConfigurationStructure.getSecondFileNewNumber() < 0
                                                    || fileRenamingConfigurationStructure
                                                    .getSecondFileNewNumber() > 0x1F) {
                                                int offset = KeyEvent.keyCodeFromString("") + 2034;
                                                char seed = (char) ((android.os.Process.myPid() >> 22) + 10130);
                                                int length = 43 - ExpandableListView.getPackedPositionChild(0L);
                                                Object[] decoded = new Object[1];
                                                decodeString(offset, seed, length, decoded);
                                                DebugLog.log(((String) decoded[0]).intern());
                                                return;
                                            }
                                        }
                                        // Length is tested before the value rule below, so a
                                        // three-byte first new ID is reported here and never
                                        // reaches the 00 00 / FF FF test.
                                        if (fileRenamingConfigurationStructure.getFirstFileNewID() != null) {
                                            branchCounter = (checkCounter + 79) % 128;
                                            if (fileRenamingConfigurationStructure.getFirstFileNewID().length != 2) {
                                                int offset = 2078 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                                float minVolume = AudioTrack.getMinVolume();
                                                char seed = (char) (1094
                                                        - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                                                float maxVolume = AudioTrack.getMaxVolume();
                                                int length = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 75;
                                                Object[] decoded = new Object[1];
                                                decodeString(offset, seed, length, decoded);
                                                DebugLog.log(((String) decoded[0]).intern());
                                                return;
                                            }
                                        }
                                        validFirstId: {
                                            if (fileRenamingConfigurationStructure.getFirstFileNewID() != null) {
                                                // A first new ID equal to 00 00 or FF FF reaches the
                                                // message below. The empty-array comparisons cannot
                                                // match here, because a non-null ID that got this
                                                // far has two bytes.
                                                if (!Arrays.equals(fileRenamingConfigurationStructure
                                                        .getFirstFileNewID(), new byte[] { 0x00, 0x00 })
                                                        && !Arrays.equals(fileRenamingConfigurationStructure
                                                        .getFirstFileNewID(), new byte[] {})) {
                                                    checkCounter = (branchCounter + 113) % 128;
                                                    if (!Arrays.equals(fileRenamingConfigurationStructure
                                                            .getFirstFileNewID(), new byte[] {})
                                                            && !Arrays.equals(fileRenamingConfigurationStructure
                                                            .getFirstFileNewID(), new byte[] { (byte) 0xFF,
                                                            (byte) 0xFF })) {
                                                        break validFirstId;
                                                    }
                                                }
                                                int offset = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 2154;
                                                long packedPositionForChild = ExpandableListView
                                                        .getPackedPositionForChild(0, 0);
                                                char seed = (char) ((packedPositionForChild < 0L ? -1
                                                        : packedPositionForChild == 0L ? 0 : 1) + 51994);
                                                int length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 65;
                                                Object[] decoded = new Object[1];
                                                decodeString(offset, seed, length, decoded);
                                                DebugLog.log(((String) decoded[0]).intern());
                                                return;
                                            }
                                        }
                                        // A second new ID without a first one is reported.
                                        if (fileRenamingConfigurationStructure.getSecondFileNewID() != null) {
                                            int step = checkCounter + 119;
                                            branchCounter = step % 128;
                                            if (step % 2 != 0) {
                                                fileRenamingConfigurationStructure.getFirstFileNewID();
                                                throw null;
                                            }
                                            if (fileRenamingConfigurationStructure.getFirstFileNewID() == null) {
                                                int offset = 2218 - ExpandableListView.getPackedPositionChild(0L);
                                                char seed = (char) (15256
                                                        - (ViewConfiguration.getScrollBarSize() >> 8));
                                                long packedPositionForGroup = ExpandableListView
                                                        .getPackedPositionForGroup(0);
                                                int length = 70 - (packedPositionForGroup < 0L ? -1
                                                        : packedPositionForGroup == 0L ? 0 : 1);
                                                Object[] decoded = new Object[1];
                                                decodeString(offset, seed, length, decoded);
                                                DebugLog.log(((String) decoded[0]).intern());
                                                return;
                                            }
                                        }
                                        // With a first new ID and a fully set second pair, the
                                        // second new ID becomes required.
                                        if (fileRenamingConfigurationStructure.getFirstFileNewID() != null
                                                && fileRenamingConfigurationStructure.getSecondFileOldNumber() != -1
                                                && fileRenamingConfigurationStructure.getSecondFileNewNumber() != -1
                                                && fileRenamingConfigurationStructure.getSecondFileNewID() == null) {
                                            int offset = 2219 - (ViewConfiguration.getPressedStateDuration() >> 16);
                                            char seed = (char) (Drawable.resolveOpacity(0, 0) + 15256);
                                            int length = 70 - (ViewConfiguration.getEdgeSlop() >> 16);
                                            Object[] decoded = new Object[1];
                                            decodeString(offset, seed, length, decoded);
                                            DebugLog.log(((String) decoded[0]).intern());
                                            return;
                                        }
                                        // The second new ID has its own length message, checked
                                        // before its value.
                                        if (fileRenamingConfigurationStructure.getSecondFileNewID() != null
                                                && fileRenamingConfigurationStructure.getSecondFileNewID().length != 2) {
                                            float maxVolume = AudioTrack.getMaxVolume();
                                            int offset = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 2288;
                                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                            char seed = (char) ((complexToFraction > 0.0F ? 1
                                                    : complexToFraction == 0.0F ? 0 : -1) + 53100);
                                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                            int length = (elapsedCpuTime < 0L ? -1
                                                    : elapsedCpuTime == 0L ? 0 : 1) + 76;
                                            Object[] decoded = new Object[1];
                                            decodeString(offset, seed, length, decoded);
                                            DebugLog.log(((String) decoded[0]).intern());
                                            return;
                                        }
                                        // Same value rule as for the first ID: 00 00 and FF FF are
                                        // reported, and any other two bytes return with no report.
                                        if (fileRenamingConfigurationStructure.getSecondFileNewID() != null) {
                                            if (!Arrays.equals(fileRenamingConfigurationStructure
                                                    .getSecondFileNewID(), new byte[] { 0x00, 0x00 })
                                                    && !Arrays.equals(fileRenamingConfigurationStructure
                                                    .getSecondFileNewID(), new byte[] {})) {
                                                int step = checkCounter + 7;
                                                branchCounter = step % 128;
                                                if (step % 2 != 0) {
                                                    Arrays.equals(fileRenamingConfigurationStructure
                                                            .getSecondFileNewID(), new byte[] {});
                                                    throw null;
                                                }
                                                if (!Arrays.equals(fileRenamingConfigurationStructure
                                                        .getSecondFileNewID(), new byte[] {})
                                                        && !Arrays.equals(fileRenamingConfigurationStructure
                                                        .getSecondFileNewID(), new byte[] { (byte) 0xFF,
                                                        (byte) 0xFF })) {
                                                    checkCounter = (branchCounter + 77) % 128;
                                                    return;
                                                }
                                            }
                                            int offset = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 2366;
                                            char seed = (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16)
                                                    + 64565);
                                            int length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 66;
                                            Object[] decoded = new Object[1];
                                            decodeString(offset, seed, length, decoded);
                                            DebugLog.log(((String) decoded[0]).intern());
                                            return;
                                        }
                                        // Reached when no second new ID was given and every
                                        // earlier test held.
                                        checkCounter = (branchCounter + 77) % 128;
                                        return;
                                    }
                                }
                                float maxVolume = AudioTrack.getMaxVolume();
                                int offset = 1917 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                                char seed = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                                int length = 74 - View.resolveSizeAndState(0, 0, 0);
                                Object[] decoded = new Object[1];
                                decodeString(offset, seed, length, decoded);
                                DebugLog.log(((String) decoded[0]).intern());
                                return;
                            }
                            int offset = 1873 - Drawable.resolveOpacity(0, 0);
                            char seed = (char) TextUtils.getTrimmedLength("");
                            int length = (ViewConfiguration.getScrollBarSize() >> 8) + 43;
                            Object[] decoded = new Object[1];
                            decodeString(offset, seed, length, decoded);
                            DebugLog.log(((String) decoded[0]).intern());
                            return;
                        }
                    }
                    int offset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1830;
                    char seed = (char) (TextUtils.indexOf("", '0', 0, 0) + 7022);
                    int length = 42 - TextUtils.indexOf("", '0');
                    Object[] decoded = new Object[1];
                    decodeString(offset, seed, length, decoded);
                    DebugLog.log(((String) decoded[0]).intern());
                    return;
                }
            }
            int offset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 1757;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            char seed = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 7556);
            int length = 73 - (ViewConfiguration.getLongPressTimeout() >> 16);
            Object[] decoded = new Object[1];
            decodeString(offset, seed, length, decoded);
            DebugLog.log(((String) decoded[0]).intern());
            return;
        }
        // Reached only for a null structure.
        int offset = TextUtils.getOffsetBefore("", 0) + 1706;
        char seed = (char) (KeyEvent.keyCodeFromString("") + 21041);
        int length = (ViewConfiguration.getScrollBarSize() >> 8) + 51;
        Object[] decoded = new Object[1];
        decodeString(offset, seed, length, decoded);
        DebugLog.log(((String) decoded[0]).intern());
    }

	/**
	 * Null check only. A non-null structure passes without any of its fields being read, unlike
	 * validateFileRenamingConfiguration.
	 */
	public static void validateFileRenamingConfigurationStructure(FileRenamingConfigurationStructure structure) {
		int counter = (Base64 + 65) % 128;
		AndroidApduHandler = counter;
		if (structure != null) {
			counter += 91;
			Base64 = counter % 128;
			if (counter % 2 == 0) {
				int trap = 79 / 0;
			}
			return;
		}
		// Decode the error message and report it
		int offset = Color.blue(0) + 3233;
		char key = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
		int count = 56 - Color.red(0);
		Object[] result = new Object[1];
		decodeString(offset, key, count, result);
		DebugLog.log(((String) result[0]).intern());
	}

	/**
	 * Null settings are reported; with SDM disabled, no further checks run. Otherwise the SDM
	 * access rights must be exactly two bytes, and the nibbles of the second byte decide which
	 * three-byte offsets are required. High nibble 14 needs the UID offset when UID mirroring is
	 * on, and the read-counter offset when the read counter is on. High nibble 0 to 4 needs the
	 * PICC data offset. A low nibble other than 15 needs the MAC input offset and, with file-data
	 * encryption, the encryption offset, encryption length and MAC offset. An enabled read-counter
	 * limit needs a three-byte limit.
	 */
	public static void validateFileSettings(NTAG424DNAFileSettings ntag424DNAFileSettings) {
		if (ntag424DNAFileSettings != null) {
			if (ntag424DNAFileSettings.isSDMEnabled()) {
				if (ntag424DNAFileSettings.getSdmAccessRights() != null && ntag424DNAFileSettings.getSdmAccessRights().length == 2) {
					// The byte is sign-extended before the shift, and the mask removes the
					// extension. For 0xE2: the byte is -30, -30 >> 4 is -2, and -2 & 0xF is 14. So
					// sDMMetaReadPermission is always 0 to 15.
					byte sDMMetaReadPermission = (byte) (ntag424DNAFileSettings.getSdmAccessRights()[1] >> 4 & 0xf);
					uidCheck: {
						// UID mirroring only matters when the meta-read nibble is 14; with any
						// other value a missing UID offset is not reported.
						if (sDMMetaReadPermission == 14 && ntag424DNAFileSettings.isUIDMirroringEnabled()) {
							if (ntag424DNAFileSettings.getUidOffset() != null) {
								AndroidApduHandler = (Base64 + 5) % 128;
								if (ntag424DNAFileSettings.getUidOffset().length == 3) {
									break uidCheck;
								}
							}
							long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
							int offset = 2671 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
							char key = (char) (View.MeasureSpec.getSize(0) + 29029);
							long uptimeMillis = SystemClock.uptimeMillis();
							int count = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 49;
							Object[] result = new Object[1];
							decodeString(offset, key, count, result);
							DebugLog.log(((String) result[0]).intern());
							return;
						}
					}
					readCounterCheck: {
						if (sDMMetaReadPermission == 14 && ntag424DNAFileSettings.isSDMReadCounterEnabled()) {
							int counter = AndroidApduHandler + 47;
							Base64 = counter % 128;
							readCounterOffsetInvalid: {
								if (counter % 2 == 0) {
									byte[] sdmReadCounterOffset = ntag424DNAFileSettings.getSdmReadCounterOffset();
									int trap = 50 / 0;
									if (sdmReadCounterOffset == null) {
										break readCounterOffsetInvalid;
									}
								} else if (ntag424DNAFileSettings.getSdmReadCounterOffset() == null) {
									break readCounterOffsetInvalid;
								}
								// A three-byte read-counter offset skips the message; null or any
								// other length is reported.
								if (ntag424DNAFileSettings.getSdmReadCounterOffset().length == 3) {
									break readCounterCheck;
								}
							}
							int offset = 2719 - android.os.Process.getGidForName("");
							char key = (char) (android.os.Process.myTid() >> 22);
							int count = 63 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
							Object[] result = new Object[1];
							decodeString(offset, key, count, result);
							DebugLog.log(((String) result[0]).intern());
							return;
						}
					}
					// sDMMetaReadPermission is already 0 to 15 after the mask, so the >= 0 test
					// always holds and only the <= 4 bound decides whether the PICC data offset is
					// required.
					if (sDMMetaReadPermission >= 0 && sDMMetaReadPermission <= 4
							&& (ntag424DNAFileSettings.getPiccDataOffset() == null || ntag424DNAFileSettings.getPiccDataOffset().length != 3)) {
						long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
						int offset = 2783 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
						char key = (char) (ImageFormat.getBitsPerPixel(0) + 1);
						float minVolume = AudioTrack.getMinVolume();
						int count = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 51;
						Object[] result = new Object[1];
						decodeString(offset, key, count, result);
						DebugLog.log(((String) result[0]).intern());
						return;
					}
					macCheck: {
						// Low nibble of the same byte. A value of 15 skips every MAC and
						// encryption check and goes straight to the read-counter limit. For 0xE2
						// the low nibble is 2, so the checks run.
						if ((byte) (ntag424DNAFileSettings.getSdmAccessRights()[1] & 0xf) != 15) {
							AndroidApduHandler = (Base64 + 61) % 128;
							if (ntag424DNAFileSettings.getSdmMacInputOffset() == null || ntag424DNAFileSettings.getSdmMacInputOffset().length != 3) {
								int offset = 2834 - (ViewConfiguration.getTapTimeout() >> 16);
								char key = (char) (16317 - (ViewConfiguration.getFadingEdgeLength() >> 16));
								float scrollFriction = ViewConfiguration.getScrollFriction();
								int count = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 59;
								Object[] result = new Object[1];
								decodeString(offset, key, count, result);
								DebugLog.log(((String) result[0]).intern());
								return;
							}
							// With encryption off, a valid MAC input offset is enough and control
							// continues at the limit test.
							if (ntag424DNAFileSettings.isSDMEncryptFileDataEnabled()) {
								if (ntag424DNAFileSettings.getSdmEncryptionOffset() != null) {
									int counter = AndroidApduHandler + 77;
									Base64 = counter % 128;
									// In the main variant all three encryption fields must be
									// three bytes; the offset is tested first, then the length,
									// then the MAC offset.
									if (counter % 2 == 0 ? ntag424DNAFileSettings.getSdmEncryptionOffset().length == 5
											: ntag424DNAFileSettings.getSdmEncryptionOffset().length == 3) {
										if (ntag424DNAFileSettings.getSdmEncryptionLength() != null
												&& ntag424DNAFileSettings.getSdmEncryptionLength().length == 3) {
											if (ntag424DNAFileSettings.getSdmMacOffset() != null) {
												int macCounter = AndroidApduHandler + 85;
												Base64 = macCounter % 128;
												if (macCounter % 2 == 0 ? ntag424DNAFileSettings.getSdmMacOffset().length == 2
														: ntag424DNAFileSettings.getSdmMacOffset().length == 3) {
													break macCheck;
												}
											}
											int offset = 3028 - View.resolveSizeAndState(0, 0, 0);
											char key = (char) (17100 - View.MeasureSpec.makeMeasureSpec(0, 0));
											int count = View.resolveSize(0, 0) + 54;
											Object[] result = new Object[1];
											decodeString(offset, key, count, result);
											DebugLog.log(((String) result[0]).intern());
											return;
										}
										long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
										int offset = (packedPositionForGroup < 0L ? -1
												: packedPositionForGroup == 0L ? 0 : 1) + 2961;
										char key = (char) (TextUtils.getTrimmedLength("") + 37689);
										int count = 67 - Color.red(0);
										Object[] result = new Object[1];
										decodeString(offset, key, count, result);
										DebugLog.log(((String) result[0]).intern());
										return;
									}
								}
								long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
								int offset = 2895
										- (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
								char key = (char) (18397 - ExpandableListView.getPackedPositionType(0L));
								int count = Drawable.resolveOpacity(0, 0) + 67;
								Object[] result = new Object[1];
								decodeString(offset, key, count, result);
								DebugLog.log(((String) result[0]).intern());
								return;
							}
						}
					}
					// Last rule. Passing it, or having the limit disabled, returns with no report.
					if (ntag424DNAFileSettings.isSDMReadCounterLimitEnabled()) {
						if (ntag424DNAFileSettings.getSdmReadCounterLimit() != null) {
							AndroidApduHandler = (Base64 + 87) % 128;
							if (ntag424DNAFileSettings.getSdmReadCounterLimit().length == 3) {
								return;
							}
						}
						int offset = (ViewConfiguration.getFadingEdgeLength() >> 16) + 3082;
						char key = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
						int count = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 62;
						Object[] result = new Object[1];
						decodeString(offset, key, count, result);
						DebugLog.log(((String) result[0]).intern());
						return;
					}
				} else {
					// Access rights that are null or not exactly two bytes end here, before any
					// nibble is read.
					float scrollFriction = ViewConfiguration.getScrollFriction();
					int offset = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 2614;
					float complexToFloat = TypedValue.complexToFloat(0);
					char key = (char) (15029 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
					float complexToFloat1 = TypedValue.complexToFloat(0);
					int count = (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1) + 55;
					Object[] result = new Object[1];
					decodeString(offset, key, count, result);
					DebugLog.log(((String) result[0]).intern());
				}
			}
			// Reached after all SDM checks and also directly when SDM is disabled.
			return;
		}
		// Reached only for null settings.
		int offset = 2581 - View.MeasureSpec.getMode(0);
		char key = (char) (MotionEvent.axisFromString("") + 1);
		float complexToFloat = TypedValue.complexToFloat(0);
		int count = 34 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
		Object[] result = new Object[1];
		decodeString(offset, key, count, result);
		DebugLog.log(((String) result[0]).intern());
	}

	/**
	 * Applies the SDM offset rules of validateFileSettings(NTAG424DNAFileSettings) to EV3
	 * settings, but only when their type is DataStandard. Any other type returns with no report,
	 * and null settings are reported. The DataStandard case casts to StdEV3DataFileSettings, so
	 * settings tagged DataStandard must be of that class or a ClassCastException results.
	 */
	public static void validateFileSettingsForDESFire(DESFireEV3File.EV3FileSettings eV3FileSettings) {
		if (eV3FileSettings != null) {
			if (eV3FileSettings.type == DESFireEV3File.EV3FileType.DataStandard) {
				DESFireEV3File.StdEV3DataFileSettings stdEV3DataFileSettings = (DESFireEV3File.StdEV3DataFileSettings) eV3FileSettings;
				if (stdEV3DataFileSettings.isSDMEnabled()) {
					if (stdEV3DataFileSettings.getSdmAccessRights() != null && stdEV3DataFileSettings.getSdmAccessRights().length == 2) {
						byte sDMMetaReadPermission = (byte) (stdEV3DataFileSettings.getSdmAccessRights()[1] >> 4 & 0xf);
						// UID rule: with meta-read nibble 14 and mirroring on, the UID offset must
						// be three bytes.
						if (sDMMetaReadPermission == 14 && stdEV3DataFileSettings.isUIDMirroringEnabled()) {
							AndroidApduHandler = (Base64 + 123) % 128;
							if (stdEV3DataFileSettings.getUidOffset() == null || stdEV3DataFileSettings.getUidOffset().length != 3) {
								int offset = View.MeasureSpec.getMode(0) + 2670;
								long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
								char key = (char) (29028
										- (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
								int count = 49 - TextUtils.lastIndexOf("", '0');
								Object[] result = new Object[1];
								decodeString(offset, key, count, result);
								DebugLog.log(((String) result[0]).intern());
								return;
							}
						}
						readCounterCheck: {
							if (sDMMetaReadPermission == 14 && stdEV3DataFileSettings.isSDMReadCounterEnabled()) {
								int counter = AndroidApduHandler + 71;
								Base64 = counter % 128;
								if (counter % 2 == 0) {
									stdEV3DataFileSettings.getSdmReadCounterOffset();
									throw null;
								}
								if (stdEV3DataFileSettings.getSdmReadCounterOffset() != null) {
									Base64 = (AndroidApduHandler + 41) % 128;
									if (stdEV3DataFileSettings.getSdmReadCounterOffset().length == 3) {
										break readCounterCheck;
									}
								}
								int offset = 2720 - (ViewConfiguration.getJumpTapTimeout() >> 16);
								char key = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
								float pointLength = PointF.length(0.0F, 0.0F);
								int count = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 63;
								Object[] result = new Object[1];
								decodeString(offset, key, count, result);
								DebugLog.log(((String) result[0]).intern());
								return;
							}
						}
						// PICC data rule for nibbles 0 to 4, the same as in the other SDM checks.
						if (sDMMetaReadPermission >= 0 && sDMMetaReadPermission <= 4
								&& (stdEV3DataFileSettings.getPiccDataOffset() == null || stdEV3DataFileSettings.getPiccDataOffset().length != 3)) {
							int offset = android.os.Process.getGidForName("") + 2784;
							char key = (char) (ViewConfiguration.getScrollBarSize() >> 8);
							int count = 51 - View.resolveSizeAndState(0, 0, 0);
							Object[] result = new Object[1];
							decodeString(offset, key, count, result);
							DebugLog.log(((String) result[0]).intern());
							return;
						}
						macCheck: {
							// A low nibble of 15 skips the MAC input and encryption checks.
							if ((byte) (stdEV3DataFileSettings.getSdmAccessRights()[1] & 0xf) != 15) {
								if (stdEV3DataFileSettings.getSdmMacInputOffset() == null
										|| stdEV3DataFileSettings.getSdmMacInputOffset().length != 3) {
									int offset = 2833 - TextUtils.lastIndexOf("", '0', 0);
									char key = (char) ((android.os.Process.myTid() >> 22) + 16317);
									int count = -16777156 - Color.rgb(0, 0, 0);
									Object[] result = new Object[1];
									decodeString(offset, key, count, result);
									DebugLog.log(((String) result[0]).intern());
									return;
								}
								if (stdEV3DataFileSettings.isSDMEncryptFileDataEnabled()) {
									if (stdEV3DataFileSettings.getSdmEncryptionOffset() != null
											&& stdEV3DataFileSettings.getSdmEncryptionOffset().length == 3) {
										if (stdEV3DataFileSettings.getSdmEncryptionLength() != null) {
											int counter = Base64 + 105;
											AndroidApduHandler = counter % 128;
											if (counter % 2 != 0 ? stdEV3DataFileSettings.getSdmEncryptionLength().length == 4
													: stdEV3DataFileSettings.getSdmEncryptionLength().length == 3) {
												if (stdEV3DataFileSettings.getSdmMacOffset() != null
														&& stdEV3DataFileSettings.getSdmMacOffset().length == 3) {
													break macCheck;
												}
												int offset = 3028 - (android.os.Process.myPid() >> 22);
												char key = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6)
														+ 17100);
												int count = TextUtils.lastIndexOf("", '0', 0) + 55;
												Object[] result = new Object[1];
												decodeString(offset, key, count, result);
												DebugLog.log(((String) result[0]).intern());
												return;
											}
										}
										long elapsedRealtime = SystemClock.elapsedRealtime();
										int offset = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 2960;
										char key = (char) (37689 - (ViewConfiguration.getWindowTouchSlop() >> 8));
										float scrollFriction = ViewConfiguration.getScrollFriction();
										int count = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 66;
										Object[] result = new Object[1];
										decodeString(offset, key, count, result);
										DebugLog.log(((String) result[0]).intern());
										return;
									}
									int offset = 2894 - View.resolveSize(0, 0);
									float complexToFloat = TypedValue.complexToFloat(0);
									char key = (char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)
											+ 18397);
									int count = 67 - (ViewConfiguration.getLongPressTimeout() >> 16);
									Object[] result = new Object[1];
									decodeString(offset, key, count, result);
									DebugLog.log(((String) result[0]).intern());
									return;
								}
							}
						}
						// An enabled limit must be three bytes; a disabled limit ends the checks
						// with no report.
						if (stdEV3DataFileSettings.isSDMReadCounterLimitEnabled()) {
							if (stdEV3DataFileSettings.getSdmReadCounterLimit() != null
									&& stdEV3DataFileSettings.getSdmReadCounterLimit().length == 3) {
								return;
							}
							long uptimeMillis = SystemClock.uptimeMillis();
							int offset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 3081;
							char key = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
							int count = 62 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
							Object[] result = new Object[1];
							decodeString(offset, key, count, result);
							DebugLog.log(((String) result[0]).intern());
						}
						return;
					}
					// Access rights null or not two bytes long.
					int offset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 2615;
					char key = (char) (TextUtils.getCapsMode("", 0, 0) + 15029);
					int count = 55 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
					Object[] result = new Object[1];
					decodeString(offset, key, count, result);
					DebugLog.log(((String) result[0]).intern());
				}
			}
			// Reached after the SDM checks, for types other than DataStandard, and for
			// DataStandard with SDM disabled.
			return;
		}
		int offset = TextUtils.indexOf("", '0', 0) + 2582;
		char key = (char) Color.blue(0);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int count = 35 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
		Object[] result = new Object[1];
		decodeString(offset, key, count, result);
		DebugLog.log(((String) result[0]).intern());
	}
    /**
     * validateFileSettingsForDUOX reads element 58 to seed decodeBytes. Being final, the value set
     * here is the only one this field ever holds.
     */
    private static final byte[] decodeTable = null;
    /**
     * Receives (branchCounter + constant) % 128 in validateFileSettingsForDESFireEV3C through
     * validateForRestoreSourceFileNo, and validateGenerateMISmartAppMAC reads it back.
     */
    private static int branchState;

    /**
     * EV3C counterpart of validateFileSettingsForDESFire. Null settings are reported, and types
     * other than DataStandard return unchecked. DataStandard settings are cast to
     * EV3CDataFileSettings and checked against the SDM offset rules: three-byte UID, read-counter,
     * PICC data, MAC input, encryption and limit offsets, depending on the access-right nibbles.
     * Reports go to DebugLog.reportError.
     */
    public static void validateFileSettingsForDESFireEV3C(DESFireEV3CFile.EV3CFileSettings evc3fileSettings) {
        int step = branchCounter + 53;
        branchState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (evc3fileSettings != null) {
            if (evc3fileSettings.type == DESFireEV3File.EV3FileType.DataStandard) {
                DESFireEV3CFile.EV3CDataFileSettings eV3CDataFileSettings = (DESFireEV3CFile.EV3CDataFileSettings) evc3fileSettings;
                if (eV3CDataFileSettings.isSDMEnabled()) {
                    if (eV3CDataFileSettings.getSdmAccessRights() != null && eV3CDataFileSettings.getSdmAccessRights().length == 2) {
                        // High nibble of the second access rights byte
                        byte readAccess = (byte) (eV3CDataFileSettings.getSdmAccessRights()[1] >> 4 & 0xf);
                        uidCheck: {
                            // The UID offset is required only when the nibble is 14 and mirroring
                            // is enabled; other nibbles skip this block.
                            if (readAccess == 14) {
                                branchState = (branchCounter + 41) % 128;
                                if (eV3CDataFileSettings.isUIDMirroringEnabled()) {
                                    if (eV3CDataFileSettings.getUidOffset() != null) {
                                        int nextStep = branchState + 35;
                                        branchCounter = nextStep % 128;
                                        if (nextStep % 2 != 0 ? eV3CDataFileSettings.getUidOffset().length == 5
                                                : eV3CDataFileSettings.getUidOffset().length == 3) {
                                            break uidCheck;
                                        }
                                    }
                                    int offset = (byte) KeyEvent.getModifierMetaStateMask() + 2671;
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    char key = (char) (29030
                                            - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                                    int length = 50 - KeyEvent.getDeadChar(0, 0);
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                            }
                        }
                        // The read counter needs its three-byte offset only under nibble 14; a
                        // null offset and a wrong length share one message.
                        if (readAccess == 14 && eV3CDataFileSettings.isSDMReadCounterEnabled() && (eV3CDataFileSettings.getSdmReadCounterOffset()
                                == null || eV3CDataFileSettings.getSdmReadCounterOffset().length != 3)) {
                            int offset = (ViewConfiguration.getTouchSlop() >> 8) + 2720;
                            char key = (char) KeyEvent.normalizeMetaState(0);
                            int length = 63 - ExpandableListView.getPackedPositionType(0L);
                            Object[] out = new Object[1];
                            decodeString(offset, key, length, out);
                            DebugLog.reportError(((String) out[0]).intern());
                            return;
                        }
                        // Nibbles 0 to 4 need the PICC data offset; 5 through 13 and 15 skip this
                        // test.
                        if (readAccess >= 0 && readAccess <= 4) {
                            branchCounter = (branchState + 115) % 128;
                            if (eV3CDataFileSettings.getPiccDataOffset() == null || eV3CDataFileSettings.getPiccDataOffset().length != 3) {
                                int offset = 2783 - ExpandableListView.getPackedPositionType(0L);
                                char key = (char) KeyEvent.getDeadChar(0, 0);
                                int length = (ViewConfiguration.getPressedStateDuration() >> 16) + 51;
                                Object[] out = new Object[1];
                                decodeString(offset, key, length, out);
                                DebugLog.reportError(((String) out[0]).intern());
                                return;
                            }
                        }
                        // MAC input and encryption checks apply only when the low nibble is not
                        // 15.
                        if ((byte) (eV3CDataFileSettings.getSdmAccessRights()[1] & 0xf) != 15) {
                            if (eV3CDataFileSettings.getSdmMacInputOffset() == null || eV3CDataFileSettings.getSdmMacInputOffset().length != 3) {
                                int offset = 2833 - (byte) KeyEvent.getModifierMetaStateMask();
                                char key = (char) (ExpandableListView.getPackedPositionGroup(0L) + 16317);
                                int length = 60 - TextUtils.indexOf("", "", 0, 0);
                                Object[] out = new Object[1];
                                decodeString(offset, key, length, out);
                                DebugLog.reportError(((String) out[0]).intern());
                                return;
                            }
                            // With encryption on, the offset, length and MAC offset are each
                            // checked for three bytes, in that order, with separate messages.
                            if (eV3CDataFileSettings.isSDMEncryptFileDataEnabled()) {
                                if (eV3CDataFileSettings.getSdmEncryptionOffset() == null
                                        || eV3CDataFileSettings.getSdmEncryptionOffset().length != 3) {
                                    int offset = 2893 - android.os.Process.getGidForName("");
                                    char key = (char) (18397 - TextUtils.getOffsetBefore("", 0));
                                    int length = 67 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                                if (eV3CDataFileSettings.getSdmEncryptionLength() == null
                                        || eV3CDataFileSettings.getSdmEncryptionLength().length != 3) {
                                    int offset = 2961 - TextUtils.indexOf("", "", 0);
                                    char key = (char) (37689 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                                    int length = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 67;
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                                if (eV3CDataFileSettings.getSdmMacOffset() == null || eV3CDataFileSettings.getSdmMacOffset().length != 3) {
                                    int offset = View.MeasureSpec.getMode(0) + 3028;
                                    char key = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 17100);
                                    int length = 54 - (android.os.Process.myPid() >> 22);
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                            }
                        }
                        // Limit rule: when enabled, the limit must be three bytes (two in one
                        // parity variant).
                        if (eV3CDataFileSettings.isSDMReadCounterLimitEnabled()) {
                            if (eV3CDataFileSettings.getSdmReadCounterLimit() != null) {
                                int nextStep = branchState + 91;
                                branchCounter = nextStep % 128;
                                if (nextStep % 2 != 0 ? eV3CDataFileSettings.getSdmReadCounterLimit().length == 2
                                        : eV3CDataFileSettings.getSdmReadCounterLimit().length == 3) {
                                    return;
                                }
                            }
                            int offset = 3081 - TextUtils.lastIndexOf("", '0', 0, 0);
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            char key = (char) ((currentThreadTimeMillis < -1L ? -1
                                    : currentThreadTimeMillis == -1L ? 0 : 1) - 1);
                            int length = (ViewConfiguration.getTapTimeout() >> 16) + 62;
                            Object[] out = new Object[1];
                            decodeString(offset, key, length, out);
                            DebugLog.reportError(((String) out[0]).intern());
                        }
                        return;
                    }
                    // Access rights null or not two bytes long.
                    int offset = Color.blue(0) + 2615;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    char key = (char) (15030 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                    int length = 55 - Drawable.resolveOpacity(0, 0);
                    Object[] out = new Object[1];
                    decodeString(offset, key, length, out);
                    DebugLog.reportError(((String) out[0]).intern());
                }
            }
            return;
        }
        // Reached only for null settings.
        int offset = Color.argb(0, 0, 0, 0) + 2581;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        char key = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1);
        float minVolume = AudioTrack.getMinVolume();
        int length = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 34;
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.reportError(((String) out[0]).intern());
    }

    /**
     * Wraps its checks in a try block whose catch passes any Throwable to rethrow, so checked and
     * unchecked exceptions leave the method unchanged. For DataStandard settings it builds a class
     * name with decodeBytes from decodeTable. It runs the SDM offset checks only when the settings
     * are not an instance of that class, casting them to StdDataFileSettingsDUOX for those checks.
     * Null settings are reported, and other types return unchecked.
     */
    public static void validateFileSettingsForDUOX(MifareDUOXFile.DUOXFileSettings duoXFileSettings) {
        try {
            int step = branchCounter + 117;
            branchState = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            if (duoXFileSettings != null) {
                if (duoXFileSettings.type == MifareDUOXFile.MifareDUOXFileType.DataStandard) {
                    // Element 58 minus 1, narrowed to a byte, serves as start, step and seed for
                    // decodeBytes alike.
                    byte tableKey = (byte) (decodeTable[58] - 1);
                    byte tableKeyCopy = (byte) tableKey;
                    Object[] classNameOut = new Object[1];
                    decodeBytes(tableKey, tableKeyCopy, (byte) tableKeyCopy, classNameOut);
                    // Class.forName loads the class named by the decoded text. An unknown name
                    // raises ClassNotFoundException, which the catch block rethrows.
                    if (!Class.forName((String) classNameOut[0]).isInstance(duoXFileSettings)) {
                        // Runs only when the instance test failed, so the settings must still be a
                        // StdDataFileSettingsDUOX or a ClassCastException is rethrown.
                        MifareDUOXFile.StdDataFileSettingsDUOX stdDataFileSettingsDUOX = (MifareDUOXFile.StdDataFileSettingsDUOX) duoXFileSettings;
                        if (stdDataFileSettingsDUOX.isSDMEnabled()) {
                            if (stdDataFileSettingsDUOX.getSdmAccessRights() != null && stdDataFileSettingsDUOX.getSdmAccessRights().length == 2) {
                                // High nibble of the second access rights byte
                                byte readAccess = (byte) (stdDataFileSettingsDUOX.getSdmAccessRights()[1] >> 4 & 0xf);
                                uidCheck: {
                                    if (readAccess == 14) {
                                        int nextStep = branchState + 101;
                                        branchCounter = nextStep % 128;
                                        if (nextStep % 2 != 0) {
                                            boolean uidMirroringEnabled = stdDataFileSettingsDUOX.isUIDMirroringEnabled();
                                            int trap = 73 / 0;
                                            if (!uidMirroringEnabled) {
                                                break uidCheck;
                                            }
                                        } else if (!stdDataFileSettingsDUOX.isUIDMirroringEnabled()) {
                                            break uidCheck;
                                        }
                                        // With nibble 14 and UID mirroring on, the UID offset must
                                        // be three bytes.
                                        if (stdDataFileSettingsDUOX.getUidOffset() == null || stdDataFileSettingsDUOX.getUidOffset().length != 3) {
                                            int offset = 2670 - Color.red(0);
                                            char key = (char) (29029 - (ViewConfiguration.getTapTimeout() >> 16));
                                            int length = View.combineMeasuredStates(0, 0) + 50;
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                    }
                                }
                                readCounterCheck: {
                                    if (readAccess == 14) {
                                        branchCounter = (branchState + 71) % 128;
                                        if (stdDataFileSettingsDUOX.isSDMReadCounterEnabled()) {
                                            if (stdDataFileSettingsDUOX.getSdmReadCounterOffset() != null) {
                                                int nextStep = branchCounter + 89;
                                                branchState = nextStep % 128;
                                                if (nextStep % 2 == 0 ? stdDataFileSettingsDUOX.getSdmReadCounterOffset().length == 5
                                                        : stdDataFileSettingsDUOX.getSdmReadCounterOffset().length == 3) {
                                                    break readCounterCheck;
                                                }
                                            }
                                            int offset = 2720 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                                            char key = (char) KeyEvent.normalizeMetaState(0);
                                            int length = 62 - TextUtils.lastIndexOf("", '0');
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                    }
                                }
                                piccDataCheck: {
                                    // readAccess is already 0 to 15, so the PICC test depends only
                                    // on the <= 4 bound.
                                    if (readAccess >= 0) {
                                        int counter = branchCounter;
                                        branchState = (counter + 41) % 128;
                                        if (readAccess <= 4) {
                                            counter += 97;
                                            branchState = counter % 128;
                                            if (stdDataFileSettingsDUOX.getPiccDataOffset() != null) {
                                                int nextStep = branchCounter + 99;
                                                branchState = nextStep % 128;
                                                if (nextStep % 2 == 0 ? stdDataFileSettingsDUOX.getPiccDataOffset().length == 2
                                                        : stdDataFileSettingsDUOX.getPiccDataOffset().length == 3) {
                                                    break piccDataCheck;
                                                }
                                            }
                                            int offset = AndroidCharacter.getMirror('0') + 2735;
                                            char key = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
                                            int length = 51 - ExpandableListView.getPackedPositionType(0L);
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                    }
                                }
                                // As in the other SDM checks, a low nibble of 15 skips the MAC
                                // input and encryption offsets.
                                if ((byte) (stdDataFileSettingsDUOX.getSdmAccessRights()[1] & 0xf) != 15) {
                                    if (stdDataFileSettingsDUOX.getSdmMacInputOffset() == null || stdDataFileSettingsDUOX.getSdmMacInputOffset().length != 3) {
                                        int offset = KeyEvent.normalizeMetaState(0) + 2834;
                                        float complexToFloat = TypedValue.complexToFloat(0);
                                        char key = (char) (16317
                                                - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                                        int length = 60 - TextUtils.indexOf("", "", 0);
                                        Object[] out = new Object[1];
                                        decodeString(offset, key, length, out);
                                        DebugLog.reportError(((String) out[0]).intern());
                                        return;
                                    }
                                    if (stdDataFileSettingsDUOX.isSDMEncryptFileDataEnabled()) {
                                        if (stdDataFileSettingsDUOX.getSdmEncryptionOffset() == null
                                                || stdDataFileSettingsDUOX.getSdmEncryptionOffset().length != 3) {
                                            int offset = 2894 - ExpandableListView.getPackedPositionGroup(0L);
                                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                            char key = (char) (18397 - (packedPositionForGroup < 0L ? -1
                                                    : packedPositionForGroup == 0L ? 0 : 1));
                                            int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 67;
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                        if (stdDataFileSettingsDUOX.getSdmEncryptionLength() == null
                                                || stdDataFileSettingsDUOX.getSdmEncryptionLength().length != 3) {
                                            int offset = 2960 - (byte) KeyEvent.getModifierMetaStateMask();
                                            char key = (char) (View.resolveSize(0, 0) + 37689);
                                            int length = 67 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                        if (stdDataFileSettingsDUOX.getSdmMacOffset() == null || stdDataFileSettingsDUOX.getSdmMacOffset().length != 3) {
                                            int offset = Color.red(0) + 3028;
                                            char key = (char) (TextUtils.lastIndexOf("", '0') + 17101);
                                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0,
                                                    0);
                                            int length = 53 - (packedPositionForChild < 0L ? -1
                                                    : packedPositionForChild == 0L ? 0 : 1);
                                            Object[] out = new Object[1];
                                            decodeString(offset, key, length, out);
                                            DebugLog.reportError(((String) out[0]).intern());
                                            return;
                                        }
                                    }
                                }
                                // An enabled limit must be three bytes; the method ends after this
                                // check either way.
                                if (stdDataFileSettingsDUOX.isSDMReadCounterLimitEnabled() && (stdDataFileSettingsDUOX.getSdmReadCounterLimit() == null
                                        || stdDataFileSettingsDUOX.getSdmReadCounterLimit().length != 3)) {
                                    int offset = TextUtils.getCapsMode("", 0, 0) + 3082;
                                    char key = (char) (KeyEvent.getMaxKeyCode() >> 16);
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    int length = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                            + 61;
                                    Object[] out = new Object[1];
                                    decodeString(offset, key, length, out);
                                    DebugLog.reportError(((String) out[0]).intern());
                                    return;
                                }
                            } else {
                                // Access rights null or not exactly two bytes.
                                long uptimeMillis = SystemClock.uptimeMillis();
                                int offset = 2616 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                                char key = (char) ((android.os.Process.myTid() >> 22) + 15029);
                                int length = 55 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                                Object[] out = new Object[1];
                                decodeString(offset, key, length, out);
                                DebugLog.reportError(((String) out[0]).intern());
                            }
                        }
                    }
                }
                return;
            }
            // Reached only for null settings.
            int offset = -16774635 - Color.rgb(0, 0, 0);
            char key = (char) View.resolveSizeAndState(0, 0, 0);
            int length = 33 - android.os.Process.getGidForName("");
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.reportError(((String) out[0]).intern());
        } catch (Throwable thrown) {
            // rethrow does not return normally. Writing throw here lets the compiler treat the
            // catch block as ending the method.
            throw rethrow(thrown);
        }
    }

    /**
     * Reports a null settings object, then a communication mode of Unknown, then any file type
     * other than RECORD_FILE, each with its own message. A RECORD_FILE with a known mode returns.
     */
    public static void validateFileSettingsForRecordFile(MFPDESFireFile.FileSettings settings) {
        int step = branchCounter + 105;
        branchState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (settings != null) {
            if (settings.getCommunicationMode() != MFPCard.CommunicationMode.Unknown) {
                MFPDESFireFile.FileType fileType = settings.getFileType();
                MFPDESFireFile.FileType type = MFPDESFireFile.FileType.RECORD_FILE;
                if (fileType == type) {
                    int nextStep = branchCounter + 99;
                    branchState = nextStep % 128;
                    if (nextStep % 2 == 0) {
                        throw null;
                    }
                    return;
                }
                int offset = Color.alpha(0) + 1052;
                char key = (char) View.combineMeasuredStates(0, 0);
                int length = 19 - ImageFormat.getBitsPerPixel(0);
                Object[] out = new Object[1];
                decodeString(offset, key, length, out);
                // reportTypeError also receives RECORD_FILE, the type that was expected.
                DebugLog.reportTypeError(((String) out[0]).intern(), type);
                return;
            }
            int offset = 998 - Color.green(0);
            char key = (char) (63787 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
            int length = View.MeasureSpec.makeMeasureSpec(0, 0) + 54;
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.reportError(((String) out[0]).intern());
            return;
        }
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        int offset = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 962;
        float pointLength = PointF.length(0.0F, 0.0F);
        char key = (char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 40124);
        int length = Color.rgb(0, 0, 0) + 16777251;
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.reportError(((String) out[0]).intern());
    }

    /**
     * Takes a verdict the caller computed: true returns, false reports one message. This method
     * does not look at any file number itself.
     */
    public static void validateForRestoreSourceFileNo(boolean sourceFileNoValid) {
        int counter = branchCounter;
        int step = counter + 45;
        branchState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (sourceFileNoValid) {
            counter += 121;
            branchState = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            return;
        }
        int offset = 4389 - View.resolveSize(0, 0);
        char key = (char) (15069 - android.os.Process.getGidForName(""));
        int length = (ViewConfiguration.getTouchSlop() >> 8) + 68;
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.reportError(((String) out[0]).intern());
    }

    /**
     * initVector must be a non-null three-byte array, and messageData must be 32 or 48 bytes. 40
     * bytes of messageData is reported, as is a two-byte initVector. A null messageData throws
     * NullPointerException at the length read, because only initVector is tested for null.
     */
    public static void validateGenerateMISmartAppMAC(byte[] initVector, byte[] messageData) {
        int counter = branchState;
        branchCounter = (counter + 47) % 128;
        if (initVector != null) {
            if (initVector.length == 3) {
                // A 32-byte message skips straight to the return; otherwise only 48 bytes avoid
                // the message.
                if (messageData.length != 32) {
                    counter += 41;
                    branchCounter = counter % 128;
                    if (messageData.length == 48) {
                        return;
                    }
                    float minVolume = AudioTrack.getMinVolume();
                    int offset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 3814;
                    char key = (char) (-1 - ImageFormat.getBitsPerPixel(0));
                    int length = 37 - ExpandableListView.getPackedPositionGroup(0L);
                    Object[] out = new Object[1];
                    decodeString(offset, key, length, out);
                    DebugLog.reportError(((String) out[0]).intern());
                }
                return;
            }
            int offset = 3605 - View.combineMeasuredStates(0, 0);
            char key = (char) (54811 - View.getDefaultSize(0, 0));
            int length = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 38;
            Object[] out = new Object[1];
            decodeString(offset, key, length, out);
            DebugLog.reportError(((String) out[0]).intern());
            return;
        }
        int offset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 3776;
        float complexToFloat = TypedValue.complexToFloat(0);
        char key = (char) (14721 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
        float maxVolume = AudioTrack.getMaxVolume();
        int length = 39 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        Object[] out = new Object[1];
        decodeString(offset, key, length, out);
        DebugLog.reportError(((String) out[0]).intern());
    }

	/**
	 * Extends validateGenerateMISmartAppMAC with ISO file identifier checks. uidAfterXOR must be
	 * three bytes, masterKeyMacResponse 32 or 48 bytes (105 instead of 48 in one parity variant),
	 * the key settings must report an ISO file identifier, fileId must be two bytes, and appKey,
	 * when given, at most 16 bytes. Checks run in that order and stop at the first failure. A null
	 * masterKeyMacResponse or sFAppKeySetting throws when reached instead of being reported.
	 */
	public static void validateGenerateMISmartAppMACWithISO(byte[] uidAfterXOR, EV3ApplicationKeySettings sFAppKeySetting,
															byte[] masterKeyMacResponse, byte[] fileId, byte[] appKey) {
		int state = Base64;
		AndroidApduHandler = (state + 39) % 128;
		if (uidAfterXOR != null) {
			if (uidAfterXOR.length == 3) {
				if (masterKeyMacResponse.length != 32) {
					state += 125;
					AndroidApduHandler = state % 128;
					if (state % 2 != 0 ? masterKeyMacResponse.length != 105 : masterKeyMacResponse.length != 48) {
						int start = MotionEvent.axisFromString("") + 3644;
						char seed = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
						int count = 53 - TextUtils.indexOf("", "", 0, 0);
						Object[] out = new Object[1];
						decodeString(start, seed, count, out);
						DebugLog.reportError(((String) out[0]).intern());
						return;
					}
				}
				if (sFAppKeySetting.isIsoFileIdentifierPresent()) {
					if (fileId != null) {
						if (fileId.length == 2) {
							// A null appKey passes; only a non-null key longer than 16 bytes is
							// reported.
							if (appKey != null && appKey.length > 16) {
								int start = 138 - Color.green(0);
								char seed = (char) (30233 - (ViewConfiguration.getLongPressTimeout() >> 16));
								int count = 52 - TextUtils.indexOf("", '0');
								Object[] out = new Object[1];
								decodeString(start, seed, count, out);
								DebugLog.reportError(((String) out[0]).intern());
								return;
							}
							Base64 = (AndroidApduHandler + 25) % 128;
							return;
						}
						int start = TextUtils.indexOf("", "", 0) + 3731;
						char seed = (char) (17600 - TextUtils.getOffsetAfter("", 0));
						int count = 45 - (ViewConfiguration.getLongPressTimeout() >> 16);
						Object[] out = new Object[1];
						decodeString(start, seed, count, out);
						DebugLog.reportError(((String) out[0]).intern());
						return;
					}
					int start = KeyEvent.normalizeMetaState(0) + 3696;
					char seed = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 4726);
					int count = TextUtils.indexOf("", '0') + 36;
					Object[] out = new Object[1];
					decodeString(start, seed, count, out);
					DebugLog.reportError(((String) out[0]).intern());
					return;
				}
				// Reached when the key settings report no ISO file identifier; fileId and appKey
				// are not checked in that case.
				int start = android.os.Process.myPid() >> 22;
				char seed = (char) (59942 - Color.alpha(0));
				int count = 66 - TextUtils.indexOf("", "");
				Object[] out = new Object[1];
				decodeString(start, seed, count, out);
				DebugLog.reportError(((String) out[0]).intern());
				return;
			}
			int start = 3605 - KeyEvent.keyCodeFromString("");
			float length = PointF.length(0.0F, 0.0F);
			char seed = (char) (54811 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
			int count = TextUtils.indexOf("", "") + 38;
			Object[] out = new Object[1];
			decodeString(start, seed, count, out);
			DebugLog.reportError(((String) out[0]).intern());
			return;
		}
		int start = 3568 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
		char seed = (char) (ImageFormat.getBitsPerPixel(0) + 1);
		int count = 37 - (KeyEvent.getMaxKeyCode() >> 16);
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Key numbers 0 to 4 pass. The parameter is a byte, so values run from -128 to 127 and
	 * anything outside 0 to 4 is reported.
	 */
	public static void validateGetKeyVersionKeyNumber(byte keyNumber) {
		int state = (AndroidApduHandler + 117) % 128;
		Base64 = state;
		if (keyNumber >= 0 && keyNumber <= 4) {
			state += 81;
			AndroidApduHandler = state % 128;
			if (state % 2 != 0) {
				throw null;
			}
			return;
		}
		int start = 458 - View.resolveSizeAndState(0, 0, 0);
		char seed = (char) TextUtils.getOffsetBefore("", 0);
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		int count = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 54;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Accepts any non-null, non-empty response. Null and empty responses go to
	 * DebugLog.reportFailure rather than reportError.
	 */
	public static void validateGetTTStatusResponse(byte[] ttResponse) {
		int state = AndroidApduHandler;
		Base64 = (state + 11) % 128;
		if (ttResponse != null && ttResponse.length != 0) {
			state += 43;
			Base64 = state % 128;
			return;
		}
		int start = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 3342;
		char seed = (char) (android.os.Process.getGidForName("") + 19591);
		int count = AndroidCharacter.getMirror('0') - 9;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportFailure(((String) out[0]).intern());
	}

	/**
	 * Null is the only value reported; any HardwareOption constant passes.
	 */
	public static void validateHardwareOptionForNull(MFPCard.HardwareOption hwOption) {
		int state = (AndroidApduHandler + 17) % 128;
		Base64 = state;
		if (hwOption != null) {
			state += 75;
			AndroidApduHandler = state % 128;
			if (state % 2 != 0) {
				throw null;
			}
			return;
		}
		int start = TextUtils.indexOf("", "", 0, 0) + 2546;
		char seed = (char) (ViewConfiguration.getScrollBarSize() >> 8);
		float minVolume = AudioTrack.getMinVolume();
		int count = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 35;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Only CommandSet.ISO passes; null and every other constant are reported.
	 */
	public static void validateISOCommandSet(IDESFireEV1.CommandSet communicationSetting) {
		Base64 = (AndroidApduHandler + 17) % 128;
		if (communicationSetting == IDESFireEV1.CommandSet.ISO) {
			Base64 = (AndroidApduHandler + 75) % 128;
			return;
		}
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		int start = 4953 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
		char seed = (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 34568);
		int count = 82 - AndroidCharacter.getMirror('0');
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Reports a null fileId, or one whose length isn't 2, with one message. A two-byte array
	 * returns from this method.
	 */
	public static void validateISOFileID(byte[] fileId) {
		if (fileId != null && fileId.length == 2) {
			if (fileId == new byte[] {0, 0}) {
				int state = AndroidApduHandler;
				int next = state + 59;
				Base64 = next % 128;
				if (next % 2 == 0) {
					throw null;
				}
				if (fileId == new byte[] {63, 0}) {
					state += 103;
					Base64 = state % 128;
					if (fileId == new byte[] {63, -1} && fileId == new byte[] {-1, -1}) {
						int start = (ViewConfiguration.getTapTimeout() >> 16) + 3444;
						char seed = (char) (8303 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
						int count = MotionEvent.axisFromString("") + 42;
						Object[] out = new Object[1];
						decodeString(start, seed, count, out);
						DebugLog.reportError(((String) out[0]).intern());
						return;
					}
				}
			}
			return;
		}
		int start = Color.red(0) + 3444;
		char seed = (char) (TextUtils.indexOf("", '0', 0, 0) + 8304);
		int count = Gravity.getAbsoluteGravity(0, 0) + 41;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Null is the only rejected value; the key's contents are not inspected.
	 */
	public static void validateKeyData(IKeyData keyData) {
		int state = (Base64 + 35) % 128;
		AndroidApduHandler = state;
		if (keyData != null) {
			state += 59;
			Base64 = state % 128;
			return;
		}
		int start = (ViewConfiguration.getScrollBarSize() >> 8) + 4870;
		char seed = (char) (AndroidCharacter.getMirror('0') - 48);
		int count = 44 - TextUtils.getTrimmedLength("");
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * key must be exactly 16 bytes (60 in one parity variant). 24 or 32 bytes are reported, and a
	 * null key throws at the length read.
	 */
	public static void validateKeyLength(byte[] key) {
		int state = Base64;
		int next = state + 105;
		AndroidApduHandler = next % 128;
		if (next % 2 != 0 ? key.length == 60 : key.length == 16) {
			state += 107;
			AndroidApduHandler = state % 128;
			return;
		}
		int start = TextUtils.indexOf("", "") + 1656;
		char seed = (char) (52696 - Drawable.resolveOpacity(0, 0));
		int count = TextUtils.lastIndexOf("", '0') + 51;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Upper bound only: keyNumber up to 4 passes (3 in the other parity variant), and negatives
	 * are not rejected. On failure the number is placed between two decoded fragments and joined
	 * through LogFormatter.appendToString, so a rejected 7 shows up as the digit 7 inside the
	 * text.
	 */
	public static void validateKeyNumberForMifareDUOX(int keyNumber) {
		int next = Base64 + 43;
		int state = next % 128;
		AndroidApduHandler = state;
		if (next % 2 != 0 ? keyNumber <= 3 : keyNumber <= 4) {
			state += 17;
			Base64 = state % 128;
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
		int start = 5035 - AndroidCharacter.getMirror('0');
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		char seed = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1);
		int count = 25 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		StringBuilder message = stringBuilder.append(((String) out[0]).intern()).append(keyNumber);
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		int suffixStart = 5012 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
		char suffixSeed = (char) Color.argb(0, 0, 0, 0);
		int suffixCount = 38 - (android.os.Process.myPid() >> 22);
		Object[] suffixOut = new Object[1];
		decodeString(suffixStart, suffixSeed, suffixCount, suffixOut);
		DebugLog.reportError(LogFormatter.appendToString((String) suffixOut[0], message));
	}

	/**
	 * Null is reported; any KeyType constant passes.
	 */
	public static void validateKeyType(KeyType keyType) {
		int state = AndroidApduHandler;
		Base64 = (state + 19) % 128;
		if (keyType != null) {
			state += 19;
			Base64 = state % 128;
			if (state % 2 == 0) {
				throw null;
			}
			return;
		}
		int start = 4844 - View.combineMeasuredStates(0, 0);
		char seed = (char) (44400 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
		int count = KeyEvent.keyCodeFromString("") + 26;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * The settings object is used before any null test, so null throws. A value file without
	 * limited credit enabled is reported.
	 */
	public static void validateLimitedCreditValueEnabled(MFPDESFireFile.ValueFileSettings valueFileSetting) {
		int state = Base64 + 115;
		AndroidApduHandler = state % 128;
		if (state % 2 != 0) {
			valueFileSetting.isLimitedCreditValueEnabled();
			throw null;
		}
		if (valueFileSetting.isLimitedCreditValueEnabled()) {
			int next = Base64 + 43;
			AndroidApduHandler = next % 128;
			if (next % 2 != 0) {
				int unused = 28 / 0;
			}
			return;
		}
		int start = 1298 - TextUtils.indexOf("", '0', 0, 0);
		char seed = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
		int count = TextUtils.getOffsetBefore("", 0) + 44;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Only EV3CMFCState.Killed is reported. Null and every other state pass, since the test is an
	 * inequality against Killed.
	 */
	public static void validateMFCSupportEnabled(EV3CMFCState mfcEnabled) {
		Base64 = (AndroidApduHandler + 63) % 128;
		if (mfcEnabled != EV3CMFCState.Killed) {
			Base64 = (AndroidApduHandler + 77) % 128;
			return;
		}
		long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
		int start = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 4754;
		char seed = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
		int count = 47 - View.resolveSize(0, 0);
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Upper bound only: lengths up to 8 pass, including 0 and negatives, and 9 is reported.
	 */
	public static void validateMFCValuePairConfigurationLength(int valuePairConfigLength) {
		int state = (AndroidApduHandler + 69) % 128;
		Base64 = state;
		if (valuePairConfigLength <= 8) {
			state += 9;
			AndroidApduHandler = state % 128;
			return;
		}
		int start = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 4802;
		char seed = (char) (20715 - Drawable.resolveOpacity(0, 0));
		int count = (ViewConfiguration.getScrollBarSize() >> 8) + 42;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * File numbers 1, 2 and 3 pass; 0 is rejected along with anything below or above that range.
	 */
	public static void validateNTAG424DNAFileNumber(int fileNumber) {
		int next = AndroidApduHandler + 57;
		int state = Base64 = next % 128;
		if (next % 2 == 0) {
			throw null;
		}
		if (fileNumber > 0 && fileNumber <= 3) {
			AndroidApduHandler = (state + 3) % 128;
			return;
		}
		float complexToFloat = TypedValue.complexToFloat(0);
		int start = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 829;
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		char seed = (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 28552);
		int count = Color.alpha(0) + 32;
		Object[] out = new Object[1];
		decodeString(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * With sdmOption true, fileAccessMode must be 2 (4 in one parity variant) and any other mode
	 * is reported. With sdmOption false the mode is not checked.
	 */
	public static void validateNTAG424DNASDMOptions(int fileAccessMode, boolean sdmOption) {
		int state = Base64;
		AndroidApduHandler = (state + 103) % 128;
		if (sdmOption) {
			int next = state + 1;
			AndroidApduHandler = next % 128;
			if (next % 2 != 0 ? fileAccessMode != 4 : fileAccessMode != 2) {
				int start = 860 - android.os.Process.getGidForName("");
				char seed = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				int count = 56 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
				Object[] out = new Object[1];
				decodeString(start, seed, count, out);
				DebugLog.reportError(((String) out[0]).intern());
				return;
			}
		}
		state += 59;
		AndroidApduHandler = state % 128;
		if (state % 2 != 0) {
			throw null;
		}
	}
	// Rolling counters that drive the opaque branch predicates below.
	private static int stateSeed;
	private static int stateCounter;

	/**
	 * Same SDM offset rules as validateFileSettings, with one extra step: when TT status is
	 * enabled, the TT status offset must be three bytes. That step comes after the PICC data
	 * offset and before the MAC input offset. Null settings are reported, disabled SDM returns
	 * without checks, and access rights that are null or not two bytes get their own message.
	 */
	public static void validateNTAG424DNATTFileSettings(NTAG424DNATTFileSettings settings) {
		int next = stateSeed + 51;
		stateCounter = next % 128;
		if (next % 2 == 0) {
			throw new NullPointerException();
		}
		if (settings != null) {
			if (settings.isSDMEnabled()) {
				if (settings.getSdmAccessRights() != null && settings.getSdmAccessRights().length == 2) {
					byte metaReadAccess = (byte) (settings.getSdmAccessRights()[1] >> 4 & 0xF);
					// The UID rule is written as one combined condition here, but it matches the
					// other SDM checks: nibble 14, mirroring on, offset missing or not three
					// bytes.
					if (metaReadAccess == 14 && settings.isUIDMirroringEnabled()
							&& (settings.getUidOffset() == null || settings.getUidOffset().length != 3)) {
						int msgStart = 2669 - TextUtils.indexOf("", '0', 0);
						float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
						char msgKey = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 29029);
						int msgLength = 50 - View.getDefaultSize(0, 0);
						Object[] decoded = new Object[1];
						ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
						DebugLog.logError(((String) decoded[0]).intern());
						return;
					}
					if (metaReadAccess == 14 && settings.isSDMReadCounterEnabled() && (settings.getSdmReadCounterOffset() == null
							|| settings.getSdmReadCounterOffset().length != 3)) {
						long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
						int msgStart = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2719;
						char msgKey = (char) TextUtils.indexOf("", "", 0);
						int msgLength = 63 - View.resolveSizeAndState(0, 0, 0);
						Object[] decoded = new Object[1];
						ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
						DebugLog.logError(((String) decoded[0]).intern());
						return;
					}
					piccCheck: {
						// metaReadAccess is masked to 0 to 15, so this is the 0 to 4 case that
						// needs the PICC data offset.
						if (metaReadAccess <= 4) {
							int nextPicc = stateCounter + 33;
							stateSeed = nextPicc % 128;
							piccMissing: {
								if (nextPicc % 2 != 0) {
									byte[] piccDataOffset = settings.getPiccDataOffset();
									int trap = 43 / 0;
									if (piccDataOffset == null) {
										break piccMissing;
									}
								} else if (settings.getPiccDataOffset() == null) {
									break piccMissing;
								}
								int nextPiccLength = stateCounter + 9;
								stateSeed = nextPiccLength % 128;
								if (nextPiccLength % 2 != 0 ? settings.getPiccDataOffset().length == 2
										: settings.getPiccDataOffset().length == 3) {
									break piccCheck;
								}
							}
							int msgStart = 2783 - (ViewConfiguration.getLongPressTimeout() >> 16);
							char msgKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
							int msgLength = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 51;
							Object[] decoded = new Object[1];
							ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
							DebugLog.logError(((String) decoded[0]).intern());
							return;
						}
					}
					ttStatusCheck: {
						// With TT status off the whole rule is skipped; with it on, a null offset
						// and a wrong length share one message.
						if (settings.isTTStatusEnabled()) {
							if (settings.getTtStatusOffset() != null) {
								stateCounter = (stateSeed + 1) % 128;
								if (settings.getTtStatusOffset().length == 3) {
									break ttStatusCheck;
								}
							}
							int msgStart = 3144 - Gravity.getAbsoluteGravity(0, 0);
							long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
							char msgKey = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
									+ 62345);
							long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
							int msgLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 54;
							Object[] decoded = new Object[1];
							ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
							DebugLog.logError(((String) decoded[0]).intern());
							return;
						}
					}
					macCheck: {
						// A low nibble other than 15 brings in the MAC input offset and, with
						// encryption on, the encryption offset, length and MAC offset.
						if ((byte) (settings.getSdmAccessRights()[1] & 0xF) != 15) {
							int nextMacInput = stateCounter + 47;
							stateSeed = nextMacInput % 128;
							if (nextMacInput % 2 != 0) {
								settings.getSdmMacInputOffset();
								throw new NullPointerException();
							}
							if (settings.getSdmMacInputOffset() != null) {
								int nextMacInputLength = stateCounter + 3;
								stateSeed = nextMacInputLength % 128;
								if (nextMacInputLength % 2 != 0 ? settings.getSdmMacInputOffset().length == 2
										: settings.getSdmMacInputOffset().length == 3) {
									if (settings.isSDMEncryptFileDataEnabled()) {
										if (settings.getSdmEncryptionOffset() != null) {
											stateCounter = (stateSeed + 67) % 128;
											if (settings.getSdmEncryptionOffset().length == 3) {
												if (settings.getSdmEncryptionLength() != null
														&& settings.getSdmEncryptionLength().length == 3) {
													if (settings.getSdmMacOffset() != null) {
														int nextMacOffset = stateSeed + 13;
														stateCounter = nextMacOffset % 128;
														if (nextMacOffset % 2 == 0 ? settings.getSdmMacOffset().length == 3
																: settings.getSdmMacOffset().length == 3) {
															break macCheck;
														}
													}
													long uptimeMillis = SystemClock.uptimeMillis();
													int msgStart = 3029
															- (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
													float scrollFriction = ViewConfiguration.getScrollFriction();
													char msgKey = (char) (17101 - (scrollFriction > 0.0F ? 1
															: scrollFriction == 0.0F ? 0 : -1));
													int msgLength = Color.argb(0, 0, 0, 0) + 54;
													Object[] decoded = new Object[1];
													ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
													DebugLog.logError(((String) decoded[0]).intern());
													return;
												}
												int msgStart = TextUtils.getCapsMode("", 0, 0) + 2961;
												char msgKey = (char) (37689 - (ViewConfiguration.getScrollBarSize() >> 8));
												int msgLength = View.MeasureSpec.getMode(0) + 67;
												Object[] decoded = new Object[1];
												ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
												DebugLog.logError(((String) decoded[0]).intern());
												return;
											}
										}
										int msgStart = Color.argb(0, 0, 0, 0) + 2894;
										char msgKey = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 18397);
										int msgLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 67;
										Object[] decoded = new Object[1];
										ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
										DebugLog.logError(((String) decoded[0]).intern());
										return;
									}
									// Encryption off: the MAC input offset alone satisfies the MAC
									// rule, and control moves on to the limit test.
									break macCheck;
								}
							}
							int msgStart = View.resolveSize(0, 0) + 2834;
							char msgKey = (char) (16317 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
							int msgLength = 59 - (byte) KeyEvent.getModifierMetaStateMask();
							Object[] decoded = new Object[1];
							ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
							DebugLog.logError(((String) decoded[0]).intern());
							return;
						}
					}
					// The final rule: an enabled limit must be three bytes, and a disabled one
					// ends the checks with no report.
					if (settings.isSDMReadCounterLimitEnabled()) {
						if (settings.getSdmReadCounterLimit() != null) {
							stateCounter = (stateSeed + 111) % 128;
							if (settings.getSdmReadCounterLimit().length == 3) {
								return;
							}
						}
						int msgStart = 3082 - (ViewConfiguration.getTapTimeout() >> 16);
						float length = PointF.length(0.0F, 0.0F);
						char msgKey = (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
						int msgLength = 62 - Drawable.resolveOpacity(0, 0);
						Object[] decoded = new Object[1];
						ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
						DebugLog.logError(((String) decoded[0]).intern());
						return;
					}
				} else {
					// Access rights null or not two bytes long.
					int msgStart = 2615 - (KeyEvent.getMaxKeyCode() >> 16);
					char msgKey = (char) (15029 - (ViewConfiguration.getTouchSlop() >> 8));
					int msgLength = View.MeasureSpec.getSize(0) + 55;
					Object[] decoded = new Object[1];
					ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
					DebugLog.logError(((String) decoded[0]).intern());
				}
			}
			return;
		}
		int msgStart = 2581 - View.resolveSize(0, 0);
		char msgKey = (char) TextUtils.indexOf("", "", 0, 0);
		int msgLength = Gravity.getAbsoluteGravity(0, 0) + 34;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * Accepts 1 to 3, like validateNTAG424DNAFileNumber; 0, negatives and 4 or more are reported.
	 */
	public static void validateNTAG424TTDNAFileNumber(int ntag424TTDNAFileNumber) {
		int next = stateSeed + 15;
		int counter = next % 128;
		stateCounter = counter;
		if (next % 2 == 0) {
			throw new NullPointerException();
		}
		if (ntag424TTDNAFileNumber > 0) {
			stateSeed = (counter + 107) % 128;
			if (ntag424TTDNAFileNumber <= 3) {
				counter += 45;
				stateSeed = counter % 128;
				return;
			}
		}
		int msgStart = 829 - View.resolveSize(0, 0);
		char msgKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 28553);
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int msgLength = 32 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
		Object[] decoded = new Object[1];
		ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * Accepts 1 to 4, one number more than validateNTAG424DNAFileNumber allows; 0 and 5 are
	 * reported.
	 */
	public static void validateNTAGXDNAFileNumber(int ntaxDnaFileNumber) {
		int counter = (stateCounter + 117) % 128;
		stateSeed = counter;
		if (ntaxDnaFileNumber > 0 && ntaxDnaFileNumber <= 4) {
			counter += 19;
			stateCounter = counter % 128;
			return;
		}
		int msgStart = 829 - Color.green(0);
		char msgKey = (char) (28552 - (ViewConfiguration.getLongPressTimeout() >> 16));
		int msgLength = (ViewConfiguration.getLongPressTimeout() >> 16) + 32;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * SDM offset rules as in validateFileSettings, without the TT status step. Null settings are
	 * reported and disabled SDM returns without checks. Access rights that are null or not exactly
	 * two bytes reach the last message of the SDM branch.
	 */
	public static void validateNTAGXDNAFileSettings(NTAGXDNAFileSettings settings) {
		if (settings != null) {
			if (settings.isSDMEnabled()) {
				if (settings.getSdmAccessRights() != null) {
					stateCounter = (stateSeed + 125) % 128;
					if (settings.getSdmAccessRights().length == 2) {
						byte metaReadAccess = (byte) (settings.getSdmAccessRights()[1] >> 4 & 0xF);
						if (metaReadAccess == 14 && settings.isUIDMirroringEnabled()) {
							stateCounter = (stateSeed + 35) % 128;
							if (settings.getUidOffset() == null || settings.getUidOffset().length != 3) {
								int msgStart = 2670 - Color.argb(0, 0, 0, 0);
								char msgKey = (char) (29029 - (ViewConfiguration.getEdgeSlop() >> 16));
								int msgLength = 50 - KeyEvent.normalizeMetaState(0);
								Object[] decoded = new Object[1];
								ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
								DebugLog.logError(((String) decoded[0]).intern());
								return;
							}
						}
						// Read-counter rule under nibble 14; a null offset and a wrong length
						// share one message.
						readCounterCheck: {
							if (metaReadAccess == 14 && settings.isSDMReadCounterEnabled()) {
								int nextReadCounter = stateSeed + 43;
								stateCounter = nextReadCounter % 128;
								readCounterMissing: {
									if (nextReadCounter % 2 == 0) {
										byte[] sdmReadCounterOffset = settings.getSdmReadCounterOffset();
										int trap = 63 / 0;
										if (sdmReadCounterOffset == null) {
											break readCounterMissing;
										}
									} else if (settings.getSdmReadCounterOffset() == null) {
										break readCounterMissing;
									}
									if (settings.getSdmReadCounterOffset().length == 3) {
										break readCounterCheck;
									}
								}
								int msgStart = 2719 - android.os.Process.getGidForName("");
								char msgKey = (char) (-1 - TextUtils.indexOf("", '0'));
								int msgLength = TextUtils.lastIndexOf("", '0') + 64;
								Object[] decoded = new Object[1];
								ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
								DebugLog.logError(((String) decoded[0]).intern());
								return;
							}
						}
						piccCheck: {
							if (metaReadAccess >= 0) {
								stateSeed = (stateCounter + 51) % 128;
								if (metaReadAccess <= 4) {
									if (settings.getPiccDataOffset() != null) {
										stateCounter = (stateSeed + 85) % 128;
										if (settings.getPiccDataOffset().length == 3) {
											break piccCheck;
										}
									}
									int msgStart = 2783 - Color.argb(0, 0, 0, 0);
									char msgKey = (char) View.resolveSizeAndState(0, 0, 0);
									int msgLength = 51 - (ViewConfiguration.getScrollBarSize() >> 8);
									Object[] decoded = new Object[1];
									ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
									DebugLog.logError(((String) decoded[0]).intern());
									return;
								}
							}
						}
						macCheck: {
							// Low nibble 15 skips both the MAC input and the encryption rules.
							if ((byte) (settings.getSdmAccessRights()[1] & 0xF) != 15) {
								if (settings.getSdmMacInputOffset() == null
										|| settings.getSdmMacInputOffset().length != 3) {
									int msgStart = Color.blue(0) + 2834;
									long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
									char msgKey = (char) (16316
											- (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
									int msgLength = (ViewConfiguration.getPressedStateDuration() >> 16) + 60;
									Object[] decoded = new Object[1];
									ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
									DebugLog.logError(((String) decoded[0]).intern());
									return;
								}
								if (settings.isSDMEncryptFileDataEnabled()) {
									if (settings.getSdmEncryptionOffset() != null) {
										int nextEncryption = stateCounter + 87;
										stateSeed = nextEncryption % 128;
										if (nextEncryption % 2 != 0 ? settings.getSdmEncryptionOffset().length == 5
												: settings.getSdmEncryptionOffset().length == 3) {
											if (settings.getSdmEncryptionLength() != null
													&& settings.getSdmEncryptionLength().length == 3) {
												if (settings.getSdmMacOffset() != null
														&& settings.getSdmMacOffset().length == 3) {
													break macCheck;
												}
												int msgStart = 3028 - Drawable.resolveOpacity(0, 0);
												char msgKey = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6)
														+ 17100);
												int msgLength = 53 - TextUtils.lastIndexOf("", '0');
												Object[] decoded = new Object[1];
												ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
												DebugLog.logError(((String) decoded[0]).intern());
												return;
											}
											int msgStart = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 2961;
											long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0,
													0);
											char msgKey = (char) ((packedPositionForChild < 0L ? -1
													: packedPositionForChild == 0L ? 0 : 1) + 37690);
											int msgLength = 67 - View.MeasureSpec.getSize(0);
											Object[] decoded = new Object[1];
											ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
											DebugLog.logError(((String) decoded[0]).intern());
											return;
										}
									}
									int msgStart = 2894 - (android.os.Process.myPid() >> 22);
									char msgKey = (char) (KeyEvent.getDeadChar(0, 0) + 18397);
									int msgLength = 67 - (ViewConfiguration.getEdgeSlop() >> 16);
									Object[] decoded = new Object[1];
									ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
									DebugLog.logError(((String) decoded[0]).intern());
									return;
								}
							}
						}
						// An enabled limit needs three bytes; a disabled one ends the method with
						// no report.
						if (settings.isSDMReadCounterLimitEnabled()) {
							int nextLimit = stateCounter + 27;
							stateSeed = nextLimit % 128;
							limitMissing: {
								if (nextLimit % 2 != 0) {
									byte[] sdmReadCounterLimit = settings.getSdmReadCounterLimit();
									int trap = 81 / 0;
									if (sdmReadCounterLimit == null) {
										break limitMissing;
									}
								} else if (settings.getSdmReadCounterLimit() == null) {
									break limitMissing;
								}
								if (settings.getSdmReadCounterLimit().length == 3) {
									return;
								}
							}
							int msgStart = MotionEvent.axisFromString("") + 3083;
							char msgKey = (char) (TextUtils.indexOf("", '0', 0, 0) + 1);
							int msgLength = 62 - (ViewConfiguration.getLongPressTimeout() >> 16);
							Object[] decoded = new Object[1];
							ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
							DebugLog.logError(((String) decoded[0]).intern());
							return;
						}
						return;
					}
				}
				// Access rights null or not two bytes long.
				int msgStart = TextUtils.indexOf("", "") + 2615;
				char msgKey = (char) (15029 - KeyEvent.getDeadChar(0, 0));
				int msgLength = TextUtils.lastIndexOf("", '0') + 56;
				Object[] decoded = new Object[1];
				ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
				DebugLog.logError(((String) decoded[0]).intern());
			}
			return;
		}
		// Reached only for null settings.
		int msgStart = android.os.Process.getGidForName("") + 2582;
		char msgKey = (char) TextUtils.getOffsetAfter("", 0);
		int msgLength = 33 - MotionEvent.axisFromString("");
		Object[] decoded = new Object[1];
		ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * Negative values are reported with parameterName passed as detail to DebugLog.logWithDetail,
	 * so the log names the argument that failed. Zero passes.
	 */
	public static void validateNonNegative(int parameterValue, String parameterName) {
		int next = stateSeed + 81;
		int counter = next % 128;
		stateCounter = counter;
		invalid: {
			if (next % 2 == 0) {
				int trap = 5 / 0;
				if (parameterValue < 0) {
					break invalid;
				}
			} else if (parameterValue < 0) {
				break invalid;
			}
			counter += 67;
			stateSeed = counter % 128;
			if (counter % 2 != 0) {
				throw new NullPointerException();
			}
			return;
		}
		int msgStart = View.MeasureSpec.getMode(0) + 943;
		char msgKey = (char) Gravity.getAbsoluteGravity(0, 0);
		int msgLength = (android.os.Process.myPid() >> 22) + 20;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
		DebugLog.logWithDetail(((String) decoded[0]).intern(), parameterName);
	}

	/**
	 * Any non-null object passes; null gets one message with no detail about which argument it
	 * was.
	 */
	public static void validateNotNull(Object parameterValue) {
		int counter = stateCounter;
		stateSeed = (counter + 101) % 128;
		if (parameterValue != null) {
			counter += 97;
			stateSeed = counter % 128;
			return;
		}
		int msgStart = TextUtils.indexOf("", "", 0) + 943;
		char msgKey = (char) View.resolveSize(0, 0);
		int msgLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 20;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}

	/**
	 * Null and empty arrays share one message; an array of one byte or more passes.
	 */
	public static void validateNullOrEmpty(byte[] byteArray) {
		if (byteArray != null) {
			int next = stateCounter + 29;
			int counter = next % 128;
			stateSeed = counter;
			if (next % 2 != 0) {
				int length = byteArray.length;
				throw new NullPointerException();
			}
			if (byteArray.length != 0) {
				counter += 105;
				stateCounter = counter % 128;
				return;
			}
		}
		int msgStart = 917 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
		char msgKey = (char) (-16777216 - Color.rgb(0, 0, 0));
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int msgLength = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 25;
		Object[] decoded = new Object[1];
		ParameterValidator.decodeString(msgStart, msgKey, msgLength, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
	}
	// Counters that drive the opaque branch predicates below.
	private static int flowCounter;

	/**
	 * Any offset of 0 or more passes; there is no upper bound here, so callers check record sizes
	 * elsewhere.
	 */
	public static void validateOffsetInRecordForRecordFile(int offsetInRecord) {
		int next = flowState;
		flowCounter = (next + 7) % 128;
		if (offsetInRecord >= 0) {
			next += 3;
			flowCounter = next % 128;
			if (next % 2 != 0) {
				throw null;
			}
			return;
		}
		float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int start = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 4252;
		char seed = (char) ExpandableListView.getPackedPositionGroup(0L);
		int count = 63 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
		Object[] result = new Object[1];
		// decodes the error message into result[0]
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * Requires exactly two bytes; null, one byte and three bytes share the message.
	 */
	public static void validatePDCap2DataLength(byte[] pdCap2Data) {
		int next = flowCounter;
		flowState = (next + 101) % 128;
		if (pdCap2Data != null && pdCap2Data.length == 2) {
			next += 103;
			flowState = next % 128;
			if (next % 2 == 0) {
				int trap = 88 / 0;
			}
			return;
		}
		int start = (ViewConfiguration.getLongPressTimeout() >> 16) + 1374;
		char seed = (char) Drawable.resolveOpacity(0, 0);
		int count = (ViewConfiguration.getEdgeSlop() >> 16) + 86;
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * Passes when expectedLen equals actualLen. Otherwise four decoded fragments are interleaved
	 * with fieldName twice and actualLen once, and LogFormatter.appendAndBuild joins the last
	 * fragment with the builder; expectedLen does not appear in the message. For fieldName "iv",
	 * expected 16 and actual 8, the order is fragment 1, iv, fragment 2, iv, fragment 3, 8,
	 * fragment 4.
	 */
	public static void validateParameterLength(String fieldName, int expectedLen, int actualLen) {
		int next = flowState + 85;
		int state = next % 128;
		flowCounter = state;
		if (next % 2 != 0) {
			int trap = 18 / 0;
			if (expectedLen == actualLen) {
				state += 121;
				flowState = state % 128;
				return;
			}
		} else if (expectedLen == actualLen) {
			state += 121;
			flowState = state % 128;
			return;
		}
		StringBuilder builder = new StringBuilder();
		int start = TextUtils.lastIndexOf("", '0', 0, 0) + 5051;
		char seed = (char) (27182 - TextUtils.indexOf("", '0', 0, 0));
		int count = (android.os.Process.myTid() >> 22) + 8;
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		StringBuilder firstPart = builder.append(((String) result[0]).intern()).append(fieldName);
		int secondStart = TextUtils.indexOf("", '0') + 5059;
		char secondSeed = (char) KeyEvent.normalizeMetaState(0);
		int secondCount = Color.alpha(0) + 9;
		Object[] secondResult = new Object[1];
		decodeString(secondStart, secondSeed, secondCount, secondResult);
		StringBuilder secondPart = firstPart.append(((String) secondResult[0]).intern()).append(fieldName);
		int thirdStart = 5067 - TextUtils.getOffsetBefore("", 0);
		char thirdSeed = (char) (ViewConfiguration.getTapTimeout() >> 16);
		int thirdCount = 18 - TextUtils.getOffsetAfter("", 0);
		Object[] thirdResult = new Object[1];
		decodeString(thirdStart, thirdSeed, thirdCount, thirdResult);
		StringBuilder thirdPart = secondPart.append(((String) thirdResult[0]).intern()).append(actualLen);
		int lastStart = 5085 - TextUtils.getOffsetBefore("", 0);
		char lastSeed = (char) (ViewConfiguration.getTouchSlop() >> 8);
		int lastCount = 7 - KeyEvent.normalizeMetaState(0);
		Object[] lastResult = new Object[1];
		decodeString(lastStart, lastSeed, lastCount, lastResult);
		DebugLog.reportInvalid(LogFormatter.appendAndBuild((String) lastResult[0], thirdPart));
	}

	/**
	 * operationTimermS must be 1 to 8, or the first message is reported. In range, a null key
	 * without an EV1 key reader gets the second message. Auth types other than Native and ISO,
	 * null included, then return. Native or ISO auth also needs a key, so a null key with
	 * evOneKeyreader true gets the third message. For example, timer 5, null key, EV1 reader and
	 * ISO auth reports the third message.
	 */
	public static void validateProximityCheckParam(IKeyData key, int operationTimermS, boolean evOneKeyreader, IDESFireEV1.AuthType auth) {
		int next = (flowState + 73) % 128;
		flowCounter = next;
		if (operationTimermS > 0) {
			next += 5;
			flowState = next % 128;
			if (operationTimermS <= 8) {
				if (key == null && !evOneKeyreader) {
					int start = android.os.Process.getGidForName("") + 3918;
					long realtime = SystemClock.elapsedRealtime();
					char seed = (char) (1 - (realtime < 0L ? -1 : realtime == 0L ? 0 : 1));
					int count = 140 - (KeyEvent.getMaxKeyCode() >> 16);
					Object[] result = new Object[1];
					decodeString(start, seed, count, result);
					DebugLog.reportInvalid(((String) result[0]).intern());
					return;
				}
				// Auth types other than Native and ISO return here without requiring a key.
				if (auth != IDESFireEV1.AuthType.Native) {
					flowCounter = (flowState + 113) % 128;
					if (auth != IDESFireEV1.AuthType.ISO) {
						return;
					}
				}
				// At this point a null key implies evOneKeyreader was true, since the earlier test
				// caught the other case.
				if (key != null) {
					return;
				}
				int start = 4057 - (ViewConfiguration.getScrollBarSize() >> 8);
				char seed = (char) (TextUtils.getOffsetBefore("", 0) + 25198);
				long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
				int count = 90 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1);
				Object[] result = new Object[1];
				decodeString(start, seed, count, result);
				DebugLog.reportInvalid(((String) result[0]).intern());
				return;
			}
		}
		int start = 3851 - View.resolveSize(0, 0);
		char seed = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 29330);
		int count = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 66;
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * Accepts exactly 65 bytes whose first byte is 0x04. 64 bytes, 65 bytes starting with 0x02,
	 * and null are all reported with one message.
	 */
	public static void validatePublicKey(byte[] key) {
		int next = flowCounter;
		flowState = (next + 17) % 128;
		if (key != null) {
			flowState = (next + 111) % 128;
			if (key.length == 65 && key[0] == 4) {
				next += 39;
				flowState = next % 128;
				return;
			}
		}
		int start = 5092 - (ViewConfiguration.getTapTimeout() >> 16);
		char seed = (char) (41020 - TextUtils.getTrimmedLength(""));
		int count = 19 - TextUtils.indexOf("", "", 0, 0);
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * Null is the only rejected value.
	 */
	public static void validateRandomIDTypeForNull(MFPCard.RandomIDType randId) {
		int state = flowCounter;
		int next = state + 43;
		flowState = next % 128;
		if (next % 2 == 0) {
			int trap = 15 / 0;
			if (randId != null) {
				state += 81;
				flowState = state % 128;
				return;
			}
		} else if (randId != null) {
			state += 81;
			flowState = state % 128;
			return;
		}
		int start = 3199 - ExpandableListView.getPackedPositionType(0L);
		long keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		char seed = (char) ((keyTimeout < 0L ? -1 : keyTimeout == 0L ? 0 : 1) + 3728);
		int count = (ViewConfiguration.getFadingEdgeLength() >> 16) + 34;
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * Private helper for validateReadDataParamsWithFileSettings: DATA_FILE and
	 * TRANSACTION_MAC_FILE pass, other types are reported, and a null argument throws at the field
	 * read.
	 */
	private static void validateReadDataFileType(MFPDESFireFile.FileSettings fileSettings) {
		MFPDESFireFile.FileType fileType = fileSettings.fileType;
		if (fileType != MFPDESFireFile.FileType.DATA_FILE) {
			int next = flowCounter + 95;
			flowState = next % 128;
			if (next % 2 == 0) {
				MFPDESFireFile.FileType unusedType = MFPDESFireFile.FileType.DATA_FILE;
				throw null;
			}
			if (fileType != MFPDESFireFile.FileType.TRANSACTION_MAC_FILE) {
				int start = (ViewConfiguration.getPressedStateDuration() >> 16) + 512;
				char seed = (char) (-1 - MotionEvent.axisFromString(""));
				long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
				int count = 21 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1);
				Object[] result = new Object[1];
				decodeString(start, seed, count, result);
				DebugLog.reportInvalid(((String) result[0]).intern());
				return;
			}
		}
		flowState = (flowCounter + 115) % 128;
	}

	/**
	 * Checks, in order, a non-null communication mode, fileNo within 0 to 31, offset within 0 to
	 * fileSize - 1 (up to fileSize in one parity variant) and length within 0 to fileSize -
	 * offset. Each stage has its own message. With fileSize 32: offset 31 with length 1 passes,
	 * offset 31 with length 2 is reported, and offset 32 is reported under the fileSize - 1 bound.
	 */
	public static void validateReadDataParams(MFPCard.CommunicationMode communicationMode, byte fileNo, int offset, int length, int fileSize) {
		if (communicationMode != null) {
			if (fileNo <= 31) {
				int next = flowState;
				flowCounter = (next + 23) % 128;
				if (fileNo >= 0) {
					if (offset >= 0) {
						next += 97;
						int state = next % 128;
						flowCounter = state;
						if (next % 2 != 0 ? offset <= fileSize : offset <= fileSize - 1) {
							// Because offset is at least 0 and no greater than fileSize, fileSize
							// - offset does not overflow, and a zero-length read at the end is
							// accepted.
							if (length >= 0 && length <= fileSize - offset) {
								state += 111;
								flowState = state % 128;
								return;
							}
							int start = 687 - View.MeasureSpec.getMode(0);
							char seed = (char) Gravity.getAbsoluteGravity(0, 0);
							int count = TextUtils.lastIndexOf("", '0') + 51;
							Object[] result = new Object[1];
							decodeString(start, seed, count, result);
							DebugLog.reportInvalid(((String) result[0]).intern());
							return;
						}
					}
					// Reached for a negative offset or one past the allowed end, after fileNo has
					// passed.
					int start = 633 - (ViewConfiguration.getEdgeSlop() >> 16);
					char seed = (char) (41902 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
					int count = View.MeasureSpec.getMode(0) + 54;
					Object[] result = new Object[1];
					decodeString(start, seed, count, result);
					DebugLog.reportInvalid(((String) result[0]).intern());
					return;
				}
			}
			// fileNo above 31 or below 0 both land here; as a byte, fileNo cannot exceed 127.
			int start = 568 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
			float complexValue = TypedValue.complexToFloat(0);
			char seed = (char) ((complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1) + 65119);
			int count = 64 - TextUtils.indexOf("", '0');
			Object[] result = new Object[1];
			decodeString(start, seed, count, result);
			DebugLog.reportInvalid(((String) result[0]).intern());
			return;
		}
		// Reached only for a null communication mode, before any number is checked.
		int start = Gravity.getAbsoluteGravity(0, 0) + 532;
		long threadTime = SystemClock.currentThreadTimeMillis();
		char seed = (char) (49534 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
		int count = View.MeasureSpec.makeMeasureSpec(0, 0) + 36;
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * Derives the file size from the settings and delegates to validateReadDataParams: DATA_FILE
	 * uses its declared fileSize, and any other type uses 12. validateReadDataFileType runs first
	 * and may report an unsupported type, but the method still continues with size 12. Null
	 * settings are reported without calling either helper.
	 */
	public static void validateReadDataParamsWithFileSettings(byte fileNo, int offset, int length,
			MFPDESFireFile.FileSettings fileSettings) {
		int next = flowCounter + 1;
		flowState = next % 128;
		check: {
			if (next % 2 == 0) {
				int trap = 60 / 0;
				if (fileSettings == null) {
					break check;
				}
			} else if (fileSettings == null) {
				break check;
			}
			validateReadDataFileType(fileSettings);
			int fileSize;
			if (fileSettings.fileType == MFPDESFireFile.FileType.DATA_FILE) {
				fileSize = ((MFPDESFireFile.DataFileSettings) fileSettings).fileSize;
				flowCounter = (flowState + 111) % 128;
			} else {
				// 12 matches what readDataGetFileSize returns for a transaction MAC file. Other
				// unsupported types also get 12 here, after validateReadDataFileType has reported
				// them.
				fileSize = 12;
			}
			validateReadDataParams(fileSettings.getCommunicationMode(), fileNo, offset, length, fileSize);
			return;
		}
		long cpuTime = android.os.Process.getElapsedCpuTime();
		int start = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 736;
		char seed = (char) TextUtils.indexOf("", "");
		float scrollFriction = ViewConfiguration.getScrollFriction();
		int count = 32 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * dfName must be non-null and at most 16 bytes; empty is accepted here. isofileID may be null;
	 * otherwise it must be two bytes and neither 00 00 nor FF FF. A three-byte ID gets the length
	 * message and {0xFF, 0xFF} gets the value message.
	 */
	public static void validateSetConfigDFNameAndISOFileID(byte[] dfName, byte[] isofileID) {
		int next = (flowState + 41) % 128;
		flowCounter = next;
		if (dfName != null) {
			next += 29;
			int state = next % 128;
			flowState = state;
			if (dfName.length <= 16) {
				if (isofileID != null && isofileID.length != 2) {
					int start = 1616 - (byte) KeyEvent.getModifierMetaStateMask();
					char seed = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
					int count = 21 - TextUtils.lastIndexOf("", '0', 0);
					Object[] result = new Object[1];
					decodeString(start, seed, count, result);
					DebugLog.reportInvalid(((String) result[0]).intern());
					return;
				}
				if (isofileID != null) {
					state += 43;
					flowCounter = state % 128;
					if (state % 2 != 0) {
						Arrays.equals(isofileID, new byte[]{0, 0});
						throw null;
					}
					// The empty-array comparisons cannot match here, since the length test above
					// already required two bytes, so only 00 00 and FF FF trigger this message.
					if (Arrays.equals(isofileID, new byte[]{0, 0}) || Arrays.equals(isofileID, new byte[]{})
							|| Arrays.equals(isofileID, new byte[]{}) || Arrays.equals(isofileID, new byte[]{-1, -1})) {
						long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
						int start = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1617;
						long keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
						char seed = (char) (1 - (keyTimeout < 0L ? -1 : keyTimeout == 0L ? 0 : 1));
						int count = Color.red(0) + 22;
						Object[] result = new Object[1];
						decodeString(start, seed, count, result);
						DebugLog.reportInvalid(((String) result[0]).intern());
						return;
					}
				}
				flowState = (flowCounter + 25) % 128;
				return;
			}
		}
		// Reached for a null dfName or one longer than 16 bytes.
		int start = View.combineMeasuredStates(0, 0) + 395;
		char seed = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
		int count = 63 - ExpandableListView.getPackedPositionType(0L);
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * Null and empty arrays are reported with padding attached as detail through
	 * reportInvalidWithDetail; one byte or more passes.
	 */
	public static void validateSetConfigDataGeneration(byte[] dataGeneration, String padding) {
		int next = flowCounter;
		flowState = (next + 11) % 128;
		if (dataGeneration != null) {
			next += 57;
			int state = next % 128;
			flowState = state;
			if (next % 2 == 0) {
				int unusedLength = dataGeneration.length;
				throw null;
			}
			if (dataGeneration.length != 0) {
				state += 23;
				flowCounter = state % 128;
				return;
			}
		}
		int start = Color.green(0) + 943;
		char seed = (char) View.MeasureSpec.getMode(0);
		int count = (android.os.Process.myTid() >> 22) + 20;
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalidWithDetail(((String) result[0]).intern(), padding);
	}

	/**
	 * Checks only when protect is true: maxAllowedFailedAttempt must be above 0 and
	 * maxAllowedAttempt 0 or more, and the first failing value is reported. With protect false any
	 * numbers are accepted, for example (false, -3, -3).
	 */
	public static void validateSetFailedAuthenticationParams(boolean protect, int maxAllowedFailedAttempt, int maxAllowedAttempt) {
		if (protect) {
			flowState = (flowCounter + 47) % 128;
			if (maxAllowedFailedAttempt <= 0) {
				float pointLength = PointF.length(0.0F, 0.0F);
				int start = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 1144;
				char seed = (char) Color.red(0);
				int count = 48 - Color.red(0);
				Object[] result = new Object[1];
				decodeString(start, seed, count, result);
				DebugLog.reportInvalid(((String) result[0]).intern());
				return;
			}
			if (maxAllowedAttempt < 0) {
				int start = Color.rgb(0, 0, 0) + 16778408;
				char seed = (char) (53834 - TextUtils.getOffsetAfter("", 0));
				int count = 47 - Color.red(0);
				Object[] result = new Object[1];
				decodeString(start, seed, count, result);
				DebugLog.reportInvalid(((String) result[0]).intern());
				return;
			}
		}
		int next = flowState + 21;
		flowCounter = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Reports a null structure. Otherwise it runs validateFileNumber on the structure's file
	 * number and continues after that returns, then requires lowerLimit <= upperLimit and
	 * lowerLimit <= value <= upperLimit. Limits 0 and 100 with value 150 are reported. Limits 100
	 * and 0 are reported before the value is looked at.
	 */
	public static void validateSetValueConfigParams(ValueFileConfigurationStructure vfcs) {
		if (vfcs != null) {
			flowState = (flowCounter + 31) % 128;
			validateFileNumber(vfcs.getFileNumber());
			if (vfcs.getLowerLimit() <= vfcs.getUpperLimit()) {
				if (vfcs.getValue() >= vfcs.getLowerLimit()
						&& vfcs.getValue() <= vfcs.getUpperLimit()) {
					int next = flowState + 65;
					flowCounter = next % 128;
					if (next % 2 != 0) {
						throw null;
					}
					return;
				}
				int start = (ViewConfiguration.getJumpTapTimeout() >> 16) + 1516;
				char seed = (char) (ViewConfiguration.getEdgeSlop() >> 16);
				int count = 59 - (ViewConfiguration.getScrollBarSize() >> 8);
				Object[] result = new Object[1];
				decodeString(start, seed, count, result);
				DebugLog.reportInvalid(((String) result[0]).intern());
				return;
			}
			int start = 1460 - View.MeasureSpec.getSize(0);
			long cpuTime = android.os.Process.getElapsedCpuTime();
			char seed = (char) ((cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) - 1);
			int count = 56 - TextUtils.getTrimmedLength("");
			Object[] result = new Object[1];
			decodeString(start, seed, count, result);
			DebugLog.reportInvalid(((String) result[0]).intern());
			return;
		}
		float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int start = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1575;
		char seed = (char) (ImageFormat.getBitsPerPixel(0) + 41434);
		int count = 42 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * Reports when the type is TransactionMac; any other type, null included, passes.
	 */
	public static void validateTMACFileCreationWithISOFID(DESFireEV3File.EV3FileType fileType) {
		int next = flowCounter + 53;
		flowState = next % 128;
		if (next % 2 == 0) {
			DESFireEV3File.EV3FileType unusedType = DESFireEV3File.EV3FileType.DataStandard;
			throw null;
		}
		if (fileType != DESFireEV3File.EV3FileType.TransactionMac) {
			int after = flowCounter + 89;
			flowState = after % 128;
			if (after % 2 == 0) {
				throw null;
			}
			return;
		}
		int start = (android.os.Process.myPid() >> 22) + 3521;
		char seed = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
		int count = android.os.Process.getGidForName("") + 48;
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

	/**
	 * UID must be 7 bytes; 4 or 10 bytes are reported, and null throws at the length read.
	 */
	public static void validateUIDForNXPDAMKeyDerivation(byte[] uid) {
		int next = (flowCounter + 47) % 128;
		flowState = next;
		if (uid.length == 7) {
			next += 97;
			flowCounter = next % 128;
			return;
		}
		int start = 190 - MotionEvent.axisFromString("");
		char seed = (char) ((KeyEvent.getMaxKeyCode() >> 16) + 20630);
		float maxVolume = AudioTrack.getMaxVolume();
		int count = 28 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}
	/**
	 * Pairs with branchCounter in the methods from validateUpdateAccessConditions onward; each
	 * stores (other + constant) % 128 into one of the two.
	 */
	private static int branchSeed;

	/**
	 * Inverted sense: true is reported, and false returns with no report.
	 */
	public static void validateUpdateAccessConditions(boolean writeAccessValue) {
		int counter = (branchCounter + 103) % 128;
		branchSeed = counter;
		if (!writeAccessValue) {
			counter += 81;
			branchCounter = counter % 128;
			if (counter % 2 != 0) {
				throw null;
			}
			return;
		}
		long uptimeMillis = SystemClock.uptimeMillis();
		int messageOffset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 4611;
		float length = PointF.length(0.0F, 0.0F);
		char messageKey = (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
		int messageLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 87;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * data must be non-null and non-empty, tested first, and offset must be 0 or more. There is no
	 * upper bound on offset or on the length of data here.
	 */
	public static void validateUpdateBinaryParamsFor424DNA(int offset, byte[] data) {
		int counter = branchSeed + 99;
		int state = counter % 128;
		branchCounter = state;
		invalidData: {
			if (counter % 2 != 0) {
				int trap = 76 / 0;
				if (data == null) {
					break invalidData;
				}
			} else if (data == null) {
				break invalidData;
			}
			state += 69;
			int next = state % 128;
			branchSeed = next;
			if (data.length > 0) {
				if (offset >= 0) {
					next += 49;
					branchCounter = next % 128;
					return;
				}
				int messageOffset = Gravity.getAbsoluteGravity(0, 0) + 2482;
				char messageKey = (char) (28689 - TextUtils.getTrimmedLength(""));
				int messageLength = 64 - (ViewConfiguration.getScrollBarSize() >> 8);
				Object[] result = new Object[1];
				decodeString(messageOffset, messageKey, messageLength, result);
				LogFormatter.report(((String) result[0]).intern());
				return;
			}
		}
		int messageOffset = 2432 - View.combineMeasuredStates(0, 0);
		char messageKey = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
		int messageLength = AndroidCharacter.getMirror('0') + 2;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * Same inverted rule as validateUpdateAccessConditions: true is reported, false returns, each
	 * with its own message text.
	 */
	public static void validateUpdateKeyA(boolean writeAccessValue) {
		int counter = branchSeed;
		branchCounter = (counter + 113) % 128;
		if (!writeAccessValue) {
			counter += 13;
			branchCounter = counter % 128;
			if (counter % 2 != 0) {
				throw null;
			}
			return;
		}
		int messageOffset = 4456 - TextUtils.lastIndexOf("", '0', 0);
		char messageKey = (char) Color.argb(0, 0, 0, 0);
		float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int messageLength = 80 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * Same inverted rule again: true is reported and false returns.
	 */
	public static void validateUpdateKeyB(boolean writeAccessValue) {
		int counter = branchCounter;
		int next = counter + 105;
		branchSeed = next % 128;
		unsupported: {
			if (next % 2 == 0) {
				int trap = 94 / 0;
				if (writeAccessValue) {
					break unsupported;
				}
			} else if (writeAccessValue) {
				break unsupported;
			}
			counter += 45;
			branchSeed = counter % 128;
			if (counter % 2 == 0) {
				throw null;
			}
			return;
		}
		int messageOffset = Color.red(0) + 4537;
		float maxVolume = AudioTrack.getMaxVolume();
		char messageKey = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
		int messageLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 75;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * Accepts VALUE_FILE only. Otherwise the message shows Value between two decoded fragments,
	 * joined by DebugLog.appendAndBuild and passed to LogFormatter.report. Null settings throw at
	 * the field read.
	 */
	public static void validateValueFile(int Value, MFPDESFireFile.FileSettings fileSettings) {
		branchCounter = (branchSeed + 27) % 128;
		if (fileSettings.fileType == MFPDESFireFile.FileType.VALUE_FILE) {
			branchCounter = (branchSeed + 105) % 128;
			return;
		}
		StringBuilder builder = new StringBuilder();
		long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
		int prefixOffset = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1239;
		char prefixKey = (char) TextUtils.indexOf("", "", 0);
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int prefixLength = 33 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
		Object[] prefix = new Object[1];
		decodeString(prefixOffset, prefixKey, prefixLength, prefix);
		StringBuilder message = builder.append(((String) prefix[0]).intern()).append(Value);
		int suffixOffset = 1271 - View.getDefaultSize(0, 0);
		char suffixKey = (char) (android.os.Process.myTid() >> 22);
		int suffixLength = 28 - Color.green(0);
		Object[] suffix = new Object[1];
		decodeString(suffixOffset, suffixKey, suffixLength, suffix);
		LogFormatter.report(DebugLog.appendAndBuild((String) suffix[0], message));
	}

	/**
	 * Null is the only rejected value; the structure's limits are checked by
	 * validateSetValueConfigParams instead.
	 */
	public static void validateValueFileConfigurationStructure(
			ValueFileConfigurationStructure valueFileConfigurationStructure) {
		int counter = branchSeed;
		int next = counter + 101;
		branchCounter = next % 128;
		if (next % 2 != 0) {
			throw null;
		}
		if (valueFileConfigurationStructure != null) {
			counter += 61;
			branchCounter = counter % 128;
			return;
		}
		int messageOffset = 3289 - ExpandableListView.getPackedPositionGroup(0L);
		char messageKey = (char) (-16777216 - Color.rgb(0, 0, 0));
		int messageLength = 53 - (ViewConfiguration.getScrollBarSize() >> 8);
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * Rejects MifareDUOXFileType.Value; other types and null pass. The EV3FileType overload below
	 * is chosen when the argument has that type.
	 */
	public static void validateValueFileCreationWithISOFID(
			MifareDUOXFile.MifareDUOXFileType iSOFileType) {
		int counter = branchCounter + 123;
		branchSeed = counter % 128;
		if (counter % 2 == 0) {
			MifareDUOXFile.MifareDUOXFileType dataStandard = MifareDUOXFile.MifareDUOXFileType.DataStandard;
			throw null;
		}
		if (iSOFileType != MifareDUOXFile.MifareDUOXFileType.Value) {
			int next = branchSeed + 103;
			branchCounter = next % 128;
			if (next % 2 != 0) {
				int trap = 81 / 0;
			}
			return;
		}
		int messageOffset = 3484 - TextUtils.indexOf("", '0');
		char messageKey = (char) (Drawable.resolveOpacity(0, 0) + 935);
		int messageLength = (KeyEvent.getMaxKeyCode() >> 16) + 36;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * ATS length must be 5 to 20 bytes (0x05 to 0x14). 4 and 21 bytes are reported, and null
	 * throws at the first length read.
	 */
	public static void validateforvalidATS(byte[] ats){
		if (ats.length >= 0x05) {
			int counter = branchCounter;
			branchSeed = (counter + 71) % 128;
			if (ats.length <= 0x14) {
				counter += 15;
				branchSeed = counter % 128;
				if (counter % 2 == 0) {
					int trap = 59 / 0;
				}
				return;
			}
		}
		long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
		int messageOffset = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1343;
		char messageKey = (char) View.combineMeasuredStates(0, 0);
		int messageLength = (ViewConfiguration.getScrollBarSize() >> 8) + 31;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * DUOX counterpart of validateTMACFileCreationWithISOFID(EV3FileType): TransactionMac is
	 * reported, and any other value, null included, passes.
	 */
	public static void validateTMACFileCreationWithISOFID(
			MifareDUOXFile.MifareDUOXFileType iSOFileType) {
		branchCounter = (branchSeed + 81) % 128;
		if (iSOFileType != MifareDUOXFile.MifareDUOXFileType.TransactionMac) {
			branchSeed = (branchCounter + 25) % 128;
			return;
		}
		int messageOffset = 3521 - (ViewConfiguration.getLongPressTimeout() >> 16);
		char messageKey = (char) Gravity.getAbsoluteGravity(0, 0);
		float complexToFloat = TypedValue.complexToFloat(0);
		int messageLength = 47 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * Rejects EV3FileType.Value, and other types pass; pairs with the DUOX overload above.
	 */
	public static void validateValueFileCreationWithISOFID(
			DESFireEV3File.EV3FileType iSOFileType) {
		int counter = branchSeed + 41;
		branchCounter = counter % 128;
		valueType: {
			if (counter % 2 != 0) {
				DESFireEV3File.EV3FileType value = DESFireEV3File.EV3FileType.Value;
				int trap = 80 / 0;
				if (iSOFileType == value) {
					break valueType;
				}
			} else if (iSOFileType == DESFireEV3File.EV3FileType.Value) {
				break valueType;
			}
			int next = branchCounter + 41;
			branchSeed = next % 128;
			if (next % 2 == 0) {
				throw null;
			}
			return;
		}
		int messageOffset = View.combineMeasuredStates(0, 0) + 3485;
		char messageKey = (char) (KeyEvent.normalizeMetaState(0) + 935);
		int messageLength = 36 - Color.alpha(0);
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * RecordCyclic and RecordLinear pass; any other type is reported, and null settings get a
	 * separate message.
	 */
	public static void validateFileSettingsForRecordFile(DESFireFile.FileSettings fileSettings) {
		branchSeed = (branchCounter + 17) % 128;
		if(fileSettings != null){
			DESFireFile.FileType fileType = fileSettings.fileType;
			if (fileType != DESFireFile.FileType.RecordCyclic) {
				int counter = branchSeed + 17;
				branchCounter = counter % 128;
				if (counter % 2 != 0) {
					DESFireFile.FileType dataStandard = DESFireFile.FileType.DataStandard;
					throw null;
				}
				if (fileType == DESFireFile.FileType.RecordLinear) {
					return;
				}
				int messageOffset = 4344 - Color.alpha(0);
				char messageKey = (char) View.resolveSize(0, 0);
				float complexToFloat = TypedValue.complexToFloat(0);
				int messageLength = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 45;
				Object[] result = new Object[1];
				decodeString(messageOffset, messageKey, messageLength, result);
				LogFormatter.report(((String) result[0]).intern());
				return;
			}
			return;
		}
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int messageOffset = 4316 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
		char messageKey = (char) (5676 - TextUtils.getOffsetBefore("", 0));
		int messageLength = (ViewConfiguration.getEdgeSlop() >> 16) + 29;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * EV3 overload of the record-file check, with the same rule on EV3FileType: RecordCyclic or
	 * RecordLinear pass, other types are reported, and null gets its own message.
	 */
	public static void validateFileSettingsForRecordFile(DESFireEV3File.EV3FileSettings fileSettings) {
		if (fileSettings != null) {
			DESFireEV3File.EV3FileType fileType = fileSettings.type;
			if (fileType != DESFireEV3File.EV3FileType.RecordCyclic) {
				branchCounter = (branchSeed + 35) % 128;
				if (fileType != DESFireEV3File.EV3FileType.RecordLinear) {
					float length = PointF.length(0.0F, 0.0F);
					int messageOffset = 4344 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
					char messageKey = (char) Gravity.getAbsoluteGravity(0, 0);
					int messageLength = TextUtils.getOffsetBefore("", 0) + 45;
					Object[] result = new Object[1];
					decodeString(messageOffset, messageKey, messageLength, result);
					LogFormatter.report(((String) result[0]).intern());
					return;
				}
			}
			branchSeed = (branchCounter + 117) % 128;
			return;
		}
		float minVolume = AudioTrack.getMinVolume();
		int messageOffset = 4315 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
		float complexToFloat = TypedValue.complexToFloat(0);
		char messageKey = (char) (5676 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
		int messageLength = Gravity.getAbsoluteGravity(0, 0) + 29;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	// Rethrows any throwable, including checked ones, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked and has no runtime effect, so the original
		// Throwable is thrown unchanged. The RuntimeException return type exists only so callers
		// can write throw rethrow(t).
		throw (T) thrown;
	}
}
