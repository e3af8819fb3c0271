/*
 * Covers the steps of one exchange: the APDU in a chosen format, command and response modes, the
 * need for authentication, the card's answer, an untyped Object result and whether the command is
 * done.
 */
package com.ralvelor.nfclib.desfire;

/**
 * A MIFARE Prime command run step by step: its APDU, the communication modes of command and
 * response, the handling of the card's response and the result.
 */
public interface IMIFAREPrimeCommand {

    MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format);

    MFPCard.CommunicationMode getCommandCommunicationMode(boolean flag);

    MFPCard.CommunicationMode getResponseCommunicationMode(boolean flag);

    boolean isAuthenticationRequired();

    void handleResponse(ResponseAPDU response);

    Object returnResponse();

    boolean isExecutionOver();
}
