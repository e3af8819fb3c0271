package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;

/**
 * Each validator returns normally when its argument is acceptable and otherwise hands a message to
 * LogFormatter.report, built from the offset, key and length passed to decodeString.
 */
class ParameterValidator
{
	// Counters that drive the opaque branch checks in the validators below.
	private static int branchCounter;
	/**
	 * Both counters stay in 0..127, because every update takes a non-negative sum modulo 128.
	 */
	private static int branchSeed;

	/**
	 * A true writeAccessValue is the rejected case; false returns without reporting.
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
		// PointF.length(0, 0) is 0, so the key here is always 0.
		char messageKey = (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
		int messageLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 87;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * Null or empty data gives one message. Non-empty data with a negative offset gives another.
	 * Offset 0 is accepted, and no upper bound on offset is checked here.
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
			// The null check above must run first, or reading data.length would throw.
			if (data.length > 0) {
				if (offset >= 0) {
					next += 49;
					branchCounter = next % 128;
					return;
				}
				int messageOffset = Gravity.getAbsoluteGravity(0, 0) + 2482;
				// TextUtils.getTrimmedLength("") is 0, so the key is 28689.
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
	 * Same rule as validateUpdateAccessConditions: true is reported, false returns quietly.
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
		// TextUtils.lastIndexOf on an empty string is -1, so the offset is 4456 - (-1) = 4457.
		int messageOffset = 4456 - TextUtils.lastIndexOf("", '0', 0);
		char messageKey = (char) Color.argb(0, 0, 0, 0);
		float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		int messageLength = 80 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * As with key A, only a true writeAccessValue leads to a report.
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
		// Color.red(0) is 0, so the offset is 4537.
		int messageOffset = Color.red(0) + 4537;
		float maxVolume = AudioTrack.getMaxVolume();
		char messageKey = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
		int messageLength = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 75;
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * Only VALUE_FILE settings pass. fileSettings must be non-null, since its fileType is read
	 * before any check.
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
		// The caller's Value is appended right after the decoded prefix, so the report names the
		// offending value.
		StringBuilder message = builder.append(((String) prefix[0]).intern()).append(Value);
		int suffixOffset = 1271 - View.getDefaultSize(0, 0);
		char suffixKey = (char) (android.os.Process.myTid() >> 22);
		int suffixLength = 28 - Color.green(0);
		Object[] suffix = new Object[1];
		decodeString(suffixOffset, suffixKey, suffixLength, suffix);
		LogFormatter.report(DebugLog.appendAndBuild((String) suffix[0], message));
	}

	/**
	 * Only a null structure is reported; any non-null instance passes without its fields being
	 * inspected.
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
		// Color.rgb(0, 0, 0) is 0xFF000000 (-16777216), so the key works out to 0.
		char messageKey = (char) (-16777216 - Color.rgb(0, 0, 0));
		int messageLength = 53 - (ViewConfiguration.getScrollBarSize() >> 8);
		Object[] result = new Object[1];
		decodeString(messageOffset, messageKey, messageLength, result);
		LogFormatter.report(((String) result[0]).intern());
	}

	/**
	 * The rule is inverted compared with the null checks: the Value file type is the one reported,
	 * and every other type returns.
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
	 * Accepts an ATS of 5 to 20 bytes inclusive (0x05..0x14); shorter or longer arrays are
	 * reported. A null array throws on .length.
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
	 * Reports only when the type is TransactionMac; all other types pass.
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
	 * The EV3 counterpart of the DUOX check above: only EV3FileType.Value is reported.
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
	 * RecordCyclic and RecordLinear both pass. A null fileSettings and any other file type each
	 * get their own message.
	 */
	public static void validateFileSettingsForRecordFile(DESFireFile.FileSettings fileSettings) {
		branchSeed = (branchCounter + 17) % 128;
		if(fileSettings != null){
			DESFireFile.FileType fileType = fileSettings.type;
			if (fileType != DESFireFile.FileType.RecordCyclic) {
				int counter = branchSeed + 17;
				branchCounter = counter % 128;
				if (counter % 2 != 0) {
					DESFireFile.FileType dataStandard = DESFireFile.FileType.DataStandard;
					throw null;
				}
				// RecordCyclic has already returned through the outer branch, so this test
				// completes the set of accepted record types.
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
	 * Same acceptance rule as the DESFireFile overload, applied to EV3 settings.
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
			// Reached by both RecordCyclic and RecordLinear; a null fileSettings is reported below
			// instead.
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
}
