/*
 * One default verification method that always throws NotSupportedException naming the runtime
 * class, unless an implementer overrides it.
 */
package com.ralvelor.nfclib.interfaces;

import com.ralvelor.nfclib.exceptions.NotSupportedException;

public interface IAsymmetricCryptoGram {

    /** Verifies the signature over data with the public key point given in hex. */
    default boolean verifyCryptogram(String publicKeyHex, byte[] signature, byte[] data) {
        throw new NotSupportedException(getClass().getName());
    }
}
