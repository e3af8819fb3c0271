package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

/**
 * Keeps the per-card session state that the ISO commands below share: the selected application,
 * the random numbers of the last exchange, the session key, its IV and the authenticated flag.
 */
class DESFireEV1 implements IDESFireEV1 {
    // encoded data from which the class name for the instance check is decoded
    private static final byte[] classNameBytes = null;
    private static int decodeState;
    private static int readerState;
    // used to get the objects needed by the utility and command interfaces
    final CustomModules modulesObj;
    /**
     * Length of one random number; the internal authenticate response must hold two of them.
     */
    private int rndLength;
    private byte[] rndA1 = null;
    private byte[] rndA2 = null;
    private byte[] sessionKeyBytes = null; //session key
    IKeyData sessionKey = null;
    /**
     * -1 until an application is selected; 0 makes isoInternalAuthenticate send key reference 0.
     */
    int mSelectedApplication = -1;
    byte[] mIV = null;
    // authenticated with current app
    boolean mIsAuthenticated = false;
    final IUtility mUtility;

	public byte[] isoGetChallenge(int leLength) {
		decodeState = (readerState + 59) % 128;
		byte[] challengeData = null;
		try  {
			// Only the ISO command set is accepted, and only a positive length; every other case
			// ends in a UsageException.
			if (getCommandSet() == IDESFireEV1.CommandSet.ISO) {
				if (leLength > 0) {
					int tagIndex = TextUtils.lastIndexOf("", '0') + 79;
					char tagKey = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
					int tagLength = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 10;
					Object[] tagResult = new Object[1];
					decodeString(tagIndex, tagKey, tagLength, tagResult);
					String tag = ((String) tagResult[0]).intern();
					int msgIndex = 8479 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
					long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
					char msgKey = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 36988);
					int msgLength = 36 - android.os.Process.getGidForName("");
					Object[] msgResult = new Object[1];
					decodeString(msgIndex, msgKey, msgLength, msgResult);
					modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
							((String) msgResult[0]).intern() + leLength);

					// ISO 7816-4 GET CHALLENGE with Le as the last byte. The cast keeps only the
					// low eight bits, so 256 is sent as 0x00.
					byte[] ft = { 0x00, (byte) 0x84, 0x00, 0x00,
							(byte) leLength };
					byte[] response = modulesObj.reader.transceive(ft);
					DESFireUtil.invalidResponseISO(response);
					// Strips the two status bytes; a 10-byte reply gives an 8-byte challenge.
					challengeData = Arrays.copyOfRange(response, 0,
							response.length - 2);

					int resultTagIndex = 126 - AndroidCharacter.getMirror('0');
					char resultTagKey = (char) TextUtils.indexOf("", "");
					int resultTagLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 10;
					Object[] resultTagResult = new Object[1];
					decodeString(resultTagIndex, resultTagKey, resultTagLength, resultTagResult);
					String resultTag = ((String) resultTagResult[0]).intern();
					int resultMsgIndex = TextUtils.indexOf("", '0', 0, 0) + 8517;
					char resultMsgKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
					float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
					int resultMsgLength = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 24;
					Object[] resultMsgResult = new Object[1];
					decodeString(resultMsgIndex, resultMsgKey, resultMsgLength, resultMsgResult);
					modulesObj.logger.log(ILogger.LogLevel.DEBUG, resultTag,
							((String) resultMsgResult[0]).intern() + mUtility.dumpBytes(challengeData));
				} else {
					int errorIndex = 8440 - TextUtils.indexOf("", '0', 0, 0);
					float scrollFriction = ViewConfiguration.getScrollFriction();
					char errorKey = (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
					int errorLength = 38 - ExpandableListView.getPackedPositionGroup(0L);
					Object[] errorResult = new Object[1];
					decodeString(errorIndex, errorKey, errorLength, errorResult);
					throw new UsageException(
							((String) errorResult[0]).intern());
				}
			} else {
				int errorIndex = View.MeasureSpec.makeMeasureSpec(0, 0) + 7205;
				long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				char errorKey = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1);
				int errorLength = View.getDefaultSize(0, 0) + 34;
				Object[] errorResult = new Object[1];
				decodeString(errorIndex, errorKey, errorLength, errorResult);
				throw new UsageException(
						((String) errorResult[0]).intern());
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			int errorIndex = 1159 - android.os.Process.getGidForName("");
			char errorKey = (char) (KeyEvent.keyCodeFromString("") + 60361);
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			int errorLength = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 18;
			Object[] errorResult = new Object[1];
			decodeString(errorIndex, errorKey, errorLength, errorResult);
			DebugLog.d(((String) errorResult[0]).intern());
			return null;
		}
		
