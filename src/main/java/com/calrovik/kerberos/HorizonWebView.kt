package com.calrovik.kerberos

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.calrovik.redshift.isHorizonDevice
import org.apache.cordova.engine.SystemWebView

/**
 * Keeps this view reporting VISIBLE to Chromium on Horizon devices, so JS and communication
 * survive the device lock. The platform visibility entry points are overridden directly;
 * the WebView's pause/resume lifecycle is left untouched.
 */
class HorizonWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SystemWebView(context, attrs) {

    companion object {
        private val TAG = "HorizonWebView"
        /**
         * Null until the first check, then shared by every instance in the process.
         */
        private var isHorizonCached: Boolean? = null
    }

    /** Resolved once and cached for all instances; falls back to false if the check fails. */
    private fun keepVisibleToChromium(): Boolean {
        isHorizonCached?.let { return it }
        // Any exception from the device check counts as not Horizon, and that answer is cached
        // too.
        val result = runCatching { context.isHorizonDevice() }.getOrDefault(false)
        isHorizonCached = result
        Log.i(TAG, "isHorizonDevice=$result")
        return result
    }

    /**
     * On Horizon, a non-VISIBLE window visibility change is passed on to Chromium as View.VISIBLE.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        if (visibility != View.VISIBLE && keepVisibleToChromium()) {
            Log.i(TAG, "Suppressing window visibility change to $visibility — keeping page visible so JS/comm survive the lock")
            super.onWindowVisibilityChanged(View.VISIBLE)
        } else {
            super.onWindowVisibilityChanged(visibility)
        }
    }

    /**
     * Same substitution for visibility changes of this view or an ancestor.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility != View.VISIBLE && keepVisibleToChromium()) {
            super.onVisibilityChanged(changedView, View.VISIBLE)
        } else {
            super.onVisibilityChanged(changedView, visibility)
        }
    }

    /**
     * Short-circuits: the device check only runs when the view is aggregated as not visible.
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible || keepVisibleToChromium())
    }
}
