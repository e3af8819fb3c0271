/*
 * Runs the AES mutual-authentication handshake with a MIFARE card and then derives the two session
 * keys for secure messaging. initialize drives the sequence. It builds the first command and sends
 * it through the shared MIFAREPrimeAPDUHandler. It then decrypts the card's challenge and answers
 * with a fresh random value joined to the rotated challenge. Finally it checks the card's echo of
 * that value and hands the derived session keys to the MFPSecureMessagingManager singleton. The
 * key and key number stored by initialize are read by the later steps, and a flag set beforehand
 * chooses the first-time or follow-up form of the exchange.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.guard.runtime.ApduCounter;
import com.guard.runtime.CharCipher;
import com.guard.runtime.IndexHolder;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.defaultimpl.Crypto;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.ICryptoGram;
import com.ralvelor.nfclib.interfaces.IKeyData;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

/**
 * One instance holds the key and key number of one handshake; a second call to initialize
 * overwrites authKey and keyNumber from the first.
 */
class AESSecureMessagingTypeInitializer implements ISecureMessagingTypeInitializer {
    private static final boolean enableAuthLogs = false;
    /**
     * Static counters rewritten by many methods below; they are read only to compute later counter
     * values and to pick branches by parity, and being static they are shared by every instance.
     */
    private static int rotationStateA;
    private static int rotationStateB = 1;
    /**
     * Filled by initKeys together with the char and long keys below; decodeString and
     * decryptStringTable read them, so initKeys has to run before either is called.
     */
    private static char[] encodedStrings;
    private static long longKey;
    private static char charKeyD;
    private static char charKeyA;
    private static char charKeyB;
    private static char charKeyC;
    /**
     * Built once in the static initializer from the encoded table and interned.
     */
    private static final String TAG;
    private static int flowCounter = 1;
    private static int flowState;
    private static int initCounter;
    private static int initState;
    /**
     * Both cryptograms are created once in the constructor. The CBC one encrypts and decrypts
     * handshake messages, and the ECB one derives the session keys. Both are later passed to the
     * secure messaging manager.
     */
    private final ICryptoGram aesCBCModeCryptoGram;
    private final ICryptoGram aesECBModeCryptoGram;
    /**
     * Null until initialize stores the caller's key; aes reads it, so every handshake encrypt or
     * decrypt depends on initialize having set it first.
     */
    private IKeyData authKey;
    /**
     * Chooses between the short follow-up command and the first command with extra data, and also
     * how the card's second reply is read; set through setNonFirstAuthentication before
     * initialize.
     */
    private boolean isNonFirstAuthentication = false;
    private final IMIFAREPrimeAPDUHandler apduHandler;
    /**
     * Remembered by initialize and passed to the secure messaging manager when a first-time
     * authentication reply is accepted.
     */
    private int keyNumber;
    private final ICrypto mCrypto;
    private final ILogger mLogger;

    static {
        initState = 1;
        // initKeys has to fill the keys and the table before decryptStringTable runs on the next
        // lines, since that method reads both.
        initKeys();
        int tagOffset = 98 - (byte) KeyEvent.getModifierMetaStateMask();
        char tagKey = (char) (23651 - (android.os.Process.getThreadPriority(0) + 20 >> 6));
        int tagLength = 33 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] tagOut = new Object[1];
        decryptStringTable(tagOffset, tagKey, tagLength, tagOut);
        TAG = ((String) tagOut[0]).intern();
        int step = initCounter + 15;
        initState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * The crypto module is cast to Crypto to create the two cryptograms, so a CustomModules whose
     * crypto is another ICrypto implementation makes construction throw ClassCastException. The
     * transport is the static MIFAREPrimeAPDUHandler.INS instance, so setting its APDU handler
     * here changes it for every other user of INS.
     */
    public AESSecureMessagingTypeInitializer(CustomModules customModules) {
        this.mCrypto = customModules.crypto;
        this.aesCBCModeCryptoGram = ((Crypto) mCrypto).createCryptogram(ICrypto.CryptAlgoMode.AES_CBC);
        this.aesECBModeCryptoGram = ((Crypto) mCrypto).createCryptogram(ICrypto.CryptAlgoMode.AES_ECB);
        this.mLogger = customModules.logger;
        MIFAREPrimeAPDUHandler mIFAREPrimeAPDUHandlerInstance = MIFAREPrimeAPDUHandler.INS;
        mIFAREPrimeAPDUHandlerInstance.setAPDUHandler(customModules.apduHandler);
        this.apduHandler = mIFAREPrimeAPDUHandlerInstance;
    }

