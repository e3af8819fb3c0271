package com.calrovik.kerberos.pushnotification.fullscreen

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock

import androidx.core.app.NotificationCompat

/**
 * The full-screen-intent wiring for the urgent push kinds (see [AlertKind]).
 *
 * A notification carrying a full-screen intent lets the OS launch [FullScreenAlertActivity] over the lock screen.
 * The intent carries the kind and the original push bundle, so the activity re-derives exactly what was notified.
 */
object FullScreenAlert {

    /** The fixed intent key for the [AlertKind] name. */
    const val EXTRA_ALERT_KIND: String = "fullScreenAlertKind"

    /** The fixed intent key for the original push payload bundle. */
    const val EXTRA_PUSH_BUNDLE: String = "pushBundle"

    /** The fixed intent key for the elapsed-realtime mark at which the alert intent was built. */
    const val EXTRA_POSTED_AT: String = "fullScreenAlertPostedAt"

    /**
     * Attaches the full-screen wake to [builder] for an urgent [kind]: the matching category plus the full-screen
     * intent. The caller still supplies the normal notification (channel, title, text); this adds only the alert
     * wiring.
     */
    fun applyTo(builder: NotificationCompat.Builder, context: Context, kind: AlertKind, pushBundle: Bundle, requestCode: Int) {
        // The true flag marks the full-screen intent as high priority. The category comes from the
        // kind, so an ALARM push is always posted as CATEGORY_ALARM.
        builder.setCategory(kind.notificationCategory).setFullScreenIntent(pendingIntentFor(context, kind, pushBundle, requestCode), true)
    }

    /**
     * The full-screen-intent [PendingIntent] for [kind] under [requestCode]; [PendingIntent.FLAG_UPDATE_CURRENT]
     * keeps the extras of an existing PendingIntent with the same request code fresh.
     */
    fun pendingIntentFor(context: Context, kind: AlertKind, pushBundle: Bundle, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(
            context,
            requestCode,
            intentFor(context, kind, pushBundle),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

    /**
     * Each call stamps a new posted-at mark. With FLAG_UPDATE_CURRENT, reposting under the same
     * request code refreshes that mark.
     */
    private fun intentFor(context: Context, kind: AlertKind, pushBundle: Bundle): Intent =
        Intent(context, FullScreenAlertActivity::class.java).apply {
            // NEW_TASK lets the activity start from a non-activity context. CLEAR_TOP reuses an
            // existing alert activity instead of stacking a second one.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Stores the enum name, so renaming a constant changes what gets written.
            putExtra(EXTRA_ALERT_KIND, kind.name)
            putExtra(EXTRA_PUSH_BUNDLE, pushBundle)
            // elapsedRealtime is monotonic, so an age computed from it is unaffected by wall-clock
            // changes.
            putExtra(EXTRA_POSTED_AT, SystemClock.elapsedRealtime())
        }
}
