/*
 * Wraps outgoing commands and checks incoming responses with AES secure messaging for a session
 * held in MFPSecureSessionData. The APDU's communication mode picks the path: plain commands pass
 * through unchanged apart from a counter increment, MAC mode appends an 8-byte MAC, and Encrypted
 * mode pads and CBC-encrypts the data before that MAC is added. Both directions share the
 * session's command counter and transaction identifier, which feed the IV derivation in
 * calculateIV and the truncated MAC from calculateTruncatedMAC. encipherCommunicationData
 * increments the counter only after the command is built, so the response to that command is
 * verified and decrypted with the incremented value. Log text comes from the decodeString and
 * decryptString helpers and goes to logDebug, which discards it.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.runtime.cipher.IndexHolder;
import com.runtime.cipher.CharCipher;
import com.runtime.cipher.ApduCounter;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.ILogger;

import java.util.Arrays;

/**
 * One instance is bound to the session data and the two cipher objects passed at construction; its
 * instance fields are final, and the only state that changes is in the session data and the static
 * fields.
 */
class MFPAESSecureMessaging implements IMFPSecureMessagingType {
    // State used by the string decoders' control flow checks
    private static int decodeStateA;
    private static int decodeStateB = 1;
    private static char[] encodedChars;
    private static char roundTwoSalt;
    // State used by the control flow checks of the instance methods
    private static int flowStateA = 1;
    private static char roundTwoKey;
    private static long charKey;
    private static final boolean enableAuthLogs = false;
    private static char roundOneKey;
    private static int initStateA = 1;
    private static char roundOneSalt;
    private static int flowStateB;
    private static final String TAG;
    private static int initStateB;
    /**
     * Source of the session ENC and MAC keys, the transaction identifier and the command counter;
     * encipherCommunicationData increments the counter in it, so this object is state shared by
     * the two directions.
     */
    private final MFPSecureSessionData mSecureSessionData;
    /**
     * Used only for bulk data: CBC encryption of padded command data and decryption of response
     * data, with IVs from calculateIV.
     */
    private final ICryptoGram aesCBCModeCryptoGram;
    /**
     * Used for everything except bulk data: deriving IVs by encrypting one input, computing the
     * MAC, padding command data, and supplying the block size.
     */
    private final ICryptoGram aesECBModeCryptoGram;
    private final ILogger mLogger;

    static {
        // Runs first because decodeString, called next, reads the table and key that
        // initCipherKeys assigns.
        initCipherKeys();
        Object[] tagText = new Object[1];
        decodeString((ViewConfiguration.getLongPressTimeout() >> 16) + 273, (char) KeyEvent.normalizeMetaState(0), TextUtils.lastIndexOf("", '0', 0) + 22, tagText);
        TAG = ((String) tagText[0]).intern();
        int state = initStateA + 1;
        initStateB = state % 128;
        if (state % 2 != 0) {
            int trap = 35 / 0;
        }
    }

    public MFPAESSecureMessaging(MFPSecureSessionData mSecureSessionData, ICryptoGram aesCBCModeCryptoGram, ICryptoGram aesECBModeCryptoGram) {
        this.mSecureSessionData = mSecureSessionData;
        this.aesCBCModeCryptoGram = aesCBCModeCryptoGram;
        this.aesECBModeCryptoGram = aesECBModeCryptoGram;
        // Taken from the DESFireLightContext singleton when the object is built, so that context
        // must be ready before any instance is created.
        this.mLogger = DESFireLightContext.getInstance().getLogger();
    }

    // Decodes a string of the given length from the encoded character table
    private static void decodeString(int offset, char key, int length, Object[] out) {
        ApduCounter counter = new ApduCounter();
        // The first pass maps each table entry at offset+index, with its index and both keys, to a
        // numeric value; the second pass narrows those values to chars, and the string is handed
        // back through out[0].
        long[] decodedValues = new long[length];
        counter.position = 0;
        while (true) {
            int index = counter.position;
            if (index >= length) {
                break;
            }
            decodeStateB = (decodeStateA + 95) % 128;
            decodedValues[index] = MFPCard.decodeChar(TrustIdCloudClient.widenChar(encodedChars[offset + index]), index, charKey, key);
            IICodeBase.CardDetails.advanceIndex(counter, counter);
        }
        char[] chars = new char[length];
        counter.position = 0;
        decodeStateA = (decodeStateB + 109) % 128;
        while (true) {
            int index = counter.position;
            if (index >= length) {
                break;
            }
            chars[index] = (char) (int) decodedValues[index];
            IICodeBase.CardDetails.advanceIndex(counter, counter);
        }
        out[0] = new String(chars);
    }

