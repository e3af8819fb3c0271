package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.common.util.ApduCounter;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Represents DESFire EV1 card on which EV1 functions can be invoked
 */
class DESFireEV1 implements IDESFireEV1 {
	private static byte[] classNameBytes = null;
	private static int initCounter = 0;
	private static int stateA;
	private static int decodeStep = 1;
	private static char[] decodeChars;
	private static long decodeKey;
	private static int auxCounter;
	private static int stateB;
	private static int stateC;

	NativeNdefInfo infoObj = null;
	private byte[] mUID = null;
	IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
	int mCurrentKeyNo = 0;
	boolean mIsAuthenticated = false;
	final CustomModules modulesObj;
	final IUtility mUtility;

	public static class NativeNdefInfo {
		public static int counterA;
		public static int counterB;

		int appId;
		int fileid;
		boolean isInfoValid = false;

		public static int nextCounter() {
			int ret = NativeNdefInfo.counterB;
			int divisor = 6950598;
			NativeNdefInfo.counterB = (ret + 1);
			if (ret % divisor != 0) {
				return NativeNdefInfo.counterA;
			}
			NativeNdefInfo.counterA = (int) Runtime.getRuntime().freeMemory();
			return NativeNdefInfo.counterA;
		}
	}

	// Decodes an obfuscated string from decodeChars into array[0].
	private static void decodeString(final int n, final char fixedChar,
			final int n2, Object[] array) {
		ApduCounter counter = new ApduCounter();
		long[] decoded = new long[n2];
		counter.index = 0;
		stateA = (decodeStep + 69) % 128;
		while (counter.index < n2) {
			int i = counter.index;
			stateA = (decodeStep + 17) % 128;
			decoded[i] = MFPCard.decodeValue(
					TrustIdCloudClient.toCode(decodeChars[n + i]), i,
					decodeKey, fixedChar);
			IICodeBase.CardDetails.advance(counter, counter);
		}
		char[] result = new char[n2];
		counter.index = 0;
		while (counter.index < n2) {
			int i2 = counter.index;
			int step = decodeStep + 99;
			stateA = step % 128;
			if (step % 2 != 0)
			{
				result[i2] = (char) (int) decoded[i2];
				IICodeBase.CardDetails.advance(counter, counter);
				throw null;
			}
			result[i2] = (char) (int) decoded[i2];
			IICodeBase.CardDetails.advance(counter, counter);
		}
		array[0] = new String(result);
	}

	// Decodes an obfuscated string from classNameBytes into array[0].
	private static void decodeBytesToString(final short n, final short n2,
			final int n3, Object[] array) {
		int b = n * 4 + 99;
		int index = n3 * 52 + 4;
		byte[] copyClassNameBytes = classNameBytes;
		int doubled = n2 * 2;
		byte[] newResult = new byte[53 - doubled];
		int last = 52 - doubled;
		int j = -1;
		if (copyClassNameBytes == null) {
			b = index++ + b - 1;
		}
		while (true) {
			j++;
			newResult[j] = (byte) b;
			if (j == last) {
				array[0] = new String(newResult, 0);
				return;
			}
			byte next = copyClassNameBytes[index];
			index++;
			b = b + next - 1;
		}
	}

