/*
 * AES-CBC encryption and decryption with the caller's key and IV through javax.crypto, an AES-CMAC
 * through Bouncy Castle, and a session key assembled from two 16-byte random values. With
 * ZERO_BYTE_PADDING, pad first fills the data with zero bytes up to a multiple of 16. With
 * NO_PADDING the caller must supply whole blocks, or the cipher fails.
 */
package com.calrovik.kerberos.nfc.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES helpers of the legacy card emulation (NfcHceService): CBC with no padding or with zero
 * bytes up to the block size, CMAC, and the DESFire EV1 AES session key.
 */
public final class CryptoUtils {
    public static final int NO_PADDING = 0;
    public static final int ZERO_BYTE_PADDING = 1;

    private CryptoUtils() {}

    public static byte[] encryptAESData(byte[] data, byte[] key, IvParameterSpec iv, int padding)
            throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, pad(data, padding), key, iv);
    }

    public static byte[] decryptAESData(byte[] data, byte[] key, IvParameterSpec iv, int padding)
            throws GeneralSecurityException {
        // Padding applies on decryption too, so data that is not a whole number of blocks is
        // zero-filled before it is decrypted rather than rejected.
        return aes(Cipher.DECRYPT_MODE, pad(data, padding), key, iv);
    }

    /** AES-CMAC of data, cut to length bytes. */
    public static byte[] calculateCmac(byte[] data, byte[] key, int length) {
        // A CMac with a 128-bit MAC size gives 16 bytes. length must be at most 16 or the copy
        // fails; for example, 8 keeps the first 8 bytes.
        CMac mac = new CMac(AESEngine.newInstance(), 128);
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        byte[] cut = new byte[length];
        System.arraycopy(out, 0, cut, 0, length);
        return cut;
    }

    /** DESFire EV1 AES session key: RndA[0..4] RndB[0..4] RndA[12..16] RndB[12..16]. */
    public static byte[] generatedAesSessionKey(byte[] rndA, byte[] rndB) {
        // Both inputs need at least 16 bytes. The key takes bytes 0-3 and 12-15 of each input,
        // interleaved as A, B, A, B.
        byte[] key = new byte[16];
        System.arraycopy(rndA, 0, key, 0, 4);
        System.arraycopy(rndB, 0, key, 4, 4);
        System.arraycopy(rndA, 12, key, 8, 4);
        System.arraycopy(rndB, 12, key, 12, 4);
        return key;
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, IvParameterSpec iv) throws GeneralSecurityException {
        // NoPadding because any padding has already been added by pad, and only as zeros.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), iv);
        return cipher.doFinal(data);
    }

    private static byte[] pad(byte[] data, int padding) {
        // Data that is already a multiple of 16, including empty data, is returned as it is. For
        // example, 17 bytes become 32 bytes with 15 trailing zeros.
        if (padding != ZERO_BYTE_PADDING || data.length % 16 == 0) return data;
        byte[] out = new byte[(data.length / 16 + 1) * 16];
        System.arraycopy(data, 0, out, 0, data.length);
        return out;
    }
}
