package com.calrovik.kerberos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.car.app.model.Row;

import com.calrovik.kerberos.utility.AndroidAuto;
import com.calrovik.stubs.carhost.CarHost;
import com.calrovik.stubs.horizon.HorizonAdminService;
import com.calrovik.stubs.push.ShadowFirebaseMessaging;
import com.calrovik.stubs.push.ShadowGoogleApiAvailability;
import com.calrovik.stubs.wear.ShadowWearable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (see README): starts the app under Robolectric, its host here, and then acts
 * as the page and as the system, one line of standard input at a time:
 * <pre>
 * exec FEATURE ACTION [JSON arguments]            a plug-in call, as the page's cordova.exec
 * start CLASS|- ACTION|- DATA|- [JSON extras]      an intent to an activity (- : the started one)
 * broadcast CLASS|- ACTION|- DATA|- [JSON extras]  a broadcast
 * service CLASS ACTION|- DATA|- [JSON extras]      a service start (a push message for a messaging service)
 * notifications                                   the notifications shown, one line each
 * tap TAG [TITLE|VIEW ID|delete|fullscreen]       the user taps a notification, a button of it, swipes it away or its alert opens
 * wait MILLISECONDS                               lets the app work as that time passes, printing what arrives
 * file PATH TEXT                                  writes TEXT to PATH in the app's files folder, as the page does
 * car [ROW]                                       the Android Auto host: presses ROW (from 0), then shows the rows
 * grant PERMISSION...                             the user grants runtime permissions
 * watch [ROW [long]]                              the watch (WearActivity): taps ROW (from 0), then shows its list
 * watch dial PERCENT | watch mood N               turns the opened dimmer's dial / picks mood N on the opened wheel
 * tag … / reader …                                 NFC tag and door-reader stand-ins (stubs/nfc NfcLines)
 * wearkey …                                        the phone's side of the watch's credential pairing (stubs/wear PhonePairing)
 * </pre>
 * Every callback result is printed as it comes: "callbackId STATUS keep=… payload".
 * The activity to start is MainActivity, or the class named by -Dpage.activity; with -Dpage.horizon=true
 * the device's Event Horizon admin service (stubs/horizon) is installed first; with -Dpage.playservices=true
 * the phone has Google Play services and the FCM token service (stubs/push, {@link WithPlayServices}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWearable.class) // the Wear data layer between the phone and the watch (stubs/wear)
