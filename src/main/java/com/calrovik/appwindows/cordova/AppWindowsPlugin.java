package com.calrovik.appwindows.cordova;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.calrovik.appwindows.android.AppWindowsAndroid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;

import unnamed.MainThreadTask;
import unnamed.ThreadedActions;
import unnamed.WindowHandle;
import unnamed.JsonHelpers;
import unnamed.dy0;
import unnamed.TearOffCallback;
import unnamed.gx0;
import unnamed.TearOffSession;
import unnamed.hy0;
import unnamed.ix;
import unnamed.iy0;
import unnamed.jy0;
import unnamed.AppWindowCoordinator;
import unnamed.mk1;
import unnamed.NamedThreadFactory;
import unnamed.SubscribeCallback;
import unnamed.WebViewHost;
import unnamed.CallbackWrapper;
import unnamed.qn;
import unnamed.CoordinatorQuery;
import unnamed.DispatchMode;
import unnamed.AttachTask;
import unnamed.ws;
import unnamed.xk0;
import unnamed.WindowInfo;

/**
 * The app-window bridge, one instance per WebView: a page loaded in an app window gets one, a page
 * loaded in the main window gets a no-op one that answers every action with not-registered.
 */
public class AppWindowsPlugin extends ix {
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
    public final void r() {
        String id = AppWindowsAndroid.windowIdOf(b_2.a);
        AppWindowCoordinator co = AppWindowsAndroid.coordinatorOrNull();
        // Both lookups must succeed. If either is null, every field stays null and c() answers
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
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(id, (byte) 0));
        tearOff = new TearOffSession(((WebViewHost) a).b.a, co, id);
        WindowInfo info = co.windowInfo(id);
        // When the coordinator has no info for this window, the window starts as hidden.
        visible = info != null && info.visible;
    }

    @Override
    public final boolean c(String action, JSONArray argsArray, final qn callback) {
        String id = windowId;
        AppWindowCoordinator co = coordinator;
        // The fields are read into locals once, so the whole call uses the same pair of values.
        if (id == null || co == null) {
            Map error = new LinkedHashMap<>();
            error.put("code", new iy0("not-registered"));
            error.put("message", new iy0("this web view is not an app window"));
            LinkedHashMap errorCopy = new LinkedHashMap<>(error);
            String errorJson = new hy0(errorCopy).a();
            callback.d(new mk1(10, errorJson));
            // Returning true marks the action as handled even though it failed.
            return true;
        }

        // Normalize to one JSON array string.
        String args = argsArray.toString();

        // Each outcome goes out through this wrapper around the callback.
        final CallbackWrapper emit = new CallbackWrapper(callback, (byte) 0);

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
                jy0 parsed;
                try {
                    xk0 parser = new xk0(args);
                    parser.e();
                    parsed = parser.d(0);
                    parser.e();
                    // The whole string must parse. Trailing content or malformed JSON leaves
                    // parsed null, so the target and options are null and dpr falls back. For
                    // example, "dpr": 0 on a density of 2.75 gives 2.75.
                    if (parser.c != args.length()) {
                        parser.a("unexpected trailing content");
                        throw null;
                    }
                } catch (gx0 malformed) {
                    parsed = null;
                }
                ArrayList items = parsed instanceof dy0 ? ((dy0) parsed).a : null;
                String target = JsonHelpers.stringOrNull(items != null ? (jy0) ws.p0(0, items) : null);
                hy0 options = JsonHelpers.objectOrNull(items != null ? (jy0) ws.p0(2, items) : null);
                Double dpr = JsonHelpers.doubleOrNull(options != null ? options.b("dpr") : null);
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
    public final void q() {
        visible = false;
    }

    @Override
    public final void p() {
        visible = true;
        // The flag is cleared before closing, so a later resume does not close the window a second
        // time.
        if (resetPending) {
            resetPending = false;
            closeWindow(b_2.a);
        }
    }

    /**
     * The first reset is the startup one and is skipped; every later one resets the page timeline
     * in the coordinator.
     */
    @Override
    public final void n() {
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
    public final void h() {
        // Releases the tear-off session and stops the window's serial thread.
        TearOffSession session = tearOff;
        // The field is cleared before dispose, so a later h() or l() that reads it finds null and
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
    public final boolean l(WebView view, RenderProcessGoneDetail detail) {
        AppWindowCoordinator co = coordinator;
        // Returning false leaves a crash in some other web view to whoever else handles it.
        if (co == null || view == null || view != ((WebViewHost) a).b.a) {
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
            closeWindow(b_2.a);
        } else {
            // A hidden window is not closed now. p() closes it on the next resume.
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
        new Handler(Looper.getMainLooper()).post(new MainThreadTask(handle, (byte) 3));
    }

}