	private byte[] getCardUIDImpl() {
		try {
			final byte[] mUID = this.mUID;
			if (mUID != null) {
				stateC = (stateB + 69) % 128;
				return mUID;
			}
			final int n = stateB + 65;
			stateC = n % 128;
			if (n % 2 == 0) {
				throw null;
			}

			if (!this.mIsAuthenticated) {
				int n2 = 3024 - android.os.Process.getGidForName("");
				final char fixedChar = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
				int n4 = 23 - TextUtils.getOffsetAfter("", 0);
				Object[] array = new Object[1];
				decodeString(n2, fixedChar, n4, array);
				final String s = ((String) array[0]).intern();
				throw new UsageException(s);
			}
			final DESFireCommand desfireCommand = new DESFireCommand((byte) 81,
					this.getCommandCommunicationMode((byte) 81), this
							.getCommandSet());
			final DESFireResponse desfireResponse = new DESFireResponse(
					IDESFireEV1.CommunicationType.Enciphered, this
							.getCommandSet());
			desfireResponse.setExpectedDataLength(7);
			this.transceive(desfireCommand, desfireResponse);
			desfireResponse.invalidResponse();
			final byte[] data = desfireResponse.getData();
			NxpLogger logger = this.modulesObj.logger;
			ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;

			int n2 = ExpandableListView.getPackedPositionGroup(0L) + 78;
			final char fixedChar = (char) (-1 - (TextUtils.indexOf("", '0', 0)));
			int n3 = 10 - (ViewConfiguration.getJumpTapTimeout() >> 16);
			Object[] array2 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar, n3, array2);
			final String s = ((String) array2[0]).intern();
			StringBuilder cb = new StringBuilder();

			n2 = 3048 - (ViewConfiguration.getTouchSlop() >> 8);
			final char fixedChar2 = (char) (TextUtils.indexOf("", "") + 16681);

			n3 = 19 - (ViewConfiguration.getJumpTapTimeout() >> 16);
			array2 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar2, n3, array2);
			logger.log(logLevel, s, cb.append(((String) array2[0]).intern()).append(this.mUtility.bytesToString(data)).toString());
			this.mUID = data;
			return data;
		} catch (ArrayIndexOutOfBoundsException t) {
			// reported below
		}
		int n = android.os.Process.getGidForName("") + 1161;
		final char fixedChar = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 60361);
		int n3 = 19 - (ViewConfiguration.getScrollBarSize() >> 8);
		Object[] array = new Object[1];
		decodeString(n, fixedChar, n3, array);
		DebugLog.debug(((String) array[0]).intern());
		return null;
	}

	private IDESFireEV1.CommunicationType getCommModeForGetValueCmd(
			final DESFireFile.FileSettings fileSettings) {
		DESFireFile.ValueFileSettings valueFileSettings = (DESFireFile.ValueFileSettings) fileSettings;
		boolean b = false;
		if (fileSettings.readAccess == 14
				&& fileSettings.readWriteAccess == 14
				&& fileSettings.writeAccess == 14) {
			stateB = (stateC + 89) % 128;
			b = true;
		}
		final boolean isFreeGetValueEnabled = valueFileSettings.getFreeValueEnabled;
		if (this.mIsAuthenticated) {
			if (isFreeGetValueEnabled) {
				if (IDESFireEV1.AuthType.Native == this.mCurrentAuth) {
					final int n = stateC + 3;
					stateB = n % 128;
					if (n % 2 != 0) {
						IDESFireEV1.CommunicationType result = IDESFireEV1.CommunicationType.Plain;
						int i = 16 / 0;
						return result;
					}
					return IDESFireEV1.CommunicationType.Plain;
				}
				return IDESFireEV1.CommunicationType.MACed;
			}
			final IDESFireEV1.CommunicationType plain = IDESFireEV1.CommunicationType.Plain;
			if (plain == fileSettings.getComSettings()
					|| b) {
				if (IDESFireEV1.AuthType.Native == this.mCurrentAuth) {
					stateC = (stateB + 57) % 128;
					return plain;
				}
				return IDESFireEV1.CommunicationType.MACed;
			}
		} else if (b || isFreeGetValueEnabled) {
			return IDESFireEV1.CommunicationType.Plain;
		}
		return fileSettings.comSettings;
	}

	private byte[] getNativeAuthChangeKeyCipherKeyData(int n, final byte b, final byte[] array, byte[] mUtilityDivKey, final byte b2, byte[] array2,
			final boolean b3) {
		byte[] divKey;
		if (mUtilityDivKey.length == 8) {
			divKey = this.mUtility.concat(mUtilityDivKey,
					mUtilityDivKey);
		} else {
			divKey = mUtilityDivKey;
		}
		byte[] array3;
		Label_0269: {
			if (b == this.mCurrentKeyNo) {
				int state = (stateC + 109) % 128;
				stateB = state;
				if (n == 0) {
					state += 107;
					stateC = state % 128;
					if (b3) {
						divKey = this.mUtility.applyKeyVersion(mUtilityDivKey,
								b2);
					}
					final int q = this.mUtility.computeCrc(divKey);
					array3 = this.mUtility.concat(divKey, new byte[] {
							(byte) q, (byte) (q >> 8) });
					break Label_0269;
				}
			}
			// changing another key: the new key is XORed with the old one
			final int q = this.mUtility.computeCrc(mUtilityDivKey);
			if (array2.length == 8) {
				stateC = (stateB + 107) % 128;
				for (int i = 0; i < mUtilityDivKey.length; i++) {
					stateB = (stateC + 9) % 128;
					mUtilityDivKey[i] ^= array2[i % 8];
				}
			} else {
				for (int i = 0; i < mUtilityDivKey.length; i++) {
					mUtilityDivKey[i] ^= array2[i];
				}
			}
			if (b3) {
				divKey = this.mUtility.applyKeyVersion(mUtilityDivKey,
						b2);
			}
			final int q2 = this.mUtility.computeCrc(divKey);
			byte[][] parts = new byte[2][];
			parts[0] = this.mUtility.concat(divKey, new byte[] {
					(byte) q2, (byte) (q2 >> 8) });
			parts[1] = new byte[] { (byte) q, (byte) (q >> 8) };
			array3 = this.mUtility.concat(parts);
		}
		final byte[] getResult = this.getmECBdesCipher().process(array3,
				ICryptoGram.PaddingMethod.DEFAULT, 0);
		NxpLogger logger = this.modulesObj.logger;
		ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;

		int n2 = 78 + (ViewConfiguration.getMaximumFlingVelocity() >> 16);
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		final char fixedChar = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1);
		int n3 = 10 - (KeyEvent.keyCodeFromString(""));
		Object[] array4 = new Object[1];
		DESFireEV1.decodeString(n2, fixedChar, n3, array4);
		final String s = ((String) array4[0]).intern();

		StringBuilder cb = new StringBuilder();

		n2 = 1201 + (View.MeasureSpec.getSize(0));
		final char fixedChar2 = (char) (ViewConfiguration.getScrollBarSize() >> 8);

		n3 = 35 + (android.os.Process.myPid() >> 22);
		array4 = new Object[1];
		DESFireEV1.decodeString(n2, fixedChar2, n3, array4);
		cb = cb.append(((String) array4[0]).intern()).append(getResult.length);

		n2 = 1236 + (View.combineMeasuredStates(0, 0));
		final char fixedChar3 = (char) (49931 - TextUtils.lastIndexOf("", '0'));

		n3 = 1 + View.MeasureSpec.makeMeasureSpec(0, 0);
		array4 = new Object[1];
		DESFireEV1.decodeString(n2, fixedChar3, n3, array4);
		logger.log(logLevel, s, LogFormatter.appendHex(this.mUtility, getResult, cb.append(((String) array4[0]).intern())));
		mUtilityDivKey = this.encrypt(getResult);
		if (null != mUtilityDivKey) {
			logger = this.modulesObj.logger;

			n2 = 78 - (ViewConfiguration.getEdgeSlop() >> 16);
			final char fixedChar4 = (char) (ExpandableListView.getPackedPositionGroup(0L));

			n3 = 11 + (ExpandableListView.getPackedPositionChild(0L));
			array4 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar4, n3, array4);
			final String s2 = ((String) array4[0]).intern();

			cb = new StringBuilder();

			n2 = 1237 + ExpandableListView.getPackedPositionType(0L);
			final char fixedChar5 = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);

			n3 = AndroidCharacter.getMirror('0') - 14;
			array4 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar5, n3, array4);

			cb = cb.append(((String) array4[0]).intern()).append(
							mUtilityDivKey.length);

			n2 = 1236 - View.MeasureSpec.getMode(0);
			final char fixedChar6 = (char) (49932 - (android.os.Process.myPid() >> 22));

			n3 = 1 + (Color.alpha(0));
			array4 = new Object[1];
			DESFireEV1.decodeString(n2, fixedChar6, n3, array4);

			logger.log(logLevel, s2, LogFormatter.appendHex(this.mUtility, mUtilityDivKey, cb.append(((String) array4[0]).intern())));
		}
		return this.mUtility.concat(array, mUtilityDivKey);
	}

	private NativeNdefInfo getNativeNdefAppInfo() {
		NativeNdefInfo current = this.infoObj;
		if (current == null || !current.isInfoValid) {
			this.infoObj = new NativeNdefInfo();
			ArrayList<Integer> list = new ArrayList<>();
			try {
				int[] applicationIDs = this.getApplicationIDs();
				for (int i = 1; i < applicationIDs.length; i++) {
					if (i % 3 == 0) {
						int[] group = Arrays.copyOfRange(applicationIDs, i - 3, i);
						list.add(Integer.valueOf(this.mUtility.bytesToInt(new byte[] { (byte) group[0],
								(byte) group[1], (byte) group[2] })));
					}
				}
				for (int i = 0; i < applicationIDs.length; i++) {
					stateB = (stateC + 121) % 128;
					int appId = applicationIDs[i];
					this.selectApplication(appId);
					KeyData data = this.getmECBdesCipher().toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24);
					this.authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES, data);
					int ccFileId = this.mUtility.bytesToInt(this.mUtility.toByteArray(DESFireConstants.NDEF_FID_CC));
					int[] isoFileIDs = this.getISOFileIDs();
					byte[] fileIDs = this.getFileIDs();
					for (int j = 0; j < isoFileIDs.length; j++) {
						int n = stateB + 59;
						stateC = n % 128;
						if (n % 2 == 0) {
							int fileId = isoFileIDs[j];
							int k = 51 / 0;
						}
						if (ccFileId == isoFileIDs[j]) {
							NativeNdefInfo info = this.infoObj;
							info.appId = appId;
							info.fileid = fileIDs[j];
							info.isInfoValid = true;
							break;
						}
					}
					stateB = (stateC + 19) % 128;
				}
			} catch (NxpNfcLibException e) {
				NxpLogger logger = this.modulesObj.logger;
				ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
				int n = 78 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				char fixedChar = (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
				int n3 = 10 - Color.green(0);
				Object[] array = new Object[1];
				decodeString(n, fixedChar, n3, array);
				logger.logException(logLevel, ((String) array[0]).intern(), e.getMessage(), e);
			}
		}
		return this.infoObj;
	}

	public static void initStatics() {
		classNameBytes = new byte[] {};
		initCounter = 7;
	}
}
