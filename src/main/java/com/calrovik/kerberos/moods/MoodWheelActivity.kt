package com.calrovik.kerberos.moods

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import com.calrovik.kerberos.R
import com.calrovik.kerberos.net.LatestCommandSender
import com.calrovik.kerberos.net.LiveMiniserver
import com.calrovik.kerberos.net.ReturnToShortcuts
import com.calrovik.miniservercommunicator.events.SocketEvent
import kotlin.jvm.JvmStatic

/**
 * The mood wheel itself, launched from the watch shortcut.
 *
 * Once the wheel settles on an option the mood is sent; there is no separate "apply" step. Sending
 * goes through [LatestCommandSender].
 *
 * When the shortcut names the mood list and active mood states, the wheel listens to them while it
 * is open (see [LiveMiniserver]), so what it shows, and what a centre tap returns to, follows the
 * reported state. The moods from the shortcut, or the last one this watch set, are the fallback
 * until those reports arrive.
 */
class MoodWheelActivity : Activity(), MoodWheelView.Listener, LatestCommandSender.Listener,
    LiveMiniserver.Listener {

    private val main = Handler(Looper.getMainLooper())

    private lateinit var wheel: MoodWheelView
    private lateinit var sender: LatestCommandSender
    private lateinit var uuid: String
    private lateinit var mac: String
    private var live: LiveMiniserver? = null
    private var activeMoodsState: String? = null
    private var moodListState: String? = null

    /** The moods in wheel order. */
    private var moods: List<Mood> = emptyList()

    /** The last mood reported or set as on (anything but off), kept aside for a centre tap. */
    private var lastOnMood: Int? = null

    /**
     * Set once the wheel has been turned or tapped; after that live reports no longer move the
     * selection.
     */
    private var turned = false

    /** True while a selection is waiting out its settling delay. */
    private var applyPending = false

    private val applySelection = Runnable {
        applyPending = false
        apply(wheel.selected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val cmdUri = intent.data
        val m = cmdUri?.getQueryParameter("mac")
        val u = intent.getStringExtra(EXTRA_UUID)
        val ids = intent.getIntArrayExtra(EXTRA_IDS)
        val names = intent.getStringArrayExtra(EXTRA_NAMES)
        // Ids and names are paired by index, so their sizes must match, and an empty list leaves
        // nothing to show.
        if (m == null || u == null || ids == null || names == null || ids.size != names.size ||
            ids.isEmpty()
        ) {
            Log.e(TAG, "Not a usable mood shortcut")
            finish()
            return
        }
        uuid = u
        mac = m

        // Prefer the mood this watch last set, if that is newer than the last sync; otherwise use
        // what the shortcut reported as active.
        val fromIcon = intent.getIntArrayExtra(EXTRA_ACTIVE)?.toList() ?: emptyList()
        val active = LastMoods.newerThanSync(this, m, u)?.let { listOf(it) } ?: fromIcon

        activeMoodsState = intent.getStringExtra(EXTRA_ACTIVE_STATE)
        moodListState = intent.getStringExtra(EXTRA_LIST_STATE)

        moods = ids.indices.map { Mood(ids[it], names[it]) }
        val wheelActive = MoodWheel(u, moods, active)
        moods = wheelActive.ordered
        // The off mood is skipped; if only off is active, a centre tap has no last mood.
        lastOnMood = active.firstOrNull { it != OFF_MOOD_ID }

        sender = LatestCommandSender(this, m).apply { listener = this@MoodWheelActivity }

        wheel = MoodWheelView(this).apply {
            title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
            this.moods = this@MoodWheelActivity.moods
            activeIds = active.toSet()
            // The start index is selected before the listener is set, so it cannot count as a turn
            // or start the settling timer.
            select(wheelActive.startIndex)
            listener = this@MoodWheelActivity
        }
        setContentView(wheel)

        // Keep the screen on while the wheel is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Listen to the mood states live while the wheel is open, and send over the same
        // connection. It is closed when the wheel is destroyed.
        val methods = listOfNotNull(activeMoodsState, moodListState).toSet()
        // Without any state to listen to there is no live connection, and the sender's transport
        // is left unchanged.
        if (methods.isNotEmpty()) {
            live = LiveMiniserver(this, m, methods, this).also {
                // The sender's transport is switched to the live connection before it starts.
                sender.transport = it::send
                it.start()
            }
        }
    }

    override fun onLiveState(event: SocketEvent) {
        if (event !is SocketEvent.Text) return

        // Match the reported state against the two states this wheel listens to; anything else
        // is ignored.
        when (event.uuid.lowercase()) {
            // State uuids are compared without regard to case. If both states have the same uuid,
            // only the list branch runs.
            moodListState?.lowercase() -> MoodWheel.parseMoodList(event.text)?.let(::onLiveMoodList)
            activeMoodsState?.lowercase() -> MoodWheel.parseActive(event.text)?.let(::onLiveActive)
        }
    }

    private fun onLiveActive(active: List<Int>) {
        wheel.activeIds = active.toSet()
        // A report of only the off mood leaves the last mood on unchanged.
        active.firstOrNull { it != OFF_MOOD_ID }?.let { lastOnMood = it }

        // Only before the wheel has been touched: after that a late report must not move the
        // selection.
        if (!turned) {
            // Selects the first mood, in wheel order, that the report marks active; with none
            // active the selection stays.
            val i = moods.indexOfFirst { it.id in active }
            if (i >= 0) wheel.select(i)
        }
    }

    private fun onLiveMoodList(list: List<Mood>) {
        // Keep the selected mood selected, wherever it now is.
        val held = moods.getOrNull(wheel.selected)?.id
        // The active list is empty because only the ordering is used here; active marks come from
        // the active-state reports.
        moods = MoodWheel(uuid, list, emptyList()).ordered
        wheel.moods = moods
        // If the held mood is no longer in the list, or nothing was selected, the selection falls
        // back to the first mood.
        wheel.select(moods.indexOfFirst { it.id == held }.coerceAtLeast(0))
    }

    override fun onResume() {
        super.onResume()
        wheel.requestFocus()
    }

    override fun finish() {
        // Hand back to the shortcut list.
        ReturnToShortcuts.from(this)
        // This also runs on the early finish in onCreate, so a bad shortcut still returns to the
        // list.
        super.finish()
    }

    // region Listener

    override fun onSelectionChanged(index: Int) {
        turned = true
        // Restarting the timer on each move makes the selection wait for the wheel to settle, so
        // apply fires once, at rest.
        main.removeCallbacks(applySelection)
        main.postDelayed(applySelection, APPLY_AFTER_MS)
        // Tracked so that onDestroy can send a selection whose timer never fired.
        applyPending = true
    }

    override fun onCentreTap(index: Int) {
        // Selects the mood the centre offers and sends that, rather than the one under the hand.
        main.removeCallbacks(applySelection)
        // The centre tap sends at once, so the settle timer is cancelled and the turned selection
        // is not sent after it.
        applyPending = false
        turned = true
        // With no centre target, the mood under the hand is sent.
        val target = MoodWheel.centreTapTarget(moods, index, lastOnMood) ?: index
        wheel.select(target)
        apply(target)
    }

    private fun apply(index: Int) {
        // An index outside the list, such as -1 from an empty wheel, sends nothing.
        val mood = moods.getOrNull(index) ?: return
        wheel.activeIds = setOf(mood.id)
        if (mood.id != OFF_MOOD_ID) lastOnMood = mood.id
        // Stored per mac and uuid so that the next launch can prefer it over an older sync.
        LastMoods.set(this, mac, uuid, mood.id)
        sender.sendAgain(MoodWheel.changeToCommand(uuid, mood.id))
    }

    // endregion

    override fun onSendStateChanged(sending: Boolean, failed: Boolean) {
        wheel.statusIsError = failed
        wheel.status =
            when {
                // A failure shows even while sending; when neither flag is set, the empty text
                // clears the status.
                failed -> getString(R.string.wear_os_error_message_not_specific)
                sending -> getString(R.string.command_sending)
                else -> ""
            }
    }

    override fun onDestroy() {
        live?.close()
        main.removeCallbacksAndMessages(null)
        // Anything waiting out the settling delay is sent now rather than dropped.
        if (applyPending) {
            applyPending = false
            apply(wheel.selected)
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "CalrovikWearMoods"

        /** How long the wheel must be still before the selection is sent. */
        private const val APPLY_AFTER_MS = 500L

        /** The id of the "off" mood, which never counts as the last mood on. */
        private const val OFF_MOOD_ID = 778

        private const val EXTRA_TITLE = "moods.title"
        private const val EXTRA_UUID = "moods.uuid"
        private const val EXTRA_IDS = "moods.ids"
        private const val EXTRA_NAMES = "moods.names"
        private const val EXTRA_ACTIVE = "moods.active"
        private const val EXTRA_ACTIVE_STATE = "moods.activeState"
        private const val EXTRA_LIST_STATE = "moods.listState"

        /** The shape crossing the process boundary is primitives, not a parcelable class. */
        @JvmStatic
        fun createIntent(context: Context, cmdUri: Uri, title: String, wheel: MoodWheel): Intent =
            android.content.Intent(context, MoodWheelActivity::class.java)
                .setData(cmdUri)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_UUID, wheel.uuid)
                .putExtra(EXTRA_IDS, wheel.moods.map { it.id }.toIntArray())
                .putExtra(EXTRA_NAMES, wheel.moods.map { it.name }.toTypedArray())
                .putExtra(EXTRA_ACTIVE, wheel.active.toIntArray())
                .putExtra(EXTRA_ACTIVE_STATE, wheel.activeMoodsState)
                .putExtra(EXTRA_LIST_STATE, wheel.moodListState)
    }
}
