package com.calrovik.kerberos.nfc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * ECDH keypair in the AndroidKeyStore for decrypting envelopes sent to the watch.
 *
 * The private key lives in the Keystore; its public key is cached in preferences.
 * An envelope carries an ephemeral public key, an IV and an AES-GCM ciphertext whose
 * key is the SHA-256 of the ECDH shared secret. Needs API 31.
 */
public final class WatchKeyStore {
    private static final String TAG = "CalrovikWearHCE";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String ALIAS = "wearkey_ecdh";
    private static final String PREFS = "wearkey_ecdh_pub";
    private static final String PREF_PUB = "pub_b64";

    private WatchKeyStore() {}

    /** Creates the keypair if needed and returns the Base64 X.509 SubjectPublicKeyInfo. */
    public static String getPublicKeyBase64(Context context) {
        try {
            // Null means no key is available: either the device is below API 31 or a keystore call
            // failed.
            return ensureKey(context.getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "pubkey unavailable: " + e.getClass().getSimpleName());
            return null;
        }
    }

    /** Decrypts an envelope JSON { epk, iv, ct } using the keystore private key. */
    public static String decrypt(Context context, String envelopeJson) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;  // no keystore ECDH before 31
            JSONObject env = new JSONObject(envelopeJson);
            // epk must be an X.509 SubjectPublicKeyInfo, the same encoding getPublicKeyBase64
            // hands out.
            PublicKey epk = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(env.getString("epk"), Base64.NO_WRAP)));
            byte[] iv = Base64.decode(env.getString("iv"), Base64.NO_WRAP);
            byte[] ct = Base64.decode(env.getString("ct"), Base64.NO_WRAP);

            KeyStore ks = KeyStore.getInstance(KEYSTORE);
            // AndroidKeyStore is loaded with null because it takes no stream or password.
            ks.load(null);
            PrivateKey priv = (PrivateKey) ks.getKey(ALIAS, null);
            // Without the alias there is no private key to agree with, so the envelope cannot be
            // opened.
            if (priv == null) return null;

            KeyAgreement ka = KeyAgreement.getInstance("ECDH", KEYSTORE);
            ka.init(priv);
            // The ephemeral key is the only other party, hence a single phase with lastPhase true.
            ka.doPhase(epk, true);
            // The raw ECDH secret is hashed into a 32-byte AES-256 key, and a sender must derive
            // it the same way.
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(ka.generateSecret());

            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            // With a 128-bit tag, doFinal throws on a wrong key or an altered ciphertext, which
            // ends in the null return.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
            return new String(c.doFinal(ct), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    private static String ensureKey(Context context) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;  // no keystore ECDH before 31
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        KeyStore ks = KeyStore.getInstance(KEYSTORE);
        ks.load(null);
        // If the alias is gone but preferences still hold a public key, the code below regenerates
        // and overwrites that stale value.
        if (ks.containsAlias(ALIAS)) {
            String cached = prefs.getString(PREF_PUB, null);
            if (cached != null) return cached;
            // A fresh pair means envelopes made for the old public key can no longer be decrypted.
            ks.deleteEntry(ALIAS);  // key present but public key not cached — regenerate.
        }

        KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE);
        // PURPOSE_AGREE_KEY itself needs API 31, matching the version check above.
        kpg.initialize(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_AGREE_KEY)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .build());
        KeyPair kp = kpg.generateKeyPair();
        String pub = Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP);
        // apply writes asynchronously, so the key is returned before the cache reaches disk.
        prefs.edit().putString(PREF_PUB, pub).apply();
        return pub;
    }
}
