package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

import unnamed.StringBuilders;

/**
 * Per-card session state: session key, IV, selected application and ISO file type, and whether a
 * successful authentication is in force.
 */
class DESFireEV1 implements IDESFireEV1{

	/**
	 * decode and getReader are static, so all instances share them; every update takes a value
	 * modulo 128, keeping both in 0..127, and selectApplication throws depending on their parity.
	 */
	private static int decode;
	private static int getReader;
	IKeyData sessionKey = null;
	DESFireConstants.SELECTED_ISO_FILE_TYPE mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
	/**
	 * Starts at -1; selectApplication stores the new number only after the card accepts the
	 * select.
	 */
	int mSelectedApplication = -1;
	boolean isPICCMasterApplicationSelected = false;
	byte[] mIV = null;
	boolean mIsAuthenticated = false;
	final CustomModules modulesObj;
	final IUtility mUtility;

	@Override
	public byte[] readRecords(int fileNo, int recNo, int noOfRec, int recSize,
			CommunicationType commType, int nLength) {

		try {

			// Parameters are checked before anything is logged or sent.
			verifyReadRecordsParameters(fileNo, recNo, noOfRec);

			NxpLogger nxpLog = modulesObj.logger;
			ILogger.LogLevel lp = ILogger.LogLevel.DEBUG;
			Object[] tagOut = new Object[1];
			// Log labels come from decodeString through a one-element out array and are interned
			// before use.
			decodeString(78 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
					(char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
					10 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), tagOut);
			String tag = ((String) tagOut[0]).intern();

			long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			Object[] fileNoOut = new Object[1];
			decodeString(6726 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1),
					(char) (1018 - View.resolveSize(0, 0)),
					33 - TextUtils.indexOf("", "", 0), fileNoOut);
			String fileNoLabel = ((String) fileNoOut[0]).intern();

			long uptime = SystemClock.uptimeMillis();
			int recNoOffset = 6759 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
			float minVolume = AudioTrack.getMinVolume();
			Object[] recNoOut = new Object[1];
			decodeString(recNoOffset,
					(char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
					16 - (ViewConfiguration.getScrollBarSize() >> 8), recNoOut);
			String recNoLabel = ((String) recNoOut[0]).intern();

			Object[] noOfRecOut = new Object[1];
			decodeString(6773 - TextUtils.indexOf("", '0', 0),
					(char) (32048 - View.MeasureSpec.makeMeasureSpec(0, 0)),
					View.MeasureSpec.getMode(0) + 14, noOfRecOut);
			String noOfRecLabel = ((String) noOfRecOut[0]).intern();

			float scrollFriction = ViewConfiguration.getScrollFriction();
			Object[] recSizeOut = new Object[1];
			decodeString((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 6787,
					(char) (17493 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
					TextUtils.indexOf("", '0', 0) + 14, recSizeOut);
			String recSizeLabel = ((String) recSizeOut[0]).intern();

			Object[] commTypeOut = new Object[1];
			decodeString(5059 - View.resolveSizeAndState(0, 0, 0),
					(char) TextUtils.getCapsMode("", 0, 0),
					19 - TextUtils.indexOf("", '0'), commTypeOut);
			String commTypeLabel = ((String) commTypeOut[0]).intern();

			long threadTime = SystemClock.currentThreadTimeMillis();
			int nLengthOffset = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 6800;
			char nLengthKey = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
			long cpuTime = android.os.Process.getElapsedCpuTime();
			Object[] nLengthOut = new Object[1];
			decodeString(nLengthOffset, nLengthKey,
					13 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1), nLengthOut);

			nxpLog.log(lp, tag, new StringBuilder().append(fileNoLabel).append(fileNo)
					.append(recNoLabel).append(recNo)
					.append(noOfRecLabel).append(noOfRec)
					.append(recSizeLabel).append(recSize)
					.append(commTypeLabel).append(commType.name())
					.append(((String) nLengthOut[0]).intern()).append(nLength).toString());

			byte command = (byte) 0xBB;
			command = getProperFrameCommand(command);

			// Payload is 7 bytes: the file number as one byte, then recNo and noOfRec as 3 bytes
			// each.
			byte[] parameters=((Utilities)CustomModules.getUtility()).concat(new byte[][]{{(byte) fileNo},mUtility.intToBytes(recNo, 3),mUtility.intToBytes(noOfRec, 3)});
			// The command may be framed with a different communication type than the caller's; the
			// response below is still built with the caller's commType.
			CommunicationType cmdCommType = getCommunicationTypeForReadDataAndRecordsCommands(commType);

			CommandSet cmdSet = getCommandSet();

			DESFireCommand desFireCmd = new DESFireCommand(command,
					parameters, cmdCommType, cmdSet);

			if (recNo == 0) {
				decode = (getReader + 13) % 128;
			}

			// Expected command length: both zero reads everything, so the whole nLength; noOfRec
			// zero alone reads from recNo to the end, e.g. nLength 100, recNo 2, recSize 10 gives
			// 80; otherwise noOfRec * recSize, e.g. 3 * 16 = 48.
			if ((recNo == 0) && (noOfRec == 0)) {
				desFireCmd.setExpectedDataLength(nLength);
			} else {
				if (noOfRec == 0) {
					getReader = (decode + 97) % 128;
					desFireCmd.setExpectedDataLength(nLength - (recNo * recSize));
				} else
					desFireCmd.setExpectedDataLength(noOfRec * recSize);
			}

			CommandSet cmdSet1 = getCommandSet();
			DESFireResponse desFireResp = new DESFireResponse(commType, cmdSet1);

			// For the read-everything case the response expects length 0 with padding stripped,
			// while the command above was given nLength; the read-to-end case strips padding too.
			if ((recNo == 0) && (noOfRec == 0)) {
				getReader = (decode + 69) % 128;
				desFireResp.setExpectedDataLength(0);
				desFireResp.paddingMethod = ICryptoGram.PaddingMethod.STRIP_PADDING;
			} else if (noOfRec == 0) {
				getReader = (decode + 39) % 128;
				desFireResp.setExpectedDataLength(nLength - (recNo * recSize));
				desFireResp.paddingMethod = ICryptoGram.PaddingMethod.STRIP_PADDING;
			} else {
				desFireResp.setExpectedDataLength(noOfRec * recSize);
			}

			transceive(desFireCmd, desFireResp);

			// The response is checked before its data is read and logged.
			desFireResp.invalidResponse();

			byte [] result =desFireResp.getData();

			NxpLogger resultLog = modulesObj.logger;
			float friction = ViewConfiguration.getScrollFriction();
			int resultTagOffset = 79 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1);
			char resultTagKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
			float resultMinVolume = AudioTrack.getMinVolume();
			Object[] resultTagOut = new Object[1];
			decodeString(resultTagOffset, resultTagKey,
					(resultMinVolume > 0.0F ? 1 : resultMinVolume == 0.0F ? 0 : -1) + 10, resultTagOut);
			String resultTag = ((String) resultTagOut[0]).intern();

			int dataOffset = View.MeasureSpec.makeMeasureSpec(0, 0) + 6813;
			char dataKey = (char) (3254 - TextUtils.indexOf("", '0', 0, 0));
			long resultThreadTime = SystemClock.currentThreadTimeMillis();
			Object[] dataOut = new Object[1];
			decodeString(dataOffset, dataKey,
					(resultThreadTime < -1L ? -1 : resultThreadTime == -1L ? 0 : 1) + 19, dataOut);
			resultLog.log(lp, resultTag, new StringBuilder().append(((String) dataOut[0]).intern())
					.append(mUtility.toHexString(result)).toString());

			return result;

		}catch (ArrayIndexOutOfBoundsException arrExp) {
			Object[] msgOut = new Object[1];
			decodeString(1160 - TextUtils.getCapsMode("", 0, 0),
					(char) (60361 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
					19 - TextUtils.indexOf("", "", 0), msgOut);
			DebugLog.d(((String) msgOut[0]).intern());
		}

		return null;
	}

	/**
	 * Executes the select application command.
	 * @param applicationNumber application id, at most three bytes
	 */
	@Override
	public void selectApplication(int applicationNumber) {

		// When decode is odd, decode + 79 is even and the method throws NullPointerException
		// before any argument check; with decode 0 it continues and getReader becomes 79.
		int entryState = decode + 79;
		getReader = entryState % 128;
		if (entryState % 2 == 0) {
			throw null;
		}

		try {
			// 16777215 is the largest 3-byte value, the width the id is sent in; larger ids raise
			// UsageException.
			if(applicationNumber > 16777215){
				long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
				Object[] msgOut = new Object[1];
				decodeString(Color.green(0) + 2807,
						(char) (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1),
						45 - TextUtils.indexOf("", '0', 0), msgOut);
				String msg = ((String) msgOut[0]).intern();
				throw new UsageException(msg);
			}

			// IV is reset to 8 zero bytes and the auth type set to Native before the select is
			// sent.
			mIV = new byte[8];
			setCurrentAuth(AuthType.Native);

			NxpLogger nxpLog=modulesObj.logger;
			ILogger.LogLevel lp = ILogger.LogLevel.DEBUG;
			int tagOffset = KeyEvent.getDeadChar(0, 0) + 78;
			long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
			Object[] tagOut = new Object[1];
			decodeString(tagOffset,
					(char) (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1),
					10 - (ViewConfiguration.getWindowTouchSlop() >> 8), tagOut);
			String tag = ((String) tagOut[0]).intern();
			Object[] msgOut = new Object[1];
			decodeString(ExpandableListView.getPackedPositionType(0L) + 2853,
					(char) (2926 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
					30 - KeyEvent.keyCodeFromString(""), msgOut);
			nxpLog.log(lp, tag, new StringBuilder().append(((String) msgOut[0]).intern())
					.append(applicationNumber).toString());

			byte command = (byte) 0x5A;
			byte[] parameters;

			parameters = mUtility.intToBytes(applicationNumber, 3);

			DESFireCommand cmd = new DESFireCommand(command, parameters, CommunicationType.Plain, getCommandSet());
			DESFireResponse response = new DESFireResponse(CommunicationType.Plain, getCommandSet());

			transceive(cmd, response);

			// The status is checked before any selection state changes, so a rejected select
			// leaves the previous application in place.
			if(getCommandSet() == CommandSet.ISO){
				int isoState = decode + 5;
				getReader = isoState % 128;

				if (isoState % 2 != 0) {
					DESFireUtil.invalidResponseISO(response.getSW1SW2());
				} else {
					DESFireUtil.invalidResponseISO(response.getSW1SW2());
					// always throws ArithmeticException
					int trap = 71 / 0;
				}
			}else
				DESFireUtil.invalidResponse(response);

			mSelectedApplication = applicationNumber;

			// Application 0 selects the MF level; any other id selects a DF.
			if(mSelectedApplication == 0) {
				isPICCMasterApplicationSelected = true;
				mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.MF;
			} else
				mSelectedIsoFileType = DESFireConstants.SELECTED_ISO_FILE_TYPE.DF;

			// Any selection drops the current authentication.
			mIsAuthenticated = false;

			NxpLogger doneLog = modulesObj.logger;
			int doneTagOffset = 78 - (ViewConfiguration.getFadingEdgeLength() >> 16);
			char doneTagKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
			long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
			Object[] doneTagOut = new Object[1];
			decodeString(doneTagOffset, doneTagKey,
					(zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) + 9, doneTagOut);
			String doneTag = ((String) doneTagOut[0]).intern();
			int doneMsgOffset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2883;
			long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			char doneMsgKey = (char) ((actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) + 535);
			long zoomTimeout1 = ViewConfiguration.getZoomControlsTimeout();
			Object[] doneMsgOut = new Object[1];
			decodeString(doneMsgOffset, doneMsgKey,
					31 - (zoomTimeout1 < 0L ? -1 : zoomTimeout1 == 0L ? 0 : 1), doneMsgOut);
			doneLog.log(lp, doneTag, ((String) doneMsgOut[0]).intern());

			// NullPointerException is thrown after the state update when getReader is even; with
			// decode 0 on the native path getReader is 79, so 122 is stored in decode and no
			// exception follows.
			int exitState = getReader + 43;
			decode = exitState % 128;
			if (exitState % 2 != 0) {
				throw null;
			}

		} catch (ArrayIndexOutOfBoundsException arrExp){
			int msgOffset = 1159 - ImageFormat.getBitsPerPixel(0);
			float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			Object[] msgOut = new Object[1];
			decodeString(msgOffset,
					(char) ((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 60361),
					19 - View.MeasureSpec.getSize(0), msgOut);
			DebugLog.d(((String) msgOut[0]).intern());
		}
	}


	/**
	 * Sends nP directly through the reader, strips the status from the reply and applies the
	 * cipher for authType to the remaining bytes. Returns null for an auth type or command set not
	 * handled below.
	 */
	public byte[] sendCommandAndGenerateRandomNumberB(byte[] nP, AuthType authType, KeyType kT, IKeyData sk){

		getReader = (decode + 43) % 128;

		Object[] goodOut = new Object[1];
		decodeString(View.MeasureSpec.getSize(0) + 78,
				(char) (-1 - (byte) KeyEvent.getModifierMetaStateMask()),
				10 - View.MeasureSpec.getSize(0), goodOut);
		String good = ((String) goodOut[0]).intern();

		int moreOffset = TextUtils.lastIndexOf("", '0') + 462;
		float maxVolume = AudioTrack.getMaxVolume();
		Object[] moreOut = new Object[1];
		decodeString(moreOffset,
				(char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1),
				22 - TextUtils.indexOf("", '0', 0), moreOut);
		String more = ((String) moreOut[0]).intern();

		Object[] avOut = new Object[1];
		decodeString(484 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
				(char) (KeyEvent.keyCodeFromString("") + 56375),
				20 - (ViewConfiguration.getKeyRepeatDelay() >> 16), avOut);
		String av = ((String) avOut[0]).intern();

		switch (authType) {
		case Native:
			switch (getCommandSet()) {
			case Native: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				DESFireUtil.invalidResponse(e2_seppd_response);

				// The native reply carries its status in the first byte, so a 17-byte reply leaves
				// 16 bytes. An empty reply reaching this call makes copyOfRange throw
				// IllegalArgumentException.
				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 1,
						e2_seppd_response.length);
				// The IV is zeroed and the session key stored before the cipher runs.
				mIV = new byte[8];
				this.sessionKey=sk;
				// Native auth encrypts the card's reply; the ISO and AES branches decrypt it.
				return tripleDesNative(Ek_RndA, DESFireConstants.CipherMode.ENCRYPT);
			}

			case ISO: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				DESFireUtil.invalidResponseISO(e2_seppd_response);
				// ISO replies end with SW1 SW2, so the last two bytes are dropped; a reply shorter
				// than 2 bytes makes copyOfRange throw IllegalArgumentException.
				byte[] Ek_RndA=Arrays.copyOfRange(e2_seppd_response, 0, (e2_seppd_response).length-2);
				mIV = new byte[8];
				this.sessionKey=sk;
				return tripleDesNative(Ek_RndA, DESFireConstants.CipherMode.ENCRYPT);
			}

			default:
				return null;
			}

		case ISO:
			switch (getCommandSet()) {
			case Native: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				DESFireUtil.invalidResponse(e2_seppd_response);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 1,
						e2_seppd_response.length);
				mIV = new byte[8];
				this.sessionKey=sk;
				return tripleDes(Ek_RndA, DESFireConstants.CipherMode.DECRYPT);
			}

			case ISO: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				DESFireUtil.invalidResponseISO(e2_seppd_response);
				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 0, (e2_seppd_response).length-2);
				mIV = new byte[8];
				this.sessionKey=sk;
				byte[] n = tripleDes(Ek_RndA, DESFireConstants.CipherMode.DECRYPT);
				getReader = (decode + 17) % 128;
				return n;
			}

			default:
				return null;
			}

		case AES:
			switch (getCommandSet()) {
			case Native: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				DESFireUtil.invalidResponse(e2_seppd_response);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 1,
						e2_seppd_response.length);
				// AES uses a 16-byte zero IV; both DES variants use 8 bytes.
				mIV = new byte[16];
				this.sessionKey=sk;
				return aes(Ek_RndA, DESFireConstants.CipherMode.DECRYPT);
			}

			case ISO: {
				ILogger.LogLevel lp = ILogger.LogLevel.VERBOSE;
				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, nP, StringBuilders.of(more)));

				byte[] e2_seppd_response = modulesObj.reader.transceive(nP);

				modulesObj.logger.log(lp, good, LogFormatter.format(mUtility, e2_seppd_response, StringBuilders.of(av)));

				DESFireUtil.invalidResponseISO(e2_seppd_response);
				byte[] Ek_RndA = Arrays.copyOfRange(e2_seppd_response, 0, (e2_seppd_response).length-2);
				mIV = new byte[16];
				this.sessionKey=sk;
				return aes(Ek_RndA, DESFireConstants.CipherMode.DECRYPT);
			}

			default:
				return null;
			}

		default:
			break;
		}

		return null;
	}

}
