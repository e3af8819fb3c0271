/*
 * Reports the host application's label, package name and a per-install identifier, read through
 * the Activity's Context held in the final context field. When a lookup fails or finds nothing,
 * the method returns a string from decodeString instead. decodeString maps the static decodeTable
 * through NTAG22xHelper.mapTableChar. It then reads the encoded bytes back to front, indexes the
 * table with each byte plus an offset, and subtracts a key derived from decodeKey. The static
 * initializer calls initialize first, so the table, key and mode flags are set before any decode,
 * and the generated install id is kept in SharedPreferences.
 */
package com.ralvelor.nfclib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.cipher.state.DecodeState2;
import com.ralvelor.nfclib.desfire.DESFireFile;
import com.ralvelor.nfclib.desfire.EV1ApplicationKeySettings;
import com.ralvelor.nfclib.ntag.NTAG22xHelper;

import java.util.UUID;

/**
 * Collects information about the android device.
 */
public class DeviceDetails {
    /**
     * Character table that decodeString indexes; it is copied through NTAG22xHelper.mapTableChar
     * before each use, so the stored array itself is not changed by decoding.
     */
    public static char[] decodeTable;
    /**
     * Passed to DESFireFile.FileSettings.deriveTableKey to get the value subtracted from every
     * looked-up table character.
     */
    public static int decodeKey;
    /**
     * Only consulted when useTableDecode is false.
     */
    public static boolean useAlternateDecode;
    /**
     * Selects the table-based path in decodeString, the only path that fills the result array.
     */
    public static boolean useTableDecode;
    /**
     * Each update stores a sum reduced modulo 128, so once written these counters stay in 0..127.
     */
    public static int flowCounter;
    public static int flowCheck = 1;
    public static int decodeCounter;
    public static int decodeCheck = 1;
    /**
     * Held from the constructor; every instance lookup goes through it.
     */
    public final Context context;

    static {
        // Must run before anything else in the class so decodeTable, decodeKey and both flags are
        // set before the first decodeString call.
        initialize();
        TypedValue.complexToFraction(0, 0.0F, 0.0F);
        if (57 % 2 == 0) {
            int trap = 6 / 0;
        }
    }

    /**
     * Takes an Activity but keeps it only as a Context; no other setup happens here.
     */
    public DeviceDetails(final Activity context) {
        this.context = context;
    }

