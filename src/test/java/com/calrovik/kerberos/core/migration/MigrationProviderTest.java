/*
 * Robolectric test of the migration content provider, which serves files from the app's
 * files/files directory. The test writes two files there, registers the provider under its
 * authority and reads through the ContentResolver. A file_name selection gives a cursor with name,
 * size and content columns, and a name appended to the URI gives a stream. It then checks what the
 * provider returns for a path-like name, for no selection and for an unknown path.
 */
package com.calrovik.kerberos.core.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationProviderTest {
    private static final Uri FILES = Uri.parse("content://com.calrovik.kerberos.migration/files");

    @Test
    public void answersFilesByNameThroughTheResolver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "files");
        dir.mkdirs();
        Files.write(new File(dir, "settings.json").toPath(), "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "other.txt").toPath(), "two".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(MigrationProvider.class, "com.calrovik.kerberos.migration");
        ContentResolver resolver = context.getContentResolver();

        try (Cursor cursor = resolver.query(FILES, null, "file_name=?", new String[]{"settings.json"}, null)) {
            cursor.moveToFirst();
            assertEquals("settings.json", cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
            // 7 is the byte length of the UTF-8 JSON written above.
            assertEquals(7, cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
            assertEquals("{\"a\":1}", cursor.getString(cursor.getColumnIndexOrThrow("file_content")));
        }
        try (InputStream in = resolver.openInputStream(Uri.withAppendedPath(FILES, "other.txt"))) {
            assertEquals("two", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A name made of path segments gets a null cursor instead of a file.
        assertNull(resolver.query(FILES, null, "file_name=?", new String[]{"../files/../x"}, null));
        try (Cursor all = resolver.query(FILES, null, null, null, null)) {
            // Without a selection the cursor is empty; it does not list the directory.
            assertEquals(0, all.getCount());
        }
        // Only the files path is matched, and any other path throws.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse("content://com.calrovik.kerberos.migration/other"), null, null, null, null));
    }
}
