/*
 * Builds the card's read-signature command, chooses plain or encrypted communication from whether
 * a secure session exists, and checks the card's answer. A communication-mode getter must run
 * before handleResponse, because it records the session state that handleResponse uses to decide
 * whether to strip padding. handleResponse checks the status code, stores the response data, and
 * accepts it only when exactly 56 bytes remain. Any other length makes it build a message with
 * decodeString and pass it to DebugLog. returnResponse then hands back the stored bytes.
 */
package com.ralvelor.nfclib.desfire;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.internal.state.DecodeState;
import com.ralvelor.nfclib.DebugLog;

class MFPReadSignatureCommand extends AbstractMIFAREPrimeCommand {
    /**
     * Response data stored by handleResponse, with method-2 padding already removed under a secure
     * session; returnResponse returns this same array reference, and it is null until
     * handleResponse has run.
     */
    private byte[] readSignatureResponse;
    /**
     * Holds the secureSessionCreated value last passed to either communication-mode getter; it is
     * false until one of them runs.
     */
    private boolean isAuthenticated;

    /**
     * These counters are static, so every instance shares them, and each method call here updates
     * them modulo 128; their values therefore depend on the call history of all instances.
     */
    private static int cipherStep;
    private static int cipherRound = 1;
    private static int lengthMask = -777401452;
    private static int flowState = 1;
    private static int offsetMask = -978192752;
    private static int flowCounter;
    private static short[] encodedShorts;
    private static int seedMask = 1865746425;
    private static byte[] encodedBytes = {};
    
    public MFPReadSignatureCommand()
    {
    	
    }

    /**
     * Rebuilds an obfuscated string from the encoded tables and stores it in result[0].
     */
    private static void decodeString(short shift, int lengthSeed, byte xorKey, int seed, int offsetSeed, Object[] result)
    {
        DecodeState decodeState = new DecodeState();
        StringBuilder stringBuilder = new StringBuilder();
        // A combined value of -1 marks that the real length has to be read from the encoded tables
        // below instead.
        int length = EV1PICCKeySettings.Builder.combine(lengthSeed, lengthMask);
        int lengthFromTable;
        if (length == -1) {
            lengthFromTable = 1;
        } else {
            lengthFromTable = 0;
        }
        if (lengthFromTable != 0) {
            byte[] bytes = encodedBytes;
            if (bytes != null) {
                int step = cipherRound + 93;
                cipherStep = step % 128;
                int count;
                byte[] decoded;
                int index;
                if (step % 2 != 0) {
                    count = bytes.length;
                    decoded = new byte[count];
                    index = 1;
                } else {
                    count = bytes.length;
                    decoded = new byte[count];
                    index = 0;
                }
                for (; index < count; index++) {
                    decoded[index] = EV1PICCKeySettings.Builder.decodeByte(bytes[index]);
                }
                bytes = decoded;
            }
            // The length comes from encodedBytes when that table exists, otherwise from
            // encodedShorts, indexed by the combined offset seed.
            if (bytes != null) {
                length = (byte) ((byte) (int) (encodedBytes[EV1PICCKeySettings.Builder.combine(offsetSeed, offsetMask)]
                        ^ 0x5a064b4dd1a9cbdaL) + (int) (lengthMask ^ 0x5a064b4dd1a9cbdaL));
            } else {
                length = (short) ((short) (int) (encodedShorts[(int) (offsetMask
                        ^ 0x5a064b4dd1a9cbdaL) + offsetSeed] ^ 0x5a064b4dd1a9cbdaL) + (int) (lengthMask ^ 0x5a064b4dd1a9cbdaL));
                cipherStep = (cipherRound + 107) % 128;
            }
        }
        // Only a positive length produces characters; zero or a negative length leaves the builder
        // empty, so an empty string is stored in result[0].
        if (length > 0) {
            int step = cipherStep;
            int next = step + 91;
            cipherRound = next % 128;
            int start;
            int extra;
            if (next % 2 == 0) {
                start = offsetSeed * length << 5 >>> (int) (offsetMask - 6486955110875909082L);
                if (lengthFromTable == 0) {
                    extra = 0;
                } else {
                    step += 17;
                    cipherRound = step % 128;
                    extra = 1;
                }
            } else {
                start = offsetSeed + length - 2 + (int) (offsetMask ^ 0x5a064b4dd1a9cbdaL);
                if (lengthFromTable == 0) {
                    extra = 0;
                } else {
                    step += 17;
                    cipherRound = step % 128;
                    extra = 1;
                }
            }
            // The starting index is derived from offsetSeed and the length, plus one when the
            // length came from the table; the loop below then walks the table backwards from
            // there.
            decodeState.index = start + extra;
            ((StringBuilder) EV3CMFCValuePairConfiguration.beginDecode(decodeState, seed, seedMask, stringBuilder))
                    .append(decodeState.current);
            decodeState.previous = decodeState.current;
            byte[] bytes = encodedBytes;
            if (bytes != null) {
                int count = bytes.length;
                byte[] decoded = new byte[count];
                for (int index = 0; index < count; index++) {
                    decoded[index] = (byte) (int) (bytes[index] ^ 0x5a064b4dd1a9cbdaL);
                }
                bytes = decoded;
            }
            int useBytes = bytes != null ? 1 : 0;
            decodeState.position = 1;
            // The loop adds length minus one characters after the first, so the result has exactly
            // length characters; each new character is the previous character plus ((value +
            // shift) ^ xorKey), making every character depend on the one before it.
            while (decodeState.position < length) {
                int index = decodeState.index;
                char current;
                if (useBytes != 0) {
                    byte[] source = encodedBytes;
                    decodeState.index = index - 1;
                    byte value = (byte) (int) (source[index] ^ 0x5a064b4dd1a9cbdaL);
                    current = (char) (decodeState.previous + ((byte) (value + shift) ^ xorKey));
                    decodeState.current = current;
                } else {
                    short[] source = encodedShorts;
                    decodeState.index = index - 1;
                    short value = (short) (int) (source[index] ^ 0x5a064b4dd1a9cbdaL);
                    current = (char) (decodeState.previous + ((short) (value + shift) ^ xorKey));
                    decodeState.current = current;
                }
                stringBuilder.append(current);
                decodeState.previous = decodeState.current;
                decodeState.position++;
            }
        }
        // A one-element array serves as the output parameter, so callers read the string from
        // result[0].
        result[0] = stringBuilder.toString();
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat)
    {
    	// The command carries a single zero data byte, which is attached as the command header
    	// after the 0x90 0x3C 0x00 0x00 APDU header is built.
    	byte[] data = new byte[1];
    	data[0] = (byte)0x00;
        MIFAREPrimeAPDU readSigAPDU = new MIFAREPrimeAPDU((byte)0x90, (byte)0x3C, (byte)0x00, (byte)0x00);
        readSigAPDU.setCommandHeader(data);
        int step = flowCounter + 89;
        flowState = step % 128;
        if (step % 2 == 0)
        {
            throw null;
        }
        return readSigAPDU;
    }

