package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.internal.state.ApduCounter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.IUtility;

class MFPSecureSessionData
{
	private static int cipherStep;
	private static int cipherRound = 1;
	private static int flowState = 1;
	private static int flowCounter;
	private static char[] encodedChars = {};
	private static long charKey = -4937791398509304583L;
	/**
     * The key number in the card with respect to which the secure session keys are generated
     */
    private final int keyNumber;

    /**
     * Transaction identifier of the secure session
     */
    private final byte[] transactionIdentifier;

    /**
     * Session ENC key used to encrypt the secure messages
     */
    private byte[] sessionENCKey;


	/**
     * Session MAC key used to calculate CMAC of the secure messages
     */
	private byte[] sessionMACKey;

	
	/**
     * The command counter
     */
    private int commandCounter;

    /**
     * Represents the session ENC key set
     */
    private IKeyData sessionENCKeyKeyData;

    /**
     * Represents the session MAC key set
     */
    private IKeyData sessionMACKeyKeyData;

    
    /**
     * The secure session master key LRP
     */
    private byte[] secureSessionMasterKeyLRP;

	/**
	 * Rebuilds an obfuscated string from the encoded table and stores it in result[0].
	 */
	private static void decodeString(int offset, char key, int length, Object[] result) {
	    ApduCounter apduCounter = new ApduCounter();
        long[] values = new long[length];
        apduCounter.count = 0;
        cipherStep = (cipherRound + 47) % 128;
        while (true) {
            int index = apduCounter.count;
            if (index >= length) {
                break;
            }
            int step = cipherStep + 1;
            cipherRound = step % 128;
            if (step % 2 == 0) {
                values[index] = MFPCard.decodeChar(TrustIdCloudClient.mapChar(encodedChars[offset / index]), index, charKey, key);
            } else {
                values[index] = MFPCard.decodeChar(TrustIdCloudClient.mapChar(encodedChars[offset + index]), index, charKey, key);
            }
            IICodeBase.CardDetails.advance(apduCounter, apduCounter);
        }
        char[] chars = new char[length];
        apduCounter.count = 0;
        while (true) {
            int index = apduCounter.count;
            if (index >= length) {
                break;
            }
            chars[index] = (char) (int) values[index];
            IICodeBase.CardDetails.advance(apduCounter, apduCounter);
        }
        String text = new String(chars);
        cipherRound = (cipherStep + 87) % 128;
        result[0] = text;
	}

    /**
     * Constructor for MFPSecureSessionData
     *
     * @param keyNumber             Key number in the card with respect to which the secure session was established.
     * @param transactionIdentifier Transaction identifier of the secure session.
     */
    public MFPSecureSessionData(int keyNumber, byte[] transactionIdentifier)
    {
        if (transactionIdentifier == null || transactionIdentifier.length == 0) {
            float minVolume = AudioTrack.getMinVolume();
            int offset = minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1;
            char key = (char) (31080 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int length = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 33;
            Object[] message = new Object[1];
            decodeString(offset, key, length, message);
            DebugLog.reportError(((String) message[0]).intern());
            throw null;
        }
        //Assign transaction identifier
        this.transactionIdentifier = transactionIdentifier;

        //Reset command counter
        this.commandCounter = 0;

        this.secureSessionMasterKeyLRP = null;
        //Initialize keyNumber
        this.keyNumber = keyNumber;
    }

	
	
	
	/**
	 * Constructor for MFPSecureSessionData
	 * 
	 * @param keyNumber
	 *            Key number in the card with respect to which the secure
	 *            session was established.
	 * @param transactionIdentifier
	 *            Transaction identifier of the secure session.
	 * @param secureSessionMasterKeyLRP
	 *            Secure session master key used in LRP secure session.
	 */
	public MFPSecureSessionData(int keyNumber, byte[] transactionIdentifier,
			byte[] secureSessionMasterKeyLRP) {
		if (transactionIdentifier == null || transactionIdentifier.length == 0) {
			int offset = KeyEvent.keyCodeFromString("");
			char key = (char) (31080 - View.MeasureSpec.makeMeasureSpec(0, 0));
			long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			int length = 34 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1);
			Object[] message = new Object[1];
			decodeString(offset, key, length, message);
			DebugLog.reportError(((String) message[0]).intern());
			throw null;
		}
		// Assign transaction identifier
		this.transactionIdentifier = transactionIdentifier;

		// Reset command counter
		this.commandCounter = 0;

		this.secureSessionMasterKeyLRP = secureSessionMasterKeyLRP;
		this.keyNumber = keyNumber;
	}

