package com.calrovik.doorman.shared.api

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

/**
 * Call-control work runs serialized on a single-parallelism view of
 * [Dispatchers.Default]. The RTP receive loop gets its own daemon thread, raised
 * to THREAD_PRIORITY_URGENT_AUDIO (-19) on a best-effort basis.
 */
private val callDispatcher: CoroutineDispatcher =
    Dispatchers.Default.limitedParallelism(1)

/**
 * A single thread keeps RTP receives in order and off the call-control dispatcher.
 */
private val rtpDispatcher: CoroutineDispatcher =
    Executors.newSingleThreadExecutor { r ->
        val t = Thread({
            // Best-effort: if the priority cannot be set, the loop still runs at
            // the default priority.
            runCatching {
                android.os.Process.setThreadPriority(-19)
            }
            r.run()
        }, "doorman-rtp-receive")
        // As a daemon, this thread never keeps the process from exiting.
        t.isDaemon = true
        t
    }.asCoroutineDispatcher()

/**
 * At most one task runs at a time, on shared Default threads, so call state needs no locking
 * between coroutines.
 */
internal fun platformCallDispatcher(): CoroutineContext = callDispatcher

internal fun platformRtpDispatcher(): CoroutineContext = rtpDispatcher