    /**
     * Decodes a string through the decode table.
     *
     * @param key the encoded string
     * @param offset offset added to every table index
     * @param result receives the decoded string at index 0
     */
    public static void decodeString(final String key, final int offset, final Object[] result) {
        try {
            int step = decodeCounter + 85;
            decodeCheck = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            byte[] bytes = key.getBytes("");
            DecodeState2 state = new DecodeState2();
            // With a null table the mapping step is skipped and the null table is used as is.
            char[] table = DeviceDetails.decodeTable;
            if (table != null) {
                decodeCheck = (decodeCounter + 29) % 128;
                int length = table.length;
                char[] mapped = new char[length];
                int index = 0;
                while (index < length) {
                    mapped[index] = NTAG22xHelper.mapTableChar(table[index]);
                    index++;
                    decodeCounter = (decodeCheck + 95) % 128;
                }
                table = mapped;
            }
            // Derived once per call and subtracted from every character the loop produces.
            int tableKey = DESFireFile.FileSettings.deriveTableKey(decodeKey);
            if (useTableDecode) {
                int step2 = decodeCheck + 57;
                decodeCounter = step2 % 128;
                int parity = step2 % 2;
                // state.decode holds the byte count and state.getReader the write position; the
                // loop stops when the position reaches the count, and advanceDecodeState is what
                // moves it.
                char[] chars = new char[state.decode = bytes.length];
                state.getReader = 0;
                while (true) {
                    int position = state.getReader;
                    int end = state.decode;
                    if (position >= end) {
                        break;
                    }
                    end--;
                    // bytes are read back to front
                    chars[position] = (char) (table[bytes[end - position] + offset] - tableKey);
                    EV1ApplicationKeySettings.Builder.advanceDecodeState(state, state);
                }
                result[0] = new String(chars);
                return;
            }
            if (useAlternateDecode) {
                throw null;
            }
            throw null;
        } catch (Throwable thrown) {
            // Hands the caught Throwable to rethrow so checked exceptions leave unchanged, neither
            // wrapped nor declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Capitalizes the first letter of the given string.
     *
     * @param value the value
     * @return the capitalized string, or an empty string for null or empty input
     */
    public static String capitalize(final String value) {
        // Null and empty input both fall through to the empty-string return at the end.
        if (value != null) {
            int step = flowCheck + 91;
            flowCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            if (value.length() != 0) {
                char firstLetter = value.charAt(0);
                // An already uppercase first letter returns the same instance untouched.
                if (Character.isUpperCase(firstLetter)) {
                    int step2 = flowCounter + 107;
                    int next = step2 % 128;
                    flowCheck = next;
                    if (step2 % 2 == 0) {
                        throw null;
                    }
                    next += 85;
                    flowCounter = next % 128;
                    return value;
                }
                // Only the first char changes: "nfc" becomes 'N' + "fc" = "Nfc", and the rest
                // keeps its own case.
                return new StringBuilder().append(Character.toUpperCase(firstLetter)).append(value.substring(1)).toString();
            }
        }
        int step = flowCounter + 103;
        flowCheck = step % 128;
        if (step % 2 == 0) {
            int trap = 83 / 0;
        }
        return "";
    }

    /**
     * Gets called only once to initialize static variables.
     */
    public static void initialize() {
        // Calling this again later resets the table, key and both flags to these values.
        decodeTable = new char[]{};
        decodeKey = 1409627061;
        useAlternateDecode = true;
        useTableDecode = true;
    }

    /**
     * Returns the application name that is using this library.
     *
     * @return - String - application name that is using this library.
     */
    public final String getAppName() {
        int step = flowCheck + 11;
        flowCounter = step % 128;
        int parity = step % 2;
        Context context = this.context;
        PackageManager packageManager;
        if (parity != 0) {
            packageManager = context.getPackageManager();
        } else {
            packageManager = context.getPackageManager();
        }
        ApplicationInfo applicationInformation = null;
        try {
            // Flags 0 asks for no extra metadata; on failure applicationInformation stays null and
            // the else branch below runs.
            applicationInformation = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // a missing entry falls back to the default name below
        }
        String applicationName;
        try {
            CharSequence applicationLabel;
            if (applicationInformation != null) {
                applicationLabel = packageManager.getApplicationLabel(applicationInformation);
            } else {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                // The sign of getPackedPositionForGroup(0), as -1, 0 or 1, plus 127 becomes the
                // decode offset.
                int index = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 127;
                Object[] result = new Object[1];
                decodeString("", index, result);
                applicationLabel = ((String) result[0]).intern();
                flowCheck = (flowCounter + 81) % 128;
            }
            // The cast expects a String label; any other CharSequence throws ClassCastException
            // and control goes to the catch below.
            applicationName = (String) applicationLabel;
        } catch (Exception e) {
            // Offset is 127 minus the scrollbar fade duration shifted right by 16 bits.
            int index = 127 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
            Object[] result = new Object[1];
            decodeString("", index, result);
            return ((String) result[0]).intern();
        }
        flowCheck = (flowCounter + 1) % 128;
        return applicationName;
    }

    /**
     * Returns a Unique ID.
     *
     * @return - String - Unique ID.
     */
    public final String getInstallId() {
        String id = null;
        try {
            Context context = this.context;
            // The preferences file name, the read key and the save key are each decoded with
            // offsets computed from system values, then interned.
            int nameIndex = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 127;
            Object[] prefsName = new Object[1];
            decodeString("", nameIndex, prefsName);
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = context.getSharedPreferences(((String) prefsName[0]).intern(), 0);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Offset is 126 plus the sign of elapsedRealtime, as -1, 0 or 1.
            int keyIndex = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 126;
            Object[] readKey = new Object[1];
            decodeString("", keyIndex, readKey);
            // A missing key returns the null default, which leads to generating and saving a new
            // random UUID.
            id = prefs.getString(((String) readKey[0]).intern(), null);
            if (id == null) {
                // Generate a new UUID and save it
                id = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                float length = PointF.length(0.0F, 0.0F);
                // PointF.length(0, 0) is 0, so the sign term is 0 and saveIndex is 127.
                int saveIndex = 127 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                Object[] saveKey = new Object[1];
                decodeString("", saveIndex, saveKey);
                // commit writes synchronously before returning.
                editor.putString(((String) saveKey[0]).intern(), id).commit();
                flowCheck = (flowCounter + 121) % 128;
            }
        } catch (Exception ignored) {
            // without an id a default one is used below
        }
        // Reached when reading or writing the preferences threw before an id was set.
        if (id == null) {
            flowCounter = (flowCheck + 55) % 128;
            // Offset is 127 minus (current thread priority + 20) shifted right by 6.
            int index = 127 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
            Object[] result = new Object[1];
            decodeString("", index, result);
            id = ((String) result[0]).intern();
        }
        return id;
    }

    /**
     * Returns the application package name that is using this library.
     *
     * @return - String - application package name that is using this library.
     */
    public final String getPackageName() {
        int step = flowCounter + 113;
        flowCheck = step % 128;
        int parity = step % 2;
        Context context = this.context;
        String packageName;
        try {
            if (parity != 0) {
                packageName = context.getApplicationInfo().packageName;
            } else {
                String ignored = context.getApplicationInfo().packageName;
                throw null;
            }
        } catch (Exception e) {
            // View.resolveSizeAndState(0, 0, 0) gives size 0 with no state bits, so the offset
            // here is 127.
            int index = 127 - View.resolveSizeAndState(0, 0, 0);
            Object[] result = new Object[1];
            decodeString("", index, result);
            return ((String) result[0]).intern();
        }
        int step2 = flowCheck + 29;
        flowCounter = step2 % 128;
        if (step2 % 2 != 0) {
            throw null;
        }
        return packageName;
    }

    /**
     * The unchecked cast to T lets the compiler treat any Throwable as unchecked. The
     * RuntimeException return type lets callers write throw rethrow(...), but the method never
     * actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
