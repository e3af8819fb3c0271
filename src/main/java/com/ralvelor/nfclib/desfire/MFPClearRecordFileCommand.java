/*
 * Builds the ClearRecordFile command (INS 0xEB) for one record file, with the file number as its
 * only header byte and no data. Authentication is required unless read-write access is 0x0E. When
 * it is required, both the command and the response use the caller's communication mode; otherwise
 * both are plain. handleResponse logs the reply under a decoded tag, checks the status word and
 * keeps the response data for returnResponse. Static counters are updated along most calls.
 */
package com.ralvelor.nfclib.desfire;

import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.support.util.LoopCounter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.icode.IICodeBase;
import com.ralvelor.nfclib.interfaces.ILogger;

class MFPClearRecordFileCommand extends AbstractMIFAREPrimeCommand {

    /**
     * Used for both command and response, but only when authentication is required.
     */
    private final MFPCard.CommunicationMode commMode;
    private final int fileNumber;
    private byte[] responseData = null;
    private final ILogger mLogger;

    /**
     * The three access bytes are read only by isAuthenticationRequired.
     */
    private final byte readAccess;
    private final byte writeAccess;
    private final byte readWriteAccess;
    // Static state counters that steer the control-flow checks below.
    private static int platformState = 1;
    private static int readerState = 0;
    private static int encodeState = 1;
    private static int valueSeed = 0;
    private static int decodeCounter;
    private static int decodeToggle = 1;
    private static char[] encodedChars;
    private static long encodedKey;
    private static final String TAG;

    static {
        // Must run before decodeString, because decodeString reads encodedChars and encodedKey.
        initEncodedData();
        int offset = View.resolveSizeAndState(0, 0, 0) + 32;
        char key = (char) (36447 - ImageFormat.getBitsPerPixel(0));
        int length = 25 - TextUtils.getCapsMode("", 0, 0);
        Object[] result = new Object[1];
        decodeString(offset, key, length, result);
        // Interned, so equal decoded tags share one String instance.
        TAG = ((String) result[0]).intern();
        encodeState = (valueSeed + 43) % 128;
    }

    public MFPClearRecordFileCommand(int fileNumber, MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess, byte writeAccess) {
        this.fileNumber = fileNumber;
        this.commMode = commMode;

        this.readAccess = readAccess;
        this.readWriteAccess = readWriteAccess;
        this.writeAccess = writeAccess;
        // The logger is fetched once, so this command logs to whatever logger the shared context
        // held when the command was constructed.
        this.mLogger = DESFireLightContext.getInstance().getLogger();

    }

    // Decodes length characters of encodedChars starting at offset into result[0].
    private static void decodeString(int offset, char key, int length, Object[] result) {
        // Makes two passes over length positions. The first turns each char at offset+index into a
        // code and decodes it, together with its position, encodedKey and key, into a long. The
        // second narrows each long to a char. Both loops end only once advance has moved
        // counter.index up to length.
        LoopCounter counter = new LoopCounter();
        long[] decoded = new long[length];
        counter.index = 0;
        // The decodeToggle and decodeCounter updates in this method never feed into the decoded
        // characters.
        decodeToggle = (decodeCounter + 75) % 128;
        while (true) {
            int index = counter.index;
            if (index >= length) {
                break;
            }
            decodeCounter = (decodeToggle + 1) % 128;
            decoded[index] = MFPCard.decodeChar(TrustIdCloudClient.charToCode(encodedChars[offset + index]), index,
                    encodedKey, key);
            IICodeBase.CardDetails.advance(counter, counter);
        }
        char[] chars = new char[length];
        counter.index = 0;
        decodeCounter = (decodeToggle + 93) % 128;
        while (true) {
            int index = counter.index;
            if (index >= length) {
                break;
            }
            // The cast keeps only the low 16 bits of each decoded value.
            chars[index] = (char) decoded[index];
            IICodeBase.CardDetails.advance(counter, counter);
            decodeToggle = (decodeCounter + 59) % 128;
        }
        result[0] = new String(chars);
    }

    public static void initEncodedData() {
        encodedChars = new char[] {};
        encodedKey = 322674216817669299L;
    }

