/*
 * Supplies the all-zero factory-default key bytes for two-key and three-key 3DES and AES-128, and
 * a helper that wraps the AES one as a KeyData for the cryptograms.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.defaultimpl.KeyData;

import javax.crypto.spec.SecretKeySpec;

/** The factory-default DESFire keys (all zero bytes). */
public final class DESFireKeyUtils {

    public static final byte[] KEY_3DES_DEFAULT_16 = new byte[16];

    public static final byte[] KEY_3DES_DEFAULT_24 = new byte[24];

    public static final byte[] KEY_AES128_DEFAULT = new byte[16];

    /**
     * Builds a new KeyData on every call, holding an AES SecretKeySpec made from the 16-byte
     * default array.
     */
    public static KeyData getAESDefaultKeyData() {
        KeyData keyData = new KeyData();
        keyData.setKey(new SecretKeySpec(KEY_AES128_DEFAULT, "AES"));
        return keyData;
    }

    private DESFireKeyUtils() {
    }
}
