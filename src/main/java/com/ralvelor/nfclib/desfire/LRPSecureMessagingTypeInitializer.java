/*
 * Runs a two-step LRP mutual authentication with a card over an APDU handler, then hands the
 * resulting session key and an LRP cipher to MFPSecureMessagingManager. initialize drives the
 * sequence: it builds the part-1 command, sends it, turns the card's challenge into a part-2
 * command, sends that, and then checks and decrypts the card's answer. The part-1 handler derives
 * the session key and stores it in sessionAuthenticationMasterKey. The part-2 handler and
 * lrpDecrypt read that key, so the handlers must run in that order on the same instance.
 * setNonFirstAuthentication switches between the first and non-first variants, which changes the
 * command sent and the response lengths accepted. Text for log labels is produced at run time by
 * two char-mixing routines that read static key material.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.cipher.runtime.CharCipher;
import com.cipher.runtime.CipherStepper;
import com.cipher.runtime.IndexHolder;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.CryptogramDetails;
import com.ralvelor.nfclib.interfaces.ICrypto;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

import java.util.Arrays;

class LRPSecureMessagingTypeInitializer implements ISecureMessagingTypeInitializer {
    /**
     * Set once in the static initializer from unscrambleString output; the logging helpers build
     * their own tags rather than reading this field.
     */
    private static final String TAG;
    private static int flowCounter;
    private static int flowSeed;
    /**
     * These flow counters are static, so every instance shares them. Each update takes a sum
     * modulo 128, so the stored values stay in 0..127, and several methods choose between two
     * branches by the parity of the sum before the modulo.
     */
    private static int flowState = 1;
    private static int flowStateNext;
    /**
     * keyA to keyD are assigned in initConstants and read only by unscrambleString, where they
     * feed the per-round mixing terms.
     */
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;
    /**
     * These are static counters for the two string routines, also kept modulo 128; in
     * unscrambleString the parity of their sum selects how each char pair is loaded.
     */
    private static int tempIndex;
    private static int tempIndexNext = 1;
    private static final boolean enableAuthLogs = false;
    /**
     * This is the per-block key source for decryptToString; each entry passes through
     * CryptogramDetails.unmask before use.
     */
    private static int[] constTable;
    /**
     * Holds the shared MIFAREPrimeAPDUHandler.INS instance, wired up in the constructor;
     * initialize sends both authentication commands through it.
     */
    private final IMIFAREPrimeAPDUHandler apduHandler;
    private final ICrypto mCrypto;
    private final ILogger mLogger;
    /**
     * Assigned from the key argument of initialize; generateSessionKeysForSecureMessaging uses it
     * as the CMAC key that turns the session vector into the session key.
     */
    private byte[] authKey;
    /**
     * Decides which command the part-1 step sends and whether the part-2 response must be 16 or 32
     * bytes; set it before calling initialize.
     */
    private boolean isNonFirstAuthentication = false;
    /**
     * Stored by initialize and passed on only in the first-authentication path, to
     * initiateLRPSecureMessaging.
     */
    private int keyNumber;
    /**
     * Written by the part-1 handler and read later by the card MAC check, lrpDecrypt and both
     * calls to MFPSecureMessagingManager; before part 1 has run it is null.
     */
    private byte[] sessionAuthenticationMasterKey;

    // Decodes an obfuscated string packed as pairs of ints, two chars per int.
    private static void decryptToString(int[] data, int length, Object[] out) {
        // constTable is unmasked twice: once into table, which fixes how many keys there are, and
        // once into source, which supplies their values. The 18 keys that each block uses must
        // therefore all be present in constTable.
        CipherStepper state = new CipherStepper();
        char[] block = new char[4];
        char[] result = new char[data.length * 2];
        int[] table = constTable;
        if (table != null) {
            int tableLength = table.length;
            int[] unmasked = new int[tableLength];
            int index = 0;
            while (index < tableLength) {
                unmasked[index] = CryptogramDetails.unmask(table[index]);
                index++;
                tempIndexNext = (tempIndex + 119) % 128;
            }
            table = unmasked;
        }
        int keyCount = table.length;
        int[] keys = new int[keyCount];
        int[] source = constTable;
        if (source != null) {
            int counter = tempIndex + 51;
            tempIndexNext = counter % 128;
            int sourceLength;
            int[] unmasked;
            int start;
            // Parity decides whether unmasking starts at entry 0 or entry 1; when it starts at 1,
            // slot 0 of the unmasked copy stays 0.
            if (counter % 2 == 0) {
                sourceLength = source.length;
                unmasked = new int[sourceLength];
                start = 1;
            } else {
                sourceLength = source.length;
                unmasked = new int[sourceLength];
                start = 0;
            }
            for (; start < sourceLength; start++) {
                unmasked[start] = CryptogramDetails.unmask(source[start]);
            }
            source = unmasked;
        }
        // The key array is rebuilt on every call, so the in-place reordering below never changes
        // constTable itself.
        System.arraycopy(source, 0, keys, 0, keyCount);
        state.index = 0;
        while (true) {
            int position = state.index;
            if (position >= data.length) {
                break;
            }
            // Each pass reads two ints, data[position] and data[position + 1], and splits them
            // into four chars. The data array must therefore have an even length.
            int word = data[position];
            char c0 = block[0] = (char) (word >> 16);
            char c1 = block[1] = (char) word;
            char c2 = block[2] = (char) (data[position + 1] >> 16);
            position++;
            char c3 = block[3] = (char) data[position];
            // The four chars are packed back into two 32-bit halves, left and right, for the
            // rounds that follow.
            state.left = (c0 << 16) + c1;
            state.right = (c2 << 16) + c3;
            CipherStepper.reorderKeys(keys);
            tempIndexNext = (tempIndex + 9) % 128;
            // There are 16 rounds, one per keys[0..15]. In each round left is XORed with its key,
            // the result is scrambled and fed to roundFunction, and the old right becomes the new
            // left.
            for (int round = 0; round < 16; round++) {
                tempIndexNext = (tempIndex + 9) % 128;
                int mixed = DESFireFile.FileSettings.roundFunction(state, CipherStepper.scramble(state.left ^= keys[round]), state, state);
                state.left = state.right;
                state.right = mixed;
            }
            // After the rounds the halves are swapped once more and XORed with keys[16] and
            // keys[17]. This is why each block needs 18 keys.
            int oldLeft = state.left;
            int newLeft = state.left = state.right;
            state.right = oldLeft;
            int finalRight = oldLeft ^ keys[16];
            state.right = finalRight;
            int finalLeft = newLeft ^ keys[17];
            state.left = finalLeft;
            block[0] = (char) (finalLeft >>> 16);
            block[1] = (char) finalLeft;
            block[2] = (char) (finalRight >>> 16);
            block[3] = (char) finalRight;
            // reorderKeys runs both before and after every block, so the key order at the start of
            // a block depends on how many blocks came before it.
            CipherStepper.reorderKeys(keys);
            int blockIndex = state.index;
            // state.index counts the ints already read, and each block's four chars are written at
            // twice that offset in result.
            result[blockIndex * 2] = block[0];
            result[blockIndex * 2 + 1] = block[1];
            result[blockIndex * 2 + 2] = block[2];
            result[blockIndex * 2 + 3] = block[3];
            EV3PICCKeySettings.advanceBlockIndex(state, state);
        }
        // Only the first length chars become the string, so length must not exceed twice the
        // length of data.
        out[0] = new String(result, 0, length);
    }

    public static void initConstants() {
        // This must run before unscrambleString or decryptToString is used, because both read the
        // values set here.
        constTable = new int[]{};
        keyA = (char) 15331;
        keyB = (char) 61171;
        keyC = (char) 7559;
        keyD = (char) 62061;
    }

    // Decodes an obfuscated string two chars at a time.
    private static void unscrambleString(String text, int length, Object[] out) {
        // The text is handled as a char array, and each loop pass consumes two chars starting at
        // holder.index.
        char[] chars = (char[]) (text != null ? text.toCharArray() : text);
        IndexHolder holder = new IndexHolder();
        char[] result = new char[chars.length];
        holder.index = 0;
        char[] pair = new char[2];
        while (true) {
            int position = holder.index;
            if (position >= chars.length) {
                break;
            }
            int counter = tempIndexNext + 17;
            tempIndex = counter % 128;
            if (counter % 2 != 0) {
                pair[0] = chars[position];
                position++;
                pair[0] = chars[position];
            } else {
                pair[0] = chars[position];
                position++;
                pair[1] = chars[position];
            }
            // sum starts at a fixed value and drops by a fixed step after each of the 16 rounds.
            // That gives each round a different additive term.
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
                tempIndex = (tempIndexNext + 93) % 128;
                // In every round, pair[1] is mixed first using pair[0]; pair[0] is then mixed
                // using the new pair[1]. Swapping these two steps would give different output.
                char high = pair[1];
                char low = pair[0];
                // Each mixChar call receives the other half shifted left by 4 plus sum plus a
                // key-derived term, the other half shifted right by 5, and one of keyD or keyB.
                char mixedHigh = CharCipher.mixChar(high, low + sum ^ (low << 4) + (char) (int) (keyC ^ 0x4c2ea7e0a7c114d0L),
                        low >>> 5, keyD);
                pair[1] = mixedHigh;
                pair[0] = CharCipher.mixChar(pair[0], mixedHigh + sum ^ (mixedHigh << 4) + (char) (int) (keyA ^ 0x4c2ea7e0a7c114d0L),
                        mixedHigh >>> 5, keyB);
                sum -= 40503;
            }
            int outIndex = holder.index;
            // The two mixed chars replace the pair at the same offset. When the last pass starts
            // at the final index, it reads one char past the end, so the input length must be
            // even.
            result[outIndex] = pair[0];
            result[outIndex + 1] = pair[1];
            EV1ApplicationKeySettings.Builder.advancePairIndex(holder, holder);
        }
        // The result is cut to length chars, which must not exceed the length of the input text.
        out[0] = new String(result, 0, length);
    }

    private void logDebug(String message) {
        // The message is not passed to mLogger here; the method only advances flowStateNext from
        // flowState.
        int counter = flowState + 59;
        flowStateNext = counter % 128;
        if (counter % 2 != 0) {
            int trap = 12 / 0;
        }
    }

    private void logError(String message) {
        // Both branches log at ERROR level; they differ only in how the tag length is computed.
        int counter = flowState + 117;
        flowStateNext = counter % 128;
        int parity = counter % 2;
        ILogger logger = this.mLogger;
        ILogger.LogLevel level;
        Object tag;
        if (parity != 0) {
            level = ILogger.LogLevel.ERROR;
            int tagLength = 5 / (ViewConfiguration.getScrollBarFadeDuration() << 28);
            Object[] decoded = new Object[1];
            unscrambleString("", tagLength, decoded);
            tag = decoded[0];
        } else {
            level = ILogger.LogLevel.ERROR;
            int tagLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 33;
            Object[] decoded = new Object[1];
            unscrambleString("", tagLength, decoded);
            tag = decoded[0];
        }
        // The decoded tag is interned before it is passed to mLogger.log together with the
        // caller's message.
        logger.log(level, ((String) tag).intern(), message);
        flowStateNext = (flowState + 89) % 128;
    }

    private void logInfo(String message) {
        // Works like logError but logs at INFO level, and it updates flowState as well as
        // flowStateNext.
        int counter = flowState + 1;
        flowStateNext = counter % 128;
        int parity = counter % 2;
        ILogger logger = this.mLogger;
        ILogger.LogLevel level;
        Object tag;
        if (parity != 0) {
            level = ILogger.LogLevel.INFO;
            int tagLength = 17 / (ViewConfiguration.getKeyRepeatTimeout() % 84);
            Object[] decoded = new Object[1];
            unscrambleString("", tagLength, decoded);
            tag = decoded[0];
        } else {
            level = ILogger.LogLevel.INFO;
            int tagLength = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 33;
            Object[] decoded = new Object[1];
            unscrambleString("", tagLength, decoded);
            tag = decoded[0];
        }
        logger.log(level, ((String) tag).intern(), message);
        flowState = (flowStateNext + 11) % 128;
    }

    private void logWarning(String message) {
        // Unlike logError and logInfo there is no parity branch before logging; the tag length is
        // 33 minus the pressed-state duration shifted right by 16.
        flowState = (flowStateNext + 69) % 128;
        ILogger logger = this.mLogger;
        ILogger.LogLevel level = ILogger.LogLevel.WARNING;
        int tagLength = 33 - (ViewConfiguration.getPressedStateDuration() >> 16);
        Object[] decoded = new Object[1];
        unscrambleString("", tagLength, decoded);
        logger.log(level, ((String) decoded[0]).intern(), message);
        int counter = flowState + 55;
        flowStateNext = counter % 128;
        if (counter % 2 != 0) {
            int trap = 41 / 0;
        }
    }

    private byte[] lrpDecrypt(byte[] data) {
        // The counter bytes are four zeros, so every response is decrypted from the same starting
        // counter under the current session key.
        byte[] counterBytes = new byte[4];
        Arrays.fill(counterBytes, (byte) 0);
        // Requires sessionAuthenticationMasterKey to be set, which the part-1 handler does.
        Lrp_LRICB lricb = new Lrp_LRICB(this.sessionAuthenticationMasterKey, 1);
        byte[] plain;
        try {
            // Decryption is delegated to Lrp_LRICB.doDec with the counter, a value of 8 and a
            // false flag; padding and block handling are left to that class.
            plain = lricb.doDec(counterBytes, 8, data, false);
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            // Any failure in doDec is written to logDebug with the exception message, then
            // rethrown as the library's SecurityException wrapping the original cause.
            int labelLength = TextUtils.indexOf("", "") + 24;
            Object[] label = new Object[1];
            unscrambleString("", labelLength, label);
            logDebug(builder.append(((String) label[0]).intern()).append(e.getMessage()).toString());
            throw new com.ralvelor.nfclib.exceptions.SecurityException(e);
        }
        flowStateNext = (flowState + 75) % 128;
        return plain;
    }

    private static void verifyResponse(byte[] responseCode) {
        // The status bytes go to Error.checkForISO7816Error before any caller reads the response
        // data.
        flowState = (flowStateNext + 115) % 128;
        Error.checkForISO7816Error(responseCode);
        int counter = flowState + 49;
        flowStateNext = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
    }

    @Override
    public CommandAPDU generateSecureMessagingPart1Command(byte keyNo, byte[] pcdCapabilities, Object key) {
        // The command data always starts with the key number as a single byte.
        byte[] keyNumberBytes = {keyNo};
        // The non-first variant sends instruction 0x77 under class 0x90 with zero P1 and P2. Its
        // data holds only the key number, with no capabilities.
        if (this.isNonFirstAuthentication) {
            CommandAPDU commandAPDU = new CommandAPDU((byte) -112, (byte) 119, (byte) 0, (byte) 0);
            commandAPDU.setCommandData(keyNumberBytes);
            flowStateNext = (flowState + 31) % 128;
            return commandAPDU;
        }
        // When no PCD capabilities are given, a six-byte default starting with 02 followed by five
        // zeros is used instead.
        if (pcdCapabilities == null) {
            int counter = flowStateNext + 97;
            flowState = counter % 128;
            // Default PCD capabilities
            byte[] defaults;
            if (counter % 2 == 0) {
                defaults = new byte[]{2, 0, 0, 0, 0, 0};
                int trap = 49 / 0;
            } else {
                defaults = new byte[]{2, 0, 0, 0, 0, 0};
            }
            pcdCapabilities = defaults;
        }
        IUtility utility = CustomModules.getUtility();
        // The data layout is key number, then the capabilities length as one byte, then the
        // capabilities. For key 0 with the defaults this gives eight bytes: 00 06 02 00 00 00 00
        // 00. Capabilities longer than 127 bytes would wrap to a negative length byte.
        byte[][] parts = {keyNumberBytes, {(byte) pcdCapabilities.length}, pcdCapabilities};
        byte[] commandData = utility.concat(parts);
        // The first-authentication variant sends instruction 0x71 under class 0x90 with zero P1
        // and P2.
        CommandAPDU commandAPDU2 = new CommandAPDU((byte) -112, (byte) 113, (byte) 0, (byte) 0);
        commandAPDU2.setCommandData(commandData);
        return commandAPDU2;
    }

    @Override
    public byte[] generateSessionKeysForSecureMessaging(byte[] randomA, byte[] randomB) {
        float minVolume = AudioTrack.getMinVolume();
        int startLabelLength = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 33;
        Object[] startLabel = new Object[1];
        unscrambleString("", startLabelLength, startLabel);
        logDebug(((String) startLabel[0]).intern());
        // Session vector: 00 01 || 00 80 || mixed random numbers || 96 69
        byte[][] vectorParts = new byte[4][];
        vectorParts[0] = new byte[]{0, 1};
        vectorParts[1] = new byte[]{0, -128};
        IUtility utility = CustomModules.getUtility();
        byte[][] randomParts = new byte[4][];
        // The middle of the vector is randomA[0..2], then randomA[2..8] XORed with randomB[0..6],
        // then randomB[6..16], then randomA[8..16]. That is 2 + 6 + 10 + 8 = 26 bytes, and with
        // the 2-byte prefix pairs and the 2-byte suffix the full vector is 32 bytes.
        randomParts[0] = Arrays.copyOfRange(randomA, 0, 2);
        IUtility xorUtility = CustomModules.getUtility();
        // Both random values are expected to be 16 bytes long. A shorter array would be
        // zero-filled by copyOfRange up to each end index instead of failing, as long as it
        // reaches the start index.
        byte[] randomASlice = Arrays.copyOfRange(randomA, 2, 8);
        byte[] randomBSlice = Arrays.copyOfRange(randomB, 0, 6);
        randomParts[1] = xorUtility.xor(randomASlice, randomBSlice);
        randomParts[2] = Arrays.copyOfRange(randomB, 6, 16);
        randomParts[3] = Arrays.copyOfRange(randomA, 8, 16);
        vectorParts[2] = utility.concat(randomParts);
        vectorParts[3] = new byte[]{-106, 105};
        byte[] sessionVector = CustomModules.getUtility().concat(vectorParts);
        StringBuilder sb = new StringBuilder();
        int vectorLabelLength = (KeyEvent.getMaxKeyCode() >> 16) + 16;
        Object[] vectorLabel = new Object[1];
        unscrambleString("", vectorLabelLength, vectorLabel);
        logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) vectorLabel[0], sb), sessionVector, sb));
        // The vector is CMACed under the static authentication key; the MAC is returned as the
        // session key, and the caller is responsible for storing it.
        byte[] doMac = new Lrp_CMAC(this.authKey, 0).doMac(sessionVector);
        flowState = (flowStateNext + 79) % 128;
        return doMac;
    }

    @Override
    public Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command(ResponseAPDU responseAPDU) {
        // The status check runs first, so a failing status stops the method before the data length
        // is examined.
        verifyResponse(responseAPDU.getResponseCode());
        byte[] responseData = responseAPDU.getResponseData();
        if (responseData != null) {
            flowStateNext = (flowState + 87) % 128;
            // A valid challenge is exactly 17 bytes: a leading byte equal to 1 followed by the
            // card's 16-byte randomB.
            if (responseData.length == 17) {
                if (responseData[0] == 1) {
                    Object[] result = new Object[3];
                    byte[][] commandParts = new byte[2][];
                    byte[][] macParts = new byte[2][];
                    byte[] randomB = Arrays.copyOfRange(responseData, 1, responseData.length);
                    StringBuilder sb = new StringBuilder();
                    int randomBLabelLength = View.resolveSizeAndState(0, 0, 0) + 27;
                    Object[] randomBLabel = new Object[1];
                    unscrambleString("", randomBLabelLength, randomBLabel);
                    logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) randomBLabel[0], sb), randomB, sb));
                    // Each call draws a fresh 16-byte randomA from mCrypto, so repeating part 1
                    // gives a new session key.
                    byte[] randomA = this.mCrypto.generateRandom(16);
                    macParts[0] = randomA;
                    macParts[1] = randomB;
                    StringBuilder sb2 = new StringBuilder();
                    int[] randomALabelData = {};
                    int randomALabelLength = 18 - (byte) KeyEvent.getModifierMetaStateMask();
                    Object[] randomALabel = new Object[1];
                    decryptToString(randomALabelData, randomALabelLength, randomALabel);
                    logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) randomALabel[0], sb2), randomA, sb2));
                    // The session key must be derived before the MAC below, because that MAC is
                    // keyed with it.
                    byte[] sessionKey = generateSessionKeysForSecureMessaging(randomA, randomB);
                    StringBuilder sb3 = new StringBuilder();
                    int[] sessionKeyLabelData = {};
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int sessionKeyLabelLength = 22 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                    Object[] sessionKeyLabel = new Object[1];
                    decryptToString(sessionKeyLabelData, sessionKeyLabelLength, sessionKeyLabel);
                    logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) sessionKeyLabel[0], sb3), sessionKey, sb3));
                    // Storing the key here is what makes the later part-2 check and lrpDecrypt
                    // possible.
                    this.sessionAuthenticationMasterKey = sessionKey;
                    IUtility utility = CustomModules.getUtility();
                    commandParts[0] = randomA;
                    // The MAC input is randomA followed by randomB, 32 bytes in all; the part-2
                    // check uses the reverse order.
                    byte[] macInput = utility.concat(macParts);
                    StringBuilder sb4 = new StringBuilder();
                    int macInputLabelLength = 15 - View.MeasureSpec.getMode(0);
                    Object[] macInputLabel = new Object[1];
                    unscrambleString("", macInputLabelLength, macInputLabel);
                    logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) macInputLabel[0], sb4), macInput, sb4));
                    // The command data becomes randomA (16 bytes) followed by its CMAC under the
                    // session key.
                    commandParts[1] = new Lrp_CMAC(sessionKey, 0).doMac(macInput);
                    byte[] commandData = CustomModules.getUtility().concat(commandParts);
                    // The part-2 command uses instruction 0xAF under class 0x90 with zero P1 and
                    // P2.
                    CommandAPDU commandAPDU = new CommandAPDU((byte) -112, (byte) -81, (byte) 0, (byte) 0);
                    // Element 0 is the command and elements 1 and 2 are randomA and randomB;
                    // initialize reads them in this order.
                    result[0] = commandAPDU;
                    result[1] = randomA;
                    result[2] = randomB;
                    commandAPDU.setCommandData(commandData);
                    int counter = flowStateNext + 79;
                    flowState = counter % 128;
                    if (counter % 2 == 0) {
                        throw null;
                    }
                    return result;
                }
                // The data has the right length but its first byte is not 1, so the problem is
                // reported through DebugLog and null is returned.
                int errorLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 26;
                Object[] error = new Object[1];
                unscrambleString("", errorLength, error);
                DebugLog.report(((String) error[0]).intern());
                return null;
            }
        }
        // Reached when the response data is null or not 17 bytes long; the problem is reported and
        // null is returned.
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        int errorLength = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 26;
        Object[] error = new Object[1];
        unscrambleString("", errorLength, error);
        DebugLog.report(((String) error[0]).intern());
        return null;
    }

    @Override
    public void handleSecureMessagingPart2Response(byte[] randomA, byte[] randomB, ResponseAPDU responseAPDU) {
        int counter = flowState + 89;
        flowStateNext = counter % 128;
        invalidResponse:
        {
            byte[] responseData;
            if (counter % 2 != 0) {
                verifyResponse(responseAPDU.getResponseCode());
                responseData = responseAPDU.getResponseData();
                int trap = 68 / 0;
                if (responseData == null) {
                    break invalidResponse;
                }
            } else {
                verifyResponse(responseAPDU.getResponseCode());
                responseData = responseAPDU.getResponseData();
                if (responseData == null) {
                    break invalidResponse;
                }
            }
            // Non-first authentication accepts exactly 16 bytes of encrypted data. First
            // authentication needs 32 bytes: 16 encrypted bytes followed by a 16-byte card MAC.
            // Any other length throws at the end of the method.
            if (this.isNonFirstAuthentication) {
                if (responseData.length != 16) {
                    flowState = (flowStateNext + 109) % 128;
                    break invalidResponse;
                }
            } else if (responseData.length != 32) {
                break invalidResponse;
            }
            // In both variants the encrypted part is the first 16 bytes.
            byte[] encryptedData = Arrays.copyOfRange(responseData, 0, 16);
            StringBuilder sb = new StringBuilder();
            int[] encryptedLabelData = {};
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int encryptedLabelLength = 20 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            Object[] encryptedLabel = new Object[1];
            decryptToString(encryptedLabelData, encryptedLabelLength, encryptedLabel);
            logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) encryptedLabel[0], sb), encryptedData, sb));
            if (!this.isNonFirstAuthentication) {
                // Only the first-authentication response carries a card MAC, in bytes 16 to 32.
                byte[] cardMac = Arrays.copyOfRange(responseData, 16, 32);
                StringBuilder sb2 = new StringBuilder();
                long uptimeMillis = SystemClock.uptimeMillis();
                int cardMacLabelLength = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 16;
                Object[] cardMacLabel = new Object[1];
                unscrambleString("", cardMacLabelLength, cardMacLabel);
                logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) cardMacLabel[0], sb2), cardMac, sb2));
                IUtility utility = CustomModules.getUtility();
                // The expected MAC is computed over randomB, randomA and the encrypted data in
                // that order. Using the part-1 order here would never match the card.
                byte[][] macParts = {randomB, randomA, encryptedData};
                byte[] macInput = utility.concat(macParts);
                StringBuilder sb3 = new StringBuilder();
                int macInputLabelLength = 15 - TextUtils.getTrimmedLength("");
                Object[] macInputLabel = new Object[1];
                unscrambleString("", macInputLabelLength, macInputLabel);
                logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) macInputLabel[0], sb3), macInput, sb3));
                // It is keyed with the session key stored by the part-1 handler, so this fails if
                // part 1 has not run on this instance.
                byte[] expectedMac = new Lrp_CMAC(this.sessionAuthenticationMasterKey, 0).doMac(macInput);
                StringBuilder sb4 = new StringBuilder();
                int[] expectedMacLabelData = {};
                int expectedMacLabelLength = TextUtils.getOffsetBefore("", 0) + 15;
                Object[] expectedMacLabel = new Object[1];
                decryptToString(expectedMacLabelData, expectedMacLabelLength, expectedMacLabel);
                logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) expectedMacLabel[0], sb4), expectedMac, sb4));
                // Arrays.equals also returns false when the lengths differ. Any mismatch throws
                // before decryption starts, so nothing is handed to MFPSecureMessagingManager.
                if (!Arrays.equals(cardMac, expectedMac)) {
                    int errorLength = 39 - TextUtils.getOffsetBefore("", 0);
                    Object[] error = new Object[1];
                    unscrambleString("", errorLength, error);
                    String message = ((String) error[0]).intern();
                    throw new SecurityException(message);
                }
            }
            // In the first variant decryption runs only after the MAC has matched; in the
            // non-first variant it runs directly on the 16 bytes.
            byte[] decrypted = lrpDecrypt(encryptedData);
            StringBuilder sb5 = new StringBuilder();
            int decryptedLabelLength = 10 - Color.alpha(0);
            Object[] decryptedLabel = new Object[1];
            unscrambleString("", decryptedLabelLength, decryptedLabel);
            logDebug(LogFormatter.appendHex((Utilities) LogFormatter.appendText((String) decryptedLabel[0], sb5), decrypted, sb5));
            if (this.isNonFirstAuthentication) {
                byte[] firstHalf = Arrays.copyOfRange(decrypted, 0, 8);
                byte[] secondHalf = Arrays.copyOfRange(decrypted, 8, 16);
                if (!Arrays.equals(firstHalf, randomA)) {
                    int checkCounter = flowStateNext + 97;
                    flowState = checkCounter % 128;
                    if (checkCounter % 2 == 0) {
                        Arrays.equals(secondHalf, randomB);
                        throw null;
                    }
                    if (Arrays.equals(secondHalf, randomB)) {
                        int errorLength = 58 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                        Object[] error = new Object[1];
                        unscrambleString("", errorLength, error);
                        String message = ((String) error[0]).intern();
                        throw new SecurityException(message);
                    }
                }
                // For non-first authentication only the session key and an LRP cipher from mCrypto
                // are handed over.
                MFPSecureMessagingManager.getIns()
                        .initializeNonFirstLRPSecureMessaging(this.sessionAuthenticationMasterKey,
                        this.mCrypto.getCipher(ICrypto.CryptAlgoMode.LRP));
                return;
            }
            // The first variant also passes keyNumber and the first four decrypted bytes together
            // with the session key and cipher.
            MFPSecureMessagingManager.getIns()
                    .initiateLRPSecureMessaging(this.keyNumber, Arrays.copyOfRange(decrypted, 0, 4),
                    this.sessionAuthenticationMasterKey, this.mCrypto.getCipher(ICrypto.CryptAlgoMode.LRP));
            return;
        }
        // All rejected responses (null data or a wrong length) end here with a SecurityException.
        int errorLength = 27 - (ViewConfiguration.getScrollBarSize() >> 8);
        Object[] error = new Object[1];
        unscrambleString("", errorLength, error);
        throw new SecurityException(((String) error[0]).intern());
    }

    @Override
    public void initialize(byte keyNumber, byte[] pcdCapabilities, Object key) {
        // The key argument is cast to byte[], so any other type fails here with a
        // ClassCastException before anything is sent.
        this.keyNumber = keyNumber;
        this.authKey = (byte[]) key;
        int[] startLabelData = {};
        int startLabelLength = 34 - ExpandableListView.getPackedPositionChild(0L);
        Object[] startLabel = new Object[1];
        decryptToString(startLabelData, startLabelLength, startLabel);
        logDebug(((String) startLabel[0]).intern());
        StringBuilder sb = new StringBuilder();
        int[] keyLabelData = {};
        float minVolume = AudioTrack.getMinVolume();
        int keyLabelLength = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 6;
        Object[] keyLabel = new Object[1];
        decryptToString(keyLabelData, keyLabelLength, keyLabel);
        IUtility utility = LogFormatter.appendText((String) keyLabel[0], sb);
        byte[] authKey = this.authKey;
        logDebug(LogFormatter.appendHex((Utilities) utility, authKey, sb));
        StringBuilder sb2 = new StringBuilder();
        int[] keyNumberLabelData = {};
        int keyNumberLabelLength = View.combineMeasuredStates(0, 0) + 10;
        Object[] keyNumberLabel = new Object[1];
        decryptToString(keyNumberLabelData, keyNumberLabelLength, keyNumberLabel);
        LogFormatter.appendByte(keyNumber, (String) keyNumberLabel[0], sb2);
        int[] capabilitiesLabelData = {};
        int capabilitiesLabelLength = KeyEvent.getDeadChar(0, 0) + 12;
        Object[] capabilitiesLabel = new Object[1];
        decryptToString(capabilitiesLabelData, capabilitiesLabelLength, capabilitiesLabel);
        StringBuilder sb3 = sb2.append(((Utilities) LogFormatter.appendText((String) capabilitiesLabel[0], sb2)).toHexString(pcdCapabilities));
        int keyObjectLabelLength = -16777203 - Color.rgb(0, 0, 0);
        Object[] keyObjectLabel = new Object[1];
        unscrambleString("", keyObjectLabelLength, keyObjectLabel);
        StringBuilder sb4 = sb3.append(((String) keyObjectLabel[0]).intern()).append(key);
        int[] flagLabelData = {};
        int flagLabelLength = Color.red(0) + 28;
        Object[] flagLabel = new Object[1];
        decryptToString(flagLabelData, flagLabelLength, flagLabel);
        logDebug(sb4.append(((String) flagLabel[0]).intern()).append(this.isNonFirstAuthentication).toString());
        // The order below is required: the part-1 command is sent, its response is parsed into the
        // part-2 command, which is sent, and then the part-2 response is checked.
        CommandAPDU generateSecureMessagingPart1Command = generateSecureMessagingPart1Command(keyNumber, pcdCapabilities, key);
        ResponseAPDU transceive = this.apduHandler.transceive(generateSecureMessagingPart1Command);
        StringBuilder sb5 = new StringBuilder();
        int part1LabelLength = ExpandableListView.getPackedPositionGroup(0L) + 16;
        Object[] part1Label = new Object[1];
        unscrambleString("", part1LabelLength, part1Label);
        logDebug(sb5.append(((String) part1Label[0]).intern()).append(transceive).toString());
        // This relies on the handler returning the three-element array: the command, then randomA,
        // then randomB.
        Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command = handleSecureMessagingPart1ResponseAndGeneratePart2Command(transceive);
        ResponseAPDU part2Response = this.apduHandler.transceive((CommandAPDU) handleSecureMessagingPart1ResponseAndGeneratePart2Command[0]);
        StringBuilder sb6 = new StringBuilder();
        int[] part2LabelData = {};
        int part2LabelLength = TextUtils.indexOf("", "", 0, 0) + 16;
        Object[] part2Label = new Object[1];
        decryptToString(part2LabelData, part2LabelLength, part2Label);
        logDebug(sb6.append(((String) part2Label[0]).intern()).append(part2Response).toString());
        // randomA and randomB from part 1 are passed back in so the card's MAC and decrypted data
        // can be checked against them.
        handleSecureMessagingPart2Response((byte[]) handleSecureMessagingPart1ResponseAndGeneratePart2Command[1], (byte[]) handleSecureMessagingPart1ResponseAndGeneratePart2Command[2], part2Response);
        int counter = flowStateNext + 69;
        flowState = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
    }

    /**
     * Returns this so it can be chained after the constructor; it must be called before initialize
     * for the non-first variant to take effect.
     */
    public LRPSecureMessagingTypeInitializer setNonFirstAuthentication(boolean isNonFirstAuthentication) {
        int counter = flowStateNext = (flowState + 83) % 128;
        this.isNonFirstAuthentication = isNonFirstAuthentication;
        flowState = (counter + 97) % 128;
        return this;
    }

    public LRPSecureMessagingTypeInitializer(CustomModules customModules) {
        // Only crypto and logger are kept from customModules. The APDU handler inside it is
        // installed into the shared MIFAREPrimeAPDUHandler.INS, which this instance then uses for
        // every transceive.
        this.mCrypto = customModules.crypto;
        this.mLogger = customModules.logger;
        MIFAREPrimeAPDUHandler handler = MIFAREPrimeAPDUHandler.INS;
        handler.setAPDUHandler(customModules.apduHandler);
        this.apduHandler = handler;
    }

    static {
        // initConstants runs before unscrambleString is called for TAG, because that routine reads
        // keyA to keyD.
        flowCounter = 1;
        initConstants();
        int tagLength = 33 - (ViewConfiguration.getLongPressTimeout() >> 16);
        Object[] objArr = new Object[1];
        unscrambleString("", tagLength, objArr);
        TAG = ((String) objArr[0]).intern();
        int counter = flowSeed + 55;
        flowCounter = counter % 128;
        if (counter % 2 == 0) {
            int trap = 19 / 0;
        }
    }
}
