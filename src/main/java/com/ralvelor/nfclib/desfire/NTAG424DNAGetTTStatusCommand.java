/*
 * Builds the NTAG 424 DNA Tag Tamper status command, which requires authentication and uses
 * encrypted mode for both command and response, and turns the response data into a TagTamper
 * object. handleResponse stores that object and marks execution over; returnResponse hands it
 * back, and is null until a response has been handled.
 */
package com.ralvelor.nfclib.desfire;

/**
 * Command that reads the Tag Tamper status of an NTAG 424 DNA.
 */
public class NTAG424DNAGetTTStatusCommand extends AbstractMIFAREPrimeCommand
{
    public static int threadCount;
    public static int callCount;
    private TagTamper tamperStatus;

    /**
     * Returns the active thread count, sampled once every 9561736 calls.
     */
    public static int activeThreadCount() {
        // The first call and every 9561736th call after it sample Thread.activeCount(); all other
        // calls return the last sample.
        int count = callCount;
        int remainder = count % 9561736;
        callCount = count + 1;
        if (remainder != 0) {
            return threadCount;
        }
        return threadCount = Thread.activeCount();
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat wrapType) {
        // Class 0x90 with instruction 0xF7 and both parameters zero; no command data is sent.
        final byte CLA = (byte)0x90, INS = (byte)0xF7;
        return new MIFAREPrimeAPDU(CLA,  INS , (byte)0x00 , (byte)0x00 );
    }

    @Override
    public boolean isAuthenticationRequired()
    {
        return true;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        byte[] statusResponse;
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        statusResponse = responseAPDU.getResponseData();
        tamperStatus = new TagTamper(statusResponse);
        setExecutionOver(true);
    }

    @Override
    public Object returnResponse() {
        return tamperStatus;
    }

}
