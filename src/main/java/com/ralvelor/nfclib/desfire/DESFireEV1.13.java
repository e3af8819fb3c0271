package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.ErrorHandler;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

class DESFireEV1 implements IDESFireEV1 {

	// Counters driving the control-flow checks spread through the class
	private static int decode;
	private static int getReader;

	final IUtility mUtility;

	IKeyData sessionKey = null;

	protected boolean mIsT4T = false;
	IDESFireEV1.AuthType mCurrentAuth = IDESFireEV1.AuthType.Native;
	int mCurrentKeyNo = 0;
	final CustomModules modulesObj;
	byte[] mIV = null;

	@Override
	public void formatT4T(int ndefFileSize, IKeyData keyvalue, byte[] appKeyVal) {
		try {
			NxpLogger logger = modulesObj.logger;
			Object[] startTag = new Object[1];
			decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 78, (char) View.MeasureSpec.getMode(0),
					10 - TextUtils.getOffsetBefore("", 0), startTag);
			String startLogTag = ((String) startTag[0]).intern();
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			Object[] startMessage = new Object[1];
			decodeString(9001 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
					(char) (ViewConfiguration.getLongPressTimeout() >> 16), 38 - TextUtils.getCapsMode("", 0, 0),
					startMessage);
			logger.log(ILogger.LogLevel.DEBUG, startLogTag, ((String) startMessage[0]).intern() + ndefFileSize);

			// A card already formatted as Type 4 is left untouched.
			if (isT4T()) {
				NxpLogger formattedLogger = modulesObj.logger;
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] formattedTag = new Object[1];
				decodeString(78 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
						(char) (ImageFormat.getBitsPerPixel(0) + 1),
						(packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 10, formattedTag);
				String formattedLogTag = ((String) formattedTag[0]).intern();
				float maxVolume = AudioTrack.getMaxVolume();
				Object[] formattedMessage = new Object[1];
				decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 9039, (char) TextUtils.indexOf("", ""),
						View.combineMeasuredStates(0, 0) + 31, formattedMessage);
				formattedLogger.log(ILogger.LogLevel.DEBUG, formattedLogTag, ((String) formattedMessage[0]).intern());
				return;
			}
			// Creating the NDEF application needs the card-level application (0) selected and
			// authenticated with key 0 using keyvalue.
			selectApplication(0);

			authenticateHelper(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES, keyvalue);

			int ndefAppId = getUniqueAppIdForNdefAppUse().intValue();

			EV1ApplicationKeySettings.Builder keySetBuilder = new EV1ApplicationKeySettings.Builder();
			keySetBuilder.setAuthenticationRequiredForDirectoryConfigurationData(true);
			keySetBuilder.setAuthenticationRequiredForFileManagement(true);
			keySetBuilder.setIsoFileIdentifierPresent(true);
			// The NDEF application gets two 3DES keys, an ISO file ID and the NDEF DF name.
			keySetBuilder.setMaxNumberOfApplicationKeys(2);
			keySetBuilder.setKeyTypeOfApplicationKeys(KeyType.THREEDES);
			EV1ApplicationKeySettings keySet = keySetBuilder.build();
			createApplication(mUtility.intToBytes(ndefAppId, 3), keySet, mUtility.reverse(DESFireConstants.NDEF_APP_FID),
					DESFireConstants.NDEF_APP_DFNAME);

			selectApplication(ndefAppId);

