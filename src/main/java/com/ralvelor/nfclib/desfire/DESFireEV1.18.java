package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.exceptions.NxpNfcLibException;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * DESFire EV1 operations over native and ISO-wrapped commands. Cipher objects are created lazily
 * and the selected application ID is tracked.
 */
class DESFireEV1 implements IDESFireEV1 {

    private static int stateA;
    private static int stateC;
    private static int stateB;
    /**
     * Set only by the two handleIsT4T methods, which clear it first.
     */
    protected boolean mIsT4T = false;
    private ICryptoGram mECBdesCipher;
    private ICryptoGram mCBCdesCipher;
    ICryptoGram mEcbAESCryptogram;
    private ICryptoGram mCbcAESCryptogram;
    final IUtility mUtility;
    final CustomModules modulesObj;
    /**
     * Holds -1 until an application is selected. 0 is the top level, so the != 0 checks also act
     * on -1.
     */
    int mSelectedApplication = -1;

	/**
	 * Returns a random 24-bit application ID not already present on the card, when the list can be
	 * read.
	 */
	public Integer getUniqueAppIdForNdefAppUse() {
		List<Integer> appids = new ArrayList<Integer>();
		Random random = new Random();

		try {
			int[] appIdArray = getApplicationIDs();
			// every three entries form one application ID
			for (int temp = 1; temp <= appIdArray.length; temp++) {
				if (temp % 3 == 0) {
					byte[] holder = new byte[3];
					int[] temp1 = Arrays.copyOfRange(appIdArray, temp - 3,
							temp);
					holder[0] = (byte) temp1[0];
					holder[1] = (byte) temp1[1];
					holder[2] = (byte) temp1[2];
					appids.add(mUtility.bytesToInt(holder));
				}
			}

			Integer newAppId;
			do {
				// nextInt(0xffffff) draws 0..0xFFFFFE, so 0xFFFFFF is never returned. 0, the ID
				// this class selects as the top level, can be returned.
				newAppId = random.nextInt(0xffffff);
			} while (appids.contains(newAppId));

			return newAppId;
		} catch (NxpNfcLibException e) {
            int tagOffset = 78 - View.MeasureSpec.getSize(0);
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char tagKey = (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
            int tagLength = Color.red(0) + 10;
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            modulesObj.logger.logException(ILogger.LogLevel.DEBUG, ((String) tagOut[0]).intern(), e.getMessage(), e);
		}

		// When listing fails, the ID comes from the same range with no check against existing
		// applications.
		return random.nextInt(0xffffff);
	}

	@Override
	public int getValue(int curFileNo,
			IDESFireEV1.CommunicationType communicationType) {
		int value = 0;
		try {
			// Only the low 7 bits count as the file number. 0x85 passes as file 5, while 0xA0 (32)
			// throws. UsageException is not caught below and reaches the caller.
			if ((curFileNo & 0x7f) > 31) {
				int errOffset = TextUtils.indexOf("", "") + 4530;
				float minVolume = AudioTrack.getMinVolume();
				char errKey = (char) (57709 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
				float scrollFriction = ViewConfiguration.getScrollFriction();
				int errLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 62;
				Object[] errOut = new Object[1];
				decodeString(errOffset, errKey, errLength, errOut);
				throw new UsageException(((String) errOut[0]).intern());
			}

			int tagOffset = 78 - TextUtils.getOffsetAfter("", 0);
			char tagKey = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
			int tagLength = TextUtils.indexOf("", "", 0, 0) + 10;
			Object[] tagOut = new Object[1];
			decodeString(tagOffset, tagKey, tagLength, tagOut);
			String tag = ((String) tagOut[0]).intern();
			StringBuilder message = new StringBuilder();
			int fileOffset = ImageFormat.getBitsPerPixel(0) + 5546;
			char fileKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 41904);
			int fileLength = 30 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
			Object[] fileOut = new Object[1];
			decodeString(fileOffset, fileKey, fileLength, fileOut);
			message.append(((String) fileOut[0]).intern()).append(curFileNo);
			int typeOffset = TextUtils.getTrimmedLength("") + 5059;
			char typeKey = (char) (android.os.Process.myPid() >> 22);
			int typeLength = 19 - MotionEvent.axisFromString("");
			Object[] typeOut = new Object[1];
			decodeString(typeOffset, typeKey, typeLength, typeOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, message.append(((String) typeOut[0]).intern()).append(communicationType.name()).toString());
            // The command is always sent plain, with the file number as its only payload.
            // communicationType is passed only to the response.
            byte[] input = { (byte) curFileNo };
            DESFireCommand cmd = new DESFireCommand((byte) 108, input, IDESFireEV1.CommunicationType.Plain, this.getCommandSet());
            // Create A response

            DESFireResponse response = new DESFireResponse(
            		communicationType,
                    this.getCommandSet());
            response.setExpectedDataLength(4); // Expect 4 data bytes
            this.transceive(cmd, response);
            response.invalidResponse();
            value = mUtility.bytesToInt(response.getData());
            int resultTagOffset = Drawable.resolveOpacity(0, 0) + 78;
            char resultTagKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
            int resultTagLength = MotionEvent.axisFromString("") + 11;
            Object[] resultTagOut = new Object[1];
            decodeString(resultTagOffset, resultTagKey, resultTagLength, resultTagOut);
            String resultTag = ((String) resultTagOut[0]).intern();
            StringBuilder resultMessage = new StringBuilder();
            int valueOffset = KeyEvent.normalizeMetaState(0) + 5575;
            float minVolume = AudioTrack.getMinVolume();
            char valueKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int valueLength = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 16;
            Object[] valueOut = new Object[1];
            decodeString(valueOffset, valueKey, valueLength, valueOut);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, resultTag, resultMessage.append(((String) valueOut[0]).intern()).append(value).toString());

		}
		catch (ArrayIndexOutOfBoundsException e) {
            int errOffset = 1160 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
            char errKey = (char) (60360 - ImageFormat.getBitsPerPixel(0));
            int errLength = Color.red(0) + 19;
            Object[] errOut = new Object[1];
            decodeString(errOffset, errKey, errLength, errOut);
            DebugLog.logDebug(((String) errOut[0]).intern());
            // A failed read also yields 0, so callers cannot tell it from a stored value of 0.
            return 0;
		}

		return value;
	}

