/*
 * Robolectric tests for three extra plugins that are driven through the page bridge. The first
 * shows a toast. The second appends log lines from the page and shares them as a zip through a
 * content URI. The third, at start-up, copies legacy NFC entries out of the encrypted store into a
 * plain preferences file. Each call goes through Page.exec, which returns a call id, and
 * Page.await, whose answer is that id followed by a status, a keep flag and a payload.
 */
package com.calrovik.kerberos.additional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calrovik.kerberos.Page;
import com.calrovik.kerberos.helper.SecurePreferences;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdditionalPluginsTest {

    @Test
    public void nativeToastShowsTheMessage() throws Exception {
        Page page = Page.start();
        String show = page.exec("NativeToast", "show", "[\"Saved\"]");
        assertEquals(show + " OK keep=false OK", page.await(show, 2000));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // An empty argument list still answers OK, but the count assertion below shows that no
        // second toast is shown for it.
        String empty = page.exec("NativeToast", "show", "[]");
        assertEquals(empty + " OK keep=false OK", page.await(empty, 2000));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void debugLogIsAppendedAndSharedAsZip() throws Exception {
        // NativeLogger is one per process: this test's application gets its own.
        Field instance = NativeLogger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Writing the static field with a null target drops the logger that an earlier test's
        // application created, so the next Page.start makes a new one.
        instance.set(null, null);
        Page page = Page.start();
        String append = page.exec("DebugShare", "appendBatch", "[[{\"level\":\"info\",\"message\":\"page-line-one\"},{\"level\":\"warn\",\"message\":\"page-line-two\"}]]");
        assertEquals(append + " OK keep=false OK", page.await(append, 2000));
        String share = page.exec("DebugShare", "shareDebugLog", "[]");
        String answer = page.await(share, 5000);
        assertEquals(share + " OK keep=false content://com.calrovik.kerberos.debuglogfileprovider/debug_logs/logs.zip", answer);
        StringBuilder logs = new StringBuilder();
        // The payload is the last space-separated token of the answer, which is the content URI
        // asserted above; the resolver opens it and every zip entry is read.
        try (InputStream in = page.activity.getContentResolver().openInputStream(Uri.parse(answer.substring(answer.lastIndexOf(' ') + 1)));
             ZipInputStream zip = new ZipInputStream(in)) {
            while (zip.getNextEntry() != null) {
                logs.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // All entries are joined before the check, so it passes whichever entry holds each line.
        assertTrue(logs.toString(), logs.toString().contains("page-line-one") && logs.toString().contains("page-line-two"));
        // Sharing also starts a chooser on the activity.
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String clear = page.exec("DebugShare", "clearLogs", "[]");
        assertEquals(clear + " OK keep=false OK", page.await(clear, 2000));
    }

    @Test
    public void legacyHceEntriesMoveIntoTheNewStoreAtStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecurePreferences legacy = new SecurePreferences(context, "NFC");
        legacy.put("NFC_UID", "04A1B2C3D4E5F6");
        legacy.put("F04C6F", "{\"KEY_0\":\"00\"}");
        // This value goes into the legacy file through plain SharedPreferences, not the encrypted
        // store, and the migration is expected to leave it out.
        context.getSharedPreferences("NFC", Context.MODE_PRIVATE).edit().putString("garbage", "not encrypted").commit();

        Page.start();
        SharedPreferences migrated = context.getSharedPreferences("nfc_hce", Context.MODE_PRIVATE);
        // The legacy NFC_UID entry becomes key 00 holding FILE_-1, with the UID lower-cased; the
        // other entry keeps its value under its lower-cased key.
        assertEquals("{\"FILE_-1\":\"04a1b2c3d4e5f6\"}", migrated.getString("00", null));
        assertEquals("{\"KEY_0\":\"00\"}", migrated.getString("f04c6f", null));
        assertFalse(migrated.contains("garbage"));
        // A flag in its own preferences file records that the move has run.
        assertTrue(context.getSharedPreferences("nfc_hce_migration", Context.MODE_PRIVATE).getBoolean("legacy_migrated_v1", false));
    }
}
