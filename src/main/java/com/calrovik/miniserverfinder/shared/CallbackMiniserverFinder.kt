package com.calrovik.miniserverfinder.shared

import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Exposes the [MiniserverFinder] search [kotlinx.coroutines.flow.Flow] through a
 * [MiniserverSearchListener] callback instead of a flow.
 *
 * [search] launches its work in a scope built on [searchCoroutineContext].
 */
public class CallbackMiniserverFinder(
    private val finder: MiniserverFinder,
) {
    public constructor() : this(MiniserverFinder())

    private val scope = CoroutineScope(searchCoroutineContext)

    /**
     * Starts the search. Each name in [sources] maps to the [DiscoverySource] of the
     * same name (case-insensitive); unknown names are ignored, and when none match
     * all transports are used. Returns a SearchHandle that can be used to cancel the search.
     */
    public fun search(
        timeoutMs: Long,
        sources: List<String>,
        listener: MiniserverSearchListener,
    ): SearchHandle {
        // A timeout below 1 ms is reported through onError rather than thrown, and the returned
        // handle does nothing because no job was started.
        if (timeoutMs < 1L) {
            listener.onError("timeoutMs must be at least 1, got: $timeoutMs")
            return object : SearchHandle {
                override fun cancel() {}
            }
        }

        val job = scope.launch {
            try {
                finder.search(
                    timeoutMs.toDuration(DurationUnit.MILLISECONDS),
                    parseDiscoverySources(sources),
                ).collect { listener.onUpdate(it) }
                // Runs only when the flow finishes normally, so it never follows onError.
                listener.onCompleted()
            } catch (cancellationException: CancellationException) {
                // Rethrown so that cancelling through the handle reports neither onError nor
                // onCompleted.
                throw cancellationException
            } catch (throwable: Throwable) {
                // A throwable with no message is reported with this fixed text.
                listener.onError(throwable.message ?: "Search failed")
            }
        }

        return object : SearchHandle {
            override fun cancel() {
                job.cancel()
            }
        }
    }

    /** Stops the underlying finder. */
    public fun stop() {
        finder.stop()
    }
}
