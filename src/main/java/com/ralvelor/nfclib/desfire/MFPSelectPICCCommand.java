/*
 * Builds a plain-mode ISO 7816 SELECT-by-name command (class 0, instruction 0xA4, P1 4) whose data
 * bytes come from text that decodeString produces at run time. generateAPDU turns that text into
 * bytes through the Utilities hex converter. The static counters are shared by every instance, and
 * each method advances one of them modulo 128. The parity of the sum picks the branch, and some
 * branches end in ArithmeticException or NullPointerException. handleResponse resets the secure
 * session and checks the status word but keeps no data, so returnResponse yields null.
 */
package com.ralvelor.nfclib.desfire;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.support.decoding.IndexHolder;
import com.support.decoding.CharCipher;
import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

class MFPSelectPICCCommand extends AbstractMIFAREPrimeCommand {
    /**
     * The four key chars feed every mixing round in decodeString. The static block calls initKeys
     * before its first decode so they are set in time.
     */
    private static char keyA;
    private static char keyD;
    /**
     * These counters carry state from one call to the next; each method writes one of them as a
     * sum modulo 128 and tests its parity.
     */
    private static int counterA;
    private static int counterC;
    private static int counterB;
    private static int counterD;
    private static char keyB;
    private static char keyC;
    private static final String PICC_MF_NAME_HEX;
    private static int stateA;
    private static int stateB = 1;

    public static void initKeys() {
        keyA = '\u2747';
        keyB = '\u1404';
        keyC = '\ud0fc';
        keyD = '\ua8fa';
    }

    static {
        counterD = 1;
        counterC = 1;
        initKeys();
        int length = MotionEvent.axisFromString("") + 15;
        Object[] out = new Object[1];
        decodeString("", length, out);
        // The decoded text is interned and kept as a class-wide constant, so it is computed only
        // once per class load.
        PICC_MF_NAME_HEX = ((String) out[0]).intern();
        int round = counterA + 91;
        counterD = round % 128;
        // An even sum divides by zero, so class initialization would fail. counterA is never
        // assigned, so it stays 0, the sum is 91 and this path is not taken.
        if (round % 2 == 0) {
            int trap = 96 / 0;
        }
    }

    public MFPSelectPICCCommand() {
    }

    // Decodes an obfuscated string constant into out[0].
    private static void decodeString(String a, int length, Object[] out) {
        Object source;
        // A null argument leaves source null, so reading encodedChars.length below fails with
        // NullPointerException.
        if (a != null) {
            int round = stateA + 29;
            stateB = round % 128;
            // The first call sees stateA at 0, so the sum is 29, which is odd: it converts the
            // string and stores 29 in stateB.
            if (round % 2 == 0) {
                a.toCharArray();
                throw null;
            }
            source = a.toCharArray();
        } else {
            source = a;
        }
        char[] encodedChars = (char[]) source;
        IndexHolder indexHolder = new IndexHolder();
        char[] decodedChars = new char[encodedChars.length];
        indexHolder.index = 0;
        char[] encodedChunk = new char[2];
        while (true) {
            int position = indexHolder.index;
            if (position >= encodedChars.length) {
                break;
            }
            int round = stateB + 19;
            stateA = round % 128;
            int start;
            // The parity decides whether the pass loads both chars of the pair (even, 16 rounds
            // from start 0) or only the second slot (odd, 15 rounds from start 1). After the first
            // call, stateB is 29, the sum is 48 and both slots are loaded.
            if (round % 2 != 0) {
                encodedChunk[1] = encodedChars[position];
                encodedChunk[1] = encodedChars[position];
                start = 1;
            } else {
                encodedChunk[0] = encodedChars[position];
                // This reads the char after position, so the paired path needs an even-length
                // input.
                position++;
                encodedChunk[1] = encodedChars[position];
                start = 0;
            }
            // In each round the second char is mixed from the first with keys C and D, then the
            // first is mixed from the new second with keys A and B. init then drops by 40503, so
            // round two uses 17721.
            int init = 58224;

            //decoding of two characters at a time
            for (int i = start; i < 16; i++) {
                char second = encodedChunk[1];
                char first = encodedChunk[0];
                char mixed = CharCipher.mix(second, first + init ^ (first << 4) + (char) (int) (keyC ^ 0x4c2ea7e0a7c114d0L), first >>> 5,
                        keyD);
                encodedChunk[1] = mixed;
                encodedChunk[0] = CharCipher.mix(encodedChunk[0], mixed + init ^ (mixed << 4) + (char) (int) (keyA ^ 0x4c2ea7e0a7c114d0L), mixed >>> 5,
                        keyB);
                init -= 40503;
            }
            int index = indexHolder.index;
            decodedChars[index] = encodedChunk[0];
            decodedChars[index + 1] = encodedChunk[1];

            EV1ApplicationKeySettings.Builder.D(indexHolder, indexHolder);
            // stateB is re-derived from the latest stateA after each pair, so the branch taken for
            // the next pair depends on the history of every earlier pass.
            stateB = (stateA + 25) % 128;
        }

        // Only the first length decoded chars form the result; a length greater than the decoded
        // array throws StringIndexOutOfBoundsException.
        out[0] = new String(decodedChars, 0, length);
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU  apdu = new MIFAREPrimeAPDU((byte) 0,  (byte)-92, (byte) 4, (byte) 0);
        IUtility utility = CustomModules.getUtility();
        int length = 14 - (ViewConfiguration.getEdgeSlop() >> 16);
        Object[] out = new Object[1];
        decodeString("", length, out);
        String nameHex = ((String) out[0]).intern();
        // The cast requires the configured utility to be a Utilities instance; any other
        // implementation gives ClassCastException.
        apdu.setCommandData(((Utilities) utility).hexToBytes(nameHex));
        counterB = (counterC + 47) % 128;
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isNativeMode) {
        int round = counterB + 61;
        counterC = round % 128;
        MFPCard.CommunicationMode commMode;
        // Both branches choose Plain; only the even branch then divides by zero.
        if (round % 2 == 0) {
            commMode = MFPCard.CommunicationMode.Plain;
            int trap = 29 / 0;
        } else {
            commMode = MFPCard.CommunicationMode.Plain;
        }
        counterB = (counterC+121)%128;
        return commMode;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isNativeMode) {
        counterB = (counterC+45)%128;
        MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.Plain;
        int round = counterB + 73;
        counterC = round % 128;
        // An even sum throws NullPointerException instead of returning Plain.
        if (round % 2 == 0) {
            throw null;
        }
        return communicationMode;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        int round = counterC + 43;
        counterB = round % 128;
        boolean executionOver;
        // Both branches reset the session and check the status the same way; only the parity of
        // counterC + 43 decides whether execution is marked over.
        if (round % 2 != 0) {
            MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
            Error.checkForISO7816Error(apdu.getResponseCode());
            executionOver = false;
        } else {
            MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
            Error.checkForISO7816Error(apdu.getResponseCode());
            executionOver = true;
        }
        setExecutionOver(executionOver);
        counterC = (counterB + 117)%128;
    }

    @Override
    public boolean isAuthenticationRequired() {
        counterC = (counterB + 85)%128;
        return false;
    }

    @Override
    public Object returnResponse() {
        counterB = (counterC + 123)%128;
        // No response data is stored by handleResponse, so there is nothing to return.
        return null;
    }
}
