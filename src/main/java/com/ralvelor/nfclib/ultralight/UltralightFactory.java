/*
 * On class load, runs the empty initialize, then calls TextUtils.getOffsetBefore.
 */
package com.ralvelor.nfclib.ultralight;

import android.text.TextUtils;

public class UltralightFactory {

    static {
        initialize();
        TextUtils.getOffsetBefore("", 0);
    }

    public static void initialize() {
    }

}
