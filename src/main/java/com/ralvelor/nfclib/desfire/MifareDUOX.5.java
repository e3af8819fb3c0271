package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import java.util.Arrays;

/**
 * This class is the DUOX variant of DESFireEV3. It adds VDE writes, delegated application creation
 * and DUOX file handling.
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
	private static int Base64;
	private static int apduExchange;

	@Override
	public void VDEWriteData(byte[] data) {
		// Base64 and apduExchange are private static counters kept in the range 0 to 127. They are
		// shared by all instances, and their parity picks branches in several methods.
		Base64 = (apduExchange + 49) % 128;
		try {
			// Null data is rejected before anything is logged or sent.
			if (data == null) {
				char seed = (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask());
				int start = TextUtils.indexOf("", '0', 0, 0) + 4120;
				int count = 23 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
				Object[] out = new Object[1];
				decodeString(seed, start, count, out);
				String message = ((String) out[0]).intern();
				throw new UsageException(message);
			}
			// Empty data is rejected as well, so the Lc byte is never 0 because of an empty array.
			if (data.length == 0) {
				char seed = (char) Color.blue(0);
				int start = 4142 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
				int count = 39 - TextUtils.indexOf("", '0', 0, 0);
				Object[] out = new Object[1];
				decodeString(seed, start, count, out);
				String message = ((String) out[0]).intern();
				throw new UsageException(message);
			}
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			char tagSeed = (char) (TextUtils.indexOf("", '0', 0, 0) + 37467);
			float maxVolume = AudioTrack.getMaxVolume();
			int tagStart = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 76;
			int tagCount = -16777206 - Color.rgb(0, 0, 0);
			Object[] tagOut = new Object[1];
			decodeString(tagSeed, tagStart, tagCount, tagOut);
			String tag = ((String) tagOut[0]).intern();
			StringBuilder builder = new StringBuilder();
			char lengthSeed = (char) (TextUtils.getOffsetBefore("", 0) + 62363);
			int lengthStart = 4182 - Color.argb(0, 0, 0, 0);
			long elapsedRealtime = SystemClock.elapsedRealtime();
			int lengthCount = 36 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
			Object[] lengthOut = new Object[1];
			decodeString(lengthSeed, lengthStart, lengthCount, lengthOut);
			StringBuilder message = builder.append(((String) lengthOut[0]).intern()).append(data.length);
			char dataSeed = (char) (MotionEvent.axisFromString("") + 64858);
			int dataStart = AndroidCharacter.getMirror('0') + 4169;
			int dataCount = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 8;
			Object[] dataOut = new Object[1];
			decodeString(dataSeed, dataStart, dataCount, dataOut);
			logger.log(level, tag, message.append(((String) dataOut[0]).intern()).append(mUtility.toHexString(data)).toString());

			// The length is cast to one byte for the Lc field, so data over 255 bytes wraps (256
			// gives 0, 300 gives 44) and no longer matches the bytes that follow it.
			byte dataLength = (byte) data.length;
			// The APDU is header 80 01 06 00, then Lc, the data and a trailing Le of 0x00. For 3
			// data bytes the command is 4 + 1 + 3 + 1 = 9 bytes.
			byte[][] sendData = new byte[][] {{(byte) 0x80, 1, 6, 0},
					{dataLength}, data, {0x00}};

			byte[] command = ((Utilities) CustomModules.getUtility()).concat(sendData);

			// The reply goes through the ISO status check before the exit log line is written.
			DESFireUtil.invalidResponseISO(modulesObj.reader.transceive(command));
			NxpLogger exitLogger = modulesObj.logger;
			char exitTagSeed = (char) (View.resolveSize(0, 0) + 37466);
			float scrollFriction = ViewConfiguration.getScrollFriction();
			int exitTagStart = 78 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
			int exitTagCount = KeyEvent.getDeadChar(0, 0) + 10;
			Object[] exitTagOut = new Object[1];
			decodeString(exitTagSeed, exitTagStart, exitTagCount, exitTagOut);
			String exitTag = ((String) exitTagOut[0]).intern();
			char exitSeed = (char) (Color.rgb(0, 0, 0) + 16777216);
			int exitStart = View.combineMeasuredStates(0, 0) + 4225;
			int exitCount = 29 - TextUtils.indexOf("", '0');
			Object[] exitOut = new Object[1];
			decodeString(exitSeed, exitStart, exitCount, exitOut);
			exitLogger.log(level, exitTag, ((String) exitOut[0]).intern());
		} catch (ArrayIndexOutOfBoundsException e) {
			char seed = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
			int start = MotionEvent.axisFromString("") + 1810;
			int count = 18 - TextUtils.indexOf("", '0', 0);
			Object[] out = new Object[1];
			decodeString(seed, start, count, out);
			DebugLog.error(((String) out[0]).intern());
			return;
		}
		Base64 = (apduExchange + 23) % 128;
	}


	@Override
	public void authenticate(int keyNo, IDESFireEV1.AuthType authType, KeyType keyType, IKeyData keyData) {
		// This class has no symmetric authenticate. Every call throws UsageException.
		char seed = (char) (AndroidCharacter.getMirror('0') - 48);
		int start = View.MeasureSpec.makeMeasureSpec(0, 0) + 4763;
		int count = 42 - View.resolveSize(0, 0);
		Object[] out = new Object[1];
		decodeString(seed, start, count, out);
		String message = ((String) out[0]).intern();
		throw new UsageException(message);
	}

	@Override
	public void authenticateAES(int keyNo, KeyType keyType, IKeyData keyData, IDESFireEV1.AuthType authType) {
		// The AES variant always throws as well.
		float pointLength = PointF.length(0.0F, 0.0F);
		char seed = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
		int start = 4763 - Color.green(0);
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int count = 43 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
		Object[] out = new Object[1];
		decodeString(seed, start, count, out);
		String message = ((String) out[0]).intern();
		throw new UsageException(message);
	}

	@Override
	public void authenticateISO(int keyNo, KeyType keyType, IKeyData keyData, IDESFireEV1.AuthType authType) {
		// The ISO variant always throws as well.
		char seed = (char) (-1 - TextUtils.lastIndexOf("", '0'));
		int start = View.getDefaultSize(0, 0) + 4763;
		int count = 42 - (ViewConfiguration.getEdgeSlop() >> 16);
		Object[] out = new Object[1];
		decodeString(seed, start, count, out);
		String message = ((String) out[0]).intern();
		throw new UsageException(message);
	}

	@Override
	public void changeFileSettings(int fileNo,
			MifareDUOXFile.DUOXFileSettings settings) {
		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
		char tagSeed = (char) (KeyEvent.getDeadChar(0, 0) + 37466);
		int tagStart = 77 - View.MeasureSpec.makeMeasureSpec(0, 0);
		float complexToFloat = TypedValue.complexToFloat(0);
		int tagCount = 10 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
		Object[] tagOut = new Object[1];
		decodeString(tagSeed, tagStart, tagCount, tagOut);
		String tag = ((String) tagOut[0]).intern();
		StringBuilder builder = new StringBuilder();
		char fileNoSeed = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 12551);
		float minVolume = AudioTrack.getMinVolume();
		int fileNoStart = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 4444;
		int fileNoCount = Drawable.resolveOpacity(0, 0) + 47;
		Object[] fileNoOut = new Object[1];
		decodeString(fileNoSeed, fileNoStart, fileNoCount, fileNoOut);
		LogFormatter.appendTo(fileNo, (String) fileNoOut[0], builder);
		char settingsSeed = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 55072);
		int settingsStart = 4491 - (ViewConfiguration.getScrollBarSize() >> 8);
		float complexToFloat1 = TypedValue.complexToFloat(0);
		int settingsCount = (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1) + 14;
		Object[] settingsOut = new Object[1];
		decodeString(settingsSeed, settingsStart, settingsCount, settingsOut);
		logger.log(level, tag, builder.append(((String) settingsOut[0]).intern()).append(settings).toString());
		// Validation runs after the entry log line, so invalid input is still logged before the
		// exception.
		ParameterValidator.validateFileNumberForDESFire(fileNo);
		ParameterValidator.validateFileSettingsForDUOX(settings);
		// The current settings are read from the card first, which costs an extra exchange. Their
		// change-access value decides how the new settings are sent.
		MifareDUOXFile.DUOXFileSettings mSelectedFileSettings = getFileSettingsForMifareDUOX(fileNo);
		byte[] enableSCData = MifareDUOXFileSettingsHelper.generateFileSettingBitMapForMifareDUOX(MifareDUOXFileSettingsHelper.toByteArray(settings), settings);

		IDESFireEV1.CommunicationType commType = IDESFireEV1.CommunicationType.Enciphered;
		// Free change access (0xE): the new settings are sent in plain.
		if(0x0e == mSelectedFileSettings.changeAccess) {
			Base64 = (apduExchange + 101) % 128;
			commType = IDESFireEV1.CommunicationType.Plain;
		}
		DESFireCommand cmd = new DESFireCommand(
				(byte) 0x5F, new byte[] { (byte)fileNo },
				enableSCData, commType, getCommandSet());

		DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain,
				getCommandSet());
		transceive(cmd, response);
		response.invalidResponse();
		NxpLogger firstExitLogger = modulesObj.logger;
		char firstExitTagSeed = (char) (TextUtils.indexOf("", "", 0) + 37466);
		int firstExitTagStart = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 77;
		int firstExitTagCount = TextUtils.getCapsMode("", 0, 0) + 10;
		Object[] firstExitTagOut = new Object[1];
		decodeString(firstExitTagSeed, firstExitTagStart, firstExitTagCount, firstExitTagOut);
		String firstExitTag = ((String) firstExitTagOut[0]).intern();
		char firstExitSeed = (char) (60053 - ExpandableListView.getPackedPositionType(0L));
		int firstExitStart = 4505 - (android.os.Process.myPid() >> 22);
		int firstExitCount = TextUtils.indexOf("", "", 0) + 35;
		Object[] firstExitOut = new Object[1];
		decodeString(firstExitSeed, firstExitStart, firstExitCount, firstExitOut);
		firstExitLogger.log(level, firstExitTag, ((String) firstExitOut[0]).intern());
		NxpLogger secondExitLogger = modulesObj.logger;
		char secondExitTagSeed = (char) (37466 - TextUtils.indexOf("", ""));
		int secondExitTagStart = 77 - TextUtils.getCapsMode("", 0, 0);
		int secondExitTagCount = 9 - ExpandableListView.getPackedPositionChild(0L);
		Object[] secondExitTagOut = new Object[1];
		decodeString(secondExitTagSeed, secondExitTagStart, secondExitTagCount, secondExitTagOut);
		String secondExitTag = ((String) secondExitTagOut[0]).intern();
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		char secondExitSeed = (char) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
		int secondExitStart = Color.green(0) + 4540;
		int secondExitCount = 32 - (ViewConfiguration.getLongPressTimeout() >> 16);
		Object[] secondExitOut = new Object[1];
		decodeString(secondExitSeed, secondExitStart, secondExitCount, secondExitOut);
		secondExitLogger.log(level, secondExitTag, ((String) secondExitOut[0]).intern());
		int counter = apduExchange + 101;
		Base64 = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
	}

	@Override
	public byte[] commitReaderId(byte[] key) {
		IDESFireEV1.CommunicationType commMode = IDESFireEV1.CommunicationType.MACed;

		// Without EV2 authentication there is no session to MAC with, so the reader ID is sent in
		// plain.
		if (!mIsEv2Authenticated)
		{
			Base64 = (apduExchange + 111) % 128;
			commMode = IDESFireEV1.CommunicationType.Plain;
		}

		DESFireCommand cmd = new DESFireCommand(
				(byte) 0xC8, null,
				key, commMode, mCmdSet);

		DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain,
				mCmdSet);
		transceive(cmd, response);
		response.invalidResponse();
		// The response data is returned as received, after the status check.
		byte[] resultCheckMACResponse = response.getData();
		apduExchange = (Base64 + 27) % 128;
		return resultCheckMACResponse;
	}

	@Override
	public byte[] commitAndGetTransactionMac() {
		int counter = Base64 + 111;
		apduExchange = counter % 128;
		byte[] data;
		int commandCode;
		IDESFireEV1.CommunicationType commMode;
		// The parity of the counter picks the command byte: 67 (0x43) when even, -57 (0xC7) when
		// odd. With Base64 = 0 the counter is 111, so 0xC7 is sent. Either way the data is the
		// single byte 0x01.
		if (counter % 2 == 0) {
			data = new byte[] { 0x01 };
			boolean ev2Authenticated = this.mIsEv2Authenticated;
			commandCode = 67;
			// The exchange is MACed only after EV2 authentication and is plain otherwise.
			if (!ev2Authenticated) {
				commMode = IDESFireEV1.CommunicationType.Plain;
			} else {
				commMode = IDESFireEV1.CommunicationType.MACed;
				apduExchange = (Base64 + 9) % 128;
			}
		} else {
			data = new byte[] { 0x01 };
			boolean ev2Authenticated = this.mIsEv2Authenticated;
			commandCode = -57;
			if (!ev2Authenticated) {
				commMode = IDESFireEV1.CommunicationType.Plain;
			} else {
				commMode = IDESFireEV1.CommunicationType.MACed;
				apduExchange = (Base64 + 9) % 128;
			}
		}
		return transceiveHelper((byte) commandCode, data, commMode);
	}

	@Override
	public void createDelegatedAppAsymmetricAuth(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings,
												 DelegatedApplicationSettings delegatedAppSettings, byte[] protectedOrPlainApplicationKeyData,
												 byte applicationKeyVersion, byte[] protectedDelegatedKeyBlockBE1, byte[] protectedDelegatedKeyBlockBE2) {
		if (protectedOrPlainApplicationKeyData != null)
		{

			if (protectedOrPlainApplicationKeyData.length != 24)
			{
				int counter = Base64 + 27;
				apduExchange = counter % 128;

				// When the key data is not 24 bytes, the parity of the counter picks the other
				// accepted length. With Base64 = 1 the counter is 28 (even), so 24 or 125 passes.
				// With Base64 = 0 it is 27 (odd), so 24 or 32 passes. Any other length only logs a
				// warning, and nothing is sent.
				if (counter % 2 == 0 ? protectedOrPlainApplicationKeyData.length != 125 : protectedOrPlainApplicationKeyData.length != 32)
				{
					char seed = (char) (48892 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
					int start = android.os.Process.getGidForName("") + 5020;
					int count = (byte) KeyEvent.getModifierMetaStateMask() + 86;
					Object[] out = new Object[1];
					decodeString(seed, start, count, out);
					DebugLog.warn(((String) out[0]).intern());
					return;
				}
			}

			// The key version byte is appended after the key data, so it is padded and encrypted
			// together with the key.
			byte[] encryptedKeyData = mUtility.appendByte(protectedOrPlainApplicationKeyData, applicationKeyVersion);

			byte[] commandParameters = null;

			// BE2 is used only when BE1 is also present, and only then is the validator run. When
			// BE1 is given alone, it is left out of the parameters, which then match the no-block
			// case.
			if(protectedDelegatedKeyBlockBE1 != null)
			{
				Base64 = (apduExchange + 83) % 128;
				if (protectedDelegatedKeyBlockBE2 != null)
				{
					ParameterValidator.validateCreateMISmartApplicationParameters(keySettings, protectedDelegatedKeyBlockBE1, protectedDelegatedKeyBlockBE2);
					commandParameters = mUtility.concat(applicationIdentifier, delegatedAppSettings.
									getDamSlotNo(), new byte[] {delegatedAppSettings
									.getDamSlotVersion()}, delegatedAppSettings.getQuotaLimit(),
							keySettings.toByteArray(), protectedDelegatedKeyBlockBE1, protectedDelegatedKeyBlockBE2);
					apduExchange = (Base64 + 113) % 128;
				}
				else
				{
					commandParameters = mUtility.concat(applicationIdentifier, delegatedAppSettings.
									getDamSlotNo(), new byte[] {delegatedAppSettings
									.getDamSlotVersion()}, delegatedAppSettings.getQuotaLimit(),
							keySettings.toByteArray());
				}
			}
			else
			{
				commandParameters = mUtility.concat(applicationIdentifier, delegatedAppSettings.
								getDamSlotNo(), new byte[] {delegatedAppSettings
								.getDamSlotVersion()}, delegatedAppSettings.getQuotaLimit(),
						keySettings.toByteArray());
			}
			IDESFireEV1.CommunicationType commMode = IDESFireEV1.CommunicationType.Plain;

			// The first frame sends only the parameters, in plain. The key and MAC follow in the
			// 0xAF frame below, so these two exchanges must stay in this order.
			transceiveHelper((byte) 0xC9, commandParameters, commMode);

			byte [][] encryptedKDataArray = new byte[2][];

			encryptedKDataArray[0] = commandParameters;
			// The IV input is A5 5A, the transaction identifier, a 2-byte command counter and 8
			// zero bytes. It is encrypted under the session key with a zero IV, and the result
			// becomes the IV for the key data.
			byte[][] keyCalcMACDataArray = new byte[4][];
			keyCalcMACDataArray[0] = new byte[]{(byte) 0xA5, (byte) 0x5A};

			keyCalcMACDataArray[1] = mTranscationIdentifier;

			keyCalcMACDataArray[2] = mUtility.intToBytes(mCommandCounter, 2);

			keyCalcMACDataArray[3] = new byte[8];

			byte[] keyCalcMACData = mUtility.concat(keyCalcMACDataArray);

			byte[] emptyIV = new byte[16];

			byte[] updatedIV = getmCbcAESCryptogram().encrypt(keyCalcMACData, emptyIV, sessionKey);

			byte[] keyPaddedPlainData = getmEcbAESCryptogram().pad(encryptedKeyData,
					ICryptoGram.PaddingMethod.STANDARD, 0);

			// The key data must be padded before this step, because CBC encryption works only on
			// whole blocks.
			encryptedKDataArray[1] = getmCbcAESCryptogram().encrypt(updatedIV, keyPaddedPlainData,
					sessionKey);

			encryptedKeyData = mUtility.concat(encryptedKDataArray);

			// The MAC covers command 0xC9 with the parameters as header and the encrypted key as
			// data, computed in MACed mode.
			byte[] calculatedMACForCreateDelegatedAppSym = calcMAC(new DESFireCommand((byte) 0xC9, commandParameters, encryptedKDataArray[1], IDESFireEV1.CommunicationType.MACed, getCommandSet()));

			byte[] payLoadData = mUtility.concat(encryptedKeyData, calculatedMACForCreateDelegatedAppSym);

			// The payload is the command parameters, then the encrypted key, then the MAC. Slicing
			// from commandParameters.length drops the parameters already sent in the first frame,
			// so the 0xAF frame carries only the encrypted key and the MAC.
			byte[] baEncyDelegatedkeyBlockBe2 = Arrays.copyOfRange(payLoadData, commandParameters.length, payLoadData.length);

			DESFireCommand cmd = new DESFireCommand(
					(byte) 0xAF, null,
					baEncyDelegatedkeyBlockBe2, commMode, getCommandSet());

			DESFireResponse response = new DESFireResponse(commMode, getCommandSet());
			transceive(cmd, response);
			response.invalidResponse();
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			long elapsedRealtime = SystemClock.elapsedRealtime();
			char tagSeed = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 37465);
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int tagStart = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 76;
			long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
			int tagCount = 10 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
			Object[] tagOut = new Object[1];
			decodeString(tagSeed, tagStart, tagCount, tagOut);
			String tag = ((String) tagOut[0]).intern();
			char exitSeed = (char) (12504 - ExpandableListView.getPackedPositionChild(0L));
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			int exitStart = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 5103;
			int exitCount = 48 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			Object[] exitOut = new Object[1];
			decodeString(exitSeed, exitStart, exitCount, exitOut);
			logger.log(level, tag, ((String) exitOut[0]).intern());
			return;
		}
		// Null key data only logs a warning and returns, and nothing is sent to the card.
		char seed = (char) TextUtils.indexOf("", "", 0);
		int start = 4938 - View.MeasureSpec.getSize(0);
		int count = 81 - View.getDefaultSize(0, 0);
		Object[] out = new Object[1];
		decodeString(seed, start, count, out);
		DebugLog.warn(((String) out[0]).intern());
	}



	@Override
	public void createDelegatedAppSymmetricAuth(byte[] applicationIdentifier, EV3ApplicationKeySettings keySettings,
												DelegatedApplicationSettings delegatedAppSettings, byte[] protectedOrPlainApplicationKeyData,
												byte[] protectedDiversifiedTagsEncryptedBE1, byte[] protectedDiversifiedTagsEncryptedBE2,
												byte[] protectedDiversifiedTagsEncryptedBE3) {
		int counter = Base64 + 109;
		apduExchange = counter % 128;
		if (counter % 2 == 0) {
			createMISmartApplication(applicationIdentifier, keySettings, delegatedAppSettings,
					protectedOrPlainApplicationKeyData, protectedDiversifiedTagsEncryptedBE1,
					protectedDiversifiedTagsEncryptedBE2, protectedDiversifiedTagsEncryptedBE3);
			throw null;
		}

		createMISmartApplication(applicationIdentifier, keySettings, delegatedAppSettings,
				protectedOrPlainApplicationKeyData, protectedDiversifiedTagsEncryptedBE1,
				protectedDiversifiedTagsEncryptedBE2, protectedDiversifiedTagsEncryptedBE3);

	}

	@Override
	public void createFile(int fileNo, byte[] initialFileData, MifareDUOXFile.DUOXFileSettings isoFileSettings) {
		Base64 = (apduExchange + 15) % 128;
		try {
			// The key number comes from updateKeyNumOrFileNumIfSAIEnabled. It is computed before
			// the settings are validated.
			int keyNum = DESFireUtil.updateKeyNumOrFileNumIfSAIEnabled(mSelectedApplication, iSAI, fileNo);
			ParameterValidator.validateNotNull(isoFileSettings);
			ParameterValidator.validateFileNumber(fileNo);

			// These two checks reject file types that cannot be created with an ISO file ID.
			ParameterValidator.validateValueFileCreationWithISOFID(isoFileSettings.type);
			ParameterValidator.validateTMACFileCreationWithISOFID(isoFileSettings.type);

			// Only the first two bytes of initialFileData are used. A shorter array ends in the
			// catch below, where it is logged and the method returns without creating the file.
			byte[] data = new byte[] { (byte) keyNum, initialFileData[0], initialFileData[1] };


			createFileIntern(data, isoFileSettings);
		} catch (ArrayIndexOutOfBoundsException e1) {
			char seed = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
			int start = (KeyEvent.getMaxKeyCode() >> 16) + 2649;
			int count = AndroidCharacter.getMirror('0') - 9;
			Object[] out = new Object[1];
			decodeString(seed, start, count, out);
			DebugLog.error(((String) out[0]).intern());
			return;
		}
		Base64 = (apduExchange + 101) % 128;
	}

}
