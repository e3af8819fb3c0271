package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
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
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.KeyType;
import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.analytics.AnalyticsTracker;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.exceptions.UsageException;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;
import java.util.Arrays;

/**
 * Instances drive the card through the reader and the shared modules. Selection, authentication
 * and cached protocol state live in instance fields, so one instance serves one card session.
 */
class DESFireEV1 implements IDESFireEV1 {
    
    final IUtility mUtility;
    protected boolean mIsT4T = false;
    // Counters advanced along the control flow; some branches depend on their parity
    private static int stateIndex;
    /**
     * Both counters are static, so all instances advance the same pair. Every update is a
     * non-negative sum taken % 128, which keeps them in 0..127.
     */
    private static int stateCounter;
    /**
     * Read by isoExternalAuthenticate together with rndA1. It stays null until something assigns
     * it.
     */
    private byte[] isoGetChallengeResp = null;
    private byte[] rndA1 = null;
    final CustomModules modulesObj;
    private ProtocolDetails protdetObj = null;
    CardType mType = CardType.DESFireEV1;
    /**
     * Stays -1 until an application is selected. 0 is treated as PICC level when the ISO key
     * reference is built.
     */
    int mSelectedApplication = -1;

    @SuppressWarnings("all")
    public void handleWriteNDEFMessageInNativeMode(byte[] ndefMessage, IKeyData key) {
        stateIndex = (stateCounter + 99) % 128;
        NxpLogger logger = this.modulesObj.logger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        int tagOffset = Gravity.getAbsoluteGravity(0, 0) + 78;
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        char tagKey = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1);
        int tagLength = 10 - View.combineMeasuredStates(0, 0);
        Object[] tagOut = new Object[1];
        decodeString(tagOffset, tagKey, tagLength, tagOut);
        String tag = ((String) tagOut[0]).intern();
        int msgOffset = 9244 - TextUtils.indexOf("", '0', 0);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        char msgKey = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
        int msgLength = (android.os.Process.myPid() >> 22) + 40;
        Object[] msgOut = new Object[1];
        decodeString(msgOffset, msgKey, msgLength, msgOut);
        logger.log(level, tag, ((String) msgOut[0]).intern());
        // This is true for -1 as well, so on a fresh instance the PICC level is selected before
        // the NDEF application.
        if (mSelectedApplication != 0) {
            selectApplication(0);
        }

        selectApplication(getNativeNdefAppInfo().appId);
        // Authentication uses two-key 3DES. The key number passed is 0 or 1, depending on the
        // parity of the shared counter.
        if(key != null){
            int branch = stateCounter + 89;
            stateIndex = branch % 128;
            if(branch % 2 != 0) {
                authenticateHelper(1, IDESFireEV1.AuthType.Native, KeyType.TWO_KEY_THREEDES, key);
            } else {
                authenticateHelper(0, IDESFireEV1.AuthType.Native, KeyType.TWO_KEY_THREEDES, key);
            }
        }
        // The whole message goes to file 0x02 starting at offset 0.
        writeDataHelper(0x02, 0, ndefMessage);
        NxpLogger doneLogger = this.modulesObj.logger;
        int doneTagOffset = 77 - TextUtils.indexOf("", '0');
        char doneTagKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
        int doneTagLength = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 10;
        Object[] doneTagOut = new Object[1];
        decodeString(doneTagOffset, doneTagKey, doneTagLength, doneTagOut);
        String doneTag = ((String) doneTagOut[0]).intern();
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int doneMsgOffset = 9286 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
        float complexToFloat = TypedValue.complexToFloat(0);
        char doneMsgKey = (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
        int doneMsgLength = 41 - ExpandableListView.getPackedPositionChild(0L);
        Object[] doneMsgOut = new Object[1];
        decodeString(doneMsgOffset, doneMsgKey, doneMsgLength, doneMsgOut);
        doneLogger.log(level, doneTag, ((String) doneMsgOut[0]).intern());
    }