    // Decodes a protected string two characters at a time over 16 mixing rounds.
    private static void decodeString(String strData, int length, Object[] out) {
        // The input must be non-null with an even number of characters, because each step reads
        // the character after the current one.
        char[] charData = (char[]) (strData != null ? strData.toCharArray() : strData);
        IndexHolder indexHolder = new IndexHolder();
        char[] decoded = new char[charData.length];
        indexHolder.index = 0;
        char[] pair = new char[2];
        while (true) {
            int position = indexHolder.index;
            if (position >= charData.length) {
                break;
            }
            // The rotation counters change on every pair but do not enter the mixing of the
            // characters.
            int state = rotationStateA = (rotationStateB + 47) % 128;
            pair[0] = charData[position];
            position++;
            pair[1] = charData[position];
            rotationStateB = (state + 119) % 128;
            // Each pair goes through 16 rounds with a running sum that starts at 58224 and drops
            // by 40503 per round, ending at 58224 - 15 * 40503 after the last round's use.
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
                char right = pair[1];
                char left = pair[0];
                // The second character is replaced first, using the first character, its shifts
                // and keys C and D; the first is then replaced using the new second character and
                // keys A and B.
                char mixed = CharCipher.mix(right,
                        left + sum ^ (left << 4) + (char) (int) (charKeyC ^ 0x4c2ea7e0a7c114d0L), left >>> 5,
                        charKeyD);
                pair[1] = mixed;
                pair[0] = CharCipher.mix(pair[0],
                        mixed + sum ^ (mixed << 4) + (char) (int) (charKeyA ^ 0x4c2ea7e0a7c114d0L), mixed >>> 5,
                        charKeyB);
                sum -= 40503;
            }
            int start = indexHolder.index;
            decoded[start] = pair[0];
            decoded[start + 1] = pair[1];
            // The decoded pair is stored at the pair's own index before the index holder is moved
            // on by a helper.
            EV1ApplicationKeySettings.Builder.advance(indexHolder, indexHolder);
            rotationStateB = (rotationStateA + 75) % 128;
        }
        // Only the first length characters are kept, so length may not exceed the input length.
        out[0] = new String(decoded, 0, length);
    }

    // AES-CBC with a zero IV using the authentication key.
    private byte[] aes(byte[] data, boolean encrypt) {
        // A fresh zero IV is used on every call, so CBC chaining never carries over from one
        // message to the next.
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0);
        byte[] result;
        if (encrypt) {
            int step = flowState + 37;
            flowCounter = step % 128;
            int parity = step % 2;
            ICryptoGram cryptoGram = this.aesCBCModeCryptoGram;
            if (parity == 0) {
                cryptoGram.encrypt(iv, data, this.authKey);
                throw null;
            }
            result = cryptoGram.encrypt(iv, data, this.authKey);
        } else {
            // Decryption uses the same zero IV and authKey as encryption.
            result = this.aesCBCModeCryptoGram.decrypt(iv, data, this.authKey);
            flowCounter = (flowState + 121) % 128;
        }
        flowCounter = (flowState + 91) % 128;
        return result;
    }

    /**
     * Wraps aes in decrypt mode; used for the card's challenge and for its second reply.
     */
    private byte[] aesDecrypt(byte[] data) {
        flowState = (flowCounter + 75) % 128;
        byte[] result = aes(data, false);
        flowCounter = (flowState + 17) % 128;
        return result;
    }

    /**
     * Wraps aes for the outgoing handshake message, updating the flow counters before the call.
     */
    private byte[] aesEncrypt(byte[] data) {
        int step = flowCounter + 9;
        flowState = step % 128;
        return aes(data, step % 2 == 0);
    }

    // Rebuilds a string from the encoded character table starting at the given offset.
    private static void decryptStringTable(int offset, char key, int length, Object[] out) {
        // The first pass unmasks each table character into a long using its position, longKey and
        // this call's key. The second pass narrows each value to a char. offset plus length must
        // stay within encodedStrings.
        ApduCounter apduCounter = new ApduCounter();
        long[] values = new long[length];
        apduCounter.position = 0;
        while (true) {
            int index = apduCounter.position;
            if (index >= length) {
                break;
            }
            rotationStateB = (rotationStateA + 59) % 128;
            values[index] = MFPCard.unmaskChar(TrustIdCloudClient.toCode(encodedStrings[offset + index]), index,
                    longKey, key);
            IICodeBase.CardDetails.advance(apduCounter, apduCounter);
        }
        char[] chars = new char[length];
        apduCounter.position = 0;
        while (true) {
            int index = apduCounter.position;
            if (index >= length) {
                break;
            }
            int step = rotationStateB + 93;
            rotationStateA = step % 128;
            if (step % 2 != 0) {
                chars[index] = (char) (int) values[index];
                IICodeBase.CardDetails.advance(apduCounter, apduCounter);
                throw null;
            }
            chars[index] = (char) (int) values[index];
            IICodeBase.CardDetails.advance(apduCounter, apduCounter);
            rotationStateA = (rotationStateB + 69) % 128;
        }
        out[0] = new String(chars);
    }

    /**
     * Public and static, so calling it again resets these shared keys and the table for every
     * instance.
     */
    public static void initKeys() {
        charKeyA = '\u6e82';
        charKeyB = '\u8476';
        charKeyC = '\u1c2a';
        charKeyD = '\u1265';
        encodedStrings = new char[] {};
        longKey = -9011092398821633329L;
    }

    // Debug output is disabled; only the flow state is advanced.
    private void logDebug(String message) {
        int step = flowState + 51;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    private void logError(String message) {
        // The tag is rebuilt from the string table and interned on each call before the logger
        // receives it; the message is passed through unchanged.
        flowState = (flowCounter + 31) % 128;
        ILogger logger = this.mLogger;
        ILogger.LogLevel level = ILogger.LogLevel.ERROR;
        int tagOffset = Drawable.resolveOpacity(0, 0) + 99;
        char tagKey = (char) (23651 - (android.os.Process.myPid() >> 22));
        int tagLength = 33 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] tagOut = new Object[1];
        decryptStringTable(tagOffset, tagKey, tagLength, tagOut);
        logger.log(level, ((String) tagOut[0]).intern(), message);
        flowState = (flowCounter + 43) % 128;
    }

    private void logInfo(String message) {
        // Same steps as logError but at INFO level with its own table parameters.
        flowCounter = (flowState + 39) % 128;
        ILogger logger = this.mLogger;
        ILogger.LogLevel level = ILogger.LogLevel.INFO;
        int tagOffset = 98 - ImageFormat.getBitsPerPixel(0);
        char tagKey = (char) (23651 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
        int tagLength = 33 - (ViewConfiguration.getTouchSlop() >> 8);
        Object[] tagOut = new Object[1];
        decryptStringTable(tagOffset, tagKey, tagLength, tagOut);
        logger.log(level, ((String) tagOut[0]).intern(), message);
        flowState = (flowCounter + 63) % 128;
    }

    private void logWarning(String message) {
        // One of two sets of table parameters is chosen by the parity of the flow counter; both
        // branches log at WARNING.
        int step = flowCounter + 33;
        flowState = step % 128;
        int parity = step % 2;
        ILogger logger = this.mLogger;
        ILogger.LogLevel level;
        Object tag;
        if (parity != 0) {
            level = ILogger.LogLevel.WARNING;
            int tagOffset = 96 / TextUtils.indexOf("", 'y');
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            char tagKey = (char) (2615 % (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
            int tagLength = Color.green(0);
            Object[] tagOut = new Object[1];
            decryptStringTable(tagOffset, tagKey, tagLength, tagOut);
            tag = tagOut[0];
        } else {
            level = ILogger.LogLevel.WARNING;
            int tagOffset = TextUtils.indexOf("", '0') + 100;
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            char tagKey = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 23650);
            int tagLength = Color.green(0) + 33;
            Object[] tagOut = new Object[1];
            decryptStringTable(tagOffset, tagKey, tagLength, tagOut);
            tag = tagOut[0];
        }
        logger.log(level, ((String) tag).intern(), message);
        flowState = (flowCounter + 15) % 128;
    }

    /**
     * Hands the response code to Error.checkForISO7816Error, the only check on the card's status
     * before its data is used.
     */
    private static void verifyResponse(byte[] responseCode) {
        int step = flowState + 1;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            Error.checkForISO7816Error(responseCode);
            int trap = 52 / 0;
            return;
        }
        Error.checkForISO7816Error(responseCode);
    }

    @Override
    public CommandAPDU generateSecureMessagingPart1Command(byte keyNo, byte[] additionalData, Object key) {
        // The key number opens the data in both variants; key is not read here.
        byte[] keyNumberData = {keyNo};
        if (additionalData == null) {
            int step = flowCounter + 31;
            flowState = step % 128;
            int parity = step % 2;
            // A null additionalData becomes empty, so the length byte below is 0; for example key
            // 0x03 with null data gives command data 03 00.
            additionalData = new byte[0];
        } else {
            flowCounter = (flowState + 9) % 128;
        }
        if (this.isNonFirstAuthentication) {
            // The follow-up form is 0x90 0x77 with only the key number as data.
            CommandAPDU commandAPDU = new CommandAPDU((byte) -112, (byte) 119, (byte) 0, (byte) 0);
            commandAPDU.setCommandData(keyNumberData);
            return commandAPDU;
        }
        IUtility utility = CustomModules.getUtility();
        // The first-time layout is the key number, one length byte, then the data. The cast keeps
        // only the low eight bits of the length, so data over 255 bytes does not fit the length
        // byte. For example key 0x00 with data 0A 0B gives 00 02 0A 0B, sent as 0x90 0x71.
        byte[][] parts = {keyNumberData, {(byte) additionalData.length}, additionalData};
        byte[] commandData = utility.concat(parts);
        CommandAPDU commandAPDU2 = new CommandAPDU((byte) -112, (byte) 113, (byte) 0, (byte) 0);
        commandAPDU2.setCommandData(commandData);
        return commandAPDU2;
    }

    @Override
    public byte[] generateSessionKeysForSecureMessaging(byte[] rndA, byte[] rndB) {
        int startOffset = (ViewConfiguration.getPressedStateDuration() >> 16) + 54;
        char startKey = (char) (7381 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
        int startLength = 73 - AndroidCharacter.getMirror('0');
        Object[] startMessage = new Object[1];
        decryptStringTable(startOffset, startKey, startLength, startMessage);
        logDebug(((String) startMessage[0]).intern());
        // The two 32-byte vectors differ only in their first two bytes: A5 5A for the first and 5A
        // A5 for the second. Both continue with 00 01 00 80 and the same 26-byte context.
        byte[][] secondVectorParts = new byte[4][];
        secondVectorParts[0] = new byte[]{90, -91};
        byte[][] firstVectorParts = new byte[4][];
        firstVectorParts[0] = new byte[]{-91, 90};
        // counterPart and lengthPart are the same arrays in both vectors.
        byte[] counterPart = firstVectorParts[1] = new byte[]{0, 1};
        byte[] lengthPart = firstVectorParts[2] = new byte[]{0, -128};
        IUtility contextUtility = CustomModules.getUtility();
        // The context is rndA[0..2], then rndA[2..8] XOR rndB[0..6], then rndB[6..16], then
        // rndA[8..16], giving 2 + 6 + 10 + 8 = 26 bytes. It relies on both values being 16 bytes,
        // as the handshake supplies.
        byte[][] contextParts = new byte[4][];
        contextParts[0] = Arrays.copyOfRange(rndA, 0, 2);
        IUtility xorUtility = CustomModules.getUtility();
        byte[] rndASlice = Arrays.copyOfRange(rndA, 2, 8);
        byte[] rndBSlice = Arrays.copyOfRange(rndB, 0, 6);
        contextParts[1] = xorUtility.xor(rndASlice, rndBSlice);
        contextParts[2] = Arrays.copyOfRange(rndB, 6, 16);
        contextParts[3] = Arrays.copyOfRange(rndA, 8, 16);
        byte[] context = firstVectorParts[3] = contextUtility.concat(contextParts);
        IUtility vectorUtility = CustomModules.getUtility();
        secondVectorParts[1] = counterPart;
        secondVectorParts[2] = lengthPart;
        secondVectorParts[3] = context;
        byte[] firstVector = vectorUtility.concat(firstVectorParts);
        StringBuilder firstVectorBuilder = new StringBuilder();
        int firstVectorLabelLength = 29 - TextUtils.indexOf("", '0');
        Object[] firstVectorLabel = new Object[1];
        decodeString("",
                firstVectorLabelLength, firstVectorLabel);
        logDebug(LogFormatter.appendHex(
                (Utilities) LogFormatter.appendLabel((String) firstVectorLabel[0], firstVectorBuilder), firstVector,
                firstVectorBuilder));
        byte[] secondVector = CustomModules.getUtility().concat(secondVectorParts);
        StringBuilder secondVectorBuilder = new StringBuilder();
        int secondVectorLabelLength = 23 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        Object[] secondVectorLabel = new Object[1];
        decodeString("",
                secondVectorLabelLength, secondVectorLabel);
        logDebug(LogFormatter.appendHex(
                (Utilities) LogFormatter.appendLabel((String) secondVectorLabel[0], secondVectorBuilder), secondVector,
                secondVectorBuilder));
        // Each vector goes through the ECB cryptogram under the authentication key, and the two
        // results become the session keys.
        byte[] firstSessionKey = this.aesECBModeCryptoGram.encryptBlock(this.authKey, firstVector);
        StringBuilder firstKeyBuilder = new StringBuilder();
        int firstKeyLabelLength = 27 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        Object[] firstKeyLabel = new Object[1];
        decodeString("",
                firstKeyLabelLength, firstKeyLabel);
        logDebug(LogFormatter.appendHex(
                (Utilities) LogFormatter.appendLabel((String) firstKeyLabel[0], firstKeyBuilder), firstSessionKey,
                firstKeyBuilder));
        byte[] secondSessionKey = this.aesECBModeCryptoGram.encryptBlock(this.authKey, secondVector);
        StringBuilder secondKeyBuilder = new StringBuilder();
        int secondKeyOffset = 79 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        float maxVolume = AudioTrack.getMaxVolume();
        char secondKeyKey = (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
        int secondKeyLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 20;
        Object[] secondKeyLabel = new Object[1];
        decryptStringTable(secondKeyOffset, secondKeyKey, secondKeyLength, secondKeyLabel);
        logDebug(LogFormatter.appendHex(
                (Utilities) LogFormatter.appendLabel((String) secondKeyLabel[0], secondKeyBuilder), secondSessionKey,
                secondKeyBuilder));
        // Both session keys and both cryptograms pass to the manager singleton, which holds them
        // for later secure messaging; this method itself always returns null.
        MFPSecureMessagingManager.getIns().setAESSessionKeysAndCryptoGram(firstSessionKey, secondSessionKey,
                this.aesCBCModeCryptoGram, this.aesECBModeCryptoGram);
        flowState = (flowCounter + 111) % 128;
        return null;
    }

    @Override
    public Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command(ResponseAPDU responseAPDU) {
        // The status word is checked before the data is read.
        verifyResponse(responseAPDU.getResponseCode());
        if (responseAPDU.getResponseData() != null) {
            flowState = (flowCounter + 93) % 128;
            // Only a 16-byte reply is accepted; null data or any other length falls through to the
            // report below, and null is returned.
            if (responseAPDU.getResponseData().length == 16) {
                Object[] result = new Object[3];
                // rndB is the card's challenge, decrypted with authKey and a zero IV.
                byte[] rndB = aesDecrypt(responseAPDU.getResponseData());
                StringBuilder rndBBuilder = new StringBuilder();
                float minVolume = AudioTrack.getMinVolume();
                int rndBOffset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 25;
                char rndBKey = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 43014);
                int rndBLength = 19 - TextUtils.lastIndexOf("", '0', 0);
                Object[] rndBLabel = new Object[1];
                decryptStringTable(rndBOffset, rndBKey, rndBLength, rndBLabel);
                logDebug(LogFormatter.appendHex(
                        (Utilities) LogFormatter.appendLabel((String) rndBLabel[0], rndBBuilder), rndB, rndBBuilder));
                // The rotated copy goes into the reply, while rndB itself is kept for key
                // derivation.
                byte[] rotatedRndB = CustomModules.getUtility().rotateLeft(rndB);
                // rndA is 16 fresh random bytes from the crypto module.
                byte[] rndA = this.mCrypto.getRandomBytes(16);
                StringBuilder rndABuilder = new StringBuilder();
                int rndALabelLength = TextUtils.getOffsetBefore("", 0) + 19;
                Object[] rndALabel = new Object[1];
                decodeString("",
                        rndALabelLength, rndALabel);
                logDebug(LogFormatter.appendHex(
                        (Utilities) LogFormatter.appendLabel((String) rndALabel[0], rndABuilder), rndA, rndABuilder));
                // rndA followed by the rotated rndB, 32 bytes in all, is encrypted with the same
                // zero IV.
                byte[] encryptedRnd = aesEncrypt(((Utilities) CustomModules.getUtility()).join(rndA, rotatedRndB));
                StringBuilder encryptedBuilder = new StringBuilder();
                int encryptedLabelLength = 19 - Gravity.getAbsoluteGravity(0, 0);
                Object[] encryptedLabel = new Object[1];
                decodeString("",
                        encryptedLabelLength, encryptedLabel);
                logDebug(LogFormatter.appendHex(
                        (Utilities) LogFormatter.appendLabel((String) encryptedLabel[0], encryptedBuilder),
                        encryptedRnd, encryptedBuilder));
                // 0x90 0xAF carries the encrypted 32 bytes. The result holds the command, rndA and
                // rndB in that order, and initialize reads them by those positions.
                CommandAPDU commandAPDU = new CommandAPDU((byte) -112, (byte) -81, (byte) 0, (byte) 0);
                result[0] = commandAPDU;
                result[1] = rndA;
                result[2] = rndB;
                commandAPDU.setCommandData(encryptedRnd);
                int step = flowState + 45;
                flowCounter = step % 128;
                if (step % 2 == 0) {
                    throw null;
                }
                return result;
            }
        }
        // This failure path reports through DebugLog instead of throwing, so the caller receives
        // null.
        int failLength = 27 - (KeyEvent.getMaxKeyCode() >> 16);
        Object[] failMessage = new Object[1];
        decodeString("",
                failLength, failMessage);
        DebugLog.report(((String) failMessage[0]).intern());
        return null;
    }

    @Override
    public void handleSecureMessagingPart2Response(byte[] rndA, byte[] rndB, ResponseAPDU responseAPDU) {
        // After the status check, the flag chooses how the reply is read. Follow-up replies are
        // decrypted whole and taken as the card's rndA. First-time replies go through the block
        // further below.
        int step = flowState + 11;
        flowCounter = step % 128;
        byte[] receivedRndA;
        decrypted: {
            firstAuthentication: {
                if (step % 2 == 0) {
                    verifyResponse(responseAPDU.getResponseCode());
                    boolean nonFirstAuthentication = this.isNonFirstAuthentication;
                    int trap = 35 / 0;
                    if (!nonFirstAuthentication) {
                        break firstAuthentication;
                    }
                } else {
                    verifyResponse(responseAPDU.getResponseCode());
                    if (!this.isNonFirstAuthentication) {
                        break firstAuthentication;
                    }
                }
                // In the follow-up case, the entire decrypted reply is compared with the rotated
                // rndA.
                receivedRndA = aesDecrypt(responseAPDU.getResponseData());
                StringBuilder builder = new StringBuilder();
                int labelOffset = 44 - ImageFormat.getBitsPerPixel(0);
                char labelKey = (char) (23893 - android.os.Process.getGidForName(""));
                int labelLength = ExpandableListView.getPackedPositionChild(0L) + 10;
                Object[] label = new Object[1];
                decryptStringTable(labelOffset, labelKey, labelLength, label);
                logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendLabel((String) label[0], builder),
                        receivedRndA, builder));
                flowState = (flowCounter + 43) % 128;
                break decrypted;
            }
            byte[] decryptedResponse = aesDecrypt(responseAPDU.getResponseData());
            StringBuilder builder = new StringBuilder();
            int labelLength = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 65;
            Object[] label = new Object[1];
            decodeString("",
                    labelLength, label);
            logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendLabel((String) label[0], builder),
                    decryptedResponse, builder));
            // A first-time reply must decrypt to exactly 32 bytes; otherwise a message is reported
            // and the method returns without deriving keys or throwing.
            if (decryptedResponse.length != 32) {
                long uptimeMillis = SystemClock.uptimeMillis();
                int errorLength = 28 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                Object[] errorMessage = new Object[1];
                decodeString("",
                        errorLength, errorMessage);
                DebugLog.report(((String) errorMessage[0]).intern());
                return;
            }
            // The first four decrypted bytes and the stored key number start AES secure messaging
            // in the manager. Bytes 4 to 20 are the card's copy of rndA.
            MFPSecureMessagingManager.getIns().initiateAESSecureMessaging(this.keyNumber,
                    Arrays.copyOfRange(decryptedResponse, 0, 4));
            receivedRndA = Arrays.copyOfRange(decryptedResponse, 4, 20);
        }
        // The card must return rndA rotated left. Session keys are derived and set only on an
        // exact match; any mismatch throws SecurityException.
        if (Arrays.equals(CustomModules.getUtility().rotateLeft(rndA), receivedRndA)) {
            generateSessionKeysForSecureMessaging(rndA, rndB);
            return;
        }
        int trimmedLength = 39 - TextUtils.getTrimmedLength("");
        Object[] buffer = new Object[1];
        decodeString("",
                trimmedLength, buffer);
        String message = ((String) buffer[0]).intern();
        throw new SecurityException(message);
    }

    @Override
    public void initialize(byte keyNumber, byte[] additionalData, Object key) {
        // The start message and the line built next, with key number, additional data in hex, key
        // and the flag, go to logDebug.
        int startLength = 35 - TextUtils.indexOf("", "", 0, 0);
        Object[] startMessage = new Object[1];
        decodeString("",
                startLength, startMessage);
        logDebug(((String) startMessage[0]).intern());
        StringBuilder builder = new StringBuilder();
        int keyNumberLabelLength = Color.rgb(0, 0, 0) + 16777226;
        Object[] keyNumberLabel = new Object[1];
        decodeString("", keyNumberLabelLength, keyNumberLabel);
        builder.append(((String) keyNumberLabel[0]).intern());
        builder.append(keyNumber);
        int dataOffset = ViewConfiguration.getJumpTapTimeout() >> 16;
        char dataKey = (char) (36702 - Gravity.getAbsoluteGravity(0, 0));
        int dataLength = KeyEvent.getDeadChar(0, 0) + 12;
        Object[] dataLabel = new Object[1];
        decryptStringTable(dataOffset, dataKey, dataLength, dataLabel);
        StringBuilder withData = builder.append(
                ((Utilities) LogFormatter.appendLabel((String) dataLabel[0], builder)).bytesToHex(additionalData));
        int keyOffset = 11 - TextUtils.indexOf("", '0');
        char keyKey = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        int keyLength = 12 - TextUtils.lastIndexOf("", '0', 0, 0);
        Object[] keyLabel = new Object[1];
        decryptStringTable(keyOffset, keyKey, keyLength, keyLabel);
        StringBuilder withKey = withData.append(((String) keyLabel[0]).intern()).append(key);
        int flagLabelLength = 28 - View.MeasureSpec.getSize(0);
        Object[] flagLabel = new Object[1];
        decodeString("",
                flagLabelLength, flagLabel);
        logDebug(withKey.append(((String) flagLabel[0]).intern()).append(this.isNonFirstAuthentication).toString());
        // The key number is stored before the exchange so the second-step handler can pass it to
        // the manager.
        this.keyNumber = keyNumber;
        CommandAPDU authCommand = generateSecureMessagingPart1Command(keyNumber, additionalData, key);
        // This is the first round trip, sending the command built for the current flag.
        ResponseAPDU firstResponse = this.apduHandler.transceive(authCommand);
        // authKey is set after the first command is sent but before the reply is decrypted, which
        // the next call needs. key must be an IKeyData or the cast throws ClassCastException.
        this.authKey = (IKeyData) key;
        Object[] part2 = handleSecureMessagingPart1ResponseAndGeneratePart2Command(firstResponse);
        // The second round trip sends part2[0]; rndA and rndB from part2[1] and part2[2] go to the
        // final check.
        ResponseAPDU secondResponse = this.apduHandler.transceive((CommandAPDU) part2[0]);
        handleSecureMessagingPart2Response((byte[]) part2[1], (byte[]) part2[2], secondResponse);
        int step = flowState + 43;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            int trap = 88 / 0;
        }
    }

    /**
     * Returns this so it can be chained before initialize; the value stays in effect for later
     * initialize calls on this instance.
     */
    public AESSecureMessagingTypeInitializer setNonFirstAuthentication(boolean isNonFirstAuthentication) {
        int step = flowCounter + 81;
        flowState = step % 128;
        if (step % 2 != 0) {
            this.isNonFirstAuthentication = isNonFirstAuthentication;
            int trap = 40 / 0;
            return this;
        }
        this.isNonFirstAuthentication = isNonFirstAuthentication;
        return this;
    }
}
