package com.calrovik.appwindows.cordova;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.calrovik.appwindows.android.AppWindowsAndroid;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;

import com.calrovik.appwindows.core.MainThreadTask;
import com.calrovik.appwindows.core.ThreadedActions;
import com.calrovik.appwindows.core.WindowHandle;
import com.calrovik.appwindows.core.JsonHelpers;
import com.calrovik.appwindows.core.TearOffCallback;
import com.calrovik.appwindows.core.TearOffSession;
import com.calrovik.appwindows.core.AppWindowCoordinator;
import com.calrovik.appwindows.core.NamedThreadFactory;
import com.calrovik.appwindows.core.SubscribeCallback;
import com.calrovik.appwindows.core.CallbackWrapper;
import com.calrovik.appwindows.core.CoordinatorQuery;
import com.calrovik.appwindows.core.DispatchMode;
import com.calrovik.appwindows.core.AttachTask;
import com.calrovik.appwindows.core.WindowInfo;

import kotlin.collections.CollectionsKt;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

/**
 * The app-window bridge, one instance per WebView: a page loaded in an app window gets one, a page
 * loaded in the main window gets a no-op one that answers every action with not-registered.
 */
public class AppWindowsPlugin extends CordovaPlugin {
    /**
     * Log tag shared by every instance, whether it is an app window or the no-op one.
     */
    private static final String TAG = "AppWindowsPlugin";

    /** Subscription address of this page; null for the no-op instance of a non-app-window page. */
    public String windowId;
    public AppWindowCoordinator coordinator;
    /** Serial thread of this window for the actions in {@link ThreadedActions}; null for the no-op instance. */
    public ExecutorService executor;
    /** The tear-off peer of this window's web view; null for the no-op instance and once released. */
    public volatile TearOffSession tearOff;

    /** True once the page effectively started (the first reset is the startup one). */
    public boolean startupDone;

    /** True while this window is the visible one. */
    public boolean visible;
    /** Set while hidden when a renderer death reset the page; drained on resume. */
    public boolean resetPending;

