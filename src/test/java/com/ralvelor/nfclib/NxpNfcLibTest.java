/*
 * Checks that NxpNfcLib refuses registerActivity with any key, even an empty one, that getCardType
 * then throws too, and that getCustomModules gives null.
 */
package com.ralvelor.nfclib;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.ralvelor.nfclib.exceptions.NxpNfcLibException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NxpNfcLibTest {

    @Test
    public void registrationIsRefusedWithAnyKeyAndTheCardCallsStayClosed() {
        // Robolectric creates a real Activity, and its default intent is what getCardType
        // receives.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        NxpNfcLib lib = NxpNfcLib.getInstance();
        assertThrows(NxpNfcLibException.class, () -> lib.registerActivity(activity, "any-key"));
        assertThrows(NxpNfcLibException.class, () -> lib.registerActivity(activity, ""));
        assertThrows(NxpNfcLibException.class, () -> lib.getCardType(activity.getIntent()));
        assertNull(lib.getCustomModules());
    }
}
