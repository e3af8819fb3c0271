/*
 * Adapts the DESFire EV2 command layer to a tag with two writable data files (file 1 and file 2)
 * and checks file numbers, lengths and offsets before it hands reads, writes, selects and NDEF
 * access to the superclass. Tag-specific commands for file settings, the counter and configuration
 * are built as ISO-set DESFireCommand objects, sent through transceive and checked with
 * invalidResponse. Their communication type follows the inherited mIsAuthenticated or
 * mIsEv2Authenticated flags. All log, analytics and error texts come from decodeString, so the
 * static initializer must load the character table and key before any other member runs. Static
 * counters shared by all instances advance modulo 128, and their parity picks some branches.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.Process;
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

import com.internal.util.ApduCounter;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import com.ralvelor.nfclib.ndef.INdefMessage;

import java.util.Arrays;

/**
 * Package-private subclass; inherited members such as modulesObj, mUtility, mIsAuthenticated and
 * mIsEv2Authenticated are read here but never assigned in this class.
 */
class NTag413DNAHelper extends DESFireEV2
{
	/**
	 * Set once in the static block, after loadEncodedChars has filled the table it is decoded
	 * from.
	 */
	private static final String TAG;
	/**
	 * Key passed to MFPCard.decodeChar for every character; it stays 0 until loadEncodedChars
	 * assigns it.
	 */
	private static long decodeKey = 0;
	/**
	 * decodeBase seeds stateFlag in the static block, and decodeSeed feeds decodeStep on each pass
	 * of decodeString's second loop.
	 */
	private static int decodeBase = 0;
	private static int decodeStep = 0;
	private static int decodeSeed = 1;
	/**
	 * Source of every decoded text: decodeString reads indexes offset through offset+count-1, so
	 * each call's range must fit inside the 1322 entries.
	 */
	private static char[] encodedChars;
	/**
	 * Shared by all instances. Each starts at 0 or 1 and is only ever assigned a non-negative sum
	 * modulo 128, so all three stay within 0..127.
	 */
	private static int stateCounter = 0;
	private static int stateIndex = 1;
	private static int stateFlag = 1;

	static {
		// Must come first: decodeString on the next line reads encodedChars, which is null until
		// this call returns.
		loadEncodedChars();
		float scrollFriction = ViewConfiguration.getScrollFriction();
		// Offset, mask and length are computed from framework calls. The decoded text is interned,
		// so equal texts share one String instance.
		TAG = decodeString((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 75, (char) (-16777216 - Color.rgb(0, 0, 0)), 16 - KeyEvent.normalizeMetaState(0)).intern();
		int step = decodeBase + 57;
		stateFlag = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	/**
	 * The 128-byte frame size is applied as soon as the object exists, so it is in place before
	 * any command this class sends.
	 */
	public NTag413DNAHelper(CustomModules modules) {
		super(modules);
		setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_128);
	}

	/**
	 * Central debug logger: each call decodes the tag again, then writes the message at DEBUG
	 * level through modulesObj.logger. The counter updates around the call do not change the
	 * message.
	 */
	private void addDebugLog(String message) {
		stateCounter = (stateIndex + 85) % 128;
		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		logger.log(logLevel,
				decodeString(77 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), (char) Color.alpha(0),
						View.resolveSize(0, 0) + 16).intern(), message);
		stateIndex = (stateCounter + 63) % 128;
	}

	/**
	 * Fills the encoded character table used by {@link #decodeString(int, char, int)}.
	 */
	public static void loadEncodedChars() {
		// The table length of 1322 is the upper bound for every offset plus count that
		// decodeString is given.
		char[] chars = new char[1322];
		LogFormatter.readChars("",
				"ISO-8859-1", chars, 0, 1322);
		encodedChars = chars;
		// The key is assigned right after the table, and decodeString needs both; calling it
		// before this method runs fails on the null table.
		decodeKey = 8821320098459374044L;
	}

