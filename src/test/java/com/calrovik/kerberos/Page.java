/*
 * Drives one activity of the app under Robolectric and records, in arrival order, every line the
 * app sends toward its page: bridge results decoded from the message queue and statements loaded
 * into the web view. The constructor reads the bridge's secret; exec and idle then prompt the
 * bridge with it, and await removes the first matching line from the shared list. Activities,
 * services and broadcasts reach the app through intent and tap, whose followStarted replays the
 * app's own starts recursively. Started controllers are kept so idle can tear them down once they
 * finish. Pages not built on a MainActivity have no bridge and cannot take exec.
 */
package com.calrovik.kerberos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the web page (its JavaScript is not part of this repository): starts an activity of
 * the app under Robolectric and, for MainActivity, talks to the Cordova bridge as cordova.js does
 * (gap_init, gap:[secret, feature, action, callbackId] with the JSON arguments, gap_poll), decoding
 * every callback result it gets back. Lines of the form "callbackId STATUS keep=true|false payload"
 * (or "js: statement") are collected in order.
 */
public final class Page {
    /**
     * The activity after setup has taken it through create, start and resume.
     */
    public final Activity activity;
    /**
     * Drives the page's own lifecycle and receives new intents aimed at its activity.
     */
    private final ActivityController<? extends Activity> controller;
    /**
     * Cordova's bridge, read from the engine by reflection; null when the activity is not a
     * MainActivity.
     */
    private final CordovaBridge bridge;
    /**
     * The loaded URL up to its first path slash, passed with every prompt as the calling page's
     * origin.
     */
    private final String origin;
    /**
     * Returned by gap_init and sent with every gap and gap_poll prompt.
     */
    private int secret;
    /**
     * A per-page counter; ids are the feature name plus the count, so a page's first SipPlugin
     * call is "SipPlugin1".
     */
    private int nextCallbackId;
    /**
     * The last javascript: URL reported, compared by identity so that one load is not reported
     * again on every idle.
     */
    private String lastUrl;
    /**
     * Shared by add, await and results, and locked on every access.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Sees every line as it is added, including lines await later removes; it does nothing until
     * onResult sets one.
     */
    private Consumer<String> listener = line -> { };
    /**
     * The permission request that grant last answered, so a later grant does not answer it twice.
     */
    private Object answeredRequest;
    /** The activities started through this page (and the watch's), ended as the system does once they finish. */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private Page(ActivityController<? extends Activity> controller) throws Exception {
        this.controller = controller;
        this.activity = controller.get();
        // Only MainActivity pages carry the Cordova web view; other pages are driven through
        // intents and taps alone.
        CordovaWebView appView = activity instanceof MainActivity ? webView((MainActivity) activity) : null;
        if (appView == null) {
            bridge = null;
            origin = null;
            return;
        }
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(appView.getEngine());
        String url = appView.getUrl();
        origin = url.substring(0, url.indexOf('/', url.indexOf("://") + 3) + 1);
        // Bridge mode 0 is polling: results wait in the queue until the page asks for them.
        secret = Integer.parseInt(bridge.promptOnJsPrompt(origin, "", "gap_init:0"));
    }

    /** Starts the launcher activity, as the system does for the app's icon. */
    public static Page start() throws Exception {
        return start(MainActivity.class, null);
    }

    /**
     * Accepts any activity class and an optional intent; setup() has run the lifecycle before the
     * page reads the bridge.
     */
    public static Page start(Class<? extends Activity> activityClass, Intent intent) throws Exception {
        // Android's runtime sets http.agent (the default User-Agent); the JVM under Robolectric does not.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        Page page = new Page(controller);
        // Runs what the start posted and collects any results already waiting.
        page.idle();
        return page;
    }

