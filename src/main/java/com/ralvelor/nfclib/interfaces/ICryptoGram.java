/*
 * Describes one symmetric cipher: wrapping raw keys into KeyData, block size, padding,
 * whole-buffer ciphering, IV-based encrypt and decrypt, and MAC generation. Methods taking an int
 * mode leave that mode's meaning to the implementer; the IV and MAC calls take an IKeyData, while
 * encryptBlock takes the concrete KeyData.
 */
package com.ralvelor.nfclib.interfaces;

import com.ralvelor.nfclib.defaultimpl.KeyData;

/**
 * A symmetric cipher the card classes encrypt, decrypt and MAC with.
 */
public interface ICryptoGram {

    /** How data is padded to the block size before ciphering. */
    enum PaddingMethod {
        /**
         * Each constant is a distinct value even where names differ only in case, such as Standard
         * and STANDARD, so equals and switch treat them separately.
         */
        DEFAULT, Standard, STANDARD, Alternate, Iso, Iso9797Method2, ISO9797_M2, M2, STRIP, STRIP_PADDING, VARIABLE, VARIABLE_LENGTH
    }

    KeyData createKeyData(byte[] key);

    KeyData toKeyData(byte[] key);

    int getBlockSize();

    byte[] process(byte[] data, PaddingMethod paddingMethod, int mode);

    byte[] cipher(byte[] data, PaddingMethod paddingMethod, int mode);

    byte[] encrypt(byte[] iv, byte[] data, IKeyData key);

    byte[] encrypt(byte[] data, PaddingMethod paddingMethod, int mode);

    byte[] decrypt(byte[] iv, byte[] data, IKeyData key);

    byte[] generateCmac(byte[] data, byte[] iv, IKeyData key);

    byte[] generateIsoCmac(byte[] data, byte[] iv, IKeyData key);

    byte[] generateNativeMac(IKeyData key, byte[] data);

    byte[] computeMac(IKeyData key, byte[] data);

    /** Encrypts one block (or whole blocks) of data under the key, without padding. */
    byte[] encryptBlock(KeyData key, byte[] data);

    /** Pads data to the block size with the padding method. */
    byte[] pad(byte[] data, PaddingMethod paddingMethod, int mode);

    byte[] applyPadding(byte[] data, PaddingMethod paddingMethod, int mode);
}
