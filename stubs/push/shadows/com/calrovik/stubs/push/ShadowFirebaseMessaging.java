package com.calrovik.stubs.push;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the FCM token service behind com.google.firebase.messaging.FirebaseMessaging (the
 * Firebase app and Play services' registration), which does not run here: the app's token is made on
 * the first getToken, a new random one, and kept until deleteToken. Messages still reach the app
 * through the real library (LxFcmMessagingService). Enabled, as a phone with Play services, with
 * @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class}); the start
 * command does so with -Dpage.playservices=true.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = Shadow.newInstanceOf(FirebaseMessaging.class);
        }
        return instance;
    }

    @Implementation
    protected synchronized Task<String> getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return Tasks.forResult(token);
    }

    @Implementation
    protected synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
    }
}