	/**
	 * Gets the command counter value
	 * 
	 * @return the command counter
	 */
	public int getCommandCounter()
	{
		int state = flowState = (flowCounter + 37) % 128;
		int counter = this.commandCounter;
		int step = state + 125;
		flowCounter = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
		return counter;
	}

	/**
	 * Gets the key number with respect to which the secure session is
	 * generated.
	 * 
	 * @return The key number
	 */
	public int getKeyNumber()
	{
		int state = flowState;
		int step = state + 89;
		flowCounter = step % 128;
		int parity = step % 2;
		int number = this.keyNumber;
		if (parity != 0) {
			int trap = 83 / 0;
		}
		state += 109;
		flowCounter = state % 128;
		return number;
	}

	/**
	 * Gets the secure session master key LRP.
	 * 
	 * @return the secure session master key LRP
	 */
	public byte[] getSecureSessionMasterKeyLRP()
	{
		int step = flowCounter + 41;
		flowState = step % 128;
		int parity = step % 2;
		byte[] masterKey = this.secureSessionMasterKeyLRP;
		if (parity == 0) {
			throw null;
		}
		return masterKey;
	}

	/**
	 * Gets the session ENC key data.
	 * 
	 * @return the session ENC key data
	 */
	public IKeyData getSessionENCKeyData()
	{
		int step = flowState + 65;
		flowCounter = step % 128;
		int parity = step % 2;
		IKeyData keyData = this.sessionENCKeyKeyData;
		if (parity != 0) {
			int trap = 38 / 0;
		}
		return keyData;
	}

	/**
	 * This returns the Session MAC key that is required to do CMAC operation
	 * over all messages in a Secure Session.
	 * 
	 * @return the Session MAC key data
	 */
	public IKeyData getSessionMACKeyData()
	{
		int state = flowState;
		IKeyData keyData = this.sessionMACKeyKeyData;
		int step = state + 107;
		flowCounter = step % 128;
		if (step % 2 != 0) {
			throw null;
		}
		return keyData;
	}

	/**
	 * @return the transaction identifier
	 */
	public byte[] getTransactionIdentifier()
	{
		int state = flowCounter = (flowState + 15) % 128;
		byte[] identifier = this.transactionIdentifier;
		int step = state + 67;
		flowState = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
		return identifier;
	}

	/**
	 * Increments the command counter
	 * 
	 */
	public void incrementCommandCounter()
	{
		int counter = flowCounter;
		commandCounter++;
		flowState = (counter + 45) % 128;
	}

	/**
	 * This sets the Session ENC key and Session MAC key that are used to encrypt
	 * and authenticate the commands in secure session.
	 * 
	 * @param cryptoGram
	 *            used to create the key data
	 * @param sessionENCKey
	 *            the Session ENC key
	 * @param sessionMACKey
	 *            the Session MAC key
	 */
	public void setSecureSessionKeys(ICryptoGram cryptoGram,
			byte[] sessionENCKey, byte[] sessionMACKey)
	{
		flowCounter = (flowState + 77) % 128;
		this.sessionENCKey = sessionENCKey.clone();
		this.sessionMACKey = sessionMACKey.clone();
		this.sessionENCKeyKeyData = cryptoGram.createKeyData(this.sessionENCKey);
		this.sessionMACKeyKeyData = cryptoGram.createKeyData(this.sessionMACKey);
		int step = flowCounter + 7;
		flowState = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
	}

