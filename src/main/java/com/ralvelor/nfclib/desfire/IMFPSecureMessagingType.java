/*
 * Calls pair up per exchange: the outgoing APDU is enciphered first, then the card's response is
 * deciphered, given the APDU it answers.
 */
package com.ralvelor.nfclib.desfire;

/**
 * The secure messaging of a MIFARE Plus session: how command data is enciphered and response data
 * deciphered.
 */
public interface IMFPSecureMessagingType {

    MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU apdu);

    ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU apdu, ResponseAPDU response);
}
