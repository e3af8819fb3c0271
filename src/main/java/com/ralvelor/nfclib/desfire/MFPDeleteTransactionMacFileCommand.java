/*
 * Builds the command that deletes a transaction MAC file, sending the header bytes -112, -33, 0, 0
 * with the file number as a one-byte command header. The command uses MAC, the reply is Plain, and
 * authentication is required. handleResponse stores the reply data once the status check passes.
 * The static cachedUptime helper is independent of the command flow.
 */
package com.ralvelor.nfclib.desfire;

import android.os.SystemClock;

public class MFPDeleteTransactionMacFileCommand extends AbstractMIFAREPrimeCommand
{
    private byte[] deleteTmacResponse;
    public static int callCount = 0;
    public static int uptime = 0;
    private final byte mFileNumber;

    /**
     * Reads SystemClock.uptimeMillis only when the call count before increment is a multiple of
     * 8826858, including the very first call with count 0. Other calls return the cached value.
     * The cast to int keeps only the low 32 bits.
     */
    public static int cachedUptime() {
        int tmp = callCount;
        callCount += 1;
        return tmp % 8826858 != 0? uptime: (uptime = (int)SystemClock.uptimeMillis());
    }
    public MFPDeleteTransactionMacFileCommand(int fileNumber)
    {
        // Narrowed to a byte, so only the low 8 bits of fileNumber are sent.
        mFileNumber = (byte)fileNumber;
    }

    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduformat)
    {
        MIFAREPrimeAPDU samavpdu = new MIFAREPrimeAPDU((byte)-112, (byte)-33, (byte)0, (byte)0);
        samavpdu.setCommandHeader(new byte[] {
            mFileNumber
        });
        return samavpdu;
    }

    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean flag)
    {
        return MFPCard.CommunicationMode.MAC;
    }

    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean flag)
    {
        return MFPCard.CommunicationMode.Plain;
    }

    public void handleResponse(ResponseAPDU responseapdu)
    {
        Error.checkForISO7816Error(responseapdu.getResponseCode());
        deleteTmacResponse = responseapdu.getResponseData();
        setExecutionOver(true);
    }

    public boolean isAuthenticationRequired()
    {
        return true;
    }

    public Object returnResponse()
    {
        return deleteTmacResponse;
    }
}
