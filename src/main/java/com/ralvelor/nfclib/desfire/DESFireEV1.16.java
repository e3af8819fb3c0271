package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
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
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

/**
 * Talks to the card through transceive and logs through modulesObj.logger. mUtility handles the
 * byte/hex/int conversions used when parsing replies.
 */
class DESFireEV1 implements IDESFireEV1 {
	final CustomModules modulesObj;
	final IUtility mUtility;

	/**
	 * Sends one plain command carrying the file number and parses the reply according to the file
	 * type found in its first byte. Returns the matching settings subclass, null for a truncated
	 * reply, or throws UsageException for an unhandled type.
	 */
	@Override
	public DESFireFile.FileSettings getFileSettings(int fileNo) {
		// all log texts are decoded at runtime
		Object[] decoded = new Object[1];
		decodeString(Drawable.resolveOpacity(0x0, 0x0) + 78, (char) View.MeasureSpec.getMode(0x0),
				(ViewConfiguration.getWindowTouchSlop() >> 8) + 10, decoded);
		// The tag is resolved before the try so that every log call in the method, including the
		// failure path, uses the same tag.
		final String logTag = ((String) decoded[0]).intern();
		try {
			decoded = new Object[1];
			decodeString((ViewConfiguration.getEdgeSlop() >> 16) + 3108,
					(char) (47901 - Long.signum(ExpandableListView.getPackedPositionForGroup(0))),
					View.MeasureSpec.getSize(0x0) + 37, decoded);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag,
					new StringBuilder()
					.append(((String) decoded[0]).intern())
					.append(fileNo)
					.toString());
			// The cast keeps only the low 8 bits of fileNo: 0x105 is sent as 0x05, and
			// out-of-range numbers are not rejected.
			byte[] data = new byte[] { (byte) fileNo };

			CommunicationType communicationType = CommunicationType.Plain;
			CommandSet commandSet = getCommandSet();
			// The command and the response are both built with the same communication type and
			// command set, so request and reply are framed the same way.
			DESFireCommand command = new DESFireCommand((byte) 0xF5, data, communicationType, commandSet);
			commandSet = getCommandSet();
			DESFireResponse response = new DESFireResponse(communicationType, commandSet);

			transceive(command, response);
			// The response payload, not including any status, is what gets parsed below. Its
			// length is never checked up front; truncation is detected through the index
			// exception.
			data = response.getData();

			response.invalidResponse();

			decoded = new Object[1];
			decodeString(3145 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
					(char) (View.MeasureSpec.getMode(0x0) + 49255),
					Color.green(0x0) + 24, decoded);
			// The raw reply is logged before parsing, so a malformed payload is still visible in
			// the log when a later index fails.
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag,
					new StringBuilder()
					.append(((String) decoded[0]).intern())
					.append(mUtility.bytesToHexString(data))
					.toString());
			{
				// Each branch collects its decoded fields into this one message and logs it once,
				// just before returning.
				StringBuilder message = new StringBuilder();
				// Dispatch relies on the declaration order of FileType constants, not on the raw
				// byte, so reordering that enum silently routes replies to the wrong branch.
				// Ordinals 0 and 1 share one layout, 3 and 4 share another, and 2 has its own.
				switch (DESFireFile.FileType.get(data[0]).ordinal()) {
					case 0: {
						final DESFireFile.StdDataFileSettings fileSettings = new DESFireFile.StdDataFileSettings(
								CommunicationType.get(data[1]),
								(byte) ((data[3] >> 4) & 0x0F), (byte) (data[3] & 0x0F),
								(byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 7)));
						decoded = new Object[1];
						decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 3169,
								(char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
								(ViewConfiguration.getWindowTouchSlop() >> 8) + 43, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.fileSize);
						decoded = new Object[1];
						decodeString(3212 - TextUtils.indexOf("", "", 0),
								(char) (Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 39732),
								21 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.changeAccess);
						decoded = new Object[1];
						decodeString(Long.signum(SystemClock.uptimeMillis()) + 3232,
								(char) (50898 - TextUtils.lastIndexOf("", '0', 0)),
								Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 17, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.readAccess);
						decoded = new Object[1];
						decodeString(3251 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
								(char) (TextUtils.indexOf("", "", 0, 0) + 2273),
								22 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.readWriteAccess);
						decoded = new Object[1];
						decodeString(3273 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
								(char) (Color.rgb(0x0, 0x0, 0x0) + 16777216),
								TextUtils.getOffsetBefore("", 0) + 20, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.writeAccess);
						decoded = new Object[1];
						decodeString(3293 - Drawable.resolveOpacity(0x0, 0x0),
								(char) ExpandableListView.getPackedPositionGroup(0L),
								20 - TextUtils.getCapsMode("", 0, 0), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return fileSettings;
					}
					case 1: {
						final DESFireFile.BackupDataFileSettings fileSettings = new DESFireFile.BackupDataFileSettings(
								CommunicationType.get(data[1]),
								(byte) ((data[3] >> 4) & 0x0F), (byte) (data[3] & 0x0F),
								(byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 7)));
						decoded = new Object[1];
						decodeString(3314 - Long.signum(SystemClock.uptimeMillis()),
								(char) (55148 - Long.signum(SystemClock.uptimeMillis())),
								48 - TextUtils.getOffsetAfter("", 0), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.fileSize);
						float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
						decoded = new Object[1];
						decodeString(3361 - (KeyEvent.getMaxKeyCode() >> 16),
								(char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 51553),
								(ViewConfiguration.getLongPressTimeout() >> 16) + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.changeAccess);
						decoded = new Object[1];
						decodeString(3384 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L),
								(char) (64202 - View.resolveSize(0, 0)),
								Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 19, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.readAccess);
						decoded = new Object[1];
						decodeString(3402 - Color.green(0x0),
								(char) (55598 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
								23 - (ViewConfiguration.getWindowTouchSlop() >> 8), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.readWriteAccess);
						decoded = new Object[1];
						decodeString(3425 - KeyEvent.keyCodeFromString(""),
								(char) (TextUtils.indexOf("", '0', 0, 0) + 1),
								TextUtils.indexOf("", '0') + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.writeAccess);
						float scrollFriction = ViewConfiguration.getScrollFriction();
						decoded = new Object[1];
						decodeString((android.os.Process.myPid() >> 22) + 3446,
								(char) (11298 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
								21 - Gravity.getAbsoluteGravity(0, 0), decoded);
						message.append(((String) decoded[0]).intern()).append(fileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return fileSettings;
					}
					case 3: {
						final DESFireFile.LinearRecordFileSettings linearRecordFileSettings = new DESFireFile.LinearRecordFileSettings(
								CommunicationType.get(data[1]), (byte) ((data[3] >> 4) & 0x0F), (byte) (data[3] & 0x0F),
								(byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 7)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 7, 10)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 10, 13)));
						decoded = new Object[1];
						decodeString(3837 - (ViewConfiguration.getTapTimeout() >> 16),
								(char) TextUtils.getCapsMode("", 0, 0),
								56 - Long.signum(SystemClock.elapsedRealtime()), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.maxNumberOfRecords);
						float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
						float complexToFloat = TypedValue.complexToFloat(0);
						decoded = new Object[1];
						decodeString(3892 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
								(char) (MotionEvent.axisFromString("") + 49160),
								18 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.recordSize);
						decoded = new Object[1];
						decodeString(Color.alpha(0x0) + 3910,
								(char) (2836 - (ViewConfiguration.getPressedStateDuration() >> 16)),
								View.combineMeasuredStates(0x0, 0x0) + 23, decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.currentNumberOfRecords);
						float scrollFriction = ViewConfiguration.getScrollFriction();
						decoded = new Object[1];
						decodeString(3933 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
								(char) (View.MeasureSpec.makeMeasureSpec(0x0, 0x0) + 37010),
								23 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.changeAccess);
						decoded = new Object[1];
						decodeString(3954 - ExpandableListView.getPackedPositionChild(0L),
								(char) (ExpandableListView.getPackedPositionType(0L) + 42432),
								19 - Drawable.resolveOpacity(0x0, 0x0), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.readAccess);
						float scrollFriction1 = ViewConfiguration.getScrollFriction();
						decoded = new Object[1];
						decodeString(View.getDefaultSize(0x0, 0x0) + 3974,
								(char) TextUtils.getCapsMode("", 0, 0),
								(scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.readWriteAccess);
						float maxVolume = AudioTrack.getMaxVolume();
						decoded = new Object[1];
						decodeString((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 3996,
								(char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
								21 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.writeAccess);
						decoded = new Object[1];
						decodeString(4017 - TextUtils.lastIndexOf("", '0', 0),
								(char) (52019 - (ViewConfiguration.getEdgeSlop() >> 16)),
								(byte) KeyEvent.getModifierMetaStateMask() + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(linearRecordFileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return linearRecordFileSettings;
					}
					case 4: {
						final DESFireFile.CyclicRecordFileSettings cyclicRecordFileSettings = new DESFireFile.CyclicRecordFileSettings(
								CommunicationType.get(data[1]), (byte) ((data[3] >> 4) & 0x0F),
								(byte) (data[3] & 0x0F), (byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 7)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 7, 10)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 10, 13)));
						decoded = new Object[1];
						decodeString((ViewConfiguration.getTouchSlop() >> 8) + 3636,
								(char) ((ViewConfiguration.getEdgeSlop() >> 16) + 60324),
								55 - TextUtils.indexOf("", ""), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.maxNumberOfRecords);
						decoded = new Object[1];
						decodeString((android.os.Process.myTid() >> 22) + 3691,
								(char) View.combineMeasuredStates(0x0, 0x0),
								(ViewConfiguration.getMinimumFlingVelocity() >> 16) + 18, decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.recordSize);
						decoded = new Object[1];
						decodeString(Color.rgb(0x0, 0x0, 0x0) + 16780925,
								(char) (3353 - Color.argb(0x0, 0x0, 0x0, 0x0)),
								(ViewConfiguration.getTouchSlop() >> 8) + 23, decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.currentNumberOfRecords);
						decoded = new Object[1];
						decodeString(3731 - TextUtils.indexOf("", '0'),
								(char) (50864 - KeyEvent.normalizeMetaState(0)),
								22 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.changeAccess);
						float length = PointF.length(0.0F, 0.0F);
						decoded = new Object[1];
						decodeString(3753 - (ViewConfiguration.getPressedStateDuration() >> 16),
								(char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
								19 - (android.os.Process.getThreadPriority(0) + 20 >> 6), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.readAccess);
						float complexToFloat = TypedValue.complexToFloat(0);
						decoded = new Object[1];
						decodeString((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 3772,
								(char) TextUtils.getCapsMode("", 0, 0),
								ExpandableListView.getPackedPositionChild(0L) + 24, decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.readWriteAccess);
						decoded = new Object[1];
						decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3795,
								(char) (45539 - (ViewConfiguration.getTouchSlop() >> 8)),
								20 - (byte) KeyEvent.getModifierMetaStateMask(), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.writeAccess);
						float length1 = PointF.length(0.0F, 0.0F);
						decoded = new Object[1];
						decodeString((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3816,
								(char) (length1 > 0.0F ? 1 : length1 == 0.0F ? 0 : -1),
								21 - (ViewConfiguration.getKeyRepeatDelay() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(cyclicRecordFileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return cyclicRecordFileSettings;
					}
					case 2: {
						final DESFireFile.ValueFileSettings valueFileSettings = new DESFireFile.ValueFileSettings(
								CommunicationType.get(data[1]), (byte) ((data[3] >> 4) & 0x0F), (byte) (data[3] & 0x0F),
								(byte) ((data[2] >> 4) & 0x0F), (byte) (data[2] & 0x0F),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 4, 8)), mUtility.bytesToInt(Arrays.copyOfRange(data, 8, 12)),
								mUtility.bytesToInt(Arrays.copyOfRange(data, 12, 16)), (data[16] & 0x01) == 0x01,
								(data[16] & 0x02) == 0x02);
						decoded = new Object[1];
						decodeString(3466 - TextUtils.lastIndexOf("", '0', 0, 0),
								(char) (Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 52821),
								44 - TextUtils.indexOf("", '0', 0, 0), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.lowerLimit);
						decoded = new Object[1];
						decodeString(3512 - Color.blue(0),
								(char) (Color.argb(0x0, 0x0, 0x0, 0x0) + 6318),
								(android.os.Process.myPid() >> 22) + 18, decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.upperLimit);
						decoded = new Object[1];
						decodeString(MotionEvent.axisFromString("") + 3531,
								(char) Drawable.resolveOpacity(0x0, 0x0),
								(ViewConfiguration.getPressedStateDuration() >> 16) + 22, decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.changeAccess);
						decoded = new Object[1];
						decodeString(3552 - View.MeasureSpec.getMode(0x0),
								(char) (ExpandableListView.getPackedPositionChild(0L) + 1),
								19 - ExpandableListView.getPackedPositionGroup(0L), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.readAccess);
						decoded = new Object[1];
						decodeString((ViewConfiguration.getTouchSlop() >> 8) + 3571,
								(char) (ViewConfiguration.getFadingEdgeLength() >> 16),
								23 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.readWriteAccess);
						decoded = new Object[1];
						decodeString(3594 - (ViewConfiguration.getWindowTouchSlop() >> 8),
								(char) KeyEvent.getDeadChar(0x0, 0x0),
								21 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.writeAccess);
						decoded = new Object[1];
						decodeString((android.os.Process.myTid() >> 22) + 3615,
								(char) (-1 - TextUtils.indexOf("", '0', 0, 0)),
								20 - TextUtils.lastIndexOf("", '0', 0, 0), decoded);
						message.append(((String) decoded[0]).intern()).append(valueFileSettings.comSettings.name());
						modulesObj.logger.log(ILogger.LogLevel.DEBUG, logTag, message.toString());
						return valueFileSettings;
					}
					default:
						break;
				}
				// A type ordinal with no case here raises UsageException. Only
				// ArrayIndexOutOfBoundsException is caught below, so this exception reaches the
				// caller.
				decoded = new Object[1];
				decodeString((ViewConfiguration.getFadingEdgeLength() >> 16) + 4039,
						(char) ((KeyEvent.getMaxKeyCode() >> 16) + 45002),
						25 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L), decoded);
				throw new UsageException(((String) decoded[0]).intern());
			}
		}
		catch(ArrayIndexOutOfBoundsException exp) {
			// Any reply too short for its file type, including an empty one where data[0] is
			// missing, ends up here. It is only logged, and the method then returns null rather
			// than throwing.
			decoded = new Object[1];
			decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 1160,
					(char) (60361 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
					19 - TextUtils.getCapsMode("", 0, 0), decoded);
			DebugLog.debug(((String) decoded[0]).intern());
		}
		// Reached only through the catch above. Callers must handle null, which means the reply
		// was truncated, not that the file is absent.
		return null;
	}

}