	@Override
	public byte[] getVersion() {
		// Both the command and its response use plain communication.
		return getVersionHelper(IDESFireEV1.CommunicationType.Plain,
                IDESFireEV1.CommunicationType.Plain);
	}

	/**
	 * Returns null instead of throwing on ArrayIndexOutOfBoundsException. Other exceptions
	 * propagate.
	 */
	public byte[] getVersionHelper(
			IDESFireEV1.CommunicationType communicationType,
			IDESFireEV1.CommunicationType responseCommunicationType) {
		byte[] versionBytes = null;
		try {
			DESFireCommand command = new DESFireCommand(
					(byte) 96, communicationType,
					this.getCommandSet());
			DESFireResponse response = new DESFireResponse(
					responseCommunicationType, this.getCommandSet());
			this.transceive(command, response);
			response.invalidResponse();
			versionBytes = response.getData();

			float length = PointF.length(0.0F, 0.0F);
			int tagOffset = 78 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
			char tagKey = (char) ExpandableListView.getPackedPositionGroup(0L);
			int tagLength = 10 - TextUtils.indexOf("", "");
			Object[] tagOut = new Object[1];
			decodeString(tagOffset, tagKey, tagLength, tagOut);
			String tag = ((String) tagOut[0]).intern();
			StringBuilder message = new StringBuilder();
			int versionOffset = 2987 - (ViewConfiguration.getTapTimeout() >> 16);
			char versionKey = (char) Drawable.resolveOpacity(0, 0);
			int versionLength = 19 - (ViewConfiguration.getFadingEdgeLength() >> 16);
			Object[] versionOut = new Object[1];
			decodeString(versionOffset, versionKey, versionLength, versionOut);
			modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag, message.append(((String) versionOut[0]).intern()).append(mUtility.bytesToHexString(versionBytes)).toString());

		}
		catch (ArrayIndexOutOfBoundsException e) {
            long uptimeMillis = SystemClock.uptimeMillis();
            int errOffset = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 1159;
            char errKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 60362);
            int errLength = 19 - TextUtils.getOffsetBefore("", 0);
            Object[] errOut = new Object[1];
            decodeString(errOffset, errKey, errLength, errOut);
            DebugLog.logDebug(((String) errOut[0]).intern());
			return null;
		}

		return versionBytes;
	}
	
    /**
     * Built on first call from the crypto provider and reused afterwards. There is no locking, so
     * concurrent first calls may each build one, and the last assignment is kept. The three
     * getters below follow the same pattern.
     */
    public ICryptoGram getmCBCdesCipher() {
    	ICryptoGram cGram = mCBCdesCipher;
		if (cGram == null) {

            cGram = modulesObj.cryptoProvider.getDesCryptogram(ICrypto.CryptAlgoMode.CBC);
			mCBCdesCipher = cGram;
		}

		return cGram;
	}

	public ICryptoGram getmCbcAESCryptogram() {
		
    	ICryptoGram cGram = mCbcAESCryptogram;
		if (cGram == null) {
            cGram = modulesObj.cryptoProvider.getAesCryptogram(ICrypto.CryptAlgoMode.CBC);
			mCbcAESCryptogram = cGram;
		}

		return cGram;
	}

	public ICryptoGram getmECBdesCipher() {
		
    	ICryptoGram cGram = mECBdesCipher;
		if (cGram == null) {
            cGram = modulesObj.cryptoProvider.getDesCryptogram(ICrypto.CryptAlgoMode.ECB);
			mECBdesCipher = cGram;
		}

		return cGram;
	}

	public ICryptoGram getmEcbAESCryptogram() {
    	ICryptoGram cGram = mEcbAESCryptogram;
		if (cGram == null) {
            cGram = modulesObj.cryptoProvider.getAesCryptogram(ICrypto.CryptAlgoMode.ECB);
			mEcbAESCryptogram = cGram;
		}

		return cGram;
	}

	/**
	 * mIsT4T starts false and becomes true only after the file ID read from the capability
	 * container has been selected. Any earlier exit leaves it false.
	 */
	public void handleIsT4TInISOWrappedMode() {
		mIsT4T = false;
		// -1 (nothing selected yet) also differs from 0, so it too leads to a master-file select
		// first.
		if (mSelectedApplication != 0x000000) {
			isoSelectMasterFile();
		}
		// P1 0x04 selects by DF name, as in ISO 7816-4.
		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);

		isoSelectFileEFunderDF(mUtility
				.toFileIdBytes(DESFireConstants.NDEF_FID_CC));

		// Two bytes at offset 9 of the capability container are read. They are used as the file ID
		// selected next.
		byte[] temp1 = isoReadBinary(0x09, 0x02);
		if (temp1 != null) {
            int tagOffset = 78 - (ViewConfiguration.getScrollBarSize() >> 8);
            long uptimeMillis = SystemClock.uptimeMillis();
            char tagKey = (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1);
            int tagLength = (android.os.Process.myPid() >> 22) + 10;
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int fileIdOffset = View.MeasureSpec.getMode(0) + 9930;
            float maxVolume = AudioTrack.getMaxVolume();
            char fileIdKey = (char) (52624 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
            int fileIdLength = (ViewConfiguration.getLongPressTimeout() >> 16) + 21;
            Object[] fileIdOut = new Object[1];
            decodeString(fileIdOffset, fileIdKey, fileIdLength, fileIdOut);
            builder.append(((String) fileIdOut[0]).intern());
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                            LogFormatter.appendHex(mUtility, temp1, builder));
			isoSelectFileEFunderDF(mUtility.toFileIdBytes(temp1));
			mIsT4T = true;
			// Ends at the master file on success, whatever was selected on entry.
			isoSelectMasterFile();
            int doneTagOffset = 78 - Color.green(0);
            char doneTagKey = (char) Gravity.getAbsoluteGravity(0, 0);
            float length = PointF.length(0.0F, 0.0F);
            int doneTagLength = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 10;
            Object[] doneTagOut = new Object[1];
            decodeString(doneTagOffset, doneTagKey, doneTagLength, doneTagOut);
            String doneTag = ((String) doneTagOut[0]).intern();
            int doneOffset = 9951 - View.MeasureSpec.getMode(0);
            char doneKey = (char) (TextUtils.indexOf("", '0', 0) + 1);
            int doneLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 22;
            Object[] doneOut = new Object[1];
            decodeString(doneOffset, doneKey, doneLength, doneOut);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, doneTag,
                    ((String) doneOut[0]).intern());
		}

	}

    /**
     * Native counterpart of handleIsT4TInISOWrappedMode. mIsT4T becomes true only if the read
     * after authentication returns data.
     */
    public void handleIsT4TInNativeMode() {
        mIsT4T = false;
        if (mSelectedApplication != 0x000000) {
            selectApplication(0x000000);
        }

        selectApplication(getNativeNdefAppInfo().appId);

        KeyData defaultKey = getmECBdesCipher()
                .createKeyData(DESFireKeyUtils.KEY_3DES_DEFAULT_24);
        // Works only while key 0 of the NDEF application still holds the default 3DES key.
        authenticate(0, IDESFireEV1.AuthType.Native, KeyType.THREE_DES, defaultKey);


        byte[] temp1 = readDataHelper(1, 9, 2);
        if (temp1 != null) {
            int tagOffset = 78 - TextUtils.indexOf("", "", 0);
            char tagKey = (char) View.resolveSizeAndState(0, 0, 0);
            int tagLength = 9 - TextUtils.indexOf("", '0', 0, 0);
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int fileIdOffset = 9973 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            char fileIdKey = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            int fileIdLength = -16777198 - Color.rgb(0, 0, 0);
            Object[] fileIdOut = new Object[1];
            decodeString(fileIdOffset, fileIdKey, fileIdLength, fileIdOut);
            builder.append(((String) fileIdOut[0]).intern());
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                            LogFormatter.appendHex(mUtility, temp1, builder));
            mIsT4T = true;
            // Application 0 is reselected only on success. When the read yields null, the NDEF
            // application stays selected.
            selectApplication(0x000000);
        }
    }

