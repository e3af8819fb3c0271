package com.calrovik.kerberos.net

import android.content.Context

import com.calrovik.kerberos.WearCommandSender

/**
 * Strict send-latest command coalescer.
 *
 * Semantics:
 * - while the current command is in flight, keep only the LATEST requested value pending
 * - older pending values are overwritten and never sent
 * - never queue more than one pending command
 * - when the current attempt finishes, send the latest pending value only if it differs from
 *   the last successfully sent value, or if a resend was requested for it. After a failed
 *   attempt the pending value is always sent.
 */
class LatestCommandSender(context: Context, private val mac: String) {

    fun interface Listener {
        /** Called whenever the sending/in-flight state changes. failed=true means the last send
         *  failed (a later request for the same value is then not skipped as a duplicate). */
        fun onSendStateChanged(sending: Boolean, failed: Boolean)
    }

    private val appContext: Context = context.applicationContext

    var listener: Listener? = null

    /** Injectable transport. Default: WearCommandSender.sendStored for this device. */
    var transport: (String, (Boolean) -> Unit) -> Unit = { cmd, done ->
        WearCommandSender.sendStored(appContext, mac, cmd) { failure -> done(failure == null) }
    }

    private var inFlight = false
    private var pending: String? = null
    private var resendPending = false
    private var lastSent: String? = null

    /** Send [cmd] now if idle, otherwise make it the single pending latest value. */
    fun send(cmd: String) {
        if (inFlight) {
            pending = cmd  // overwrite: only this newest value will be sent later
            // A plain send after a sendAgain replaces both the value and the resend request.
            resendPending = false
            return
        }
        // A skipped duplicate triggers no listener callback.
        if (cmd == lastSent) return  // duplicate of the last-sent value: skip
        inFlight = true
        lastSent = cmd
        listener?.onSendStateChanged(sending = true, failed = false)
        // inFlight is cleared before the chained send(next), so that call starts a new attempt
        // instead of becoming pending again. On a chained send the listener reports sending=true
        // again without reporting idle in between.
        transport(cmd) { ok ->
            inFlight = false
            if (!ok) lastSent = null  // allow the same value to be sent again later
            val next = pending
            val forceResend = resendPending
            // Pending state is cleared before send(next) runs, so that call starts from an empty
            // slot.
            pending = null
            resendPending = false
            // For example, "a" is in flight, then send("b") and send("a") leave "a" pending.
            // Success skips it, and the listener then reports idle.
            if (next != null && (forceResend || next != lastSent)) {
                // This stops the duplicate check in send() from dropping the forced resend.
                if (forceResend) lastSent = null
                send(next)
            } else {
                listener?.onSendStateChanged(sending = false, failed = !ok)
            }
        }
    }

    /** Re-send immediately (or as the newest pending value) even if it equals the last-sent
     *  value. */
    fun sendAgain(cmd: String) {
        if (inFlight) {
            pending = cmd
            resendPending = true
            return
        }
        lastSent = null  // ensure it is not suppressed as a duplicate
        send(cmd)
    }
}
