package com.calrovik.kerberos;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class gives access to files in the app's internal files directory.
 */
public class FilePluginAccess {
    private static final String LOG_TAG = "FilePluginAccess";

    /**
     * Reads file content into a string
     *
     * @param activity The activity running the plugin.
     * @param context  The context the resource belongs to
     * @param filename The name of the file to read.
     * @return The file content string, with line breaks removed.
     * @throws IOException if the file cannot be opened or read.
     */
    public static String readFileAsString(Activity activity, Context context, String filename) throws IOException
    {
        // The file is looked up in a "files" subfolder inside getFilesDir(), not in getFilesDir()
        // itself. A missing file throws FileNotFoundException, and the reader is closed even when
        // reading fails.
        final StringBuilder stringBuilder = new StringBuilder();

        // Get app files directory.
        final String internalFilesPath = activity.getFilesDir().getAbsolutePath() + "/files/";

        // Open file with given filename for reading.
        try (final BufferedReader reader = new BufferedReader(new FileReader(new File(internalFilesPath, filename)))) {
            String line;
            // readLine strips line terminators, so lines join with no separator: "a\nb" becomes
            // "ab", and an empty file gives "".
            while ((line = reader.readLine()) != null) {
                // Store each line to a string.
                stringBuilder.append(line);
            }
        }

        // Return as a string.
        return stringBuilder.toString();
    }
}
