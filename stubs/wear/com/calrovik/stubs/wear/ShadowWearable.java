package com.calrovik.stubs.wear;

import android.content.Context;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.MessageClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google Play services' Wearable entry point (com.google.android.gms.wearable.Wearable),
 * whose host (Play services) does not run here: the app's data, message and capability clients are
 * those of {@link WearNetwork}, which carries data items and messages between the phone part and
 * the watch part in this one process. Enabled with @Config(shadows = ShadowWearable.class).
 */
@Implements(className = "com.google.android.gms.wearable.Wearable")
public class ShadowWearable {

    @Implementation
    protected static DataClient getDataClient(Context context) {
        return new WearNetwork.Data(context);
    }

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return new WearNetwork.Messages(context);
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        return new WearNetwork.Capabilities(context);
    }
}
