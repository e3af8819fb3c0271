/*
 * Covers a reader's connection lifecycle (connect, check the link, set a timeout, exchange raw
 * byte frames, then close), plus its protocol details.
 */
package com.ralvelor.nfclib.interfaces;

import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.exceptions.NotSupportedException;

/**
 * The reader a card object talks through: it connects to the tag and exchanges raw frames.
 */
public interface IReader {

    void connect();

    void close();

    boolean isConnected();

    /** Sets the technology's own timeout. */
    void setTimeout();

    void setTimeout(int timeout);

    byte[] transceive(byte[] data);

    ProtocolDetails getProtocolDetails();

    /** Answers a call that the reader's technology does not take (NfcV has no timeout). */
    default void notSupported() {
        // Always throws, naming the implementing class, so an implementer can route an unsupported
        // call such as setTimeout here.
        throw new NotSupportedException(getClass().getName());
    }
}
