package com.ralvelor.nfclib;

import com.ralvelor.nfclib.interfaces.IReader;

/**
 * Sends APDUs through the reader module's reader.
 */
public class AndroidApduHandler {

    public IReader reader;

    public byte[] apduExchange(byte[] apdu) {
        return reader.transceive(apdu);
    }
}
