/*
 * Tests the two stores reached through the page bridge. SettingsStore sets, reads and deletes
 * keys, and its preferences file must not show keys or values in plain text.
 * MiniserverInfoStore.update takes entries keyed by mac, with either a password or a token, and
 * refuses incomplete ones. The entries can be read back through the plugin and through the static
 * get, and clear removes one mac only. A separate key-value secure store is tested at the end for
 * misses and empty keys.
 */
package com.calrovik.kerberos.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calrovik.kerberos.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureStoresTest {

    @Test
    public void settingsAreSetReadAndDeletedEncrypted() throws Exception {
        Page page = Page.start();
        String set = page.exec("SettingsStore", "set", "[{\"theme\":\"dark\",\"volume\":7}]");
        assertEquals(set + " OK keep=false OK", page.await(set, 2000));
        String theme = page.exec("SettingsStore", "get", "[\"theme\"]");
        assertEquals(theme + " OK keep=false dark", page.await(theme, 2000));
        String volume = page.exec("SettingsStore", "get", "[\"volume\"]");
        // The number 7 is stored and comes back as the text 7 in the reply.
        assertEquals(volume + " OK keep=false 7", page.await(volume, 2000));
        // The raw SettingsStore preferences must contain neither the key "theme" nor the value
        // "dark", so stored entries are encoded rather than kept as plain text.
        String stored = page.activity.getSharedPreferences("SettingsStore", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("dark") || stored.contains("theme"));
        String delete = page.exec("SettingsStore", "delete", "[\"theme\"]");
        assertEquals(delete + " OK keep=false OK", page.await(delete, 2000));
        String gone = page.exec("SettingsStore", "get", "[\"theme\"]");
        // A deleted key reads back as the text null with status OK, not as an error.
        assertEquals(gone + " OK keep=false null", page.await(gone, 2000));
        String noKey = page.exec("SettingsStore", "get", "[]");
        // Calling get with no key argument fails with JSON_EXCEPTION.
        assertTrue(page.await(noKey, 2000).startsWith(noKey + " JSON_EXCEPTION"));
    }

    @Test
    public void miniserverEntriesAndGenericValues() throws Exception {
        Page page = Page.start();
        String entry = "{\"mac\":\"504F94A00001\",\"username\":\"admin\",\"password\":\"pw\",\"publicKey\":\"KEY\",\"configVersion\":\"7\",\"localUrl\":\"127.0.0.1:8080\"}";
        String update = page.exec("MiniserverInfoStore", "update", "[" + entry + "]");
        assertEquals(update + " OK keep=false OK", page.await(update, 2000));
        // The second entry uses a token instead of a password and has no localUrl, and it is still
        // accepted.
        String second = page.exec("MiniserverInfoStore", "update", "[{\"mac\":\"504F94A00002\",\"username\":\"u\",\"token\":\"t\",\"publicKey\":\"K\",\"configVersion\":\"1\"}]");
        assertEquals(second + " OK keep=false OK", page.await(second, 2000));
        String missing = page.exec("MiniserverInfoStore", "update", "[{\"mac\":\"504F94A00003\",\"username\":\"u\"}]");
        // Without a password or token, publicKey and configVersion, the update is refused with one
        // message that names every required field.
        assertEquals(missing + " ERROR keep=false mac, username, password/token, pubKey or configVersion is null!", page.await(missing, 2000));
        String read = page.exec("MiniserverInfoStore", "read", "[\"504F94A00001\"]");
        JSONObject answer = new JSONObject(page.await(read, 2000).substring((read + " OK keep=false ").length()));
        assertEquals("127.0.0.1:8080", answer.getString("localUrl"));
        // The static get returns the stored JSON, keyed by the field constants, to Java code
        // without going through the bridge.
        assertEquals("admin", MiniserverInfoStore.get("504F94A00001", page.activity).getString(MiniserverInfoStore.kMiniserverInfoTypeUsername));
        String clear = page.exec("MiniserverInfoStore", "clear", "[\"504F94A00001\"]");
        assertEquals(clear + " OK keep=false OK", page.await(clear, 2000));
        // After clear the first mac has no entry, while the second mac's token is still there, so
        // clear removes only the mac it is given.
        assertNull(MiniserverInfoStore.get("504F94A00001", page.activity));
        assertEquals("t", MiniserverInfoStore.get("504F94A00002", page.activity).getString("token"));

        String save = page.exec("MiniserverInfoStore", "saveToSecureStore", "[\"pin\",\"1234\"]");
        assertEquals(save + " OK keep=false OK", page.await(save, 2000));
        String get = page.exec("MiniserverInfoStore", "getFromSecureStore", "[\"pin\"]");
        assertEquals(get + " OK keep=false 1234", page.await(get, 2000));
        String none = page.exec("MiniserverInfoStore", "getFromSecureStore", "[\"other\"]");
        // A key that was never saved answers ERROR with the text Error, not OK with null.
        assertEquals(none + " ERROR keep=false Error", page.await(none, 2000));
        String emptyKey = page.exec("MiniserverInfoStore", "saveToSecureStore", "[\"\",\"x\"]");
        // An empty key is refused with the message shown and is not stored.
        assertEquals(emptyKey + " ERROR keep=false key must not be null!", page.await(emptyKey, 2000));
    }
}
