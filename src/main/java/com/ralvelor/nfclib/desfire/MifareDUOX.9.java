package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;

class MifareDUOX extends DESFireEV3 implements IMifareDUOX {
	private static int stateIndex;
	private static int seedValue;

	@Override
	public void handleWriteNDEFMessageInISOWrappedMode(byte[] ndefData, IKeyData keyData, KeyType keyType)
	{
		NxpLogger logger = modulesObj.logger;
		ILogger.LogLevel level = ILogger.LogLevel.INFO;
		Object[] tagOut = new Object[1];
		decodeString((char) (37466 - TextUtils.getTrimmedLength("")),
				77 - (ViewConfiguration.getPressedStateDuration() >> 16),
				10 - KeyEvent.keyCodeFromString(""), tagOut);
		String tag = ((String) tagOut[0]).intern();
		char msgKey = (char) (65164 - KeyEvent.getDeadChar(0, 0));
		int msgOffset = ExpandableListView.getPackedPositionChild(0L) + 2308;
		long uptimeMillis = SystemClock.uptimeMillis();
		int msgLength = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 43;
		Object[] msgOut = new Object[1];
		decodeString(msgKey, msgOffset, msgLength, msgOut);
		logger.log(level, tag, ((String) msgOut[0]).intern());

		// When an application other than 0 is selected, the master file is selected first, before
		// the NDEF application is selected by DF name.
		if(mSelectedApplication != 0x000000)
		{
			isoSelectMasterFile();
		}
		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);
		isoSelectFileEFunderDF(mUtility.toFileId(DESFireConstants.NDEF_FID_CC));
		// File id of the NDEF file, taken from the capability container
		byte[] cc= isoReadBinary(0x9, 0x02);

		// If the capability container read returns null, nothing is written. The method only logs
		// through DebugLog and returns without throwing.
		if(cc!=null)
		{
			NxpLogger ccLogger = modulesObj.logger;
			char ccTagKey = (char) (View.combineMeasuredStates(0, 0) + 37466);
			float minVolume = AudioTrack.getMinVolume();
			int ccTagOffset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 77;
			int ccTagLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 10;
			Object[] ccTagOut = new Object[1];
			decodeString(ccTagKey, ccTagOffset, ccTagLength, ccTagOut);
			String ccTag = ((String) ccTagOut[0]).intern();
			StringBuilder builder = new StringBuilder();
			char ccMsgKey = (char) (ImageFormat.getBitsPerPixel(0) + 23223);
			int ccMsgOffset = 2351 - (KeyEvent.getMaxKeyCode() >> 16);
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			int ccMsgLength = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 24;
			Object[] ccMsgOut = new Object[1];
			decodeString(ccMsgKey, ccMsgOffset, ccMsgLength, ccMsgOut);
			StringBuilder prefix = builder.append(((String) ccMsgOut[0]).intern());
			ccLogger.log(level, ccTag, LogFormatter.appendBytes(mUtility, cc, prefix));
			// The NDEF file is selected by the id read from the capability container, so every
			// later write goes to that file.
			isoSelectFileEFunderDF(mUtility.toFileId(cc));

			int length = ndefData.length;
			// Data longer than 55 bytes is split into 55-byte writes at increasing offsets. For
			// 130 bytes, the writes go to offset 0 (55 bytes), offset 55 (55 bytes) and offset 110
			// (20 bytes).
			int maxLengthSinglePacket = 55;

			//Bytes for writing.

			if(length <= maxLengthSinglePacket)
			{
				// Empty data also takes this path. It is written once at offset 0. A null array
				// fails earlier, when its length is read.
				isoUpdateBinary(null, 0, ndefData);
			}
			else
			{
				// Write the NDEF data in chunks of maxLengthSinglePacket bytes, then the remainder
				byte[] dest = new byte[maxLengthSinglePacket];
				stateIndex = (seedValue + 51) % 128;
				int startPos = 0;
				int offset = 0;
				int count = 0;
				// The loop test is strictly greater than, so the last piece is always 1 to 55
				// bytes long and there is never an empty trailing write. For exactly 110 bytes,
				// one write goes in the loop and the second goes after it.
				while (length > maxLengthSinglePacket)
				{
					stateIndex = (seedValue + 43) % 128;
					length = length - maxLengthSinglePacket;
					startPos = count * maxLengthSinglePacket;
					// The same 55-byte buffer is reused, and each copy overwrites all of it, so no
					// bytes carry over from an earlier chunk.
					System.arraycopy(ndefData, startPos, dest, offset, maxLengthSinglePacket);
					isoUpdateBinary(null, startPos, dest);
					count++;
				}
				dest = new byte[length];
				startPos = count * maxLengthSinglePacket;
				System.arraycopy(ndefData, startPos, dest, offset, length);
				isoUpdateBinary(null, startPos, dest);
				stateIndex = (seedValue + 55) % 128;
			}

			NxpLogger doneLogger = modulesObj.logger;
			ILogger.LogLevel doneLevel = ILogger.LogLevel.INFO;
			float scrollFriction = ViewConfiguration.getScrollFriction();
			char doneTagKey = (char) (37467 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
			int doneTagOffset = Color.alpha(0) + 77;
			int doneTagLength = TextUtils.indexOf("", "", 0, 0) + 10;
			Object[] doneTagOut = new Object[1];
			decodeString(doneTagKey, doneTagOffset, doneTagLength, doneTagOut);
			String doneTag = ((String) doneTagOut[0]).intern();
			char doneMsgKey = (char) Color.argb(0, 0, 0, 0);
			int doneMsgOffset = View.resolveSizeAndState(0, 0, 0) + 2410;
			int doneMsgLength = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 46;
			Object[] doneMsgOut = new Object[1];
			decodeString(doneMsgKey, doneMsgOffset, doneMsgLength, doneMsgOut);
			doneLogger.log(doneLevel, doneTag, ((String) doneMsgOut[0]).intern());
			return;
		}

		char errKey = (char) (59389 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
		float pointLength = PointF.length(0.0F, 0.0F);
		int errOffset = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 2374;
		int errLength = MotionEvent.axisFromString("") + 37;
		Object[] errOut = new Object[1];
		decodeString(errKey, errOffset, errLength, errOut);
		DebugLog.log(((String) errOut[0]).intern());
	}

	@Override
	public void importPrivateKey(int authKeyRef, IMifareDUOX.CurveID pvtkeyCurveID, byte[] encPvtKey,
						  byte pvtKeyRef, byte[] enccwc,
						  byte[] encMac, IDESFireEV1.CommunicationType sessionType) {
		stateIndex = (seedValue + 21) % 128;
		// Option 1 selects importing a private key
		manageKeyPair(authKeyRef, 1, pvtkeyCurveID, encPvtKey, pvtKeyRef, enccwc, encMac, sessionType);
		stateIndex = (seedValue + 81) % 128;
	}
}
