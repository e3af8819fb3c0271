/*
 * Wraps a card response as optional data bytes plus the two status words SW1 and SW2. parse splits
 * a raw response so that its last two bytes become the status words and anything before them
 * becomes the data. The array constructor demands exactly two status bytes, and bad input is
 * reported through DebugLog. toString builds a labelled log line of the data and both status bytes
 * through LogFormatter. The static counters are shared by every instance.
 */
package com.ralvelor.nfclib.desfire;

import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.CryptogramDetails;
import com.ralvelor.nfclib.interfaces.IUtility;
import com.strings.cipher.CipherStepper;

import java.util.Arrays;

/**
 * Holds the data and the status words of a response APDU.
 */


class ResponseAPDU {

    /**
     * Null when the response carried only status words. getResponseData returns this reference
     * directly, so callers share the array.
     */
    private final byte[] data;

    private final byte SW1;
    private final byte SW2;
    private static int scratchState;
    private static int scratchStateNext = 1;
    private static int currentState = 1;
    private static int nextState = 0;
    private static int[] keyWords = new int[0];



    public ResponseAPDU(byte[] data, byte[] sw) {

        // The status-word array must hold exactly two bytes. Otherwise an error is logged and the
        // constructor throws instead of building an object.
        if (sw == null || sw.length != 2) {

            float scrollFriction = ViewConfiguration.getScrollFriction();
            int responseBuffer = 28 - (scrollFriction > 0.0f ? 1 : (scrollFriction == 0.0f ? 0 : -1));
            Object[] logObjects = new Object[1];
            decryptString(new int[0], responseBuffer , logObjects);
            DebugLog.logError(((String) logObjects[0]).intern());
            throw null;
        }

        // The data array is stored as given, not copied.
        this.data = data;
        this.SW1 = sw[0];
        this.SW2 = sw[1];
    }



    public static ResponseAPDU parse(byte[] response) {
        int parseState = nextState + 95;
        currentState = parseState % 128;
        if (parseState % 2 == 0) {
            throw null;
        }
        // Null input skips the length checks and falls through to the error log and the null
        // return.
        if (response != null) {
            int lengthState = currentState + 7;
            nextState = lengthState % 128;
            if (lengthState % 2 != 0 ? response.length >= 4 : response.length >= 2) {
                // A two-byte response holds only status words, so the data is left null rather
                // than an empty array.
                if (response.length == 2) {
                    return new ResponseAPDU(null, response[0], response[1]);
                } else {
                    // For example, {0x01, 0x02, 0x91, 0x00} gives the data {0x01, 0x02} and the
                    // status bytes 0x91 (SW1) and 0x00 (SW2).
                    byte[] data = Arrays.copyOfRange(response, 0, response.length - 2);
                    byte[] SW = Arrays.copyOfRange(response, response.length - 2, response.length);
                    return new ResponseAPDU(data, SW);
                }
            }
        }

        // Reached for null or too-short input. It logs an error and returns null, so callers must
        // check the result before use.
        long uptimeMillis = SystemClock.uptimeMillis();
        int responseBuffer = 28 - (uptimeMillis > 0 ? 1 : (uptimeMillis == 0 ? 0 : -1));
        Object[] logObjects = new Object[1];
        decryptString(new int[0], responseBuffer , logObjects);
        DebugLog.logError(((String) logObjects[0]).intern());

        return null;
    }


    /**
     * Takes the status bytes directly with no length checks, and the data may be null.
     */
    public ResponseAPDU(byte[] data, byte sw1, byte sw2) {
        this.data = data;
        this.SW1 = sw1;
        this.SW2 = sw2;
    }


    public byte[] getResponseData() {
        int state = nextState + 51;
        currentState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return data;
    }

    public byte[] getResponseCode() {
        byte[] bytes = null;
        nextState = (currentState + 11) % 128;
        if ((currentState + 11) % 128 % 2 != 0) {
            bytes = new byte[4];
            bytes[1] = SW1;
            bytes[0] = SW2;
        } else {
            // A new array in SW1, SW2 order is built on each call, so changing it does not alter
            // the stored status words.
            bytes = new byte[]{SW1, SW2};
        }
        return bytes;
    }

    public byte getSW1() {
        byte sW1 = SW1;
        int state = nextState + 65;
        currentState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }

