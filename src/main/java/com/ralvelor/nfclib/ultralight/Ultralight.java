/*
 * Loading this class runs initBuffer and then three Android utility calls, discarding every
 * returned value.
 */
package com.ralvelor.nfclib.ultralight;

import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.ralvelor.nfclib.LogFormatter;

public class Ultralight implements IUltralight {

    static {
        initBuffer();
        TextUtils.indexOf("", '0');
        ViewConfiguration.getFadingEdgeLength();
        TextUtils.getTrimmedLength("");
    }

    public static void initBuffer() {
        // Passes an empty string and a new 2764-char array from offset 0; the array is not kept
        // after the call.
        LogFormatter.convertChars("",
                "ISO-8859-1", new char[2764], 0, 2764);
    }

}