    @Override
    public boolean isAuthenticationRequired()
    {
        // Returning false lets the command be sent without first opening a secure session.
        flowState = (flowCounter + 63) % 128;
        return false;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean secureSessionCreated)
    {
        int step = flowCounter + 53;
        flowState = step % 128;
        if (step % 2 == 0)
        {
            isAuthenticated = secureSessionCreated;
            throw null;
        }
    	// Storing the flag here matters because handleResponse later reads it to decide whether
    	// the response is padded.
    	isAuthenticated = secureSessionCreated;
        if (secureSessionCreated)
        {
            return MFPCard.CommunicationMode.Encrypted;
        }
        MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
        int next = flowCounter + 63;
        flowState = next % 128;
        if (next % 2 == 0)
        {
            int trap = 88 / 0;
        }
        return mode;
    }
    
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean secureSessionCreated)
    {
    	// This getter also overwrites isAuthenticated, so whichever of the two mode getters runs
    	// last decides how handleResponse treats the data.
    	isAuthenticated = secureSessionCreated;
        if (secureSessionCreated)
        {
            flowState = (flowCounter + 117) % 128;
            MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Encrypted;
            int step = flowState + 23;
            flowCounter = step % 128;
            if (step % 2 != 0)
            {
                throw null;
            }
            return mode;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseApdu)
    {
        // The status code is checked before any response data is stored.
        Error.checkForISO7816Error(responseApdu.getResponseCode());
        
        readSignatureResponse = responseApdu.getResponseData();
        
        if(isAuthenticated)
        {
            int step = flowCounter + 27;
            flowState = step % 128;
            if (step % 2 == 0)
            {
                readSignatureResponse = CryptoUtil.removeMethod2Padding(readSignatureResponse);
                int trap = 87 / 0;
            }
            else
            {
                // Encrypted responses carry ISO/IEC 9797-1 method-2 padding (0x80 followed by zero
                // bytes), which must be stripped before the length check; otherwise a padded
                // 64-byte block would fail the 56-byte test.
                readSignatureResponse = CryptoUtil.removeMethod2Padding(readSignatureResponse);
            }
        }       
        
        // Verify received data length
        if (readSignatureResponse.length == 56)
        {
        	// The command is marked finished only on the success path; the error branch never sets
        	// this flag.
        	setExecutionOver(true);
        	flowCounter = (flowState + 75) % 128;
        } 
        else 
        {
            // The decodeString arguments are computed from Android calls on empty input, and the
            // resulting string is passed to DebugLog.
            short shift = (short) (TextUtils.indexOf("", '0', 0, 0) + 1);
            int lengthSeed = -23 - View.resolveSize(0, 0);
            byte xorKey = (byte) (MotionEvent.axisFromString("") - 70);
            int seed = 1097020453 - TextUtils.lastIndexOf("", '0', 0, 0);
            int offsetSeed = -337132875 - TextUtils.lastIndexOf("", '0');
            Object[] message = new Object[1];
            decodeString(shift, lengthSeed, xorKey, seed, offsetSeed, message);
        	DebugLog.reportError(((String) message[0]).intern());
        }

    }
    
    @Override
    public Object returnResponse()
    {
        // The stored array is returned as is, so callers share it with this command object.
        int counter = flowCounter;
        byte[] response = readSignatureResponse;
        int step = counter + 9;
        flowState = step % 128;
        if (step % 2 == 0)
        {
            int trap = 43 / 0;
        }
        return response;
    }
}