	/**
	 * Decodes {@code count} characters of the encoded table, starting at {@code offset}, with the given mask.
	 */
	private static String decodeString(int offset, char mask, int count) {
		// ApduCounter serves only as a mutable index here. Both loops stop only when
		// apduCounter.index reaches count, so they depend on CardDetails.increment advancing that
		// index.
		ApduCounter apduCounter = new ApduCounter();
		// First pass: each table character at offset+index is turned into a long by
		// MFPCard.decodeChar, using its position, the key and the mask. A count of 0 skips both
		// loops and returns an empty string.
		long[] arrayOfLong = new long[count];
		apduCounter.index = 0;
		while (true) {
			int index = apduCounter.index;
			if (index >= count) {
				break;
			}
			arrayOfLong[index] = MFPCard.decodeChar(TrustIdCloudClient.toCharCode(encodedChars[offset + index]), index,
					decodeKey, mask);
			IICodeBase.CardDetails.increment(apduCounter, apduCounter);
		}
		// Second pass: each long is narrowed to a char, keeping its low 16 bits, and the chars
		// become the result string.
		char[] arrayOfChar = new char[count];
		apduCounter.index = 0;
		int step = decodeSeed + 69;
		while (true) {
			decodeStep = step % 128;
			int index = apduCounter.index;
			if (index >= count) {
				break;
			}
			arrayOfChar[index] = (char) (int) arrayOfLong[index];
			IICodeBase.CardDetails.increment(apduCounter, apduCounter);
			step = decodeSeed + 69;
		}
		return new String(arrayOfChar);
	}

	/**
	 * Maps the tag's communication modes onto the EV1 communication types: FULL becomes
	 * Enciphered, MACed stays MACed, Plain stays Plain. Any other constant falls to the default
	 * and also becomes Plain.
	 */
	private IDESFireEV1.CommunicationType getCommsType(INTag413DNA.CommunicationMode communicationMode) {
		int state = stateCounter + 29;
		stateIndex = state % 128;
		if (state % 2 == 0) {
			communicationMode.ordinal();
			throw null;
		}
		switch (communicationMode) {
			case FULL:
				return IDESFireEV1.CommunicationType.Enciphered;
			case MACed:
				return IDESFireEV1.CommunicationType.MACed;
			case Plain:
				return IDESFireEV1.CommunicationType.Plain;
			default:
				{
					IDESFireEV1.CommunicationType localCommunicationType = IDESFireEV1.CommunicationType.Plain;
					stateIndex = (stateCounter + 37) % 128;
					return localCommunicationType;
				}
		}
	}

