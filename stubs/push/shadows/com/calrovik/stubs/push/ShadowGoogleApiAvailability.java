package com.calrovik.stubs.push;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google Play services on the phone, which do not run here: with this shadow of
 * com.google.android.gms.common.GoogleApiAvailability they are installed and up to date, so the
 * availability check answers ConnectionResult.SUCCESS. Without it the real library answers as on a
 * phone without Play services. Enabled with ShadowFirebaseMessaging (see there).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
