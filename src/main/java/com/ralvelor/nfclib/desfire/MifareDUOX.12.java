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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

/**
 * DUOX variant of DESFire EV3. It adds the ISO challenge and internal authenticate commands, CA
 * root key management and GPIO output control. mCurrentDUOXAuth is set to ECC only after an
 * internal authenticate has returned.
 */
class MifareDUOX extends DESFireEV3 implements IMifareDUOX {

	private static int Base64;
	private static int apduExchange;
	private IMifareDUOX.AuthType mCurrentDUOXAuth = null;

	/**
	 * Asks the card for a challenge of leExpected bytes and returns it without the two status
	 * bytes. Only 1..65535 is accepted; outside that range nothing is sent, an invalid parameter
	 * is reported and null is returned.
	 */
	@Override
	public byte[] isoGetChallenge(int leExpected) {
		int counter = apduExchange + 65;
		Base64 = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
		if (leExpected > 0 && leExpected <= 65535) {
			byte[] pLe;
			// A single Le byte covers 1..255, e.g. 16 is sent as 0x10.
			if (leExpected <= 255) {
				pLe = new byte[]{(byte) leExpected};
			} else {
				// From 256 up the Le field takes three bytes, as in the ISO 7816-4 extended form.
				// The bytes from intToBytes are reversed before use, so the final order depends on
				// that helper.
				IUtility lengthUtility = CustomModules.getUtility();
				byte[] lengthBytes = ((Utilities) CustomModules.getUtility()).intToBytes(leExpected, 3);
				pLe = ((Utilities) lengthUtility).reverseBytes(lengthBytes);
			}
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			char key = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 37466);
			int offset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 77;
			int length = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 10;
			Object[] out = new Object[1];
			decodeString(key, offset, length, out);
			String tag = ((String) out[0]).intern();
			StringBuilder builder = new StringBuilder();
			char key2 = (char) (ViewConfiguration.getTouchSlop() >> 8);
			int offset2 = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 4877;
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int length2 = 38 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
			Object[] out2 = new Object[1];
			decodeString(key2, offset2, length2, out2);
			logger.log(level, tag, LogFormatter.appendInt(leExpected, (String) out2[0], builder));
			// CLA INS P1 P2 followed by Le
			IUtility utility = CustomModules.getUtility();
			byte[][] apduParts = {{0, -124, 0, 0}, pLe};
			byte[] pAPDU = ((Utilities) utility).concat(apduParts);
			byte[] response = modulesObj.transceiver.transceive(pAPDU);
			DESFireUtil.invalidResponseISO(response);
			// The last two bytes are the status word; they are dropped only after
			// invalidResponseISO has checked the response.
			byte[] data = Arrays.copyOfRange(response, 0, response.length - 2);
			NxpLogger logger2 = modulesObj.logger;
			char key3 = (char) (TextUtils.indexOf("", '0', 0, 0) + 37467);
			int offset3 = Color.green(0) + 77;
			int length3 = 10 - KeyEvent.getDeadChar(0, 0);
			Object[] out3 = new Object[1];
			decodeString(key3, offset3, length3, out3);
			String tag2 = ((String) out3[0]).intern();
			StringBuilder builder2 = new StringBuilder();
			char key4 = (char) (View.MeasureSpec.getSize(0) + 5897);
			long zoomControlsTimeout2 = ViewConfiguration.getZoomControlsTimeout();
			int offset4 = 4915 - (zoomControlsTimeout2 < 0L ? -1 : zoomControlsTimeout2 == 0L ? 0 : 1);
			int length4 = 24 - (ViewConfiguration.getLongPressTimeout() >> 16);
			Object[] out4 = new Object[1];
			decodeString(key4, offset4, length4, out4);
			StringBuilder prefixed = builder2.append(((String) out4[0]).intern());
			logger2.log(level, tag2, LogFormatter.formatHex(mUtility, data, prefixed));
			Base64 = (apduExchange + 67) % 128;
			return data;
		}
		char key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 60778);
		int offset = 4805 - TextUtils.getOffsetAfter("", 0);
		int length = 72 - TextUtils.indexOf("", "");
		Object[] out = new Object[1];
		decodeString(key, offset, length, out);
		DebugLog.reportInvalidParameter(((String) out[0]).intern());
		return null;
	}

	/**
	 * ISO INTERNAL AUTHENTICATE with the key number in P2, returning the card's plain response
	 * data. The command set is switched to ISO for this exchange and put back afterwards.
	 */
	@Override
	public byte[] isoInternalAuthenticate(int keyNumberForAuth, byte[] randomChallenge, byte[] host_chellange) {
		IDESFireEV1.CommandSet cmdSet = getCommandSet();
		setCommandSet(IDESFireEV1.CommandSet.ISO);
		ParameterValidator.validateKeyNumberForMifareDUOX(keyNumberForAuth);

		// Template 7C with length 0x12 = 18 holds tag 81, length 0x10 and the challenge, i.e. 2 +
		// 16 bytes. The lengths only agree when randomChallenge is exactly 16 bytes.
		byte[][] bufHCD = new byte[2][];
		bufHCD[0] = new byte[]{0x7C, 0x12};
		IUtility utility = CustomModules.getUtility();
		byte[][] firstTlv = {{(byte) 0x81, 0x10}, randomChallenge};
		bufHCD[1] = ((Utilities) utility).concat(firstTlv);
		byte[] pLe = ((Utilities) CustomModules.getUtility()).concat(bufHCD);
		// Optional host challenge is placed in front of the challenge data
		if (host_chellange != null) {
			Base64 = (apduExchange + 35) % 128;
			byte[][] hostParts = new byte[2][];
			IUtility hostUtility = CustomModules.getUtility();
			// The host challenge length is a single byte, so anything over 255 bytes would wrap.
			// This TLV goes ahead of the 7C template and is not counted in its 0x12 length.
			byte[][] thirdTlv_1A = {{(byte) 0x80, (byte) host_chellange.length}, host_chellange};
			hostParts[0] = ((Utilities) hostUtility).concat(thirdTlv_1A);
			hostParts[1] = pLe;
			pLe = ((Utilities) CustomModules.getUtility()).concat(hostParts);
		}

		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
		float minVolume = AudioTrack.getMinVolume();
		char key = (char) (37466 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
		int offset = 125 - AndroidCharacter.getMirror('0');
		int length = 10 - (ViewConfiguration.getFadingEdgeLength() >> 16);
		Object[] out = new Object[1];
		decodeString(key, offset, length, out);
		String tag = ((String) out[0]).intern();
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		char key2 = (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
		int offset2 = 87 - (ViewConfiguration.getEdgeSlop() >> 16);
		int length2 = 27 - TextUtils.indexOf("", "", 0);
		Object[] out2 = new Object[1];
		decodeString(key2, offset2, length2, out2);
		logger.log(level, tag, ((String) out2[0]).intern());

		// INS 0x88, P1 0, P2 key number; Le 0x00 asks for all available response data.
		DESFireCommand command = new DESFireCommand((byte) 0x88, (byte) 0x0,
				(byte) keyNumberForAuth, pLe, (byte) 0x00, IDESFireEV1.CommunicationType.Plain);
		DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
		transceive(command, response);
		NxpLogger logger2 = modulesObj.logger;
		char key3 = (char) (37466 - (ViewConfiguration.getEdgeSlop() >> 16));
		int offset3 = 77 - TextUtils.indexOf("", "", 0);
		int length3 = 10 - Color.argb(0, 0, 0, 0);
		Object[] out3 = new Object[1];
		decodeString(key3, offset3, length3, out3);
		String tag2 = ((String) out3[0]).intern();
		StringBuilder builder = new StringBuilder();
		char key4 = (char) (Color.rgb(0, 0, 0) + 16777216);
		int offset4 = 114 - (ViewConfiguration.getEdgeSlop() >> 16);
		int length4 = (ViewConfiguration.getWindowTouchSlop() >> 8) + 42;
		Object[] out4 = new Object[1];
		decodeString(key4, offset4, length4, out4);
		IUtility responseUtility = LogFormatter.appendAndGetUtility((String) out4[0], builder);
		byte[] responseData = response.mData;
		logger2.log(level, tag2, LogFormatter.formatUtilityHex((Utilities) responseUtility, responseData, builder));

		// Restores the caller's command set; both this and the ECC auth marker are reached only
		// when transceive returns.
		setCommandSet(cmdSet);
		mCurrentDUOXAuth = IMifareDUOX.AuthType.ECC;
		byte[] result = response.mData;
		int counter = Base64 + 97;
		apduExchange = counter % 128;
		if (counter % 2 == 0) {
			throw null;
		}
		return result;
	}

	/**
	 * Selects the master file with 00 A4 00 0C. There is no data field, and P2 0C asks the card to
	 * return no response data.
	 */
	@Override
	public void isoSelectMasterFile() {
		try {
			byte[] pAPDU = {0x00, (byte) 0xA4, 0x00, 0x0C};
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			char key = (char) (37466 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
			long elapsedRealtime = SystemClock.elapsedRealtime();
			int offset = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 76;
			float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			int length = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 10;
			Object[] out = new Object[1];
			decodeString(key, offset, length, out);
			String tag = ((String) out[0]).intern();
			StringBuilder builder = new StringBuilder();
			float pointLength = PointF.length(0.0F, 0.0F);
			char key2 = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
			int offset2 = 4684 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			int length2 = ExpandableListView.getPackedPositionChild(0L) + 45;
			Object[] out2 = new Object[1];
			decodeString(key2, offset2, length2, out2);
			logger.log(level, tag,
					builder.append(((String) out2[0]).intern()).append(mUtility.toHexString(pAPDU)).toString());
			byte[] response = modulesObj.transceiver.transceive(pAPDU);
			DESFireUtil.invalidResponseISO(response);
			// Selecting the MF leaves the current application, so local state drops to application
			// 0, file type MF, native auth type and not authenticated. Later secured commands need
			// a fresh authentication.
			mSelectedApplication = 0x00;
			mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
			setCurrentAuth(IDESFireEV1.AuthType.Native);
			mIsAuthenticated = false;
			NxpLogger logger2 = modulesObj.logger;
			char key3 = (char) (37466 - (KeyEvent.getMaxKeyCode() >> 16));
			float pointLength2 = PointF.length(0.0F, 0.0F);
			int offset3 = (pointLength2 > 0.0F ? 1 : pointLength2 == 0.0F ? 0 : -1) + 77;
			int length3 = 10 - KeyEvent.getDeadChar(0, 0);
			Object[] out3 = new Object[1];
			decodeString(key3, offset3, length3, out3);
			String tag2 = ((String) out3[0]).intern();
			char key4 = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
			int offset4 = 4728 - Color.green(0);
			int length4 = 35 - (ViewConfiguration.getWindowTouchSlop() >> 8);
			Object[] out4 = new Object[1];
			decodeString(key4, offset4, length4, out4);
			logger2.log(level, tag2, ((String) out4[0]).intern());
		} catch (ArrayIndexOutOfBoundsException e) {
			char key = (char) View.MeasureSpec.getMode(0);
			int offset = 1809 - TextUtils.getOffsetBefore("", 0);
			int length = 19 - (ViewConfiguration.getJumpTapTimeout() >> 16);
			Object[] out = new Object[1];
			decodeString(key, offset, length, out);
			DebugLog.reportError(((String) out[0]).intern());
			return;
		}
		Base64 = (apduExchange + 21) % 128;
	}

	/**
	 * Sends command 0x48 to manage the CA root key. The credential id must be 2 bytes and the PIN
	 * characteristics 3 bytes, and the public key must pass validatePublicKey. The response status
	 * is checked at the end.
	 */
	@Override
	public void manageCARootKey(int keyNumberForMngCA, IMifareDUOX.CurveID curveId,
			byte[] pCredentialId, byte authId, byte initialPinSetAllowed,
			boolean useKeyNoInPICCData, byte maxTotalPinAttempts,
			byte[] pinCharacteristics, byte[] publickey_X_Y,
			byte[] userPublicKeyX, IDESFireEV1.CommunicationType cmdId) {
		ParameterValidator.validateKeyNumberForMifareDUOX(keyNumberForMngCA);
		ParameterValidator.validateNotNull(pCredentialId);
		char key = (char) (TextUtils.indexOf("", '0') + 58793);
		int offset = 2456 - (ViewConfiguration.getJumpTapTimeout() >> 16);
		int length = 12 - KeyEvent.getDeadChar(0, 0);
		Object[] out = new Object[1];
		decodeString(key, offset, length, out);
		ParameterValidator.validateParameterLength(((String) out[0]).intern(),
				pCredentialId.length, 2);
		ParameterValidator.validateNotNull(pinCharacteristics);
		char key1 = (char) View.MeasureSpec.getSize(0);
		long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
		int offset1 = 2467 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
		int length1 = 10 - ExpandableListView.getPackedPositionChild(0L);
		Object[] out1 = new Object[1];
		decodeString(key1, offset1, length1, out1);
		ParameterValidator.validateParameterLength(((String) out1[0]).intern(),
				pinCharacteristics.length, 3);
		ParameterValidator.validatePublicKey(publickey_X_Y);

		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
		char key2 = (char) (37466 - Color.alpha(0));
		int offset2 = MotionEvent.axisFromString("") + 78;
		int length2 = 10 - View.MeasureSpec.getSize(0);
		Object[] out2 = new Object[1];
		decodeString(key2, offset2, length2, out2);
		String tag = ((String) out2[0]).intern();
		StringBuilder builder = new StringBuilder();
		char key3 = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
		int offset3 = 2478 - MotionEvent.axisFromString("");
		float minVolume = AudioTrack.getMinVolume();
		int length3 = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 37;
		Object[] out3 = new Object[1];
		decodeString(key3, offset3, length3, out3);
		builder.append(((String) out3[0]).intern());
		builder.append(keyNumberForMngCA);
		long uptimeMillis = SystemClock.uptimeMillis();
		char key4 = (char) (59727 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
		int offset4 = 2516 - Gravity.getAbsoluteGravity(0, 0);
		int length4 = 11 - TextUtils.getTrimmedLength("");
		Object[] out4 = new Object[1];
		decodeString(key4, offset4, length4, out4);
		builder.append(((String) out4[0]).intern());
		builder.append(curveId.mValue);
		float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		char key5 = (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
		int offset5 = Drawable.resolveOpacity(0, 0) + 2527;
		int length5 = 16 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
		Object[] out5 = new Object[1];
		decodeString(key5, offset5, length5, out5);
		builder.append(((Utilities) LogFormatter.appendAndGetUtility((String) out5[0], builder))
				.toHexString(pCredentialId));
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		char key6 = (char) (38439 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
		int offset6 = 2543 - TextUtils.getOffsetAfter("", 0);
		int length6 = 15 - (android.os.Process.myTid() >> 22);
		Object[] out6 = new Object[1];
		decodeString(key6, offset6, length6, out6);
		builder.append(((String) out6[0]).intern());
		builder.append(authId);
		long packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0);
		char key7 = (char) (103 - (packedPositionForChild1 < 0L ? -1 : packedPositionForChild1 == 0L ? 0 : 1));
		int offset7 = TextUtils.indexOf("", '0', 0, 0) + 2559;
		int length7 = TextUtils.indexOf("", '0', 0) + 15;
		Object[] out7 = new Object[1];
		decodeString(key7, offset7, length7, out7);
		builder.append(((String) out7[0]).intern());
		builder.append(initialPinSetAllowed);
		char key8 = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 36092);
		int offset8 = MotionEvent.axisFromString("") + 2573;
		long packedPositionForChild2 = ExpandableListView.getPackedPositionForChild(0, 0);
		int length8 = (packedPositionForChild2 < 0L ? -1 : packedPositionForChild2 == 0L ? 0 : 1) + 13;
		Object[] out8 = new Object[1];
		decodeString(key8, offset8, length8, out8);
		builder.append(((String) out8[0]).intern());
		builder.append(maxTotalPinAttempts);
		char key9 = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int offset9 = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2583;
		int length9 = 15 - View.combineMeasuredStates(0, 0);
		Object[] out9 = new Object[1];
		decodeString(key9, offset9, length9, out9);
		builder.append(((Utilities) LogFormatter.appendAndGetUtility((String) out9[0], builder))
				.toHexString(pinCharacteristics));
		char key10 = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
		int offset10 = 2598 - TextUtils.indexOf("", '0', 0);
		int length10 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 13;
		Object[] out10 = new Object[1];
		decodeString(key10, offset10, length10, out10);
		StringBuilder withPublicKey = builder.append(((Utilities) LogFormatter
				.appendAndGetUtility((String) out10[0], builder)).toHexString(publickey_X_Y));
		char key11 = (char) Color.argb(0, 0, 0, 0);
		float minVolume1 = AudioTrack.getMinVolume();
		int offset11 = 2143 - (minVolume1 > 0.0F ? 1 : minVolume1 == 0.0F ? 0 : -1);
		float complexToFloat = TypedValue.complexToFloat(0);
		int length11 = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 20;
		Object[] out11 = new Object[1];
		decodeString(key11, offset11, length11, out11);
		logger.log(level, tag,
				withPublicKey.append(((String) out11[0]).intern()).append(cmdId.name()).toString());

		// useKeyNoInPICCData has no byte of its own and is folded into maxTotalPinAttempts. The
		// parameters have already been logged, so the log shows the value before this change.
		if (useKeyNoInPICCData) {
			int counter = Base64 + 33;
			apduExchange = counter % 128;
			maxTotalPinAttempts = (byte) (counter % 2 == 0 ? maxTotalPinAttempts | 0x39
					: maxTotalPinAttempts | 0xFFFFFF80);
		}
		// Combine all the chunks of DUOX parameters
		byte keyNumber = (byte) keyNumberForMngCA;
		byte curveValue = curveId.mValue;
		// Command header order: key number, curve id, 2-byte credential id, auth id, initial
		// PIN-set flag, max attempts, 3-byte PIN characteristics; 10 bytes in all.
		byte[][] commandParts = new byte[2][];
		byte[][] headerParts = {{keyNumber, curveValue}, pCredentialId};
		byte[] header = ((Utilities) CustomModules.getUtility()).concat(headerParts);
		byte[] withAuthId = ((Utilities) CustomModules.getUtility()).append(header, authId);
		byte[] withPinSetAllowed = ((Utilities) CustomModules.getUtility()).append(withAuthId, initialPinSetAllowed);
		commandParts[0] = ((Utilities) CustomModules.getUtility()).append(withPinSetAllowed, maxTotalPinAttempts);
		commandParts[1] = pinCharacteristics;
		byte[] pCommand = ((Utilities) CustomModules.getUtility()).concat(commandParts);
		byte[] pData;
		// The data part is publickey_X_Y, then one length byte and the user key. A null or empty
		// user key leaves just a 0x00 length byte.
		if (userPublicKeyX != null) {
			int counter = apduExchange + 109;
			Base64 = counter % 128;
			if (counter % 2 != 0) {
				throw null;
			}
			if (userPublicKeyX.length > 0) {
				NxpLogger logger2 = modulesObj.logger;
				char key12 = (char) (TextUtils.getTrimmedLength("") + 37466);
				int offset12 = KeyEvent.keyCodeFromString("") + 77;
				int length12 = (android.os.Process.myTid() >> 22) + 10;
				Object[] out12 = new Object[1];
				decodeString(key12, offset12, length12, out12);
				String tag2 = ((String) out12[0]).intern();
				StringBuilder builder2 = new StringBuilder();
				char key13 = (char) (62222 - Drawable.resolveOpacity(0, 0));
				int offset13 = Color.green(0) + 2612;
				int length13 = View.MeasureSpec.getSize(0) + 37;
				Object[] out13 = new Object[1];
				decodeString(key13, offset13, length13, out13);
				logger2.log(level, tag2, LogFormatter.formatHexData(
						(Utilities) LogFormatter.appendAndGetUtility((String) out13[0], builder2),
						userPublicKeyX, builder2));
				byte[][] keyParts = new byte[2][];
				IUtility utility = CustomModules.getUtility();
				// The length is cast to a byte, so a user key longer than 255 bytes would wrap.
				byte keyLength = (byte) userPublicKeyX.length;
				keyParts[0] = ((Utilities) utility).append(publickey_X_Y, keyLength);
				keyParts[1] = userPublicKeyX;
				pData = ((Utilities) CustomModules.getUtility()).concat(keyParts);
			} else {
				pData = ((Utilities) CustomModules.getUtility()).append(publickey_X_Y, (byte) 0x00);
			}
		} else {
			pData = ((Utilities) CustomModules.getUtility()).append(publickey_X_Y, (byte) 0x00);
		}
		DESFireCommand command = new DESFireCommand((byte) 0x48, pCommand, pData,
				cmdId, getCommandSet());
		DESFireResponse response = new DESFireResponse(cmdId, getCommandSet());
		// The frame size is set to 256 for this exchange and is not put back afterwards.
		setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_256);
		transceive(command, response);
		response.invalidResponse();
	}

	/**
	 * Drives a GPIO pin in output mode. Only pinNo 1 or 2 is accepted; any other value reports an
	 * invalid parameter and returns null without sending anything.
	 */
	@Override
	public byte[] manageGPIOForOutputMode(int pinNo, boolean normalState,
	                                      IMifareDUOX.GPIOControl gpioOutCommand, byte[] pOptionalData,
	                                      IDESFireEV1.CommunicationType cmdId) {
		int counter = Base64;
		int nextCounter = (counter + 61) % 128;
		apduExchange = nextCounter;
		if (pinNo != 1) {
			counter = (nextCounter + 71) % 128;
			Base64 = counter;
			if (pinNo != 2) {
				char key = (char) (Color.green(0) + 44045);
				int offset = 1619 - TextUtils.getCapsMode("", 0, 0);
				int length = 19 - (ViewConfiguration.getFadingEdgeLength() >> 16);
				Object[] out = new Object[1];
				decodeString(key, offset, length, out);
				DebugLog.reportInvalidParameter(((String) out[0]).intern());
				return null;
			}
		}
		// The card takes a zero-based pin index: pin 1 is sent as 0 and pin 2 as 1.
		int currentPIN = (pinNo == 1) ? 0 : 1;
		byte mode = gpioOutCommand.mValue;
		if (normalState) {
			counter += 91;
			nextCounter = counter % 128;
			apduExchange = nextCounter;
			// The OR happens in int and is then narrowed to a byte, so only bit 7 is set, e.g.
			// mode 0x01 becomes 0x81.
			mode |= 0xFFFFFF80;
		}
		// The command data is the pin index and then the mode byte, with optional data appended
		// only in the normal-state case below.
		byte[] pMode = {(byte) currentPIN, mode};
		// Optional data is only sent together with the normal state bit
		if (normalState) {
			nextCounter += 45;
			Base64 = nextCounter % 128;
			IUtility utility;
			byte[][] parts;
			if (nextCounter % 2 != 0) {
				int trap = 28 / 0;
				if (pOptionalData != null) {
					utility = CustomModules.getUtility();
					parts = new byte[][]{pMode, pOptionalData};
					pMode = ((Utilities) utility).concat(parts);
				}
			} else if (pOptionalData != null) {
				utility = CustomModules.getUtility();
				parts = new byte[][]{pMode, pOptionalData};
				pMode = ((Utilities) utility).concat(parts);
			}
		}
		// GPIO command 0x42 is sent with the caller's communication type, and the card's response
		// data is returned.
		return transceiveHelper((byte) 0x42, pMode, cmdId);
	}
}
