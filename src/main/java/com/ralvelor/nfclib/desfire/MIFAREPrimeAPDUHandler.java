package com.ralvelor.nfclib.desfire;

import com.support.cipher.CipherCursor;
import com.ralvelor.nfclib.LogFormatter;
import com.ralvelor.nfclib.defaultimpl.KeyData;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IApduHandler;
import com.ralvelor.nfclib.interfaces.ILogger;
import com.ralvelor.nfclib.interfaces.IUtility;

class MIFAREPrimeAPDUHandler implements IMIFAREPrimeAPDUHandler {
    public static final MIFAREPrimeAPDUHandler INS;
    private static int decodeRound;
    private static int decodeTurn = 1;
    private static int flowIndex = 1;
    private static int flowStep;
    private static char[] dataChars;
    private static int seed = 1;
    private static int initCount;
    private final String TAG = getClass().getSimpleName();
    private final ILogger mLogger = DESFireLightContext.getInstance().getLogger();
    private IApduHandler iApduHandler;

    public MIFAREPrimeAPDUHandler() {
    }

    static {
        MIFAREPrimeAPDUHandler.initDataChars();
        INS = new MIFAREPrimeAPDUHandler();
        int step = MIFAREPrimeAPDUHandler.seed + 19;
        MIFAREPrimeAPDUHandler.initCount = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    public static void initDataChars() {
        MIFAREPrimeAPDUHandler.dataChars = new char[]{};
    }

    /**
     * Decodes a string from the shared character table. {@code params} holds the
     * offset, length, shift and rotation; {@code mask} selects the mixing per character.
     */
    private static void decodeString(int[] params, String mask, boolean reverse, Object[] out) {
        try {
            byte[] maskBytes = null;
            if (mask != null) {
                MIFAREPrimeAPDUHandler.decodeRound = (MIFAREPrimeAPDUHandler.decodeTurn + 61) % 128;
                maskBytes = mask.getBytes("ISO-8859-1");
            }

            CipherCursor cursor = new CipherCursor();
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = MIFAREPrimeAPDUHandler.dataChars;
            if (source != null) {
                int sourceLength = source.length;
                char[] mapped = new char[sourceLength];
                int index;
                for (index = 0; index < sourceLength; ++index) {
                    mapped[index] = MFPDESFireFile.DataFileSettings.mapChar(source[index]);
                }

                source = mapped;
            }

            char[] chars = new char[length];
            System.arraycopy(source, offset, chars, 0, length);
            if (maskBytes != null) {
                char previous;
                char[] decoded;
                int step = MIFAREPrimeAPDUHandler.decodeTurn + 31;
                MIFAREPrimeAPDUHandler.decodeRound = step % 128;
                if (step % 2 == 0) {
                    decoded = new char[length];
                    cursor.index = 0;
                    previous = '\u0000';
                }
                else {
                    decoded = new char[length];
                    cursor.index = 1;
                    previous = '\u0001';
                }

                while (cursor.index < length) {
                    MIFAREPrimeAPDUHandler.decodeTurn = (MIFAREPrimeAPDUHandler.decodeRound + 101) % 128;
                    if (maskBytes[cursor.index] == 1) {
                        decoded[cursor.index] = EV1PICCKeySettings.Builder.mixChar(chars[cursor.index], previous);
                    }
                    else {
                        decoded[cursor.index] = KeyData.chainChar(chars[cursor.index], previous);
                    }

                    previous = decoded[cursor.index];
                    MISmartApplicationSettings.g(cursor, cursor);
                }

                chars = decoded;
            }

            if (rotation > 0) {
                int step = MIFAREPrimeAPDUHandler.decodeRound + 75;
                MIFAREPrimeAPDUHandler.decodeTurn = step % 128;
                if (step % 2 == 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 1, copy, 0, length);
                    int split = length % rotation;
                    System.arraycopy(copy, 1, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                else {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
            }

            if (reverse) {
                char[] reversed = new char[length];
                cursor.index = 0;
                while (cursor.index < length) {
                    int step = MIFAREPrimeAPDUHandler.decodeTurn + 45;
                    MIFAREPrimeAPDUHandler.decodeRound = step % 128;
                    if (step % 2 != 0) {
                        reversed[cursor.index] = chars[(length >> cursor.index) + 1];
                        cursor.index /= 0;
                    }
                    else {
                        reversed[cursor.index] = chars[length - cursor.index - 1];
                        ++cursor.index;
                    }
                }

                chars = reversed;
            }

            if (shift > 0) {
                cursor.index = 0;
                MIFAREPrimeAPDUHandler.decodeTurn = (MIFAREPrimeAPDUHandler.decodeRound + 21) % 128;
                while (cursor.index < length) {
                    chars[cursor.index] = ((char)(chars[cursor.index] - params[2]));
                    ++cursor.index;
                }
            }

            out[0] = (new String(chars));
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void logDebug(String message) {
        MIFAREPrimeAPDUHandler.flowIndex = (MIFAREPrimeAPDUHandler.flowStep + 19) % 128;
        this.mLogger.log(ILogger.LogLevel.DEBUG, this.TAG, message);
        MIFAREPrimeAPDUHandler.flowStep = (MIFAREPrimeAPDUHandler.flowIndex + 39) % 128;
    }

    public void setAPDUHandler(IApduHandler iApduHandler) {
        int step = MIFAREPrimeAPDUHandler.flowIndex + 19;
        MIFAREPrimeAPDUHandler.flowStep = step % 128;
        if (step % 2 != 0) {
            this.iApduHandler = iApduHandler;
            throw null;
        }

        this.iApduHandler = iApduHandler;
    }

    @Override
    public ResponseAPDU transceive(CommandAPDU apdu) {
        StringBuilder builder = new StringBuilder();
        int[] params = new int[0];
        Object[] decoded = new Object[1];
        MIFAREPrimeAPDUHandler.decodeString(params, null, true, decoded);
        IUtility utility = LogFormatter.createUtility(((String)decoded[0]), builder);
        byte[] commandBytes = apdu.getBytes();
        this.logDebug(LogFormatter.format(((Utilities)utility), commandBytes, builder));
        byte[] responseBytes = this.iApduHandler.exchange(apdu.getBytes());
        StringBuilder responseBuilder = new StringBuilder();
        int[] responseParams = new int[0];
        Object[] responseDecoded = new Object[1];
        MIFAREPrimeAPDUHandler.decodeString(responseParams, "", false, responseDecoded);
        IUtility responseUtility = LogFormatter.createUtility(((String)responseDecoded[0]), responseBuilder);
        this.logDebug(LogFormatter.format(((Utilities)responseUtility), responseBytes, responseBuilder));
        ResponseAPDU response = ResponseAPDU.parse(responseBytes);
        MIFAREPrimeAPDUHandler.flowIndex = (MIFAREPrimeAPDUHandler.flowStep + 67) % 128;
        return response;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
