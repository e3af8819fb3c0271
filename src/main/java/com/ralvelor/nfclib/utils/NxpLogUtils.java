/*
 * Logs messages to Android logcat. logError, logErrorWithThrowable and logInfo also append a
 * formatted timestamp, the tag and the message to the shared static logEntries list, so it grows
 * in triples. The instance log method only forwards to logcat by level and records nothing.
 * getTimestamp rebuilds a SimpleDateFormat pattern from the static keyLength table by mapping,
 * chaining, rotating, reversing and shifting characters. decodeString is a separate pair-based
 * decoder over keyData, used by the static initializer. initialize fills both tables and runs
 * first in the static initializer, so the tables are set before either decoder reads them.
 */
package com.ralvelor.nfclib.utils;

import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.cipher.state.CharCipher;
import com.cipher.state.CipherState;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.desfire.EV1PICCKeySettings;
import com.ralvelor.nfclib.desfire.EV3CApplicationKeySettings;
import com.ralvelor.nfclib.desfire.GPIO2Configuration;
import com.ralvelor.nfclib.desfire.MFPDESFireFile;
import com.ralvelor.nfclib.desfire.MISmartApplicationSettings;
import com.ralvelor.nfclib.exceptions.NotSupportedException;
import com.ralvelor.nfclib.interfaces.ILogger;

import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements Logger interface to log information for debugging purpose.
 * Log messages go to the logcat and are kept with a timestamp in a history list.
 */
@SuppressWarnings("unused")
public final class NxpLogUtils implements ILogger {
    /**
     * Square table read by decodeString with rows of length width, after each char is mapped
     * through NotSupportedException.mapPairChar.
     */
    public static char[] keyData;
    /**
     * Mapped through mapPairChar to get the row width used in all index arithmetic of
     * decodeString.
     */
    public static char keyString;
    /**
     * Source characters from which getTimestamp builds its date pattern, after mapping each
     * through mapTimestampChar.
     */
    public static char[] keyLength;
    public static int flowCheck = 1;
    public static int decodeCounter;
    public static int decodeCheck = 1;
    /**
     * Flat list that receives three entries per recorded message, in the order timestamp, tag,
     * message.
     */
    public static final ArrayList logEntries;
    /**
     * Decides whether logInfo records into logEntries; the static initializer sets it to true.
     */
    public static boolean keyFlag;
    public static int flowCounter;

