/*
 * Robolectric tests of push notification handling from end to end. Messages go to the FCM, Huawei,
 * Xiaomi, GCM and ADM entry points as intents, and the tests check the posted notifications, the
 * native badge, taps through PushHandlerActivity, the full-screen alert, the intercom buttons and
 * the plugin's page actions. Static state in PushNotification and LxFcmMessagingService outlives a
 * test, so start resets it before a new page is created. deliver turns a JSON object into intent
 * extras, shown finds an active notification by tag, and storeMiniserver records a stub server
 * that doorbell messages can fetch images from.
 */
package com.calrovik.kerberos.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrovik.kerberos.MainActivity;
import com.calrovik.kerberos.Page;
import com.calrovik.kerberos.R;
import com.calrovik.kerberos.pushnotification.fullscreen.FullScreenAlertActivity;
import com.calrovik.stubs.miniserver.MiniserverStub;
import com.calrovik.stubs.push.ShadowFirebaseMessaging;
import com.calrovik.stubs.push.ShadowGoogleApiAvailability;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The FCM service is named by a string because deliver builds the component from a class name.
     */
    private static final String FCM = "com.calrovik.kerberos.pushnotification.LxFcmMessagingService";
    private Page page;

    @Before
    public void start() throws Exception {
        // These statics outlive a single test, so they are reset before Page.start. Otherwise a
        // listener, cached bundles or a badge left by an earlier test would change what is
        // asserted here.
        PushNotification.resumed = false;
        PushNotification.listening = false;
        PushNotification.callbackContext = null;
        PushNotification.appContext = null;
        PushNotification.cachedBundles.clear();
        PushNotification.nativeBadge = 0;
        LxFcmMessagingService.groupedNotifications.clear();
        page = Page.start();
        // The notification permission is granted so that the messages below are posted.
        shadowOf(page.activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    /**
     * Builds an explicit intent for the named component and adds each JSON field as an extra.
     * Integer values become int extras and everything else becomes a string, so nested JSON such
     * as data is passed as its text.
     */
    private String deliver(String service, String action, String extras) throws Exception {
        Intent intent = new Intent(action).setComponent(new ComponentName(page.activity, service));
        JSONObject json = new JSONObject(extras);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // For example, resultCode 0 becomes an int extra, while type "10", being quoted, stays
            // a string.
            if (json.get(key) instanceof Integer) {
                intent.putExtra(key, json.getInt(key));
            } else {
                intent.putExtra(key, json.getString(key));
            }
        }
        // The component is chosen by name: names ending in Service or Handler are started as
        // services, and the rest, such as XiaomiMessageReceiver, are sent as broadcasts.
        return page.intent(service.endsWith("Service") || service.endsWith("Handler") ? "service" : "broadcast", intent);
    }

    private void fcm(String extras) throws Exception {
        deliver(FCM, "com.google.android.c2dm.intent.RECEIVE", extras);
    }

    /**
     * Returns the first active notification whose tag equals the given one, or null. The tests
     * look up messages by their uid and group summaries by the server's mac.
     */
    private Notification shown(String tag) {
        for (StatusBarNotification posted : page.activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (tag.equals(posted.getTag())) {
                return posted.getNotification();
            }
        }
        return null;
    }

    private void storeMiniserver(MiniserverStub stub) throws Exception {
        // The stored credentials and both URLs point at the stub, so later messages that carry its
        // mac can reach it.
        String id = page.exec("MiniserverInfoStore", "update", "[{\"mac\":\"" + stub.mac() + "\",\"username\":\"admin\",\"password\":\"pw\",\"publicKey\":\"K\",\"configVersion\":\"1\",\"localUrl\":\"" + stub.address() + "\",\"remoteUrl\":\"" + stub.address() + "\"}]");
        assertEquals(id + " OK keep=false OK", page.await(id, 5000));
    }

    @Test
    public void normalMessagesGroupPerServerAndTypeElevenCancels() throws Exception {
        // Both messages carry the same mac in data and the name Home. They therefore share one
        // group, whose summary is tagged with the mac, titled with the server name and counts two
        // messages.
        fcm("{\"type\":\"10\",\"uid\":\"n1\",\"title\":\"Door\",\"message\":\"Open\",\"ms_name\":\"Home\",\"data\":\"{\\\"mac\\\":\\\"504F94A00009\\\"}\"}");
        fcm("{\"type\":\"10\",\"uid\":\"n2\",\"title\":\"Window\",\"message\":\"Closed\",\"ms_name\":\"Home\",\"data\":\"{\\\"mac\\\":\\\"504F94A00009\\\"}\"}");
        assertEquals("Door", shown("n1").extras.getString(Notification.EXTRA_TITLE));
        assertEquals("504F94A00009", shown("n2").getGroup());
        Notification summary = shown("504F94A00009");
        assertEquals("Home", summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 new notifications", summary.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, PushNotification.nativeBadge);
        // Type 11 lists uids to cancel: n1 goes, n2 stays and the badge drops from 2 to 1.
        fcm("{\"type\":\"11\",\"data\":\"{\\\"uids\\\":[\\\"n1\\\"]}\"}");
        assertNull(shown("n1"));
        assertNotNull(shown("n2"));
        assertEquals(1, PushNotification.nativeBadge);
        // Handling a message is expected to leave a wake lock held.
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        // A tap on the summary hands every message of the group on and clears the group.
        Robolectric.buildActivity(PushHandlerActivity.class, shadowOf(summary.contentIntent).getSavedIntent()).setup();
        assertNull(shown("504F94A00009"));
        assertEquals(2, PushNotification.cachedBundles.size());
        assertTrue(LxFcmMessagingService.groupedNotifications.isEmpty());
    }

    @Test
    public void doorbellWithPictureFromTheServer() throws Exception {
        try (MiniserverStub stub = new MiniserverStub()) {
            // cam1's token equals the token in the message; the next test gives the camera a
            // different token and gets an image error instead.
            stub.cameras.put("cam1", "tok");
            storeMiniserver(stub);
            // Type 14 is posted on the doorbell channel, with a picture fetched from the stub's
            // image proxy path for the device uuid.
            fcm("{\"type\":\"14\",\"uid\":\"d14\",\"title\":\"Doorbell\",\"message\":\"Front\",\"data\":\"{\\\"mac\\\":\\\"" + stub.mac() + "\\\",\\\"deviceUuid\\\":\\\"cam1\\\",\\\"token\\\":\\\"tok\\\"}\"}");
            Notification n = shown("d14");
            assertEquals("doorbell", n.getChannelId());
            assertEquals("Front", n.extras.getString(Notification.EXTRA_TEXT));
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
            assertTrue(stub.received().contains("image proxy/cam1/jpg/image.jpg"));
        }
    }

    @Test
    public void doorbellWithButtonsShowsTheImageErrorAndItsButtonsOpenTheApp() throws Exception {
        try (MiniserverStub stub = new MiniserverStub()) {
            stub.cameras.put("cam1", "other");
            storeMiniserver(stub);
            // The notification reads the server's structure from files/<mac>_admin_local.json. The
            // subcontrol in it gives the function button its label, Open door, and its uuidAction,
            // sub1.
            java.io.File config = new java.io.File(page.activity.getFilesDir(), "files/" + stub.mac() + "_admin_local.json");
            config.getParentFile().mkdirs();
            java.nio.file.Files.write(config.toPath(), "{\"controls\":{\"ic1\":{\"subControls\":{\"s1\":{\"uuidAction\":\"sub1\",\"name\":\"Open door\"}}}}}".getBytes());
            fcm("{\"type\":\"13\",\"uid\":\"d13\",\"title\":\"Doorbell\",\"message\":\"Front\",\"data\":\"{\\\"mac\\\":\\\"" + stub.mac() + "\\\",\\\"uuid\\\":\\\"ic1\\\",\\\"deviceUuid\\\":\\\"cam1\\\",\\\"token\\\":\\\"tok\\\"}\"}");
            // The expanded view is inflated for real, so clicking its buttons fires their pending
            // intents, and the shadow application records the activities they start.
            View expanded = shown("d13").bigContentView.apply(page.activity.getApplication(), new FrameLayout(page.activity.getApplication()));
            assertEquals(page.activity.getString(R.string.notification_intercom_image_error_connection),
                    ((TextView) expanded.findViewById(R.id.intercom_image_error)).getText().toString());
            expanded.findViewById(R.id.intercom_expand_button_pick_up).performClick();
            Intent pickUp = shadowOf(page.activity.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), pickUp.getComponent().getClassName());
            // Pick up opens the app at the intercom's call location, with the path URL-encoded in
            // loc.
            assertEquals("calrovik://ms?mac=" + stub.mac() + "&loc=control%2Fic1%2Fcall", pickUp.getDataString());
            expanded.findViewById(R.id.intercom_expand_button_alarm_slient).performClick();
            Intent decline = shadowOf(page.activity.getApplication()).getNextStartedActivity();
            assertEquals(com.calrovik.kerberos.BackgroundCmdActivity.class.getName(), decline.getComponent().getClassName());
            // The second button sends the intercom's answer command through BackgroundCmdActivity
            // instead of opening MainActivity.
            assertEquals("loxonecmd://ms?mac=" + stub.mac() + "&cmd=jdev%2Fsps%2Fio%2Fic1%2Fanswer", decline.getDataString());
            assertEquals("Open door", ((TextView) expanded.findViewById(R.id.intercom_expand_button_function_text)).getText().toString());
            expanded.findViewById(R.id.intercom_expand_button_function).performClick();
            // The function button pulses the subcontrol's uuidAction, sub1, not its key s1.
            assertEquals("loxonecmd://ms?mac=" + stub.mac() + "&cmd=jdev%2Fsps%2Fio%2Fsub1%2Fpulse",
                    shadowOf(page.activity.getApplication()).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void alarmOpensTheFullScreenAlertWhichARemoteCancelCloses() throws Exception {
        // lvl 3 in data makes the message an alarm, with the alarm category and a full-screen
        // intent.
        fcm("{\"type\":\"10\",\"uid\":\"al1\",\"title\":\"Fire\",\"message\":\"Smoke\",\"data\":\"{\\\"lvl\\\":3}\"}");
        Notification n = shown("al1");
        assertEquals(Notification.CATEGORY_ALARM, n.category);
        FullScreenAlertActivity alert = Robolectric.buildActivity(FullScreenAlertActivity.class, shadowOf(n.fullScreenIntent).getSavedIntent()).setup().get();
        assertEquals("Fire", ((TextView) alert.findViewById(R.id.fullscreen_alert_title)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.fullscreen_alert_alarm_actions).getVisibility());
        fcm("{\"type\":\"11\",\"data\":\"{\\\"uids\\\":[\\\"al1\\\"]}\"}");
        // Cancelling the uid with type 11 finishes an alert that is already on screen.
        assertTrue(alert.isFinishing());
    }

    @Test
    public void alertButtonsOpenTheAppOrDismiss() throws Exception {
        fcm("{\"type\":\"10\",\"uid\":\"al2\",\"title\":\"Fire\",\"message\":\"Smoke\",\"data\":\"{\\\"lvl\\\":3}\"}");
        Intent alertIntent = shadowOf(shown("al2").fullScreenIntent).getSavedIntent();
        FullScreenAlertActivity alert = Robolectric.buildActivity(FullScreenAlertActivity.class, alertIntent).setup().get();
        alert.findViewById(R.id.fullscreen_alert_open).performClick();
        // Open starts PushHandlerActivity, finishes the alert and removes its notification.
        assertEquals(PushHandlerActivity.class.getName(), shadowOf(page.activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alert.isFinishing());
        assertNull(shown("al2"));
        // The same saved intent builds a second alert; dismiss only finishes it and starts
        // nothing.
        alert = Robolectric.buildActivity(FullScreenAlertActivity.class, alertIntent).setup().get();
        alert.findViewById(R.id.fullscreen_alert_dismiss).performClick();
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(page.activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void intercomActionReceiverOpensTheAppAndCancels() throws Exception {
        fcm("{\"type\":\"10\",\"uid\":\"ia1\",\"title\":\"Ring\",\"message\":\"door\"}");
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("uid", "ia1");
        bundle.putString("data", "{\"mac\":\"504F94A00009\",\"uuid\":\"ic2\"}");
        // The broadcast carries the message as a bundle: uid picks the notification to cancel, and
        // the mac and uuid in data build the app link.
        page.activity.sendBroadcast(new Intent("com.calrovik.kerberos.CLICK_ANSWER").setPackage(page.activity.getPackageName())
                .putExtra("INTERCOM_NOTIFICATION_BUNDLE", bundle));
        page.idle();
        Intent answer = shadowOf(page.activity.getApplication()).getNextStartedActivity();
        // Answer opens the intercom's tts location in MainActivity.
        assertEquals("calrovik://ms?mac=504F94A00009&loc=control%2Fic2%2Ftts", answer.getDataString());
        assertEquals(MainActivity.class.getName(), answer.getComponent().getClassName());
        assertNull(shown("ia1"));
    }

    @Test
    public void inFrontTheMessageGoesToThePageAndATapForwardsIt() throws Exception {
        // ts 120 reaches the page as 120000 in the payload below, so the value is turned from
        // seconds into milliseconds.
        fcm("{\"type\":\"10\",\"uid\":\"t1\",\"title\":\"Tap\",\"message\":\"me\",\"ts\":\"120\"}");
        Intent tap = shadowOf(shown("t1").contentIntent).getSavedIntent();
        assertEquals(1, PushNotification.nativeBadge);
        String available = page.exec("PushNotification", "isPushAvailable", "[]");
        // Without Play services isPushAvailable answers ERROR, but listen still delivers messages.
        assertEquals(available + " ERROR keep=false Error", page.await(available, 5000));
        String listen = page.exec("PushNotification", "listen", "[]");
        // The tap forwards the message to the listener with keep=true, so later messages arrive on
        // the same call id.
        Robolectric.buildActivity(PushHandlerActivity.class, tap).setup();
        assertEquals(listen + " OK keep=true {\"coldstart\":false,\"foreground\":true,\"uid\":\"t1\",\"ts\":120000,\"type\":10,\"sound\":\"default\",\"title\":\"Tap\",\"message\":\"me\"}", page.await(listen, 5000));
        assertNull(shown("t1"));
        // The tap cancels its notification and brings the badge back to 0.
        assertEquals(0, PushNotification.nativeBadge);
        fcm("{\"type\":\"10\",\"uid\":\"f1\",\"title\":\"Front\",\"message\":\"now\"}");
        // With a listener registered and the page in front, a new message posts no notification
        // and goes straight to the page.
        assertNull(shown("f1"));
        assertTrue(page.await(listen + " OK keep=true {\"coldstart\":false,\"foreground\":true,\"uid\":\"f1\"", 5000).contains("\"title\":\"Front\""));
    }

    @Test
    public void aRecreatedPageListensAgain() throws Exception {
        page.await(page.exec("PushNotification", "isPushAvailable", "[]"), 5000);
        // The first activity is destroyed and a new page is started, so the check below shows that
        // listen on the new page receives taps.
        page.controller().pause().stop().destroy();
        page = Page.start();
        page.await(page.exec("PushNotification", "isPushAvailable", "[]"), 5000);
        String listen = page.exec("PushNotification", "listen", "[]");
        fcm("{\"type\":\"10\",\"uid\":\"r1\",\"title\":\"Again\",\"message\":\"here\"}");
        Robolectric.buildActivity(PushHandlerActivity.class, shadowOf(shown("r1").contentIntent).getSavedIntent()).setup();
        assertTrue(page.await(listen + " OK keep=true", 5000).contains("\"uid\":\"r1\""));
    }

    @Test
    public void dismissingLowersTheBadge() throws Exception {
        fcm("{\"type\":\"10\",\"uid\":\"x1\",\"title\":\"Gone\",\"message\":\"soon\"}");
        assertEquals(1, PushNotification.nativeBadge);
        // Sending the delete intent, as a swipe away would, lowers the badge once page.idle() has
        // delivered it.
        shown("x1").deleteIntent.send();
        page.idle();
        assertEquals(0, PushNotification.nativeBadge);
    }

    @Test
    public void pluginActionsAnswer() throws Exception {
        String available = page.exec("PushNotification", "isPushAvailable", "[]");
        assertEquals(available + " ERROR keep=false Error", page.await(available, 5000));
        String badge = page.exec("PushNotification", "setBadge", "[4]");
        assertEquals(badge + " OK keep=false OK", page.await(badge, 5000));
        // setBadge sets jsBadge, which is kept apart from nativeBadge.
        assertEquals(4, PushNotification.jsBadge);
        String fullScreen = page.exec("PushNotification", "canUseFullScreenIntent", "[]");
        // Full-screen intents are reported as unavailable here, and the settings action opens the
        // system page that grants them.
        assertEquals(fullScreen + " OK keep=false false", page.await(fullScreen, 5000));
        String settings = page.exec("PushNotification", "openFullScreenIntentSettings", "[]");
        assertEquals(settings + " OK keep=false OK", page.await(settings, 5000));
        assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", shadowOf(page.activity.getApplication()).getNextStartedActivity().getAction());
        String sound = page.exec("PushNotification", "playNotificationSound", "[\"bell.wav\"]");
        assertEquals(sound + " OK keep=false OK", page.await(sound, 5000));
        String register = page.exec("PushNotification", "registerPN", "[]");
        // Without Play services, registration fails with this message.
        assertEquals(register + " ERROR keep=false GooglePlayServices not available!", page.await(register, 5000));
        String received = page.exec("PushNotification", "receivedNotification", "[\"seen1\"]");
        // Once the page reports a uid as received, the same message arriving later by push posts
        // nothing.
        assertEquals(received + " OK keep=false OK", page.await(received, 5000));
        fcm("{\"type\":\"10\",\"uid\":\"seen1\",\"title\":\"Twice\",\"message\":\"no\"}");
        assertNull(shown("seen1"));
    }

    @Test
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class}) // a phone with Play services
    public void withPlayServicesRegisterGivesTheTokenAndUnregisterClearsIt() throws Exception {
        String available = page.exec("PushNotification", "isPushAvailable", "[]");
        // With these shadows push is available, the token returned by registerPN equals
        // registrationId, and unregisterPN clears it.
        assertEquals(available + " OK keep=false true", page.await(available, 5000));
        String register = page.exec("PushNotification", "registerPN", "[]");
        String token = page.await(register, 5000);
        assertNotNull(PushNotification.registrationId);
        assertEquals(register + " OK keep=false " + PushNotification.registrationId, token);
        String unregister = page.exec("PushNotification", "unregisterPN", "[]");
        assertEquals(unregister + " OK keep=false OK", page.await(unregister, 5000));
        assertNull(PushNotification.registrationId);
    }

    @Test
    public void huaweiAndXiaomiMessagesArriveThroughTheirReceivers() throws Exception {
        // Huawei carries the message as JSON text in data and Xiaomi carries it in content; both
        // end up as ordinary notifications.
        deliver("com.calrovik.kerberos.pushnotification.HuaweiMessageService", "com.huawei.push.action.MESSAGING_EVENT",
                "{\"data\":\"{\\\"type\\\":\\\"10\\\",\\\"uid\\\":\\\"hw1\\\",\\\"title\\\":\\\"Huawei\\\",\\\"message\\\":\\\"hi\\\"}\"}");
        assertEquals("Huawei", shown("hw1").extras.getString(Notification.EXTRA_TITLE));
        deliver("com.calrovik.kerberos.pushnotification.XiaomiMessageReceiver", "com.xiaomi.mipush.RECEIVE_MESSAGE",
                "{\"content\":\"{\\\"type\\\":\\\"10\\\",\\\"uid\\\":\\\"mi1\\\",\\\"title\\\":\\\"Xiaomi\\\",\\\"message\\\":\\\"hi\\\"}\"}");
        assertEquals("Xiaomi", shown("mi1").extras.getString(Notification.EXTRA_TITLE));
        deliver("com.calrovik.kerberos.pushnotification.XiaomiMessageReceiver", "com.xiaomi.mipush.REGISTER_RESULT",
                "{\"command\":\"register\",\"argument\":\"abc\",\"resultCode\":0}");
        // A successful register command stores a registration id built from its argument.
        assertEquals("YWJj", PushNotification.registrationId);
    }

    @Test
    public void legacyGcmAndAdmMessagesArriveThroughTheirServices() throws Exception {
        deliver("com.calrovik.kerberos.pushnotification.GcmIntentService", "com.google.android.c2dm.intent.RECEIVE",
                "{\"type\":\"10\",\"uid\":\"g1\",\"title\":\"Legacy\",\"message\":\"gcm\",\"ms_name\":\"Home\"}");
        deliver("com.calrovik.kerberos.pushnotification.ADMMessageHandler", "com.amazon.device.messaging.intent.RECEIVE",
                "{\"type\":\"10\",\"uid\":\"adm1\",\"title\":\"Amazon\",\"message\":\"adm\"}");
        // Both are intent services: their work runs on their own threads' loopers.
        for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            // Idling every looper, not only the main one, runs that work before the notifications
            // are looked up.
            shadowOf(looper).idle();
        }
        assertEquals("Home", shown("g1").extras.getString(Notification.EXTRA_TITLE));
        // ms_name becomes the title, and the text joins the message's title and message with a
        // bullet.
        assertEquals("Legacy \u2022 gcm", shown("g1").extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Amazon", shown("adm1").extras.getString(Notification.EXTRA_TITLE));
    }
}