/**
 * Selects the NDEF application and its capability container, then writes b into the file whose ID
 * the container holds. The early return on success keeps the error log below for the null-read
 * case only.
 */
public void handleWriteNDEFMessageInISOWrappedMode(byte[] b, IKeyData key, KeyType keyType) {
		
            int startTagOffset = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 78;
            char startTagKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int startTagLength = 11 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
            Object[] startTagOut = new Object[1];
            decodeString(startTagOffset, startTagKey, startTagLength, startTagOut);
            String startTag = ((String) startTagOut[0]).intern();
            int startOffset = Color.rgb(0, 0, 0) + 16786312;
            long uptimeMillis = SystemClock.uptimeMillis();
            char startKey = (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1);
            int startLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 44;
            Object[] startOut = new Object[1];
            decodeString(startOffset, startKey, startLength, startOut);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, startTag,
                    ((String) startOut[0]).intern());
		
            if (mSelectedApplication != 0x000000) {
			isoSelectMasterFile();
		}
		isoSelectFile(DESFireConstants.NDEF_APP_DFNAME, (byte) 0x04);

		isoSelectFileEFunderDF(mUtility
				.toFileIdBytes(DESFireConstants.NDEF_FID_CC));
		// Same capability container read as in handleIsT4TInISOWrappedMode. Its two bytes become
		// the file that is selected and written.
		byte[] fileData = isoReadBinary(0x09, 0x02);
		if (fileData != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int tagOffset = 79 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
            char tagKey = (char) TextUtils.indexOf("", "", 0, 0);
            int tagLength = 10 - View.MeasureSpec.getMode(0);
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int fileIdOffset = 9140 - Color.alpha(0);
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            char fileIdKey = (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 1);
            float maxVolume = AudioTrack.getMaxVolume();
            int fileIdLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 22;
            Object[] fileIdOut = new Object[1];
            decodeString(fileIdOffset, fileIdKey, fileIdLength, fileIdOut);
            builder.append(((String) fileIdOut[0]).intern());
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, tag,
                            LogFormatter.appendHex(mUtility, fileData, builder));
			isoSelectFileEFunderDF(mUtility
					.toFileIdBytes(fileData));
			

			// With a null key the update is attempted unauthenticated. Otherwise key number 0 is
			// used.
			if (key != null) {
				isoAuthenticateHelper(0x000000, keyType, key);
			}
			int length = b.length;
			// Messages of up to 0x37 (55) bytes, an empty one included, go out in a single update
			// at offset 0.
			if (!(length > 0x000037)) {
				isoUpdateBinary(null, 0x000000, b);
			} else {
				// write the message in chunks of 55 bytes, then the remainder
				byte temp[] = new byte[0x000037];
				int i = 0;
				// Each pass writes one full 55-byte chunk at offset i*55. The loop stops with 1 to
				// 55 bytes left, so the final write is never empty. Example: 130 bytes go out as
				// 55 at 0, 55 at 55, then 20 at 110. 110 bytes go out as 55 at 0, then 55 at 55.
				while (!(length <= 0x000037)) {
					length -= 0x000037;
					System.arraycopy(b, i * 0x000037, temp, 0x000000,
							0x000037);
					isoUpdateBinary(null, i * 0x000037, temp);
					i++;
				}
				byte[] b1 = new byte[length];
				System.arraycopy(b, i * 0x000037, b1, 0x000000, length);

				isoUpdateBinary(null, i * 0x000037, b1);
			}
            int doneTagOffset = Color.blue(0) + 78;
            char doneTagKey = (char) Color.alpha(0);
            int doneTagLength = 10 - Drawable.resolveOpacity(0, 0);
            Object[] doneTagOut = new Object[1];
            decodeString(doneTagOffset, doneTagKey, doneTagLength, doneTagOut);
            String doneTag = ((String) doneTagOut[0]).intern();
            int doneOffset = (byte) KeyEvent.getModifierMetaStateMask() + 9200;
            char doneKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
            int doneLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 46;
            Object[] doneOut = new Object[1];
            decodeString(doneOffset, doneKey, doneLength, doneOut);
            modulesObj.logger.log(ILogger.LogLevel.DEBUG, doneTag,
                    ((String) doneOut[0]).intern());
            return;
		}
	
            // Reached only when the capability container read returned null. The method logs and
            // returns without writing and without throwing.
            int errOffset = (android.os.Process.myTid() >> 22) + 9163;
            char errKey = (char) (59853 - TextUtils.lastIndexOf("", '0'));
            int errLength = ExpandableListView.getPackedPositionChild(0L) + 37;
            Object[] errOut = new Object[1];
            decodeString(errOffset, errKey, errLength, errOut);
            DebugLog.logError(((String) errOut[0]).intern());
		
	}
}
