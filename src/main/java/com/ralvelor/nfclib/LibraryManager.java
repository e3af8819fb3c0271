/*
 * Builds a character table when the class loads, then turns slices of it into strings through a
 * per-character transform that takes a fixed long key. The static initializer fills the table,
 * then calls decode and interns the string it returns. decode reads the table and the key from
 * static fields, so initEncoded must run before it. Every decode call also rewrites counterState
 * and tempState.
 */
package com.ralvelor.nfclib;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.decoding.internal.ApduCounter;
import com.ralvelor.nfclib.cloud.TrustIdCloudClient;
import com.ralvelor.nfclib.desfire.MFPCard;
import com.ralvelor.nfclib.icode.IICodeBase;

import java.util.prefs.Preferences;

public class LibraryManager {
    /**
     * decode reads and overwrites counterState and tempState, so concurrent calls interleave their
     * values.
     */
    public static int counterState = 1;
    public static char[] encoded;
    public static long key;
    public static int tempState;
    static {
        LibraryManager.initEncoded();
        SystemClock.uptimeMillis();
        ViewConfiguration.getScrollBarSize();
        KeyEvent.normalizeMetaState(0);
        Object[] result = new Object[1];
        // decode returns its string through result[0], which the next line reads.
        LibraryManager.decode((ViewConfiguration.getTapTimeout() >> 16) + 2091, (char) (32349 - ExpandableListView.getPackedPositionGroup(0L)), 5 - Color.alpha(0), result);
        ((String) result[0]).intern();
        Preferences.userRoot();
    }

    // Decodes len characters from the encoded table and stores the resulting string in result[0].
    public static void decode(int offset, char delta, int len, Object[] result) {
        ApduCounter counter = new ApduCounter();
        long[] values = new long[len];
        counter.apduExchange = 0;
        // counterState is not changed in this loop, so every index takes the same branch. For
        // example, counterState 1 gives step 52, which is even, so the loop reads encoded[i +
        // offset].
        while(counter.apduExchange < len) {
            int step = LibraryManager.counterState + 51;
            LibraryManager.tempState = step % 128;
            if((step % 2) != 0) {
                values[counter.apduExchange] = MFPCard.e(TrustIdCloudClient.a(LibraryManager.encoded[counter.apduExchange * offset]), counter.apduExchange, LibraryManager.key, delta);
            }
            else {
                values[counter.apduExchange] = MFPCard.e(TrustIdCloudClient.a(LibraryManager.encoded[counter.apduExchange + offset]), counter.apduExchange, LibraryManager.key, delta);
            }

            // Nothing else in the loop changes counter.apduExchange, so this call must move it
            // toward len.
            IICodeBase.CardDetails.d(counter, counter);
        }

        char[] chars = new char[len];
        counter.apduExchange = 0;
        LibraryManager.tempState = (LibraryManager.counterState + 109) % 128;
        while(true) {
            if(counter.apduExchange >= len) {
                break;
            }

            // tempState is fixed before this loop, so nextStep is the same on every pass. For
            // example, counterState 1 gives tempState 110 and nextStep 173, which is odd, so the
            // loop takes the lower path and sets counterState to 45.
            int nextStep = LibraryManager.tempState + 63;
            LibraryManager.counterState = nextStep % 128;
            if((nextStep % 2) == 0) {
                // Narrowing to int and then to char keeps only the low 16 bits of each transformed
                // value.
                chars[counter.apduExchange] = ((char)((int)values[counter.apduExchange]));
                IICodeBase.CardDetails.d(counter, counter);
                throw null;
            }

            chars[counter.apduExchange] = ((char)((int)values[counter.apduExchange]));
            IICodeBase.CardDetails.d(counter, counter);
        }

        result[0] = new String(chars);
    }

    public static void initEncoded() {
        char[] enc = new char[2096];
        a.m("", "ISO-8859-1", enc, 0, 2096);
        encoded = enc;
        // Every decode call uses this key for each character.
        key = 1847195860871779355L;
    }
}
