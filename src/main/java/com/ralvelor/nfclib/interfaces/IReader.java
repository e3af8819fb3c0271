package com.ralvelor.nfclib.interfaces;

import com.ralvelor.nfclib.ProtocolDetails;

/**
 * The reader a card object talks through: it connects to the tag and exchanges raw frames.
 */
public interface IReader {

    void connect();

    void close();

    boolean isConnected();

    void setTimeout(int timeout);

    byte[] transceive(byte[] data);

    ProtocolDetails getProtocolDetails();
}
