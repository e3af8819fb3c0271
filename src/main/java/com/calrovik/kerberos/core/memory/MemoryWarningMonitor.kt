/*
 * Turns low-memory signals into a `calrovik-core.memoryWarning` window event in the WebView. Two
 * sources feed fireWarning: the application's ComponentCallbacks2, registered in start and removed
 * in stop, and a main-looper poll of ActivityManager.MemoryInfo every 10 seconds. pausePolling and
 * resumePolling toggle only the poll through the shared polling flag, so trim callbacks keep
 * arriving while paused. One 30-second cooldown in fireWarning is shared by all sources, so at
 * most one event reaches JS per window.
 */
package com.calrovik.kerberos.core.memory

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaWebView
import org.apache.cordova.LOG
import org.json.JSONObject

/**
 * Watches for low-memory conditions and fires `calrovik-core.memoryWarning` JS events
 * to the WebView.
 *
 * Sources: ComponentCallbacks2 (onTrimMemory / onLowMemory) + periodic ActivityManager poll
 */
class MemoryWarningMonitor(
    private val cordova: CordovaInterface,
    private val webView: CordovaWebView
) {

    companion object {
        private const val TAG = "MemoryWarningMonitor"
        private const val EVENT_NAME = "calrovik-core.memoryWarning"
        private const val POLL_INTERVAL_MS = 10_000L
        private const val PRE_WARN_FACTOR = 1.5
        private const val COOLDOWN_MS = 30_000L
        private const val BYTES_PER_MB = 1024L * 1024L
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Time of the last fired warning on the elapsedRealtime clock, read and written by every
     * source for the shared cooldown.
     */
    private var lastWarningAt = 0L
    private var polling = false

    fun start() {
        cordova.activity.application
            .registerComponentCallbacks(componentCallbacks)
        resumePolling()
    }

    /** Starts (or restarts) the memory poll loop. Idempotent. */
    fun resumePolling() {
        // Prevents posting a second copy of pollRunnable, which would double the poll rate.
        if (polling) return
        polling = true
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS)
    }

    /** Stops the poll loop but keeps onTrimMemory callbacks registered. */
    fun pausePolling() {
        // pollRunnable also checks this flag, so a run that starts after it is cleared returns
        // without rescheduling.
        polling = false
        handler.removeCallbacks(pollRunnable)
    }

    fun stop() {
        pausePolling()
        cordova.activity.application
            .unregisterComponentCallbacks(componentCallbacks)
    }

    // -------------------------------------------------------------------------

    private val componentCallbacks = object : ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: Configuration) {}
        // This callback carries no level, so it reports the fixed level 80.
        override fun onLowMemory() = fireWarning("onLowMemory", level = 80)
        override fun onTrimMemory(level: Int) {
            // TRIM_MEMORY_UI_HIDDEN ranks above TRIM_MEMORY_RUNNING_LOW but only marks the UI
            // going to the background, so it is excluded from the warning range.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW &&
                level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
            ) {
                fireWarning("onTrimMemory", level = level)
            }
        }
    }

    private val pollRunnable = object : Runnable {
        override fun run() {
            if (!polling) return
            checkMemoryInfo()
            // Reschedules itself after each check, so the loop runs until pausePolling clears the
            // flag.
            handler.postDelayed(this, POLL_INTERVAL_MS)
        }
    }

    private fun checkMemoryInfo() {
        val am = cordova.activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        // Warns before the system's own low-memory point: with a 200 MB threshold, availMem of 300
        // MB or less triggers.
        if (info.lowMemory || info.availMem <= info.threshold * PRE_WARN_FACTOR) {
            fireWarning("memoryInfoPoll", level = -1, memoryInfo = info)
        }
    }

    private fun fireWarning(
        source: String,
        level: Int,
        memoryInfo: ActivityManager.MemoryInfo? = null
    ) {
        val now = SystemClock.elapsedRealtime()
        // Drops any warning within 30 seconds of the last one, whatever its source, so a burst of
        // trim callbacks and polls yields a single event.
        if (now - lastWarningAt < COOLDOWN_MS) return
        lastWarningAt = now

        val payload = JSONObject().apply {
            put("source", source)
            put("level", level)
            memoryInfo?.let {
                // Integer division floors to whole megabytes, e.g. 1,610,612,736 bytes gives 1536.
                put("availableMB", it.availMem / BYTES_PER_MB)
                put("thresholdMB", it.threshold / BYTES_PER_MB)
            }
        }

        LOG.w(TAG, "memory warning: $payload")

        // The JSONObject's string form is embedded as a JS object literal; the window.cordova
        // guard makes the script do nothing before cordova is loaded.
        val js = "window.cordova && cordova.fireWindowEvent('$EVENT_NAME', $payload);"
        cordova.activity.runOnUiThread {
            webView.engine.evaluateJavascript(js, null)
        }
    }
}
