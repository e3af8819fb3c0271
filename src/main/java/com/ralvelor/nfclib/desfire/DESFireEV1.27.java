package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import com.ralvelor.nfclib.ndef.INdefMessage;
import java.util.Arrays;

/**
 * Holds the per-card session state: the session key, the CBC chaining value mIV, the ISO selection
 * level and the authentication flag. mIV carries over between tripleDes calls, so the order of
 * those calls matters.
 */
class DESFireEV1 implements IDESFireEV1 {

	private static int flowCounter;
	private static int flowState;

	IKeyData sessionKey = null;

	DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;

	CardType mType = CardType.DESFireEV1;
	protected boolean mIsT4T = false;
	byte[] mIV = null;
	boolean mIsAuthenticated = false;
	final CustomModules modulesObj;
	final IUtility mUtility;

	/**
	 * Runs the data through the CBC cipher with mIV and the session key, then leaves mIV on the
	 * last ciphertext block so the next call continues the chain. The data must be at least one
	 * block long. With no CBC cipher it reports an error and returns null.
	 */
	public final byte[] tripleDes(final byte[] data, DESFireConstants.CipherMode enc_dec) {
		flowCounter = (flowState + 7) % 128;
		if (getmCBCdesCipher() != null) {
			if (enc_dec == DESFireConstants.CipherMode.ENCRYPT) {
				byte[] tdesRet = getmCBCdesCipher().encrypt(mIV, data, sessionKey);
				// the last cipher block becomes the next IV
				mIV = Arrays.copyOfRange(tdesRet, tdesRet.length - getmCBCdesCipher().getBlockSize(), tdesRet.length);
				flowState = (flowCounter + 107) % 128;
				return tdesRet;
			}
			byte[] tdesRet = getmCBCdesCipher().decrypt(mIV, data, sessionKey);
			// On decryption the ciphertext is the input, so the next IV is taken from data, not
			// from the result. Example: 24 bytes with an 8-byte block gives mIV = data[16..23].
			mIV = Arrays.copyOfRange(data, data.length - getmCBCdesCipher().getBlockSize(), data.length);
			return tdesRet;
		}
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		float minVolume = AudioTrack.getMinVolume();
		Object[] rU = new Object[1];
		decodeString(10539 - View.combineMeasuredStates(0, 0),
				(char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 62024),
				22 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), rU);
		DebugLog.reportCipherError(((String) rU[0]).intern());
		return null;
	}

	/**
	 * Chains by hand over the ECB cipher in 8-byte blocks. The chaining value always starts as
	 * eight zero bytes, and mIV is neither read nor updated. The data length must be a multiple of
	 * 8, or the copy into finalData throws.
	 */
	public byte[] tripleDesNative(final byte[] data, DESFireConstants.CipherMode enc_dec) {
		int counter = flowState + 83;
		flowCounter = counter % 128;
		if (counter % 2 != 0) {
			getmECBdesCipher();
			throw null;
		}
		if (getmECBdesCipher() != null) {
			byte[] tdesRet = new byte[8];
			byte[] finalData = new byte[data.length];
			if (enc_dec == DESFireConstants.CipherMode.ENCRYPT) {
				// native send mode: each block is XORed with the previous result and then deciphered
				int next;
				for (int j = 0; j < data.length; j = next) {
					flowState = (flowCounter + 91) % 128;
					ICryptoGram cipher = getmECBdesCipher();
					next = j + 8;
					System.arraycopy(cipher.decrypt(null, mUtility.xor(tdesRet, Arrays.copyOfRange(data, j, next)), sessionKey),
							0, finalData, j, 8);
					// In send mode the next block is XORed with this block's output.
					System.arraycopy(finalData, j, tdesRet, 0, 8);
					flowCounter = (flowState + 105) % 128;
				}
			} else {
				int next;
				for (int j = 0; j < data.length; j = next) {
					ICryptoGram cipher = getmECBdesCipher();
					next = j + 8;
					System.arraycopy(mUtility.xor(tdesRet, cipher.decrypt(null, Arrays.copyOfRange(data, j, next), sessionKey)),
							0, finalData, j, 8);
					// In receive mode the feedback is the incoming block, not the output, so the
					// two branches reverse each other.
					System.arraycopy(data, j, tdesRet, 0, 8);
				}
			}
			return finalData;
		}
		Object[] yU = new Object[1];
		decodeString(10539 - (ViewConfiguration.getScrollBarSize() >> 8),
				(char) (TextUtils.getCapsMode("", 0, 0) + 62024),
				(android.os.Process.myTid() >> 22) + 22, yU);
		DebugLog.reportCipherError(((String) yU[0]).intern());
		return null;
	}

	/**
	 * Moves the selection one level down (MF to DF, DF to EF; EF stays EF) before the
	 * authentication check. State 2 leaves authentication alone. State 0 keeps it only once the
	 * selection has reached EF. Any other value resets to Native and clears mIsAuthenticated.
	 */
	public void updateSelectedFileTypeAndAuthStatus(byte mPiccAuthState) {
		flowCounter = (flowState + 107) % 128;
		switch (mSelectedIsoFileType) {
		case MF:
			mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.DF;
			break;
		case DF:
			mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.EF;
			break;
		default:
			break;
		}
		if (mPiccAuthState != 2) {
			if (mPiccAuthState == 0) {
				int counter = flowCounter + 95;
				flowState = counter % 128;
				if (counter % 2 == 0) {
					int trap = 34 / 0;
				}
				// authentication is kept while an elementary file is selected
				if (mSelectedIsoFileType == DESFireConstants.SELECTED_ISO_FILE_TYPE.EF) {
					return;
				}
			}
			setCurrentAuth(IDESFireEV1.AuthType.Native);
			mIsAuthenticated = false;
		}
	}

	/**
	 * Writes data to a file at an offset. It throws UsageException when data is null or empty,
	 * when the low seven bits of apduCommand exceed 31, or when the offset is negative.
	 */
	@Override
	public void writeData(int apduCommand, int offsetValue, byte[] data, IDESFireEV1.CommunicationType commMode) {
		int counter = flowCounter + 53;
		flowState = counter % 128;
		if (counter % 2 == 0) {
			throw null;
		}

		try {
			if (data == null) {
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] nU = new Object[1];
				decodeString(TextUtils.indexOf("", '0') + 5097,
						(char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
						(ViewConfiguration.getMinimumFlingVelocity() >> 16) + 23, nU);
				throw new UsageException(((String) nU[0]).intern());
			}
			if (data.length == 0) {
				Object[] sU = new Object[1];
				decodeString((android.os.Process.myPid() >> 22) + 5119,
						(char) (Color.argb(0, 0, 0, 0) + 53429),
						(ViewConfiguration.getPressedStateDuration() >> 16) + 40, sU);
				throw new UsageException(((String) sU[0]).intern());
			}
			// Only the low seven bits are checked, so 0x85 passes as file 5, but the full byte is
			// still sent in params.
			if ((apduCommand & 127) > 31) {
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] aU = new Object[1];
				decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 4530,
						(char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 57709),
						(ViewConfiguration.getMaximumFlingVelocity() >> 16) + 63, aU);
				throw new UsageException(((String) aU[0]).intern());
			}
			if (offsetValue < 0) {
				int first = TextUtils.lastIndexOf("", '0', 0, 0) + 5160;
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] bU = new Object[1];
				decodeString(first,
						(char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
						40 - (ViewConfiguration.getFadingEdgeLength() >> 16), bU);
				throw new UsageException(((String) bU[0]).intern());
			}
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel k = ILogger.LogLevel.INFO;
			Object[] tagU = new Object[1];
			decodeString(77 - (byte) KeyEvent.getModifierMetaStateMask(),
					(char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
					TextUtils.indexOf("", '0', 0, 0) + 11, tagU);
			String a = ((String) tagU[0]).intern();
			StringBuilder b = new StringBuilder();
			Object[] fileU = new Object[1];
			decodeString(TextUtils.getOffsetAfter("", 0) + 5199,
					(char) TextUtils.getTrimmedLength(""),
					(ViewConfiguration.getKeyRepeatDelay() >> 16) + 31, fileU);
			b.append(((String) fileU[0]).intern()).append(apduCommand);
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			Object[] offsetU = new Object[1];
			decodeString((byte) KeyEvent.getModifierMetaStateMask() + 5042,
					(char) (3777 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
					8 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1), offsetU);
			b.append(((String) offsetU[0]).intern()).append(offsetValue);
			Object[] dataU = new Object[1];
			decodeString(Drawable.resolveOpacity(0, 0) + 5230,
					(char) (KeyEvent.keyCodeFromString("") + 2980),
					TextUtils.indexOf("", '0', 0) + 8, dataU);
			b.append(((String) dataU[0]).intern()).append(mUtility.toHexString(data));
			Object[] modeU = new Object[1];
			decodeString(5059 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
					(char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
					TextUtils.getTrimmedLength("") + 20, modeU);
			logger.log(k, a, b.append(((String) modeU[0]).intern()).append(commMode.name()).toString());

			byte temp = getProperFrameCommand(getProperWriteDataCommand(data.length, (byte) 0x3D));
			IUtility utility = CustomModules.getUtility();
			// file number, 3-byte offset and 3-byte length
			byte[] params = ((Utilities) utility).concat(new byte[][] { { (byte) apduCommand },
					mUtility.intToBytes(offsetValue, 3), mUtility.intToBytes(data.length, 3) });
			IDESFireEV1.CommandSet command = getCommandSet();
			DESFireCommand desFireCommand = new DESFireCommand(temp, params, data, commMode, command);
			// The response is always read as Plain, whatever commMode the command used.
			IDESFireEV1.CommunicationType communicationType = IDESFireEV1.CommunicationType.Plain;
			IDESFireEV1.CommandSet command2 = getCommandSet();
			DESFireResponse desFireResponse = new DESFireResponse(communicationType, command2);

			transceive(desFireCommand, desFireResponse);

			desFireResponse.invalidResponse();
			NxpLogger logger2 = modulesObj.logger;
			Object[] cU = new Object[1];
			decodeString(TextUtils.indexOf("", '0', 0, 0) + 79,
					(char) (ViewConfiguration.getEdgeSlop() >> 16),
					TextUtils.indexOf("", '0', 0, 0) + 11, cU);
			String c = ((String) cU[0]).intern();
			Object[] wU = new Object[1];
			decodeString(5237 - Color.blue(0),
					(char) ExpandableListView.getPackedPositionGroup(0L),
					KeyEvent.getDeadChar(0, 0) + 25, wU);
			logger2.log(k, c, ((String) wU[0]).intern());
		} catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
			long elapsedRealtime = SystemClock.elapsedRealtime();
			Object[] eU = new Object[1];
			decodeString((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1159,
					(char) (60361 - KeyEvent.normalizeMetaState(0)),
					19 - Color.argb(0, 0, 0, 0), eU);
			DebugLog.reportIndexError(((String) eU[0]).intern());
			return;
		}
		flowState = (flowCounter + 81) % 128;
	}

	/**
	 * Records a feature event for EV2 and EV3 types only. Every type then writes with a key built
	 * from KEY_3DES_DEFAULT_24 as THREE_KEY_THREEDES.
	 */
	@Override
	public void writeNDEF(INdefMessage toWrite) {
		if (mType == CardType.DESFireEV2) {
			flowCounter = (flowState + 83) % 128;
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] uU = new Object[1];
			decodeString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 9464,
					(char) (11129 - TextUtils.indexOf("", '0', 0)),
					ImageFormat.getBitsPerPixel(0) + 67, uU);
			tracker.trackFeature(((String) uU[0]).intern());
		} else if (mType == CardType.DESFireEV3) {
			flowCounter = (flowState + 29) % 128;
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] uU = new Object[1];
			decodeString(9530 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
					(char) View.resolveSize(0, 0),
					66 - (android.os.Process.getThreadPriority(0) + 20 >> 6), uU);
			tracker.trackFeature(((String) uU[0]).intern());
		}
		writeNDEFMessage(toWrite, getmECBdesCipher().createKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24),
				KeyType.THREE_KEY_THREEDES);
	}

	/**
	 * A null message, or a card that is still not T4T after isT4T(), is reported and the method
	 * returns without writing anything.
	 */
	public void writeNDEFMessage(INdefMessage toWrite, IKeyData key, KeyType keyType) {
		int counter = flowCounter + 43;
		int state = counter % 128;
		flowState = state;
		if (counter % 2 == 0) {
			int trap = 13 / 0;
		}
		if (toWrite == null) {
			Object[] sV = new Object[1];
			decodeString(9327 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
					(char) ((byte) KeyEvent.getModifierMetaStateMask() + 12379),
					(KeyEvent.getMaxKeyCode() >> 16) + 32, sV);
			DebugLog.reportUsageError(((String) sV[0]).intern());
			return;
		}
		if (!mIsT4T) {
			state += 117;
			flowCounter = state % 128;
			// the card may still turn out to be a T4T card
			isT4T();
			if (state % 2 != 0) {
				int trap = 58 / 0;
			}
			if (!mIsT4T) {
				Object[] tV = new Object[1];
				decodeString(Color.rgb(0, 0, 0) + 16786575,
						(char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
						(ViewConfiguration.getMaximumFlingVelocity() >> 16) + 24, tV);
				DebugLog.reportUsageError(((String) tV[0]).intern());
				return;
			}
		}

		byte[][] temp = new byte[2][];
		byte[] data = toWrite.toByteArray();

		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel k = ILogger.LogLevel.INFO;
		Object[] aV = new Object[1];
		decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 78,
				(char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
				(ViewConfiguration.getFadingEdgeLength() >> 16) + 10, aV);
		String a = ((String) aV[0]).intern();
		Object[] cV = new Object[1];
		decodeString(TextUtils.indexOf("", "") + 9383,
				(char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
				14 - Color.argb(0, 0, 0, 0), cV);
		StringBuilder b = new StringBuilder().append(((String) cV[0]).intern());
		logger.log(k, a, LogFormatter.formatHex(mUtility, data, b));

		NxpLogger logger2 = modulesObj.logger;
		Object[] c2V = new Object[1];
		decodeString((KeyEvent.getMaxKeyCode() >> 16) + 78,
				(char) (KeyEvent.getMaxKeyCode() >> 16),
				Color.rgb(0, 0, 0) + 16777226, c2V);
		String c2 = ((String) c2V[0]).intern();
		int first = (ViewConfiguration.getJumpTapTimeout() >> 16) + 9397;
		char second = (char) (46707 - (android.os.Process.myTid() >> 22));
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		Object[] zV = new Object[1];
		decodeString(first, second, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 34, zV);
		StringBuilder b2 = new StringBuilder().append(((String) zV[0]).intern());
		logger2.log(k, c2, LogFormatter.formatHex(mUtility, data, b2));

		// two-byte length prefix followed by the message
		temp[0] = new byte[] { (byte) (data.length >> 8), (byte) (data.length) };
		temp[1] = data;
		data = mUtility.concat(temp);

		// Only the ISO path uses keyType. The native handler takes just the key.
		if (getCommandSet() == IDESFireEV1.CommandSet.ISO) {
			int isoCounter = flowState + 79;
			flowCounter = isoCounter % 128;
			if (isoCounter % 2 != 0) {
				handleWriteNDEFMessageInISOWrappedMode(data, key, keyType);
				throw null;
			}
			handleWriteNDEFMessageInISOWrappedMode(data, key, keyType);
		} else {
			handleWriteNDEFMessageInNativeMode(data, key);
			flowCounter = (flowState + 77) % 128;
		}

		NxpLogger logger3 = modulesObj.logger;
		int tagFirst = 78 - TextUtils.getTrimmedLength("");
		char tagSecond = (char) (-1 - TextUtils.lastIndexOf("", '0'));
		float scrollFriction = ViewConfiguration.getScrollFriction();
		Object[] a2V = new Object[1];
		decodeString(tagFirst, tagSecond, 11 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), a2V);
		String a2 = ((String) a2V[0]).intern();
		int msgFirst = 9432 - (ViewConfiguration.getTouchSlop() >> 8);
		char msgSecond = (char) (android.os.Process.myPid() >> 22);
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		Object[] z2V = new Object[1];
		decodeString(msgFirst, msgSecond, (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 32, z2V);
		logger3.log(k, a2, ((String) z2V[0]).intern());
	}

}
