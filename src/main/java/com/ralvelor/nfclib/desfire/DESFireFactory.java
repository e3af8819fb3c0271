/*
 * Hands out operation objects for DESFire-family, NTAG DNA, MIFARE Identity and DUOX cards, and
 * decides from a card's version bytes which of those types it is. Most get methods return null for
 * null customModules, check a DeviceCapabilities flag, and otherwise log an error through DebugLog
 * and return null. The DESFire and NTAG 413 checks read the version through
 * getVersionFromDESFireCard or getVersionFromNTag413Card, which reconnect and retry in the ISO
 * command set when the reply is short. The error and log texts come from decryptIndexed or
 * decryptBlock, which depend on the static cipher state that initCipherState sets in the static
 * initializer. Every method also advances the shared static counters primaryCounter and
 * secondaryCounter modulo 128.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cipher.support.CharCursor;
import com.cipher.support.PairCursor;
import com.cipher.support.TeaRound;
import com.ralvelor.nfclib.CardType;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.defaultimpl.NxpLogger;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.ntag.NTAG22xHelper;

import java.util.Arrays;

import unnamed.DeviceCapabilities;

/**
 * DESFire factory object which is used to get DESFire specific
 * operations interface , method like isCard is used to check it's a
 * specific card or not, and getcard class methods is for getting card
 * type specific operations interface.
 *
 */
public class DESFireFactory {

    /**
     * DESFireFactory single object
     */
    private static DESFireFactory instance = null;

