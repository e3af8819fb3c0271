/*
 * Lazily created singleton that forwards app events to `FirebaseAnalytics`. `parseAndTrack` splits
 * a delimited string into name, id and event. Only when it finds more than two tokens, and a name
 * and id, does it call the three-argument `trackEvent`. That method refreshes the
 * `FirebaseAnalytics` instance from the stored `context`, puts id and event into a `Bundle` under
 * keys produced by `decodeString`, and logs the bundle under the name. `decodeString` depends on
 * the static key fields that `initKeys` sets in the static block. Exceptions in parsing or logging
 * are logged with `TAG` and not rethrown.
 */
package com.ralvelor.nfclib.analytics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.decoder.runtime.CharDecoder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvelor.nfclib.desfire.EV3CMFCValuePairConfiguration;
import com.ralvelor.nfclib.desfire.ValueFileConfigurationStructure;
import com.ralvelor.nfclib.exceptions.PICCException;
import com.ralvelor.nfclib.utils.NxpLogUtils;

import java.util.StringTokenizer;


public class AnalyticsTracker {
    /**
     * Passed to `init` on every tracked event, which hands it to `FirebaseAnalytics.getInstance`.
     */
    public Context context = null;
    public static final String TAG;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Singleton created on the first `getInstance` call.
     */
    public static AnalyticsTracker instance;

    /**
     * Decodes three strings and interns each without keeping any of them.
     */
    private AnalyticsTracker() {
        char offset = (char) TextUtils.indexOf("", "");
        int green = Color.green(0);
        Object[] objArr = new Object[1];
        decodeString(offset, green, "", "", objArr);
        ((String) objArr[0]).intern();
        char offset2 = (char) (Color.alpha(0) + 19438);
        int size = View.MeasureSpec.getSize(0);
        Object[] objArr2 = new Object[1];
        decodeString(offset2, size, "", "", objArr2);
        ((String) objArr2[0]).intern();
        char offset3 = (char) (ExpandableListView.getPackedPositionType(0L) + 6430);
        int length3 = -54245321 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        Object[] objArr3 = new Object[1];
        decodeString(offset3, length3, "", "", objArr3);
        ((String) objArr3[0]).intern();
    }

    /**
     * Replaces `firebaseAnalytics` on every call; the counters step as, e.g., `pane_index` 1 gives
     * `seed_index` (1+7)%128 = 8, then `pane_index` (8+81)%128 = 89.
     */
    public final synchronized void init(final Context context) {
        seed_index = (pane_index + 7) % 128;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        pane_index = (seed_index + 81) % 128;
    }

    /**
     * Synchronized on the class, so concurrent first calls still create one instance.
     */
    public static synchronized AnalyticsTracker getInstance() {
        seed_index = (pane_index + 89) % 128;
        AnalyticsTracker current = instance;
        if (current == null) {
            current = new AnalyticsTracker();
            instance = current;
        }
        int next = pane_index + 9;
        seed_index = next % 128;
        if (next % 2 == 0) {
            return current;
        }
        throw null;
    }

