package com.ralvelor.nfclib.desfire;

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
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.IKeyData;

// Checks the parameters of DESFire commands and reports invalid ones with decoded messages.
class ParameterValidator {
	
	private static int decodeFlow;
	private static int decodeFlowNext = 1;
	private static int controlFlow;
	private static int controlFlowNext;

	public ParameterValidator() {}
	
	// Decodes a message from encodedChars into out[0]
	private static void decodeString(int start, char key, int count, Object[] out) {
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
				decoded[index] = MFPCard.mixCode(TrustIdCloudClient.toCode(encodedChars[start / index]), index,
						decodeKey, key);
			} else {
				decoded[index] = MFPCard.mixCode(TrustIdCloudClient.toCode(encodedChars[start + index]), index,
						decodeKey, key);
			}
			IICodeBase.CardDetails.increment(counter, counter);
			decodeFlowNext = (decodeFlow + 15) % 128;
		}
		char[] chars = new char[count];
		counter.index = 0;
		while (true) {
			int index = counter.index;
			if (index >= count) {
				break;
			}
			chars[index] = (char) (int) decoded[index];
			IICodeBase.CardDetails.increment(counter, counter);
		}
		out[0] = new String(chars);
	}
	private static long decodeKey;
	private static char[] encodedChars;
	
	// Decodes a message from the byte table into out[0]
	private static void decodeBytes(int start, short step, int seed, Object[] out) {
		int pos = step * 4 + 4;
		int scaledStart = start * 3;
		int value = 99 - seed * 3;
		byte[] table = emptyBytes;
		byte[] bytes = new byte[60 - scaledStart];
		int last = 59 - scaledStart;
		int index;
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
			if (index == last) {
				out[0] = new String(bytes, 0);
				return;
			}
			int sum = value + table[pos];
			pos++;
			value = sum - 1;
		}
	}
	private static int baseOffset = 0;
	private static byte[] emptyBytes = null;
	public static void initConstants()
	{
		emptyBytes = new byte[] {};
		baseOffset = 0x20;
	}

	public static int readDataGetFileSize(MFPDESFireFile.FileSettings fileSetting) {
		MFPDESFireFile.FileType fileType = fileSetting.fileType;
		if (fileType == MFPDESFireFile.FileType.DATA_FILE) {
			int flow = controlFlowNext + 105;
			controlFlow = flow % 128;
			if (flow % 2 != 0) {
				MFPDESFireFile.DataFileSettings dataSettings = (MFPDESFireFile.DataFileSettings) fileSetting;
				throw null;
			}
			return ((MFPDESFireFile.DataFileSettings) fileSetting).fileSize;
		}
		if (fileType == MFPDESFireFile.FileType.TRANSACTION_MAC_FILE) {
			controlFlowNext = (controlFlow + 113) % 128;
			return 12;
		}
		return 0;
	}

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
					int start = View.resolveSize(0, 0) + 943;
					char key = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
					int count = 19 - MotionEvent.axisFromString("");
					Object[] out = new Object[1];
					decodeString(start, key, count, out);
					DebugLog.errorWithDetail(((String) out[0]).intern(), msg);
					return;
				}
				index++;
				controlFlow = (controlFlowNext + 113) % 128;
			}
		}
	}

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
				int flow = controlFlowNext + 65;
				controlFlow = flow % 128;
				if (flow % 2 != 0) {
					throw null;
				}
				return;
			}
			int start = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 259;
			char key = (char) (-1 - android.os.Process.getGidForName(""));
			int count = 38 - TextUtils.getOffsetBefore("", 0);
			Object[] out = new Object[1];
			decodeString(start, key, count, out);
			DebugLog.error(((String) out[0]).intern());
			return;
		}
		float length = PointF.length(0.0F, 0.0F);
		int start = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 218;
		float length1 = PointF.length(0.0F, 0.0F);
		char key = (char) (length1 > 0.0F ? 1 : length1 == 0.0F ? 0 : -1);
		int count = (ViewConfiguration.getWindowTouchSlop() >> 8) + 41;
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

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
		int start = 329 - View.resolveSize(0, 0);
		char key = (char) (ViewConfiguration.getTouchSlop() >> 8);
		float scrollFriction = ViewConfiguration.getScrollFriction();
		int count = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 38;
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}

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
		StringBuilder message = sb.append(((String) out[0]).intern()).append(rootKeyNumber);
		int suffixStart = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 5111;
		char suffixKey = (char) View.resolveSizeAndState(0, 0, 0);
		int suffixCount = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 38;
		Object[] suffixOut = new Object[1];
		decodeString(suffixStart, suffixKey, suffixCount, suffixOut);
		DebugLog.error(LogFormatter.format((String) suffixOut[0], message));
	}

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
		float length = PointF.length(0.0F, 0.0F);
		int start = length > 0.0F ? 1 : length == 0.0F ? 0 : -1;
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		char key = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 59942);
		int count = 66 - TextUtils.getCapsMode("", 0, 0);
		Object[] out = new Object[1];
		decodeString(start, key, count, out);
		DebugLog.error(((String) out[0]).intern());
	}
}
