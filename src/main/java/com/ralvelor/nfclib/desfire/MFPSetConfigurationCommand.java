/*
 * Wraps a SetConfiguration command as class 0x90 (byte -112) and instruction 0x5C (92), with the
 * option byte in the command header and the given bytes as data. The command goes out Encrypted,
 * the answer comes back with a MAC, and authentication is required first. handleResponse only
 * checks the status word and marks execution over. Unlike the select commands it does not reset
 * the secure session, keeps no response data, and returnResponse gives null.
 */
package com.ralvelor.nfclib.desfire;

public class MFPSetConfigurationCommand extends  AbstractMIFAREPrimeCommand {
    public static int counter;
    public static int cachedValue ;
    private final byte option;
    private final byte[] data;

    public MFPSetConfigurationCommand(byte option, byte[] data) {
        this.option = option;
        this.data = data;
    }

    /**
     * The value is refreshed from Thread.activeCount() only when counter is a multiple of 9163001,
     * including the first call. Calls in between return the stored value.
     */
    public static int nextValue() {
        int val;
        int next;
        int mod = 9163001;
        val = counter % mod;
        next = counter + 1;
        counter = next;
        if (val == 0){
            cachedValue = Thread.activeCount();
        }
        return cachedValue;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) -112, (byte) 92, (byte) 0, (byte) 0);
        // The option travels in the header as a single byte, kept apart from the data field that
        // carries the settings themselves.
        apdu.setCommandHeader(new byte[]{this.option});
        apdu.setCommandData(this.data);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isNativeMode) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isNativeMode) {
        return MFPCard.CommunicationMode.MAC;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        Error.checkForISO7816Error(apdu.getResponseCode());
        this.setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public Object returnResponse() {
        return null;
    }
}