	@SuppressWarnings("all")
	@Override
	public boolean isNXP() {
        ProtocolDetails protocolDetail = this.protdetObj;
        if(protocolDetail == null) {
            int branch = stateIndex + 5;
            stateCounter = branch % 128;
            if(branch % 2 == 0) {
                this.protdetObj = getReader().getProtocolDetails();
                throw null;
            }
            protocolDetail = getReader().getProtocolDetails();
            this.protdetObj = protocolDetail;
            stateIndex = (stateCounter + 125) % 128;
        }
        // NXP manufacturer code in the first UID byte
        if(protocolDetail.uid[0] == (byte) 0x04) {
            stateCounter = (stateIndex + 115) % 128;
            return true;
        }
        return false;
	}

    @SuppressWarnings("all")
    @Override
    public boolean isT4T() {
    	try {
	    	try {
		    	if(getCommandSet() != CommandSet.ISO) {
		    		handleIsT4TInNativeMode();
		    	} else {
		    		stateCounter = (stateIndex + 1) % 128;
		    		handleIsT4TInISOWrappedMode();
		    	}
			} catch ( Exception e ) {
				NxpLogger logger = modulesObj.logger;
				ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
				float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
				int tagOffset = 78 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
				char tagKey = (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
				int tagLength = (ViewConfiguration.getPressedStateDuration() >> 16) + 10;
				Object[] tagOut = new Object[1];
				decodeString(tagOffset, tagKey, tagLength, tagOut);
				String tag = ((String) tagOut[0]).intern();
				StringBuilder builder = new StringBuilder();
				int msgOffset = (ViewConfiguration.getEdgeSlop() >> 16) + 9991;
				char msgKey = (char) (50741 - View.MeasureSpec.makeMeasureSpec(0, 0));
				int msgLength = TextUtils.lastIndexOf("", '0') + 18;
				Object[] msgOut = new Object[1];
				decodeString(msgOffset, msgKey, msgLength, msgOut);
				logger.log(level, tag, builder.append(((String) msgOut[0]).intern()).append(e.getMessage()).toString());
			}

			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			int tagOffset = TextUtils.lastIndexOf("", '0') + 79;
			char tagKey = (char) (ViewConfiguration.getEdgeSlop() >> 16);
			float scrollFriction = ViewConfiguration.getScrollFriction();
			int tagLength = 11 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
			Object[] tagOut = new Object[1];
			decodeString(tagOffset, tagKey, tagLength, tagOut);
			String tag = ((String) tagOut[0]).intern();
			StringBuilder builder = new StringBuilder();
			// Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so the offset comes out at
			// 9991.
			int msgOffset = -16767225 - Color.rgb(0, 0, 0);
			char msgKey = (char) (50741 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
			int msgLength = 17 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
			Object[] msgOut = new Object[1];
			decodeString(msgOffset, msgKey, msgLength, msgOut);
			logger.log(level, tag, builder.append(((String) msgOut[0]).intern()).append(this.mIsT4T).toString());
			boolean result = this.mIsT4T;

			stateCounter = (stateIndex + 45) % 128;
	    	return result;
    	} catch (ArrayIndexOutOfBoundsException e) {
			NxpLogger logger = modulesObj.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			int tagOffset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 78;
			char tagKey = (char) View.MeasureSpec.getMode(0);
			int tagLength = KeyEvent.keyCodeFromString("") + 10;
			Object[] tagOut = new Object[1];
			decodeString(tagOffset, tagKey, tagLength, tagOut);
			String tag = ((String) tagOut[0]).intern();
			// -16776056 + 16777216 gives 1160, the same offset used for the exception messages in
			// the ISO methods.
			int msgOffset = -16776056 - Color.rgb(0, 0, 0);
			char msgKey = (char) (View.MeasureSpec.getMode(0) + 60361);
			int msgLength = (android.os.Process.myPid() >> 22) + 19;
			Object[] msgOut = new Object[1];
			decodeString(msgOffset, msgKey, msgLength, msgOut);
			logger.log(level, tag, ((String) msgOut[0]).intern());
			return false;
    	}
    }

    @SuppressWarnings({"all"})
    public void isValidKeyForGivenType(KeyType keyType, byte[] key) {

        if(keyType != KeyType.AES128) {
            if(keyType == KeyType.DES) {
                stateCounter = (stateIndex + 1) % 128;
                if(key.length != 16){
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    int offset = 1356 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                    char seed = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    int length = 50 - (ViewConfiguration.getTouchSlop() >> 8);
                    Object[] out = new Object[1];
                    decodeString(offset, seed, length, out);
                    DebugLog.logUsageError(((String) out[0]).intern());
                    return;
                }
                //Check right key16 == left key16 condition
                byte[] rightKey16 = Arrays.copyOfRange(key, 0, 8);
                byte[] leftKey16 = Arrays.copyOfRange(key, 8, 16);
                if(Arrays.equals(rightKey16, leftKey16) == false){
                    float maxVolume = AudioTrack.getMaxVolume();
                    int offset = 1407 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                    char seed = (char) (37928 - ExpandableListView.getPackedPositionGroup(0L));
                    int length = View.resolveSize(0, 0) + 149;
                    Object[] out = new Object[1];
                    decodeString(offset, seed, length, out);
                    DebugLog.logUsageError(((String) out[0]).intern());
                    return;
                }
                return;
            }
            if(keyType == KeyType.TWO_KEY_THREEDES) {
                int branch = stateIndex + 35;
                stateCounter = branch % 128;
                if(branch % 2 == 0 ? key.length != 117 : key.length != 16){
                    // -16775860 + 16777216 gives 1356, the same offset used for the wrong-length
                    // DES and AES messages.
                    int offset = -16775860 - Color.rgb(0, 0, 0);
                    char seed = (char) TextUtils.getCapsMode("", 0, 0);
                    int length = Drawable.resolveOpacity(0, 0) + 50;
                    Object[] out = new Object[1];
                    decodeString(offset, seed, length, out);
                    DebugLog.logUsageError(((String) out[0]).intern());
                    return;
                }
                //Check right key16 == left key16 condition
                byte[] rightKey16 = Arrays.copyOfRange(key, 0, 8);
                byte[] leftKey16 = Arrays.copyOfRange(key, 8, 16);
                if(Arrays.equals(rightKey16, leftKey16)){
                    int offset = (ViewConfiguration.getLongPressTimeout() >> 16) + 1555;
                    char seed = (char) (ImageFormat.getBitsPerPixel(0) + 31980);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    int length = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 165;
                    Object[] out = new Object[1];
                    decodeString(offset, seed, length, out);
                    DebugLog.logUsageError(((String) out[0]).intern());
                    return;
                }
                return;
            }
            // Three-key 3DES is checked only for length, 24 bytes. Its parts are not compared.
            if(keyType == KeyType.THREE_KEY_THREEDES && key.length != 24) {
                int offset = 1721 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                float minVolume = AudioTrack.getMinVolume();
                char seed = (char) (47755 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                int length = 49 - TextUtils.lastIndexOf("", '0', 0);
                Object[] out = new Object[1];
                decodeString(offset, seed, length, out);
                DebugLog.logUsageError(((String) out[0]).intern());
                return;
            }
        } else if(key.length != 16) {
            int offset = 1356 - View.resolveSize(0, 0);
            char seed = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
            int length = ExpandableListView.getPackedPositionChild(0L) + 51;
            Object[] out = new Object[1];
            decodeString(offset, seed, length, out);
            DebugLog.logUsageError(((String) out[0]).intern());
            return;
        }

        stateCounter = (stateIndex + 117) % 128;
    }

    @SuppressWarnings({"all"})
    @Override
	public void isoAppendRecord(byte fileNum, byte offset, byte[] data) {
        stateCounter = (stateIndex + 29) % 128;
		try{
			// The UsageExceptions thrown here and below are not ArrayIndexOutOfBoundsException, so
			// they bypass the catch and reach the caller.
			if(getCommandSet() != CommandSet.ISO) {
				long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
				int msgOffset = 7206 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
				char msgKey = (char) (KeyEvent.getMaxKeyCode() >> 16);
				int msgLength = TextUtils.indexOf("", "") + 34;
				Object[] msgOut = new Object[1];
				decodeString(msgOffset, msgKey, msgLength, msgOut);
				String message = ((String) msgOut[0]).intern();
				throw new UsageException(message);
			}

			if(data == null) {
				int msgOffset = TextUtils.indexOf("", '0', 0, 0) + 5097;
				char msgKey = (char) (KeyEvent.getMaxKeyCode() >> 16);
				int msgLength = ExpandableListView.getPackedPositionGroup(0L) + 23;
				Object[] msgOut = new Object[1];
				decodeString(msgOffset, msgKey, msgLength, msgOut);
				String message = ((String) msgOut[0]).intern();
				throw new UsageException(message);
			}

            NxpLogger logger = this.modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            int tagOffset = (ViewConfiguration.getWindowTouchSlop() >> 8) + 78;
            float complexToFloat = TypedValue.complexToFloat(0);
            char tagKey = (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int tagLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 9;
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            StringBuilder builder = new StringBuilder();
            int msgOffset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 8362;
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char msgKey = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 30119);
            int msgLength = MotionEvent.axisFromString("") + 48;
            Object[] msgOut = new Object[1];
            decodeString(msgOffset, msgKey, msgLength, msgOut);
            StringBuilder withOffset = builder.append(((String) msgOut[0]).intern()).append(offset);
            int separatorOffset = MotionEvent.axisFromString("") + 5231;
            char separatorKey = (char) (2980 - TextUtils.getCapsMode("", 0, 0));
            int separatorLength = 6 - TextUtils.lastIndexOf("", '0', 0, 0);
            Object[] separatorOut = new Object[1];
            decodeString(separatorOffset, separatorKey, separatorLength, separatorOut);
            logger.log(level, tag, withOffset.append(((String) separatorOut[0]).intern()).append(mUtility.dumpBytes(data)).toString());
			// 0xE2 is the APPEND RECORD instruction of ISO/IEC 7816-4. The offset argument travels
			// in the command alongside the file number.
			DESFireCommand command =
					new DESFireCommand((byte) 0xe2, fileNum, offset, data, CommunicationType.Plain);

			DESFireResponse resp = new DESFireResponse(CommunicationType.Plain,
					getCommandSet());

			transceive(command, resp);

			resp.invalidResponse();

            NxpLogger doneLogger = this.modulesObj.logger;
            int doneTagOffset = Gravity.getAbsoluteGravity(0, 0) + 78;
            float minVolume = AudioTrack.getMinVolume();
            char doneTagKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            int doneTagLength = 10 - Color.red(0);
            Object[] doneTagOut = new Object[1];
            decodeString(doneTagOffset, doneTagKey, doneTagLength, doneTagOut);
            String doneTag = ((String) doneTagOut[0]).intern();
            int doneMsgOffset = 8409 - View.MeasureSpec.makeMeasureSpec(0, 0);
            char doneMsgKey = (char) (29128 - TextUtils.lastIndexOf("", '0'));
            int doneMsgLength = Gravity.getAbsoluteGravity(0, 0) + 32;
            Object[] doneMsgOut = new Object[1];
            decodeString(doneMsgOffset, doneMsgKey, doneMsgLength, doneMsgOut);
            doneLogger.log(level, doneTag, ((String) doneMsgOut[0]).intern());
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			int errorOffset = 1160 - Color.argb(0, 0, 0, 0);
			char errorKey = (char) (60361 - Color.argb(0, 0, 0, 0));
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			int errorLength = 18 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
			Object[] errorOut = new Object[1];
			decodeString(errorOffset, errorKey, errorLength, errorOut);
			DebugLog.logException(((String) errorOut[0]).intern());
			return;
		}
		int branch = stateCounter + 35;
		stateIndex = branch % 128;
		if (branch % 2 != 0) {
			int quotient = 66 / 0;
		}
    }

    
    @SuppressWarnings("all")
    @Override
	public void isoAuthenticate(int keyNumber, KeyType key, IKeyData keyData) throws ClassNotFoundException {
		stateCounter = (stateIndex + 117) % 128;
        // Analytics are tracked only for EV2 and EV3. mType starts as DESFireEV1, so that type
        // skips tracking.
        if (mType == CardType.DESFireEV2){
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            int offset = 8858 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            char seed = (char) TextUtils.getOffsetBefore("", 0);
            int length = 72 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            Object[] out = new Object[1];
            decodeString(offset, seed, length, out);
            tracker.parseAndTrack(((String) out[0]).intern());
        } else if (mType == CardType.DESFireEV3){
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            // -16777216 + 16786146 gives an offset of 8930.
            int offset = Color.rgb(0, 0, 0) + 16786146;
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            char seed = (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int length = 73 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
            Object[] out = new Object[1];
            decodeString(offset, seed, length, out);
            tracker.parseAndTrack(((String) out[0]).intern());
        }
        isoGetChallenge(key, keyData);
        isoExternalAuthenticate(keyNumber, key);
        isoInternalAuthenticate(keyNumber, key);
        stateIndex = (stateCounter + 37) % 128;
	}

    @SuppressWarnings("all")
    @Override
	public void isoExternalAuthenticate(int keyNumber, KeyType key) {
        try {
			ParameterValidator.validateISOCommandSet(getCommandSet());
			ParameterValidator.validateCardKeyNumber(keyNumber);
			ParameterValidator.validateKeyType(key);
			byte[] input = null;
			byte[] token = null;
            byte[] isoGetChallengeRespInternal = isoGetChallengeResp;
            byte[] rndA = rndA1;
			// rndA1 comes first and the challenge response second. Swapping them changes the
			// token.
			input = mUtility.concat(rndA, isoGetChallengeRespInternal);
			int ordinal = key.ordinal();
			// Key-type ordinals 0, 1 and 2 use triple DES, ordinal 3 uses AES, and any other
			// ordinal yields no token.
			token = ordinal != 0 && ordinal != 1 && ordinal != 2
					? ordinal != 3 ? null : aes(input, DESFireConstants.CipherMode.ENCRYPT)
					: tripleDes(input, DESFireConstants.CipherMode.ENCRYPT);

            NxpLogger logger = this.modulesObj.logger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            int tagOffset = 78 - Gravity.getAbsoluteGravity(0, 0);
            long uptimeMillis = SystemClock.uptimeMillis();
            char tagKey = (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
            int tagLength = 10 - (android.os.Process.myTid() >> 22);
            Object[] tagOut = new Object[1];
            decodeString(tagOffset, tagKey, tagLength, tagOut);
            String tag = ((String) tagOut[0]).intern();
            int msgOffset = (KeyEvent.getMaxKeyCode() >> 16) + 8692;
            char msgKey = (char) (14446 - Gravity.getAbsoluteGravity(0, 0));
            int msgLength = TextUtils.indexOf("", "") + 27;
            Object[] msgOut = new Object[1];
            decodeString(msgOffset, msgKey, msgLength, msgOut);
            logger.log(level, tag, ((String) msgOut[0]).intern());
			// With a null token nothing is sent and the method returns without error.
			if (token != null) {
                // 0x82 is the EXTERNAL AUTHENTICATE instruction of ISO/IEC 7816-4, with P1 = 0.
                byte ins = (byte) 0x82;
                byte p1 = (byte) 0x00;
                // Key reference: 0 at PICC level, else the application key number with bit 7 set
                byte p2 = (byte) (mSelectedApplication == 0 ? 0 : (byte) (keyNumber & 0xf) | 0x80);
				// For example, keyNumber 3 inside an application gives P2 0x83. keyNumber 0x13
				// also gives 0x83, because only the low 4 bits are kept.
				DESFireCommand command = new DESFireCommand(ins, p1, p2, token, CommunicationType.Plain);

				DESFireResponse resp = new DESFireResponse(CommunicationType.Plain, getCommandSet());
				transceive(command, resp);
				resp.invalidResponse();
			}
			return;
		} catch(ArrayIndexOutOfBoundsException e) {
			int errorOffset = 1160 - View.resolveSizeAndState(0, 0, 0);
			char errorKey = (char) (60360 - TextUtils.indexOf("", '0'));
			int errorLength = 19 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
			Object[] errorOut = new Object[1];
			decodeString(errorOffset, errorKey, errorLength, errorOut);
			DebugLog.logException(((String) errorOut[0]).intern());
			return;
		}
	}

}