    /**
     * Reads CordovaActivity's private appView field, the web view that the bridge and the tests
     * work with.
     */
    public static CordovaWebView webView(MainActivity activity) throws Exception {
        Field field = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    /**
     * Replaces any earlier listener and returns this page for chaining.
     */
    public Page onResult(Consumer<String> listener) {
        this.listener = listener;
        return this;
    }

    /** cordova.exec(success, error, feature, action, args): returns the callback id. */
    public String exec(String feature, String action, String jsonArgs) throws Exception {
        // Pre-increment, so ids start at 1 on each page.
        String callbackId = feature + (++nextCallbackId);
        // Null or empty args become "[]"; anything else is parsed and re-serialized, so text that
        // is not a JSON array throws JSONException.
        String args = jsonArgs == null || jsonArgs.isEmpty() ? "[]" : new JSONArray(jsonArgs).toString();
        // The prompt text is "gap:" followed by the JSON array [secret, feature, action,
        // callbackId], with the arguments as the prompt's value. The answer holds whatever results
        // were already queued.
        String chained = bridge.promptOnJsPrompt(origin, args, "gap:" + new JSONArray().put(secret).put(feature).put(action).put(callbackId));
        decode(chained);
        // Then runs what the plugin posted and polls for results that came later.
        idle();
        return callbackId;
    }

    /** Lets posted work run and collects what reached the page. */
    public void idle() {
        // The looper runs first, so posted work can finish activities before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Iterates a copy because finished controllers are removed from started inside the loop.
        for (ActivityController<? extends Activity> done : new ArrayList<>(started)) {
            if (done.get().isFinishing()) {
                started.remove(done);
                done.pause().stop().destroy();
                // Runs what the teardown posted.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        if (bridge != null) {
            // Asks for everything queued since the last prompt, so results arrive in the order the
            // plugins sent them.
            decode(bridge.promptOnJsPrompt(origin, "0", "gap_poll:" + secret));
            try {
                CordovaWebView appView = webView((MainActivity) activity);
                String loaded = shadowOf((android.webkit.WebView) appView.getView()).getLastLoadedUrl();
                // Plug-ins that raise window events load "javascript:" URLs into the web view, each a new string.
                if (loaded != null && loaded.startsWith("javascript:") && loaded != lastUrl) {
                    lastUrl = loaded;
                    add("js: " + loaded.substring("javascript:".length()));
                }
            } catch (Exception e) {
                // Reflection failures surface as an unchecked exception, since idle declares none.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets ms of time pass on the main looper's clock: what the app posted with a delay runs when due. */
    public void pass(long ms) {
        // Advances the looper's clock so delayed work that falls due runs, then idles as usual.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        idle();
    }

    /** Waits up to timeoutMs for a result line that starts with the prefix (a callback id, or "js:"). */
    public String await(String prefix, long timeoutMs) throws InterruptedException {
        // A wall-clock deadline. Each pass idles, scans, then sleeps 10 ms, so the results are
        // scanned at least once even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            synchronized (results) {
                for (int i = 0; i < results.size(); i++) {
                    // The oldest matching line wins and is removed, so each result line is
                    // returned only once.
                    if (results.get(i).startsWith(prefix)) {
                        return results.remove(i);
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                // The message lists everything still waiting, to show what came instead.
                throw new AssertionError("no result for " + prefix + " in " + timeoutMs + " ms; have " + results);
            }
            Thread.sleep(10);
        }
    }

    /**
     * A snapshot taken after idling; unlike await, it removes nothing.
     */
    public List<String> results() {
        idle();
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    public ActivityController<? extends Activity> controller() {
        return controller;
    }

    private void add(String line) {
        synchronized (results) {
            results.add(line);
        }
        // The listener is called outside the lock.
        listener.accept(line);
    }

    /** Messages come as "LENGTH MESSAGE" one after the other (NativeToJsMessageQueue's format). */
    private void decode(String encoded) {
        int i = 0;
        // A null or empty answer adds nothing.
        while (encoded != null && i < encoded.length()) {
            // A '*' between messages is stepped over rather than read as a length.
            if (encoded.charAt(i) == '*') {
                i++;
                continue;
            }
            int space = encoded.indexOf(' ', i);
            // For "9 S01 x1 sA", length 9 covers "S01 x1 sA", and i then moves past it to the next
            // message.
            int length = Integer.parseInt(encoded.substring(i, space));
            add(message(encoded.substring(space + 1, space + 1 + length)));
            i = space + 1 + length;
        }
    }

    private static String message(String m) {
        // 'J' marks a JavaScript statement for the page, reported as a "js:" line like those idle
        // reads from loaded URLs.
        if (m.charAt(0) == 'J') {
            return "js: " + m.substring(1);
        }
        // Otherwise the second character is the keep flag, the digits up to the first space are
        // the status, and then come the callback id and payload; "S01 MSFinder1 sOK" gives
        // "MSFinder1 OK keep=false OK".
        boolean keep = m.charAt(1) == '1';
        int space = m.indexOf(' ');
        int status = Integer.parseInt(m.substring(2, space));
        int second = m.indexOf(' ', space + 1);
        String callbackId = m.substring(space + 1, second);
        // The status number indexes PluginResult.Status in declaration order, where 1 is OK and 2
        // is CLASS_NOT_FOUND_EXCEPTION, as the tests expect.
        return callbackId + " " + PluginResult.Status.values()[status] + " keep=" + keep + " " + payload(m.substring(second + 1));
    }

    private static String payload(String p) {
        if (p.isEmpty()) {
            return "";
        }
        // The first character gives the payload's type. Strings and numbers lose that character,
        // booleans and null are spelled out, binary kinds are tagged, and JSON objects or arrays
        // fall through unchanged.
        switch (p.charAt(0)) {
            case 's': return p.substring(1);
            case 'n': return p.substring(1);
            case 't': return "true";
            case 'f': return "false";
            case 'N': return "null";
            case 'A': return "arraybuffer:" + p.substring(1);
            case 'S': return "binary:" + p.substring(1);
            default: return p;
        }
    }

    /**
     * The user grants runtime permissions: the app holds them from now on, and a request the
     * activity made is answered as the system's dialog would.
     */
    public String grant(String... permissions) {
        // The application holds the permissions from now on, and checkSelfPermission below reports
        // them.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the newest request is answered, and only once.
        if (request != null && request != answeredRequest) {
            answeredRequest = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                // Each requested permission is answered with its actual state, so one not among
                // those granted is reported as denied.
                results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
            }
            // Delivered the way the system's dialog result is, with the request's own code.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        idle();
        // Returns a step line naming the granted permissions.
        return "granted " + String.join(" ", permissions);
    }

    /** The notifications the app shows, one line each: tag, channel, texts, group, picture, buttons, full-screen. */
    public List<String> notifications() {
        List<String> lines = new ArrayList<>();
        // One line per active notification, for example "notification t channel=c title=… text=…
        // group=null picture=false fullScreen=false".
        for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            // A group summary adds " summary" after the group; picture is true for a big picture
            // or for an expanded custom layout.
            lines.add("notification " + posted.getTag() + " channel=" + n.getChannelId()
                    + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " group=" + n.getGroup() + ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0 ? " summary" : "")
                    + " picture=" + (n.extras.get(Notification.EXTRA_PICTURE) != null || n.bigContentView != null)
                    + " fullScreen=" + (n.fullScreenIntent != null) + buttons(n));
        }
        return lines;
    }

    private String buttons(Notification n) {
        List<String> texts = new ArrayList<>();
        // Action buttons are listed by title, each quoted and marked with '*' as tappable.
        for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
            texts.add("\"" + action.title + "\"*");
        }
        // Then come the texts and tappable ids from the custom layout, if there is one.
        View views = views(n);
        if (views != null) {
            texts(views, texts);
        }
        // Nothing is appended when there are neither actions nor layout texts.
        return texts.isEmpty() ? "" : " views=" + String.join(" ", texts);
    }

    /** Hands an intent to the app as the system would: an activity start, a broadcast or a service start. */
    public String intent(String kind, Intent intent) {
        // Holds the first part of the returned description; followStarted appends the rest.
        String led;
        // A service is built from the class its component names, so the intent must name one.
        if ("service".equals(kind)) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = Robolectric.buildService(type, intent).create().get();
                if (service instanceof FirebaseMessagingService) {
                    // as Firebase's own receiver hands a message from the system to the service
                    ((FirebaseMessagingService) service).handleIntent(intent);
                } else {
                    // Other services get one start with flags 0 and start id 1.
                    service.onStartCommand(intent, 0, 1);
                }
                idle();
                led = "service " + type.getSimpleName() + " handled " + intent.getAction();
            } catch (ClassNotFoundException e) {
                led = "no service " + intent.getComponent().getClassName();
            }
        } else if ("broadcast".equals(kind)) {
            // Sent through the activity so that receivers registered for the action get it; idle
            // then delivers it.
            activity.sendBroadcast(intent);
            idle();
            led = "broadcast " + intent.getAction() + " delivered";
        } else {
            // Any other kind, such as the tests' "start", is an activity start. An intent for a
            // running activity of that class arrives as a new intent instead of starting another
            // one.
            ActivityController<? extends Activity> running = running(intent);
            if (running != null) {
                running.newIntent(intent);
                idle();
                led = "new intent to " + running.get().getClass().getSimpleName();
            } else {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    // Kept so idle tears it down once it finishes; "(finished)" shows that it
                    // ended itself during setup.
                    Activity built = keep(Robolectric.buildActivity(type, intent).setup()).get();
                    idle();
                    led = "started " + type.getSimpleName() + (built.isFinishing() ? " (finished)" : "");
                } catch (ClassNotFoundException e) {
                    led = "no activity " + intent.getComponent().getClassName();
                }
            }
        }
        // A router link, for example, gives "started WindowRouterActivity (finished); new intent
        // to MainActivity", where the second part comes from the router's own start, replayed by
        // followStarted.
        return led + followStarted();
    }

