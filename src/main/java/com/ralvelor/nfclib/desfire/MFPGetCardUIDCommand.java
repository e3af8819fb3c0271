/*
 * Reads the card UID with the fixed header bytes -112, 81, 0, 0 and no header or data. Both
 * directions are Encrypted and authentication is required. handleResponse keeps the first 7 bytes
 * of the reply. nextRandom is an independent static helper.
 */
package com.ralvelor.nfclib.desfire;

import java.util.Arrays;
import java.util.Random;

public class MFPGetCardUIDCommand extends AbstractMIFAREPrimeCommand
{
    private byte[] getCardUIDData;
    public static int callCount = 0;
    public static int randomValue = 0;

    /**
     * Draws a new value in [0, 694551276) only when the call count before increment is a multiple
     * of 5305281, including the first call. Otherwise it returns the cached value.
     */
    public static int nextRandom() {
        int tmp = callCount;
        callCount += 1;
        return tmp % 5305281 != 0? randomValue: (randomValue = new Random().nextInt(694551276));
    }
    public MFPGetCardUIDCommand()
    {
    }

    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduformat)
    {
        return new MIFAREPrimeAPDU((byte)-112, (byte)81, (byte)0, (byte)0);
    }

    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean flag)
    {
        return MFPCard.CommunicationMode.Encrypted;
    }

    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean flag)
    {
        return MFPCard.CommunicationMode.Encrypted;
    }

    public void handleResponse(ResponseAPDU responseapdu)
    {
        Error.checkForISO7816Error(responseapdu.getResponseCode());
        byte responseData[] = responseapdu.getResponseData();
        // Example: a 10-byte reply keeps bytes 0 to 6. A null or shorter reply leaves the UID
        // unchanged, but execution is still marked over.
        if(responseData != null && responseData.length >= 7)
            getCardUIDData = Arrays.copyOfRange(responseData, 0, 7);
        setExecutionOver(true);
    }

    public boolean isAuthenticationRequired()
    {
        return true;
    }

    public Object returnResponse()
    {
        return getCardUIDData;
    }
}
