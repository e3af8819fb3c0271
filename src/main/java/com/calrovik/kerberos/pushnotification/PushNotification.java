/*
 * Bridges native push messages to a Cordova JavaScript callback, keeping all its state in static
 * fields shared with the message handlers. sendPushNotification first dedups by uid through
 * receivedUids. It caches a bundle in cachedBundles while no JS listener is active, and otherwise
 * converts the bundle to JSON for the kept-open callback. "listen" installs that callback and
 * replays the cache. The badge shown is jsBadge plus nativeBadge, floored at zero. registrationId
 * may be set by Firebase, ADM, Xiaomi or Oppo.
 */
package com.calrovik.kerberos.pushnotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PushNotification extends CordovaPlugin {
    /**
     * Set by "listen". Results are sent with keepCallback, so this one JS callback receives every
     * later notification.
     */
    public static CallbackContext callbackContext = null;
    /**
     * Set once, on the first "isPushAvailable". updateBadge falls back to it, and
     * checkPlayServices passes it to Play Services.
     */
    public static Context appContext = null;
    /**
     * Bundles that arrived before a listener existed. Their uids are already recorded, which is
     * why the replay forces them through.
     */
    public static final ArrayList<Bundle> cachedBundles = new ArrayList<>();
    /**
     * Uids are only ever appended in the shown code, never removed.
     */
    public static final ArrayList<String> receivedUids = new ArrayList<>();
    /**
     * Written by "setBadge". nativeBadge is moved by increaseBadge and decreaseBadge, and the two
     * are summed when shown.
     */
    public static int jsBadge = 0;
    public static int nativeBadge = 0;
    /**
     * Set by "isPushAvailable" and cleared in onDestroy. While it is false, incoming notifications
     * are cached instead of sent.
     */
    public static boolean listening = false;
    public static boolean resumed = false;
    public static String registrationId = null;

    public static void updateBadge(Context context) {
        // Example: jsBadge 2 and nativeBadge -5 give -3, which is shown as 0.
        int count = jsBadge + nativeBadge;
        if (count < 0) {
            count = 0;
        }
        Log.d("PushNotification", "setting badge to " + count + " (nativeBadge: " + nativeBadge + " jsBadge: " + jsBadge + ")");
        if (context == null) {
            context = appContext;
        }
        if (context != null) {
            // ShortcutBadger resolves the launcher-specific badger once and caches it.
            // Badge failures are logged and not propagated.
            try {
                ShortcutBadger.applyCountOrThrow(context, count);
            } catch (Exception e) {
                Log.e("aw1", e.getMessage(), e);
            }
        } else {
            Log.d("PushNotification", " - not, appContext not available!");
        }
    }

    /**
     * Checks and records in one call: a new uid is appended before returning true. A null uid
     * never matches, so it always counts as new and adds another null entry.
     */
    public static boolean isNewNotification(String uid) {
        Log.d("PushNotification", "checkNotification -> " + uid);
        for (String receivedUid : receivedUids) {
            if (uid != null && receivedUid != null && receivedUid.equals(uid)) {
                Log.i("PushNotification", " - already received this notification (" + uid + ")");
                return false;
            }
        }
        receivedUids.add(uid);
        return true;
    }

    public static boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(appContext, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // A result code of 0 means Play Services is available. The other two branches both return
        // false and differ only in how they log.
        if (resultCode == 0) {
            Log.v("PushNotification", "This device supports GooglePlayServices!");
            return true;
        } else if (availability.isUserResolvableError(resultCode)) {
            Log.i("PushNotification", "Google PlayServices missing!");
            return false;
        } else {
            Log.e("PushNotification", "This device is not supported.");
            return false;
        }
    }

    public static void increaseBadge(Context context) {
        nativeBadge++;
        Log.d("PushNotification", "increaseBadge +1 -> " + nativeBadge);
        updateBadge(context);
    }

    public static void onXiaomiRegistred(String token) {
        Log.d("PushNotification", "Xiaomi registration id received");
        registrationId = token;
    }

    public static void onOppoRegistred(String registerId) {
        Log.d("PushNotification", "Oppo registration id received");
        registrationId = registerId;
    }

    public static void decreaseBadge(Context context) {
        nativeBadge--;
        Log.d("PushNotification", "decreaseBadge -1 -> " + nativeBadge);
        updateBadge(context);
    }

    public static void sendPushNotification(Bundle bundle, Boolean force) {
        Log.d("PushNotification", "sendPushNotification");
        if (bundle != null) {
            String uid = bundle.getString("uid");
            // force skips both the duplicate check and the recording. Without it, a cached bundle,
            // whose uid was recorded when it was cached, would be dropped as a duplicate on
            // replay.
            if (force.booleanValue() || isNewNotification(uid)) {
                if (!listening || callbackContext == null) {
                    Log.d("PushNotification", "cache notification");
                    cachedBundles.add(bundle);
                    return;
                }
                Log.i("PushNotification", "processPushNotification: " + bundle);
                JSONObject json = new JSONObject();
                try {
                    json.put("coldstart", bundle.getBoolean("coldstart"));
                    json.put("foreground", bundle.getBoolean("foreground"));
                    json.put("uid", bundle.getString("uid"));
                    // "ts" and "type" can arrive as strings or as numbers, so strings are parsed.
                    // An absent key reads as 0 through getLong or getInt.
                    if (bundle.get("ts") instanceof String) {
                        json.put("ts", Long.parseLong(bundle.getString("ts")));
                    } else {
                        json.put("ts", bundle.getLong("ts"));
                    }
                    json.put("ms_name", bundle.getString("ms_name"));
                    if (bundle.get("type") instanceof String) {
                        json.put("type", Integer.parseInt(bundle.getString("type")));
                    } else {
                        json.put("type", bundle.getInt("type"));
                    }
                    json.put("sound", bundle.getString("sound"));
                    json.put("title", bundle.getString("title"));
                    json.put("message", bundle.getString("message"));
                    String data = bundle.getString("data");
                    if (data != null) {
                        // "data" must hold a JSON object string. Otherwise a JSONException ends up
                        // in the catch below, and the whole notification is logged and not sent.
                        json.put("data", new JSONObject(data));
                    }
                    Log.i("PushNotification", " - JSON Object: " + json);
                    PluginResult result = new PluginResult(PluginResult.Status.OK, json);
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                } catch (JSONException e) {
                    Log.d("PushNotification", "Error: " + e.getMessage());
                }
            }
        } else {
            Log.e("PushNotification", "processPushNotification: null extras!");
        }
    }

    @Override
    public final boolean execute(String action, JSONArray args, CallbackContext callback) throws JSONException {
        String tag = "PushNotification";
        Log.d(tag, "execute " + action);
        switch (action) {
            case "canUseFullScreenIntent":
                boolean canUse = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Below API 34 the answer is always true. From API 34 on, the
                    // NotificationManager decides.
                    NotificationManager notificationManager = (NotificationManager) getHostActivity().getSystemService("notification");
                    canUse = notificationManager != null && notificationManager.canUseFullScreenIntent();
                }
                callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, canUse));
                return true;
            case "unregisterPN":
                // The token is deleted asynchronously; the answer follows its completion.
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        registrationId = null;
                        callback.success();
                    } else {
                        callback.error(String.valueOf(task.getException()));
                    }
                });
                return true;
            case "receivedNotification":
                // Records a uid that JS has already handled, so a later native copy with that uid
                // is dropped as a duplicate.
                isNewNotification(args.getString(0));
                callback.success();
                return true;
            case "registerPN":
                // On Amazon devices the first call usually answers with an error while
                // registration runs. Once onRegistered stores the id, a later call returns it.
                if (Build.MANUFACTURER.equals("Amazon")) {
                    String registration = registrationId;
                    if (registration != null) {
                        callback.success(registration);
                        return true;
                    }
                    // ADMMessageHandler.onRegistered stores the id for the next call.
                    new ADM(getHostActivity()).startRegister();
                    callback.error("ADM registration pending");
                    return true;
                } else if (!checkPlayServices()) {
                    callback.error("GooglePlayServices not available!");
                    return true;
                } else {
                    FirebaseMessaging instance = FirebaseMessaging.getInstance();
                    // The token arrives asynchronously. The callback is answered and
                    // registrationId is stored only on completion.
                    instance.getToken().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            registrationId = task.getResult();
                            callback.success(task.getResult());
                        } else {
                            callback.error(String.valueOf(task.getException()));
                        }
                    });
                    return true;
                }
            case "playNotificationSound":
                String sound = args.getString(0);
                CordovaInterface host = this.cordova;
                Activity activity = host.getActivity();
                // The sound plays on a pool thread, and success is reported at once without
                // waiting for playback.
                host.getThreadPool().execute(() -> playSound(activity, sound));
                callback.success();
                return true;
            case "isPushAvailable":
                // Only the first call sets appContext and marks resumed; every call marks listening.
                if (appContext == null) {
                    Log.i(tag, "init");
                    appContext = getHostActivity().getApplicationContext();
                    resumed = true;
                }
                listening = true;
                if (Build.MANUFACTURER.equals("Amazon")) {
                    callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, new ADM(appContext).isSupported()));
                } else if (checkPlayServices()) {
                    callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
                } else {
                    Log.d(tag, "Push notification service not available for device-brand: " + Build.BRAND);
                    PluginResult unavailable = new PluginResult(PluginResult.Status.ERROR);
                    callback.sendPluginResult(unavailable);
                }
                return true;
            case "listen":
                // Replaces any earlier listener callback.
                callbackContext = callback;
                // Indexed loop: sendPushNotification may append to the cache while iterating
                int size = cachedBundles.size();
                // The size is taken first. If listening is still false, each replayed bundle is
                // appended again past that index, survives the clear below, and waits for the next
                // "listen".
                for (int index = 0; index < size; index++) {
                    Bundle bundle = cachedBundles.get(index);
                    Log.d(tag, " - process cached notification");
                    sendPushNotification(bundle, Boolean.TRUE);
                }
                // The replayed entries are removed after the replay.
                cachedBundles.subList(0, size).clear();
                return true;
            case "openFullScreenIntentSettings":
                Intent intent;
                // API 34 and later open this package's full-screen-intent permission page. Older
                // versions open its general notification settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    intent = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT");
                    intent.setData(Uri.parse("package:" + getHostActivity().getPackageName()));
                } else {
                    intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getHostActivity().getPackageName());
                }
                // The flag is added on both paths, so the settings screen opens in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getHostActivity().startActivity(intent);
                callback.success();
                return true;
            case "setBadge":
                // Replaces only the JS share of the badge and leaves nativeBadge as it is.
                jsBadge = args.getInt(0);
                updateBadge(getHostActivity().getApplicationContext());
                callback.success();
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onDestroy() {
        Log.i("PushNotification", "onDestroy");
        resumed = false;
        // callbackContext is kept, but with listening false new notifications are cached until
        // "isPushAvailable" sets it again.
        listening = false;
    }

    @Override
    public final void onPause(boolean multitasking) {
        Log.d("PushNotification", "onPause");
        resumed = false;
    }

    @Override
    public final void onResume(boolean multitasking) {
        Log.d("PushNotification", "onResume");
        resumed = true;
    }

    public final Activity getHostActivity() {
        return this.cordova.getActivity();
    }

    // Plays a bundled sound by its file name ("bell.wav" is R.raw.bell); an unknown name plays the
    // device's notification sound.
    private static void playSound(Context context, String sound) {
        // Only the last extension is stripped, so "alert.v2.mp3" looks up the raw resource
        // "alert.v2".
        String name = sound.contains(".") ? sound.substring(0, sound.lastIndexOf('.')) : sound;
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        Uri uri = resId != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + resId)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        // getRingtone can return null, in which case nothing is played and no error is reported.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
