/*
 * Builds an ISO 7816 SELECT command (instruction 0xA4, P1 0) that picks an application or file by
 * its ISO identifier. The command is sent and answered in plain mode, with no authentication.
 * generateAPDU reverses the identifier's byte order before using it as command data.
 * handleResponse resets the secure messaging state, checks the status word and stores the response
 * data that returnResponse returns.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.CustomModules;
import com.ralvelor.nfclib.defaultimpl.Utilities;
import com.ralvelor.nfclib.interfaces.IUtility;

public class MFPSelectApplicationOrFileCommand extends  AbstractMIFAREPrimeCommand {
    public static int counter;
    public static int cachedValue;
    private byte[] fileISOIdentifier;
    private byte[] responseBytes;

    public MFPSelectApplicationOrFileCommand(byte[] fileISOIdentifier) {
        this.fileISOIdentifier = fileISOIdentifier;
    }

    /**
     * The value is taken from the current thread's priority when counter is a multiple of 9167588,
     * starting with the first call at counter 0. Every other call returns the value stored last.
     */
    public static int nextValue() {
        int val;
        int next;
        int mod = 9167588;
        val = counter % mod;
        next = counter + 1;
        counter = next;
        if (val == 0) {
            cachedValue = Thread.currentThread().getPriority();
        }
        return cachedValue;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        IUtility utility = CustomModules.getUtility();
        // The reversed result is stored back into the field, so a later call to generateAPDU
        // starts from the already reversed bytes. On the first call {0x01, 0x02} is sent as {0x02,
        // 0x01}.
        fileISOIdentifier = utility.reverse(fileISOIdentifier);
        MIFAREPrimeAPDU  apdu = new MIFAREPrimeAPDU((byte) 0,  (byte)-92, (byte) 0, (byte) 0);
        apdu.setCommandData(fileISOIdentifier);
        return apdu;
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
        // The secure session is reset before the status check, as in the DF-name select, so any
        // earlier authentication no longer applies after a select.
        MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
        Error.checkForISO7816Error(apdu.getResponseCode());
        this.responseBytes = apdu.getResponseData();

        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return responseBytes;
    }

}
