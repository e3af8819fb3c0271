/*
 * Builds an ISO 7816 SELECT command that picks a card application by its DF name. The command and
 * its answer both travel in plain mode, and no authentication is needed. generateAPDU puts the
 * stored name bytes into the data field. handleResponse clears the secure messaging session,
 * checks the status word, keeps the response data and marks execution over, after which
 * returnResponse hands those bytes back.
 */
package com.ralvelor.nfclib.desfire;

public class MFPSelectApplicationByDFName extends  AbstractMIFAREPrimeCommand {
    public static int counter;
    public static int cachedValue ;
    private byte[] responseBytes;
    private final byte[] dfName;

    public MFPSelectApplicationByDFName(byte[] dfName) {
        this.dfName = dfName;
    }

    /**
     * The cached value is refreshed from the runtime's total memory only when counter is a
     * multiple of 8394942. The first call (counter 0) sets it, and the following 8394941 calls
     * return that same value.
     */
    public static int nextValue() {
        final int mod = 8394942;
        int val = counter % mod;
        counter++;
        if (val == 0){
            cachedValue = (int) Runtime.getRuntime().totalMemory();
        }
        return cachedValue;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // The bytes are class 0, instruction 0xA4 (byte -92), P1 4 and P2 0.
        MIFAREPrimeAPDU primeAPDU = new MIFAREPrimeAPDU((byte) 0, (byte) -92, (byte) 4, (byte) 0);
        primeAPDU.setCommandData(dfName);
        return primeAPDU;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isNativeMode) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isNativeMode) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        // The session is cleared before the status word is examined, so the reset takes place
        // whatever the status turns out to be.
        MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
        Error.checkForISO7816Error(apdu.getResponseCode());
        this.responseBytes = apdu.getResponseData();
        setExecutionOver(true);
    }

    @Override
    public  boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
		return	responseBytes;
    }
    }