    public final synchronized void trackEvent(final String eventName, final String eventId, final String event) {
        int next = (seed_index + 77) % 128;
        pane_index = next;
        // A null `eventId` returns without logging; a null `event` is still put into the bundle
        // as-is.
        if (eventId == null) {
            next += 31;
            seed_index = next % 128;
            return;
        }
        try {
            init(context);

            Bundle bundle = new Bundle();
            char idOffset = (char) (KeyEvent.normalizeMetaState(0) + 19438);
            int idLength = ViewConfiguration.getTouchSlop() >> 8;
            Object[] objArr = new Object[1];
            decodeString(idOffset, idLength, "", "", objArr);
            String str = (String) objArr[0];
            // `eventId` goes under the first decoded key and `event` under the second.
            bundle.putString(str.intern(), eventId);
            char eventOffset = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 6430);
            int eventLength = -54245273 - AndroidCharacter.getMirror('0');
            Object[] objArr2 = new Object[1];
            decodeString(eventOffset, eventLength, "", "", objArr2);
            String str2 = (String) objArr2[0];
            bundle.putString(str2.intern(), event);
            // `eventName` becomes the Firebase event name.
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            // Failures from `init`, decoding or logging end here, and the event is dropped.
            NxpLogUtils.logErrorWithThrowable(TAG, e.getMessage(), e);
        }
    }

    /** Tracks one event given as the data parseAndTrack reads. */
    public final void trackEvent(String data) {
        // Shares `parseAndTrack` with `trackFeature`, so both accept the same delimited format.
        parseAndTrack(data);
    }

    /** Tracks the use of one feature, given as the data parseAndTrack reads. */
    public final void trackFeature(String data) {
        parseAndTrack(data);
    }

    public final void parseAndTrack(String data) {
        if (data != null) {
            try {
                char delimiterOffset = (char) (59567 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                int delimiterLength = TextUtils.indexOf("", "");
                Object[] objArr = new Object[1];
                decodeString(delimiterOffset, delimiterLength, "", "", objArr);
                String str = (String) objArr[0];
                // `StringTokenizer` treats every character of the decoded string as a delimiter
                // and yields no empty tokens between adjacent delimiters.
                StringTokenizer stringTokenizer = new StringTokenizer(data, str.intern());
                // With fewer than three tokens nothing is tracked, e.g. "name" and "id" alone give
                // two tokens and return; tokens after the third are ignored.
                if (stringTokenizer.countTokens() <= 2) {
                    return;
                }
                String eventName = stringTokenizer.hasMoreElements() ? (String) stringTokenizer.nextElement() : null;
                String eventId;
                if (!stringTokenizer.hasMoreElements()) {
                    eventId = null;
                } else {
                    int next = pane_index + 29;
                    seed_index = next % 128;
                    if (next % 2 != 0) {
                        stringTokenizer.nextElement();
                        throw null;
                    }
                    eventId = (String) stringTokenizer.nextElement();
                }
                // The third token is the event value.
                String event = stringTokenizer.hasMoreElements() ? (String) stringTokenizer.nextElement() : null;
                if (eventName != null) {
                    int next = pane_index + 83;
                    seed_index = next % 128;
                    if (next % 2 != 0) {
                        throw null;
                    }
                    // Tracking needs both a name and an id.
                    if (eventId != null) {
                        trackEvent(eventName, eventId, event);
                        return;
                    }
                }
                pane_index = (seed_index + 109) % 128;
            } catch (Exception e) {
                NxpLogUtils.logErrorWithThrowable(TAG, e.getMessage(), e);
            }
            return;
        }
        // Null data only advances the counters.
        int next = seed_index + 59;
        pane_index = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    // string decoding keys, set by initKeys()
    public static long key;
    /**
     * `key_mask` and `char_mask` are XORed, like `key`, with the same constant before being mixed
     * into each decoded character.
     */
    public static int key_mask;
    public static char char_mask;

    // rolling counters used by the control-flow checks
    public static int seed_index;
    public static int pane_index = 1;
    public static int decode_index;
    public static int attackers = 1;

    static {
        // `initKeys` runs before anything else in the static block, so the keys are in place
        // before `decodeString` can run.
        initKeys();
        ImageFormat.getBitsPerPixel(0);
        SystemClock.elapsedRealtime();
        SystemClock.uptimeMillis();
        ViewConfiguration.getMaximumFlingVelocity();
        // Class name used as the log tag for every caught exception.
        TAG = AnalyticsTracker.class.getName();
        if (103 % 2 == 0) {
            throw null;
        }
    }

    public static void initKeys() {
        key = -8308587140669061088L;
        key_mask = 789235744;
        char_mask = '\u72fb';
    }

    /*
    * Decodes seed_data with the characters of seed as key and stores the result in return_list_object[0].
    * */
    public static void decodeString(char offset, int length, String seed, String seed_data, Object[] return_list_object) {
        attackers = (decode_index + 57) % 128;
        // The characters of `seed_data` are the input to decode, and the output has exactly their
        // length.
        char[] data = seed_data.toCharArray();
        decode_index = (attackers + 75) % 128;
        char[] mod = "".toCharArray();
        // The characters of `seed` form the running key; they are copied into `keyChars`, which
        // the loop overwrites.
        char[] src_char_array = seed.toCharArray();
        attackers = (decode_index + 99) % 128;
        CharDecoder decoder = new CharDecoder();
        int key_length = src_char_array.length;
        char[] keyChars = new char[key_length];
        int mod_length = mod.length;
        char[] modChars = new char[mod_length];
        System.arraycopy(src_char_array, 0, keyChars, 0, key_length);
        System.arraycopy(mod, 0, modChars, 0, mod_length);
        // XORing the first key character with `offset` makes the same seed decode differently for
        // each offset.
        keyChars[0] = (char) (offset ^ keyChars[0]);
        modChars[2] += (char) length;
        int dataLength = data.length;
        char[] decoded_text = new char[dataLength];
        decoder.index = 0;
        while (decoder.index < dataLength) {
            int readIndex = PICCException.readIndex(decoder);
            int writeIndex = CharDecoder.writeIndex(decoder);
            // The multiplier takes `keyChars[index % 4]`, so only the first four key characters
            // cycle through it.
            EV3CMFCValuePairConfiguration.mix(decoder, keyChars[decoder.index % 4] * 32718, modChars[readIndex]);
            modChars[writeIndex] = ValueFileConfigurationStructure.combine(keyChars[writeIndex] * 32718, modChars[readIndex]);
            // The mixed result is written back into `keyChars`, so each character depends on all
            // earlier steps and decoding must run in order.
            char mixed = keyChars[writeIndex] = decoder.result;
            int index = decoder.index;
            // Each output is the mixed value XOR the input character XOR three key-derived terms,
            // truncated to a char.
            decoded_text[index] = (char) (int) (mixed ^ data[index] ^ (key ^ 0x8cb1f8042f0ac820L) ^ (int) (key_mask ^ 0x8cb1f8042f0ac820L)
                    ^ (char) (int) (char_mask ^ 0x8cb1f8042f0ac820L));
            decoder.index = index + 1;
        }
        // The method is void, so the string is returned through slot 0 of the caller's array.
        return_list_object[0] = new String(decoded_text);
    }
}
