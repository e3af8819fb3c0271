package com.calrovik.doorman.shared.api

import com.calrovik.doorman.shared.audio.PlatformAudioSession
import com.calrovik.doorman.shared.audio.SilentAudioSession
import com.calrovik.doorman.shared.call.CallEngine
import com.calrovik.doorman.shared.sip.transaction.SipTimers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * SDK entry point. One active outgoing call at a time: a second [call] while one
 * is in progress throws [CallInProgressException]. Owns a coroutine scope that is
 * torn down by [close].
 */
class SipClient(
    private val audioSession: PlatformAudioSession = SilentAudioSession(),
    parentScope: CoroutineScope? = null,
    private val timers: SipTimers = SipTimers.Default,
) {
    // Supervised scope: a crashing child does not cancel siblings. Runs on the
    // single call dispatcher.
    private val scope: CoroutineScope = if (parentScope != null) {
        // The SupervisorJob is parented to the caller's Job. Cancelling the parent also cancels
        // calls, but a failing call does not cancel the parent.
        CoroutineScope(
            parentScope.coroutineContext +
                SupervisorJob(parentScope.coroutineContext[Job]) +
                platformCallDispatcher(),
        )
    } else {
        CoroutineScope(SupervisorJob() + platformCallDispatcher())
    }

    private var active: CallHandle? = null

    /** The current outgoing call, or `null` when idle. */
    val activeCall: CallHandle? get() = active

    /**
     * Start an outgoing call to [target]. Returns a [CallHandle]; throws
     * [CallInProgressException] synchronously if a call is already active.
     */
    fun call(target: String, options: CallOptions = CallOptions()): CallHandle {
        val existing = active
        // An Ended handle still in active does not block a new call, because the cleanup coroutine
        // may not have cleared it yet.
        if (existing != null && existing.state.value !is CallState.Ended) {
            throw CallInProgressException()
        }
        val engine = CallEngine(
            target,
            options,
            audioSession,
            scope,
            timers,
        )
        val job = scope.launch { engine.run() }
        val handle = CallHandle(engine, job)
        active = handle
        // The identity check stops a finished older call from clearing a newer handle that
        // replaced it.
        scope.launch { handle.await(); if (active === handle) active = null }
        return handle
    }

    /** Tear down: hang up any active call, then release the scope. */
    suspend fun close() {
        // Order matters: scope.cancel() ends the engine and cleanup jobs, so the hangup must come
        // first.
        active?.hangup()
        active = null
        scope.cancel()
    }
}
