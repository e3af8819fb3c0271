/*
 * Holds EV1 settings in static fields that the static initializer fills once, on class load: it
 * runs loadStrings first, then assigns both key arrays empty.
 */
package com.ralvelor.nfclib.ultralight;

import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ralvelor.nfclib.LogFormatter;

public class UltralightEV1 extends Ultralight implements IUltralightEV1 {
    public static final byte[] defaultKeyBytes;
    public static final byte[] pageKeyBytes;
    public static int readMode = 1;
    public static int sectorCount;

    static {
        loadStrings();
        // Platform calls whose results are not used
        ViewConfiguration.getScrollFriction();
        ExpandableListView.getPackedPositionGroup(0L);
        ViewConfiguration.getKeyRepeatTimeout();
        View.getDefaultSize(0, 0);
        ViewConfiguration.getGlobalActionKeyTimeout();
        android.os.Process.getGidForName("");
        defaultKeyBytes = new byte[]{};
        pageKeyBytes = new byte[]{};
    }

    public static void loadStrings() {
        // Hands decode an empty string, the ISO-8859-1 charset name, a fresh 1183-char buffer,
        // offset 0 and length 1183, and keeps no result.
        LogFormatter.decode("",
                "ISO-8859-1", new char[1183], 0, 1183);
    }
}