    /** The activities the app started meanwhile: its own ones run as a start line runs them. */
    String followStarted() {
        String led = "";
        // Drains the shadow application's queue of started activities. Each start of this app is
        // replayed through intent, which may start more, and those are appended in turn.
        for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            // Starts of other packages are only listed, as "it started" followed by the intent.
            boolean own = next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName());
            led += "; " + (own ? intent("start", next) : "it started " + next);
        }
        return led;
    }

    /** The running activity an intent goes to as a new intent: the page's own, or a started one of its class. */
    private ActivityController<? extends Activity> running(Intent intent) {
        // An intent without a component, or one naming the page's own class, goes to the page's
        // activity.
        if (intent.getComponent() == null || intent.getComponent().getClassName().equals(activity.getClass().getName())) {
            return controller;
        }
        return latest(other -> other.getClass().getName().equals(intent.getComponent().getClassName()));
    }

    /** The last started activity that still runs and is the one asked for, or null. */
    private ActivityController<? extends Activity> latest(java.util.function.Predicate<Activity> which) {
        // Searches newest first, skipping activities already finishing.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isFinishing() && which.test(started.get(i).get())) {
                return started.get(i);
            }
        }
        return null;
    }

    /** Ends the activity as the system does once it finishes. */
    public <T extends Activity> ActivityController<T> keep(ActivityController<T> started) {
        // Registers the controller for idle's teardown and lets running and tap find it.
        this.started.add(started);
        return started;
    }

    /** The last started activity of the type that is still running, or null. */
    public <T extends Activity> T running(Class<T> type) {
        // Idles first so activities that just finished are no longer found.
        idle();
        ActivityController<? extends Activity> running = latest(type::isInstance);
        return running == null ? null : type.cast(running.get());
    }

    /**
     * The user taps the notification with the tag: its content, one of its buttons (by title), a
     * view of its custom layout or of the activity it opened (by id), "delete" (swiped away) or
     * "fullscreen" (the system opens its full-screen alert). The PendingIntent is sent as the system sends it.
     */
    public String tap(String tag, String what) throws Exception {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            // String.valueOf lets a notification without a tag be tapped as "null"; only the first
            // notification with the tag is handled.
            if (!String.valueOf(posted.getTag()).equals(tag)) {
                continue;
            }
            Notification n = posted.getNotification();
            // A content tap and a swipe send the notification's own content and delete intents.
            if (what == null || "delete".equals(what)) {
                (what == null ? n.contentIntent : n.deleteIntent).send();
                // A swipe always removes the notification; a content tap removes it only when it
                // was posted with auto-cancel.
                if (what != null || (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
            } else if ("fullscreen".equals(what)) {
                // Sends the full-screen intent and leaves the notification posted.
                n.fullScreenIntent.send();
            } else {
                boolean sent = false;
                for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                    // Every action with that title is sent.
                    if (what.equals(String.valueOf(action.title))) {
                        action.actionIntent.send();
                        sent = true;
                    }
                }
                // The name is looked up as a view id in the app's package.
                int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
                // The layout and the opened activity are searched only when no action matched.
                View views = sent ? null : views(n);
                View button = views == null ? null : views.findViewById(id);
                // else a view of the activity it opened (its full-screen alert)
                ActivityController<? extends Activity> opened = button != null || sent ? null : latest(other -> other.findViewById(id) != null);
                button = opened == null ? button : opened.get().findViewById(id);
                if (button != null) {
                    button.performClick();
                } else if (!sent) {
                    // Neither an action, nor a layout view, nor an opened activity's view matched.
                    return "no button " + what;
                }
            }
            // Runs what the intent or click posted before the started activities are followed.
            idle();
            return "tapped " + tag + (what == null ? "" : " " + what) + followStarted();
        }
        // No active notification has the tag.
        return "no notification " + tag;
    }

    /** The notification's custom layout (the expanded one where it has one), as the system shows it. */
    private View views(Notification n) {
        // The expanded layout wins over the normal one when both are set.
        RemoteViews views = n.bigContentView != null ? n.bigContentView : n.contentView;
        // Inflated in the application's context into a throwaway FrameLayout parent.
        return views == null ? null : views.apply(activity.getApplication(), new FrameLayout(activity.getApplication()));
    }

    /** The texts of the shown views (id="text"), and the ids of the ones a tap reaches. */
    private void texts(View view, List<String> texts) {
        // For View.NO_ID, -1 >>> 24 is 0xff, so only ids whose top byte is 0x7f are looked up as
        // resource entry names.
        String id = view.getId() >>> 24 == 0x7f ? activity.getResources().getResourceEntryName(view.getId()) : null;
        // An invisible view hides its whole subtree too, because the return comes before the
        // recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Listed as name="text", with '*' when the view has a click listener; a text view
            // without a name shows only the quoted text.
            texts.add((id == null ? "" : id + "=") + "\"" + ((TextView) view).getText() + "\"" + (view.hasOnClickListeners() ? "*" : ""));
        } else if (view.hasOnClickListeners() && id != null) {
            texts.add(id + "*");
        }
        // Children are walked depth first, in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
