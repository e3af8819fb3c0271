/*
 * A CommandAPDU that also carries the communication mode used for the command and the mode
 * expected for the response. Both modes stay null until their setters are called. The two
 * constructors differ only in whether an expected response length, le, is passed to the base
 * class.
 */
package com.ralvelor.nfclib.desfire;

class MIFAREPrimeAPDU extends CommandAPDU {
    private MFPCard.CommunicationMode commandCommunicationMode;
    private MFPCard.CommunicationMode responseCommunicationMode;

    public MIFAREPrimeAPDU(byte cla, byte ins, byte p1, byte p2, byte le) {
        super(cla, ins, p1, p2, le);
    }

    public MIFAREPrimeAPDU(byte cla, byte ins, byte p1, byte p2) {
        super(cla, ins, p1, p2);
    }

    public MFPCard.CommunicationMode getCommandCommunicationMode() {
        return commandCommunicationMode;
    }

    public MFPCard.CommunicationMode getResponseCommunicationMode() {
        return responseCommunicationMode;
    }

    public void setCommandCommunicationMode(MFPCard.CommunicationMode commandCommunicationMode) {
        this.commandCommunicationMode = commandCommunicationMode;
    }

    public void setResponseCommunicationMode(MFPCard.CommunicationMode responseCommunicationMode) {
        this.responseCommunicationMode = responseCommunicationMode;
    }
}
