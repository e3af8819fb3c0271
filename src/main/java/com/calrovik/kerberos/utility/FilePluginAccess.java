/*
 * Reads a text file from the "files" subfolder of the activity's internal files directory and
 * returns its whole content as one string.
 */
package com.calrovik.kerberos.utility;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FilePluginAccess {

    private static final String LOG_TAG = FilePluginAccess.class.getSimpleName();

    public static String readFileAsString(Activity activity, Context context, String filename) throws IOException{
        StringBuilder ret = new StringBuilder();

        String location = activity.getFilesDir().getAbsolutePath() + "/files/";
        BufferedReader reader = new BufferedReader(new FileReader(new File(location, filename)));

        String line;
        // readLine strips line terminators, so lines are joined with nothing between them: "a\nb"
        // becomes "ab", and an empty file gives "".
        while ((line = reader.readLine()) != null) {
            ret.append(line);
        }
        return ret.toString();
    }

}
