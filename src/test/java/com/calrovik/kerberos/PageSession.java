package com.calrovik.kerberos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app under Robolectric, its host here, and then acts
 * as the page and as the system, one line of standard input at a time:
 * <pre>
 * exec FEATURE ACTION [JSON arguments]            a plug-in call, as the page's cordova.exec
 * start CLASS|- ACTION|- DATA|- [JSON extras]      an intent to an activity (- : the started one)
 * broadcast CLASS|- ACTION|- DATA|- [JSON extras]  a broadcast
 * wait MILLISECONDS                               lets the app work, printing what arrives
 * tag … / reader …                                 NFC tag and door-reader stand-ins (stubs/nfc NfcLines)
 * </pre>
 * Every callback result is printed as it comes: "callbackId STATUS keep=… payload".
 * The activity to start is MainActivity, or the class named by -Dpage.activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSession {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PageSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                System.getProperty("page.activity", MainActivity.class.getName()));
        Page page = Page.start(type, null);
        System.out.println("started " + type.getSimpleName());
        page.onResult(System.out::println);
        page.results().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 5);
            try {
                switch (words[0]) {
                    case "exec":
                        page.exec(words[1], words[2], words.length > 3 ? line.trim().split("\\s+", 4)[3] : "[]");
                        break;
                    case "start":
                    case "broadcast":
                        System.out.println(page.intent(words[0], intent(page.activity, words)));
                        break;
                    case "tag":
                        System.out.println(com.calrovik.stubs.nfc.NfcLines.tag(page, line));
                        break;
                    case "reader":
                        System.out.println(com.calrovik.stubs.nfc.NfcLines.reader(page.activity, line));
                        break;
                    case "wait":
                        long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                        while (System.currentTimeMillis() < end) {
                            page.idle();
                            Thread.sleep(10);
                        }
                        break;
                    default:
                        if (!words[0].isEmpty() && !words[0].startsWith("#")) {
                            System.out.println("unknown line: " + line);
                        }
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        page.idle();
    }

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
