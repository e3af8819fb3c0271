package com.calrovik.kerberos.core.systembars

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Controls status/navigation-bar visibility on Android.
 *
 * In sticky mode (default) the bars are hidden using `BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE`
 * and the window insets are passed through unchanged. In non-sticky mode the bars are hidden
 * using `BEHAVIOR_DEFAULT`, hidden again whenever they become visible, and their insets are
 * consumed.
 */
class SystemBarsController(private val activity: Activity) {

    private var sticky: Boolean = true
    private var listenersInstalled = false

    fun hideSystemBars(sticky: Boolean) {
        // Stored before applyHidden, because both it and the listeners read the current mode at
        // call time.
        this.sticky = sticky
        val window = activity.window
        // This flag would keep the bars showing, so it is cleared before hiding.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        // Content now draws behind the bars, so inset handling is left to the listener below.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        applyHidden()
        installListeners()
    }

    private fun applyHidden() {
        val window = activity.window
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // sticky → bars show transiently on swipe; non-sticky → BEHAVIOR_DEFAULT.
        controller.systemBarsBehavior = if (sticky) {
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
        }
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun installListeners() {
        // Listeners are added only once; later calls just change the mode they read.
        if (listenersInstalled) return
        listenersInstalled = true

        // Re-apply hide whenever the window regains focus.
        activity.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) applyHidden()
        }

        // In non-sticky mode, hide the bars again once they become visible and consume the
        // status/nav bar insets so the content does not inherit the bar height. Sticky mode
        // passes the insets through unchanged.
        val contentView: View = activity.requireViewById<View>(android.R.id.content)
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, windowInsets ->
            val barsVisible = windowInsets.isVisible(WindowInsetsCompat.Type.statusBars()) ||
                    windowInsets.isVisible(WindowInsetsCompat.Type.navigationBars())
            if (!sticky && barsVisible) {
                applyHidden()
            }
            if (sticky) {
                windowInsets
            } else {
                // Only status and navigation bar insets are zeroed; other types such as IME pass
                // through.
                WindowInsetsCompat.Builder(windowInsets)
                    .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.NONE)
                    .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.NONE)
                    .build()
            }
        }
    }
}
