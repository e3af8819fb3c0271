/*
 * Hands out random byte arrays of a requested length and ICryptoGram ciphers, chosen by family
 * (DES or AES) and a CryptAlgoMode.
 */
package com.ralvelor.nfclib.interfaces;

/**
 * The crypto provider of a card object: random numbers and the DES / AES cryptograms.
 */
public interface ICrypto {

    /** The cipher mode of a cryptogram. */
    enum CryptAlgoMode {
        ECB, CBC, AES_ECB, AES_CBC, LRP
    }

    byte[] getRandomBytes(int length);

    byte[] generateRandom(int length);

    ICryptoGram getDesCryptogram(CryptAlgoMode mode);

    ICryptoGram getAesCryptogram(CryptAlgoMode mode);
}
