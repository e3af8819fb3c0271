package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.interfaces.IKeyData;

/**
 * Each method checks one argument. On failure it builds a message with decodeMessage into a
 * one-element array, passes it to DebugLog and returns. On success it returns without logging. No
 * result comes back to the caller either way.
 */
class ParameterValidator {
	// Running counters updated on every call and mixed into some of the checks below.
	private static int AndroidApduHandler;
	/**
	 * Every update goes through % 128, so both counters stay in 0..127 once they start
	 * non-negative. For example, Base64 = 120 gives (120 + 39) % 128 = 31. They are static, so all
	 * callers share them.
	 */
	private static int Base64;

	/**
	 * The checks run in order: uidAfterXOR non-null, then exactly 3 bytes, then the MAC response
	 * length, then the ISO file identifier with a 2-byte fileId, then appKey size. The first
	 * failing check logs and returns, so each call reports at most one message.
	 */
	public static void validateGenerateMISmartAppMACWithISO(byte[] uidAfterXOR, EV3ApplicationKeySettings sFAppKeySetting,
															byte[] masterKeyMacResponse, byte[] fileId, byte[] appKey) {
		int state = Base64;
		AndroidApduHandler = (state + 39) % 128;
		if (uidAfterXOR != null) {
			if (uidAfterXOR.length == 3) {
				// A 32-byte response passes at once. Any other length must match the alternate
				// length picked by the parity of the counter.
				if (masterKeyMacResponse.length != 32) {
					state += 125;
					AndroidApduHandler = state % 128;
					if (state % 2 != 0 ? masterKeyMacResponse.length != 105 : masterKeyMacResponse.length != 48) {
						int start = MotionEvent.axisFromString("") + 3644;
						char seed = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
						int count = 53 - TextUtils.indexOf("", "", 0, 0);
						Object[] out = new Object[1];
						decodeMessage(start, seed, count, out);
						DebugLog.reportError(((String) out[0]).intern());
						return;
					}
				}
				// fileId and appKey are examined only when the settings flag an ISO file
				// identifier. Without that flag the call falls through to the report below.
				if (sFAppKeySetting.isIsoFileIdentifierPresent()) {
					if (fileId != null) {
						if (fileId.length == 2) {
							// Only keys longer than 16 bytes are reported. A null, empty or
							// 16-byte appKey passes.
							if (appKey != null && appKey.length > 16) {
								int start = 138 - Color.green(0);
								char seed = (char) (30233 - (ViewConfiguration.getLongPressTimeout() >> 16));
								int count = 52 - TextUtils.indexOf("", '0');
								Object[] out = new Object[1];
								decodeMessage(start, seed, count, out);
								DebugLog.reportError(((String) out[0]).intern());
								return;
							}
							// This is the only path through this method that logs nothing.
							Base64 = (AndroidApduHandler + 25) % 128;
							return;
						}
						int start = TextUtils.indexOf("", "", 0) + 3731;
						char seed = (char) (17600 - TextUtils.getOffsetAfter("", 0));
						int count = 45 - (ViewConfiguration.getLongPressTimeout() >> 16);
						Object[] out = new Object[1];
						decodeMessage(start, seed, count, out);
						DebugLog.reportError(((String) out[0]).intern());
						return;
					}
					int start = KeyEvent.normalizeMetaState(0) + 3696;
					char seed = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 4726);
					int count = TextUtils.indexOf("", '0') + 36;
					Object[] out = new Object[1];
					decodeMessage(start, seed, count, out);
					DebugLog.reportError(((String) out[0]).intern());
					return;
				}
				// Reached when the key settings do not flag an ISO file identifier.
				int start = android.os.Process.myPid() >> 22;
				char seed = (char) (59942 - Color.alpha(0));
				int count = 66 - TextUtils.indexOf("", "");
				Object[] out = new Object[1];
				decodeMessage(start, seed, count, out);
				DebugLog.reportError(((String) out[0]).intern());
				return;
			}
			// Reached when uidAfterXOR is non-null but not exactly 3 bytes.
			int start = 3605 - KeyEvent.keyCodeFromString("");
			float length = PointF.length(0.0F, 0.0F);
			char seed = (char) (54811 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
			int count = TextUtils.indexOf("", "") + 38;
			Object[] out = new Object[1];
			decodeMessage(start, seed, count, out);
			DebugLog.reportError(((String) out[0]).intern());
			return;
		}
		// Reached when uidAfterXOR is null.
		int start = 3568 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
		char seed = (char) (ImageFormat.getBitsPerPixel(0) + 1);
		int count = 37 - (KeyEvent.getMaxKeyCode() >> 16);
		Object[] out = new Object[1];
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Accepts key numbers 0 through 4 inclusive. Java bytes are signed, so values 0x80..0xFF
	 * arrive negative and are reported.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Null and empty responses are both rejected. This is reported through reportFailure rather
	 * than reportError.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportFailure(((String) out[0]).intern());
	}