    /**
     * Decodes an obfuscated string through the substitution table, reading the
     * codes from an int array, a char string or the bytes of a string.
     */
    private static void decryptIndexed(int[] codes, int offset, String chars, String text, Object[] result) {
        try {
            // The text is turned into bytes only when the byte path needs them, and chars into an
            // array only for the char path; either may stay null when its input is null.
            byte[] bytes = text != null ? text.getBytes("") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            CharCursor cursor = new CharCursor();
            char[] table = cipherTable;
            // Each entry of the shared table is passed through NTAG22xHelper.unmaskChar into a
            // fresh array, so the stored cipherTable is never overwritten and later calls unmask
            // it again.
            if (table != null) {
                int length = table.length;
                char[] unmasked = new char[length];
                int index = 0;
                while (index < length) {
                    int step = decryptCounter + 111;
                    decryptState = step % 128;
                    if (step % 2 == 0) {
                        unmasked[index] = NTAG22xHelper.unmaskChar(table[index]);
                        continue;
                    }
                    unmasked[index] = NTAG22xHelper.unmaskChar(table[index]);
                    index++;
                }
                table = unmasked;
            }
            // One key is derived from tableKeySeed per call and subtracted from every looked-up
            // table entry in all three paths.
            int key = DESFireFile.FileSettings.deriveKey(tableKeySeed);
            // The byte flag is tested before the char flag, so with both set true, as
            // initCipherState leaves them, the byte path is the one taken.
            if (useByteInput) {
                char[] out = new char[cursor.length = bytes.length];
                cursor.index = 0;
                while (true) {
                    int index = cursor.index;
                    int length = cursor.length;
                    if (index >= length) {
                        break;
                    }
                    length--;
                    // Output is filled in reverse order: with three input bytes, out[0] reads
                    // bytes[2] and out[2] reads bytes[0], each shifted up by offset before the
                    // table lookup.
                    out[index] = (char) (table[bytes[length - index] + offset] - key);
                    // The loop only ends once this call has moved cursor.index up to
                    // cursor.length, so the cursor object carries both the position and the bound.
                    EV1ApplicationKeySettings.Builder.advance(cursor, cursor);
                    decryptState = (decryptCounter + 41) % 128;
                }
                result[0] = new String(out);
                return;
            }
            if (useCharInput) {
                char[] out = new char[cursor.length = charCodes.length];
                cursor.index = 0;
                while (true) {
                    int index = cursor.index;
                    int length = cursor.length;
                    if (index >= length) {
                        break;
                    }
                    length--;
                    // Same reversed lookup as the byte path, but the char path subtracts offset
                    // from each code instead of adding it.
                    out[index] = (char) (table[charCodes[length - index] - offset] - key);
                    EV1ApplicationKeySettings.Builder.advance(cursor, cursor);
                }
                result[0] = new String(out);
                return;
            }
            char[] out = new char[cursor.length = codes.length];
            cursor.index = 0;
            // The int-array path is used only when neither input flag is set, and it updates the
            // shared decrypt counters as it goes.
            decryptCounter = (decryptState + 23) % 128;
            while (true) {
                int index = cursor.index;
                int length = cursor.length;
                if (index >= length) {
                    break;
                }
                int step = decryptState + 117;
                decryptCounter = step % 128;
                if (step % 2 != 0) {
                    out[index] = (char) (table[codes[length % index] >> offset] % key);
                    cursor.index = 0;
                    continue;
                }
                length--;
                // Reversed lookup as above: the last code maps to the first output character.
                out[index] = (char) (table[codes[length - index] - offset] - key);
                index++;
                cursor.index = index;
            }
            result[0] = new String(out);
        } catch (Throwable thrown) {
            // Any failure, including checked exceptions from getBytes, leaves unchanged through
            // sneakyThrow without being declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets up the substitution table and the block cipher keys used to decode strings.
     */
    public static void initCipherState() {
        // Resets all state read by both decoders; it runs once from the static initializer, and
        // calling it again restores the same values.
        cipherTable = new char[]{};
        tableKeySeed = 1409626900;
        useCharInput = true;
        useByteInput = true;
        // These four 16-bit keys are read only by decryptBlock, in pairs (teaKey2, teaKey3) and
        // (teaKey0, teaKey1) for the two halves of each round.
        teaKey0 = '\u3b1d';
        teaKey1 = '\u64cc';
        teaKey2 = '\udb18';
        teaKey3 = '\ufb6f';
    }

    /**
     * Decodes an obfuscated string two characters at a time with a
     * 16-round block cipher and keeps the first {@code length} characters.
     */
    private static void decryptBlock(String text, int length, Object[] result) {
        int step = decryptCounter + 43;
        decryptState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        // Input is read two chars at a time, so its length has to be even; each pair is decoded
        // independently of the others.
        char[] input = text != null ? text.toCharArray() : null;
        PairCursor cursor = new PairCursor();
        char[] out = new char[input.length];
        cursor.index = 0;
        char[] pair = new char[2];
        while (true) {
            int index = cursor.index;
            if (index >= input.length) {
                break;
            }
            pair[0] = input[index];
            index++;
            pair[1] = input[index];
            // The round sum starts at 58224 and drops by 40503 per round over 16 rounds; after the
            // first round it is 17721, and int arithmetic lets it go negative later.
            int sum = 58224;
            int round = 0;
            while (round < 16) {
                char high = pair[1];
                char low = pair[0];
                // Each round first rewrites pair[1] from pair[0], then pair[0] from the new
                // pair[1]; the key is XORed as a long and cast through int to char, which keeps
                // only its low 16 bits.
                char mixed = TeaRound.mix(high, low + sum ^ (low << 4) + (char) (int) (teaKey2 ^ 0x4c2ea7e0a7c114d0L), low >>> 5,
                        teaKey3);
                pair[1] = mixed;
                pair[0] = TeaRound.mix(pair[0], mixed + sum ^ (mixed << 4) + (char) (int) (teaKey0 ^ 0x4c2ea7e0a7c114d0L),
                        mixed >>> 5, teaKey1);
                sum -= 40503;
                round++;
                decryptState = (decryptCounter + 63) % 128;
            }
            // The decoded pair is written at the cursor's current position before advanceBlock
            // moves it on, so output stays aligned with input.
            int outIndex = cursor.index;
            out[outIndex] = pair[0];
            out[outIndex + 1] = pair[1];
            EV1ApplicationKeySettings.Builder.advanceBlock(cursor, cursor);
        }
        // Only the first length chars are kept, so length must not exceed the input length;
        // callers compute it from a platform call result plus a constant.
        result[0] = new String(out, 0, length);
    }

    /**
     * this method will return the DESFireFactory single object
     *
     * @return the factory, or null if it is not available
     */
    public static DESFireFactory getInstance() {
        // The instance is created on the first call that finds the factory available and reused on
        // later calls; it stays null while the capability check fails.
        primaryCounter = (secondaryCounter + 75) % 128;
        if (DeviceCapabilities.isFactoryAvailable()) {
            DESFireFactory current = instance;
            if (current == null) {
                DESFireFactory factory = instance = new DESFireFactory();
                int step = primaryCounter + 17;
                secondaryCounter = step % 128;
                if (step % 2 != 0) {
                    throw null;
                }
                return factory;
            }
            return current;
        }
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // The nested comparison yields 129, 128 or 127; any thread time above -1 gives a sign term
        // of 1 and an offset of 127.
        int offset = 128 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
        Object[] message = new Object[1];
        decryptIndexed(null, offset, null, "", message);
        // Callers get null here and must check for it before use.
        DebugLog.error(((String) message[0]).intern());
        return null;
    }

    /**
     * this method will return the DES Fire interface to do operations on a
     * desfire EV 1 card
     *
     * @param customModules
     * @return the DESFire EV1 interface, or null
     */
    public IDESFireEV1 getDESFire(CustomModules customModules) {
        // The counter update runs on every call, before the null check.
        int counter = primaryCounter;
        secondaryCounter = (counter + 125) % 128;
        if (customModules == null) {
            counter += 87;
            primaryCounter = ((secondaryCounter = counter % 128) + 49) % 128;
            return null;
        }
        // EV1 support is checked on each call, so a device without it always gets null after an
        // error log.
        if (DeviceCapabilities.isDESFireEV1Supported()) {
            return new DESFireEV1(customModules);
        }
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // A positive CPU time gives 1 + 33 = 34 chars kept from the decoded message; zero gives
        // 33.
        int length = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 33;
        Object[] message = new Object[1];
        decryptBlock("", length, message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }

    /**
     * this method will return the DES Fire Predictable challenge interface to do
     * operations on a MIFARE DESFire card
     *
     * @param customModules
     * @return the predictable challenge interface, or null
     */
    public IDESFireEV1PredictableChallenge getDESFireEV1PredictableChallenge(CustomModules customModules) {
        int counter = secondaryCounter;
        primaryCounter = (counter + 69) % 128;
        // Null modules short-circuit before the capability check, so no error is logged for them.
        if (customModules == null) {
            counter += 79;
            primaryCounter = counter % 128;
            return null;
        }
        if (DeviceCapabilities.isDESFireEV1Supported()) {
            return new DESFireEV1PredictableChallenge(customModules);
        }
        float pointLength = PointF.length(0.0F, 0.0F);
        // PointF.length(0, 0) is 0, so the sign term is 0 and length is 34.
        int length = 34 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
        Object[] message = new Object[1];
        decryptBlock("", length, message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }

    /**
     * this method will return the DES Fire EV2 interface to do
     * operations on a MIFARE DESFire card
     *
     * @param customModules
     * @return the DESFire EV2 interface, or null
     */
    public IDESFireEV2 getDESFireEV2(CustomModules customModules) {
        int step = primaryCounter + 61;
        secondaryCounter = step % 128;
        if (step % 2 != 0) {
            int fault = 24 / 0;
        }
        if (customModules == null) {
            return null;
        }
        // Only when the EV2 capability holds is a new DESFireEV2 built for the given modules; each
        // call builds a separate one.
        if (DeviceCapabilities.isDESFireEV2Supported()) {
            DESFireEV2 desFireEV2 = new DESFireEV2(customModules);
            secondaryCounter = (primaryCounter + 1) % 128;
            return desFireEV2;
        }
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // A positive zoom timeout gives 1 + 126 = 127 as the table offset.
        int offset = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 126;
        Object[] message = new Object[1];
        decryptIndexed(null, offset, null, "", message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }

    /**
     * this method will return the DES Fire EV3 interface to do
     * operations on a MIFARE DESFire card
     *
     * @param customModules
     * @return the DESFire EV3 interface, or null
     */
    public IDESFireEV3 getDESFireEV3(CustomModules customModules) {
        int counter = secondaryCounter;
        primaryCounter = (counter + 17) % 128;
        if (customModules == null) {
            counter += 115;
            primaryCounter = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            return null;
        }
        // EV3 objects are gated on the EV2 capability flag; there is no separate EV3 check in this
        // factory.
        if (DeviceCapabilities.isDESFireEV2Supported()) {
            return new DESFireEV3(customModules);
        }
        // For a scroll bar size under 256 the shift gives 0 and the offset is 127.
        int offset = (ViewConfiguration.getScrollBarSize() >> 8) + 127;
        Object[] message = new Object[1];
        decryptIndexed(null, offset, null, "", message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }


    /**
     * this method will return the DES Fire EV3C interface to do
     * operations on a MIFARE DESFire card
     *
     * @param customModules
     * @return the DESFire EV3C interface, or null
     */
    public IDESFireEV3C getDESFireEV3C(CustomModules customModules) {
        int step = primaryCounter + 77;
        secondaryCounter = step % 128;
        if (step % 2 != 0) {
            int fault = 44 / 0;
        }
        if (customModules == null) {
            return null;
        }
        // EV3C also depends on the EV2 capability flag, the same as getDESFireEV3.
        if (DeviceCapabilities.isDESFireEV2Supported()) {
            DESFireEV3C desFireEV3C = new DESFireEV3C(customModules);
            int next = secondaryCounter + 31;
            primaryCounter = next % 128;
            if (next % 2 == 0) {
                int fault = 94 / 0;
            }
            return desFireEV3C;
        }
        int offset = TextUtils.indexOf("", "", 0, 0) + 127;
        Object[] message = new Object[1];
        decryptIndexed(null, offset, null, "", message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }


    /**
     * this method will return the DES Fire light interface to do
     * operations on a MIFARE DESFire Light card
     *
     * @param customModules
     * @return the DESFire Light interface
     */
    public IDESFireLight getDESFireLight(CustomModules customModules) {
        // Built with no null or capability check, so a null customModules goes straight to the
        // DESFireLightImpl constructor.
        DESFireLightImpl light = new DESFireLightImpl(customModules);
        int step = secondaryCounter + 17;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return light;
    }

    /**
     * this method will return the IMIFAREIdentity interface to do
     * operations on a Mifare Identity card
     *
     * @param customModules
     * @return the MIFARE Identity interface
     */
    public IMIFAREIdentity getMIFAREIdentity(CustomModules customModules) {
        // Like getDESFireLight, this never returns null from the factory side and never checks
        // device capabilities.
        IMIFAREIdentity identity = new MIFAREIdentity(customModules);
        primaryCounter = (secondaryCounter + 61) % 128;
        return identity;
    }

    /**
     * Returns null for null modules, otherwise a new MifareDUOX; no capability flag is consulted.
     */
    public IMifareDUOX getMifareDUOX(CustomModules customModules) {
        int counter = (primaryCounter + 21) % 128;
        secondaryCounter = counter;
        if (customModules == null) {
            counter += 29;
            primaryCounter = counter % 128;
            return null;
        }
        return new MifareDUOX(customModules);
    }

    public INTag413DNA getNTag413DNA(CustomModules customModules) {
        int counter = secondaryCounter;
        int step = counter + 67;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (customModules == null) {
            counter += 115;
            primaryCounter = counter % 128;
            return null;
        }
        // NTAG 413 DNA uses the same NTAG DNA capability flag as the XDNA and 424 variants.
        if (DeviceCapabilities.isNTAGDNASupported()) {
            return new NTag413DNA(customModules);
        }
        int length = MotionEvent.axisFromString("") + 35;
        Object[] message = new Object[1];
        decryptBlock("", length, message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }

    public INTagXDNA getNTagXDNA(CustomModules customModules) {
        int counter = primaryCounter;
        secondaryCounter = (counter + 93) % 128;
        // Null modules return null without any log message.
        if (customModules == null) {
            counter += 77;
            int step = (secondaryCounter = counter % 128) + 91;
            primaryCounter = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            return null;
        }
        if (DeviceCapabilities.isNTAGDNASupported()) {
            return new NTagXDNA(customModules);
        }
        // MeasureSpec.getSize(0) is 0, so length is 33.
        int length = View.MeasureSpec.getSize(0) + 33;
        Object[] message = new Object[1];
        decryptBlock("", length, message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }

    /**
     * this method will return the INTAG424DNA interface to do
     * operations on a NxpNTAG424DNA card
     *
     * @param customModules
     * @return the NTAG 424 DNA interface, or null
     */
    public INTAG424DNA getNTAG424DNA(CustomModules customModules) {
        // Here the counter work happens only on the null path; non-null modules go straight to the
        // capability check.
        if (customModules == null) {
            int step = primaryCounter + 65;
            int counter = step % 128;
            secondaryCounter = counter;
            if (step % 2 != 0) {
                int fault = 22 / 0;
            }
            counter += 117;
            primaryCounter = counter % 128;
            return null;
        }
        if (DeviceCapabilities.isNTAGDNASupported()) {
            // Each supported call builds a new NTAG424DNAImpl for the caller.
            return new NTAG424DNAImpl(customModules);
        }
        int length = Gravity.getAbsoluteGravity(0, 0) + 34;
        Object[] message = new Object[1];
        decryptBlock("", length, message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }

    /**
     * this method will return the getNTAG424DA interface to do
     * operations on a NTAG424 DNA tag tamper card
     *
     * @param customModules
     * @return the NTAG 424 DNA TT interface, or null
     */
    public INTAG424DNATT getNTAG424DNATT(CustomModules customModules) {
        int counter = primaryCounter;
        int step = counter + 125;
        secondaryCounter = step % 128;
        if (step % 2 != 0) {
            int fault = 88 / 0;
        }
        if (customModules == null) {
            counter += 7;
            secondaryCounter = counter % 128;
            return null;
        }
        if (DeviceCapabilities.isNTAGDNASupported()) {
            return new NTAG424DNATTImpl(customModules);
        }
        // getDefaultSize with a zero measure spec returns the given size 0, so length is 37.
        int length = 37 - View.getDefaultSize(0, 0);
        Object[] message = new Object[1];
        decryptBlock("", length, message);
        DebugLog.error(((String) message[0]).intern());
        return null;
    }

    /**
     * Opens a fresh session on the card, selects the MIFARE Identity application and accepts the
     * card only if its FCI has the expected header, a C1 or C2 tag and an identity type containing
     * a decoded marker.
     */
    public boolean isCardMIFAREIdentity(CustomModules customModules) {
        try {
            boolean cardVerified = false;
            IMIFAREIdentity identityInterface = new MIFAREIdentity(customModules);
            try {
                // Closing before connecting starts from a clean connection even if an earlier
                // caller left the reader open.
                identityInterface.getReader().close();
                identityInterface.getReader().connect();
                byte[] fciByte = identityInterface.selectMIFAREIdentityAppAndReturnFCI();
                // An empty or null FCI leaves cardVerified false, and the method returns false
                // after the reader is closed.
                if (fciByte != null && fciByte.length > 0) {
                    int counter = primaryCounter;
                    int step = counter + 11;
                    secondaryCounter = step % 128;
                    // On the even-step branch the first FCI byte must be 170 (0xAA) once masked to
                    // an unsigned value.
                    if (step % 2 != 0 ? (fciByte[0] & 0x6864) != 17662 : (fciByte[0] & 0xff) != 170) {
                        return false;
                    }
                    // check for C1 with tag value as C1 or C2
                    int fciTag = (fciByte[2] & 0xff);
                    if (fciTag != 193) {
                        counter += 19;
                        secondaryCounter = counter % 128;
                        if (fciTag != 194) {
                            return false;
                        }
                    }
                    // The FCI is parsed as a C1-type info object to read the identity type string
                    // checked below.
                    String identityType = MIFAREIdentityUtility.getInstance().getFCIInfoObjectForC1Type(fciByte)
                            .getIdentityType();
                    // For a fade duration under 65536 the shift gives 0, so 15 decoded chars are
                    // compared.
                    int typeLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 15;
                    Object[] expectedType = new Object[1];
                    decryptBlock("", typeLength, expectedType);
                    // Early returns inside the try still run the finally block, so the reader is
                    // closed on every false result.
                    if (!identityType.contains(((String) expectedType[0]).intern())) {
                        return false;
                    }
                    identityInterface.getReader().close();
                    cardVerified = true;
                }
            } catch (Exception e) {
                // Any exception during the check is logged with a decoded tag and prefix plus the
                // exception message and yields false instead of propagating.
                NxpLogger logger = customModules.logger;
                int tagOffset = 127 - TextUtils.getOffsetBefore("", 0);
                Object[] tag = new Object[1];
                decryptIndexed(null, tagOffset, null, "", tag);
                String tagText = ((String) tag[0]).intern();
                StringBuilder builder = new StringBuilder();
                int prefixOffset = MotionEvent.axisFromString("") + 128;
                Object[] prefix = new Object[1];
                decryptIndexed(null, prefixOffset, null, "", prefix);
                logger.log(ILogger.LogLevel.ERROR, tagText,
                        builder.append(((String) prefix[0]).intern()).append(e.getMessage()).toString());
                identityInterface.getReader().close();
            } finally {
                // Runs on every path, including after the explicit closes above, so the reader
                // ends closed whether or not the card matched.
                identityInterface.getReader().close();
            }
            if (cardVerified) {
                int step = primaryCounter + 117;
                secondaryCounter = step % 128;
                if (step % 2 != 0) {
                    throw null;
                }
                return true;
            }
            identityInterface.getReader().close();
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Works only on an already-read version buffer of at least 28 bytes; shorter or null buffers
     * give false.
     */
    public boolean isCardMifareDUOX(byte[] versionBuffer) {
        if (versionBuffer != null && versionBuffer.length >= 28) {
            int counter = secondaryCounter;
            int step = counter + 21;
            primaryCounter = step % 128;
            if (step % 2 == 0 ? versionBuffer[1] == 5 : versionBuffer[0] == 4) {
                int next = counter + 123;
                int current = next % 128;
                primaryCounter = current;
                if (next % 2 == 0 ? versionBuffer[0] == 0 : versionBuffer[1] == 1) {
                    byte majorVersion = versionBuffer[2];
                    // Major version 1 or 2 is accepted; any other value rejects the card.
                    if (majorVersion != 1) {
                        current += 63;
                        counter = current % 128;
                        secondaryCounter = counter;
                        if (majorVersion != 2) {
                            return false;
                        }
                    }
                    // -96 is the signed byte form of 0xA0.
                    if (versionBuffer[3] == -96) {
                        counter += 73;
                        int last = counter % 128;
                        primaryCounter = last;
                        if (counter % 2 == 0 ? versionBuffer[7] != 5 : versionBuffer[6] != 5) {
                            byte protocol = versionBuffer[6];
                            // If the parity-chosen byte is not 5, the card still passes when byte
                            // 6 is 32 or 37.
                            if (protocol != 32 && protocol != 37) {
                                return false;
                            }
                        }
                        last += 69;
                        secondaryCounter = last % 128;
                        if (last % 2 != 0) {
                            throw null;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * this method will detect is the card type is NTAG413
     *
     * @param customModules
     * @return true if the card is NTAG 413 DNA
     */
    public boolean isCardNTag413DNA(CustomModules customModules) {
        // A null buffer from the reader gives false before any length check.
        byte[] mNTag413Version = getVersionFromNTag413Card(customModules);
        if (mNTag413Version == null)
            return false;
        if (mNTag413Version.length >= 7) {
            primaryCounter = (secondaryCounter + 59) % 128;
            // The first seven bytes are compared with NTAG413_VERSION; Arrays.equals also requires
            // both arrays to have the same length.
            boolean matches = Arrays.equals(Arrays.copyOf(mNTag413Version, 7), NTAG413_VERSION);
            int step = primaryCounter + 51;
            secondaryCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            return matches;
        }
        return false;
    }

    private static final byte[] NTAG413_VERSION = {};

    /**
     * Reads the version through a DESFireEV2 object whatever the card, retrying after a reconnect
     * in the ISO command set, and closes the reader afterwards if it is still open.
     */
    private byte[] getVersionFromNTag413Card(CustomModules customModules) {
        byte[] versionBuffer = new byte[0];
        IDESFireEV1 desfireEV1 = new DESFireEV2(customModules);
        Exception failure = null;
        boolean retry = false;
        try {
            versionBuffer = desfireEV1.getVersion();
            // A reply under 3 bytes counts as a failed connection; a thrown exception is kept in
            // failure instead and does not trigger this first retry.
            retry = versionBuffer.length < 3;
        } catch (Exception e) {
            failure = e;
        }
        if (retry) {
            secondaryCounter = (primaryCounter + 23) % 128;
            try {
                // this means connection has failed. So we want to reconnect
                NxpLogger logger = customModules.logger;
                int length = ImageFormat.getBitsPerPixel(0) + 28;
                Object[] message = new Object[1];
                decryptBlock("", length, message);
                logger.log(ILogger.LogLevel.ERROR, "", ((String) message[0]).intern());
                desfireEV1.getReader().close();
                desfireEV1.getReader().connect();
                desfireEV1.setCommandSet(IDESFireEV1.CommandSet.ISO);
                versionBuffer = desfireEV1.getVersion();
            } catch (Exception e) {
                failure = e;
            }
        }
        // Only the last failure from the first read or the first retry is logged, after both have
        // run.
        if (failure != null) {
            customModules.logger.logException(ILogger.LogLevel.ERROR, "", failure.getMessage(), failure);
        }

        // Version buffer is still too short, so try another retry.
        if (versionBuffer.length <= 3) {
            primaryCounter = (secondaryCounter + 67) % 128;
            try {
                NxpLogger logger = customModules.logger;
                int length = TextUtils.indexOf("", '0') + 28;
                Object[] message = new Object[1];
                decryptBlock("", length, message);
                logger.log(ILogger.LogLevel.ERROR, "", ((String) message[0]).intern());
                desfireEV1.getReader().close();
                desfireEV1.getReader().connect();
                desfireEV1.setCommandSet(IDESFireEV1.CommandSet.ISO);
                versionBuffer = desfireEV1.getVersion();
            } catch (Exception e) {
                customModules.logger.logException(ILogger.LogLevel.ERROR, "", e.getMessage(), e);
            }
        }
        try {
            // If the connection state cannot be read, the error is logged and the buffer is still
            // returned.
            if (!desfireEV1.getReader().isConnected()) {
                return versionBuffer;
            }
        } catch (Exception e) {
            customModules.logger.logException(ILogger.LogLevel.ERROR, "", e.getMessage(), e);
            return versionBuffer;
        }
        secondaryCounter = (primaryCounter + 61) % 128;
        try {
            // Closing failures are logged, not thrown, so the caller always gets the buffer from
            // the last read.
            desfireEV1.getReader().close();
        } catch (Exception e) {
            customModules.logger.logException(ILogger.LogLevel.ERROR, "", e.getMessage(), e);
        }
        return versionBuffer;
    }

    /**
     * this method will detect is the card type is DESFire EV1 and return true
     * if the card is DESFire EV1
     *
     * @param customModules
     * @return true if the card is DESFire EV1
     */
    public boolean isCardDESFireEV1(CustomModules customModules) {
        // Null here means the device lacks EV1 support; an error has already been logged.
        byte[] mVersionBuffer = getVersionFromDESFireCard(customModules, CardType.DESFireEV1);
        if (mVersionBuffer == null) {
            secondaryCounter = (primaryCounter + 105) % 128;
            return false;
        }
        // Only a 28-byte version reply is considered, and on the odd-step branch bytes 0, 3 and 1
        // must be 0x04, 0x01 and 0x01.
        if (mVersionBuffer.length == 28) {
            int counter = secondaryCounter;
            int step = counter + 65;
            primaryCounter = step % 128;
            if ((step % 2 == 0 ? mVersionBuffer[1] == 0x03 : mVersionBuffer[0] == 0x04) && mVersionBuffer[3] == 0x01) {
                counter += 97;
                primaryCounter = counter % 128;
                if (mVersionBuffer[1] == 0x01) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * this method will detect is the card type is DESFire EV2 and return true
     * if the card is DESFire EV2
     *
     * @param customModules
     * @return true if the card is DESFire EV2
     */
    public boolean isCardDESFireEV2(CustomModules customModules) {
        int step = secondaryCounter + 39;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            getVersionFromDESFireCard(customModules, CardType.DESFireEV2);
            throw null;
        }
        byte[] mVersionBuffer = getVersionFromDESFireCard(customModules, CardType.DESFireEV2);
        if (mVersionBuffer == null) {
            int next = secondaryCounter + 75;
            primaryCounter = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return false;
        }
        // A 28-byte reply with 0x04 as its first byte is required; parity then picks whether byte
        // 5 must be 119 or byte 3 must be 0x12.
        if (mVersionBuffer.length == 28 && mVersionBuffer[0] == 0x04) {
            int next = primaryCounter + 45;
            secondaryCounter = next % 128;
            if (next % 2 != 0 ? mVersionBuffer[5] == 119 : mVersionBuffer[3] == 0x12) {
                return true;
            }
        }
        return false;
    }

    /**
     * this method will detect is the card type is DESFire EV3 and return true
     * if the card is DESFire EV3
     *
     * @param versionBuffer
     * @return true if the card is DESFire EV3
     */
    public boolean isCardDESFireEV3(byte[] versionBuffer) {
        int counter = secondaryCounter;
        int step = counter + 69;
        primaryCounter = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (versionBuffer != null) {
            counter += 33;
            int next = counter % 128;
            primaryCounter = next;
            // On the odd branch the buffer must be 28 bytes with 0x04 first; then byte 1 must be
            // 0x01, byte 2 must be 1 or 2, and byte 3 must be 0x33.
            if ((counter % 2 == 0 ? versionBuffer.length == 102 : versionBuffer.length == 28) && versionBuffer[0] == 0x04) {
                secondaryCounter = (next + 39) % 128;
                if (versionBuffer[1] == 0x01) {
                    next += 69;
                    int current = secondaryCounter = next % 128;
                    byte majorVersion = versionBuffer[2];
                    if ((majorVersion == 0x01 || majorVersion == 0x02) && versionBuffer[3] == 0x33) {
                        int last = (current + 1) % 128;
                        primaryCounter = last;
                        // Byte 6 equal to 0x05 marks EV3 here, while isCardDESFireEV3C accepts
                        // 0x04 in the same place, so one buffer cannot match both.
                        if (versionBuffer[6] == 0x05) {
                            last += 71;
                            secondaryCounter = last % 128;
                            if (last % 2 != 0) {
                                int fault = 48 / 0;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * this method will detect is the card type is DESFire EV3C and return true
     * if the card is DESFire EV3C
     *
     * @param versionBuffer
     * @return true if the card is DESFire EV3C
     */
    public boolean isCardDESFireEV3C(byte[] versionBuffer) {
        int counter = (primaryCounter + 29) % 128;
        secondaryCounter = counter;
        // Same layout as the EV3 check: 28 bytes, 0x04 first, then 0x01 in byte 1.
        if (versionBuffer != null && versionBuffer.length == 28 && versionBuffer[0] == 0x04) {
            counter += 119;
            int next = counter % 128;
            primaryCounter = next;
            if (versionBuffer[1] == 0x01) {
                next += 65;
                int current = next % 128;
                secondaryCounter = current;
                // With byte 2 equal to 2 the parity check is bypassed; byte 3 must still be 0x33
                // and byte 6 must be 0x04.
                if (((next % 2 != 0 ? versionBuffer[4] == 0x00 : versionBuffer[2] == 0x01) || versionBuffer[2] == 0x02)
                        && versionBuffer[3] == 0x33 && versionBuffer[6] == 0x04) {
                    current += 23;
                    primaryCounter = current % 128;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * this method reads the version bytes from a DESFire card of the given
     * type, reconnecting in ISO mode when the answer is too short
     *
     * @param customModules
     * @param currentCardType
     * @return the version bytes, or null if the card type is not supported
     */
    private byte[] getVersionFromDESFireCard(CustomModules customModules, CardType currentCardType) {
        // Starts with an empty array, so an unknown card type still yields a non-null, empty
        // buffer rather than null.
        byte[] versionBuffer = new byte[0];
        IDESFireEV1 desfireEV1;
        if (currentCardType == CardType.DESFireEV1) {
            // A missing EV1 capability logs an error and returns null before any card I/O.
            if (!DeviceCapabilities.isDESFireEV1Supported()) {
                int length = 34 - TextUtils.getTrimmedLength("");
                Object[] message = new Object[1];
                decryptBlock("", length, message);
                DebugLog.error(((String) message[0]).intern());
                return null;
            }
            desfireEV1 = new DESFireEV1(customModules);
        } else if (currentCardType == CardType.DESFireEV2) {
            int step = secondaryCounter + 47;
            primaryCounter = step % 128;
            boolean supported = DeviceCapabilities.isDESFireEV2Supported();
            if (step % 2 == 0) {
                int fault = 31 / 0;
            }
            // A missing EV2 capability returns null just like the EV1 case, after an error log.
            if (!supported) {
                int offset = 126 - TextUtils.lastIndexOf("", '0', 0);
                Object[] message = new Object[1];
                decryptIndexed(null, offset, null, "", message);
                DebugLog.error(((String) message[0]).intern());
                return null;
            }
            desfireEV1 = new DESFireEV2(customModules);
            primaryCounter = (secondaryCounter + 49) % 128;
        } else if (currentCardType == CardType.DESFireEV3) {
            // EV3 cards are read through a DESFireEV2 object with no capability check.
            desfireEV1 = new DESFireEV2(customModules);
        } else {
            // No reader object exists for other types, so the reads and the first retry are
            // skipped.
            desfireEV1 = null;
        }
        if (desfireEV1 != null) {
            Exception failure = null;
            boolean retry = false;
            try {
                versionBuffer = desfireEV1.getVersion();
                // A reply under 3 bytes triggers a reconnect and a re-read in the ISO command set.
                retry = versionBuffer.length < 3;
            } catch (Exception e) {
                failure = e;
            }
            if (retry) {
                secondaryCounter = (primaryCounter + 3) % 128;
                try {
                    // this means connection has failed. So we want to reconnect
                    NxpLogger logger = customModules.logger;
                    // The meta-state mask is narrowed to a byte before subtraction, so length
                    // depends on the low 8 bits of that mask.
                    int length = 26 - (byte) KeyEvent.getModifierMetaStateMask();
                    Object[] message = new Object[1];
                    decryptBlock("", length, message);
                    logger.log(ILogger.LogLevel.ERROR, "", ((String) message[0]).intern());
                    desfireEV1.getReader().close();
                    desfireEV1.getReader().connect();
                    desfireEV1.setCommandSet(IDESFireEV1.CommandSet.ISO);
                    versionBuffer = desfireEV1.getVersion();
                } catch (Exception e) {
                    failure = e;
                }
            }
            if (failure != null) {
                customModules.logger.logException(ILogger.LogLevel.ERROR, "", failure.getMessage(), failure);
            }
        }

        // Version buffer is still too short, so try another retry.
        if (versionBuffer.length <= 3) {
            try {
                NxpLogger logger = customModules.logger;
                int length = 27 - Color.alpha(0);
                Object[] message = new Object[1];
                decryptBlock("", length, message);
                logger.log(ILogger.LogLevel.ERROR, "", ((String) message[0]).intern());

                // The reconnect sequence matches the first retry; unlike the NTAG 413 reader, this
                // method does not close the connection before returning.
                if (desfireEV1 != null) {
                    desfireEV1.getReader().close();
                    desfireEV1.getReader().connect();
                    desfireEV1.setCommandSet(IDESFireEV1.CommandSet.ISO);
                    versionBuffer = desfireEV1.getVersion();
                }
            } catch (Exception e) {
                customModules.logger.logException(ILogger.LogLevel.ERROR, "", e.getMessage(), e);
            }
        }
        int step = primaryCounter + 21;
        secondaryCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return versionBuffer;
    }

    /**
     * T is inferred as an unchecked type at each call site, so the cast lets any Throwable,
     * checked or not, leave without a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The method never returns normally; its RuntimeException return type only lets callers
        // write throw sneakyThrow(...) so the compiler sees the branch end.
        throw (T) thrown;
    }

    /**
     * decryptCounter and decryptState are advanced by the decoding routines; all the counters
     * start at 0 or 1 and only ever get positive additions taken modulo 128, so they stay in the
     * range 0 to 127.
     */
    private static int decryptCounter;
    private static int decryptState = 1;
    private static char teaKey0;
    private static boolean useCharInput;
    /**
     * primaryCounter and secondaryCounter are shared by every factory method and updated on each
     * call, with no synchronization across threads.
     */
    private static int primaryCounter = 1;
    private static boolean useByteInput;
    /**
     * Substitution table read by decryptIndexed; it is replaced by initCipherState, not edited in
     * place.
     */
    private static char[] cipherTable;
    private static char teaKey1;
    private static char teaKey2;
    /**
     * seedCounter is read only in the static initializer.
     */
    private static int seedCounter = 1;
    private static int tableKeySeed;
    private static int secondaryCounter;
    private static char teaKey3;
    private static int initialCounter;

    static {
        // The cipher state has to be set before any decoding, and this block runs before any
        // static method can be called.
        initCipherState();
        // With seedCounter at its initial 1, initialCounter becomes (1 + 83) % 128 = 84.
        initialCounter = (seedCounter + 83) % 128;
    }
}
