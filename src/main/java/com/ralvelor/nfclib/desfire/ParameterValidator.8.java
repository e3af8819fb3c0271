package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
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
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.interfaces.IKeyData;

import java.util.Arrays;

class ParameterValidator {
	// Counters that drive the opaque branch predicates below.
	private static int flowCounter;
	private static int flowState;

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
				if (auth != IDESFireEV1.AuthType.Native) {
					flowCounter = (flowState + 113) % 128;
					if (auth != IDESFireEV1.AuthType.ISO) {
						return;
					}
				}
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
					int start = 633 - (ViewConfiguration.getEdgeSlop() >> 16);
					char seed = (char) (41902 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
					int count = View.MeasureSpec.getMode(0) + 54;
					Object[] result = new Object[1];
					decodeString(start, seed, count, result);
					DebugLog.reportInvalid(((String) result[0]).intern());
					return;
				}
			}
			int start = 568 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
			float complexValue = TypedValue.complexToFloat(0);
			char seed = (char) ((complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1) + 65119);
			int count = 64 - TextUtils.indexOf("", '0');
			Object[] result = new Object[1];
			decodeString(start, seed, count, result);
			DebugLog.reportInvalid(((String) result[0]).intern());
			return;
		}
		int start = Gravity.getAbsoluteGravity(0, 0) + 532;
		long threadTime = SystemClock.currentThreadTimeMillis();
		char seed = (char) (49534 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
		int count = View.MeasureSpec.makeMeasureSpec(0, 0) + 36;
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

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
		int start = View.combineMeasuredStates(0, 0) + 395;
		char seed = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
		int count = 63 - ExpandableListView.getPackedPositionType(0L);
		Object[] result = new Object[1];
		decodeString(start, seed, count, result);
		DebugLog.reportInvalid(((String) result[0]).intern());
	}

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
}
