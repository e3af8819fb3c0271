/*
 * Builds the get-file-IDs command with the header bytes -112, 111, 0, 0 and no payload. It uses
 * MAC inside application scope and Plain outside it, and requests no authentication.
 * handleResponse checks the status and logs the data. It stores the reply and marks execution over
 * only when the reply length matches one chosen by the counter parities; any other reply is logged
 * and not stored. decodeString runs char pairs through a 16-round cipher keyed by four chars, so
 * initKeys must run first, which the static initializer ensures.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.decoder.runtime.CharCipher;
import com.decoder.runtime.IndexHolder;
import com.ralvelor.nfclib.DebugLog;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.ILogger;

class MFPGetFileIDCommand extends AbstractMIFAREPrimeCommand {
    /**
     * stateIndex and valueState are static step counters kept modulo 128. Their parity steers
     * branches in every method, including the response length check.
     */
    private static int stateIndex;
    private byte[] getFileIDResponse;
    private final ILogger mLogger;
    private static int tagIndex = 1;
    private static int valueState = 1;
    private static int initIndex;
    private static final String TAG;

    private static int decodeIndex;
    private static int decodeIndexNext = 1;

    /**
     * keyA and keyD enter CharCipher.mix directly. keyB and keyC are first XORed with a long
     * constant and narrowed to char.
     */
    private static char keyA;
    private static char keyB;
    private static char keyC;
    private static char keyD;

    public MFPGetFileIDCommand() {

        mLogger = DESFireLightContext.getInstance().getLogger();
    }


    /**
     * The parity of step picks one of two lengths for decodeString. Both paths log at DEBUG.
     */
    private void logDebug(String msg) {
        int step = valueState + 19;
        stateIndex = step % 128;
        ILogger.LogLevel level;
        Object[] obj = new Object[1];
        if (step % 2 != 0) {
            level = ILogger.LogLevel.DEBUG;
            decodeString("", 8 >> TextUtils.lastIndexOf("", '{'), obj);
        } else {
            level = ILogger.LogLevel.DEBUG;
            decodeString("", TextUtils.lastIndexOf("", '0') + 20, obj);
        }
        mLogger.log(level, ((String) obj[0]).intern(), msg);
    }
    
    static {
        // Must precede decodeString, which reads keyA to keyD.
        initKeys();
        Object[] obj = new Object[1];
        decodeString("", (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 19, obj);

        TAG = ((String) obj[0]).intern();
        int step = initIndex + 123;
        tagIndex = step % 128;
        if(step % 2 == 0) {
            Object obj2 = null;
            obj2.hashCode();
        }
    }

    // Decodes an obfuscated string literal into result[0], pair by pair over 16 rounds.
    private static void decodeString(String input, int length, Object[] result) {
        Object objTmp;
        if (input != null) {
            decodeIndexNext = (decodeIndex + 93) % 128;
            objTmp = input.toCharArray();
        } else {
            objTmp = input;
        }
        char[] obj = (char[])objTmp;
        IndexHolder holder = new IndexHolder();
        char[] s = new char[obj.length];
        holder.position = 0;
        char[] s1 = new char[2];
        while (holder.position < obj.length) {
            int pos = holder.position;
            s1[0] = obj[pos];
            pos++;
            s1[1] = obj[pos];

            int delta = 58224;
            int round = 0;
            while (round < 16) {
                char right = s1[1];
                char left = s1[0];
                // Because + binds tighter than ^, this is (left + delta) ^ ((left << 4) + low 16
                // bits of the keyC term).
                char mixed = CharCipher.mix(right, left + delta ^ (left << 4) + (char) (int) (keyC ^ 0x4c2ea7e0a7c114d0L), left >>> 5, keyD);
                s1[1] = mixed;
                s1[0] = CharCipher.mix(s1[0], mixed + delta ^ (mixed << 4) + (char) (int) (keyB ^ 0x4c2ea7e0a7c114d0L), mixed >>> 5, keyA);
                delta -= 40503;
                round++;
                decodeIndex = (decodeIndexNext + 5) % 128;
            }
            int at = holder.position;
            s[at] = s1[0];
            s[at + 1] = s1[1];
            // The holder is advanced through the shared helper rather than by assigning position
            // here.
            EV1ApplicationKeySettings.Builder.advance(holder, holder);
        }

        // Only length characters are kept, so any trailing decoded characters are dropped.
        result[0] = new String(s, 0, length);
    }

    public static void initKeys() {
        keyA = '\uc2c5';
        keyB = '\uc650';
        keyC = '\u2ce2';
        keyD = '\u7f5d';
    }

    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat aduFormat) {
        MIFAREPrimeAPDU adu = new MIFAREPrimeAPDU((byte)-112, (byte) 111, (byte) 0, (byte) 0);
        valueState = stateIndex + 45;
        valueState = valueState % 128;
        if(valueState % 2 == 0) {
            int count = 40;
            count = count / 0;
        }

        return adu;
    }
    
    /**
     * MAC is returned whenever applicationScope is true. Plain is returned only outside
     * application scope.
     */
    public MFPCard.CommunicationMode getCommandCommunicationMode(final boolean applicationScope) {
        int step = valueState + 1;
        stateIndex = step % 128;
        if (step % 2 != 0) {
            int count = 78;
            count = count / 0;
            if (applicationScope) {
                return MFPCard.CommunicationMode.MAC;
            }
        } else if (applicationScope) {
            return MFPCard.CommunicationMode.MAC;
        }
        MFPCard.CommunicationMode result = MFPCard.CommunicationMode.Plain;
        stateIndex = (valueState + 85) % 128;
        return result;
    }

    /**
     * The mode depends only on applicationScope: MAC inside application scope, Plain outside it.
     */
    public MFPCard.CommunicationMode getResponseCommunicationMode(final boolean applicationScope) {
        int current = valueState;
        stateIndex = (current + 75) % 128;
        if (applicationScope) {
            current += 17;
            stateIndex = current % 128;
            if (current % 2 != 0) {
                Object obj = null;
                obj.hashCode();
            }
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    /**
     * Reports that the command can be sent without prior authentication.
     */
    public boolean isAuthenticationRequired() {
        int step = stateIndex + 17;
        valueState = step % 128;
        if(step % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return false;
    }

    public void handleResponse(final ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        byte[] response = responseAPDU.getResponseData();
        Utilities utilities;
        {
            StringBuilder builder = new StringBuilder();
            Object[] objArr1 = new Object[1];
            decodeString("", KeyEvent.getDeadChar(0, 0) + 18, objArr1);
            utilities = (Utilities) LogFormatter.prefix((String) objArr1[0], builder);
            logDebug(LogFormatter.formatLog(utilities, response, builder));
        }
        // The accepted length depends on counter parity. An odd step accepts 2 bytes and an even
        // one accepts 5; if that fails, the next step accepts 78 when even or 6 when odd. Example:
        // valueState 0 gives step 35, which is odd, so 2 bytes are needed. Otherwise state is 35
        // and next is 88, which is even, so 78 bytes are needed.
        if (response != null) {
            int step = valueState + 35;
            int state = step % 128;
            stateIndex = state;
            boolean accepted = step % 2 != 0 ? response.length == 2 : response.length == 5;
            if (!accepted) {
                int next = state + 53;
                valueState = next % 128;
                accepted = next % 2 == 0 ? response.length == 78 : response.length == 6;
            }
            // Both parity branches end execution the same way.
            if (accepted) {
                getFileIDResponse = response;
                valueState = (state + 123) % 128;
                if (valueState % 2 == 0) {
                    setExecutionOver(true);
                } else {
                    setExecutionOver(true);
                }
                return;
            }
        }
        // Reached for a null reply or a rejected length. The reply is logged twice and not stored,
        // and execution is not marked over.
        Object[] objArr2 = new Object[1];
        decodeString("", 32 - Color.green(0), objArr2);
        logDebug(((String) objArr2[0]).intern());
        Object[] objArr3 = new Object[1];
        decodeString("", TextUtils.getCapsMode("", 0, 0) + 39, objArr3);
        DebugLog.debug(((String) objArr3[0]).intern());
    }

    /**
     * Returns the stored reply, or null if no reply has been accepted.
     */
    public Object returnResponse() {
        int current = valueState;
        Object response = getFileIDResponse;
        int step = current + 59;
        stateIndex = step % 128;
        if(step % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }

        return response;
    }
}
