/*
 * Turns each received push message into either an in-app event or a system notification.
 * onHandleIntent sorts intents by message type, passes regular messages to sendNotification, and
 * releases the receiver's wake lock after its checks. sendNotification normalizes the type and
 * timestamp extras. It hands the bundle straight to PushNotification when the app is resumed, and
 * otherwise posts a notification. Type-10 messages that carry a device name and a "mac" in their
 * JSON data are recorded in the shared static notifications list; once a group holds two or more,
 * they are shown as one inbox-style summary. The remove methods prune that list when notifications
 * are dismissed.
 */
package com.calrovik.kerberos.pushnotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calrovik.kerberos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    private final static String TAG = "GcmIntentService";
    /**
     * Shared, process-wide record of grouped messages, kept in insertion order. sendNotification
     * appends to it, the remove methods prune it, and group summaries are built from it. Only
     * type-10 messages that got a group key are added.
     */
    public static ArrayList<NotificationPackage> notifications = new ArrayList<NotificationPackage>();
    public GcmIntentService() {
        // The name passed to the superclass labels the worker thread on which IntentService runs
        // onHandleIntent.
        super("GcmIntentService");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType reads the intent's message-type extra. Send errors and server-side
        // deletions are only logged, and only regular messages reach sendNotification.
        String messageType = gcm.getMessageType(intent);
        // An intent with empty extras skips all handling but still reaches the wake-lock release
        // below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Received: " + extras.toString());
                sendNotification(extras, this, this.getPackageName(), this.getResources());
            }
        }
        Log.i("SimpleWakefulReceiver", "Completed service @ " + SystemClock.elapsedRealtime());
        // Placed after every branch so the partial wake lock taken by startWakefulService in
        // GcmBroadcastReceiver is released; without it the device would stay awake.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    public static void sendNotification(Bundle extras, Context ctx, String packageName, Resources resources) {
        // The type arrives as a string and is replaced in the same bundle by its int value, or -1
        // when absent, so later readers of the bundle get an int. A non-numeric value throws
        // NumberFormatException here.
        extras.putInt("type",Integer.parseInt(extras.getString("type","-1")));
        int type = extras.getInt("type");

        // process timestamp
        // first, check if extras has timestamp
        String ts = extras.getString("ts");
        // A payload "ts" is treated as seconds and stored as milliseconds, so "1500" becomes
        // 1500000. When it is missing, the local clock, already in milliseconds, is stored
        // instead. Either way "ts" ends up as a long.
        if (ts == null) {
            // push data has no timestamp, so use local timestamp as fallback
            Log.i(TAG, "no ts, using local timestamp as fallback");
            extras.putLong("ts", System.currentTimeMillis());
        } else {
            // push data has timestamp, set the ms of gcm timestamp for future use
            extras.putLong("ts", (Long.parseLong(extras.getString("ts")) * 1000));
        }

        // push notification date in ms
        long pushDate = extras.getLong("ts");

        // The int cast keeps only the low 32 bits of the clock, which then serves as the tag when
        // the payload has no "uid".
        int fallbackMessageID = (int) System.currentTimeMillis();
        String uniqueMessageTag = extras.getString("uid", ""+fallbackMessageID);
        // The ID is the tag's string hash, so the same uid always maps to the same ID. notify, the
        // delete intent and removeNotification all use the tag and ID as a pair.
        int uniqueMessageID = uniqueMessageTag.hashCode();

        // With the app in the foreground, the bundle goes straight to PushNotification marked as
        // foreground and not coldstart, and no system notification is posted.
        if (PushNotification.resumed){
            extras.putBoolean("foreground", true);
            extras.putBoolean("coldstart", false);
            PushNotification.sendPushNotification(extras, false);

            // handle notification
        } else if (PushNotification.isNewNotification(uniqueMessageTag)) {

            // Reached only when the app is not resumed and PushNotification.isNewNotification
            // accepts the tag; otherwise the message is dropped without a notification.
            Intent notificationIntent = new Intent(ctx, PushHandlerActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("pushBundle", extras);
            notificationIntent.putExtra("uniqueMessageID", uniqueMessageID);
            notificationIntent.putExtra("uniqueMessageTag", uniqueMessageTag);
            // PendingIntent matching ignores extras, so a distinct action per message keeps
            // intents for different messages apart. With a shared action and request code 0,
            // FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
            notificationIntent.setAction("make_unique"+uniqueMessageID);

            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            Uri soundUri;
            String extrasSound = extras.getString("sound");
            // A sound value of "default" selects a sound resource inside this package by its id.
            // Any other value, or none, uses the system notification tone and also adds
            // DEFAULT_SOUND to the defaults.
            if (extrasSound != null && extrasSound.equals("default")) {
                soundUri = Uri.parse("android.resource://" + packageName + "/2131099648");
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationDefaults = notificationDefaults | Notification.DEFAULT_SOUND;
            }

            NotificationCompat.Builder mBuilder;
            Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.drawable.icon);
            String notificationTitle = extras.getString("title");
            String notificationMessage = extras.getString("message");
            // The ticker is built from the original title and message before the type-10 branch
            // rewrites them. A missing part prints as "null".
            String ticker = notificationTitle + " • " + notificationMessage;
            String group = null; // group used for grouping notifications into one
            if (type == 10) {
                String msName = extras.getString("ms_name");
                Boolean hasMsName = (msName != null) && !msName.isEmpty();
                Boolean hasTitle = (notificationTitle != null) && !notificationTitle.isEmpty();
                Boolean hasMessage = (notificationMessage != null) && !notificationMessage.isEmpty();
                // With a non-empty ms_name, that name becomes the title and the old title is
                // folded into the message. For example, title "Motion" with message "Front door"
                // gives the message "Motion • Front door". A title alone becomes the message, and
                // a message alone stays as it is.
                if (hasMsName) {
                    if (hasTitle && hasMessage) {
                        notificationMessage = notificationTitle + " • " + notificationMessage;
                    } else if (hasTitle) {
                        notificationMessage = notificationTitle;
                    }
                    notificationTitle = msName;
                    // The "data" extra must be JSON with a "mac" field to set the group. Any
                    // missing or malformed value is printed and leaves group null, so a plain
                    // notification follows.
                    try {
                        String dataStr = extras.getString("data");
                        JSONObject data = new JSONObject(dataStr);
                        String mac = data.getString("mac");
                        group = mac;
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // The package is recorded before the count check. The first message of a group
                    // is stored and shown as a normal notification in that group; the second
                    // triggers the summary and returns early.
                    if (group != null) {
                        NotificationPackage notification = new NotificationPackage(group, extras, uniqueMessageID, uniqueMessageTag);
                        notifications.add(notification);

                        // send notification stack first and then return if sendStackNotificationIfNeeded succeeded
                        if (sendStackNotificationIfNeeded(group, msName, ctx, resources, ticker, soundUri, notificationDefaults)) {
                            return;
                        }
                    }
                }
            }
            // if normal notification or stack of 1, show a normal notification
            mBuilder = new NotificationCompat.Builder(ctx)
                    .setDefaults(notificationDefaults)
                    .setWhen(pushDate)
                    .setShowWhen(true)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(notificationTitle).bigText(notificationMessage))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMessage)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(getDeleteIntent(ctx, uniqueMessageID, uniqueMessageTag))
                    .setLights(Color.argb(1, 131, 184, 23), 1000, 1000)
                    .setTicker(ticker)
                    .setSound(soundUri);

            // A grouped message that did not trigger a summary still carries the group key, so the
            // system can bundle it with a later summary posted under the same group.
            if (group != null) {
                mBuilder.setGroup(group);
            }

            Notification notification = mBuilder.build();
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with a tag and ID means a repeated uid replaces its earlier notification
            // instead of adding another.
            notificationManager.notify(uniqueMessageTag, uniqueMessageID, notification);
            PushNotification.increaseBadge(ctx);
        }
    }

    /**
     * Builds the broadcast fired when one notification is dismissed. Using the message ID as the
     * request code keeps each pending intent distinct, and the tag and ID extras let the receiver
     * match the recorded entry.
     */
    private static PendingIntent getDeleteIntent(Context ctx, int uniqueMessageID, String uniqueMessageTag) {
        Intent intent = new Intent(ctx, NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("uniqueMessageID", uniqueMessageID);
        intent.putExtra("uniqueMessageTag", uniqueMessageTag);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getBroadcast(ctx, uniqueMessageID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Dismissal broadcast for a group summary. The group's hash is the request code, so each group
     * gets its own pending intent, and the group name is the only extra.
     */
    private static PendingIntent getGroupDeleteIntent(Context ctx, String group, int count) {
        Intent intent = new Intent(ctx, NotificationBroadcastReceiver.class);
        intent.setAction("notification_group_cancelled");
        intent.putExtra("group", group);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getBroadcast(ctx, group.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns true only after posting a summary, which happens once the group holds two or more
     * recorded packages. With one package it returns false and the caller shows a plain
     * notification.
     */
    private static boolean sendStackNotificationIfNeeded (String group,
                                                          String stackTitle,
                                                          Context ctx,
                                                          Resources resources,
                                                          String ticker,
                                                          Uri soundUri,
                                                          int notificationDefaults) {
        // send a stacked notification if needed (2 or more messages from one group)
        ArrayList<NotificationPackage> groupedNotifications = getNotificationsForGroup(group);
        int nrOfNotifications = groupedNotifications.size();
        if (nrOfNotifications > 1) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
            Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.drawable.icon);
            Intent notificationIntent = new Intent(ctx, PushHandlerActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Tapping the summary delivers every bundle of the group, oldest first, together with
            // the group name.
            ArrayList<Bundle> bundles = new ArrayList<Bundle>();
            for (NotificationPackage notificationPackage : groupedNotifications) {
                bundles.add(notificationPackage.getPushBundle());
            }
            notificationIntent.putExtra("pushBundles", bundles);
            notificationIntent.putExtra("group", group);
            // An action built from the low bits of the current time makes each summary's tap
            // intent distinct from earlier ones.
            notificationIntent.setAction("make_unique"+(int)System.currentTimeMillis());
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The count is passed as a string into the localized format, so three packages give
            // "3".
            String nrOfNotificationsString = String.format(ctx.getString(R.string.notifications_new_notifications_2), nrOfNotifications+"");
            mBuilder.setContentTitle(stackTitle)
                    .setDefaults(notificationDefaults)
                    .setContentText(nrOfNotificationsString)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(getGroupDeleteIntent(ctx, group, groupedNotifications.size()))
                    .setGroup(group)
                    .setGroupSummary(true)
                    .setLights(Color.argb(1, 131, 184, 23), 1000, 1000)
                    .setTicker(ticker)
                    .setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
            // Moves events into the big view.
            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            // Reversing a copy puts the newest lines first in the inbox while the shared list
            // keeps insertion order.
            ArrayList<NotificationPackage> sortCopy = new ArrayList<NotificationPackage>(groupedNotifications);
            Collections.reverse(sortCopy);
            for (NotificationPackage notificationPackage : sortCopy) {
                Bundle pushBundle = notificationPackage.getPushBundle();
                String nTitle = pushBundle.getString("title");
                String nMessage = pushBundle.getString("message");
                inbox.addLine(nTitle + " • " + nMessage);
            }
            inbox.setBigContentTitle(stackTitle);
            inbox.setSummaryText(nrOfNotificationsString);
            mBuilder.setStyle(inbox);
            Notification notification = mBuilder.build();
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The group name as tag and its hash as ID mean each new summary for the same group
            // replaces the previous one.
            notificationManager.notify(group, group.hashCode(), notification);
            PushNotification.increaseBadge(ctx);
            return true;
        }
        return false;
    }

    /**
     * Deletes the first entry matching both tag and ID, then stops. If nothing matches, the list
     * is left unchanged.
     */
    public static void removeNotification(String notificationTag, int notificationID) {
        for (Iterator<NotificationPackage> iterator = notifications.iterator(); iterator.hasNext(); ) {
            NotificationPackage notification = iterator.next();
            if (notification.getUniqueMessageID() == notificationID && notification.getUniqueMessageTag().equals(notificationTag)) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
                notifications.remove(notification);
                break;
            }
        }
    }

    /**
     * Deletes every entry of the given group and returns how many were removed, 0 when none match.
     */
    public static int removeNotificationGroup(String group) {
        int count = 0;
        for (Iterator<NotificationPackage> iterator = notifications.iterator(); iterator.hasNext(); ) {
            NotificationPackage notification = iterator.next();
            if (notification.getGroup().equals(group)) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
                notifications.remove(notification);
                count += 1;
            }
        }
        return count;
    }

    /**
     * Filters the shared list by exact group name and keeps insertion order. It returns an empty
     * list when nothing matches.
     */
    private static ArrayList<NotificationPackage> getNotificationsForGroup(String group) {
        ArrayList<NotificationPackage> groupNotifications = new ArrayList<NotificationPackage>();
        for (NotificationPackage ele : notifications) {
            if (ele.getGroup().equals(group)) {
                groupNotifications.add(ele);
            }
        }
        return groupNotifications;
    }

    /**
     * One recorded message: its group, the normalized push bundle, and the tag and ID pair used
     * both to post it and to match removals.
     */
    private final static class NotificationPackage {
        protected String group;
        protected Bundle pushBundle;
        protected int uniqueMessageID;
        protected String uniqueMessageTag;
        public NotificationPackage(String group, Bundle pushBundle, int uniqueMessageID, String uniqueMessageTag) {
            this.group = group;
            this.pushBundle = pushBundle;
            this.uniqueMessageID = uniqueMessageID;
            this.uniqueMessageTag = uniqueMessageTag;
        }
        public String getGroup() {
            return this.group;
        }
        public Bundle getPushBundle() {
            return this.pushBundle;
        }
        public int getUniqueMessageID() {
            return this.uniqueMessageID;
        }
        public String getUniqueMessageTag() {
            return this.uniqueMessageTag;
        }
    }
}