		decodeState = (readerState + 19) % 128;
		return challengeData;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void isoInternalAuthenticate(int keyNumber, KeyType keyType)
			throws ClassNotFoundException {

		try {
			// The command set, key number and key type are all checked before anything is sent to
			// the card.
			ParameterValidator.validateISOCommandSet(getCommandSet());
			ParameterValidator.validateCardKeyNumber(keyNumber);
			ParameterValidator.validateKeyType(keyType);
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			int startTagIndex = 77 - TextUtils.indexOf("", '0', 0);
			char startTagKey = (char) Color.blue(0);
			int startTagLength = 10 - View.resolveSize(0, 0);
			Object[] startTagResult = new Object[1];
			decodeString(startTagIndex, startTagKey, startTagLength, startTagResult);
			String startTag = ((String) startTagResult[0]).intern();
			int startMsgIndex = 8719 - (ViewConfiguration.getTouchSlop() >> 8);
			char startMsgKey = (char) (19746 - KeyEvent.normalizeMetaState(0));
			int startMsgLength = 27 - TextUtils.getOffsetAfter("", 0);
			Object[] startMsgResult = new Object[1];
			decodeString(startMsgIndex, startMsgKey, startMsgLength, startMsgResult);
			modulesObj.logger.log(level, startTag, ((String) startMsgResult[0]).intern());
			byte[] message = null;
			byte key = 0;

			// Application 0 always uses key reference 0. Other applications use 0x80 plus the low
			// four bits of keyNumber, so key 3 gives 0x83, and so does 0x13.
			if (mSelectedApplication == 0)
				key = 0;
			else
				key = (byte) (0x80 | (keyNumber & 0x0F));

			message = rndA2;
			// Expects both random numbers back: 8 gives Le 16, 16 gives 32.
			byte length = (byte) (this.rndLength * 2);

			IDESFireEV1.CommunicationType cType = IDESFireEV1.CommunicationType.Plain;
			// INS 0x88 is ISO INTERNAL AUTHENTICATE; rndA2 goes out as the challenge in plain
			// mode.
			DESFireCommand authCommand = new DESFireCommand(
					(byte) 0x88, (byte) 0x00, key,
					message, length, cType);

			IDESFireEV1.CommandSet currentCmdSet = getCommandSet();
			
			DESFireResponse response = new DESFireResponse(cType, currentCmdSet);

			transceive(authCommand, response);

			response.invalidResponse();
			byte[] decresponse = new byte[0];

			// Decrypt the card's response
			switch (keyType.ordinal()) {
			// Ordinals 0 to 2 decrypt with triple DES and 3 with AES. Any other ordinal leaves the
			// result empty, so with a positive rndLength the next copy throws
			// ArrayIndexOutOfBoundsException and the catch below handles it.
			case 0:
			case 1:
			case 2:
				decresponse = tripleDes(response.getData(),
						DESFireConstants.CipherMode.DECRYPT);
				break;

			case 3:
				decresponse = aes(response.getData(), DESFireConstants.CipherMode.DECRYPT);
				break;
			}
			// The second half of the decrypted reply must echo rndA2; the first half becomes part
			// of the session key.
			byte[] rndBRecv = Arrays.copyOfRange(decresponse,
					rndLength, rndLength << 1);
			byte[] rndARecv = Arrays.copyOfRange(decresponse, 0,
					rndLength);
			byte nameKey = classNameBytes[39];
			Object[] nameResult = new Object[1];
			decodeBytesToString(nameKey, nameKey, nameKey, nameResult);
			String className = (String) nameResult[0];
			// Authentication also fails unless this object is an instance of the class named by
			// the decoded bytes. A name that cannot be resolved raises the declared
			// ClassNotFoundException.
			if ((!Class.forName(className).isInstance(this))
					|| (!Arrays.equals(rndBRecv, this.rndA2))) {
				int failTagIndex = TextUtils.indexOf("", '0') + 79;
				char failTagKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
				long elapsedRealtime = SystemClock.elapsedRealtime();
				int failTagLength = 11 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
				Object[] failTagResult = new Object[1];
				decodeString(failTagIndex, failTagKey, failTagLength, failTagResult);
				String failTag = ((String) failTagResult[0]).intern();
				int failMsgIndex = KeyEvent.normalizeMetaState(0) + 8746;
				char failMsgKey = (char) View.getDefaultSize(0, 0);
				int failMsgLength = 29 - TextUtils.lastIndexOf("", '0', 0);
				Object[] failMsgResult = new Object[1];
				decodeString(failMsgIndex, failMsgKey, failMsgLength, failMsgResult);
				modulesObj.logger.log(level, failTag,
						((String) failMsgResult[0]).intern());
				
				int errorIndex = 8776 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
				char errorKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
				float scrollFriction = ViewConfiguration.getScrollFriction();
				int errorLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 35;
				Object[] errorResult = new Object[1];
				decodeString(errorIndex, errorKey, errorLength, errorResult);
				throw new com.ralvelor.nfclib.exceptions.SecurityException(((String) errorResult[0]).intern());
			}

			switch (keyType.ordinal()) {

			case 0:
				// Uses 24 bytes: rndA1 and rndARecv bytes 0-3 are interleaved twice, and then
				// bytes 16-23 repeat bytes 0-7.
				System.arraycopy(rndA1, 0, sessionKeyBytes, 0, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 4, 4);
				System.arraycopy(rndA1, 0, sessionKeyBytes, 8, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 12, 4);
				System.arraycopy(
						Arrays.copyOfRange(sessionKeyBytes, 0, 8), 0,
						sessionKeyBytes, 16, 8);

				// set current authentication to ISO type 
				setCurrentAuth(IDESFireEV1.AuthType.ISO);
				break;
			case 1:
				// Bytes 0-3 and 4-7 of each random number are interleaved into bytes 0-15, and
				// then bytes 16-23 repeat bytes 0-7.
				System.arraycopy(rndA1, 0, sessionKeyBytes, 0, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 4, 4);
				System.arraycopy(rndA1, 4, sessionKeyBytes, 8, 4);
				System.arraycopy(rndARecv, 4, sessionKeyBytes, 12, 4);
				System.arraycopy(
						Arrays.copyOfRange(sessionKeyBytes, 0, 8), 0,
						sessionKeyBytes, 16, 8);

				// set current authentication to ISO type 
				setCurrentAuth(IDESFireEV1.AuthType.ISO);
				break;
			case 2:
				// Takes 4-byte pairs from offsets 0, 6 and 12, so both random numbers need at
				// least 16 bytes, and the key fills 24 bytes.
				System.arraycopy(rndA1, 0, sessionKeyBytes, 0, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 4, 4);
				System.arraycopy(rndA1, 6, sessionKeyBytes, 8, 4);
				System.arraycopy(rndARecv, 6, sessionKeyBytes, 12, 4);
				System.arraycopy(rndA1, 12, sessionKeyBytes, 16, 4);
				System.arraycopy(rndARecv, 12, sessionKeyBytes, 20, 4);

				// set current authentication to ISO type 
				setCurrentAuth(IDESFireEV1.AuthType.ISO);
				break;

			case 3:
				// A 16-byte key from offsets 0 and 12 of each random number.
				System.arraycopy(rndA1, 0, sessionKeyBytes, 0, 4);
				System.arraycopy(rndARecv, 0, sessionKeyBytes, 4, 4);
				System.arraycopy(rndA1, 12, sessionKeyBytes, 8, 4);
				System.arraycopy(rndARecv, 12, sessionKeyBytes, 12, 4);

				// set current authentication to AES type 
				setCurrentAuth(IDESFireEV1.AuthType.AES);
				break;
			}

			// Set only after the key bytes and the auth type are in place. An out-of-range copy
			// earlier leaves the flag and sessionKey unchanged.
			mIsAuthenticated = true;
			// Only AES128 gets an AES key object; all DES variants share the ECB DES cipher.
			if (keyType == KeyType.AES128) {
				sessionKey = getmCbcAESCryptogram().createKeyData(
						sessionKeyBytes);
			} else {
				sessionKey = getmECBdesCipher().createKeyData(sessionKeyBytes);
			}
			// reset the Initial Vector for the new session key
			Arrays.fill(mIV, (byte) 0x00);

			int keyTagIndex = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 78;
			char keyTagKey = (char) TextUtils.indexOf("", "");
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int keyTagLength = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 9;
			Object[] keyTagResult = new Object[1];
			decodeString(keyTagIndex, keyTagKey, keyTagLength, keyTagResult);
			String keyTag = ((String) keyTagResult[0]).intern();
			int keyMsgIndex = 8812 - KeyEvent.normalizeMetaState(0);
			float maxVolume = AudioTrack.getMaxVolume();
			char keyMsgKey = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 29852);
			int keyMsgLength = ExpandableListView.getPackedPositionType(0L) + 15;
			Object[] keyMsgResult = new Object[1];
			decodeString(keyMsgIndex, keyMsgKey, keyMsgLength, keyMsgResult);
			// the session key itself is not written to the log
			modulesObj.logger.log(level, keyTag,
					((String) keyMsgResult[0]).intern());

			int doneTagIndex = 78 - TextUtils.getCapsMode("", 0, 0);
			char doneTagKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
			long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
			int doneTagLength = 11 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
			Object[] doneTagResult = new Object[1];
			decodeString(doneTagIndex, doneTagKey, doneTagLength, doneTagResult);
			String doneTag = ((String) doneTagResult[0]).intern();
			int doneMsgIndex = ExpandableListView.getPackedPositionGroup(0L) + 8827;
			char doneMsgKey = (char) (TextUtils.indexOf("", "") + 63414);
			int doneMsgLength = Color.blue(0) + 31;
			Object[] doneMsgResult = new Object[1];
			decodeString(doneMsgIndex, doneMsgKey, doneMsgLength, doneMsgResult);
			modulesObj.logger.log(level, doneTag,
					((String) doneMsgResult[0]).intern());

		} catch (ArrayIndexOutOfBoundsException e) {
			int errorIndex = 1160 - (ViewConfiguration.getEdgeSlop() >> 16);
			char errorKey = (char) (TextUtils.indexOf("", "") + 60361);
			int errorLength = 19 - (android.os.Process.myPid() >> 22);
			Object[] errorResult = new Object[1];
			decodeString(errorIndex, errorKey, errorLength, errorResult);
			DebugLog.d(((String) errorResult[0]).intern());
		}
	}
}
