package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Sends ISO 7816 style commands through the DESFire transceive path. The card type, the
 * authentication flag and the command set decide how each command and reply is framed.
 */
class DESFireEV1 implements IDESFireEV1 {

	/** The m is authenticated. */
	boolean mIsAuthenticated = false;

	/** The m type. */
	CardType mType = CardType.DESFireEV1;

	/** The modules obj. */
	final CustomModules modulesObj;

	/** The m utility. */
	final IUtility mUtility;

	/** Counters that drive the parity checks of the control flow. */
	private static int opCounter;
	private static int opIndex;

	/**
	 * Reads length bytes from offset of the file named by fileId. The command set must be ISO,
	 * offset must be non-negative, length must be positive and fileId must be non-null, otherwise
	 * a UsageException is thrown. Returns null if an ArrayIndexOutOfBoundsException is raised.
	 */
	@Override
	public byte[] isoReadBinary(byte[] fileId, int offset, int length) {
		opIndex = (opCounter + 47) % 128;
		CardType mType = this.mType;
		// Analytics are sent only when the type is DESFireEV2 or DESFireEV3. The field defaults to
		// DESFireEV1, which sends nothing. This runs before validation, so rejected calls are
		// tracked too.
		if (mType == CardType.DESFireEV2) {
			int counter = opIndex + 117;
			opCounter = counter % 128;
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] trackText = new Object[1];
			if (counter % 2 == 0) {
				decodeString(6883 >> MotionEvent.axisFromString(""),
						(char) (18127 - Long.signum(android.os.Process.getElapsedCpuTime())),
						91 >>> TextUtils.getTrimmedLength(""), trackText);
			} else {
				decodeString(7682 - MotionEvent.axisFromString(""),
						(char) (Long.signum(android.os.Process.getElapsedCpuTime()) + 14760),
						71 - TextUtils.getTrimmedLength(""), trackText);
			}
			tracker.parseAndTrack(((String) trackText[0]).intern());
		} else if (mType == CardType.DESFireEV3) {
			int counter = opIndex + 1;
			opCounter = counter % 128;
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] trackText = new Object[1];
			if (counter % 2 == 0) {
				decodeString(TextUtils.getTrimmedLength("") * 3086,
						(char) Gravity.getAbsoluteGravity(1, 1),
						18 >> ViewConfiguration.getKeyRepeatTimeout() % 13, trackText);
			} else {
				decodeString(TextUtils.getTrimmedLength("") + 7754,
						(char) Gravity.getAbsoluteGravity(0, 0),
						(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 71, trackText);
			}
			tracker.parseAndTrack(((String) trackText[0]).intern());
		}
		byte[] data;
		try {
			/*
			 * Validating
			 */
			if (this.getCommandSet() != CommandSet.ISO) {
				Object[] errorText = new Object[1];
				decodeString(7205 - View.combineMeasuredStates(0, 0),
						(char) (ViewConfiguration.getWindowTouchSlop() >> 8),
						(android.os.Process.myPid() >> 22) + 34, errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			// The range check comes before the null check. A null fileId with offset -1 therefore
			// reports the range error.
			if (offset < 0 || length <= 0) {
				Object[] errorText = new Object[1];
				decodeString(7825 - (ViewConfiguration.getPressedStateDuration() >> 16),
						(char) (24379 - TextUtils.lastIndexOf("", '0', 0, 0)),
						34 - KeyEvent.keyCodeFromString(""), errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			if (fileId == null) {
				Object[] errorText = new Object[1];
				decodeString(7859 - Color.alpha(0),
						(char) (android.os.Process.myTid() >> 22),
						View.getDefaultSize(0, 0) + 26, errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;

			Object[] tagText = new Object[1];
			decodeString(78 - (KeyEvent.getMaxKeyCode() >> 16),
					(char) KeyEvent.getDeadChar(0, 0),
					10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), tagText);
			String tag = ((String) tagText[0]).intern();
			Object[] fileIdText = new Object[1];
			decodeString(Color.rgb(0, 0, 0) + 16785101,
					(char) (48030 - KeyEvent.getDeadChar(0, 0)),
					TextUtils.getOffsetBefore("", 0) + 32, fileIdText);
			Object[] offsetText = new Object[1];
			decodeString(5041 - KeyEvent.getDeadChar(0, 0),
					(char) (3777 - View.combineMeasuredStates(0, 0)),
					9 - View.MeasureSpec.makeMeasureSpec(0, 0), offsetText);
			Object[] lengthText = new Object[1];
			decodeString(Color.green(0) + 7647,
					(char) Long.signum(ExpandableListView.getPackedPositionForGroup(0)),
					Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 13, lengthText);
			modulesObj.logger.log(level, tag,
					((String) fileIdText[0]).intern() + mUtility.dumpBytes(fileId)
							+ ((String) offsetText[0]).intern() + offset
							+ ((String) lengthText[0]).intern() + length);

			// The id is byte-reversed before use. Only byte 1 of the reversed array is read, so an
			// id shorter than two bytes ends in the catch below and returns null.
			byte[] lsbe = mUtility.reverseBytes(fileId);
			Object[] convertedTagText = new Object[1];
			decodeString(Color.red(0) + 78,
					(char) (1 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())),
					10 - (ViewConfiguration.getFadingEdgeLength() >> 16), convertedTagText);
			String convertedTag = ((String) convertedTagText[0]).intern();
			Object[] convertedText = new Object[1];
			decodeString((android.os.Process.getThreadPriority(0) + 20 >> 6) + 7318,
					(char) (ViewConfiguration.getJumpTapTimeout() >> 16),
					-16777199 - Color.rgb(0, 0, 0), convertedText);
			modulesObj.logger.log(level, convertedTag,
					((String) convertedText[0]).intern() + mUtility.dumpBytes(lsbe));

			// Keeps the low five bits and sets bit 7, which marks P1 as a short file identifier.
			// For example, 0x23 becomes 0x83. The offset becomes P2 and keeps only its low 8 bits,
			// so 300 is sent as 0x2C. A length of 256 is sent as 0.
			byte offsetLsb = (byte) ((lsbe[1] & 0x1f) | 0x80);
			// 0xB0: ISO READ BINARY
			DESFireCommand command = new DESFireCommand((byte) 0xB0,
					offsetLsb, (byte) offset, (byte) length, CommunicationType.Plain);
			DESFireResponse response;
			// After authentication the reply is read as MACed, otherwise as plain. The command
			// itself is always sent plain.
			if (!mIsAuthenticated) {
				response = new DESFireResponse(CommunicationType.Plain,
						CommandSet.ISO);
			} else {

				response = new DESFireResponse(CommunicationType.MACed,
						CommandSet.ISO);
				opCounter = (opIndex + 99) % 128;
			}
			// Must be set before transceive, because the response uses it while receiving.
			response.setExpectedDataLength(length);
			transceive(command, response);
			response.invalidResponse();
			data = response.getData();

			Object[] dataTagText = new Object[1];
			long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
			decodeString(android.os.Process.getGidForName("") + 79,
					(char) (-1 - android.os.Process.getGidForName("")),
					11 - Long.signum(elapsedCpuTime), dataTagText);
			String dataTag = ((String) dataTagText[0]).intern();
			Object[] dataText = new Object[1];
			float scrollFriction = ViewConfiguration.getScrollFriction();
			decodeString(7661 - TextUtils.indexOf("", ""),
					(char) (39631 - Color.green(0)),
					(scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 21, dataText);
			modulesObj.logger.log(level, dataTag,
					((String) dataText[0]).intern() + mUtility.dumpBytes(data));

		} catch (ArrayIndexOutOfBoundsException ex) {
			Object[] failureText = new Object[1];
			decodeString(1159 - MotionEvent.axisFromString(""),
					(char) (60361 - TextUtils.getOffsetAfter("", 0)),
					Color.green(0) + 19, failureText);
			DebugLog.d(((String) failureText[0]).intern());
			return null;
		}

		int counter = opCounter + 65;
		opIndex = counter % 128;
		// parity check: fails with a NullPointerException on an unexpected counter state
		if (counter % 2 != 0) {
			throw null;
		}
		return data;
	}

	/**
	 * Sends P1 and P2 to the card unchanged. Only a negative length is rejected, so zero is
	 * accepted here, unlike in isoReadBinary. The length is sent as a single byte, so 256 is sent
	 * as 0.
	 */
	@Override
	public byte[] isoReadRecords(byte p1, byte p2, int length) {

		int counter = opIndex + 93;
		opCounter = counter % 128;
		CardType mType = this.mType;
		if (counter % 2 == 0) {
			// parity check: always fails with an ArithmeticException
			int trap = 69 / 0;
		}
		if (mType == CardType.DESFireEV2) {
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			Object[] trackText = new Object[1];
			decodeString(TextUtils.indexOf("", '0', 0, 0) + 8087,
					(char) View.combineMeasuredStates(0, 0),
					72 - (ViewConfiguration.getFadingEdgeLength() >> 16), trackText);
			tracker.parseAndTrack(((String) trackText[0]).intern());
		} else if (mType == CardType.DESFireEV3) {
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			float scrollFriction = ViewConfiguration.getScrollFriction();
			Object[] trackText = new Object[1];
			decodeString(8159 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
					(char) Color.red(0),
					KeyEvent.keyCodeFromString("") + 72, trackText);
			tracker.parseAndTrack(((String) trackText[0]).intern());
		}
		byte[] data;


		try {
			// The command set is checked before logging. The length is checked only after the
			// arguments have been logged.
			if (this.getCommandSet() != CommandSet.ISO) {
				Object[] errorText = new Object[1];
				decodeString(AndroidCharacter.getMirror('0') + 7157,
						(char) (MotionEvent.axisFromString("") + 1),
						ExpandableListView.getPackedPositionChild(0L) + 35, errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;

			Object[] tagText = new Object[1];
			decodeString(KeyEvent.getDeadChar(0, 0) + 78,
					(char) (ViewConfiguration.getWindowTouchSlop() >> 8),
					9 - TextUtils.lastIndexOf("", '0', 0), tagText);
			String tag = ((String) tagText[0]).intern();
			Object[] p1Text = new Object[1];
			decodeString(8230 - KeyEvent.keyCodeFromString(""),
					(char) (-1 - MotionEvent.axisFromString("")),
					TextUtils.indexOf("", "") + 38, p1Text);
			float pointLength = PointF.length(0.0F, 0.0F);
			Object[] p2Text = new Object[1];
			decodeString((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 8268,
					(char) (View.MeasureSpec.getSize(0) + 7486),
					View.MeasureSpec.getSize(0) + 19, p2Text);
			Object[] lengthText = new Object[1];
			decodeString((ViewConfiguration.getWindowTouchSlop() >> 8) + 7647,
					(char) View.MeasureSpec.getMode(0),
					(KeyEvent.getMaxKeyCode() >> 16) + 14, lengthText);
			modulesObj.logger.log(level, tag,
					((String) p1Text[0]).intern() + p1
							+ ((String) p2Text[0]).intern() + p2
							+ ((String) lengthText[0]).intern() + length);
			if (length < 0) {
				Object[] errorText = new Object[1];
				decodeString(8287 - TextUtils.getCapsMode("", 0, 0),
						(char) (-1 - MotionEvent.axisFromString("")),
						51 - (byte) KeyEvent.getModifierMetaStateMask(), errorText);
				throw new UsageException(((String) errorText[0]).intern());
			}
			// 0xB2: ISO READ RECORDS
			DESFireCommand command = new DESFireCommand(
					(byte) 0xB2, p1, p2,
					(byte) length, CommunicationType.Plain);
			DESFireResponse response;
			// Uses the same reply framing rule as isoReadBinary: MACed after authentication, plain
			// otherwise.
			if (!mIsAuthenticated) {
				response = new DESFireResponse(CommunicationType.Plain,
						CommandSet.ISO);
			} else {

				response = new DESFireResponse(CommunicationType.MACed,
						CommandSet.ISO);
			}

			response.setExpectedDataLength(length);
			transceive(command, response);
			response.invalidResponse();
			data = response.getData();

			float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			Object[] dataTagText = new Object[1];
			decodeString((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 78,
					(char) View.getDefaultSize(0, 0),
					(ViewConfiguration.getScrollBarFadeDuration() >> 16) + 10, dataTagText);
			String dataTag = ((String) dataTagText[0]).intern();
			Object[] dataText = new Object[1];
			decodeString(Color.rgb(0, 0, 0) + 16785555,
					(char) (23105 - ExpandableListView.getPackedPositionGroup(0L)),
					23 - (KeyEvent.getMaxKeyCode() >> 16), dataText);
			modulesObj.logger.log(level, dataTag,
					((String) dataText[0]).intern() + mUtility.dumpBytes(data));

			opCounter = (opIndex + 9) % 128;

		} catch (ArrayIndexOutOfBoundsException ex) {
			Object[] failureText = new Object[1];
			decodeString(1159 - TextUtils.lastIndexOf("", '0', 0),
					(char) (Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 60360),
					(android.os.Process.myTid() >> 22) + 19, failureText);
			DebugLog.d(((String) failureText[0]).intern());
			return null;
		}
		return data;
	}
}
