/*
 * Keeps string entries in a named SharedPreferences file with both the key and the value encrypted
 * under one AES key shared by the whole process. loadKey creates that 256-bit key on first use,
 * stores it Base64-encoded in a separate private preferences file, and caches it in a static
 * field, so every instance uses it. Keys are encrypted deterministically with AES/ECB, so
 * encodeKey maps the same plain key to the same stored name; that is what lets getValue,
 * containsKey and removeValue find an entry. Values use AES/GCM with a fresh IV each time, and
 * readAll reverses both steps for every string entry.
 */
package com.calrovik.kerberos.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences file whose keys and values are stored encrypted with an AES key that the app
 * generates once and keeps in its private preferences.
 */
public class SecurePreferences {
    private static final String TAG = "SecurePreferences";
    private static final String KEY_STORE_NAME = "SecurePreferencesKey";
    private static final String KEY_NAME = "aes";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 128;
    private static final int BASE64_FLAGS = Base64.NO_WRAP | Base64.URL_SAFE;

    /**
     * Cached key for the whole process, set once by loadKey and shared by every instance whatever
     * preference file it opens.
     */
    private static SecretKey secretKey = null;

    public final SharedPreferences preferences;
    private final SecretKey key;

    public SecurePreferences(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // The application context is used when there is one. The context only opens the key file,
        // and after the first call every instance gets the same cached key either way.
        key = loadKey(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * Synchronized so that two first callers can't both generate and store different keys. The
     * first call reads the stored key or makes a new one, and later calls return the cache.
     */
    private static synchronized SecretKey loadKey(Context context) {
        if (secretKey == null) {
            SharedPreferences keyStore = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
            String stored = keyStore.getString(KEY_NAME, null);
            if (stored != null) {
                secretKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            } else {
                try {
                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                    generator.init(256);
                    secretKey = generator.generateKey();
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
                // commit() writes before it returns, so the new key is persisted before any value
                // is encrypted with it.
                keyStore.edit().putString(KEY_NAME, Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP)).commit();
            }
        }
        return secretKey;
    }

    /** The name under which key is stored: the same for the same key, so it can be looked up. */
    public String encodeKey(String plainKey) {
        // With ECB and no IV, the output depends only on the key and the plain key, so it stays
        // the same across calls and restarts. PKCS5 padding turns a 5-byte key into one 16-byte
        // block, stored as 24 Base64 characters.
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plainKey.getBytes(StandardCharsets.UTF_8)), BASE64_FLAGS);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Inverse of encodeKey, used by readAll to recover plain keys. It must decode with the same
     * URL-safe flags that encodeKey encoded with.
     */
    private String decodeKey(String storedKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(storedKey, BASE64_FLAGS)), StandardCharsets.UTF_8);
    }

    private String encrypt(String value) throws GeneralSecurityException {
        // Each call draws a fresh 12-byte random IV, so the same value stored twice gives
        // different text, and no IV is reused with the key.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH, iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Stored layout is the IV followed by the ciphertext with its 16-byte GCM tag. For
        // example, a 5-byte value becomes 12 + 5 + 16 = 33 bytes, or 44 Base64 characters.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private String decrypt(String stored) throws GeneralSecurityException {
        // Reads the layout that encrypt wrote: the first 12 bytes are the IV and the rest is
        // ciphertext plus tag. A changed or foreign entry fails the tag check with a
        // GeneralSecurityException.
        byte[] in = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    /** Stores value under key; a null value removes the key. */
    public void putValue(String plainKey, String value) {
        if (value == null) {
            removeValue(plainKey);
            return;
        }
        try {
            // apply() writes to disk asynchronously, but the in-memory preferences hold the new
            // entry at once, so a following getValue reads it.
            preferences.edit().putString(encodeKey(plainKey), encrypt(value)).apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same as putValue under another name, including removal on a null value.
     */
    public void put(String plainKey, String value) {
        putValue(plainKey, value);
    }

    /** The value stored under key, or null when none is stored or it can't be decrypted. */
    public String getValue(String plainKey) {
        // The lookup goes through encodeKey, so it finds only entries written by putValue with the
        // same plain key and the same cached key.
        String stored = preferences.getString(encodeKey(plainKey), null);
        if (stored == null) {
            return null;
        }
        try {
            return decrypt(stored);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "could not decrypt the value of " + plainKey);
            return null;
        }
    }

    public String getString(String plainKey) {
        return getValue(plainKey);
    }

    public boolean containsKey(String plainKey) {
        // True whenever an entry exists under the encrypted name, even one that getValue would
        // fail to decrypt and report as null.
        return preferences.contains(encodeKey(plainKey));
    }

    public void removeValue(String plainKey) {
        preferences.edit().remove(encodeKey(plainKey)).apply();
    }

    /** Every entry that decrypts, by its plain key; entries that don't are left out. */
    public Map<String, String> readAll() {
        Map<String, String> all = new HashMap<>();
        // Non-string entries can't have come from putValue and are skipped. A failure on one entry
        // drops only that entry, not the whole result.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                all.put(decodeKey(entry.getKey()), decrypt((String) entry.getValue()));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                Log.w(TAG, "could not decrypt an entry");
            }
        }
        return all;
    }
}
