package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

/**
 * Issues DESFire EV1 commands through transceive, checking arguments first and logging each call
 * before and after the exchange.
 */
class DESFireEV1 implements IDESFireEV1 {

	private static int decode;

	private static int getReader;

	/**
	 * Application working on (selected).
	 */
	int mSelectedApplication = -1;

	/**
	 * Reference for modules object
	 */
	final CustomModules modulesObj;

	/**
	 * Reference for Utility implementation
	 */
	final IUtility mUtility;

	/**
	 * <p>
	 * 'D6' - isoUpdateBinary - It updates the existing data within the
	 * selected file.
	 * 
	 * <p>
	 * This command is only allowed while the ISO command set is configured.
	 * 
	 * @param mFileId
	 * required file id.
	 * 
	 * @param mStartByteOffset
	 * represents the zero based start byte offset for the update command
	 * 
	 * @param bytesToWrite
	 * represents the byte to write
	 */
	@Override
	public void isoUpdateBinary(final byte[] mFileId,
			final int mStartByteOffset, final byte[] bytesToWrite) {

		// Starts as the caller's array and is replaced by the reversed form only when a file id is
		// given; with a null id it stays null and P1 is built from the offset instead.
		byte[] isoFileId = mFileId;
		try {
			// The command set is checked before the arguments, so a call made outside the ISO set
			// fails here whatever data it carries.
			if (getCommandSet() != CommandSet.ISO) {
				final int start = Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 7204;
				final char key = (char) (Long.signum(android.os.Process.getElapsedCpuTime()) - 1);
				final int length = 34 - View.getDefaultSize(0, 0);
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Must come before the length check below, which would otherwise dereference a null
			// array.
			if (null == bytesToWrite) {
				final int start = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 7917;
				final char key = (char) (ViewConfiguration.getTouchSlop() >> 8);
				final int length = 22 - TextUtils.lastIndexOf("", '0', 0, 0);
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// At most 55 bytes are accepted; exactly 55 passes.
			if (bytesToWrite.length > 55) {
				final float maxVolume = AudioTrack.getMaxVolume();
				final int start = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 7939;
				final char key = (char) (TextUtils.lastIndexOf("", '0', 0) + 3586);
				final int length = 48 - android.os.Process.getGidForName("");
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Offset 0 is allowed; only negative offsets are rejected.
			if (mStartByteOffset < 0) {
				final int start = (ViewConfiguration.getTapTimeout() >> 16) + 7989;
				final char key = (char) (KeyEvent.normalizeMetaState(0) + 22743);
				final int length = 32 - Long.signum(android.os.Process.getElapsedCpuTime());
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Log details.
			final NxpLogger logger = modulesObj.logger;
			final ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
			final Object[] tagOut = new Object[1];
			decodeString(77 - ExpandableListView.getPackedPositionChild(0L),
					(char) (-1 - TextUtils.lastIndexOf("", '0', 0)),
					KeyEvent.keyCodeFromString("") + 10, tagOut);
			final String tag = ((String) tagOut[0]).intern();
			final StringBuilder details = new StringBuilder();
			final Object[] firstOut = new Object[1];
			decodeString(8019 - TextUtils.indexOf("", '0'),
					(char) (ViewConfiguration.getLongPressTimeout() >> 16),
					35 - KeyEvent.normalizeMetaState(0), firstOut);
			details.append(((String) firstOut[0]).intern())
					.append(mUtility.toHexString(mFileId));
			final Object[] secondOut = new Object[1];
			decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 5041,
					(char) ((ViewConfiguration.getTapTimeout() >> 16) + 3777),
					(ViewConfiguration.getTapTimeout() >> 16) + 9, secondOut);
			details.append(((String) secondOut[0]).intern()).append(mStartByteOffset);
			final Object[] thirdOut = new Object[1];
			decodeString(KeyEvent.normalizeMetaState(0) + 5230,
					(char) ((ViewConfiguration.getEdgeSlop() >> 16) + 2980),
					8 - Long.signum(SystemClock.elapsedRealtime()), thirdOut);
			// The arguments are logged before anything is sent, so they are recorded even if the
			// exchange fails.
			logger.log(logLevel, tag, details.append(((String) thirdOut[0]).intern())
					.append(mUtility.toHexString(bytesToWrite)).toString());

			if (null != mFileId) {
				isoFileId = mUtility.reverseBytes(mFileId);
				final NxpLogger fileIdLogger = modulesObj.logger;
				final Object[] fileIdTagOut = new Object[1];
				decodeString(ExpandableListView.getPackedPositionType(0L) + 78,
						(char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
						Drawable.resolveOpacity(0, 0) + 10, fileIdTagOut);
				final String fileIdTag = ((String) fileIdTagOut[0]).intern();
				final Object[] fileIdTextOut = new Object[1];
				decodeString((ViewConfiguration.getPressedStateDuration() >> 16) + 7318,
						(char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
						View.combineMeasuredStates(0, 0) + 17, fileIdTextOut);
				fileIdLogger.log(logLevel, fileIdTag, ((String) fileIdTextOut[0]).intern()
						+ mUtility.toHexString(isoFileId));
				getReader = (decode + 23) % 128;
			}

			// P1 holds either the short file id or the high part of the offset.
			final byte p1;
			if (null == mFileId) {
				final int counter = decode + 31;
				getReader = counter % 128;
				p1 = (byte) (counter % 2 == 0 ? (mStartByteOffset >> 23) & 0x5f
						: (mStartByteOffset >> 8) & 0x7f);
			} else {
				// Sets bit 7 of P1 and keeps the low five bits of isoFileId[1], which per ISO
				// 7816-4 marks P1 as a short file id; a byte of 0x03 gives P1 = 0x83. If isoFileId
				// has fewer than two bytes this throws ArrayIndexOutOfBoundsException, which the
				// catch below absorbs, so no command is sent.
				p1 = (byte) (isoFileId[1] & 0x1f | 0x80);
				decode = (getReader + 3) % 128;
			}

			final CommunicationType commTypePlain = CommunicationType.Plain;
			// P2 is the offset cast to a byte, so only its low eight bits are sent; an offset of
			// 0x0123 goes out as P2 = 0x23.
			final DESFireCommand commandData = new DESFireCommand(
					(byte) 0xD6, p1, (byte) mStartByteOffset, bytesToWrite,
						commTypePlain);
			final CommandSet commandSet = getCommandSet();
			// Create response handler object.
			final DESFireResponse rspHandler = new DESFireResponse(
					commTypePlain, commandSet);
			// Send the data exchange command.
			transceive(commandData, rspHandler);
			rspHandler.invalidResponse();
			final NxpLogger doneLogger = modulesObj.logger;
			final Object[] doneTagOut = new Object[1];
			decodeString(KeyEvent.keyCodeFromString("") + 78,
					(char) (android.os.Process.myTid() >> 22),
					(android.os.Process.getThreadPriority(0) + 20 >> 6) + 10, doneTagOut);
			final String doneTag = ((String) doneTagOut[0]).intern();
			final Object[] doneTextOut = new Object[1];
			decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 8055,
					(char) (TextUtils.indexOf("", '0', 0, 0) + 12771),
					31 - TextUtils.indexOf("", ""), doneTextOut);
			doneLogger.log(logLevel, doneTag, ((String) doneTextOut[0]).intern());

		} catch (final ArrayIndexOutOfBoundsException e) {
			final Object[] out = new Object[1];
			decodeString(1160 - TextUtils.indexOf("", "", 0, 0),
					(char) (Gravity.getAbsoluteGravity(0, 0) + 60361),
					19 - View.combineMeasuredStates(0, 0), out);
			DebugLog.log(((String) out[0]).intern());
		}
	}

	/**
	 * <p>
	 * '1C' - Limited credit - Adds a limited credit to the value of a value
	 * file.
	 * 
	 * @param  mFileNumber
	 * File Number File number specifies the selected file, the command
	 *         shall be send to. Supported range: 00h to 1Fh.
	 * @param  mValue
	 * Value represents Limited Credit; it is sent as four bytes and must not
	 *         be negative.
	 * @param  mCommunicationType
	 * Physical communication type.
	 */
	@Override
	public void limitedCredit(final int mFileNumber, final int mValue,
			final CommunicationType mCommunicationType) {

		getReader = (decode + 49) % 128;
		/*
		 * Check arguments.
		 */
		try {
			// The value is sent as four bytes, so any non-negative int fits; zero is accepted.
			if (mValue < 0) {
				final int start = 6054 - Color.red(0);
				final char key = (char) (-1 - TextUtils.indexOf("", '0'));
				final int length = 63 - TextUtils.indexOf("", "");
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Only the low seven bits are range-checked, so a number with bit 7 set passes: 0x85
			// is accepted because 0x05 is at most 0x1F, while 0x20 is rejected. The full byte, bit
			// 7 included, is what goes into the command buffer.
			if ((mFileNumber & 0x7F) > 0x1F) {
				final int start = 4530 - Color.argb(0, 0, 0, 0);
				final char key = (char) (57709 - ExpandableListView.getPackedPositionGroup(0L));
				final int length = 64 - Long.signum(SystemClock.elapsedRealtime());
				final Object[] out = new Object[1];
				decodeString(start, key, length, out);
				throw new UsageException(((String) out[0]).intern());
			}

			// Log details.
			final NxpLogger logger = modulesObj.logger;
			final ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
			final Object[] tagOut = new Object[1];
			decodeString((ViewConfiguration.getTapTimeout() >> 16) + 78,
					(char) (-1 - android.os.Process.getGidForName("")),
					10 - TextUtils.indexOf("", ""), tagOut);
			final String tag = ((String) tagOut[0]).intern();
			final StringBuilder details = new StringBuilder();
			final Object[] firstOut = new Object[1];
			decodeString(6117 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
					(char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
					35 - View.resolveSizeAndState(0, 0, 0), firstOut);
			details.append(((String) firstOut[0]).intern()).append(mFileNumber);
			final Object[] secondOut = new Object[1];
			decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 5802,
					(char) (android.os.Process.myTid() >> 22),
					Drawable.resolveOpacity(0, 0) + 8, secondOut);
			details.append(((String) secondOut[0]).intern()).append(mValue);
			final Object[] thirdOut = new Object[1];
			decodeString(Drawable.resolveOpacity(0, 0) + 5059,
					(char) Gravity.getAbsoluteGravity(0, 0),
					20 - KeyEvent.normalizeMetaState(0), thirdOut);
			logger.log(logLevel, tag, details.append(((String) thirdOut[0]).intern())
					.append(mCommunicationType.name()).toString());

			/*
			 * Create command data. Everything is accommodated in command APDU
			 * for this command.
			 */
			final byte[] commandBuffer = { (byte) mFileNumber };
			// The file number travels in the header buffer and the value in the data part of the
			// same command.
			final byte[] valueData = mUtility.intToBytes(mValue, 4);
			final CommandSet commandSet = getCommandSet();
			final DESFireCommand commandData = new DESFireCommand(
					(byte) 0x1C, commandBuffer, valueData,
						mCommunicationType, commandSet);

			// Create response handler object.
			final CommunicationType commTypePlain = CommunicationType.Plain;
			final CommandSet responseCommandSet = getCommandSet();
			final DESFireResponse rspHandler =
					new DESFireResponse(commTypePlain, responseCommandSet);

			// Send the data exchange command.
			transceive(commandData, rspHandler);
			rspHandler.invalidResponse();
			final NxpLogger doneLogger = modulesObj.logger;
			final Object[] doneTagOut = new Object[1];
			decodeString(78 - (ViewConfiguration.getEdgeSlop() >> 16),
					(char) (Long.signum(ViewConfiguration.getZoomControlsTimeout()) - 1),
					10 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), doneTagOut);
			final String doneTag = ((String) doneTagOut[0]).intern();
			final Object[] doneTextOut = new Object[1];
			decodeString(Long.signum(SystemClock.uptimeMillis()) + 6151,
					(char) (17264 - TextUtils.getTrimmedLength("")),
					Color.blue(0) + 26, doneTextOut);
			doneLogger.log(logLevel, doneTag, ((String) doneTextOut[0]).intern());
		} catch (final ArrayIndexOutOfBoundsException e) {
			final Object[] out = new Object[1];
			decodeString(1160 - TextUtils.getTrimmedLength(""),
					(char) (android.os.Process.getGidForName("") + 60362),
					19 - (ViewConfiguration.getEdgeSlop() >> 16), out);
			DebugLog.log(((String) out[0]).intern());
			return;
		}

		final int counter = getReader + 83;
		decode = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Populates the key type for PICC master key if the selected application
	 * is 0 and the key number is 0.
	 */
	public byte populateKeyTypeForPiccMasterKey(byte keyId,
			final KeyType keyType) {
		decode = (getReader + 77) % 128;
		// Type bits are added only for key 0 of application 0; any other key, or any other
		// selected application (including -1 when none is selected), returns keyId unchanged.
		if (mSelectedApplication == 0 && keyId == 0) {
			switch (keyType) {
			case DES:
			case TWO_KEY_THREEDES:
				keyId = (byte) keyId;
				break;
			// Sets bit 6, so key 0 becomes 0x40.
			case THREE_KEY_THREEDES:
				keyId = (byte) (keyId | (1 << 6));
				decode = (getReader + 107) % 128;
				break;
			// Sets bit 7, so key 0 becomes 0x80.
			case AES128:
				keyId = (byte) (keyId | (1 << 7));
				break;
			// Sets bits 6 and 7, so key 0 becomes 0xC0. DES and two-key 3DES add no bits and stay
			// 0x00.
			case AES256:
				keyId = (byte) (keyId | (3 << 6));
				break;
			default:
				break;
			}
		}
		final int counter = getReader + 97;
		decode = counter % 128;
		if (counter % 2 != 0) {
			throw null;
		}
		return keyId;
	}

	/**
	 * Prepares Header buffer for change key command
	 * 
	 */
	public byte[] prepareChangeKeyCommandHeaderBuffer(
			final byte keNoToChange, final byte mCurrentEV1KeyNo,
			final KeyType mKeyType) {
		getReader = (decode + 119) % 128;
		// The header is a single byte: the current key number with any PICC master key type bits
		// added.
		final byte[] commandBuffer = {
				populateKeyTypeForPiccMasterKey(mCurrentEV1KeyNo, mKeyType) };
		decode = (getReader + 93) % 128;
		return commandBuffer;
	}
}
