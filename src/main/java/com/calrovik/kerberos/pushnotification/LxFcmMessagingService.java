/*
 * Receives push messages and turns each one into an Android notification, or hands it to the
 * running app, and builds the PendingIntents used by notification buttons and dismissals.
 * onMessageReceived copies the message's data map into a Bundle and passes it to sendNotification.
 * sendNotification either cancels the notifications listed in a cancel message or posts a new one
 * through NotificationBuilderFactory, optionally adding a group summary, a full-screen alarm
 * intent and a screen wake. The static groupedNotifications list is shared state: sendNotification
 * appends to it, and the two remove methods prune it by id and tag or by serial. Notifications are
 * posted under tag uid and id uid.hashCode(), and the cancel path relies on that same pair.
 */
package com.calrovik.kerberos.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calrovik.kerberos.BackgroundCmdActivity;
import com.calrovik.kerberos.MainActivity;
import com.calrovik.kerberos.R;
import com.calrovik.kerberos.pushnotification.fullscreen.AlertKind;
import com.calrovik.kerberos.pushnotification.fullscreen.AlertRunnable;
import com.calrovik.kerberos.pushnotification.fullscreen.FullScreenAlert;
import com.calrovik.kerberos.pushnotification.fullscreen.FullScreenAlertActivity;
import com.calrovik.kerberos.pushnotification.miniserver.Miniserver;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Firebase messaging service entry point; nearly every member is static, so sendNotification and
 * the intent helpers can be used from any Context without an instance of this service.
 */
@SuppressWarnings({"InLineApi"})
public class LxFcmMessagingService extends FirebaseMessagingService {

    // Priority given to group summary notifications; onCreate sets it, and until then it holds 0,
    // the default for a static byte.
    public static byte notificationPriority;
    private static final String TAG = "LxFcmMessagingService";
    // Notifications tracked for grouping, in arrival order across all serials; because the list is
    // static it lives as long as the process and starts empty after a restart.
    public static final ArrayList<GroupedNotification> groupedNotifications = new ArrayList<>();

