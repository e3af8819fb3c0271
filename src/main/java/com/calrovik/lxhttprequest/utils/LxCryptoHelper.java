package com.calrovik.lxhttprequest.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server protocol's hashing and ciphers on JCA, the same as the communicator's
 * MiniserverProtocolCrypto: HMAC keyed with the hex salt (its UTF-8 bytes when it is no hex),
 * lowercase hex; AES-256-CBC over zero-padded text, Base64; RSA PKCS#1 v1.5 with the server's PEM
 * public key, Base64.
 */
public final class LxCryptoHelper {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int AES_BLOCK_SIZE = 16;
    private static final int SALT_BYTES = 2;

    private LxCryptoHelper() {
    }

    /** The password login's hash: HMAC-SHA1 of "user:pass" keyed with the salt of the key answer. */
    public static String hashCredentials(String salt, String user, String pass) {
        return createHmacSha1(salt, user + ":" + pass);
    }

    /** HMAC-SHA1 of value keyed with salt, as lowercase hex. */
    public static String createHmacSha1(String salt, String value) {
        try {
            String key = salt.trim();
            byte[] keyBytes = key.matches("([0-9a-fA-F]{2})+") ? hexToBytes(key) : key.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
            return bytesToHex(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)), true);
        } catch (Exception e) {
            throw new IllegalStateException("HMAC failed", e);
        }
    }

    /** The RSA key of a PEM (or bare Base64) X.509 public key, or null when it is none. */
    public static PublicKey getPublicKey(String certificate) {
        try {
            String base64 = certificate.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** A fresh salt for the encrypted command's plaintext: random bytes as lowercase hex. */
    public static String getRandomSalt() {
        return bytesToHex(randomBytes(SALT_BYTES), true);
    }

    /** A fresh AES-256 session key. */
    public static SecretKey getAesKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256, RANDOM);
        return generator.generateKey();
    }

    /** A fresh IV of one AES block. */
    public static byte[] getInitializationVector() {
        return randomBytes(AES_BLOCK_SIZE);
    }

    public static String bytesToHex(byte[] bytes, boolean lowerCase) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format(lowerCase ? "%02x" : "%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** AES-CBC of the zero-padded UTF-8 text, as Base64. */
    public static String encryptAES(String plainText, byte[] iv, SecretKey key) throws Exception {
        byte[] plain = plainText.getBytes(StandardCharsets.UTF_8);
        int remainder = plain.length % AES_BLOCK_SIZE;
        if (remainder != 0) {
            plain = Arrays.copyOf(plain, plain.length + AES_BLOCK_SIZE - remainder);
        }
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, iv, key).doFinal(plain));
    }

    /** The reverse of encryptAES: Base64 AES-CBC back to text, less the trailing zero padding. */
    public static String decryptAES(String cipherText, byte[] iv, SecretKey key) throws Exception {
        byte[] plain = aes(Cipher.DECRYPT_MODE, iv, key).doFinal(Base64.getDecoder().decode(cipherText.trim()));
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        return new String(plain, 0, end, StandardCharsets.UTF_8);
    }

    /** RSA PKCS#1 v1.5 of the UTF-8 text with the server's public key, as Base64. */
    public static String encryptRSA(String certificate, String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(certificate));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher aes(int mode, byte[] iv, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key.getEncoded(), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
