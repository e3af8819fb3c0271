/*
 * Shows a full-screen dial for one dimmer control opened from a shortcut URI, sends each dial
 * change as a set command, and, when a position state is given, mirrors live values back onto the
 * dial. onCreate validates the URI's mac and a uuid taken from an extra or parsed from the cmd
 * query. It then wires the sender, the dial and, optionally, a LiveMiniserver whose send becomes
 * the sender's transport. User turns and live values both store the latest percent in
 * LastDimmerValues, and live values are dropped for a short window after a turn.
 */
package com.calrovik.kerberos.dimmer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import com.calrovik.kerberos.R
import com.calrovik.kerberos.net.LatestCommandSender
import com.calrovik.kerberos.net.LiveMiniserver
import com.calrovik.kerberos.net.ReturnToShortcuts
import com.calrovik.miniservercommunicator.events.SocketEvent

class DimmerActivity : Activity(), DimmerDialView.Listener, LatestCommandSender.Listener, LiveMiniserver.Listener {
    private lateinit var mac: String
    private lateinit var uuid: String
    private lateinit var range: DimmerRange
    private lateinit var sender: DimmerCommandSender
    private lateinit var dial: DimmerDialView
    private var live: LiveMiniserver? = null
    /**
     * Wall-clock millis of the last dial change; 0 means no turn yet, so live values are accepted
     * from the start.
     */
    private var lastUserChangeAt = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        val queryMac = uri?.getQueryParameter("mac")
        val cmd = uri?.getQueryParameter("cmd")
        // The explicit extra wins; otherwise the uuid is the first segment after jdev/sps/io/ in
        // cmd, e.g. "jdev/sps/io/abc/50" gives "abc".
        val uuid = intent.getStringExtra(EXTRA_UUID) ?: DimmerCommand.controlUuid(cmd)
        val dimmerRange = DimmerRange(
            min = intent.getDoubleExtra(EXTRA_MIN, 0.0),
            max = intent.getDoubleExtra(EXTRA_MAX, 100.0),
            step = intent.getDoubleExtra(EXTRA_STEP, 1.0),
            positionState = intent.getStringExtra(EXTRA_POSITION_STATE),
        )
        // Also rejected when max is not above min, e.g. extras min 100 and max 0.
        if (queryMac == null || uuid == null || dimmerRange.max <= dimmerRange.min) {
            Log.e(TAG, "Not a usable dimmer shortcut: $uri")
            finish()
            return
        }
        range = dimmerRange
        sender = DimmerCommandSender(this, queryMac, uuid).also { it.listener = this }
        dial = DimmerDialView(this).apply {
            title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
            stepPercent = range.percentStep
            listener = this@DimmerActivity
            // The stored last value for this mac and uuid comes first, then the raw value recorded
            // in cmd; with neither, the dial keeps its own default.
            LastDimmerValues.get(context, queryMac, uuid)?.let { percent = it }
                ?: DimmerCommand.recordedRaw(cmd, range)?.let { percent = range.rawToPercent(it) }
        }
        mac = queryMac
        this.uuid = uuid
        setContentView(dial)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        range.positionState?.let { positionUuid ->
            live = LiveMiniserver(this, queryMac, setOf(positionUuid), this).also {
                // Commands then go over the live connection instead of the sender's own transport.
                sender.transport = it::send
                it.start()
            }
        }
    }

    override fun onLiveState(event: SocketEvent) {
        if (event !is SocketEvent.Value) return
        // Example: a turn at t=10000 makes values arriving before t=11500 be dropped.
        if (System.currentTimeMillis() - lastUserChangeAt < IGNORE_LIVE_AFTER_TURN_MS) return
        val percent = range.rawToPercent(event.value)
        dial.percent = percent
        LastDimmerValues.set(this, mac, uuid, percent)
    }

    override fun onDestroy() {
        live?.close()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        dial.requestFocus()
    }

    override fun finish() {
        // Runs on every finish, including the early exit for an unusable shortcut.
        ReturnToShortcuts.from(this)
        super.finish()
    }

    override fun onPercentChanged(percent: Int, fromToggle: Boolean) {
        lastUserChangeAt = System.currentTimeMillis()
        LastDimmerValues.set(this, mac, uuid, percent)
        sender.send(range.percentToRaw(percent))
    }

    override fun onSendStateChanged(sending: Boolean, failed: Boolean) {
        dial.statusIsError = failed
        dial.status = when {
            // Failure takes priority over sending; the status is cleared when neither is set.
            failed -> getString(R.string.wear_os_error_message_not_specific)
            sending -> getString(R.string.command_sending)
            else -> ""
        }
    }

    companion object {
        private const val TAG = "CalrovikWearDimmer"
        private const val EXTRA_TITLE = "dimmer.title"
        private const val EXTRA_MIN = "dimmer.min"
        private const val EXTRA_MAX = "dimmer.max"
        private const val EXTRA_STEP = "dimmer.step"
        private const val EXTRA_UUID = "dimmer.uuid"
        private const val EXTRA_POSITION_STATE = "dimmer.positionState"
        private const val IGNORE_LIVE_AFTER_TURN_MS = 1_500L

        @JvmStatic
        fun createIntent(context: Context, cmdUri: Uri, title: String, range: DimmerRange): Intent =
            Intent(context, DimmerActivity::class.java)
                .setData(cmdUri)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MIN, range.min)
                .putExtra(EXTRA_MAX, range.max)
                .putExtra(EXTRA_STEP, range.step)
                .putExtra(EXTRA_UUID, range.uuid)
                .putExtra(EXTRA_POSITION_STATE, range.positionState)
    }
}
