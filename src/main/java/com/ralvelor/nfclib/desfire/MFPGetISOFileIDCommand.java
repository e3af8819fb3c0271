/*
 * Builds the parameterless command with class byte 0x90 and instruction 0x61, and keeps the first
 * 8 bytes of its reply as the result. Each reply is first written to the debug log under a label
 * and tag produced by decryptString, which XORs each mixed character with a key set in the static
 * initializer. Most methods also step the static flowIndex and stateIndex values by a constant
 * modulo 128, so all instances share these counters. No authentication is asked for, and exchanges
 * use MAC mode under ISO framing and Plain otherwise.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.strings.decode.DecodeState;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.plus.IPlus;
import com.ralvelor.nfclib.ultralight.UltralightAESCommand;

import java.util.Arrays;

class MFPGetISOFileIDCommand extends AbstractMIFAREPrimeCommand {

    // The static counters are shuffled throughout the class to obscure its control flow.
    private static int stateCounter = 1;
    /**
     * Stays null until a reply of at least 8 bytes is handled, then holds a fresh 8-byte copy.
     */
    private byte[] getISOFileIDResponse;
    /**
     * The reference is taken from the context singleton once, at construction, so a logger set in
     * the context later is not used by this object.
     */
    private final ILogger mLogger = DESFireLightContext.getInstance().getLogger();

    private static int platformState;
    private static int codeIndex = 1;
    private static int flowIndex = 1;
    private static int stateIndex;
    private static int tempState;
    private static final String TAG;
    private static long keyValue;


    public MFPGetISOFileIDCommand() {
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU command = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0x61,
                (byte) 0x00, (byte) 0x00);

        int flow = flowIndex + 43;
        stateIndex = flow % 128;
        if (flow % 2 != 0) {
            throw null;
        }

        return command;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isISO) {
        int state = stateIndex;
        flowIndex = (state + 31) % 128;

        if(isISO){

            state += 55;
            flowIndex = state % 128;

            return MFPCard.CommunicationMode.MAC;
        }

        MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
        int flow = stateIndex + 105;
        flowIndex = flow % 128;
        if (flow % 2 == 0) {
            int unreachable = 68 / 0;
        }

        return mode;
    }



    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isISO) {
        stateIndex = (flowIndex + 67) % 128;

        if (isISO) {
            MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.MAC;
            int state = stateIndex + 31;
            flowIndex = state % 128;
            if (state % 2 == 0) {
                throw null;
            }
            return mode;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        Error.checkForISO7816Error(response.getResponseCode());
        byte[] data = response.getResponseData();
        StringBuilder builder = new StringBuilder();
        long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
        // The key is 20047 minus the sign (-1, 0 or 1) of the packed group position, so it lies
        // between 20046 and 20048.
        int labelKey = 20047 - (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1);
        Object[] decoded = new Object[1];
        decryptString("", labelKey, decoded);
        // The label and reply bytes go into one builder and are logged before the length check, so
        // short replies are still logged.
        logDebug(LogFormatter.appendBytes((Utilities) LogFormatter.appendLabel((String) decoded[0], builder), data,
                builder));
        // Replies under 8 bytes leave the previous result in place; longer ones are cut to their
        // first 8 bytes, e.g. a 10-byte reply keeps bytes 0 to 7.
        if (data != null && data.length >= 8) {
            stateIndex = (flowIndex + 53) % 128;
            getISOFileIDResponse = Arrays.copyOfRange(data, 0, 8);
        }


        setExecutionOver(true);
        int flow2 = flowIndex + 97;
        stateIndex = flow2 % 128;
        if (flow2 % 2 != 0) {
            int unreachable = 89 / 0;
        }
    }

    @Override
    public Object returnResponse() {
        int flow = flowIndex;
        byte[] response = this.getISOFileIDResponse;
        int flow3 = flow + 99;
        stateIndex = flow3 % 128;
        if (flow3 % 2 != 0) {
            throw null;
        }

        return response;
    }

    @Override
    public boolean isAuthenticationRequired() {
        flowIndex = (stateIndex + 51) % 128;
        stateIndex = (flowIndex + 15) % 128;

        return false;
    }


    private void logDebug(String logString) {
        flowIndex = (stateIndex + 9) % 128;

        ILogger logger = mLogger;
        ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
        // The tag key is 9767 plus the alpha of color 0, which is 0; the decoded tag is interned
        // and the line is logged at DEBUG level.
        int tagKey = Color.alpha(0) + 9767;
        Object[] decoded = new Object[1];
        decryptString("", tagKey, decoded);
        logger.log(logLevel, ((String) decoded[0]).intern(), logString);

        stateIndex = (flowIndex + 121) % 128;
    }


    public static void initKey() {
        keyValue = 8887634707870903876L;
    }

    // Decodes an obfuscated string with the given key and stores it in result[0].
    private static void decryptString(String source, int key, Object[] result) {
        Object chars = source;
        int counter = stateCounter;
        tempState = (counter + 117) % 128;
        if (source != null) {
            counter += 43;
            tempState = counter % 128;
            if (counter % 2 != 0) {
                chars = source.toCharArray();
                int unreachable = 85 / 0;
            } else {
                chars = source.toCharArray();
            }
        }
        // Each character becomes a long through mixChar with the shared DecodeState, XORed with
        // keyValue and a fixed mask; both loops rely on advanceIndex to move state.index and stop
        // once it reaches the input length.
        char[] input = (char[]) chars;
        DecodeState state = new DecodeState();
        state.key = key;
        int length = input.length;
        long[] mixed = new long[length];
        state.index = 0;
        while (true) {
            int index = state.index;
            if (index >= input.length) {
                break;
            }
            mixed[index] = IPlus.CardDetails.mixChar(input[index], state, state)
                    ^ (keyValue ^ 0x7e7408580870a4a9L);
            UltralightAESCommand.advanceIndex(state, state);
            stateCounter = (tempState + 83) % 128;
        }
        char[] output = new char[length];
        state.index = 0;
        while (true) {
            int index = state.index;
            if (index >= input.length) {
                break;
            }
            // The cast keeps only the low 16 bits of each mixed value as the output character.
            output[index] = (char) (int) mixed[index];
            UltralightAESCommand.advanceIndex(state, state);
        }
        result[0] = new String(output);
    }

    static {
        // initKey runs first because decryptString reads keyValue for every character it decodes,
        // including the TAG derived just below.
        initKey();
        int tagKey = TextUtils.indexOf("", '0', 0) + 9768;
        Object[] decoded = new Object[1];
        decryptString("", tagKey, decoded);
        TAG = ((String) decoded[0]).intern();

        platformState = (codeIndex + 15) % 128;
    }

}
