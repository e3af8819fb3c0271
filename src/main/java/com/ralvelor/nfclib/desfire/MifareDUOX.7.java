package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.ECDSASecp256Cryptogram;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.io.File;
import java.util.Arrays;

/**
 * MifareDUOX implementation of IMifareDUOX interface.
 * 
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {

	private static int Base64;
	private static int apduExchange;
	private AuthType mCurrentDUOXAuth = null;

	@Override
	public byte[] cryptoRequestECCSign_Finalize(byte[] finalData, CommunicationType commType) {
		// The first argument selects the signing step: 1 initialize, 2 update, 3 finalize, 4
		// one-shot with raw data, 5 one-shot with a hash. Update and finalize pass 0xFF for the
		// client fields.
		return cryptoRequestECCSignHelper((byte) 3, (byte) 0xFF, (byte) 0xFF,
				finalData, commType);
	}

	@Override
	public void cryptoRequestECCSign_Initialize(byte client, byte client_params, byte[] initialData,
			CommunicationType commType) {
		cryptoRequestECCSignHelper((byte) 1, client, client_params, initialData, commType);
	}

	@Override
	public byte[] cryptoRequestECCSign_OneShotWithHash(byte client, byte client_params, byte[] message_hash,
			CommunicationType commType){
		// The input is hashed by getHashedMessage before sending, so the card receives the hash of
		// message_hash, not message_hash itself.
		byte hashedMessage[] = ISOGeneralAuthenticateHelper.getHashedMessage(message_hash);
		return cryptoRequestECCSignHelper((byte) 5, client, client_params, hashedMessage, commType);
	}
	
	@Override
	public byte[] cryptoRequestECCSign_OneShotWithRawData(byte client, byte client_params, byte[] message_hash,
			CommunicationType commType){
		return cryptoRequestECCSignHelper((byte) 4, client, client_params, message_hash, commType);
	}

	@Override
	public void cryptoRequestECCSign_Update(byte[] updateData, CommunicationType commType) {
		cryptoRequestECCSignHelper((byte) 2, (byte) 0xFF, (byte) 0xFF,updateData, commType);

	}

	@Override
	public byte[] cryptoRequestEcho(byte[] data, CommunicationType commType) {
		// The 0xFD byte always comes first. With null data, only that byte is sent with command
		// 76.
		byte[] data_payload = {(byte) 0xFD};
		if (data != null)
			data_payload = mUtility.concatenate(data_payload, data);
		return transceiveHelper((byte) 76, data_payload, commType);

	}

	@Override
	public boolean doOriginalityCheck(File publicCADirectory) {
		Object[] tagHolder = new Object[1];
		decodeString((char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 37466), 77 - Color.alpha(0),
				Drawable.resolveOpacity(0, 0) + 10, tagHolder);
		String tag = ((String) tagHolder[0]).intern();
		// The certificate read and the internal authenticate run with a 64-byte frame. The frame
		// size is set to 256 again just before the result is returned.
		setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_64);
		// The certificate is read from file 1 in plain mode. It must be readable before any
		// authentication.
		byte[] caID = readData(1,0,0, CommunicationType.Plain,0);
		boolean certificateValid = DESFireUtil.verifyCertificate(caID,publicCADirectory);
		// A certificate that fails the check against the CA directory ends the check before any
		// challenge is sent.
		if (!certificateValid) {
			float complexToFloat = TypedValue.complexToFloat(0);
			Object[] failMessage = new Object[1];
			decodeString((char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 9298),
					TextUtils.indexOf("", "", 0) + 1638, TextUtils.indexOf("", "", 0, 0) + 28, failMessage);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
					LogFormatter.formatWithBoolean((String) failMessage[0], new StringBuilder(), false));
			return false;
		}
		// A fresh random challenge is used on every call, so an earlier response cannot be
		// replayed.
		byte[] nonce = modulesObj.cryptoModule.getRandomBytes(16); //16 byte of nonce
		long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
		long uptimeMillis = SystemClock.uptimeMillis();
		Object[] nonceMessage = new Object[1];
		decodeString((char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 1),
				1666 - TextUtils.getCapsMode("", 0, 0), (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 31,
				nonceMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, ((String) nonceMessage[0]).intern());
		byte[] hashedMesage = null;
		byte[] raCaID = isoInternalAuthenticate(0, nonce, new byte[]{-128, 0, 124, 18, -127, 16});
		// The response is split by fixed offsets. For an 85-byte response, r is bytes 2 to 19 and
		// s is bytes 20 to 83, with the last byte dropped. A response shorter than 67 bytes makes
		// copyOfRange throw.
		byte[] r = Arrays.copyOfRange(raCaID, 2, raCaID.length - 65);
		byte[] s = Arrays.copyOfRange(raCaID, 20, raCaID.length - 1);
		
		IUtility utility = CustomModules.getUtility();
		byte[] publicKeyData = DESFireUtil.decodeASN1AndExtractPublicKey(caID);
		String pubKeyStr = ((Utilities) utility).toHexString(publicKeyData);
		Object[] keyMessage = new Object[1];
		decodeString((char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 18435),
				Drawable.resolveOpacity(0, 0) + 1698, TextUtils.lastIndexOf("", '0', 0) + 14, keyMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
				new StringBuilder().append(((String) keyMessage[0]).intern()).append(pubKeyStr).toString());
		
		// The hash that is checked covers r followed by the 16-byte nonce sent above, so it ties
		// the signature to this call's challenge.
		hashedMesage = DESFireUtil.getHashedMessageForOC(r, nonce);
		
		ECDSASecp256Cryptogram cryptogram = new ECDSASecp256Cryptogram();
		
		StringBuilder signatureBuilder = new StringBuilder();
		Object[] signatureMessage = new Object[1];
		decodeString((char) KeyEvent.normalizeMetaState(0), 1711 - View.getDefaultSize(0, 0),
				View.MeasureSpec.getSize(0) + 12, signatureMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.formatWithHex(
				(Utilities) LogFormatter.appendAndGetUtility((String) signatureMessage[0], signatureBuilder), s,
				signatureBuilder));
		StringBuilder hashBuilder = new StringBuilder();
		float minVolume = AudioTrack.getMinVolume();
		Object[] hashMessage = new Object[1];
		decodeString((char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 35511),
				KeyEvent.normalizeMetaState(0) + 1723, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 16,
				hashMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, LogFormatter.formatWithHex(
				(Utilities) LogFormatter.appendAndGetUtility((String) hashMessage[0], hashBuilder), hashedMesage,
				hashBuilder));
		// The signature is checked against the public key taken from the certificate read from the
		// card, passed as a hex string.
		boolean verify = cryptogram.verify(pubKeyStr, s, hashedMesage);
		Object[] verifyMessage = new Object[1];
		decodeString((char) KeyEvent.normalizeMetaState(0), 1739 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
				27 - View.MeasureSpec.getMode(0), verifyMessage);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
				LogFormatter.formatWithBoolean((String) verifyMessage[0], new StringBuilder(), verify));
		setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_256);
		return verify;
	}

	@Override
	public byte[] exportKey(int keyNo, CommunicationType commType) {
		// The key number is validated before anything is sent. Its value is then narrowed to one
		// byte in the command data.
		ParameterValidator.validateKeyNumberForMifareDUOX(keyNo);
		Object[] tagHolder = new Object[1];
		decodeString((char) ((byte) KeyEvent.getModifierMetaStateMask() + 37467),
				(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 77, 10 - (ViewConfiguration.getWindowTouchSlop() >> 8),
				tagHolder);
		String tag = ((String) tagHolder[0]).intern();
		float minVolume = AudioTrack.getMinVolume();
		Object[] prefix = new Object[1];
		decodeString((char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 31744),
				View.resolveSizeAndState(0, 0, 0) + 2112, (ViewConfiguration.getTapTimeout() >> 16) + 31, prefix);
		Object[] middle = new Object[1];
		decodeString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
				2143 - (ViewConfiguration.getScrollDefaultDelay() >> 16), 20 - View.getDefaultSize(0, 0), middle);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
				((String) prefix[0]).intern() + keyNo + ((String) middle[0]).intern() + commType.name());
		byte[] cmdByte = new byte[2];
		byte[] keyData = null;
		cmdByte[0] = (byte) 1;
		cmdByte[1] = (byte) keyNo;
		DESFireCommand command = new DESFireCommand((byte) 71,
				cmdByte, commType, getCommandSet());
		DESFireResponse response = new DESFireResponse(commType, getCommandSet());
		// The response is checked by invalidResponse before its data is returned.
		transceive(command, response);
		response.invalidResponse();
		keyData = response.getData();
		return keyData;
	}

	@Override
	public String extractCAID(byte[] cipher_card_UID) {
		return DESFireUtil.extractCAID(cipher_card_UID);
	}

	@Override
	public void formatT4T(int keyNo, IKeyData key, byte[] keyVersion) {
		// The checks run only while isFormatT4tInvoked is false; otherwise the arguments go
		// straight to formatT4TDUOX. Each failed check reports through DebugLog and returns
		// without sending a command.
		if (!isFormatT4tInvoked) {
			if (keyNo < 0) {
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				Object[] os = new Object[1];
				decodeString((char) ((byte) KeyEvent.getModifierMetaStateMask() + 55414),
						ImageFormat.getBitsPerPixel(0) + 1848,
						(elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 53, os);
				DebugLog.report(((String) os[0]).intern());
				return;
			}
			if (keyNo > getTotalMemory()) {
				Object[] os = new Object[1];
				decodeString((char) Drawable.resolveOpacity(0, 0), 1900 - ExpandableListView.getPackedPositionChild(0L),
						(ViewConfiguration.getFadingEdgeLength() >> 16) + 72, os);
				DebugLog.report(((String) os[0]).intern());
				return;
			}
			if (key == null) {
				char c = (char) (android.os.Process.myTid() >> 22);
				long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				Object[] os = new Object[1];
				decodeString(c, 1974 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
						45 - View.getDefaultSize(0, 0), os);
				DebugLog.report(((String) os[0]).intern());
				return;
			}
		}
		formatT4TDUOX(keyNo, key, keyVersion);
	}

	@Override
	public byte[] generateDelegatedAppMAC(byte[] appMAC, EV3ApplicationKeySettings ev3keySet, DelegatedApplicationSettings delegatedSettings, byte[] smartAppMacInput, IKeyData appKey, KeyType appKeyType) {
		return generateMISmartAppMAC(appMAC, ev3keySet, delegatedSettings, smartAppMacInput, appKey, appKeyType);
	}

	@Override
	public byte[] generateEncryptedDelegatedAppDefaultKey(IKeyData mk, KeyType keyType, byte[] divInputData, byte keyNo) {
		return this.generateEncryptedMISmartAppDefaultKey(mk, keyType, divInputData, keyNo);
	}

	@Override
	public byte[] generateKeyPair(int keyNumber, CurveID curveID, byte[] privateKeyData, byte aesKeyNumber, byte[] configByte, CommunicationType commType) {
		// The second argument, 0, and the null argument select key pair generation within
		// manageKeyPair.
		byte[] returnData = manageKeyPair(keyNumber, 0, curveID, privateKeyData, aesKeyNumber, configByte, null, commType);
		return returnData;
	}

	/**
	 * Starts from 0x0F; each set flag clears one of the four low bits.
	 */
	public byte generateProtocolOptionsAByte(boolean clearBit3, boolean clearBit2, boolean clearBit1,
			boolean clearBit0) {
		// Starts from 0x0F and each flag clears one low bit. Setting clearBit3 and clearBit0 gives
		// 0x0F, then 0x0E, then 0x06. The upper four bits are always zero.
		byte options = clearBit0 ? (byte) 14 : (byte) 15;
		if (clearBit1) {
			options = (byte) (options & 0x0D);
		}
		if (clearBit2) {
			options = (byte) (options & 0x0B);
		}
		if (clearBit3) {
			return (byte) (options & 0x07);
		}
		return options;
	}


	@Override
	public byte[] getAccessConditionsBytes(boolean sc, boolean appralAppMAC, boolean appralSigDGx, boolean AuthId,
			boolean sigGen, boolean SetAppStat, boolean deleteSmartApp, boolean PreProv, boolean changeKey,
			boolean dfKill, boolean write, boolean read, boolean getKeySettingDF, boolean getAppsProvInfo) {
		// Byte 0 holds eight flags in bits 0 to 7, and byte 1 holds six flags in bits 0 to 5. The
		// two top bits of byte 1 are always zero. Setting only sc and read gives {0x01, 0x08}.
		byte[] b = new byte[2];
		b[0] = 0;
		if (sc){
			b[0] = (byte) (b[0] | 0x01);
		}
		
		if (appralAppMAC){
			b[0] = (byte) (b[0] | 0x02);
		}
		
		if (appralSigDGx){
			b[0] = (byte) (b[0] | 0x04);
		}
		
		if (AuthId){
			b[0] = (byte) (b[0] | 0x08);
		}
		
		if (sigGen){
			b[0] = (byte) (b[0] | 0x10);
		}
		
		if (SetAppStat){
			b[0] = (byte) (b[0] | 0x20);
		}
		if (deleteSmartApp){
			b[0] = (byte) (b[0] | 0x40);
		}
		if (PreProv){
			b[0] = (byte) (b[0] | 0x80);
		}
		
		
		// upper access condition byte starts from here. 
		b[1] = 0;
		if (changeKey){
			b[1] = (byte) (b[1] | 0x01);
		}
		
		if (dfKill){
			b[1] = (byte) (b[1] | 0x02);
		}
		if (write){
			b[1] = (byte) (b[1] | 0x04);
		}
		
		if (read){
			b[1] = (byte) (b[1] | 0x08);
		}
		
		if (getKeySettingDF){
			b[1] = (byte) (b[1] | 0x10);
		}
		if (getAppsProvInfo){
			b[1] = (byte) (b[1] | 0x20);
		}
		
		return b;
	}
	
	
	@Override
	public byte[] getConfiguration(byte isoWrapped) {
		byte[] data = null;
		// A value of 1 is refused: it is reported and null is returned without sending anything.
		// Any other value becomes the single data byte of command 101, sent enciphered.
		if (isoWrapped != 1) {
			data = transceiveHelper((byte) 101, new byte[] { isoWrapped },
					CommunicationType.Enciphered);
			return data;
		} else {
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			Object[] os = new Object[1];
			decodeString((char) View.MeasureSpec.getSize(0), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 5253,
					(globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 56, os);
			DebugLog.report(((String) os[0]).intern());
		}
		return data;
	}

	@Override
	public String getAuthStatus() {

		// With no authentication recorded, a fixed message is returned instead of an auth type
		// name.
		if (mCurrentDUOXAuth == null) {
			Object[] os = new Object[1];
			decodeString((char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 62615),
					(ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 60, TextUtils.indexOf("", '0', 0) + 18, os);
			return ((String) os[0]).intern();
		}
		return mCurrentDUOXAuth.toString();
	}
}