	/**
	 * Sets the secure session master key LRP
	 * 
	 * @param secureSessionMasterKeyLRP
	 *            the secure session master key LRP
	 */
	public void setSecureSessionMasterKeyLRP(byte[] secureSessionMasterKeyLRP)
	{
		int step = flowState + 121;
		int state = step % 128;
		flowCounter = state;
		if (step % 2 != 0) {
			this.secureSessionMasterKeyLRP = secureSessionMasterKeyLRP;
			throw null;
		}
		this.secureSessionMasterKeyLRP = secureSessionMasterKeyLRP;
		state += 115;
		flowState = state % 128;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		int idOffset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 33;
		float pointLength = PointF.length(0.0F, 0.0F);
		char idKey = (char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
		long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
		int idLength = (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1) + 42;
		Object[] idLabel = new Object[1];
		decodeString(idOffset, idKey, idLength, idLabel);
		IUtility idUtility = LogFormatter.appendLabel((String) idLabel[0], sb);
		sb.append(((Utilities) idUtility).byteArrayToHex(transactionIdentifier));

		int lrpOffset = TextUtils.indexOf("", '0', 0, 0) + 77;
		char lrpKey = (char) (MotionEvent.axisFromString("") + 1);
		float scrollFriction = ViewConfiguration.getScrollFriction();
		int lrpLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 27;
		Object[] lrpLabel = new Object[1];
		decodeString(lrpOffset, lrpKey, lrpLength, lrpLabel);
		IUtility lrpUtility = LogFormatter.appendLabel((String) lrpLabel[0], sb);
		sb.append(((Utilities) lrpUtility).byteArrayToHex(secureSessionMasterKeyLRP));

		int counterOffset = 104 - KeyEvent.getDeadChar(0, 0);
		char counterKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
		int counterLength = TextUtils.getCapsMode("", 0, 0) + 17;
		Object[] counterLabel = new Object[1];
		decodeString(counterOffset, counterKey, counterLength, counterLabel);
		sb.append(((String) counterLabel[0]).intern());
		sb.append(commandCounter);

		int encOffset = 121 - View.MeasureSpec.getMode(0);
		char encKey = (char) TextUtils.getTrimmedLength("");
		int encLength = View.resolveSizeAndState(0, 0, 0) + 16;
		Object[] encLabel = new Object[1];
		decodeString(encOffset, encKey, encLength, encLabel);
		IUtility encUtility = LogFormatter.appendLabel((String) encLabel[0], sb);
		sb.append(((Utilities) encUtility).byteArrayToHex(sessionENCKey));

		int encDataOffset = 137 - Color.blue(0);
		char encDataKey = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
		float maxVolume = AudioTrack.getMaxVolume();
		int encDataLength = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 22;
		Object[] encDataLabel = new Object[1];
		decodeString(encDataOffset, encDataKey, encDataLength, encDataLabel);
		sb.append(((String) encDataLabel[0]).intern());
		sb.append(sessionENCKeyKeyData);

		long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
		int macOffset = 160 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
		char macKey = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
		int macLength = 16 - (ViewConfiguration.getFadingEdgeLength() >> 16);
		Object[] macLabel = new Object[1];
		decodeString(macOffset, macKey, macLength, macLabel);
		IUtility macUtility = LogFormatter.appendLabel((String) macLabel[0], sb);
		StringBuilder macBuilder = sb.append(((Utilities) macUtility).byteArrayToHex(sessionMACKey));

		int macDataOffset = 176 - Color.green(0);
		char macDataKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 60846);
		long elapsedRealtime = SystemClock.elapsedRealtime();
		int macDataLength = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 22;
		Object[] macDataLabel = new Object[1];
		decodeString(macDataOffset, macDataKey, macDataLength, macDataLabel);
		String text = macBuilder.append(((String) macDataLabel[0]).intern()).append(sessionMACKeyKeyData).append('}').toString();

		int step = flowCounter + 3;
		flowState = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
		return text;
	}

}