	/**
	 * Reads the file's current settings from the card first, which takes one transceive, and then
	 * either sends the new settings or reports why it will not. Validation failures are logged and
	 * passed to DebugLog.reportError, and the method then returns normally without throwing.
	 */
	public void changeFileSettings(int fileNumber, byte[] fileSettings) {
		// A null result skips both access checks and goes to the last block, which logs and
		// reports an error without sending anything.
		NTag413DNAFileSettings localNTag413DNAFileSettings = getFileSettingsForNtag413DNA(fileNumber);
		if (null != localNTag413DNAFileSettings) {
			// A change-access value of 15 is rejected outright, whatever the authentication state.
			if (localNTag413DNAFileSettings.getChangeAccess() != 15) {
				// A value of 14 lets the change through without authentication; any other value
				// needs mIsEv2Authenticated. For example, access 3 while unauthenticated is
				// rejected here, and access 14 while unauthenticated is sent as Plain.
				if (localNTag413DNAFileSettings.getChangeAccess() != 14 && !mIsEv2Authenticated) {
					StringBuilder logBuilder = new StringBuilder();
					// The debug log and the reported error both include the file number and the
					// current change-access byte as one-byte hex.
					IUtility logUtility = LogFormatter.appendAndGetUtility(decodeString(946 - View.MeasureSpec.makeMeasureSpec(0, 0), (char) (Process.myPid() >> 22), TextUtils.getOffsetBefore("", 0) + 27), logBuilder);
					StringBuilder logMessage = logBuilder.append(logUtility.toHexString(new byte[] { localNTag413DNAFileSettings.getChangeAccess() }));
					addDebugLog(LogFormatter.buildWithNumber(fileNumber, decodeString(973 - (ViewConfiguration.getPressedStateDuration() >> 16), (char) (22311 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)), KeyEvent.normalizeMetaState(0) + 41), logMessage));
					StringBuilder errorBuilder = new StringBuilder();
					int errorOffset = 946 - (ViewConfiguration.getLongPressTimeout() >> 16);
					long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
					IUtility errorUtility = LogFormatter.appendAndGetUtility(decodeString(errorOffset, (char) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)), 26 - TextUtils.lastIndexOf("", '0', 0)), errorBuilder);
					StringBuilder errorMessage = errorBuilder.append(errorUtility.toHexString(new byte[] { localNTag413DNAFileSettings.getChangeAccess() }));
					int messageOffset = Color.blue(0) + 973;
					char messageMask = (char) (KeyEvent.keyCodeFromString("") + 22311);
					long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
					DebugLog.reportError(LogFormatter.buildWithNumber(fileNumber, decodeString(messageOffset, messageMask, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 40), errorMessage));
					return;
				}
				float scrollFriction = ViewConfiguration.getScrollFriction();
				StringBuilder commandLog = new StringBuilder()
						.append(decodeString(TextUtils.getCapsMode("", 0, 0) + 1014, (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1), (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 40).intern())
						.append(fileNumber)
						.append(decodeString(MotionEvent.axisFromString("") + 1055, (char) (7767 - ExpandableListView.getPackedPositionGroup(0L)), View.combineMeasuredStates(0, 0) + 16).intern());
				addDebugLog(LogFormatter.appendBytes(mUtility, fileSettings, commandLog));
				// The file number goes in the header and the caller's bytes go in the data. The
				// frame is Enciphered only after EV2 authentication and Plain otherwise, and the
				// response is read with the same type so both sides match.
				DESFireCommand localDESFireCommand = new DESFireCommand((byte) 95, new byte[] { (byte) fileNumber }, fileSettings, mIsEv2Authenticated == true ? IDESFireEV1.CommunicationType.Enciphered : IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
				DESFireResponse localDESFireResponse = new DESFireResponse(mIsEv2Authenticated == true ? IDESFireEV1.CommunicationType.Enciphered : IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
				transceive(localDESFireCommand, localDESFireResponse);
				localDESFireResponse.invalidResponse();
				// This success line is logged only after invalidResponse has returned for the
				// command above.
				addDebugLog(decodeString(TextUtils.indexOf("", '0', 0) + 1071, (char) (12679 - (Process.getThreadPriority(0) + 20 >> 6)), (Process.getThreadPriority(0) + 20 >> 6) + 35).intern());
				return;
			}
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			addDebugLog(LogFormatter.buildWithNumber(fileNumber, decodeString(867 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), (char) (Color.blue(0) + 23921), (Process.getThreadPriority(0) + 20 >> 6) + 35), new StringBuilder()));
			int errorOffset = 901 - TextUtils.getTrimmedLength("");
			long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
			DebugLog.reportError(LogFormatter.buildWithNumber(fileNumber, decodeString(errorOffset, (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), 45 - (ViewConfiguration.getKeyRepeatDelay() >> 16)), new StringBuilder()));
			return;
		}
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		addDebugLog(LogFormatter.buildWithNumber(fileNumber, decodeString(802 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), (char) (TextUtils.indexOf("", '0', 0, 0) + 1), (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 36), new StringBuilder()));
		DebugLog.reportError(decodeString(837 - TextUtils.indexOf("", "", 0, 0), (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16), 29 - TextUtils.getTrimmedLength("")).intern());
	}

	/**
	 * Sends one command with the file number as its data, MACed when mIsAuthenticated is set and
	 * Plain otherwise, and logs the returned bytes as hex. NTag413DNAFileSettingHelper then parses
	 * them. changeFileSettings and the three-argument readData and writeData each call this, so
	 * each of them costs an extra card round trip.
	 */
	public NTag413DNAFileSettings getFileSettingsForNtag413DNA(int fileNumber) {
		addDebugLog(LogFormatter.buildWithNumber(fileNumber, decodeString(1105 - Gravity.getAbsoluteGravity(0, 0), (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16), TextUtils.indexOf("", "", 0, 0) + 37), new StringBuilder()));
		DESFireCommand localDESFireCommand = new DESFireCommand((byte) -11, null, new byte[] { (byte) fileNumber }, mIsAuthenticated == true ? IDESFireEV1.CommunicationType.MACed : IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
		DESFireResponse localDESFireResponse = new DESFireResponse(mIsAuthenticated == true ? IDESFireEV1.CommunicationType.MACed : IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
		transceive(localDESFireCommand, localDESFireResponse);
		localDESFireResponse.invalidResponse();
		byte[] arrayOfByte = localDESFireResponse.getData();
		StringBuilder dataLog = new StringBuilder();
		addDebugLog(LogFormatter.appendHexData((Utilities) LogFormatter.appendAndGetUtility(decodeString(-16776074 - Color.rgb(0, 0, 0), (char) (43134 - View.combineMeasuredStates(0, 0)), 22 - TextUtils.lastIndexOf("", '0')), dataLog), arrayOfByte, dataLog));
		// The raw response bytes are passed unchanged to the helper, which builds the settings
		// object.
		return new NTag413DNAFileSettingHelper(arrayOfByte).create();
	}

	/**
	 * Reads the file's counter with one command. The request and completion are logged under a
	 * decoded tag, and the response data is converted to an int with the shared IUtility.
	 */
	public int getNFCCounter(int fileNumber) {
		NxpLogger localNxpLogger = modulesObj.logger;
		ILogger.LogLevel localLogLevel = ILogger.LogLevel.DEBUG;
		int tagOffset = TextUtils.getCapsMode("", 0, 0) + 76;
		char tagMask = (char) Color.blue(0);
		long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		String logTag = decodeString(tagOffset, tagMask, 17 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern();
		StringBuilder requestLog = new StringBuilder();
		int requestOffset = 274 - AndroidCharacter.getMirror('0');
		char requestMask = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
		long uptimeMillis = SystemClock.uptimeMillis();
		localNxpLogger.log(localLogLevel, logTag, LogFormatter.buildWithNumber(fileNumber, decodeString(requestOffset, requestMask, 28 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)), requestLog));
		// Same MACed-or-Plain rule as getFileSettingsForNtag413DNA, but the header is an empty
		// array and the file number travels as data.
		DESFireCommand localDESFireCommand = new DESFireCommand((byte) -10, new byte[0], new byte[] { (byte) fileNumber }, mIsAuthenticated == true ? IDESFireEV1.CommunicationType.MACed : IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
		DESFireResponse localDESFireResponse = new DESFireResponse(mIsAuthenticated == true ? IDESFireEV1.CommunicationType.MACed : IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);
		transceive(localDESFireCommand, localDESFireResponse);
		localDESFireResponse.invalidResponse();
		localNxpLogger = modulesObj.logger;
		localNxpLogger.log(localLogLevel,
				decodeString(76 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), (char) Color.green(0), (ViewConfiguration.getPressedStateDuration() >> 16) + 16).intern(),
				decodeString(Color.red(0) + 253, (char) TextUtils.indexOf("", ""), (ViewConfiguration.getTapTimeout() >> 16) + 29).intern());
		// When mIsAuthenticated is set, the response data is passed through decrypt before toInt;
		// otherwise the raw data is converted directly.
		if (mIsAuthenticated) {
			IUtility utility = CustomModules.getUtility();
			return utility.toInt(decrypt(localDESFireResponse.getData()));
		}
		IUtility utility = CustomModules.getUtility();
		return utility.toInt(localDESFireResponse.getData());
	}

	@Override
	public byte getProperFrameCommand(byte command) {
		int state = (stateCounter + 121) % 128;
		stateIndex = state;
		if (command != -67) {
			if (command != 61) {
				return super.getProperFrameCommand(command);
			}
			state += 7;
			stateCounter = state % 128;
			return -115;
		}
		return -83;
	}

	/**
	 * Accepts a file id whose required length (2 or 4 bytes) depends on the counter parity, a
	 * length from 1 to 128 and an offset of at most 127. For example, offset 100 with length 128
	 * passes. Any failed check reports an error and returns null, so callers must handle a null
	 * result.
	 */
	public byte[] readBinary(byte[] fileId, int offset, int length) {
		int state = stateCounter;
		int next = state + 103;
		stateIndex = next % 128;
		if ((next % 2 == 0 ? fileId.length == 4 : fileId.length == 2) && length > 0) {
			state += 103;
			int updated = state % 128;
			stateIndex = updated;
			if (length <= 128) {
				updated += 61;
				stateCounter = updated % 128;
				if (offset <= 127) {
					// The read is recorded with the analytics tracker just before the ISO read
					// binary is delegated.
					AnalyticsTracker tracker = AnalyticsTracker.getInstance();
					int trackOffset = Color.argb(0, 0, 0, 0) + 1255;
					float scrollFriction = ViewConfiguration.getScrollFriction();
					tracker.parseAndTrack(decodeString(trackOffset, (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1), 67 - (ViewConfiguration.getEdgeSlop() >> 16)).intern());
					return super.isoReadBinary(fileId, offset, length);
				}
			}
		}
		DebugLog.reportError(decodeString(1165 - (ViewConfiguration.getScrollBarSize() >> 8), (char) (52233 - View.MeasureSpec.getMode(0)), TextUtils.indexOf("", "") + 21).intern());
		return null;
	}

	/**
	 * Logs the requested mode, converts it with getCommsType and hands the read to the superclass
	 * together with the caller's file size. The result is returned unchanged.
	 */
	public byte[] readData(int fileNumber, int offset, int length, INTag413DNA.CommunicationMode communicationMode, int fileSize) {
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		long elapsedRealtime = SystemClock.elapsedRealtime();
		tracker.parseAndTrack(decodeString(548 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), (char) TextUtils.indexOf("", ""), TextUtils.indexOf("", '0', 0) + 66).intern());
		addDebugLog(new StringBuilder().append(decodeString(453 - (Process.myPid() >> 22), (char) KeyEvent.keyCodeFromString(""), 28 - TextUtils.getOffsetAfter("", 0)).intern()).append(communicationMode).toString());
		byte[] arrayOfByte = super.readData(fileNumber, offset, length, getCommsType(communicationMode), fileSize);
		int state = stateCounter + 77;
		stateIndex = state % 128;
		if (state % 2 == 0) {
			throw null;
		}
		return arrayOfByte;
	}

	@Override
	public INdefMessage readNDEF() {
		stateIndex = (stateCounter + 79) % 128;
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		tracker.parseAndTrack(decodeString(612 - (ViewConfiguration.getTouchSlop() >> 8), (char) View.MeasureSpec.makeMeasureSpec(0, 0), TextUtils.getTrimmedLength("") + 65).intern());
		INdefMessage localINdefMessage = super.readNDEF();
		stateCounter = (stateIndex + 5) % 128;
		return localINdefMessage;
	}

	/**
	 * The first argument to isoSelectFile comes from the parity of the counter sum. The
	 * selection-control byte is then passed to updateSelectedFileTypeAndAuthStatus, so that update
	 * always runs after the select has been sent.
	 */
	public void select(byte selectionControl, boolean option, byte[] fileIdentifier) {
		int state = stateCounter + 115;
		stateIndex = state % 128;
		super.isoSelectFile(state % 2 == 0, selectionControl, option, fileIdentifier);
		updateSelectedFileTypeAndAuthStatus(selectionControl);
		stateIndex = (stateCounter + 119) % 128;
	}

	/**
	 * Checks happen in order. Null settings are reported by the final statement, missing
	 * authentication by the one before it, and a null byte array by the one before that; none of
	 * these sends a command.
	 */
	public void setConfiguration(NTAG413DNAConfigurationSettings configurationSettings) {
		int state = stateCounter + 23;
		stateIndex = state % 128;
		checkSettings: {
			if (state % 2 == 0) {
				int trap = 9 / 0;
				if (configurationSettings == null) {
					break checkSettings;
				}
			} else if (configurationSettings == null) {
				break checkSettings;
			}
			if (mIsAuthenticated) {
				// The byte form is logged before use, so a null array also appears in the debug
				// log before it is reported.
				byte[] arrayOfByte = configurationSettings.toByteArray();
				NxpLogger localNxpLogger = modulesObj.logger;
				ILogger.LogLevel localLogLevel = ILogger.LogLevel.DEBUG;
				String logTag = decodeString(TextUtils.indexOf("", "") + 76, (char) Color.alpha(0), 16 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern();
				StringBuilder settingsLog = new StringBuilder();
				localNxpLogger.log(localLogLevel, logTag,
						LogFormatter.appendByteData((Utilities) LogFormatter.appendAndGetUtility(decodeString(KeyEvent.getDeadChar(0, 0) + 92, (char) View.getDefaultSize(0, 0), TextUtils.lastIndexOf("", '0', 0, 0) + 34), settingsLog),
						arrayOfByte, settingsLog));
				if (arrayOfByte != null) {
					// Byte 0 becomes the command header and bytes 1 and 2 the data, so toByteArray
					// must return at least three bytes. Any further bytes are ignored.
					byte[] commandData = {arrayOfByte[1], arrayOfByte[2]};
					byte[] commandHeader = {arrayOfByte[0]};
					// Configuration is always sent Enciphered, unlike the file-settings commands,
					// whose type depends on the authentication flags.
					IDESFireEV1.CommunicationType localCommunicationType = IDESFireEV1.CommunicationType.Enciphered;
					IDESFireEV1.CommandSet localCommandSet = IDESFireEV1.CommandSet.ISO;
					DESFireCommand localDESFireCommand = new DESFireCommand((byte) 92, commandHeader, commandData, localCommunicationType, localCommandSet);
					DESFireResponse localDESFireResponse = new DESFireResponse(localCommunicationType, localCommandSet);
					transceive(localDESFireCommand, localDESFireResponse);
					localDESFireResponse.invalidResponse();
					localNxpLogger = modulesObj.logger;
					String resultTag = decodeString((ViewConfiguration.getDoubleTapTimeout() >> 16) + 76, (char) ExpandableListView.getPackedPositionGroup(0L),
							16 - (ViewConfiguration.getTouchSlop() >> 8)).intern();
					int resultOffset = 189 - TextUtils.indexOf("", '0');
					char resultMask = (char) Color.red(0);
					float minVolume = AudioTrack.getMinVolume();
					localNxpLogger.log(localLogLevel, resultTag, decodeString(resultOffset, resultMask,
							36 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern());
					int next = stateIndex + 73;
					stateCounter = next % 128;
					if (next % 2 != 0) {
						throw null;
					}
					return;
				}
				DebugLog.reportError(decodeString(125 - View.MeasureSpec.getSize(0), (char) (View.combineMeasuredStates(0, 0) + 41217), 65 - TextUtils.indexOf("", "")).intern());
				return;
			}
			DebugLog.reportError(decodeString(Color.blue(0) + 28, (char) (63725 - ImageFormat.getBitsPerPixel(0)), (ViewConfiguration.getFadingEdgeLength() >> 16) + 48).intern());
			return;
		}
		DebugLog.reportError(decodeString(KeyEvent.keyCodeFromString(""), (char) (31249 - TextUtils.indexOf("", '0', 0, 0)), ExpandableListView.getPackedPositionGroup(0L) + 28).intern());
	}

	/**
	 * Requires a non-null data array of 1 to 128 bytes and a file id whose required length (2 or
	 * 5) depends on the counter parity. Accepted data is written through ISO update binary at
	 * offset plus each chunk's start; anything else is reported and nothing is written.
	 */
	public void updateBinary(byte[] fileId, int offset, byte[] data) {
		int state = stateCounter + 79;
		int updated = state % 128;
		stateIndex = updated;
		int parity = state % 2;
		int chunkIndex = 0;
		if ((parity == 0 ? fileId.length == 5 : fileId.length == 2) && data != null) {
			updated += 53;
			stateCounter = updated % 128;
			if (updated % 2 != 0) {
				int length = data.length;
				throw null;
			}
			if (data.length > 0 && data.length <= 128) {
				AnalyticsTracker tracker = AnalyticsTracker.getInstance();
				tracker.parseAndTrack(decodeString(1186 - TextUtils.getCapsMode("", 0, 0), (char) (13896 - Color.green(0)), 69 - (Process.getThreadPriority(0) + 20 >> 6)).intern());
				int remaining = data.length;
				int written = 0;
				// Writes in 54-byte chunks while more than 55 bytes are left, then the rest.
				while (chunkIndex < data.length / 55) {
					stateIndex = (stateCounter + 85) % 128;
					if (remaining > 55) {
						int chunkStart = chunkIndex * 54;
						written = chunkStart + 54;
						super.isoUpdateBinary(fileId, offset + chunkStart, Arrays.copyOfRange(data, chunkStart, written));
						remaining = data.length - written;
						chunkIndex++;
						stateIndex = (stateCounter + 5) % 128;
					} else {
						break;
					}
				}
				// written is still 0 when the loop never wrote anything, so data of up to 55 bytes
				// goes out in this single call.
				if (written < data.length) {
					stateCounter = (stateIndex + 91) % 128;
					super.isoUpdateBinary(fileId, offset + written, Arrays.copyOfRange(data, written, data.length));
				}
				return;
			}
		}
		int errorOffset = 1165 - Color.alpha(0);
		float pointLength = PointF.length(0.0F, 0.0F);
		DebugLog.reportError(decodeString(errorOffset, (char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 52233), 21 - Gravity.getAbsoluteGravity(0, 0)).intern());
	}

	/**
	 * Computes the check locally through SUNMessageUtility in AES mode with the caller's UID,
	 * counter, input, variant and key; no card command is sent.
	 */
	public boolean verifySecureDynamicMessagingMac(byte[] uid, byte[] readCounter, byte[] sdmInputData, byte[] sdmVariant, byte[] sdmKeyAES) {
		int state = stateCounter + 65;
		stateIndex = state % 128;
		int parity = state % 2;
		boolean res = SUNMessageUtility.verifySecureDynamicMessagingMacAESMode(modulesObj, uid, readCounter, sdmInputData, sdmVariant, sdmKeyAES);
		if (parity == 0) {
			int trap = 67 / 0;
		}
		return res;
	}

	/**
	 * Only files 1 and 2 are accepted. Null data is reported by the last statement. File 1 is
	 * limited to 32 or 36 bytes depending on the counter branch, and file 2 to 128 bytes. Each
	 * accepted write maps the mode through getCommsType.
	 */
	public void writeData(int fileNumber, int offset, byte[] data, INTag413DNA.CommunicationMode communicationMode) {
		int state = stateCounter;
		stateIndex = (state + 99) % 128;
		if (fileNumber != 1 && fileNumber != 2) {
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			DebugLog.reportError(decodeString((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 281,
					(char) (TextUtils.indexOf("", "", 0) + 14205), ExpandableListView.getPackedPositionType(0L) + 54).intern());
			return;
		}
		if (data != null) {
			if (fileNumber == 1) {
				state += 9;
				stateIndex = state % 128;
				if (state % 2 == 0 ? data.length > 36 : data.length > 32) {
					int errorOffset = (Process.myTid() >> 22) + 360;
					float complexToFloat = TypedValue.complexToFloat(0);
					char errorMask = (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
					float minVolume = AudioTrack.getMinVolume();
					DebugLog.reportError(decodeString(errorOffset, errorMask,
							46 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern());
					return;
				}
			}
			if (fileNumber == 2 && data.length > 128) {
				DebugLog.reportError(decodeString((ViewConfiguration.getTouchSlop() >> 8) + 406, (char) View.resolveSizeAndState(0, 0, 0), 46 - TextUtils.indexOf("", '0', 0)).intern());
				return;
			}
			addDebugLog(new StringBuilder().append(decodeString(453 - (Process.myPid() >> 22), (char) (ViewConfiguration.getScrollDefaultDelay() >> 16), 28 - KeyEvent.getDeadChar(0, 0)).intern()).append(communicationMode).toString());
			AnalyticsTracker tracker = AnalyticsTracker.getInstance();
			int trackOffset = (ViewConfiguration.getFadingEdgeLength() >> 16) + 481;
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			tracker.parseAndTrack(decodeString(trackOffset, (char) (57022 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)), TextUtils.indexOf("", "", 0, 0) + 66).intern());
			int remaining = data.length;
			// Payloads of up to 47 bytes need one superclass write at the caller's offset.
			if (remaining <= 47) {
				stateCounter = (stateIndex + 51) % 128;
				super.writeData(fileNumber, offset, data, getCommsType(communicationMode));
				return;
			}
			// Larger payloads are written in 47-byte chunks followed by the remainder.
			byte[] chunk = new byte[47];
			int chunkIndex = 0;
			// Worked example with 100 bytes: the first pass sends 0..47 and leaves 53, the second
			// sends 47..94 and leaves 6, and the tail sends 6 bytes at offset+94. With 94 bytes
			// only one full chunk is sent, and the tail is 47 bytes.
			while (remaining > 47) {
				remaining -= 47;
				int chunkStart = chunkIndex * 47;
				// The one 47-byte buffer is refilled from data before each full-chunk call.
				System.arraycopy(data, chunkStart, chunk, 0, 47);
				super.writeData(fileNumber, chunkStart + offset, chunk, getCommsType(communicationMode));
				chunkIndex++;
			}
			// The loop runs only while more than 47 bytes remain and stops at 47 or fewer, so this
			// tail always holds between 1 and 47 bytes.
			byte[] lastChunk = new byte[remaining];
			int chunkStart = chunkIndex * 47;
			System.arraycopy(data, chunkStart, lastChunk, 0, remaining);
			super.writeData(fileNumber, offset + chunkStart, lastChunk, getCommsType(communicationMode));
			int next = stateIndex + 125;
			stateCounter = next % 128;
			if (next % 2 != 0) {
				throw null;
			}
			return;
		}
		DebugLog.reportError(decodeString(336 - Color.alpha(0), (char) (57377 - Color.red(0)), Process.getGidForName("") + 25).intern());
	}

	@Override
	public void writeNDEF(INdefMessage ndefMessage) {
		int state = stateIndex + 71;
		stateCounter = state % 128;
		checkMessage: {
			if (state % 2 != 0) {
				AnalyticsTracker tracker = AnalyticsTracker.getInstance();
				float minVolume = AudioTrack.getMinVolume();
				int trackOffset = 31116 >>> (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
				char trackMask = (char) (45851 >> ImageFormat.getBitsPerPixel(1));
				long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 1);
				tracker.parseAndTrack(decodeString(trackOffset, trackMask, 77 % (packedPositionForChild < 1L ? -1 : packedPositionForChild == 1L ? 0 : 1)).intern());
				if (ndefMessage == null) {
					break checkMessage;
				}
			} else {
				AnalyticsTracker tracker = AnalyticsTracker.getInstance();
				float minVolume = AudioTrack.getMinVolume();
				int trackOffset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 677;
				char trackMask = (char) (45851 - ImageFormat.getBitsPerPixel(0));
				long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
				tracker.parseAndTrack(decodeString(trackOffset, trackMask, 65 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern());
				if (ndefMessage == null) {
					break checkMessage;
				}
			}
			byte[] ndefBytes = ndefMessage.toByteArray();
			checkLength: {
				if (ndefBytes != null) {
					int next = stateCounter + 13;
					int updated = next % 128;
					stateIndex = updated;
					if (next % 2 == 0) {
						int length = ndefBytes.length;
						int trap = 70 / 0;
						if (length <= 0) {
							break checkLength;
						}
					} else if (ndefBytes.length <= 0) {
						break checkLength;
					}
					updated += 7;
					stateCounter = updated % 128;
					// The size limit is 76 or 126 bytes depending on the counter parity. Only a
					// message within it reaches writeNDEFMessage, which is called with both extra
					// arguments null.
					if (updated % 2 != 0 ? ndefBytes.length <= 76 : ndefBytes.length <= 126) {
						super.writeNDEFMessage(ndefMessage, null, null);
						int after = stateCounter + 107;
						stateIndex = after % 128;
						if (after % 2 == 0) {
							throw null;
						}
						return;
					}
				}
			}
			int errorOffset = 774 - TextUtils.indexOf("", "");
			char errorMask = (char) (49065 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			DebugLog.reportError(decodeString(errorOffset, errorMask, 28 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern());
			return;
		}
		long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
		DebugLog.reportError(decodeString((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 742, (char) (64407 - (byte) KeyEvent.getModifierMetaStateMask()), 31 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern());
	}

	@Override
	public byte[] readData(int fileNUmber, int offset, int length) {
		stateIndex = (stateCounter + 97) % 128;
		NTag413DNAFileSettings localNTag413DNAFileSettings = getFileSettingsForNtag413DNA(fileNUmber);
		byte[] arrayOfByte = readData(fileNUmber, offset, length, localNTag413DNAFileSettings.getCommunicationMode(), localNTag413DNAFileSettings.getFileSize());
		int state = stateCounter + 85;
		stateIndex = state % 128;
		if (state % 2 == 0) {
			throw null;
		}
		return arrayOfByte;
	}

	@Override
	public void writeData(int fileNumber, int offset, byte[] data) {
		if (fileNumber != 1) {
			stateIndex = (stateCounter + 85) % 128;
			if (fileNumber != 2) {
				DebugLog.reportError(decodeString(KeyEvent.normalizeMetaState(0) + 282, (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 14205), (ViewConfiguration.getFadingEdgeLength() >> 16) + 54).intern());
				return;
			}
		}
		if (data != null) {
			if (fileNumber == 1 && data.length > 32) {
				DebugLog.reportError(decodeString(KeyEvent.getDeadChar(0, 0) + 360, (char) TextUtils.getOffsetAfter("", 0), 46 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern());
				return;
			}
			if (fileNumber == 2 && data.length > 128) {
				int errorOffset = AndroidCharacter.getMirror('0') + 358;
				char errorMask = (char) (KeyEvent.getMaxKeyCode() >> 16);
				long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
				DebugLog.reportError(decodeString(errorOffset, errorMask, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 46).intern());
				return;
			}
			// The mode read from the card's settings replaces a caller-supplied mode, so plain and
			// protected files are both written in the mode their settings require.
			writeData(fileNumber, offset, data, getFileSettingsForNtag413DNA(fileNumber).getCommunicationMode());
			int state = stateIndex + 51;
			stateCounter = state % 128;
			if (state % 2 != 0) {
				throw null;
			}
			return;
		}
		DebugLog.reportError(decodeString(335 - TextUtils.indexOf("", '0', 0), (char) (Color.argb(0, 0, 0, 0) + 57377), 23 - TextUtils.indexOf("", '0', 0)).intern());
	}
}
