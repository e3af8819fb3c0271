package com.ralvelor.nfclib.defaultimpl;

import com.ralvelor.nfclib.interfaces.IAsymmetricCryptoGram;

/**
 * <p>
 * Cryptogram for ECDSA on the secp192 curve.
 * </p>
 */
public class ECDSASecp192Cryptogram implements IAsymmetricCryptoGram {
}