    /**
     * Picks one of two decoded tag slices by the parity of platformState+75. Both branches log at
     * DEBUG level, so only the tag differs.
     */
    private void logDebug(String message) {
        int state = platformState + 75;
        readerState = state % 128;
        int parity = state % 2;
        ILogger.LogLevel level;
        Object tag;
        if (parity != 0) {
            level = ILogger.LogLevel.DEBUG;
            int offset = View.resolveSizeAndState(0, 0, 1) + 74;
            char key = (char) (36448 / (ViewConfiguration.getEdgeSlop() >> 28));
            int length = 8 - View.resolveSizeAndState(1, 1, 0);
            Object[] result = new Object[1];
            decodeString(offset, key, length, result);
            tag = result[0];
        } else {
            level = ILogger.LogLevel.DEBUG;
            int offset = 32 - View.resolveSizeAndState(0, 0, 0);
            char key = (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 36448);
            int length = 25 - View.resolveSizeAndState(0, 0, 0);
            Object[] result = new Object[1];
            decodeString(offset, key, length, result);
            tag = result[0];
        }
        mLogger.log(level, ((String) tag).intern(), message);
        int exitState = platformState + 123;
        readerState = exitState % 128;
        if (exitState % 2 != 0) {
            throw null;
        }
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // CLA 0x90, INS 0xEB and zero P1/P2. The header is the file number cast to a byte, so only
        // its low 8 bits are sent, and no command data follows.
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xEB, (byte) 0x00,
                (byte) 0x00);
        apdu.setCommandHeader(new byte[] { (byte) this.fileNumber });
        int state = platformState + 85;
        readerState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isLast) {
        int state = platformState + 29;
        readerState = state % 128;
        if (state % 2 != 0) {
            boolean authenticationRequired = isAuthenticationRequired();
            int trap = 27 / 0;
            if (authenticationRequired) {
                readerState = (platformState + 89) % 128;
                return commMode;
            }
        } else if (isAuthenticationRequired()) {
            readerState = (platformState + 89) % 128;
            return commMode;
        }
        // Reached when isAuthenticationRequired is false, that is when read-write access is 0x0E,
        // so the file is cleared without secure messaging.
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isLast) {
        platformState = (readerState + 109) % 128;
        // Uses the same rule as the command side, so both directions agree on whether secure
        // messaging applies.
        if (isAuthenticationRequired()) {
            readerState = (platformState + 59) % 128;
            return commMode;
        }
        MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
        int state = readerState + 121;
        platformState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return mode;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        StringBuilder builder = new StringBuilder();
        int offset = ViewConfiguration.getEdgeSlop() >> 16;
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        char key = (char) (38470 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
        float minVolume = AudioTrack.getMinVolume();
        int length = 32 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        Object[] result = new Object[1];
        decodeString(offset, key, length, result);
        // Logs a decoded prefix followed by the response's string form before the status is
        // checked, so rejected replies are logged too.
        logDebug(builder.append(((String) result[0]).intern()).append(response).toString());

        // Check for the Status Code.
        byte[] swCode = response.getResponseCode();
        Error.checkForISO7816Error(swCode);

        // Stored only after the status check returns.
        responseData = response.getResponseData();
        setExecutionOver(true);

        platformState = (readerState + 59) % 128;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Traced case by case, this returns readWriteAccess != 0x0E. With readWriteAccess 0x0E
        // every path returns false: early if read or write access is not 0x0E, otherwise at the
        // end. With, say, 0x03 it skips the block and returns true. The counters change along the
        // way but never affect the result.
        int state = platformState;
        int nextState = (state + 11) % 128;
        readerState = nextState;
        if (readWriteAccess == 0x0E) {
            if (readAccess != 0x0E) {
                return false;
            }
            nextState += 89;
            state = nextState % 128;
            platformState = state;
            if (writeAccess != 0x0E) {
                return false;
            }
        }
        state += 119;
        readerState = state % 128;
        return readWriteAccess != 0x0E;
    }

    @Override
    public Object returnResponse() {
        // Returns null until handleResponse has stored the reply data.
        int state = readerState + 51;
        platformState = state % 128;
        int parity = state % 2;
        byte[] responseData = this.responseData;
        if (parity == 0) {
            throw null;
        }
        return responseData;
    }
}