        return sW1;
    }

    public byte getSW2() {
        byte sW2 = SW2;
        int state = currentState + 75;
        nextState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }

        return sW2;
    }

    @Override
    public String toString() {

        // The result is built in four appends. Each label goes through
        // LogFormatter.appendAndGetUtility, which returns the utility that formats the bytes that
        // follow. appendAndBuild adds the closing part and returns the finished string.
        StringBuilder sb = new StringBuilder();
        int startTextSize = (ViewConfiguration.getScrollBarSize() >> 8) + 19;
        Object[] retArr = new Object[1];
        decryptString(new int[0], startTextSize, retArr);
        IUtility dataUtility = LogFormatter.appendAndGetUtility(((String) retArr[0]), sb);
        sb.append(dataUtility.formatBytes(data));

        long uptimeMillis = SystemClock.uptimeMillis();
        int responseData = 7 - (uptimeMillis > 0 ? 1 : (uptimeMillis == 0 ? 0 : -1));
        Object[] codeArr = new Object[1];
        decryptString(new int[0], responseData, codeArr);
        IUtility sw1Utility = LogFormatter.appendAndGetUtility(((String) codeArr[0]), sb);
        sb.append(sw1Utility.formatBytes(new byte[]{SW1}));

        int responseCodeHi = 6 - ExpandableListView.getPackedPositionType(0L);
        Object[] hiArr = new Object[1];
        decryptString(new int[0], responseCodeHi, hiArr);
        IUtility sw2Utility = LogFormatter.appendAndGetUtility(((String) hiArr[0]), sb);
        sb.append(sw2Utility.formatBytes(new byte[]{SW2}));

        int responseCode = 1 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        Object[] responseArr = new Object[1];
        decryptString(new int[]{2129666125, 83008643}, responseCode, responseArr);
        String newResponseCodeHi = LogFormatter.appendAndBuild(((String) responseArr[0]), sb);
        currentState = (nextState + 101) % 128;

        return newResponseCodeHi;
    }

    /**
     * Decodes the input ints two at a time as one 64-bit block. It uses a key schedule built from
     * keyWords, each word passed through CryptogramDetails.decodeKeyWord, runs sixteen rounds,
     * writes four characters per block and returns the first length characters in output[0].
     */
    private static void decryptString(int[] input, int length, Object[] output) {

        CipherStepper algorithm = new CipherStepper();
        char[] keyBuffer = new char[4];
        char[] resultBuffer = new char[input.length * 2];
        int[] decryptionKeys = keyWords;
        if (decryptionKeys != null) {
            int[] transformedKeys = new int[decryptionKeys.length];
            restart:
            while (true) {
                for (int i = 0; i < transformedKeys.length; i++) {
                    int state = scratchState + 37;
                    scratchStateNext = state % 128;
                    transformedKeys[i] = CryptogramDetails.decodeKeyWord(decryptionKeys[i]);
                    if (state % 2 == 0) {
                        continue restart;
                    }
                }
                scratchStateNext = (scratchState + 125) % 128;
                decryptionKeys = transformedKeys;
                break;
            }
        }


        int[] expandedKey = new int[decryptionKeys.length];
        int[] sourceKeys = keyWords;
        if (sourceKeys != null) {
            int[] processedKeys = new int[sourceKeys.length];
            scratchState = (scratchStateNext + 13) % 128;
            for (int i = 0; i < processedKeys.length; i++) {
                processedKeys[i] = CryptogramDetails.decodeKeyWord(sourceKeys[i]);
            }

            sourceKeys = processedKeys;
        }

        System.arraycopy(sourceKeys, 0, expandedKey, 0, expandedKey.length);

        algorithm.index = 0;
        while (algorithm.index < input.length) {
            int start = algorithm.index;
            // Each int is split into its high and low 16-bit chars, and these are rejoined into
            // the 32-bit left and right halves that the rounds work on.
            keyBuffer[0] = ((char) (input[start] >> 16));
            keyBuffer[1] = ((char) input[start]);
            keyBuffer[2] = ((char) (input[start + 1] >> 16));
            keyBuffer[3] = ((char) input[start + 1]);
            algorithm.left = (keyBuffer[0] << 16) + keyBuffer[1];
            algorithm.right = (keyBuffer[2] << 16) + keyBuffer[3];
            CipherStepper.expandKey(expandedKey);

            // sixteen Feistel rounds
            int round = 0;
            int left;
            while (true) {
                left = algorithm.left;
                if (round >= 16) {
                    break;
                }
                algorithm.left = left ^ expandedKey[round];
                int next = DESFireFile.FileSettings.applyRound(algorithm, CipherStepper.transform(algorithm.left),
                        algorithm, algorithm);
                algorithm.left = algorithm.right;
                algorithm.right = next;
                round++;
            }
            // After the rounds the halves are swapped back and combined with schedule entries 16
            // and 17, which is why the schedule needs at least eighteen words.
            int swappedLeft = algorithm.left = algorithm.right;
            algorithm.right = left;
            int finalRight = left ^ expandedKey[16];
            algorithm.right = finalRight;
            int finalLeft = swappedLeft ^ expandedKey[17];
            algorithm.left = finalLeft;
            keyBuffer[0] = ((char) (finalLeft >>> 16));
            keyBuffer[1] = ((char) finalLeft);
            keyBuffer[2] = ((char) (finalRight >>> 16));
            keyBuffer[3] = ((char) finalRight);
            CipherStepper.expandKey(expandedKey);
            int outIndex = algorithm.index;
            // Output is placed at index * 2, and each block fills four consecutive characters.
            resultBuffer[outIndex * 2] = keyBuffer[0];
            resultBuffer[outIndex * 2 + 1] = keyBuffer[1];
            resultBuffer[outIndex * 2 + 2] = keyBuffer[2];
            resultBuffer[outIndex * 2 + 3] = keyBuffer[3];
            EV3PICCKeySettings.advanceIndex(algorithm, algorithm);
        }

        String sb = new String(resultBuffer, 0, length);
        output[0] = sb;
    }

}