    /**
     * Assigns the static table and the keys read by decodeString and decryptString; a later call
     * sets them back to these same values.
     */
    public static void initCipherKeys() {
        encodedChars = new char[]{};
        charKey = -7864829688018611620L;
        roundTwoSalt = '\u1bda';
        roundTwoKey = '\u9a9b';
        roundOneSalt = '\u5741';
        roundOneKey = '\u47bb';
    }

    // Decrypts a string two characters at a time with 16 mixing rounds
    private static void decryptString(String str, int length, Object[] out) {
        char[] charArray;

        if (str != null) {
            decodeStateA = (decodeStateB + 99) % 128;
            charArray = str.toCharArray();
        } else {
            charArray = null;
        }
        char[] source = charArray;
        IndexHolder block = new IndexHolder();
        char[] result = new char[source.length];
        block.value = 0;
        char[] pair = new char[2];
        // Works on pairs of chars: each step reads source[i] and source[i+1], so the source length
        // has to be even or the second read goes past the end.
        while (block.value < source.length) {
            pair[0] = source[block.value];
            pair[1] = source[block.value + 1];
            decodeStateB = (decodeStateA + 31) % 128;
            // The round value starts at 58224 and drops by 40503 after each of the 16 rounds, for
            // example 58224, 17721, -22782 for the first three. Each round updates the second char
            // from the first, then the first from the updated second.
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
                char first = pair[0];
                char mixed = CharCipher.mixRound(pair[1], (first + sum) ^ ((first << 4) + (char) (int) (roundOneSalt ^ 0x4c2ea7e0a7c114d0L)), first >>> 5, roundOneKey);
                pair[1] = mixed;
                pair[0] = CharCipher.mixRound(pair[0], (mixed + sum) ^ ((mixed << 4) + (char) (int) (roundTwoSalt ^ 0x4c2ea7e0a7c114d0L)), mixed >>> 5, roundTwoKey);
                sum -= 40503;
            }
            result[block.value] = pair[0];
            result[block.value + 1] = pair[1];
            EV1ApplicationKeySettings.Builder.advanceBlock(block, block);
        }
        // Only the first length chars are kept, so the last char of the final pair can be dropped
        // when length is odd.
        out[0] = new String(result, 0, length);
    }

    /**
     * Selects the command label for calculateIV; called only when encrypting outgoing command
     * data.
     */
    private byte[] calculateCommandIV() {
        flowStateA = (flowStateB + 111) % 128;
        byte[] calculateIV = calculateIV(true);
        int i = flowStateB + 77;
        flowStateA = i % 128;
        if (i % 2 == 0) {
            throw null;
        }

        return calculateIV;
    }

    private byte[] calculateIV(boolean forCommand) {
        flowStateA = (flowStateB + 93) % 128;
        // The two label bytes are swapped between directions (0xA5 0x5A for commands, 0x5A 0xA5
        // for responses). A command and its response therefore get different IV inputs even with
        // the same counter and identifier.
        byte[] label = forCommand ? new byte[]{(byte) -91, (byte) 90} : new byte[]{(byte) 90, (byte) -91};
        byte[][] ivParts = new byte[4][];

        ivParts[0] = label;
        // The counter is read at call time and encoded as exactly 2 bytes, so the IV changes after
        // each incrementCommandCounter call.
        byte[] counterBytes = CustomModules.getUtility().intToBytes(this.mSecureSessionData.getCommandCounter(), 2);
        ivParts[1] = this.mSecureSessionData.getTransactionIdentifier();
        ivParts[2] = counterBytes;
        ivParts[3] = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
        // The IV input order is the label, the transaction identifier, the counter, then eight
        // zero bytes.
        byte[] ivInput = CustomModules.getUtility().concat(ivParts);
        byte[] zeroIV = new byte[this.aesECBModeCryptoGram.getBlockSize()];
        Arrays.fill(zeroIV, (byte) 0);
        // Encrypting that input in ECB mode under the session ENC key, with a zero-filled IV of
        // one block, yields the IV used for CBC.
        byte[] iv = this.aesECBModeCryptoGram.encrypt(zeroIV, ivInput, this.mSecureSessionData.getSessionENCKeyData());
        if (forCommand) {
            StringBuilder stringBuilder = new StringBuilder();
            float scrollFriction = ViewConfiguration.getScrollFriction();
            Object[] labelText = new Object[1];
            decryptString("", (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 15, labelText);
            logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) labelText[0], stringBuilder), iv, stringBuilder));
        } else {
            StringBuilder stringBuilder2 = new StringBuilder();
            Object[] labelText = new Object[1];
            decryptString("", 16 - TextUtils.lastIndexOf("", '0', 0), labelText);
            logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) labelText[0], stringBuilder2), iv, stringBuilder2));
        }
        int i = flowStateA + 43;
        flowStateB = i % 128;
        if (i % 2 != 0) {
            int trap = 62 / 0;
        }

        return iv;
    }

    /**
     * Same derivation with the response label; called only when Encrypted-mode response data is
     * decrypted, after its MAC has matched.
     */
    private byte[] calculateResponseIV() {
        flowStateB = (flowStateA + 71) % 128;
        byte[] calculateIV = calculateIV(false);
        int i = flowStateA + 123;
        flowStateB = i % 128;
        if (i % 2 != 0) {
            int trap = 80 / 0;
        }

        return calculateIV;
    }

    private byte[] calculateTruncatedMAC(byte[] data) {
        flowStateB = (flowStateA + 101) % 128;
        // Full MAC over data under the session MAC key; the loop below reads up to index 15, so
        // this MAC must be at least 16 bytes long.
        byte[] mac = this.aesECBModeCryptoGram.computeMac(this.mSecureSessionData.getSessionMACKeyData(), data);
        // Keep the odd-indexed bytes of the full MAC
        int i = 1;
        while (i < 16) {
            flowStateA = (flowStateB + 13) % 128;
            int i2 = i - 1;
            // Byte i goes to position (i-1)/2: i=1 to 0, i=3 to 1, and so on up to i=15 to 7. Each
            // write lands below every index still to be read, so no needed byte is overwritten.
            mac[i2 / 2] = mac[i];
            i += 2;
        }

        // The result is always 8 bytes, the size appended to commands and split off responses.
        return Arrays.copyOfRange(mac, 0, 8);
    }

    // Debug output is disabled; the message is ignored
    private void logDebug(String s) {

        int state = flowStateB + 95;
        flowStateA = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
    }

    private static void verifyResponse(byte[] responseCode) {

        flowStateA = (flowStateB + 47) % 128;
        // The status word is checked before any MAC work on the response data.
        Error.checkForISO7816Error(responseCode);
        flowStateB = (flowStateA + 91) % 128;
    }

    /**
     * Returns null when either argument is null. Otherwise it checks the status, verifies and
     * strips the MAC for Encrypted and MAC responses, and returns other modes as given.
     */
    @Override
    public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU apdu, ResponseAPDU responseAPDU) {

        Object[] entryText = new Object[1];
        decodeString(KeyEvent.getDeadChar(0, 0) + 181, (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 2312), ExpandableListView.getPackedPositionChild(0L) + 33, entryText);
        logDebug(((String) entryText[0]).intern());
        StringBuilder stringBuilder = new StringBuilder();
        Object[] sessionText = new Object[1];
        decryptString("", TextUtils.lastIndexOf("", '0', 0, 0) + 14, sessionText);
        logDebug(stringBuilder.append(((String) sessionText[0]).intern()).append(this.mSecureSessionData).toString());
        if (apdu != null) {
            int entryState = flowStateB + 45;
            flowStateA = entryState % 128;
            if (entryState % 2 == 0) {
                throw null;
            }
            if (responseAPDU != null) {
                verifyResponse(responseAPDU.getResponseCode());
                StringBuilder stringBuilder2 = new StringBuilder();
                Object[] modeText = new Object[1];
                decryptString("", 24 - TextUtils.indexOf("", "", 0), modeText);
                logDebug(stringBuilder2.append(((String) modeText[0]).intern()).append(apdu.getResponseCommunicationMode()).toString());
                // Only the command's response mode decides the handling, so a command sent plain
                // can still expect a MACed or encrypted reply.
                switch (apdu.getResponseCommunicationMode()) {
                    case Encrypted:
                    case MAC:
                        if (responseAPDU.getResponseData() != null) {
                            int lengthState = flowStateB + 115;
                            flowStateA = lengthState % 128;
                            if (lengthState % 2 == 0 ? responseAPDU.getResponseData().length >= 20
                                    : responseAPDU.getResponseData().length >= 8) {
                                // The last 8 bytes are the card's MAC; everything before them is
                                // the payload.
                                byte[] receivedMAC = Arrays.copyOfRange(responseAPDU.getResponseData(), responseAPDU.getResponseData().length - 8, responseAPDU.getResponseData().length);
                                StringBuilder stringBuilder3 = new StringBuilder();
                                Object[] receivedMacText = new Object[1];
                                decryptString("", TextUtils.getTrimmedLength("") + 13, receivedMacText);
                                logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) receivedMacText[0], stringBuilder3), receivedMAC, stringBuilder3));
                                // Stays null when the response data is exactly the 8-byte MAC.
                                byte[] payload = null;
                                if (responseAPDU.getResponseData().length > 8) {
                                    flowStateB = (flowStateA + 109) % 128;
                                    payload = Arrays.copyOfRange(responseAPDU.getResponseData(), 0, responseAPDU.getResponseData().length - 8);
                                }
                                byte sw2 = responseAPDU.getSW2();
                                byte[][] macParts = new byte[4][];

                                // The response MAC input is SW2, the 2-byte counter, the
                                // transaction identifier, then the payload. In Encrypted mode the
                                // payload is still ciphertext, so the MAC is checked before any
                                // decryption.
                                macParts[0] = new byte[]{sw2};
                                // The counter was already incremented by encipherCommunicationData
                                // for the command, so the response is checked against that new
                                // value.
                                macParts[1] = CustomModules.getUtility().intToBytes(this.mSecureSessionData.getCommandCounter(), 2);
                                macParts[2] = this.mSecureSessionData.getTransactionIdentifier();
                                macParts[3] = payload;
                                byte[] calculatedMAC = calculateTruncatedMAC(CustomModules.getUtility().concat(macParts));
                                StringBuilder stringBuilder4 = new StringBuilder();
                                Object[] calculatedMacText = new Object[1];
                                decodeString(ExpandableListView.getPackedPositionType(0L) + 259, (char) (Color.green(0) + 6874), 14 - (android.os.Process.myTid() >> 22), calculatedMacText);
                                logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) calculatedMacText[0], stringBuilder4), calculatedMAC, stringBuilder4));
                                // Any difference in the 8 MAC bytes rejects the whole response.
                                if (Arrays.equals(calculatedMAC, receivedMAC)) {
                                    // A response that is only the MAC yields a ResponseAPDU with
                                    // null data and the original status bytes.
                                    if (responseAPDU.getResponseData().length == 8) {
                                        return new ResponseAPDU(null, responseAPDU.getSW1(), responseAPDU.getSW2());
                                    }
                                    byte[] responseData = Arrays.copyOfRange(responseAPDU.getResponseData(), 0, responseAPDU.getResponseData().length - 8);
                                    // MAC mode returns the payload as received; only Encrypted
                                    // mode goes on to decrypt it.
                                    if (apdu.getResponseCommunicationMode() != MFPCard.CommunicationMode.Encrypted) {
                                        return new ResponseAPDU(responseData, responseAPDU.getSW1(), responseAPDU.getSW2());
                                    }
                                    return new ResponseAPDU(this.aesCBCModeCryptoGram.decrypt(calculateResponseIV(), responseData, this.mSecureSessionData.getSessionENCKeyData()), responseAPDU.getSW1(), responseAPDU.getSW2());
                                }
                                float maxVolume = AudioTrack.getMaxVolume();
                                Object[] mismatchText = new Object[1];
                                decryptString("", 30 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), mismatchText);
                                String intern = ((String) mismatchText[0]).intern();
                                // A MAC mismatch ends in SecurityException rather than a null
                                // return, so callers of this method must be ready to catch it.
                                throw new SecurityException(intern);
                            }
                        }

                        // Reached when Encrypted or MAC response data is null or fails the length
                        // check above; this case is also rejected with SecurityException.
                        Object[] lengthText = new Object[1];
                        decodeString(ImageFormat.getBitsPerPixel(0) + 214, (char) (KeyEvent.getMaxKeyCode() >> 16), 46 - (ViewConfiguration.getDoubleTapTimeout() >> 16), lengthText);
                        String intern2 = ((String) lengthText[0]).intern();
                        throw new SecurityException(intern2);

                    // Other response modes skip the MAC check and return the same responseAPDU
                    // object.
                    default:
                        return responseAPDU;
                }
            }
        }
        // A null apdu or a null response ends here with null; the status check is not run.
        Object[] nullText = new Object[1];
        decryptString("", TextUtils.indexOf("", "") + 47, nullText);
        logDebug(((String) nullText[0]).intern());
        return null;
    }

    /**
     * Changes apdu in place through setCommandData and returns that same object. Returns null when
     * apdu is null or the cipher reports a zero block size.
     */
    @Override
    public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU apdu) {
        Object[] entryText = new Object[1];
        decodeString(TextUtils.indexOf("", ""), (char) (-1 - ImageFormat.getBitsPerPixel(0)), 32 - KeyEvent.getDeadChar(0, 0), entryText);
        logDebug(((String) entryText[0]).intern());
        StringBuilder stringBuilder = new StringBuilder();
        Object[] sessionText = new Object[1];
        decryptString("", 13 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), sessionText);
        logDebug(stringBuilder.append(((String) sessionText[0]).intern()).append(this.mSecureSessionData).toString());
        if (apdu == null) {
            Object[] nullText = new Object[1];
            decodeString(View.getDefaultSize(0, 0) + 32, (char) (ViewConfiguration.getKeyRepeatDelay() >> 16), ExpandableListView.getPackedPositionChild(0L) + 25, nullText);
            logDebug(((String) nullText[0]).intern());
            return null;
        }
        StringBuilder stringBuilder2 = new StringBuilder();
        Object[] counterText = new Object[1];
        decryptString("", 26 - (ViewConfiguration.getDoubleTapTimeout() >> 16), counterText);
        StringBuilder counterLine = stringBuilder2.append(((String) counterText[0]).intern()).append(this.mSecureSessionData.getCommandCounter());
        Object[] modeText = new Object[1];
        decodeString(56 - (android.os.Process.myPid() >> 22), (char) (10037 - (android.os.Process.myPid() >> 22)), TextUtils.getTrimmedLength("") + 31, modeText);
        logDebug(counterLine.append(((String) modeText[0]).intern()).append(apdu.getCommandCommunicationMode()).toString());
        // Every non-null return from here increments the counter; the zero block size error
        // returns null without incrementing it.
        switch (apdu.getCommandCommunicationMode()) {
            case Encrypted:
                // Encrypted mode with null data skips encryption and falls through to the MAC step
                // below, the same as MAC mode.
                if (apdu.getCommandData() != null) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    Object[] plainText = new Object[1];
                    decodeString(88 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), (char) (Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 56791), (ViewConfiguration.getScrollBarSize() >> 8) + 17, plainText);
                    logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) plainText[0], stringBuilder3), apdu.getCommandData(), stringBuilder3));
                    int blockSize = this.aesECBModeCryptoGram.getBlockSize();
                    // Guards the modulo below against a zero block size.
                    if (blockSize != 0) {
                        byte[] padded;

                        // Padding is applied both when the data is already block-aligned and when
                        // it is not; the branches differ only in the last int passed to
                        // applyPadding.
                        if (apdu.getCommandData().length % blockSize == 0) {
                            int padState = flowStateA + 91;
                            flowStateB = padState % 128;
                            if (padState % 2 != 0) {
                                padded = this.aesECBModeCryptoGram.applyPadding(apdu.getCommandData(), ICryptoGram.PaddingMethod.DEFAULT, 0);
                            } else {
                                padded = this.aesECBModeCryptoGram.applyPadding(apdu.getCommandData(), ICryptoGram.PaddingMethod.DEFAULT, 1);
                            }
                        } else {
                            padded = this.aesECBModeCryptoGram.applyPadding(apdu.getCommandData(), ICryptoGram.PaddingMethod.DEFAULT, 0);
                            flowStateA = (flowStateB + 117) % 128;
                        }
                        StringBuilder stringBuilder4 = new StringBuilder();
                        Object[] paddedText = new Object[1];
                        decryptString("", 20 - Long.signum(ViewConfiguration.getZoomControlsTimeout()), paddedText);
                        logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) paddedText[0], stringBuilder4), padded, stringBuilder4));
                        ICryptoGram cbcCryptoGram = this.aesCBCModeCryptoGram;
                        // The command IV uses the counter before it is incremented at the end of
                        // this method; that same value goes into the MAC below.
                        byte[] encrypted = cbcCryptoGram.encrypt(calculateCommandIV(), padded, this.mSecureSessionData.getSessionENCKeyData());
                        StringBuilder stringBuilder5 = new StringBuilder();
                        Object[] encryptedText = new Object[1];
                        decodeString(129 - TextUtils.indexOf("", "", 0, 0), (char) View.resolveSizeAndState(0, 0, 0), TextUtils.lastIndexOf("", '0', 0, 0) + 23, encryptedText);
                        logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) encryptedText[0], stringBuilder5), encrypted, stringBuilder5));
                        // Because the data is replaced here, the MAC step below covers the
                        // ciphertext, not the plain data.
                        apdu.setCommandData(encrypted);
                        break;
                    }
                    Object[] blockSizeText = new Object[1];
                    decodeString(103 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)), (char) View.resolveSize(0, 0), MotionEvent.axisFromString("") + 26, blockSizeText);
                    DebugLog.e(((String) blockSizeText[0]).intern());
                    // Returns without incrementing the counter, so the session keeps its current
                    // count.
                    return null;
                }
                Object[] noDataText = new Object[1];
                decryptString("", (ViewConfiguration.getDoubleTapTimeout() >> 16) + 28, noDataText);
                logDebug(((String) noDataText[0]).intern());
                break;
            case MAC:
                // MAC mode goes straight to the MAC step with the data unchanged.
                break;
            default:
                // Plain and other modes still use up a counter value, so later IVs and MACs use
                // the next one.
                this.mSecureSessionData.incrementCommandCounter();
                return apdu;
        }
        // Encrypted and MAC modes both append a truncated MAC to the command data
        Object[] macText = new Object[1];
        decodeString(ExpandableListView.getPackedPositionType(0L) + 151, (char) (ExpandableListView.getPackedPositionChild(0L) + 2021), (ViewConfiguration.getScrollBarSize() >> 8) + 17, macText);
        logDebug(((String) macText[0]).intern());
        byte ins = apdu.getIns();
        byte[][] commandParts = new byte[2][];
        byte[][] macParts = new byte[5][];

        // The command MAC input is INS, the 2-byte counter, the transaction identifier, the
        // command header and the possibly encrypted data, in that order.
        macParts[0] = new byte[]{ins};
        macParts[1] = CustomModules.getUtility().intToBytes(this.mSecureSessionData.getCommandCounter(), 2);
        macParts[2] = this.mSecureSessionData.getTransactionIdentifier();
        macParts[3] = apdu.getCommandHeader();
        macParts[4] = apdu.getCommandData();
        byte[] macInput = CustomModules.getUtility().concat(macParts);
        StringBuilder stringBuilder6 = new StringBuilder();
        Object[] macInputText = new Object[1];
        decodeString(ImageFormat.getBitsPerPixel(0) + 169, (char) (65099 - (ViewConfiguration.getFadingEdgeLength() >> 16)), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 13, macInputText);
        logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) macInputText[0], stringBuilder6), macInput, stringBuilder6));
        byte[] calculatedMAC = calculateTruncatedMAC(macInput);
        StringBuilder stringBuilder7 = new StringBuilder();
        Object[] calculatedMacText = new Object[1];
        decryptString("", (ViewConfiguration.getTapTimeout() >> 16) + 27, calculatedMacText);
        logDebug(LogFormatter.formatHex((Utilities) LogFormatter.appendLabel((String) calculatedMacText[0], stringBuilder7), calculatedMAC, stringBuilder7));

        // The 8-byte MAC goes after the data, the same layout in which decipherCommunicationData
        // splits responses, with the last 8 bytes as the MAC.
        commandParts[0] = apdu.getCommandData();
        commandParts[1] = calculatedMAC;
        apdu.setCommandData(CustomModules.getUtility().concat(commandParts));
        // Incremented only after the IV and MAC are built, so both use the value from before this
        // command, and a following decipherCommunicationData call sees the new one.
        this.mSecureSessionData.incrementCommandCounter();
        return apdu;
    }
}
