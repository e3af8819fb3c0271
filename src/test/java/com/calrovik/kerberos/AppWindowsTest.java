/*
 * Robolectric tests of app windows. The main page opens or tears off a window, and the start
 * request read from the shadow application is replayed as a WindowActivity1 page. Pages talk
 * through AppWindowsPlugin's subscribe, post and close, where subscriptions stay open (keep=true)
 * and carry messages, intents and closed notices. View intents go through WindowRouterActivity,
 * which hands them to the window named in the link or else to MainActivity. Because the runtime
 * lives in a static field, set-up first rebinds it to each test's application.
 */
package com.calrovik.kerberos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.calrovik.appwindows.android.AppWindowsAndroid;
import com.calrovik.appwindows.core.AppRuntime;
import com.calrovik.appwindows.cordova.WindowRouterActivity;
import com.calrovik.kerberos.core.application.CalrovikApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppWindowsTest {
    /**
     * The page a window loads; the window's web view must have loaded exactly this URL, fragment
     * included.
     */
    private static final String URL = "https://localhost/index.html#/room/2";
    /**
     * The window id each test expects for its first window; the slot intent carries only the last
     * part, "w1".
     */
    private static final String W1 = "lxwindow://w/w1";

    @Before
    public void runtimeOfThisApplication() {
        // The runtime is static and outlives Robolectric's application of an earlier test.
        AppRuntime stale = AppWindowsAndroid.runtime;
        // A null runtime is left as it is. Only a runtime bound to an earlier application is
        // replaced, and the new install keeps that runtime's settings.
        if (stale != null && stale.application != RuntimeEnvironment.getApplication()) {
            AppWindowsAndroid.runtime = null;
            AppWindowsAndroid.install((CalrovikApplication) RuntimeEnvironment.getApplication(), stale.settings);
        }
    }

    /** The main page opens a window; the slot activity the system starts becomes its page. */
    private static Page open(Page main) throws Exception {
        String id = main.exec("AppWindowsPlugin", "open", "[\"" + URL + "\"]");
        // The answer must match this JSON exactly, so any extra field in the open result fails the
        // test.
        assertEquals(id + " OK keep=false {\"windowId\":\"" + W1 + "\"}", main.await(id, 2000));
        // The test takes the start request from the shadow application and builds the window page
        // from it, so that page has its own bridge and callback counter.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WindowActivity1.class.getName(), started.getComponent().getClassName());
        return Page.start(WindowActivity1.class, started);
    }

    /** Subscribes the page; what waited for it (its environment) comes right after. */
    private static String subscribe(Page page) throws Exception {
        String sub = page.exec("AppWindowsPlugin", "subscribe", "[]");
        // Only the start of each payload is matched. Each await consumes its line, so a later
        // await on the same id sees the next message.
        page.await(sub + " OK keep=true {\"type\":\"subscribed\"", 2000);
        page.await(sub + " OK keep=true {\"type\":\"environment\"", 2000);
        return sub;
    }

    @Test
    public void pageSubscribes() throws Exception {
        Page main = Page.start();
        String id = main.exec("AppWindowsPlugin", "subscribe", "[]");
        // The main page's own window id ends in "main".
        assertEquals(id + " OK keep=true {\"type\":\"subscribed\",\"windowId\":\"lxwindow://w/main\"}", main.await(id, 2000));
    }

    @Test
    public void openedWindowComesUpWithItsUrl() throws Exception {
        Page window = open(Page.start());
        // The cast relies on WindowActivity1 being a MainActivity with the same Cordova web view.
        assertEquals(URL, shadowOf((WebView) Page.webView((MainActivity) window.activity).getView()).getLastLoadedUrl());
    }

    @Test
    public void requestToAWindowAnswers() throws Exception {
        Page main = Page.start();
        Page window = open(main);
        String sub = subscribe(window);
        // The window is named by its short id. The post answers only whether delivery happened,
        // and the message reaches the window's subscription with main as sender.
        String post = main.exec("AppWindowsPlugin", "post", "[\"w1\", {\"say\": \"hi\"}]");
        assertEquals(post + " OK keep=false {\"delivered\":true}", main.await(post, 2000));
        assertEquals(sub + " OK keep=true {\"type\":\"message\",\"from\":\"lxwindow://w/main\",\"data\":{\"say\":\"hi\"}}",
                window.await(sub, 2000));
    }

    @Test
    public void tearOffStartsAWindow() throws Exception {
        Page main = Page.start();
        // The arguments are the target URL, a null second argument and the tear-off geometry; a
        // dpr of 2 comes back as devicePixelRatio 2.0.
        String id = main.exec("AppWindowsPlugin", "tearOffStart", "[\"" + URL + "\", null, {\"dpr\": 2, \"width\": 300, \"height\": 200}]");
        assertEquals(id + " OK keep=false {\"windowId\":\"" + W1 + "\",\"target\":\"" + URL + "\",\"devicePixelRatio\":2.0}",
                main.await(id, 2000));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The slot activity learns its window id from the lxWindowId extra.
        assertEquals("w1", started.getStringExtra("lxWindowId"));
        assertEquals(URL, shadowOf((WebView) Page.webView((MainActivity) Page.start(WindowActivity1.class, started).activity).getView()).getLastLoadedUrl());
    }

    @Test
    public void intentForAWindowIsRoutedToIt() throws Exception {
        Page main = Page.start();
        Page window = open(main);
        String sub = subscribe(window);
        Intent view = new Intent(main.activity, WindowRouterActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("calrovik://open?window=w1"));
        // The router finishes during its own setup and no further start of this app follows.
        assertEquals("started WindowRouterActivity (finished)", main.intent("start", view));
        // window=w1 in the link routes it to that window's subscription as an intent message.
        assertEquals(sub + " OK keep=true {\"type\":\"intent\",\"uri\":\"calrovik://open?window=w1\"}", window.await(sub, 2000));
    }

    @Test
    public void linkForNoWindowReachesTheMainPage() throws Exception {
        Page main = Page.start();
        // UrlStart's listen callback stays open, so the forwarded link arrives on it.
        String listen = main.exec("UrlStart", "listen", "[]");
        Intent view = new Intent(main.activity, WindowRouterActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("calrovik://open?room=5"));
        // With no window named, the router's start of MainActivity is replayed by followStarted
        // and becomes a new intent to the running main page.
        assertEquals("started WindowRouterActivity (finished); new intent to MainActivity", main.intent("start", view));
        assertEquals(listen + " OK keep=true calrovik://open?room=5", main.await(listen, 2000));
    }

    @Test
    public void closingAWindowTellsTheListeners() throws Exception {
        Page main = Page.start();
        Page window = open(main);
        // Here the main page subscribes, and the closed notice for w1 is expected on its callback.
        String sub = subscribe(main);
        List<String> gone = new ArrayList<>();
        Consumer<String> listener = gone::add;
        // The listener is registered through a static method, so the finally block removes it
        // whatever fails.
        AppWindowsAndroid.addWindowGoneListener(listener);
        try {
            String close = main.exec("AppWindowsPlugin", "close", "[\"w1\"]");
            assertEquals(close + " OK keep=false {\"windowId\":\"" + W1 + "\"}", main.await(close, 2000));
            assertTrue(window.activity.isFinishing());
            // The window page is not among main's started activities, so the test drives its
            // teardown itself; the closed notice and the gone callback are checked only after
            // destroy.
            window.controller().pause().stop().destroy();
            assertEquals(sub + " OK keep=true {\"type\":\"closed\",\"windowId\":\"" + W1 + "\"}", main.await(sub, 2000));
            assertEquals(List.of(W1), gone);
        } finally {
            AppWindowsAndroid.removeWindowGoneListener(listener);
        }
    }

    @Test
    public void unregisteredWebViewGetsNotRegistered() throws Exception {
        // A window slot started without a window id runs its page uncoordinated.
        Page page = Page.start(WindowActivity3.class, new Intent(RuntimeEnvironment.getApplication(), WindowActivity3.class));
        String id = page.exec("AppWindowsPlugin", "subscribe", "[]");
        // The error comes back as a JSON object with a code and a message.
        assertEquals(id + " ERROR keep=false {\"code\":\"not-registered\",\"message\":\"this web view is not an app window\"}",
                page.await(id, 2000));
    }
}