			// Step 2. authenticate
			authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES,
					getmECBdesCipher().toKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24));

			if (null != appKeyVal) {
				// Key 0 is replaced by appKeyVal, and authentication is redone with the new key
				// before any further commands.
				changeKey(0, KeyType.THREEDES, DESFireKeyUtils.KEY_3DES_DEFAULT_16, appKeyVal, (byte) 0);

				// Authenticate again
				KeyData keyData = getmECBdesCipher().toKeyData(appKeyVal);
				authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES, keyData);

				// With appKeyVal, the last access byte of the CC file is 0x00 (key 0). Without it,
				// that byte is 0x0E, the same as the other three.
				createFile(1, mUtility.reverse(DESFireConstants.NDEF_FID_CC),
						new DESFireFile.StdDataFileSettings(IDESFireEV1.CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E,
								(byte) 0x0E, (byte) 0x00, 0x0F));

				authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREEDES, keyData);

			} else {

				// Both files are 0x0F bytes, the CC length, whichever branch runs.
				createFile(1, mUtility.reverse(DESFireConstants.NDEF_FID_CC), new DESFireFile.StdDataFileSettings(
						IDESFireEV1.CommunicationType.Plain, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, 0x0F));
				decode = (getReader + 1) % 128;
			}

			// a negative size means: use the free memory of the card
			if (ndefFileSize < 0) {
				int counter = decode + 59;
				getReader = counter % 128;
				// With a negative size, the data file takes all free memory reported by the card.
				ndefFileSize = getFreeMemory();
				if (counter % 2 == 0) {
					int trap = 47 / 0;
				}
			}

			// write the capability container
			byte[] sizeBytes = mUtility.intToBytes(ndefFileSize, 2);
			byte[] dataFid = DESFireConstants.NDEF_FID_DATA;
			// CCLEN 0x000F matches the 15 bytes of this array. The data file ID is stored as
			// given, while createFile receives it reversed. The size goes in with sizeBytes[1]
			// first.
			byte[] NDEF_FID_CC = new byte[] { (byte) 0x00, (byte) 0x0F, // CCLEN
					(byte) 0x20, // MAPPING VERSION
					(byte) 0x00, (byte) 0x3B, // MLE
					(byte) 0x00, (byte) 0x34, // MLC
					(byte) 0x04, // TLV-format
					(byte) 0x06, // Byte length of TLV block without these two
									// first bytes
					dataFid[0],
					dataFid[1], // FID of the NDEF data file
					sizeBytes[1], sizeBytes[0], // size of the NDEF data file
					(byte) 0x00,
					(byte) 0x00
			};

			writeDataHelper(1, 0, NDEF_FID_CC);

			if (null != appKeyVal) {

				createFile(2, mUtility.reverse(dataFid), new DESFireFile.StdDataFileSettings(IDESFireEV1.CommunicationType.Plain,
						(byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x00, ndefFileSize));
			} else {
				createFile(2, mUtility.reverse(dataFid), new DESFireFile.StdDataFileSettings(IDESFireEV1.CommunicationType.Plain,
						(byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, ndefFileSize));
				getReader = (decode + 35) % 128;
			}

			// NLEN is the two bytes 00 03, followed by a 3-byte empty record: header 0xD0 (MB, ME,
			// SR, TNF empty), type length 0 and payload length 0.
			byte[] initialnull = new byte[] { (byte) 0x00,
					(byte) 0x03, // length of the NDEF message
					(byte) 0xD0, // empty NDEF record
					(byte) 0x00,
					(byte) 0x00
			};

			writeDataHelper(2, 0, initialnull);

			// The card is left at card level, and mIsT4T is set only once every step has
			// succeeded.
			selectApplication(0); //This is app id of Picc(0x000000)
			mIsT4T = true;
			NxpLogger doneLogger = modulesObj.logger;
			long elapsedRealtime = SystemClock.elapsedRealtime();
			Object[] doneTag = new Object[1];
			decodeString(77 - TextUtils.indexOf("", '0', 0, 0), (char) (Color.rgb(0, 0, 0) + 16777216),
					11 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), doneTag);
			String doneLogTag = ((String) doneTag[0]).intern();
			Object[] doneMessage = new Object[1];
			decodeString(9070 - (byte) KeyEvent.getModifierMetaStateMask(),
					(char) (TextUtils.getOffsetAfter("", 0) + 27698), TextUtils.indexOf("", '0', 0, 0) + 26, doneMessage);
			doneLogger.log(ILogger.LogLevel.DEBUG, doneLogTag, ((String) doneMessage[0]).intern());
			return;
		} catch (ArrayIndexOutOfBoundsException e) {
			float scrollFriction = ViewConfiguration.getScrollFriction();
			Object[] error = new Object[1];
			decodeString(1161 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
					(char) (ExpandableListView.getPackedPositionGroup(0L) + 60361), TextUtils.getOffsetAfter("", 0) + 19,
					error);
			ErrorHandler.handle(((String) error[0]).intern());
		}
	}

	/**
	 * The CMAC is computed over authCmd using the current mIV and sessionKey, both from the
	 * existing session.
	 */
	public byte[] generateCMACAES(byte[] authCmd) {
		decode = (getReader + 113) % 128;
		byte[] cmac = getmEcbAESCryptogram().generateCmac(authCmd, mIV, sessionKey);
		int counter = getReader + 69;
		decode = counter % 128;
		if (counter % 2 != 0) {
			int trap = 4 / 0;
		}
		return cmac;
	}

	public byte[] generateCMACISO(byte[] authCmd) {
		int counter = getReader + 13;
		decode = counter % 128;
		if (counter % 2 != 0) {
			getmECBdesCipher().generateIsoCmac(authCmd, mIV, sessionKey);
			throw null;
		}
		byte[] cmac = getmECBdesCipher().generateIsoCmac(authCmd, mIV, sessionKey);
		int nextCounter = decode + 49;
		getReader = nextCounter % 128;
		if (nextCounter % 2 == 0) {
			throw null;
		}
		return cmac;
	}

	/**
	 * The full native MAC is logged, but only its first 4 bytes are returned.
	 */
	public final byte[] generateCMACNative(byte[] accData) {

		byte[] mECBdesIV = getmECBdesCipher().generateNativeMac(sessionKey, accData);
		NxpLogger logger = modulesObj.logger;
		Object[] prefix = new Object[1];
		decodeString(10586 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), (char) Color.blue(0),
				(ViewConfiguration.getTapTimeout() >> 16) + 9, prefix);
		logger.log(
				ILogger.LogLevel.DEBUG,
				"",
				LogFormatter.appendBytes(mUtility, mECBdesIV,
						new StringBuilder().append(((String) prefix[0]).intern())));
		byte[] result = Arrays.copyOfRange(mECBdesIV, 0, 4);
		int counter = decode + 13;
		getReader = counter % 128;
		if (counter % 2 == 0) {
			int trap = 0 / 0;
		}
		return result;
	}

	/**
	 * The bitmap is whatever FileSettings.toByteArray produces for fileSettings.
	 */
	public byte[] generateFileSettingsBitMapForChangeFileSettings(
			DESFireFile.FileSettings fileSettings) {
		int counter = getReader + 51;
		decode = counter % 128;
		byte[] bitMap;
		if (counter % 2 != 0) {
			bitMap = DESFireFile.FileSettings.toByteArray(fileSettings);
			int trap = 10 / 0;
		} else {
			bitMap = DESFireFile.FileSettings.toByteArray(fileSettings);
		}
		int nextCounter = getReader + 21;
		decode = nextCounter % 128;
		if (nextCounter % 2 != 0) {
			throw null;
		}
		return bitMap;
	}

	public byte[] getAESORISOAuthChangeKeyCipherKeyData(int start_pos,
			byte newKeyNo, byte[] newKeyToReplace, byte[] xorArray,
			byte keyVersion, byte[] jbyte, boolean changeAppKey,
			byte IV) {

		byte[] encryptedcryptogramdata;
		// This block runs once; the break jumps straight to encryption with the shorter
		// cryptogram.
		do {
			// When the key being changed is the one this session authenticated with, and start_pos
			// is 0, the cryptogram holds the new key in plain. It is followed by the version byte
			// if changeAppKey is set, then the 4-byte CRC of IV, newKeyToReplace and that data.
			// There is no old-key XOR and no second CRC.
			if (newKeyNo == mCurrentKeyNo) {
				int counter = getReader + 41;
				decode = counter % 128;
				if (counter % 2 != 0) {
					throw null;
				}
				if (start_pos == 0) {
					if (changeAppKey) {
						xorArray = mUtility.appendByte(xorArray, keyVersion);
					}
					int j = mUtility.calculateCrc(mUtility.concatWithPrefix(IV,
							newKeyToReplace, xorArray));
					// The CRC is stored least significant byte first. For example, 0x11223344
					// becomes 44 33 22 11.
					encryptedcryptogramdata = mUtility
							.concat(
									xorArray,
									new byte[] { (byte) j,
											(byte) (j >> 8),
											(byte) (j >> 16),
											(byte) (j >>> 24) });
					getReader = (decode + 49) % 128;
					break;
				}
			}
			// This CRC is taken over the new key before the XOR with the old key. It goes last in
			// the cryptogram, after the CRC of the masked data.
			int j = mUtility.calculateCrc(xorArray);
			if (jbyte.length == 8) {
				for (int i1 = 0; i1 < xorArray.length; i1++) {
					// An 8-byte old key is applied repeatedly: byte i is XORed with jbyte[i % 8],
					// so a 16- or 24-byte new key is masked with the same 8 bytes two or three
					// times. This XOR runs in place, so the caller's xorArray is changed.
					xorArray[i1] ^= jbyte[i1 % 8];
				}

			} else if (xorArray.length == 24
					&& jbyte.length == 16) {
				int i1 = 0;
				while (i1 < xorArray.length) {
					int counter = getReader + 99;
					decode = counter % 128;
					if (counter % 2 != 0) {
						xorArray[i1] ^= jbyte[i1 >>> 24];
						i1 += 20;
						continue;
					}
					// With a 24-byte new key and a 16-byte old key, bytes 16..23 reuse old-key
					// bytes 0..7.
					xorArray[i1] ^= jbyte[i1 % 16];
					i1++;
				}

			} else {
				for (int i = 0; i < xorArray.length; i++) {
					// Here jbyte must be at least as long as xorArray, or this throws
					// ArrayIndexOutOfBoundsException.
					xorArray[i] ^= jbyte[i];
				}

			}
			byte[] bytes = mUtility.concatWithPrefix(IV,
					newKeyToReplace, xorArray);
			if (changeAppKey) {
				bytes = mUtility.appendByte(bytes, keyVersion);
			}
			NxpLogger dataLogger = modulesObj.logger;
			Object[] dataTag = new Object[1];
			decodeString(78 - Color.argb(0, 0, 0, 0), (char) TextUtils.getOffsetAfter("", 0),
					MotionEvent.axisFromString("") + 11, dataTag);
			String dataLogTag = ((String) dataTag[0]).intern();
			Object[] dataPrefix = new Object[1];
			decodeString((android.os.Process.myPid() >> 22) + 1271,
					(char) (ExpandableListView.getPackedPositionType(0L) + 50848), AndroidCharacter.getMirror('0') - 27,
					dataPrefix);
			StringBuilder dataMessage = new StringBuilder().append(((String) dataPrefix[0]).intern()).append(bytes.length);
			Object[] dataSuffix = new Object[1];
			decodeString(1236 - Color.green(0), (char) (49932 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
					(KeyEvent.getMaxKeyCode() >> 16) + 1, dataSuffix);
			dataMessage.append(((String) dataSuffix[0]).intern());
			dataLogger.log(
					ILogger.LogLevel.DEBUG,
					dataLogTag,
					LogFormatter.appendBytes(mUtility, bytes, dataMessage));
			int j1 = mUtility.calculateCrc(bytes);
			if (changeAppKey) {
				xorArray = mUtility.appendByte(xorArray, keyVersion);
			}
			byte[] ajbyte1 = {
					(byte) j1,
					(byte) (j1 >> 8),
					(byte) (j1 >> 16),
					(byte) (j1 >>> 24) };
			// Layout: masked key, optional version byte, CRC over prefix plus masked data, CRC
			// over the unmasked key. Each CRC is 4 bytes in little-endian order.
			encryptedcryptogramdata = mUtility
					.concat(new byte[][] {
							mUtility.concat(xorArray, ajbyte1),
							new byte[] {
									(byte) j,
									(byte) (j >> 8),
									(byte) (j >> 16),
									(byte) (j >>> 24) } });
		} while (false);
		byte[] aesEncryptedData;

		// The cipher follows the current authentication: AES only after AES authentication, the
		// DES cipher otherwise.
		if (mCurrentAuth == IDESFireEV1.AuthType.AES) {
			aesEncryptedData = getmEcbAESCryptogram().encrypt(
					encryptedcryptogramdata, ICryptoGram.PaddingMethod.DEFAULT, 0);
		} else {
			aesEncryptedData = getmECBdesCipher().encrypt(
					encryptedcryptogramdata, ICryptoGram.PaddingMethod.DEFAULT, 0);
		}

		NxpLogger encryptedLogger = modulesObj.logger;
		Object[] encryptedTag = new Object[1];
		decodeString(77 - TextUtils.lastIndexOf("", '0'), (char) TextUtils.indexOf("", ""),
				10 - KeyEvent.normalizeMetaState(0), encryptedTag);
		String encryptedLogTag = ((String) encryptedTag[0]).intern();
		long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
		Object[] encryptedPrefix = new Object[1];
		decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 1292,
				(char) (60063 - android.os.Process.getGidForName("")),
				(packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 18, encryptedPrefix);
		StringBuilder encryptedMessage = new StringBuilder().append(((String) encryptedPrefix[0]).intern())
				.append(aesEncryptedData.length);
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		Object[] encryptedSuffix = new Object[1];
		decodeString(1237 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
				(char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 49932),
				(ViewConfiguration.getScrollDefaultDelay() >> 16) + 1, encryptedSuffix);
		encryptedMessage.append(((String) encryptedSuffix[0]).intern());
		encryptedLogger.log(ILogger.LogLevel.DEBUG,
				encryptedLogTag,
				LogFormatter.appendBytes(mUtility, aesEncryptedData, encryptedMessage));

		NxpLogger ivLogger = modulesObj.logger;
		long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
		Object[] ivTag = new Object[1];
		decodeString((android.os.Process.myPid() >> 22) + 78,
				(char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
				10 - Color.alpha(0), ivTag);
		String ivLogTag = ((String) ivTag[0]).intern();
		Object[] ivPrefix = new Object[1];
		decodeString(1309 - View.MeasureSpec.getSize(0), (char) (-1 - TextUtils.indexOf("", '0')),
				23 - TextUtils.indexOf("", '0'), ivPrefix);
		ivLogger.log(
				ILogger.LogLevel.DEBUG,
				ivLogTag,
				LogFormatter.appendBytes(mUtility, mIV,
						new StringBuilder().append(((String) ivPrefix[0]).intern())));

		// The result is newKeyToReplace in plain, followed by the encrypted cryptogram.
		byte[][] finalData = new byte[][] { newKeyToReplace,
				encrypt(aesEncryptedData) };

		NxpLogger keyLogger = modulesObj.logger;
		Object[] keyTag = new Object[1];
		decodeString(78 - (ViewConfiguration.getEdgeSlop() >> 16), (char) Drawable.resolveOpacity(0, 0),
				10 - (ViewConfiguration.getTapTimeout() >> 16), keyTag);
		String keyLogTag = ((String) keyTag[0]).intern();
		Object[] keyPrefix = new Object[1];
		decodeString(1333 - (ViewConfiguration.getJumpTapTimeout() >> 16), (char) Color.blue(0),
				TextUtils.lastIndexOf("", '0') + 24, keyPrefix);
		StringBuilder keyMessage = new StringBuilder().append(((String) keyPrefix[0]).intern())
				.append(newKeyToReplace.length);
		Object[] keySuffix = new Object[1];
		decodeString(1236 - (ViewConfiguration.getScrollBarSize() >> 8),
				(char) (49931 - ImageFormat.getBitsPerPixel(0)),
				(ViewConfiguration.getLongPressTimeout() >> 16) + 1, keySuffix);
		keyMessage.append(((String) keySuffix[0]).intern());
		keyLogger.log(
				ILogger.LogLevel.DEBUG,
				keyLogTag,
				LogFormatter.appendBytes(mUtility, newKeyToReplace, keyMessage));
		return mUtility.concat(finalData);

	}
}
