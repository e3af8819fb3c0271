/*
 * Builds the commit-transaction command for a MIFARE Prime card from the fixed header bytes -112,
 * -57, 0, 0, adding a one-byte command header of 1 when returnTMCAndTMV is set. Commands and
 * responses use MAC inside application scope and Plain outside it, and no authentication is
 * requested. handleResponse checks the ISO 7816 status, logs the data, and then either stores it
 * and marks execution over or, for a non-null reply that is not 12 bytes long, only logs a note.
 * returnResponse hands back the stored bytes. Every log text comes from decodeString, which reads
 * the static key, so initKeys must run before any decoding.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.decoder.runtime.DecodeState;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.plus.IPlus;
import com.ralvelor.nfclib.ultralight.UltralightAESCommand;

class MFPCommitTransactionIDCCommand extends AbstractMIFAREPrimeCommand {
    /**
     * Stays null until handleResponse stores a reply.
     */
    private byte[] getCommitTransactionResponse;
    /**
     * Fixed at construction; it only decides whether generateAPDU adds the one-byte header.
     */
    private final boolean returnTMCAndTMV;
    private static int tagIndex;
    private final ILogger mLogger;
    private static int decodeIndex;
    /**
     * Written only by initKeys and mixed into every character decodeString produces.
     */
    private static long key;
    /**
     * These static counters are advanced by fixed steps modulo 128 on each call, and the parity of
     * a step picks which branch runs. Being static, they are shared by all instances.
     */
    private static int sequence = 0;
    private static int toggleState = 1;
    private static int stateIndex = 1;
    private static final String TAG;

    private static int decodeIndexNext = 1;

    public MFPCommitTransactionIDCCommand(final boolean returnTMCAndTMV) {
        // The logger comes from the singleton context, so that context must be set up before a
        // command is constructed.
        mLogger = DESFireLightContext.getInstance().getLogger();
        this.returnTMCAndTMV = returnTMCAndTMV;
    }

    private void logDebug(String msg) {
        // Example: toggleState 1 gives step 30, which is even, so the second seed is used. Both
        // paths log at DEBUG.
        int step = toggleState + 29;
        sequence = step % 128;
        ILogger.LogLevel level;
        Object[] objArr = new Object[1];
        if (step % 2 != 0) {
            level = ILogger.LogLevel.DEBUG;
            decodeString("", ViewConfiguration.getLongPressTimeout() + 15919, objArr);
        } else {
            level = ILogger.LogLevel.DEBUG;
            decodeString("", (ViewConfiguration.getLongPressTimeout() >> 16) + 431, objArr);
        }
        mLogger.log(level, ((String) objArr[0]).intern(), msg);
        int next = sequence + 113;
        toggleState = next % 128;
        if (next % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
    }
    static {
        // Runs first because decodeString below reads key.
        initKeys();
        Object[] objArr = new Object[1];
        decodeString("", 431 - TextUtils.getOffsetBefore("", 0), objArr);
        TAG = ((String) objArr[0]).intern();
        tagIndex = (stateIndex + 11) % 128;
    }
    // Decodes an obfuscated string literal into result[0].
    private static void decodeString(String input, int seed, Object[] result) {
        char[] obj = input != null ? input.toCharArray() : null;
        DecodeState state = new DecodeState();
        // The seed is the only per-call input besides the characters, so different seeds give
        // different texts from the same input.
        state.seed = seed;
        int length = obj.length;
        long[] obj3 = new long[length];
        state.index = 0;
        while (state.index < obj.length) {
            int idx = state.index;
            int step = decodeIndex + 39;
            decodeIndexNext = step % 128;
            if (step % 2 == 0) {
                obj3[idx] = IPlus.CardDetails.scramble(obj[idx], state, state) % (key % 9111917120269100201L);
            } else {
                long scrambled = IPlus.CardDetails.scramble(obj[idx], state, state);
                obj3[idx] = key ^ 0x7e7408580870a4a9L ^ scrambled;
            }
            UltralightAESCommand.advance(state, state);
        }
        char[] obj4 = new char[length];
        state.index = 0;
        while (state.index < obj.length) {
            int idx = state.index;
            // The cast keeps only the low 16 bits of each long value.
            obj4[idx] = (char) obj3[idx];
            UltralightAESCommand.advance(state, state);
            decodeIndexNext = (decodeIndex + 111) % 128;
        }
        String decoded = new String(obj4);
        int step = decodeIndexNext + 69;
        decodeIndex = step % 128;
        if (step % 2 != 0) {
            Object obj5 = null;
            obj5.hashCode();
        }
        result[0] = decoded;
    }
    public static void initKeys(){
        key = -1672189134085117772L;
    }
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat aduFormat) {
        final MIFAREPrimeAPDU adu = new MIFAREPrimeAPDU((byte) -112, (byte) -57, (byte) 0, (byte) 0);
        // Without the flag the APDU carries no command header at all.
        if (this.returnTMCAndTMV) {
            int step = sequence + 79;
            toggleState = step % 128;
            if (step % 2 == 0) {
                adu.setCommandHeader(new byte[]{1});
                Object obj = null;
                obj.hashCode();
            } else {
                adu.setCommandHeader(new byte[]{1});
            }
            return adu;
        }
        return adu;
    }

    /**
     * The result depends only on applicationScope. The counter updates do not change which mode is
     * returned.
     */
    public MFPCard.CommunicationMode getCommandCommunicationMode(final boolean applicationScope) {
        int current = MFPCommitTransactionIDCCommand.sequence;
        toggleState = (current + 27) % 128;

        if (applicationScope) {
            current += 109;
            toggleState = current % 128;
            if (current % 2 == 0) {
                Object obj = null;
                obj.hashCode();
            }
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    /**
     * Returns Plain outside application scope and MAC inside it, the same as the command
     * direction.
     */
    public MFPCard.CommunicationMode getResponseCommunicationMode(final boolean applicationScope) {
        toggleState = sequence + 69;
        toggleState = toggleState % 128;
        if(!applicationScope) {
            sequence = (toggleState + 95);
            sequence = sequence % 128;
            return MFPCard.CommunicationMode.Plain;
        }
        return MFPCard.CommunicationMode.MAC;
    }

    /**
     * Reports that the command can be sent without prior authentication.
     */
    public boolean isAuthenticationRequired() {
        sequence = (toggleState + 43) % 128;
        int step = sequence + 23;
        toggleState = step % 128;
        if (step % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return false;
    }

    public void handleResponse(final ResponseAPDU responseAPDU) {
        // The status code is checked before the response data is read or logged.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        final byte[] response = responseAPDU.getResponseData();
        StringBuilder builder = new StringBuilder();
        Utilities utilities;
        Object[] objArr = new Object[1];
        // The decoded text becomes the log prefix, and formatLog combines it with the raw response
        // bytes for logDebug.
        decodeString("", 8923 - View.resolveSize(0, 0), objArr);
        utilities = (Utilities) LogFormatter.prefix((String) objArr[0], builder);
        logDebug(LogFormatter.formatLog(utilities, response, builder));
        // A non-null reply must be exactly 12 bytes. Any other length is logged through DebugLog
        // and the method returns early, so nothing is stored and execution is not marked over.
        if (response != null) {
            toggleState = (sequence + 125) % 128;
            if (response.length != 12) {
                Object[] objArr2 = new Object[1];
                decodeString("", 19597 - Color.green(0), objArr2);
                DebugLog.debug(((String) objArr2[0]).intern());
                return;
            }
        }
        // Also reached when the response is null. In that case null is stored and execution still
        // ends.
        getCommitTransactionResponse = response;
        setExecutionOver(true);
        int step = sequence + 99;
        toggleState = step % 128;
        if (step % 2 == 0) {
            Object obj2 = null;
            obj2.hashCode();
        }
    }
    /**
     * Returns the stored reply bytes, or null if no reply has been stored.
     */
    public Object returnResponse() {
        int step = sequence + 5;
        toggleState = step % 128;
        byte[] response = getCommitTransactionResponse;
        if (step % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return response;
    }
}
