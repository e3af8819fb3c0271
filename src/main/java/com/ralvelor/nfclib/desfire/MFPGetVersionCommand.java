/*
 * Builds the parameterless command with class byte 0x90 and instruction 0x60 and returns the reply
 * bytes unchanged. Exchanges use MAC mode under ISO framing and Plain otherwise, and no
 * authentication is asked for.
 */
package com.ralvelor.nfclib.desfire;

public class MFPGetVersionCommand extends AbstractMIFAREPrimeCommand {
    public static int callCounter;
    public static int cachedCpuTime;
    private byte[] mGetVersionData;

    // Returns the cached elapsed CPU time, refreshed once every 5309235 calls.
    public static int currentCpuTime() {
        int count = callCounter;
        callCounter = count + 1;
        if (count%5309235 !=0)
            return cachedCpuTime;

        // getElapsedCpuTime returns milliseconds as a long, and the cast keeps its low 32 bits;
        // the refresh happens on call 0 and then every 5309235th call.
        return (cachedCpuTime = (int) android.os.Process.getElapsedCpuTime());
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
    {
        byte cLabel = (byte) 0x90;
        byte inslabel = (byte) 0x60;
        return new MIFAREPrimeAPDU(cLabel, inslabel, (byte) 0x00, (byte) 0x00);
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isISO)
    {
        return isISO ? MFPCard.CommunicationMode.MAC : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isISO)
    {
        return isISO ? MFPCard.CommunicationMode.MAC : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response)
    {
        Error.checkForISO7816Error(response.getResponseCode());
        // The command is marked finished before the reply data is stored, so the payload is
        // assigned only after that flag is set.
        setExecutionOver(true);
        this.mGetVersionData = response.getResponseData();
    }

    @Override
    public Object returnResponse()
    {
        return this.mGetVersionData;
    }

    @Override
    public boolean isAuthenticationRequired()
    {
        return false;
    }
}
