package com.calrovik.kmpnfcplugin.shared

/**
 * Tracks which window owns the single NFC foreground-dispatch slot. The platform behavior is
 * supplied through the closures.
 *
 * Invariants:
 *  - at most one owner at any time;
 *  - a window that is not resumed never claims;
 *  - a failed [claim] tries the previous owner again, then hands off to any other eligible window;
 *  - [release] is ignored for non-owners.
 */
class ForegroundDispatchSlot<W : Any>(
    private val isResumed: (W) -> Boolean,
    private val hasSession: (W) -> Boolean,
    private val enable: (W) -> Boolean,
    private val clear: (W) -> Unit,
) {
    private var owner: W? = null
    private val lock = Any()
    /**
     * Windows are compared by identity (===), so two distinct windows that are equal are both
     * tracked.
     */
    private val windows = mutableListOf<W>()

    /** The current foreground-dispatch owner, or null. */
    val currentOwner: W? get() = synchronized(lock) { owner }

    fun add(window: W) = synchronized(lock) {
        if (windows.none { it === window }) windows += window
        Unit
    }

    fun remove(window: W) = synchronized(lock) {
        windows.removeAll { it === window }
        // Removing the owner neither calls clear nor hands the slot off.
        if (owner === window) owner = null
        Unit
    }

    /** [window] asks for the foreground-dispatch slot, taking it from the current owner. */
    fun claim(window: W) = synchronized(lock) {
        if (!isResumed(window)) return@synchronized // only a resumed window may claim
        // The old owner is cleared before enabling the new one, so two owners never coexist. If
        // window already owned the slot, it is cleared and enabled again.
        val stale = owner; owner = null         // drop the current owner
        if (stale != null) clear(stale)
        if (tryEnable(window)) return@synchronized
        // Enabling failed: try the previous owner again, otherwise hand off to another window.
        val handoff = stale?.takeIf { it !== window }
        // handOff skips window and the previous owner, since both were already tried.
        if (handoff == null || !isEligible(handoff) || !tryEnable(handoff)) handOff(window, handoff)
    }

    /** [window] gives up the slot. If another candidate is eligible, hand the slot to them. */
    fun release(window: W) = synchronized(lock) {
        if (owner !== window) return@synchronized // only the owner can free its own slot
        owner = null; clear(window)
        handOff(except = window, alsoExcept = null)
    }

    private fun handOff(except: W, alsoExcept: W?) {
        // The list is copied because callbacks run under the reentrant lock and could call add or
        // remove on this thread during the loop.
        for (candidate in windows.toList()) {
            if (candidate === except || candidate === alsoExcept) continue
            if (isEligible(candidate) && tryEnable(candidate)) return
        }
    }

    /**
     * Hand-off targets need a session too, while claim itself only requires that the window is
     * resumed.
     */
    private fun isEligible(window: W) = isResumed(window) && hasSession(window)

    /** Calls `enable` and makes [window] the owner if it succeeded. */
    private fun tryEnable(window: W): Boolean {
        if (!enable(window)) return false
        owner = window
        return true
    }
}