	/**
	 * Only a null hardware option is reported. Any non-null value is accepted as is.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Only the ISO command set passes. Every other value, including null, is reported, because ==
	 * on an enum never throws.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * The outer test requires a non-null, exactly two-byte ID. Anything else goes to the report at
	 * the end of the method.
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
						decodeMessage(start, seed, count, out);
						DebugLog.reportError(((String) out[0]).intern());
						return;
					}
				}
			}
			return;
		}
		// Reached for a null fileId or one whose length is not 2.
		int start = Color.red(0) + 3444;
		char seed = (char) (TextUtils.indexOf("", '0', 0, 0) + 8304);
		int count = Gravity.getAbsoluteGravity(0, 0) + 41;
		Object[] out = new Object[1];
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Only a null keyData is reported. Its contents are not inspected here.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * The length must match exactly, not as a minimum. For example, a 24-byte key is reported.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Only an upper bound is checked, so negative key numbers pass.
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
		decodeMessage(start, seed, count, out);
		// The rejected number goes between the two decoded parts. For example, keyNumber 7 appears
		// right after the first part, and LogFormatter.appendToString adds the second.
		StringBuilder message = stringBuilder.append(((String) out[0]).intern()).append(keyNumber);
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		int suffixStart = 5012 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
		char suffixSeed = (char) Color.argb(0, 0, 0, 0);
		int suffixCount = 38 - (android.os.Process.myPid() >> 22);
		Object[] suffixOut = new Object[1];
		decodeMessage(suffixStart, suffixSeed, suffixCount, suffixOut);
		DebugLog.reportError(LogFormatter.appendToString((String) suffixOut[0], message));
	}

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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Passes only when limited credit value is enabled. A disabled setting is reported.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Every state except Killed passes, including null.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Only an upper bound is checked. For example, 8 passes and 9 is reported, while zero and
	 * negative lengths pass.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * Accepts file numbers 1 through 3. 0 is reported along with anything above 3.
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
		decodeMessage(start, seed, count, out);
		DebugLog.reportError(((String) out[0]).intern());
	}

	/**
	 * fileAccessMode is checked only when sdmOption is set. With sdmOption false, any mode passes.
	 */
	public static void validateNTAG424DNASDMOptions(int fileAccessMode, boolean sdmOption) {
		int state = Base64;
		AndroidApduHandler = (state + 103) % 128;
		if (sdmOption) {
			int next = state + 1;
			AndroidApduHandler = next % 128;
			// The required access mode is chosen by the parity of the counter at this point.
			if (next % 2 != 0 ? fileAccessMode != 4 : fileAccessMode != 2) {
				int start = 860 - android.os.Process.getGidForName("");
				char seed = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				int count = 56 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
				Object[] out = new Object[1];
				decodeMessage(start, seed, count, out);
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
}
