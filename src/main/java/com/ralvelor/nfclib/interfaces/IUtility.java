package com.ralvelor.nfclib.interfaces;

/**
 * Byte-array helpers the card classes build their frames with.
 */
public interface IUtility {

    byte[] append(byte[]... parts);

    byte[] intToBytes(int value, int length);
}