    @Override
    public final void pluginInitialize() {
        String id = AppWindowsAndroid.windowIdOf(cordova.getActivity());
        AppWindowCoordinator co = AppWindowsAndroid.coordinatorOrNull();
        // Both lookups must succeed. If either is null, every field stays null and execute() answers
        // not-registered.
        if (id == null || co == null) {
            // Not an app window: this instance stays registered as a no-op.
            Log.i(TAG, "not an app window: every action answers not-registered");
            return;
        }
        windowId = id;
        coordinator = co;
        // A single thread runs the ThreadedActions tasks one at a time, in the order they were
        // submitted.
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(id));
        tearOff = new TearOffSession((WebView) webView.getView(), co, id);
        WindowInfo info = co.windowInfo(id);
        // When the coordinator has no info for this window, the window starts as hidden.
        visible = info != null && info.visible;
    }

    @Override
    public final boolean execute(String action, JSONArray argsArray, final CallbackContext callback) {
        String id = windowId;
        AppWindowCoordinator co = coordinator;
        // The fields are read into locals once, so the whole call uses the same pair of values.
        if (id == null || co == null) {
            Map error = new LinkedHashMap<>();
            error.put("code", JsonElementKt.JsonPrimitive("not-registered"));
            error.put("message", JsonElementKt.JsonPrimitive("this web view is not an app window"));
            LinkedHashMap errorCopy = new LinkedHashMap<>(error);
            String errorJson = new JsonObject(errorCopy).toString();
            callback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, errorJson));
            // Returning true marks the action as handled even though it failed.
            return true;
        }

        // Normalize to one JSON array string.
        String args = argsArray.toString();

        // Each outcome goes out through this wrapper around the callback.
        final CallbackWrapper emit = new CallbackWrapper(callback);

        if ("subscribe".equals(action)) {
            // Subscriptions are attached through the coordinator with their own callback.
            co.dispatch("attach", DispatchMode.DEFAULT,
                new AttachTask(co, id, new SubscribeCallback(callback), (byte) 1));
            return true;
        }

        if ("tearOffStart".equals(action)) {
            TearOffSession session = tearOff;
            if (session != null) {
                // The device pixel ratio comes from the "dpr" option of the third argument; a
                // missing or non-positive one falls back to the display density.
                JsonElement parsed;
                try {
                    // The whole string must parse. Trailing content or malformed JSON leaves
                    // parsed null, so the target and options are null and dpr falls back. For
                    // example, "dpr": 0 on a density of 2.75 gives 2.75.
                    parsed = Json.Default.parseToJsonElement(args);
                } catch (SerializationException malformed) {
                    parsed = null;
                }
                JsonArray items = parsed instanceof JsonArray ? (JsonArray) parsed : null;
                String target = JsonHelpers.stringOrNull(items != null ? CollectionsKt.getOrNull(items, 0) : null);
                JsonObject options = JsonHelpers.objectOrNull(items != null ? CollectionsKt.getOrNull(items, 2) : null);
                Double dpr = JsonHelpers.doubleOrNull(options != null ? options.get("dpr") : null);
                double devicePixelRatio = dpr != null && dpr > 0.0
                    ? dpr
                    : session.webView.getResources().getDisplayMetrics().density;
                session.coordinator.request(
                    session.windowId,
                    "tearOffStart",
                    args,
                    new TearOffCallback(devicePixelRatio, emit, session, target)
                );
                return true;
            }
            // Once the session has been released, tearOffStart goes to the coordinator like any
            // other action, with no pixel ratio.
            co.request(id, action, args, emit);
            return true;
        }

        // The actions in ThreadedActions run on the window's own serial thread, in order; the
        // rest, and any task the executor rejects, run right here.
        Runnable task = () -> co.request(id, action, args, emit);
        if (ThreadedActions.ACTIONS.contains(action)) {
            try {
                executor.execute(task);
            } catch (RejectedExecutionException rejected) {
                task.run();
            }
        } else {
            task.run();
        }
        return true;
    }

    @Override
    public final void onPause(boolean multitasking) {
        visible = false;
    }

    @Override
    public final void onResume(boolean multitasking) {
        visible = true;
        // The flag is cleared before closing, so a later resume does not close the window a second
        // time.
        if (resetPending) {
            resetPending = false;
            closeWindow((WindowHandle) cordova.getActivity());
        }
    }

    /**
     * The first reset is the startup one and is skipped; every later one resets the page timeline
     * in the coordinator.
     */
    @Override
    public final void onReset() {
        if (coordinator == null) {
            return;
        }
        // The no-op instance returns above, so it never consumes the startup reset.
        if (!startupDone) {
            startupDone = true;
            return;
        }
        String id = windowId;
        coordinator.dispatch("pageReset", DispatchMode.DEFAULT, new CoordinatorQuery(coordinator, id, (byte) 5));
    }

    @Override
    public final void onDestroy() {
        // Releases the tear-off session and stops the window's serial thread.
        TearOffSession session = tearOff;
        // The field is cleared before dispose, so a later onDestroy() or onRenderProcessGone() that reads it finds null and
        // skips the dispose.
        tearOff = null;
        if (session != null) {
            session.dispose();
        }
        ExecutorService e = executor;
        if (e != null) {
            e.shutdown();
        }
    }

    /**
     * The render process serving this window died: the page timeline is reset, the tear-off
     * session released and the dead web view destroyed. A visible window is closed at once, a
     * hidden one on its next resume.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        AppWindowCoordinator co = coordinator;
        // Returning false leaves a crash in some other web view to whoever else handles it.
        if (co == null || view == null || view != webView.getView()) {
            return false; // not this window's web view
        }
        String id = windowId;
        Log.w(TAG, "renderer gone for window " + id
            + (detail != null && detail.didCrash() ? " (crashed)" : " (killed)"));
        // The page timeline is reset before the view is torn down.
        co.dispatch("pageReset", DispatchMode.DEFAULT, new CoordinatorQuery(co, id, (byte) 5));
        TearOffSession session = tearOff;
        tearOff = null;
        if (session != null) {
            session.dispose();
        }
        ViewParent parent = view.getParent();
        // The view is detached from its parent before destroy().
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        view.destroy();
        if (visible) {
            closeWindow((WindowHandle) cordova.getActivity());
        } else {
            // A hidden window is not closed now. onResume() closes it on the next resume.
            resetPending = true;
        }
        return true;
    }

    // ── Helpers ────────────────────────────────────────────────────────────────────────────────────

    /**
     * Closes the window through its activity's {@link WindowHandle}, posted to the main looper.
     */
    private void closeWindow(WindowHandle handle) {
        // Posting to the main looper makes the close run on the main thread, whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new MainThreadTask(handle));
    }

}
