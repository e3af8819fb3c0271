package com.ralvelor.nfclib.interfaces;

/**
 * A symmetric cipher the card classes encrypt, decrypt and MAC with.
 */
public interface ICryptoGram {

    IKeyData createKeyData(byte[] key);
}