    static {
        // Fills keyData, keyString and keyLength before the decodeString calls below read them.
        initialize();
        TextUtils.getCapsMode("", 0, 0);
        View.MeasureSpec.getMode(0);
        // View.resolveSize(0, 0) returns 0, so length is 3; complexToFraction of 0 is 0.0, so key
        // is 113 minus 0, i.e. 113.
        int length = View.resolveSize(0, 0) + 3;
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        byte key = (byte) (113 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
        Object[] result = new Object[1];
        decodeString("", length, key, result);
        ((String) result[0]).intern();
        // Length is 3 minus the thread id shifted right by 22; key is the mirror of '0' plus 24.
        int length2 = 3 - (android.os.Process.myTid() >> 22);
        byte key2 = (byte) (AndroidCharacter.getMirror('0') + 24);
        Object[] result2 = new Object[1];
        decodeString("", length2, key2, result2);
        ((String) result2[0]).intern();
        // Created only after both decodes, which do not touch this list.
        logEntries = new ArrayList<>();
        keyFlag = true;
        int step = flowCheck + 95;
        flowCounter = step % 128;
        int parity = step % 2;
        keyFlag = true;
    }

    /**
     * Decodes a string whose characters are stored in pairs.
     *
     * @param key the encoded string
     * @param length number of characters to decode
     * @param keyShift value subtracted from equal pairs and the odd last character
     * @param result receives the decoded string at index 0
     */
    public static void decodeString(final String key, final int length, final byte keyShift, final Object[] result) {
        int step = decodeCheck + 77;
        decodeCounter = step % 128;
        char[] source;
        if (step % 2 != 0) {
            source = key.toCharArray();
            int trap = 95 / 0;
        } else {
            source = key.toCharArray();
        }
        // Working state for the pair loop: decode is the position, AndroidApduHandler and
        // apduExchange hold the pair, Base64 and getReader the rows, valueOf and CARDPLATFORM the
        // columns.
        CharCipher cipher = new CharCipher();
        char[] table = NxpLogUtils.keyData;
        char[] mappedTable;
        if (table != null) {
            int tableLength = table.length;
            mappedTable = new char[tableLength];
            int index = 0;
            while (index < tableLength) {
                mappedTable[index] = NotSupportedException.mapPairChar(table[index]);
                index++;
                decodeCheck = (decodeCounter + 41) % 128;
            }
        } else {
            mappedTable = table;
        }
        // Row length of the table, so entry (row, col) sits at row * width + col.
        char width = NotSupportedException.mapPairChar(keyString);
        char[] decoded = new char[length];
        int pairEnd;
        // For an odd length the last character is decoded alone and only the even prefix is
        // paired; with pairEnd = length - 1, length 5 decodes indexes 0..3 as two pairs and index
        // 4 as source[4] - keyShift.
        if (length % 2 != 0) {
            int step2 = decodeCheck + 113;
            decodeCounter = step2 % 128;
            if (step2 % 2 != 0) {
                pairEnd = length + 98;
                decoded[pairEnd] = (char) (source[pairEnd] + keyShift);
            } else {
                pairEnd = length - 1;
                decoded[pairEnd] = (char) (source[pairEnd] - keyShift);
            }
        } else {
            pairEnd = length;
        }
        // Fewer than two pairable characters skips the pair loop entirely.
        if (pairEnd > 1) {
            cipher.decode = 0;
            while (true) {
                int position = cipher.decode;
                if (position >= pairEnd) {
                    break;
                }
                char first = source[position];
                cipher.AndroidApduHandler = first;
                int next = position + 1;
                char second = source[next];
                cipher.apduExchange = second;
                // Identical pairs skip the table and just subtract keyShift from both characters.
                if (first == second) {
                    decoded[position] = (char) (first - keyShift);
                    decoded[next] = (char) (second - keyShift);
                } else {
                    // locatePairRow fills the row and column fields for both characters; a result
                    // equal to the second column picks the branch where locatePairIndex gives the
                    // first index and the second is getReader * width + CARDPLATFORM.
                    int pairCheck = GPIO2Configuration.locatePairRow(cipher, cipher, width, cipher, cipher, width,
                            cipher, cipher, width, cipher, cipher, width, cipher);
                    int column = cipher.CARDPLATFORM;
                    if (pairCheck == column) {
                        int firstIndex = EV3CApplicationKeySettings.Builder.locatePairIndex(cipher, cipher, width,
                                width, cipher, cipher, width, width, cipher, width, cipher);
                        int secondIndex = cipher.getReader * width + cipher.CARDPLATFORM;
                        position = cipher.decode;
                        decoded[position] = mappedTable[firstIndex];
                        decoded[position + 1] = mappedTable[secondIndex];
                    } else {
                        int firstRow = cipher.Base64;
                        int secondRow = cipher.getReader;
                        // Same row: each column is recomputed by LogFormatter.wrapIndex with step
                        // 1 and stored back into cipher, then looked up in that row.
                        if (firstRow == secondRow) {
                            decodeCounter = (decodeCheck + 5) % 128;
                            int firstColumn = cipher.valueOf = LogFormatter.wrapIndex(cipher.valueOf, width, 1, width);
                            int secondColumn = cipher.CARDPLATFORM = LogFormatter.wrapIndex(column, width, 1, width);
                            position = cipher.decode;
                            decoded[position] = mappedTable[firstRow * width + firstColumn];
                            decoded[position + 1] = mappedTable[secondRow * width + secondColumn];
                        } else {
                            int secondIndex = secondRow * width + cipher.valueOf;
                            position = cipher.decode;
                            decoded[position] = mappedTable[firstRow * width + column];
                            decoded[position + 1] = mappedTable[secondIndex];
                        }
                    }
                }
                // Advances by one full pair so the next iteration reads the following two source
                // characters.
                position += 2;
                cipher.decode = position;
            }
        }
        // Every decoded char, including the odd last one, is XORed with 0x359a as the last step.
        for (int index = 0; index < length; index++) {
            decoded[index] ^= 0x359a;
        }
        result[0] = new String(decoded);
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp
     */
    public static String getTimestamp() {
        try {
            int[] layout = {};
            decodeCheck = (decodeCounter + 31) % 128;
            byte[] flags = "".getBytes("ISO-8859-1");
            CipherState state = new CipherState();
            // layout holds, in order, the start offset in the table, the pattern length, a
            // per-char shift and a left-rotation amount.
            int offset = layout[0];
            int length = layout[1];
            int shift = layout[2];
            int rotation = layout[3];
            char[] table = NxpLogUtils.keyLength;
            if (table != null) {
                int tableLength = table.length;
                char[] mapped = new char[tableLength];
                for (int index = 0; index < tableLength; index++) {
                    mapped[index] = MFPDESFireFile.DataFileSettings.mapTimestampChar(table[index]);
                }
                decodeCheck = (decodeCounter + 99) % 128;
                table = mapped;
            }
            char[] chars = new char[length];
            // Takes length characters starting at offset from the mapped table as the working
            // pattern.
            System.arraycopy(table, offset, chars, 0, length);
            if (flags != null) {
                char[] chained = new char[length];
                state.decode = 0;
                char previous = '\0';
                while (true) {
                    int position = state.decode;
                    if (position >= length) {
                        break;
                    }
                    // A flag byte of 1 selects unchainChar and any other value selects chainChar;
                    // both take the previous output char, starting at '\0', so each char depends
                    // on the one before it.
                    if (flags[position] == 1) {
                        chained[position] = EV1PICCKeySettings.Builder.unchainChar(chars[position], previous);
                    } else {
                        chained[position] = KeyData.chainChar(chars[position], previous);
                        decodeCheck = (decodeCounter + 77) % 128;
                    }
                    previous = chained[state.decode];
                    MISmartApplicationSettings.advanceCipherState(state, state);
                }
                decodeCounter = (decodeCheck + 101) % 128;
                chars = chained;
            }
            if (rotation > 0) {
                // rotate the characters left by the given amount
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // With length 5 and rotation 2, ABCDE becomes CDEAB: copy[0..1] lands at 3..4 and
                // copy[2..4] at 0..2.
                int remaining = length - rotation;
                System.arraycopy(copy, 0, chars, remaining, rotation);
                System.arraycopy(copy, rotation, chars, 0, remaining);
            }
            char[] reversed = new char[length];
            state.decode = 0;
            while (true) {
                int position = state.decode;
                if (position >= length) {
                    break;
                }
                int step = decodeCheck + 75;
                decodeCounter = step % 128;
                if (step % 2 != 0) {
                    reversed[position] = chars[length % position >> 1];
                } else {
                    // Mirrors the array, so with length 4 reversed[0] = chars[3] and reversed[3] =
                    // chars[0].
                    reversed[position] = chars[length - position - 1];
                    position++;
                }
                state.decode = position;
            }
            if (shift > 0) {
                state.decode = 0;
                while (true) {
                    int position = state.decode;
                    if (position >= length) {
                        break;
                    }
                    decodeCheck = (decodeCounter + 1) % 128;
                    // Subtracts the shift from layout[2] from every character of the reversed
                    // pattern.
                    reversed[position] -= layout[2];
                    position++;
                    state.decode = position;
                }
            }
            String pattern = new String(reversed).intern();
            Locale locale = Locale.US;
            // Formats the current time with Locale.US, so the output does not follow the device
            // locale.
            String timestamp = new SimpleDateFormat(pattern, locale).format(new Date());
            flowCounter = (flowCheck + 81) % 128;
            return timestamp;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Pad loop.
     */
    public static void PadLoop() {
        int check = NxpLogUtils.flowCheck;
        int step = check + 49;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        check += 113;
        flowCounter = check % 128;
        if (check % 2 != 0) {
            throw null;
        }
    }

    public static void padStep() {
        int step = flowCheck + 113;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    /**
     * Error.
     *
     * @param tag the tag
     * @param msg the msg
     */
    @SuppressWarnings("unchecked")
    public static void logError(final String tag, final String msg) {
        flowCounter = (flowCheck + 69) % 128;
        // Logcat gets the message before the timestamp is built, so it is printed even if
        // getTimestamp throws.
        Log.e(tag, msg);
        String timestamp = getTimestamp();
        AbstractCollection entries = NxpLogUtils.logEntries;
        // Three adds per call keep the list in timestamp, tag, message triples.
        entries.add(timestamp);
        entries.add(tag);
        entries.add(msg);
        flowCounter = (flowCheck + 29) % 128;
    }

    /**
     * Error.
     *
     * @param tag the tag
     * @param msg the msg
     * @param throwable the throwable
     */
    @SuppressWarnings("unchecked")
    public static void logErrorWithThrowable(final String tag, final String msg, final Throwable throwable) {
        int step = flowCounter + 77;
        flowCheck = step % 128;
        int parity = step % 2;
        AbstractCollection entries = NxpLogUtils.logEntries;
        if (parity != 0) {
            // The throwable goes only to logcat; the history keeps just the timestamp, tag and
            // msg.
            Log.e(tag, msg, throwable);
            entries.add(getTimestamp());
            entries.add(tag);
            entries.add(msg);
            return;
        }
        Log.e(tag, msg, throwable);
        entries.add(getTimestamp());
        entries.add(tag);
        entries.add(msg);
        throw null;
    }

    /**
     * Sets up the tables used to decode strings.
     */
    public static void initialize() {
        // Runs from the static initializer before decodeString or getTimestamp read these tables.
        keyData = new char[]{};
        keyString = '\uf517';
        keyLength = new char[]{};
    }

    /**
     * Info.
     *
     * @param tag the tag
     * @param msg the msg
     */
    @SuppressWarnings("unchecked")
    public static void logInfo(final String tag, final String msg) {
        int step = flowCheck + 17;
        int next = step % 128;
        flowCounter = next;
        if (step % 2 != 0) {
            throw null;
        }
        // With keyFlag false the message reaches logcat only and nothing is recorded.
        if (keyFlag) {
            next += 125;
            flowCheck = next % 128;
            int parity = next % 2;
            AbstractCollection entries = NxpLogUtils.logEntries;
            if (parity == 0) {
                Log.i(tag, msg);
                entries.add(getTimestamp());
                entries.add(tag);
                entries.add(msg);
                int trap = 67 / 0;
                return;
            }
            Log.i(tag, msg);
            entries.add(getTimestamp());
            entries.add(tag);
            entries.add(msg);
            return;
        }
        Log.i(tag, msg);
    }

    /**
     * Log message.
     *
     * @param logLevel the ILogger.LogLevel
     * @param tag the tag
     * @param msg the msg
     */
    @Override
    public final void log(final ILogger.LogLevel logLevel, final String tag, final String msg) {
        flowCounter = (flowCheck + 109) % 128;
        // DEBUG and any unlisted level write nothing. WARNING logs at warn level and breaks, which
        // ends the method just as a return would.
        switch (logLevel) {
            case INFO:
                Log.i(tag, msg);
                return;
            case DEBUG:
                break;
            case WARNING:
                Log.w(tag, msg);
                flowCounter = (flowCheck + 69) % 128;
                break;
            case ERROR:
                Log.e(tag, msg);
                return;
            default:
                return;
        }
    }

    /**
     * Same rethrow pattern as in DeviceDetails: any Throwable passes through unwrapped, and the
     * RuntimeException return type exists only so callers can write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
