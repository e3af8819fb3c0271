package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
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
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

class DESFireEV1 implements IDESFireEV1 {

    // Message strings are kept encoded and decoded at run time with decodeString.
    private static int					altState;
    private static int					seqState;
    /**
     * This is the largest frame size used when changeKeyCommandTransfer splits a command.
     */
    int									maxAPDULength	= 60;
    /**
     * -1 means no application has been selected yet. The key-change code checks for 0 to clear the
     * session.
     */
    int									mSelectedApplication = -1;
    IDESFireEV1.AuthType				mCurrentAuth	= IDESFireEV1.AuthType.Native;
    /**
     * mIV stays null until a non-native session receives its first key-change reply.
     */
    byte[]								mIV				= null;
    /**
     * changeKey and changeKeySettings send nothing while this is false.
     */
    boolean								mIsAuthenticated = false;
    final CustomModules					modulesObj;
    final IUtility						mUtility;

    @Override
    public void changeFileSettings(int fileNo, DESFireFile.FileSettings fileSettings) {
        seqState = (altState + 71) % 128;
        try {
            // The current settings are read first because their changeAccess value decides the
            // communication mode. If they are missing, a UsageException is thrown; the catch below
            // does not handle it, so it reaches the caller.
            DESFireFile.FileSettings currentSettings = getFileSettings(fileNo);
            if (currentSettings == null) {
                Object[] message = new Object[1];
                decodeString(Color.blue(0) + 4063, (char) ((android.os.Process.myPid() >> 22) + 24296),
                        28 - ExpandableListView.getPackedPositionChild(0L), message);
                throw new UsageException(((String) message[0]).intern());
            }
            byte[] commandHeader = generateFileSettingsBitMapForChangeFileSettings(fileSettings);
            Object[] tag = new Object[1];
            decodeString(78 - (android.os.Process.myPid() >> 22), (char) KeyEvent.normalizeMetaState(0),
                    10 - TextUtils.indexOf("", "", 0), tag);
            String logTag = ((String) tag[0]).intern();
            StringBuilder builder = new StringBuilder();
            Object[] fileLabel = new Object[1];
            decodeString(Gravity.getAbsoluteGravity(0, 0) + 4092, (char) (-1 - MotionEvent.axisFromString("")),
                    Gravity.getAbsoluteGravity(0, 0) + 40, fileLabel);
            builder.append(((String) fileLabel[0]).intern()).append(fileNo);
            Object[] settingsLabel = new Object[1];
            decodeString(TextUtils.getOffsetBefore("", 0) + 4132, (char) ExpandableListView.getPackedPositionType(0L),
                    16 - TextUtils.getOffsetAfter("", 0), settingsLabel);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, builder.append(((String) settingsLabel[0]).intern())
                    .append(mUtility.bytesToString(commandHeader)).toString());

            // The new settings are enciphered unless the check below switches to plain.
            IDESFireEV1.CommunicationType commType = IDESFireEV1.CommunicationType.Enciphered;
            if (currentSettings.changeAccess == 14) {
                // with change access 14 the new settings are sent in plain
                seqState = (altState + 69) % 128;
                commType = IDESFireEV1.CommunicationType.Plain;
            }

            // (byte) keeps only the low 8 bits of the file number, so 256 would be sent as 0.
            DESFireCommand localDESFireCommand = new DESFireCommand((byte) 95, new byte[] {
                    (byte) fileNo }, commandHeader, commType, getCommandSet());

            DESFireResponse desfireResp = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
            transceive(localDESFireCommand, desfireResp);
            // The reply goes through invalidResponse before the completion message is logged.
            desfireResp.invalidResponse();

            Object[] doneTag = new Object[1];
            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            decodeString(78 - Gravity.getAbsoluteGravity(0, 0),
                    (char) ((actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) - 1),
                    10 - (ViewConfiguration.getTapTimeout() >> 16), doneTag);
            String doneLogTag = ((String) doneTag[0]).intern();
            Object[] doneMessage = new Object[1];
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            decodeString(4148 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                    (char) (9304 - (KeyEvent.getMaxKeyCode() >> 16)), (android.os.Process.myPid() >> 22) + 35,
                    doneMessage);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, doneLogTag, ((String) doneMessage[0]).intern());
        } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
            Object[] message = new Object[1];
            decodeString(1159 - ExpandableListView.getPackedPositionChild(0L),
                    (char) (60361 - View.MeasureSpec.getMode(0)), 19 - KeyEvent.getDeadChar(0, 0), message);
            DebugLog.logInternalError(((String) message[0]).intern());
        }
    }

    @Override
	public void changeKey(int keyNo, KeyType authKeyType, byte[] oldKey, byte[] newKey, byte newKeyVersion) {
		altState = (seqState + 35) % 128;
		// Without an authenticated session nothing is sent. A usage error is logged and the call
		// returns normally.
		if (mIsAuthenticated) {
			try {
				// Instruction 0 is passed with this method's own command byte as the last
				// argument.
				DESFireResponse response = changeKeyHelper(0, keyNo, oldKey, newKey, newKeyVersion, authKeyType, (byte) -60);
				response.invalidResponse();
				Object[] tag = new Object[1];
				decodeString(TextUtils.lastIndexOf("", '0', 0, 0) + 79, (char) (-1 - TextUtils.indexOf("", '0', 0)),
						Color.red(0) + 10, tag);
				String logTag = ((String) tag[0]).intern();
				Object[] message = new Object[1];
				decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 1884, (char) (Color.blue(0) + 27024),
						24 - TextUtils.indexOf("", ""), message);
				modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, ((String) message[0]).intern());
			} catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
				long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
				Object[] message = new Object[1];
				decodeString(KeyEvent.normalizeMetaState(0) + 1160,
						(char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 60361),
						(childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1) + 20, message);
				DebugLog.logInternalError(((String) message[0]).intern());
				return;
			}
			altState = (seqState + 15) % 128;
		}
		else {
			Object[] message = new Object[1];
			decodeString(1839 - TextUtils.lastIndexOf("", '0'), (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 42024),
					44 - (ViewConfiguration.getScrollBarSize() >> 8), message);
			DebugLog.logUsageError(((String) message[0]).intern());
		}
	}

	public DESFireResponse changeKeyCommandTransfer(byte[] cmdToSend) {
		byte[] response;
		DESFireCommand command = new DESFireCommand((byte) -60, cmdToSend, IDESFireEV1.CommunicationType.Plain, getCommandSet());
		DESFireResponse desfireResp = new DESFireResponse(IDESFireEV1.CommunicationType.Plain, getCommandSet());
		// The command is split into frames of at most maxAPDULength bytes, and the reply to each
		// frame is added to desfireResp. The second loop then keeps asking for more frames while
		// the reply reports that more are pending.
		while (command.hasAdditionalFrame()) {
			response = modulesObj.reader.transceive(command.getFrameDESFireEV1(maxAPDULength));
			desfireResp.addFrame(response);
			altState = (seqState + 15) % 128;
		}
		while (desfireResp.hasAdditionalFrame()) {
			response = modulesObj.reader.transceive(desfireResp.additionalFrame());
			desfireResp.addFrame(response);
		}
		// Under Native auth mIV is left as it was. AES and ISO sessions take a new IV from this
		// reply.
		IDESFireEV1.AuthType currentAuth = mCurrentAuth;
		if (currentAuth != IDESFireEV1.AuthType.Native) {
			altState = (seqState + 57) % 128;
			if (currentAuth == IDESFireEV1.AuthType.AES) {
				int state = altState;
				int next = state + 105;
				seqState = next % 128;
				byte[] data = desfireResp.mData;
				// A reply too short for this check returns early, and mIV keeps its old value.
				if (next % 2 == 0 ? data.length < 3 : data.length < 8) {
					seqState = (state + 103) % 128;
					return desfireResp;
				}
				// The last 8 bytes are left out of the CMAC input. For example, with 8 bytes of
				// data the copy is empty, so the CMAC is computed over the SW2 byte alone.
				byte[] encryptedData = Arrays.copyOfRange(data, 0, data.length - 8);
				byte[] preIV = mUtility.concat(encryptedData, desfireResp.mSW2);
				byte[] cmac = generateCMACAES(preIV);
				mIV = cmac;
			}
			else {
				// Under ISO auth the reply data itself becomes the next IV.
				byte[] currentIV = desfireResp.getData();
				mIV = currentIV;
			}
		}
		DESFireUtil.invalidResponse(desfireResp);
		return desfireResp;
	}

	public DESFireResponse changeKeyHelper(int ins, int keyNo, byte[] oldKey, byte[] newKey, byte keyVersion, KeyType keyType,
			byte newKeyType) {
		// Both keys are copied first so the helpers below work on private buffers. A null key
		// array throws here, before anything is sent.
		byte[] oldKeyCopy = Arrays.copyOfRange(oldKey, 0, oldKey.length);
		byte[] newKeyCopy = Arrays.copyOfRange(newKey, 0, newKey.length);
		Object[] tag = new Object[1];
		float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		decodeString((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 78, (char) (-1 - TextUtils.lastIndexOf("", '0')),
				9 - TextUtils.lastIndexOf("", '0', 0), tag);
		String logTag = ((String) tag[0]).intern();
		StringBuilder builder = new StringBuilder();
		Object[] insLabel = new Object[1];
		long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
		decodeString((byte) KeyEvent.getModifierMetaStateMask() + 1772, (char) (Color.red(0) + 45752),
				(groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1) + 38, insLabel);
		LogFormatter.appendValue(ins, (String) insLabel[0], builder);
		Object[] keyNoLabel = new Object[1];
		decodeString(TextUtils.indexOf("", "", 0, 0) + 1809, (char) (-16777216 - Color.rgb(0, 0, 0)),
				8 - KeyEvent.keyCodeFromString(""), keyNoLabel);
		builder.append(((String) keyNoLabel[0]).intern()).append(keyNo);
		Object[] versionLabel = new Object[1];
		long uptime = SystemClock.uptimeMillis();
		float maxVolume = AudioTrack.getMaxVolume();
		decodeString(1818 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1),
				(char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 39024),
				15 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), versionLabel);
		builder.append(((String) versionLabel[0]).intern()).append(keyVersion);
		Object[] typeLabel = new Object[1];
		long threadTime = SystemClock.currentThreadTimeMillis();
		float minVolume = AudioTrack.getMinVolume();
		decodeString((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 1831,
				(char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
				(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 8, typeLabel);
		modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag,
				builder.append(((String) typeLabel[0]).intern()).append(keyType.name()).toString());
		byte[] commandHeader = prepareChangeKeyCommandHeaderBuffer((byte) ins, (byte) keyNo, keyType);
		byte[] finalKey = null;
		// This is true only for three-key 3DES and AES-128 keys. Both key-data builders receive
		// it.
		boolean isAESOrThreeKey = keyType == KeyType.THREE_KEY_THREEDES || keyType == KeyType.AES128;
		// The active session type decides how the key data is built. A Native session uses the
		// native helper, and AES or ISO sessions share the other helper.
		switch (mCurrentAuth) {
		case Native:
			if (keyType != KeyType.THREE_KEY_THREEDES) {
				int next = seqState + 87;
				altState = next % 128;
				if (next % 2 != 0) {
					throw null;
				}
			}
			finalKey = getNativeAuthChangeKeyCipherKeyData(ins, (byte) keyNo, commandHeader, newKeyCopy, keyVersion,
					oldKeyCopy, isAESOrThreeKey);
			altState = (seqState + 11) % 128;
			break;
		case AES:
		case ISO:
			finalKey = getAESORISOAuthChangeKeyCipherKeyData(ins, (byte) keyNo, commandHeader, newKeyCopy, keyVersion,
					oldKeyCopy, isAESOrThreeKey, newKeyType);
		default:
			break;
		}
		// The built key data goes out in plain framing, so any protection has to be applied by the
		// helper above.
		DESFireResponse response = changeKeyCommandTransfer(finalKey);
		DESFireUtil.invalidResponse(response);
		// A key change while application 0 is selected clears mIsAuthenticated. Any later
		// authenticated call then logs a usage error until authentication is done again.
		if (mSelectedApplication == 0) {
			altState = (seqState + 17) % 128;
			mIsAuthenticated = false;
		}
		return response;
	}

    @Override
	public void changeKeySettings(EV1KeySettings keySettings) {
		// Null settings are only logged as a usage error; no exception is thrown.
		if (keySettings != null) {
			if (mIsAuthenticated) {
				try {
					byte[] keySetBytes = keySettings.toByteArray();
					Object[] tag = new Object[1];
					decodeString(ExpandableListView.getPackedPositionType(0L) + 78,
							(char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), 10 - View.MeasureSpec.getSize(0), tag);
					String logTag = ((String) tag[0]).intern();
					StringBuilder builder = new StringBuilder();
					Object[] settingsLabel = new Object[1];
					decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 1052,
							(char) TextUtils.getOffsetAfter("", 0), (KeyEvent.getMaxKeyCode() >> 16) + 33, settingsLabel);
					modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, builder.append(((String) settingsLabel[0]).intern())
							.append(mUtility.bytesToString(keySettings.toByteArray())).toString());
					if (keySetBytes != null) {
						int next = seqState + 113;
						altState = next % 128;
						if (next % 2 != 0) {
							throw null;
						}
					}
					// Only the first byte of the settings array is sent. An empty or null array
					// throws a UsageException, which the catch below does not handle.
					if (keySetBytes != null && keySetBytes.length != 0) {
						byte[] data = {keySetBytes[0]};
						// This command has no header. The data is sent enciphered and the reply is
						// expected MACed.
						DESFireCommand command = new DESFireCommand((byte) 84, null, data , IDESFireEV1.CommunicationType.Enciphered, getCommandSet());
						DESFireResponse response = new DESFireResponse(IDESFireEV1.CommunicationType.MACed, getCommandSet());
						transceive(command, response);
						DESFireUtil.invalidResponse(response);
						Object[] doneTag = new Object[1];
						decodeString((ViewConfiguration.getJumpTapTimeout() >> 16) + 78, (char) TextUtils.getOffsetAfter("", 0),
								TextUtils.getOffsetAfter("", 0) + 10, doneTag);
						String doneLogTag = ((String) doneTag[0]).intern();
						Object[] doneMessage = new Object[1];
						float minVolume = AudioTrack.getMinVolume();
						float scrollFriction = ViewConfiguration.getScrollFriction();
						decodeString((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1129,
								(char) (ViewConfiguration.getScrollBarFadeDuration() >> 16),
								32 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), doneMessage);
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, doneLogTag, ((String) doneMessage[0]).intern());
						altState = (seqState + 23) % 128;
					}
					else {
						long cpuTime = android.os.Process.getElapsedCpuTime();
						Object[] message = new Object[1];
						decodeString(1086 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1),
								(char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 34030),
								44 - TextUtils.getOffsetBefore("", 0), message);
						throw new UsageException(((String) message[0]).intern());
					}
				} catch (ArrayIndexOutOfBoundsException exp) {
					long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
					float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
					Object[] message = new Object[1];
					decodeString(View.MeasureSpec.getMode(0) + 1160,
							(char) (60362 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1)),
							(fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 19, message);
					DebugLog.logInternalError(((String) message[0]).intern());
				}
			}
			else {
				Object[] message = new Object[1];
				decodeString(Drawable.resolveOpacity(0, 0) + 1003, (char) TextUtils.indexOf("", ""),
						49 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), message);
				DebugLog.logUsageError(((String) message[0]).intern());
			}
        }
	    else {
			float minVolume = AudioTrack.getMinVolume();
			Object[] message = new Object[1];
			decodeString(977 - TextUtils.getTrimmedLength(""), (char) View.getDefaultSize(0, 0),
					26 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), message);
			DebugLog.logUsageError(((String) message[0]).intern());
	    }
	}

}