public class PageSession {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Boolean.getBoolean("page.playservices") ? WithPlayServices.class : PageSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        // The process exits with 0 only when the session test passed, and with 1 after printing
        // each failure's trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The same session on a phone with Google Play services and the FCM token service (stubs/push). */
    @Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseMessaging.class})
    public static class WithPlayServices extends PageSession {
    }

    @Test
    public void session() throws Exception {
        // The cast is not checked at runtime, so nothing here verifies that the named class is an
        // Activity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                System.getProperty("page.activity", MainActivity.class.getName()));
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case.
        if (Boolean.getBoolean("page.horizon")) {
            // The device's Event Horizon admin service (stubs/horizon): the app runs as on a Horizon device.
            HorizonAdminService.install(RuntimeEnvironment.getApplication());
        }
        // This runs before Page.start, so the activity already sees it while it is created.
        com.calrovik.stubs.keystore.AndroidKeyStoreProvider.install(); // the device's keystore (stubs/keystore)
        Page page = Page.start(type, null);
        System.out.println("started " + type.getSimpleName());
        // Results that come from now on are printed as they arrive, and the ones Page already
        // holds are printed once here.
        page.onResult(System.out::println);
        page.results().forEach(System.out::println);
        // Both stay null until the first car or watch line, and are then reused for the rest of
        // the session.
        CarHost car = null;
        WatchScreen watch = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 5);
            try {
                switch (words[0]) {
                    case "exec":
                        // The line is split again with limit four, so all JSON after the action
                        // stays one string even with spaces; with no arguments an empty array is
                        // sent.
                        page.exec(words[1], words[2], words.length > 3 ? line.trim().split("\\s+", 4)[3] : "[]");
                        break;
                    case "start":
                    case "broadcast":
                    case "service":
                        System.out.println(page.intent(words[0], intent(page.activity, words)));
                        break;
                    case "grant":
                        // substring(5) drops the five letters of "grant", leaving only the
                        // permission names.
                        System.out.println(page.grant(line.trim().substring(5).trim().split("\\s+")));
                        break;
                    case "notifications":
                        page.notifications().forEach(System.out::println);
                        break;
                    case "tag":
                        System.out.println(com.calrovik.stubs.nfc.NfcLines.tag(page, line));
                        break;
                    case "reader":
                        System.out.println(com.calrovik.stubs.nfc.NfcLines.reader(page.activity, line));
                        break;
                    case "wearkey":
                        System.out.println(com.calrovik.stubs.wear.PhonePairing.line(page.activity, line));
                        break;
                    case "wait":
                        // Time is passed in steps of about ten milliseconds, each step handing
                        // page.pass the wall time actually spent. For example, wait 25 steps at
                        // roughly 10, 20 and 30 ms and stops once last reaches end, so about 30 ms
                        // pass.
                        long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                        for (long last = System.currentTimeMillis(), now; last < end; last = now) {
                            Thread.sleep(10);
                            now = System.currentTimeMillis();
                            page.pass(now - last);
                        }
                        break;
                    case "tap":
                        // The rest of the line after TAG is one argument, so a button title with
                        // spaces stays whole; null is passed when no target is given.
                        System.out.println(page.tap(words[1], words.length > 2 ? line.trim().split("\\s+", 3)[2] : null));
                        break;
                    case "file":
                        // PATH is relative to the activity's files folder and parent folders are
                        // created first; TEXT is everything after PATH, spaces included, and a
                        // missing TEXT throws and prints as an error.
                        File file = new File(page.activity.getFilesDir(), words[1]);
                        file.getParentFile().mkdirs();
                        Files.write(file.toPath(), line.trim().split("\\s+", 3)[2].getBytes(StandardCharsets.UTF_8));
                        break;
                    case "car":
                        car = car != null ? car : new CarHost(AndroidAuto.class);
                        if (words.length > 1) {
                            // ROW indexes the rows as they are before the press; an index out of
                            // range throws and is printed as an error.
                            car.press(car.rows().get(Integer.parseInt(words[1])));
                        }
                        for (Row row : car.rows()) {
                            System.out.println("car row: " + row.getTitle() + (row.getTexts().isEmpty() ? "" : " | " + row.getTexts().get(0)));
                        }
                        // Clearing after printing makes each car line show only the toasts raised
                        // since the previous one.
                        car.toasts.forEach(toast -> System.out.println("car toast: " + toast));
                        car.toasts.clear();
                        break;
                    case "watch":
                        watch = watch != null ? watch : new WatchScreen(page);
                        // "dial" or "mood" with a number turns the opened control; any other
                        // second word is parsed as a row index, with "long" as a third word for a
                        // long tap; a bare "watch" only prints the screen.
                        if (words.length > 2 && ("dial".equals(words[1]) || "mood".equals(words[1]))) {
                            System.out.println(watch.turn(page, words[1], Integer.parseInt(words[2])));
                        } else if (words.length > 1) {
                            System.out.println(watch.tap(page, Integer.parseInt(words[1]), words.length > 2 && "long".equals(words[2])));
                        }
                        watch.rows().forEach(System.out::println);
                        break;
                    default:
                        // Blank lines and lines starting with # are skipped silently, so input
                        // scripts can carry comments.
                        if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                            System.out.println("unknown line: " + line);
                        }
                }
            } catch (Exception e) {
                // A failing line is reported and the loop goes on with the next one.
                System.out.println("error: " + e);
            }
        }
        // At end of input the page is idled once more before the test returns.
        page.idle();
    }

    /**
     * Words 1 to 4 become component, action, data and extras, "-" leaving a part unset; the
     * component's class name is paired with the activity's package.
     */
    private static Intent intent(Activity activity, String[] words) throws Exception {
        Intent intent = new Intent();
        if (!"-".equals(words[1])) {
            intent.setComponent(new ComponentName(activity, words[1]));
        }
        if (words.length > 2 && !"-".equals(words[2])) {
            intent.setAction(words[2]);
        }
        if (words.length > 3 && !"-".equals(words[3])) {
            intent.setData(Uri.parse(words[3]));
        }
        if (words.length > 4) {
            // JSON booleans, ints and longs keep their type; anything else, including doubles and
            // null, is stored as its string form. For example, {"n": 3, "x": 1.5} puts int 3 and
            // the string "1.5".
            JSONObject extras = new JSONObject(words[4]);
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        }
        return intent;
    }
}