    // Builds the broadcast fired when one notification is dismissed, carrying its id and tag.
    // Using uniqueId as the request code gives each notification its own PendingIntent; with
    // FLAG_UPDATE_CURRENT a second call with the same id replaces the extras of the first.
    public static PendingIntent getDeleteIntent(Context context, int uniqueId, String uniqueTag) {
        Intent deleteIntent = new Intent(context, NotificationBroadcastReceiver.class)
                .setAction("notification_cancelled")
                .putExtra("uniqueMessageID", uniqueId)
                .putExtra("uniqueMessageTag", uniqueTag)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getBroadcast(context, uniqueId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Wraps a command URL in a BackgroundCmdActivity intent and a location URL in a MainActivity
    // view intent, with the push bundle attached.
    public static PendingIntent createBackgroundCmdPendingIntent(String url, Bundle pushBundle, Context context) {
        // Create an explicit intent for an Activity in your app
        Intent actionIntent = new Intent(context, url.startsWith("loxonecmd://") ? BackgroundCmdActivity.class : MainActivity.class);
        if (!url.startsWith("loxonecmd://")) {
            actionIntent.setAction(Intent.ACTION_VIEW);
        }
        actionIntent.setData(Uri.parse(url));
        // The raw push bundle travels with the intent under INTERCOM_NOTIFICATION_BUNDLE, so the
        // target activity can read the original payload.
        actionIntent.putExtra("INTERCOM_NOTIFICATION_BUNDLE", pushBundle);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every intent here uses request code 0 and no FLAG_UPDATE_CURRENT, so the time-based
        // identifier keeps each one distinct; otherwise the system would return an earlier
        // PendingIntent that still holds its old URL and bundle.
        String uuid = "Random" + System.currentTimeMillis();
        actionIntent.setIdentifier(uuid);
        return PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_MUTABLE);
    }

    // Shorthand for events that need no separate action uuid; CLICK_FIRST_ACTION called through it
    // builds a pulse command with an empty uuid.
    public static PendingIntent getPendingIntentForAction(String event, Bundle pushBundle, Context context) {
        return getPendingIntentForAction(event, pushBundle, context, "");
    }

    // Maps a button event to a URL built from the mac and uuid in the bundle's JSON data string,
    // then wraps that URL via createBackgroundCmdPendingIntent. DECLINE_CALL and
    // CLICK_FIRST_ACTION give command URLs, and the other cases give location URLs. For example,
    // mac AB and uuid U1 with DECLINE_CALL give cmd=jdev%2Fsps%2Fio%2FU1%2Fanswer, which decodes
    // to jdev/sps/io/U1/answer.
    public static PendingIntent getPendingIntentForAction(String event, Bundle pushBundle, Context context, String actionUuid) {
        String data = pushBundle.getString("data");
        String mac = null;
        String uuid = null;
        // If the data is not valid JSON or lacks mac or uuid, getString throws and at least uuid
        // stays null, so the URL keeps its fallback value.
        try {
            JSONObject dataObject = new JSONObject(data);
            mac = dataObject.getString("mac");
            uuid = dataObject.getString("uuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fallback used when parsing fails and for any event not in the switch; it yields a
        // MainActivity view intent with no location path.
        String url = "calrovik://";
        if (mac != null && uuid != null) {
            switch (event) {
                case "DECLINE_CALL":
                    Log.d("LxFcmMessagingService", "On Decline Call clicked");
                    url = "loxonecmd://ms?mac=" + mac + "&cmd=jdev%2Fsps%2Fio%2F" + uuid + "%2Fanswer";
                    break;
                case "ACCEPT_CALL":
                    Log.d("LxFcmMessagingService", "On Accept Call clicked");
                    url = "calrovik://ms?mac=" + mac + "&loc=control%2F" + uuid + "%2Fcall";
                    break;
                case "CLICK_ANSWER":
                    Log.d("LxFcmMessagingService", "On Answer clicked");
                    url = "calrovik://ms?mac=" + mac + "&loc=control%2F" + uuid + "%2Ftts";
                    break;
                case "CLICK_FIRST_ACTION":
                    Log.d("LxFcmMessagingService", "On First Action clicked");
                    // Unlike the other cases, this one targets actionUuid rather than the uuid
                    // from the payload.
                    url = "loxonecmd://ms?mac=" + mac + "&cmd=jdev%2Fsps%2Fio%2F" + actionUuid + "%2Fpulse";
                    break;
                case "CLICK_ON_VIEW":
                    Log.d("LxFcmMessagingService", "On View clicked");
                    url = "calrovik://ms?mac=" + mac + "&loc=control%2F" + uuid;
                    break;
            }
        }
        return createBackgroundCmdPendingIntent(url, pushBundle, context);
    }

    // Removes at most the first entry whose id and tag both match; checking the tag as well keeps
    // two tags whose hash codes collide apart.
    public static void removeGroupedNotification(int uniqueId, String uniqueTag) {
        Iterator<GroupedNotification> grouped = LxFcmMessagingService.groupedNotifications.iterator();
        while (grouped.hasNext()) {
            GroupedNotification groupedNotification = grouped.next();
            if (groupedNotification.id == uniqueId && groupedNotification.tag.equals(uniqueTag)) {
                grouped.remove();
                groupedNotifications.remove(groupedNotification);
                break;
            }
        }
    }

    // Removes every entry whose serial equals group and returns how many were removed, 0 when none
    // matched.
    public static int removeGroupedNotificationsForSerial(String group) {
        int removeCount = 0;
        Iterator<GroupedNotification> grouped = LxFcmMessagingService.groupedNotifications.iterator();
        while (grouped.hasNext()) {
            GroupedNotification groupedNotification = grouped.next();
            if (groupedNotification.serial.equals(group)) {
                grouped.remove();
                groupedNotifications.remove(groupedNotification);
                removeCount++;
            }
        }
        return removeCount;
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Only the data keys are logged, not their values.
        StringBuilder logBuilder = new StringBuilder("Received Firebase message: messageId=");
        logBuilder.append(message.getMessageId());
        logBuilder.append(", from=");
        logBuilder.append(message.getFrom());
        logBuilder.append(", dataKeys=");
        logBuilder.append(message.getData().keySet());
        Log.i(TAG, logBuilder.toString());

        RemoteMessage.Notification remoteNotification = message.getNotification();
        Log.d("NotificationBuilderFactory", "Received remote message with channel-id: " + (remoteNotification != null ? remoteNotification.getChannelId() : null));

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            // Every data value is copied as a String; sendNotification later converts type and ts
            // in place to int and long.
            Bundle pushBundle = new Bundle();
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                pushBundle.putString(key, value);
            }
            // Messages with an empty data map never reach this call, so notification-only messages
            // are logged above but not posted from here.
            sendNotification(pushBundle, this, getPackageName(), getResources());
        }
    }

    // Handles one push bundle, from Firebase here and from the Huawei and Xiaomi receivers: type "11"
    // cancels, any other type is handed to the app in front or posted as a notification.
    public static void sendNotification(Bundle pushBundle, Context ctx, String packageName, Resources resources) {
        String type;
        String data;
        // An empty bundle does nothing at all.
        if (!pushBundle.isEmpty()) {
            type = pushBundle.getString("type");
            // Type 11 carries a JSON data string with a uids array; each uid is cancelled under
            // tag uid and id uid.hashCode(), the same pair the posting path uses.
            if ("11".equalsIgnoreCase(type)) {
                data = pushBundle.getString("data");
                try {
                    JSONObject dataObject = new JSONObject(data);
                    JSONArray uids = dataObject.getJSONArray("uids");
                    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(ctx);
                    for (int i = 0; i < uids.length(); ++i) {
                        String uid = uids.getString(i);
                        notificationHelper.cancel(uid, uid.hashCode());
                        // If a full screen alert is visible, pass the cancelled uid on to it.
                        WeakReference<FullScreenAlertActivity> activeAlertRef = FullScreenAlertActivity.activeInstance;
                        // The activity is held only through a WeakReference and may be gone or
                        // finishing, so the uid is passed to its UI thread only while it is still
                        // live.
                        if (activeAlertRef != null) {
                            FullScreenAlertActivity activeAlert = activeAlertRef.get();
                            if (activeAlert != null && !activeAlert.isFinishing()) {
                                activeAlert.runOnUiThread(new AlertRunnable(activeAlert, uid));
                            }
                        }
                        // The badge drops once per listed uid, whether or not a notification with
                        // that uid was still showing.
                        PushNotification.decreaseBadge(ctx);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Replaces the String type with its int value, or -1 when it is absent; a
                // non-numeric type makes Integer.parseInt throw NumberFormatException, which is
                // not caught here.
                pushBundle.putInt("type", Integer.parseInt(pushBundle.getString("type", "-1")));
                int intType = pushBundle.getInt("type");

                long ts;
                if (pushBundle.getString("ts") == null) {
                    Log.i(TAG, "no ts, using local timestamp as fallback");
                    pushBundle.putLong("ts", System.currentTimeMillis());
                } else {
                    // A sent ts is multiplied by 1000 to give milliseconds, so 1500 becomes
                    // 1500000; without a ts the local time in milliseconds is used instead.
                    pushBundle.putLong("ts", Long.parseLong(pushBundle.getString("ts")) * 1000L);
                }
                ts = pushBundle.getLong("ts");

                // Without a uid, the tag is the current time cut to an int and written as a
                // string. uniqueId is its hash code, so posting and cancelling with the same uid
                // address the same notification.
                String uniqueTag = pushBundle.getString("uid", "" + (int) (System.currentTimeMillis()));
                int uniqueId = uniqueTag.hashCode();

                // When the app is resumed, the bundle goes straight to the app as a foreground
                // push; no system notification, badge change or duplicate check happens.
                boolean resumed = PushNotification.resumed;
                if (resumed) {
                    pushBundle.putBoolean("foreground", true);
                    pushBundle.putBoolean("coldstart", false);
                    PushNotification.sendPushNotification(pushBundle, Boolean.FALSE);
                } else {
                    // A system notification is built only when PushNotification.isNewNotification
                    // accepts this tag; otherwise the message is dropped without any log.
                    if (PushNotification.isNewNotification(uniqueTag)) {
                        // app is not in the foreground - create notification
                        Intent intent = new Intent(ctx, PushHandlerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("pushBundle", pushBundle);
                        intent.putExtra("uniqueMessageID", uniqueId);
                        intent.putExtra("uniqueMessageTag", uniqueTag);
                        // The action includes uniqueId because every notification uses request
                        // code 0; without it, a new PendingIntent would match an earlier one and,
                        // through FLAG_UPDATE_CURRENT, overwrite its extras.
                        intent.setAction("make_unique" + uniqueId);

                        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        String sound;
                        // The default sound is written back into the bundle before
                        // NotificationDetails reads it, so the payload sees "default" rather than
                        // null.
                        if (pushBundle.getString("sound") == null) {
                            sound = "default";
                            pushBundle.putString("sound", sound);
                        }

                        Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.drawable.icon);

                        // The resumed flag passed here is always false, since this branch runs
                        // only when the app is not resumed.
                        NotificationDetails payload = NotificationDetails.fromNotificationExtras(ctx, pushBundle, ts, resumed);

                        // Resolve the target miniserver once for the whole message (used by intercom types + grouping).
                        // The intercom (13/14) notifications need its connection details to download the image and
                        // (for 13) the actions from the correct miniserver.
                        String msSerial = payload.getMac();
                        // miniserver stays null when the payload has no mac or nothing is stored
                        // for that serial; types 13 and 14 then fall back to the default
                        // notification.
                        Miniserver miniserver = null;
                        if (msSerial != null) {
                            miniserver = Miniserver.get(ctx, msSerial);
                            Log.i(TAG, new StringBuilder("Notification type=")
                                    .append(intType)
                                    .append(" msSerial=")
                                    .append(msSerial)
                                    .append(miniserver != null ? ", miniserver info found" : ", no miniserver info stored for this serial")
                                    .toString());
                        } else {
                            Log.w(TAG, "Notification type=" + intType + " has no msSerial ('mac' missing from payload data)");
                        }

                        NotificationCompat.Builder builder = null;
                        boolean groupSummary = false;
                        String groupKey = null;

                        // Only types 10, 13 and 14 get special handling; every other type,
                        // including -1, gets the default builder below.
                        switch (intType) {
                            case 10: {
                                String channelId = payload.getMiniserverName();
                                // Grouping needs a non-empty miniserver name and a non-alarm
                                // payload; otherwise a type 10 message is posted alone with no
                                // group key.
                                if (channelId != null && !channelId.isEmpty() && !payload.isAlarm()) {
                                    if (msSerial == null) {
                                        // Without a miniserver serial the notification cannot be grouped.
                                        Log.w(TAG, "Cannot group notification: no msSerial in payload data");
                                    } else {
                                        groupKey = msSerial;
                                        // The new entry is added before counting, so the first
                                        // message for a serial gives a count of 1 and no summary,
                                        // and the second gives 2.
                                        GroupedNotification groupedNotification = new GroupedNotification(groupKey, pushBundle, uniqueId, uniqueTag);
                                        //Add current notification to grouped notifications array
                                        groupedNotifications.add(groupedNotification);
                                        //Create new list of grouped notifications that are related to the current miniserver
                                        ArrayList<GroupedNotification> notificationList = new ArrayList<>();
                                        // The matching entries are copied, so the reverse below
                                        // reorders only this copy and never the shared list.
                                        for (GroupedNotification grouped : groupedNotifications) {
                                            if (grouped.serial.equals(groupKey)) {
                                                notificationList.add(grouped);
                                            }
                                        }

                                        int groupCount = notificationList.size();
                                        // The summary is rebuilt and reposted for each message
                                        // past the first. Its tag is groupKey and its id is
                                        // groupKey.hashCode(), so each repost replaces the
                                        // previous summary.
                                        if (groupCount > 1) {
                                            String channelName = payload.getNotificationChannelId();
                                            String contentTitle = payload.getMiniserverName();
                                            NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(ctx, channelName);
                                            Bitmap notificationIcon = BitmapFactory.decodeResource(resources, R.drawable.icon);
                                            Intent chatIntent = new Intent(ctx, PushHandlerActivity.class);
                                            chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            ArrayList<Bundle> pushBundleList = new ArrayList<>();
                                            for (GroupedNotification grouped : notificationList) {
                                                pushBundleList.add(grouped.data);
                                            }
                                            chatIntent.putExtra("pushBundles", pushBundleList);
                                            chatIntent.putExtra("group", groupKey);
                                            // The time-based action gives each summary a fresh
                                            // PendingIntent instead of one matching an earlier
                                            // summary intent.
                                            chatIntent.setAction("make_unique" + (int) System.currentTimeMillis());
                                            PendingIntent chatPendingIntent = PendingIntent.getActivity(ctx, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                            // With three grouped messages, the count passed to the
                                            // format string is "3".
                                            String summaryString = String.format(ctx.getString(R.string.notifications_new_notifications_2), "" + groupCount);
                                            summaryBuilder.setContentTitle(contentTitle);
                                            summaryBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                                            summaryBuilder.setContentText(summaryString);
                                            summaryBuilder.setSmallIcon(R.drawable.ic_notify);
                                            summaryBuilder.setLargeIcon(notificationIcon);
                                            summaryBuilder.setContentIntent(chatPendingIntent);
                                            summaryBuilder.setPriority(notificationPriority);

                                            Intent deleteIntent = new Intent(ctx, NotificationBroadcastReceiver.class)
                                                    .setAction("notification_group_cancelled")
                                                    .putExtra("group", groupKey)
                                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // Dismissing the summary broadcasts the group key; the
                                            // request code groupKey.hashCode() keeps one delete
                                            // intent per serial.
                                            PendingIntent cancelIntent = PendingIntent.getBroadcast(ctx, groupKey.hashCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                            summaryBuilder.setDeleteIntent(cancelIntent);
                                            summaryBuilder.setGroup(groupKey);
                                            summaryBuilder.setGroupSummary(true);
                                            summaryBuilder.setLights(Color.argb(1, 105, 195, 80), 1000, 1000);
                                            CharSequence tickerText = payload.getTicker();
                                            summaryBuilder.setTicker(tickerText);
                                            // Reposting a summary that is already showing does not
                                            // sound or vibrate again.
                                            summaryBuilder.setOnlyAlertOnce(true);
                                            Uri soundUri = payload.getSoundFile();
                                            summaryBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
                                            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                                            // The list is kept in arrival order, so reversing it
                                            // puts the newest message on the first inbox line.
                                            Collections.reverse(notificationList);
                                            for (GroupedNotification grouped : notificationList) {
                                                Bundle push = grouped.data;
                                                String pushTitle = push.getString("title");
                                                String pushMessage = push.getString("message");
                                                // Each inbox line reads title • message; a missing
                                                // title or message prints as null.
                                                style.addLine(pushTitle + " • " + pushMessage);
                                            }
                                            style.setBigContentTitle(contentTitle);
                                            style.setSummaryText(summaryString);
                                            summaryBuilder.setStyle(style);
                                            Notification groupNotification = summaryBuilder.build();
                                            NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                                            // Below Android 13 there is no runtime notification
                                            // permission, so the check applies only from TIRAMISU
                                            // on. Without permission the summary is skipped, but
                                            // groupSummary still becomes true.
                                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(ctx, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                                                int groupId = groupKey.hashCode();
                                                manager.notify(groupKey, groupId, groupNotification);
                                            }
                                            groupSummary = true;
                                        }
                                    }
                                }
                                break;
                            }
                            case 14: { // intercom notification without action buttons
                                if (miniserver == null) {
                                    // Without the miniserver connection details no intercom image can be downloaded -
                                    // fall back to a default notification instead.
                                    Log.w(TAG, "No miniserver for msSerial=" + msSerial + " - falling back to the default notification instead of the intercom (type 14) one");
                                } else {
                                    builder = NotificationBuilderFactory.createForType14(ctx, pendingIntent, payload, miniserver);
                                }
                                break;
                            }
                            case 13: { // intercom notification with action buttons
                                if (miniserver == null) {
                                    // Without the miniserver we cannot load the intercom actions + image - fall back to
                                    // a default notification instead.
                                    Log.w(TAG, "No miniserver for msSerial=" + msSerial + " - falling back to the default notification instead of the intercom (type 13) one");
                                } else {
                                    builder = NotificationBuilderFactory.createForType13(ctx, pendingIntent, payload, miniserver);
                                }
                                break;
                            }
                        }

                        // Reached for every case that left builder null: type 10, type 13 or 14
                        // without a miniserver, and any unlisted type.
                        if (builder == null) {
                            builder = NotificationBuilderFactory.createDefault(ctx, largeIcon, payload, pendingIntent);
                        }

                        if(groupSummary) {
                            builder.setOnlyAlertOnce(true);
                        }
                        // groupKey is set only on the type 10 grouping path, even when no summary
                        // exists yet, so the first message of a serial already carries the key the
                        // later summary uses.
                        if(groupKey != null) {
                            builder.setGroup(groupKey);
                        }

                        // Only alarm payloads get a full-screen kind; all others get null and skip
                        // both blocks below.
                        AlertKind fullScreenAlertKind = payload.isAlarm() ? AlertKind.ALARM : null;

                        if (fullScreenAlertKind != null) {
                            // Attach a full screen intent for alarm notifications. uniqueId as
                            // the request code keeps one full-screen PendingIntent per
                            // notification, since these intents differ only in extras.
                            FullScreenAlert.INSTANCE.applyTo(builder, ctx, fullScreenAlertKind, pushBundle, uniqueId);
                        }

                        // Alarm payloads can arrive while the alert activity is already visible;
                        // hand the new bundle to that activity.
                        if (fullScreenAlertKind == AlertKind.ALARM) {
                            WeakReference<FullScreenAlertActivity> activeAlertRef = FullScreenAlertActivity.activeInstance;
                            if (activeAlertRef != null) {
                                FullScreenAlertActivity activeAlert = activeAlertRef.get();
                                if (activeAlert != null && !activeAlert.isFinishing()) {
                                    // Here the whole bundle is passed to the visible alert, while
                                    // the cancel path passes only the uid.
                                    activeAlert.runOnUiThread(new AlertRunnable(activeAlert, pushBundle));
                                }
                            }
                        }

                        // The screen is woken before posting, and the badge is increased only when
                        // the notification is actually posted.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(ctx, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                            String channelName = payload.getNotificationChannelId();
                            wakeScreenIfDndAllowsAlerts(ctx, channelName);
                            NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Posting with the same tag and id as a notification already showing
                            // replaces it rather than adding a second one.
                            manager.notify(uniqueTag, uniqueId, builder.build());
                            PushNotification.increaseBadge(ctx);
                        } else {
                            Log.w(TAG, "Cannot post notification due to missing push-notifcation-permission.");
                        }
                    }
                }
            }
        }
    }


    /**
     * Wakes the screen for the notification, unless Do Not Disturb is active and the
     * notification channel cannot bypass it.
     */
    @SuppressWarnings("Deprecation")
    private static void wakeScreenIfDndAllowsAlerts(Context context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
        // INTERRUPTION_FILTER_ALL means Do Not Disturb is off and UNKNOWN reports no filter, so
        // both go on to wake the screen. Any other filter wakes it only when the channel exists
        // and may bypass Do Not Disturb.
        if (interruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL
                && interruptionFilter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null || !channel.canBypassDnd()) {
                return;
            }
        }
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager skips the wake without an error.
        if (powerManager == null) {
            return;
        }
        Log.i(TAG, "Waking screen for notification on channel ".concat(channelId));
        int flags = PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP;
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(flags, "calrovikWakeLock:notification");
        // No release call follows; the 10000 ms timeout given to acquire releases the lock, so the
        // screen is forced on for at most ten seconds.
        wakeLock.acquire(10_000L);
    }

	@SuppressWarnings({"InlinedApi"})
	@Override
	public final void onCreate() {
		// Sets the shared static priority before the service starts; every static caller in the
		// process reads this same field.
		notificationPriority = 3;
		super.onCreate();
	}

    public static boolean isTablet(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Compares the screen width in density-independent pixels with 500. 1080 px at density 2.0
        // gives 540 and counts as a tablet, while 1080 px at density 3.0 gives 360 and does not.
        // widthPixels is the current width, so the result can change with orientation.
        return metrics.widthPixels / metrics.density > 500.0;
    }
}
