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
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.AndroidApduHandler;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

/**
 * Holds the per-card session state: the session key, the authenticated key number, the IV and the
 * authenticated flag.
 */
class DESFireEV1 implements IDESFireEV1 {

	final IUtility mUtility;
	final CustomModules modulesObj;
	IKeyData sessionKey = null;
	int mCurrentKeyNo = 0;
	byte[] mIV = null;
	boolean mIsAuthenticated = false;
	final ICrypto mCrypto;

	private static char[] keyChars;
	private static final byte[] classNameBytes = null;
	private static int decodeState;
	private static int readState;

	/**
	 * AES mutual authentication with key keyNo. It sends the auth command, answers the card's
	 * encrypted rndB with rndA plus rotated rndB, checks the card's rotated rndA, and then derives
	 * a 16-byte session key.
	 */
	public void authenticateAES(int keyNo, KeyType keyType, IKeyData keyData, AuthType authType) {
		try {
			Object[] tagOut = new Object[1];
			decryptString(78 - View.MeasureSpec.makeMeasureSpec(0, 0),
					(char) ExpandableListView.getPackedPositionType(0L),
					TextUtils.getTrimmedLength("") + 10, tagOut);
			String tagName = ((String) tagOut[0]).intern();

			Object[] startOut = new Object[1];
			decryptString(823 - Gravity.getAbsoluteGravity(0, 0),
					(char) View.combineMeasuredStates(0, 0),
					35 - (ViewConfiguration.getTouchSlop() >> 8), startOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG,
					tagName,
					LogFormatter.appendNumber(keyNo, (String) startOut[0], new StringBuilder()));

			byte[] rndA = mCrypto.getRandomBytes(16);
			// The caller's key is stored first and is replaced by the derived session key only
			// after the card's answer matches.
			sessionKey = keyData;
			byte[] sessionKeyBytes = new byte[16];
			byte[] cmdRndBEnced;
			// Only the Native and ISO command sets are handled. Any other set reports a usage
			// error and returns before anything is sent.
			switch (getCommandSet()) {
			case Native: {
				Object[] out = new Object[1];
				decryptString(858 - (ViewConfiguration.getWindowTouchSlop() >> 8),
						(char) (ExpandableListView.getPackedPositionChild(0L) + 1),
						AndroidCharacter.getMirror('0') - 24, out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				// The key number is cast to a byte, so only its low 8 bits reach the card.
				byte[] command = mUtility.frameCommand((byte) 0xAA, new byte[] { (byte) keyNo });

				cmdRndBEnced = sendCommandAndGenerateRandomNumberB(command,
						authType, keyType, keyData);
				break;
			}
			case ISO: {
				Object[] out = new Object[1];
				decryptString(858 - Color.argb(0, 0, 0, 0),
						(char) Color.blue(0),
						(KeyEvent.getMaxKeyCode() >> 16) + 24, out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				// This is the ISO wrapping of the native 0xAA command: CLA 0x90, INS 0xAA, P1 and
				// P2 are 0, Lc is 1, the data is the key number, and Le is 0.
				byte[] dataModeCommand = mUtility.concatArrays(new byte[][] {
						{ (byte) 0x90, (byte) 0xAA, 0x00, 0x00, 0x01, (byte) keyNo, 0x00 } });

				cmdRndBEnced = sendCommandAndGenerateRandomNumberB(dataModeCommand,
						authType, keyType, keyData);
				decodeState = (readState + 31) % 128;
				break;
			}
			default: {
				float maxVolume = AudioTrack.getMaxVolume();
				long uptimeMillis = SystemClock.uptimeMillis();
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				Object[] out = new Object[1];
				decryptString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 503,
						(char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 31675),
						19 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), out);
				DebugLog.reportUsageError(((String) out[0]).intern());
				return;
			}
			}

			// The card's rndB is rotated left and appended to rndA, so the card gets 32 bytes to
			// decrypt: rndA first, then rotated rndB. The card must find its own rndB, rotated, in
			// the second half.
			byte[] randomBRotator = mUtility.rotateLeft(cmdRndBEnced);
			byte[] encryptedConcatedBytes = aes(mUtility.concat(rndA, randomBRotator),
					DESFireConstants.CipherMode.ENCRYPT);

			byte[] rndBEncryptedResponse;
			switch (getCommandSet()) {
			case Native: {
				Object[] out = new Object[1];
				decryptString((ViewConfiguration.getEdgeSlop() >> 16) + 882,
						(char) (ViewConfiguration.getPressedStateDuration() >> 16),
						View.resolveSizeAndState(0, 0, 0) + 24, out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				byte[] response = modulesObj.apduHandler.apduExchange(
						mUtility.frameCommand((byte) 0xAF, encryptedConcatedBytes));

				DESFireUtil.invalidResponse(response);

				// A native response starts with one status byte. The encrypted payload follows it.
				rndBEncryptedResponse = Arrays.copyOfRange(response,
						1, response.length);
				break;
			}
			case ISO: {
				Object[] out = new Object[1];
				decryptString(ExpandableListView.getPackedPositionGroup(0L) + 882,
						(char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
						24 - Color.alpha(0), out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				AndroidApduHandler apduHandler = modulesObj.apduHandler;
				IUtility utility = CustomModules.getUtility();
				// Lc is rndA.length << 1, so 16 << 1 = 32, the length of the encrypted rndA plus
				// rotated rndB. The trailing 0x00 is Le.
				byte[][] commandParts = {
						{ (byte) 0x90, (byte) 0xAF, 0x00, 0x00, (byte) (rndA.length << 1) },
						encryptedConcatedBytes,
						{ 0x00 } };
				byte[] response = apduHandler.apduExchange(((Utilities) utility).concatArrays(commandParts));

				DESFireUtil.invalidResponseISO(response);

				// An ISO response ends with two status bytes, SW1 and SW2, which are cut off.
				rndBEncryptedResponse = Arrays.copyOfRange(response,
						0, response.length - 2);
				break;
			}
			default: {
				float complexToFloat = TypedValue.complexToFloat(0);
				long uptimeMillis = SystemClock.uptimeMillis();
				Object[] out = new Object[1];
				decryptString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 504,
						(char) (31677 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
						19 - View.getDefaultSize(0, 0), out);
				DebugLog.reportUsageError(((String) out[0]).intern());
				return;
			}
			}

			byte[] rndBDecrypted = aes(rndBEncryptedResponse,
					DESFireConstants.CipherMode.DECRYPT);

			byte[] rndARotated = mUtility.rotateLeft(rndA);

			decodeState = (readState + 109) % 128;
			// The card proves it holds the same key by sending back rndA rotated left. On a
			// mismatch a security error is reported and no session key is derived.
			if (!Arrays.equals(rndARotated, rndBDecrypted)) {
				Object[] out = new Object[1];
				decryptString(906 - View.resolveSizeAndState(0, 0, 0),
						(char) (Drawable.resolveOpacity(0, 0) + 7349),
						(ViewConfiguration.getScrollBarFadeDuration() >> 16) + 29, out);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG,
						tagName,
						((String) out[0]).intern());

				Object[] errorOut = new Object[1];
				decryptString(935 - (android.os.Process.myPid() >> 22),
						(char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 38848),
						TextUtils.getTrimmedLength("") + 15, errorOut);
				DebugLog.reportSecurityError(((String) errorOut[0]).intern());
				return;
			}

			// 0-3 bytes of rndA
			System.arraycopy(rndA, 0, sessionKeyBytes, 0, 4);
			// 0-3 bytes of rndB
			System.arraycopy(cmdRndBEnced, 0, sessionKeyBytes, 4, 4);
			// 12-15 bytes of rndA
			System.arraycopy(rndA, 12, sessionKeyBytes, 8, 4);
			// 12-15 bytes of rndB
			System.arraycopy(cmdRndBEnced, 12, sessionKeyBytes, 12, 4);

			// The IV is zeroed so the first command after authentication starts from a zero IV
			// under the new session key.
			Arrays.fill(mIV, (byte) 0x00);

			// The session key is rndA[0..3], rndB[0..3], rndA[12..15], rndB[12..15]. For example,
			// rndA = A0..A15 and rndB = B0..B15 give A0 A1 A2 A3 B0 B1 B2 B3 A12 A13 A14 A15 B12
			// B13 B14 B15.
			sessionKey = getmCbcAESCryptogram().createKeyData(sessionKeyBytes);

			Object[] doneOut = new Object[1];
			decryptString(TextUtils.getCapsMode("", 0, 0) + 950,
					(char) (-1 - ImageFormat.getBitsPerPixel(0)),
					27 - View.getDefaultSize(0, 0), doneOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG,
					tagName,
					((String) doneOut[0]).intern());

			int counter = decodeState + 49;
			readState = counter % 128;
			if (counter % 2 == 0) {
				// throws ArithmeticException for even counter values
				int unused = 77 / 0;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Dispatches to the Native, ISO or AES authentication by authType. A null keyData reports a
	 * usage error and sends nothing to the card.
	 */
	public void authenticateHelper(int keyNo, AuthType authType,
			KeyType keyType, IKeyData keyData) {
		readState = (decodeState + 81) % 128;
		if (keyData != null) {
			long uptimeMillis = SystemClock.uptimeMillis();
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			Object[] tagOut = new Object[1];
			decryptString(78 - KeyEvent.getDeadChar(0, 0),
					(char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
					(currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 9, tagOut);
			String tagName = ((String) tagOut[0]).intern();

			Object[] authOut = new Object[1];
			decryptString(88 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
					(char) (AndroidCharacter.getMirror('0') + 42644),
					(KeyEvent.getMaxKeyCode() >> 16) + 34, authOut);
			StringBuilder builder = new StringBuilder().append(((String) authOut[0]).intern()).append(authType.name());

			Object[] keyOut = new Object[1];
			decryptString((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 122,
					(char) (Color.argb(0, 0, 0, 0) + 56934),
					(ViewConfiguration.getWindowTouchSlop() >> 8) + 13, keyOut);
			builder.append(((String) keyOut[0]).intern()).append(keyNo);

			Object[] keyTypeOut = new Object[1];
			decryptString(135 - View.MeasureSpec.getSize(0),
					(char) (Gravity.getAbsoluteGravity(0, 0) + 13955),
					11 - Drawable.resolveOpacity(0, 0), keyTypeOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG,
					tagName,
					builder.append(((String) keyTypeOut[0]).intern()).append(keyType.name()).toString());

			try {
				// The flag is cleared before any exchange, so an exception or an unknown auth type
				// leaves the card marked unauthenticated.
				mIsAuthenticated = false;
				switch (authType) {
				case Native:
					authenticateNative(keyNo, keyType, keyData, authType);
					break;
				case ISO:
					authenticateISO(keyNo, keyType, keyData, authType);
					decodeState = (readState + 91) % 128;
					break;
				case AES:
					authenticateAES(keyNo, keyType, keyData, authType);
					break;
				default: {
					float length = PointF.length(0.0F, 0.0F);
					Object[] defaultTagOut = new Object[1];
					decryptString(78 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
							(char) (KeyEvent.getMaxKeyCode() >> 16),
							(ViewConfiguration.getKeyRepeatDelay() >> 16) + 10, defaultTagOut);
					String defaultTag = ((String) defaultTagOut[0]).intern();

					float minVolume = AudioTrack.getMinVolume();
					Object[] out = new Object[1];
					decryptString(TextUtils.getTrimmedLength("") + 146,
							(char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
							Drawable.resolveOpacity(0, 0) + 31, out);
					modulesObj.logger.log(ILogger.LogLevel.DEBUG,
							defaultTag,
							((String) out[0]).intern());
					return;
				}
				}

				// The key number and auth type are recorded only when the chosen authentication
				// method returns without throwing.
				mCurrentKeyNo = keyNo;
				setCurrentAuth(authType);
				mIsAuthenticated = true;
			} catch (ArrayIndexOutOfBoundsException e) {
				Object[] out = new Object[1];
				decryptString(View.getDefaultSize(0, 0) + 177,
						(char) (17146 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
						38 - (byte) KeyEvent.getModifierMetaStateMask(), out);
				DebugLog.reportError(((String) out[0]).intern());
			}
			return;
		}
		float length = PointF.length(0.0F, 0.0F);
		Object[] out = new Object[1];
		decryptString(38 - KeyEvent.getDeadChar(0, 0),
				(char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
				View.combineMeasuredStates(0, 0) + 40, out);
		DebugLog.reportUsageError(((String) out[0]).intern());
	}
}
