package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;

	/**
	 * DUOX-specific commands on top of DESFireEV3. Each command is logged at DEBUG before it is
	 * sent and again after its response passes the status check.
	 */
	class MifareDUOX extends DESFireEV3 implements IMifareDUOX {

	// Counters stepped on every call to drive the control flow
	private static int sequenceA;
	/**
	 * Static, so every instance and thread shares these counters, with no synchronization. They
	 * start at 0, only non-negative amounts are added, and each update takes % 128, so both stay
	 * in 0..127.
	 */
	private static int sequenceB;

	/**
	 * Builds and sends command 70 (0x46) carrying the key pair and returns the response data.
	 * keyVersion is used only when keyType is 1.
	 */
	private byte[] manageKeyPair(int keyNo, int keyType, IMifareDUOX.CurveID curveID,
			byte[] privateKey, byte privateKeyFormat, byte[] publicKey,
			byte[] keyVersion, IDESFireEV1.CommunicationType enCommType) {
		ParameterValidator.validateKeyNumberForMifareDUOX(keyNo);
		ParameterValidator.validateNotNull(privateKey);
		long threadTime = SystemClock.currentThreadTimeMillis();
		// The nested conditional is a three-way compare giving -1, 0 or 1. For a thread time of 0
		// or more it gives 1, so seed0 is 0.
		char seed0 = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1);
		int offset0 = TextUtils.indexOf("", "", 0) + 2163;
		int count0 = Color.green(0) + 9;
		Object[] decoded0 = new Object[1];
		decodeString(seed0, offset0, count0, decoded0);
		ParameterValidator.validateParameterLength(((String) decoded0[0]).intern(), privateKey.length, 2);
		ParameterValidator.validateNotNull(publicKey);
		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
		char seed1 = (char) (37466 - TextUtils.indexOf("", ""));
		int offset1 = KeyEvent.getDeadChar(0, 0) + 77;
		int count1 = 10 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
		Object[] decoded1 = new Object[1];
		decodeString(seed1, offset1, count1, decoded1);
		String tag = ((String) decoded1[0]).intern();
		StringBuilder builder = new StringBuilder();
		char seed2 = (char) (52088 - TextUtils.getCapsMode("", 0, 0));
		int offset2 = (android.os.Process.myPid() >> 22) + 2172;
		int count2 = 35 - Color.green(0);
		Object[] decoded2 = new Object[1];
		decodeString(seed2, offset2, count2, decoded2);
		builder.append(((String) decoded2[0]).intern());
		builder.append(keyNo);
		char seed3 = (char) (KeyEvent.getMaxKeyCode() >> 16);
		int offset3 = 2207 - (ViewConfiguration.getPressedStateDuration() >> 16);
		int count3 = (byte) KeyEvent.getModifierMetaStateMask() + 11;
		Object[] decoded3 = new Object[1];
		decodeString(seed3, offset3, count3, decoded3);
		builder.append(((String) decoded3[0]).intern());
		builder.append(keyType);
		char seed4 = (char) KeyEvent.keyCodeFromString("");
		int offset4 = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2217;
		int count4 = View.MeasureSpec.getSize(0) + 11;
		Object[] decoded4 = new Object[1];
		decodeString(seed4, offset4, count4, decoded4);
		builder.append(((String) decoded4[0]).intern());
		builder.append(curveID.mValue);
		char seed6 = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
		int offset6 = 2241 - (ViewConfiguration.getJumpTapTimeout() >> 16);
		int count6 = 15 - (ViewConfiguration.getTapTimeout() >> 16);
		Object[] decoded6 = new Object[1];
		decodeString(seed6, offset6, count6, decoded6);
		builder.append(((String) decoded6[0]).intern());
		builder.append(privateKeyFormat);
		char seed7 = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
		float zeroLength = PointF.length(0.0F, 0.0F);
		int offset7 = 2256 - (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int count7 = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 11;
		Object[] decoded7 = new Object[1];
		decodeString(seed7, offset7, count7, decoded7);
		StringBuilder messageBuilder = builder.append(((Utilities) LogFormatter.appendAndGetUtility((String) decoded7[0], builder)).toHexString(publicKey));
		float zeroFloat = TypedValue.complexToFloat(0);
		char seed8 = (char) (zeroFloat > 0.0F ? 1 : zeroFloat == 0.0F ? 0 : -1);
		long threadTime1 = SystemClock.currentThreadTimeMillis();
		int offset8 = 2144 - (threadTime1 < -1L ? -1 : threadTime1 == -1L ? 0 : 1);
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
		int count8 = 21 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
		Object[] decoded8 = new Object[1];
		decodeString(seed8, offset8, count8, decoded8);
		// Logging happens before the exchange, so the arguments are recorded even when transceive
		// or the response check fails.
		logger.log(level, tag, messageBuilder.append(((String) decoded8[0]).intern()).append(enCommType.name()).toString());
		byte curveValue = curveID.mValue;
		byte[][] cmdParts = new byte[2][];
		// Data layout is keyNo, keyType, curve byte, private key, format byte, public key. keyNo
		// and keyType are cast to byte, so only their low 8 bits are sent. Example: a 32-byte
		// private key and a 65-byte public key give 3 + 32 + 1 + 65 = 101 bytes.
		byte[][] headerParts = {{(byte) keyNo, (byte) keyType, curveValue}, privateKey};
		byte[] processedPublicKey = ((Utilities) CustomModules.getUtility()).concat(headerParts);
		cmdParts[0] = ((Utilities) CustomModules.getUtility()).append(processedPublicKey, privateKeyFormat);
		cmdParts[1] = publicKey;
		byte[] cmdData = ((Utilities) CustomModules.getUtility()).concat(cmdParts);
		DESFireCommand command;
		// Only key type 1 needs a key version. For any other type keyVersion is not read and may
		// be null.
		if (keyType == 1) {
			ParameterValidator.validateNotNull(keyVersion);
			char seed9 = (char) (ExpandableListView.getPackedPositionType(0L) + 51625);
			int offset9 = TextUtils.indexOf("", '0') + 2269;
			int count9 = TextUtils.lastIndexOf("", '0', 0) + 11;
			Object[] decoded9 = new Object[1];
			decodeString(seed9, offset9, count9, decoded9);
			ParameterValidator.validateParameterLength(((String) decoded9[0]).intern(), keyVersion.length, 32);
			NxpLogger keyVersionLogger = modulesObj.logger;
			char seed10 = (char) (-16739750 - Color.rgb(0, 0, 0));
			int offset10 = 77 - View.resolveSizeAndState(0, 0, 0);
			int count10 = Color.green(0) + 10;
			Object[] decoded10 = new Object[1];
			decodeString(seed10, offset10, count10, decoded10);
			String keyVersionTag = ((String) decoded10[0]).intern();
			StringBuilder keyVersionBuilder = new StringBuilder();
			long elapsedRealtime = SystemClock.elapsedRealtime();
			char seed11 = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 3970);
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int offset11 = 2279 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
			int count11 = 29 - Color.alpha(0);
			Object[] decoded11 = new Object[1];
			decodeString(seed11, offset11, count11, decoded11);
			keyVersionLogger.log(level, keyVersionTag, LogFormatter.appendHexAndBuild(
					(Utilities) LogFormatter.appendAndGetUtility((String) decoded11[0], keyVersionBuilder),
					keyVersion, keyVersionBuilder));
			// keyVersion is passed to DESFireCommand as its own argument and is not part of
			// cmdData.
			command = new DESFireCommand((byte) 70, cmdData,
					keyVersion, enCommType, getCommandSet());
		} else {
			command = new DESFireCommand((byte) 70, cmdData, enCommType,
					getCommandSet());
		}
		DESFireResponse response = new DESFireResponse(enCommType, getCommandSet());
		transceive(command, response);
		// The response is checked before its data is read, so invalidResponse must stay between
		// transceive and getData.
		response.invalidResponse();
		byte[] data = response.getData();
		// Reached only when no exception is thrown, so a failed exchange leaves sequenceB
		// unchanged.
		sequenceB = (sequenceA + 15) % 128;
		return data;
	}

	/**
	 * Passes silently when an application other than 0 is selected. Otherwise it hands the decoded
	 * message to DebugLog.reportError.
	 */
	private void validateIfApplicationLevel() {
		int counter = (sequenceB + 87) % 128;
		sequenceA = counter;
		// The counters advance on both paths, but sequenceB is written only on this one.
		if (mSelectedApplication != 0) {
			counter += 15;
			sequenceB = counter % 128;
			return;
		}
		float maxVolume = AudioTrack.getMaxVolume();
		char seed = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 1400);
		float zeroFloat = TypedValue.complexToFloat(0);
		int offset = (zeroFloat > 0.0F ? 1 : zeroFloat == 0.0F ? 0 : -1) + 5152;
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		int count = 38 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
		Object[] decoded = new Object[1];
		decodeString(seed, offset, count, decoded);
		DebugLog.reportError(((String) decoded[0]).intern());
	}

	@Override
	public byte[] VDEECDSASign(byte[] hash, byte[] signatureType) {
		int counter = sequenceA + 93;
		sequenceB = counter % 128;
		int parity = counter % 2;
		byte[] response;
		try {
			// A hash of the wrong length is rejected with UsageException before anything is logged
			// or sent. That exception is not caught here.
			if (parity == 0 ? hash.length != 83 : hash.length != 32) {
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				char seed0 = (char) (12414 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
				int offset0 = TextUtils.getCapsMode("", 0, 0) + 4572;
				int count0 = KeyEvent.keyCodeFromString("") + 30;
				Object[] decoded0 = new Object[1];
				decodeString(seed0, offset0, count0, decoded0);
				String message = ((String) decoded0[0]).intern();
				throw new UsageException(message);
			}
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			float minVolume = AudioTrack.getMinVolume();
			char seed1 = (char) (37466 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
			int offset1 = TextUtils.lastIndexOf("", '0', 0) + 78;
			int count1 = android.os.Process.getGidForName("") + 11;
			Object[] decoded1 = new Object[1];
			decodeString(seed1, offset1, count1, decoded1);
			String tag = ((String) decoded1[0]).intern();
			StringBuilder builder = new StringBuilder();
			char seed2 = (char) ExpandableListView.getPackedPositionGroup(0L);
			long threadTime = SystemClock.currentThreadTimeMillis();
			int offset2 = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 4601;
			int count2 = 33 - TextUtils.indexOf("", "");
			Object[] decoded2 = new Object[1];
			decodeString(seed2, offset2, count2, decoded2);
			StringBuilder hashBuilder = builder.append(((String) decoded2[0]).intern()).append(mUtility.toHexString(hash));
			char seed3 = (char) (32540 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
			int offset3 = 4378 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			long threadTime1 = SystemClock.currentThreadTimeMillis();
			int count3 = (threadTime1 < -1L ? -1 : threadTime1 == -1L ? 0 : 1) + 16;
			Object[] decoded3 = new Object[1];
			decodeString(seed3, offset3, count3, decoded3);
			logger.log(level, tag, hashBuilder.append(((String) decoded3[0]).intern()).append(mUtility.toHexString(signatureType)).toString());

			// Example: a 32-byte hash and a 1-byte signature type give 5 + 32 + 1 = 38 bytes.
			byte[] cmdData = mUtility.concat(new byte[]{ (byte) 0x80, 0x03, 0x0C, 0x09, 0x20 }, hash, signatureType);
			NxpLogger cmdLogger = modulesObj.logger;
			char seed4 = (char) (Color.alpha(0) + 37466);
			int offset4 = android.os.Process.getGidForName("") + 78;
			long elapsedRealtime = SystemClock.elapsedRealtime();
			int count4 = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 9;
			Object[] decoded4 = new Object[1];
			decodeString(seed4, offset4, count4, decoded4);
			String cmdTag = ((String) decoded4[0]).intern();
			StringBuilder cmdBuilder = new StringBuilder();
			char seed5 = (char) (android.os.Process.myPid() >> 22);
			int offset5 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 4635;
			int count5 = 19 - TextUtils.indexOf("", '0', 0, 0);
			Object[] decoded5 = new Object[1];
			decodeString(seed5, offset5, count5, decoded5);
			cmdLogger.log(level, cmdTag, cmdBuilder.append(((String) decoded5[0]).intern()).append(mUtility.toHexString(cmdData)).toString());

			// The raw reader response is what the method returns, after
			// DESFireUtil.invalidResponseISO has been run on it.
			response = modulesObj.reader.transceive(cmdData);
			DESFireUtil.invalidResponseISO(response);
			NxpLogger resultLogger = modulesObj.logger;
			char seed6 = (char) (KeyEvent.keyCodeFromString("") + 37466);
			int offset6 = View.resolveSize(0, 0) + 77;
			float maxVolume = AudioTrack.getMaxVolume();
			int count6 = 11 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
			Object[] decoded6 = new Object[1];
			decodeString(seed6, offset6, count6, decoded6);
			String resultTag = ((String) decoded6[0]).intern();
			char seed7 = (char) TextUtils.getOffsetBefore("", 0);
			int offset7 = 4655 - KeyEvent.getDeadChar(0, 0);
			int count7 = 29 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			Object[] decoded7 = new Object[1];
			decodeString(seed7, offset7, count7, decoded7);
			resultLogger.log(level, resultTag, ((String) decoded7[0]).intern());
		}catch (ArrayIndexOutOfBoundsException e) {
			// Only ArrayIndexOutOfBoundsException lands here. It is logged and turned into a null
			// return, so callers must handle null.
			char seed = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
			int offset = 1808 - TextUtils.lastIndexOf("", '0');
			int count = 19 - (ViewConfiguration.getScrollBarSize() >> 8);
			Object[] decoded = new Object[1];
			decodeString(seed, offset, count, decoded);
			DebugLog.logError(((String) decoded[0]).intern());
			return null;
		}
		// Skipped on every exceptional path, like the counter update in manageKeyPair.
		sequenceB = (sequenceA + 83) % 128;
		return response;
	}

	@Override
	public void VDELock() {
		try {
			byte[][] cmdParts = { { (byte) 0x80, 0x01, 0x06, 0x01 }, { 0x00 } };
			byte[] cmdData = mUtility.concat(cmdParts);
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			char seed0 = (char) (37466 - Drawable.resolveOpacity(0, 0));
			int offset0 = 76 - android.os.Process.getGidForName("");
			float maxVolume = AudioTrack.getMaxVolume();
			int count0 = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 9;
			Object[] decoded0 = new Object[1];
			decodeString(seed0, offset0, count0, decoded0);
			String tag = ((String) decoded0[0]).intern();
			StringBuilder builder = new StringBuilder();
			char seed1 = (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 25445);
			int offset1 = 4255 - (KeyEvent.getMaxKeyCode() >> 16);
			int count1 = 17 - Color.argb(0, 0, 0, 0);
			Object[] decoded1 = new Object[1];
			decodeString(seed1, offset1, count1, decoded1);
			logger.log(level, tag, builder.append(((String) decoded1[0]).intern()).append(mUtility.toHexString(cmdData)).toString());
			// The response is passed to the check and then discarded; the success log below runs
			// only after the check.
			DESFireUtil.invalidResponseISO(modulesObj.reader.transceive(cmdData));
			NxpLogger resultLogger = modulesObj.logger;
			char seed2 = (char) (KeyEvent.getDeadChar(0, 0) + 37466);
			int offset2 = View.MeasureSpec.makeMeasureSpec(0, 0) + 77;
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			int count2 = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 9;
			Object[] decoded2 = new Object[1];
			decodeString(seed2, offset2, count2, decoded2);
			String resultTag = ((String) decoded2[0]).intern();
			char seed3 = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
			int offset3 = (ViewConfiguration.getScrollBarSize() >> 8) + 4272;
			int count3 = MotionEvent.axisFromString("") + 30;
			Object[] decoded3 = new Object[1];
			decodeString(seed3, offset3, count3, decoded3);
			resultLogger.log(level, resultTag, ((String) decoded3[0]).intern());
		} catch (ArrayIndexOutOfBoundsException e) {
			char seed = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
			int offset = 1808 - TextUtils.lastIndexOf("", '0', 0, 0);
			float zeroFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			int count = (zeroFraction > 0.0F ? 1 : zeroFraction == 0.0F ? 0 : -1) + 19;
			Object[] decoded = new Object[1];
			decodeString(seed, offset, count, decoded);
			DebugLog.logError(((String) decoded[0]).intern());
			return;
		}
		sequenceB = (sequenceA + 61) % 128;
	}

	@Override
	public byte[] VDEReadData(byte dataType, byte[] tearFlagList) {
		failed: {
			// dataType 0 and 1 fall through to the exchange. Any other value throws
			// UsageException, which the surrounding catch does not handle.
			if (dataType != 0) {
				sequenceA = (sequenceB + 11) % 128;
				if (dataType != 1) {
					// If building the message throws ArrayIndexOutOfBoundsException, the caller
					// gets null instead of the UsageException.
					try {
						float zeroFloat = TypedValue.complexToFloat(0);
						char seed0 = (char) (zeroFloat > 0.0F ? 1 : zeroFloat == 0.0F ? 0 : -1);
						int offset0 = (android.os.Process.myTid() >> 22) + 4301;
						int count0 = 41 - (ViewConfiguration.getWindowTouchSlop() >> 8);
						Object[] decoded0 = new Object[1];
						decodeString(seed0, offset0, count0, decoded0);
						String message = ((String) decoded0[0]).intern();
						throw new UsageException(message);
					} catch (ArrayIndexOutOfBoundsException e) {
						break failed;
					}
				}
			}
			byte[] response;
			try {
				NxpLogger logger = modulesObj.logger;
				ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
				char seed1 = (char) (View.resolveSizeAndState(0, 0, 0) + 37466);
				int offset1 = (ViewConfiguration.getLongPressTimeout() >> 16) + 77;
				int count1 = 9 - TextUtils.indexOf("", '0', 0);
				Object[] decoded1 = new Object[1];
				decodeString(seed1, offset1, count1, decoded1);
				String tag = ((String) decoded1[0]).intern();
				StringBuilder builder = new StringBuilder();
				char seed2 = (char) (-16762270 - Color.rgb(0, 0, 0));
				int offset2 = 4342 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
				int count2 = View.getDefaultSize(0, 0) + 36;
				Object[] decoded2 = new Object[1];
				decodeString(seed2, offset2, count2, decoded2);
				StringBuilder dataTypeBuilder = builder.append(((String) decoded2[0]).intern()).append(dataType);
				char seed3 = (char) (32540 - View.combineMeasuredStates(0, 0));
				long packedChildPosition = ExpandableListView.getPackedPositionForChild(0, 0);
				int offset3 = 4377 - (packedChildPosition < 0L ? -1 : packedChildPosition == 0L ? 0 : 1);
				int count3 = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 17;
				Object[] decoded3 = new Object[1];
				decodeString(seed3, offset3, count3, decoded3);
				logger.log(level, tag, dataTypeBuilder.append(((String) decoded3[0]).intern()).append(mUtility.toHexString(tearFlagList)).toString());
				// Example: a 2-byte tearFlagList gives 4 + 2 = 6 bytes, with dataType as the third
				// byte.
				byte[][] cmdParts = { { (byte) 0x80, 0x02, dataType, 0x00 }, tearFlagList };
				byte[] cmdData = mUtility.concat(cmdParts);
				NxpLogger cmdLogger = modulesObj.logger;
				char seed4 = (char) (37466 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
				int offset4 = 77 - View.resolveSizeAndState(0, 0, 0);
				int count4 = 10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
				Object[] decoded4 = new Object[1];
				decodeString(seed4, offset4, count4, decoded4);
				String cmdTag = ((String) decoded4[0]).intern();
				StringBuilder cmdBuilder = new StringBuilder();
				char seed5 = (char) (View.MeasureSpec.getSize(0) + 19971);
				int offset5 = 4394 - TextUtils.lastIndexOf("", '0');
				int count5 = ExpandableListView.getPackedPositionGroup(0L) + 20;
				Object[] decoded5 = new Object[1];
				decodeString(seed5, offset5, count5, decoded5);
				cmdLogger.log(level, cmdTag, cmdBuilder.append(((String) decoded5[0]).intern()).append(mUtility.toHexString(cmdData)).toString());
				// The response is checked before the success log and is the value returned.
				response = modulesObj.reader.transceive(cmdData);
				DESFireUtil.invalidResponseISO(response);
				NxpLogger resultLogger = modulesObj.logger;
				long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
				char seed6 = (char) (37467 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
				int offset6 = 77 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
				int count6 = 10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
				Object[] decoded6 = new Object[1];
				decodeString(seed6, offset6, count6, decoded6);
				String resultTag = ((String) decoded6[0]).intern();
				float zeroFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
				char seed7 = (char) ((zeroFraction > 0.0F ? 1 : zeroFraction == 0.0F ? 0 : -1) + 3012);
				int offset7 = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 4415;
				int count7 = 29 - KeyEvent.keyCodeFromString("");
				Object[] decoded7 = new Object[1];
				decodeString(seed7, offset7, count7, decoded7);
				resultLogger.log(level, resultTag, ((String) decoded7[0]).intern());
			} catch (ArrayIndexOutOfBoundsException e) {
				break failed;
			}
			int counter = sequenceB + 51;
			sequenceA = counter % 128;
			if (counter % 2 != 0) {
				throw null;
			}
			return response;
		}
		// Reached only through break failed. The error is logged and null is returned, with no
		// counter update.
		char seed = (char) (-1 - ImageFormat.getBitsPerPixel(0));
		int offset = 1809 - View.MeasureSpec.getMode(0);
		long packedGroupPosition = ExpandableListView.getPackedPositionForGroup(0);
		int count = 19 - (packedGroupPosition < 0L ? -1 : packedGroupPosition == 0L ? 0 : 1);
		Object[] decoded = new Object[1];
		decodeString(seed, offset, count, decoded);
		DebugLog.logError(((String) decoded[0]).intern());
		return null;
	}

}
