/*
 * Static Java entry points to the communicator's suspending crypto calls. Every call goes through
 * run, which blocks the calling thread in runBlocking until the call returns. Keys and IVs reach
 * the communicator as lowercase hex strings made by bytesToHex. One shared primitives object
 * supplies the random bytes for salts and IVs, while AES keys come from the JDK's KeyGenerator.
 */
package com.calrovik.lxhttprequest.utils;

import com.calrovik.miniservercommunicator.crypto.HashAlgorithm;
import com.calrovik.miniservercommunicator.crypto.MiniserverCryptoPrimitives;
import com.calrovik.miniservercommunicator.crypto.MiniserverCryptoPrimitivesKt;
import com.calrovik.miniservercommunicator.crypto.MiniserverProtocolCrypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * The server protocol's hashing and ciphers, on the communicator's MiniserverProtocolCrypto: HMAC
 * keyed with the hex salt (its UTF-8 bytes when it is no hex), lowercase hex; AES-256-CBC over
 * zero-padded text, Base64; RSA PKCS#1 v1.5 with the server's PEM public key, Base64.
 */
public final class LxCryptoHelper {

    /**
     * One primitives instance serves both the protocol crypto below and the random salts and IVs
     * drawn in this class.
     */
    private static final MiniserverCryptoPrimitives PRIMITIVES = MiniserverCryptoPrimitivesKt.defaultCryptoPrimitives();
    private static final MiniserverProtocolCrypto CRYPTO = new MiniserverProtocolCrypto(PRIMITIVES);
    private static final int AES_BLOCK_SIZE = 16;
    private static final int SALT_BYTES = 2;

    private LxCryptoHelper() {
    }

    /** The password login's hash: HMAC-SHA1 of "user:pass" keyed with the salt of the key answer. */
    public static String hashCredentials(String salt, String user, String pass) {
        // For user "u" and password "p" the HMAC input is "u:p"; a colon inside the user name is
        // not escaped.
        return createHmacSha1(salt, user + ":" + pass);
    }

    /** HMAC-SHA1 of value keyed with salt, as lowercase hex. */
    public static String createHmacSha1(String salt, String value) {
        try {
            // Every failure, including the one run wraps, surfaces as IllegalStateException "HMAC
            // failed", so callers handle no checked exception.
            return run(continuation -> CRYPTO.hmacHex(HashAlgorithm.SHA1, salt, value, continuation));
        } catch (Exception e) {
            throw new IllegalStateException("HMAC failed", e);
        }
    }

    /** The RSA key of a PEM (or bare Base64) X.509 public key, or null when it is none. */
    public static PublicKey getPublicKey(String certificate) {
        try {
            // Failures in PEM decoding or in RSA key parsing, such as a key of another algorithm,
            // all end as null.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(MiniserverCryptoPrimitivesKt.pemToDer(certificate)));
        } catch (Exception e) {
            return null;
        }
    }

    /** A fresh salt for the encrypted command's plaintext: random bytes as lowercase hex. */
    public static String getRandomSalt() {
        // Two random bytes give four hex characters, such as "3f0a".
        return bytesToHex(PRIMITIVES.randomBytes(SALT_BYTES), true);
    }

    /** A fresh AES-256 session key. */
    public static SecretKey getAesKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        return generator.generateKey();
    }

    /** A fresh IV of one AES block. */
    public static byte[] getInitializationVector() {
        return PRIMITIVES.randomBytes(AES_BLOCK_SIZE);
    }

    public static String bytesToHex(byte[] bytes, boolean lowerCase) {
        // With lowerCase true the communicator's hex is returned as it comes; otherwise it is
        // upper-cased with the root locale, so the device locale cannot change the letters.
        String hex = MiniserverCryptoPrimitivesKt.toHex(bytes);
        return lowerCase ? hex : hex.toUpperCase(Locale.ROOT);
    }

    /** AES-CBC of the zero-padded UTF-8 text, as Base64. */
    public static String encryptAES(String plainText, byte[] iv, SecretKey key) throws Exception {
        // A 32-byte key goes over as 64 hex characters and the 16-byte IV as 32.
        return run(continuation -> CRYPTO.aesCbcEncryptToBase64(plainText, bytesToHex(key.getEncoded(), true), bytesToHex(iv, true), continuation));
    }

    /** The reverse of encryptAES: Base64 AES-CBC back to text, less the trailing zero padding. */
    public static String decryptAES(String cipherText, byte[] iv, SecretKey key) throws Exception {
        // Needs the key and IV the text was encrypted with; bad Base64 or a failing decrypt comes
        // back as run's wrapped exception.
        return run(continuation -> CRYPTO.aesCbcDecryptFromBase64(cipherText, bytesToHex(key.getEncoded(), true), bytesToHex(iv, true), false, continuation));
    }

    /** RSA PKCS#1 v1.5 of the UTF-8 text with the server's public key, as Base64. */
    public static String encryptRSA(String certificate, String plainText) throws Exception {
        return run(continuation -> CRYPTO.rsaPkcs1EncryptToBase64(certificate, plainText, continuation));
    }

    /** One of the communicator's crypto calls (suspending functions that never wait). */
    private interface Call<T> {
        Object invoke(Continuation<? super T> continuation) throws Exception;
    }

    /** Runs the call on this thread; its failure comes back as the cause of an IllegalStateException. */
    private static <T> T run(Call<T> call) throws InterruptedException {
        // Exceptions of the call are wrapped in IllegalStateException so checked ones can leave
        // the lambda; InterruptedException is declared because runBlocking throws it when the
        // waiting thread is interrupted.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (CoroutineScope scope, Continuation<? super T> continuation) -> {
            try {
                return call.invoke(continuation);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
