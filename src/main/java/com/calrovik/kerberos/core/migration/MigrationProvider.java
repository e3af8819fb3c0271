/*
 * Serves read-only access to files kept under the app's internal "files/files" directory. Both URI
 * patterns resolve to match code 1, and any other URI is rejected with IllegalArgumentException.
 * query answers a "file_name=?" selection with a cursor over that one file, and falls back to the
 * directory itself for any other selection. openFile opens the file named by the URI's last path
 * segment. Both methods pass the resolved file through isInsideDirectory before any read, so a
 * name that resolves outside the directory is refused.
 */
package com.calrovik.kerberos.core.migration;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.collections.ArraysKt;

public final class MigrationProvider extends ContentProvider {
    public static final UriMatcher uriMatcher;

    /**
     * Registers the caller's URI as the cursor's notification URI, so observers of that URI are
     * told when content changes are signalled.
     */
    public final FileCursor createFileCursor(File file, String[] projection, Uri uri) {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // FileCursor reads a regular file into its one row; for anything else it stays empty.
        FileCursor fileCursor = new FileCursor(file, projection);
        fileCursor.setNotificationUri(contentResolver, uri);
        return fileCursor;
    }

    // Guards against names such as "../" escaping the shared directory
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // Canonical paths resolve ".." and symlinks. The trailing separator makes the
            // directory itself and siblings fail: "/x/files2/a" does not start with "/x/files/".
            // An IOException counts as outside.
            return file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (uriMatcher.match(uri) == 1) {
            Context context = getContext();
            // For the bare "files" URI, the last segment is "files", so this resolves to
            // files/files.
            File file = new File(context.getFilesDir(), "files/" + uri.getLastPathSegment());
            if (!isInsideDirectory(new File(context.getFilesDir(), "files"), file)) {
                throw new FileNotFoundException("Unknown URI: " + uri);
            }
            // The requested mode is not used.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) == 1) {
            Context context = getContext();
            File file = new File(context.getFilesDir(), "files");
            String[] columns = {"_id", "file_name", "file_size", "file_content"};
            // getOrNull yields null for an empty array, which sends the query down the directory
            // fallback below.
            String fileName = selectionArgs != null ? ArraysKt.getOrNull(selectionArgs, 0) : null;
            if (selection == null || !selection.equals("file_name=?") || fileName == null) {
                return createFileCursor(file, columns, uri);
            }
            File file2 = new File(file, fileName);
            // A missing, non-regular or escaping name returns a null cursor instead of throwing.
            if (!file2.exists() || !file2.isFile() || !isInsideDirectory(file, file2)) {
                return null;
            }
            return createFileCursor(file2, columns, uri);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    static {
        // Unmatched URIs get the root code -1, so both query and openFile throw for them.
        UriMatcher matcher = new UriMatcher(-1);
        uriMatcher = matcher;
        matcher.addURI("com.calrovik.kerberos.migration", "files", 1);
        // openFile names the file in the last path segment, under files/.
        matcher.addURI("com.calrovik.kerberos.migration", "files/*", 1);
    }
}
