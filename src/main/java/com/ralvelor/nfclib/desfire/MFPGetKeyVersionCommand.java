/*
 * Builds the command that reads the version of one key, with class byte 0x90, instruction 0x64 and
 * the key number as the one header byte, and returns the first reply byte boxed as a Byte. The key
 * number is validated before it is stored. Exchanges use MAC mode under ISO framing and Plain
 * otherwise, and no authentication is asked for.
 */
package com.ralvelor.nfclib.desfire;

public class MFPGetKeyVersionCommand extends AbstractMIFAREPrimeCommand {
    public static int callCounter;
    public static int cachedPriority;
    private final byte keyNumber;
    private byte getKeyVersionResponseData;

    public MFPGetKeyVersionCommand(byte keyNumber)
    {
        ParameterValidator.validateGetKeyVersionKeyNumber(keyNumber);
        this.keyNumber = keyNumber;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
    {
        byte cLabel = (byte) 0x90;
        byte inslabel = (byte) 0x64;
        MIFAREPrimeAPDU command = new MIFAREPrimeAPDU(cLabel, inslabel, (byte) 0x00, (byte) 0x00);

        command.setCommandHeader(new byte[]{keyNumber});
        return command;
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
        byte[] data;
        data = response.getResponseData();
        // Only the first reply byte is kept; an empty reply makes this index throw, and before any
        // reply returnResponse yields 0.
        this.getKeyVersionResponseData = data[0];
        setExecutionOver(true);
    }

    @Override
    public Object returnResponse()
    {
        return Byte.valueOf(getKeyVersionResponseData);
    }

    @Override
    public boolean isAuthenticationRequired()
    {
        return false;
    }

    // Returns the cached thread priority, refreshed once every 9459258 calls.
    public static int currentPriority() {
        // The value before the increment is used, so call 0 reads the current thread's priority,
        // then calls 9459258, 18918516 and so on.
        int count = callCounter;
        callCounter = count + 1;
        if (count%9459258 !=0)
            return cachedPriority;

        return (cachedPriority = Thread.currentThread().getPriority());
    }
}
