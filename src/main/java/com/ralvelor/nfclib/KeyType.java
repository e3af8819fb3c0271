package com.ralvelor.nfclib;

/**
 * Cryptographic type of a card key.
 */
public enum KeyType {
    NONE, DES, THREEDES, THREE_DES, TWO_KEY_THREEDES, THREE_KEY_THREEDES, AES, AES128, AES256
}
