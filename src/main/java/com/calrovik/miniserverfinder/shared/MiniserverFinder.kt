/*
 * Runs one shared Miniserver discovery at a time and lets several callers watch it. search joins
 * or replaces the active session under a mutex, forwards the session's result state to its
 * collector while the session job runs, then sends the final list and rethrows any stored failure.
 * A session merges the per-source flows, folds each batch into a map with accumulateDiscoveries
 * and mirrors every list into currentServers. isSearching turns true when a session starts and
 * false when its job completes or stop is called.
 */
package com.calrovik.miniserverfinder.shared

import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.scan

/**
 * When sourceFlowsOverride is non-null, it supplies the source flows in place of
 * discoverySourceFlows.
 */
class MiniserverFinder internal constructor(
    private val sourceFlowsOverride: ((Duration, Set<DiscoverySource>) -> List<Flow<List<DiscoveredMiniserver>>>)? = null,
) {
    /**
     * Data-class equality decides reuse: a running session is shared only if both timeout and the
     * source set are equal.
     */
    private data class SearchKey(
        val timeout: Duration,
        val sources: Set<DiscoverySource>,
    )

    private class SearchSession(
        val key: SearchKey,
        val job: Job,
        val results: StateFlow<List<Miniserver>>,
        val failure: StateFlow<Throwable?>,
    )

    private val scope = CoroutineScope(searchCoroutineContext)
    private val mutex = Mutex()

    private val activeSession = MutableStateFlow<SearchSession?>(null)

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    private val _currentServers = MutableStateFlow<List<Miniserver>>(emptyList())
    val currentServers: StateFlow<List<Miniserver>> = _currentServers.asStateFlow()

    fun search(
        timeout: Duration,
        sources: Set<DiscoverySource>,
    ): Flow<List<Miniserver>> = channelFlow {
        /**
         * This check runs when the flow is collected, not when search is called, so collection
         * fails with IllegalArgumentException.
         */
        require(sources.isNotEmpty()) { "sources must not be empty" }
        val session = getOrJoinSession(SearchKey(timeout, sources))

        var lastSent: List<Miniserver>? = null

        val forwardJob = launch {
            session.results.collect { emission ->
                send(emission)
                lastSent = emission
            }
        }

        /**
         * Suspends until the session job ends, while forwardJob keeps sending updates.
         */
        session.job.join()

        /**
         * Collecting a StateFlow never completes on its own, so the forwarder has to be cancelled
         * here.
         */
        forwardJob.cancelAndJoin()

        // Deliver the final results if the forwarder was cancelled before sending them
        val latestResults = session.results.value
        /**
         * Lists are compared with equals, so a final list equal to the last one forwarded is not
         * sent twice.
         */
        if (lastSent != latestResults) {
            send(latestResults)
        }

        val failure = session.failure.value
        /**
         * Every collector sharing the session gets the same failure.
         */
        if (failure != null) {
            throw failure
        }
    }.buffer(Channel.RENDEZVOUS)

    fun stop() {
        activeSession.value?.job?.cancel(
            CancellationException("Search stopped by user")
        )
        // Set at once rather than waiting for invokeOnCompletion, which sets it to false again
        // later.
        _isSearching.value = false
    }

    // Reuses a running session with the same key, otherwise cancels it and starts a new one
    private suspend fun getOrJoinSession(key: SearchKey): SearchSession =
        mutex.withLock {
            val currentSession = activeSession.value
            if (currentSession != null) {
                if (currentSession.key == key && currentSession.job.isActive) {
                    return@withLock currentSession
                } else {
                    // Waiting for the old job lets its last writes to _currentServers finish
                    // before the reset below.
                    currentSession.job.cancelAndJoin()
                }
            }

            _currentServers.value = emptyList()
            _isSearching.value = true

            val resultsFlow = MutableStateFlow<List<Miniserver>>(emptyList())
            val failureFlow = MutableStateFlow<Throwable?>(null)

            val job: Job = scope.launch {
                try {
                    createSearchFlow(key.timeout, key.sources).collect { emission ->
                        resultsFlow.value = emission
                        _currentServers.value = emission
                    }
                } catch (e: CancellationException) {
                    // Rethrowing lets stop or a replacing search end the job as cancelled, so
                    // failureFlow stays null.
                    throw e
                } catch (e: Throwable) {
                    failureFlow.value = e
                }
            }

            // Runs on normal completion, on failure and on cancellation.
            job.invokeOnCompletion {
                _isSearching.value = false
            }

            val newSession = SearchSession(
                key = key,
                job = job,
                results = resultsFlow,
                failure = failureFlow,
            )
            activeSession.value = newSession

            newSession
        }

    private fun createSearchFlow(
        timeout: Duration,
        sources: Set<DiscoverySource>,
    ): Flow<List<Miniserver>> {
        val flowList = sourceFlowsOverride?.invoke(timeout, sources)
            ?: discoverySourceFlows(timeout, sources)

        return flowList
            .merge()
            .scan(emptyMap<String, Miniserver>()) { accumulator, discovered ->
                accumulateDiscoveries(accumulator, discovered)
            }
            .map { map ->
                map.values.toList()
            }
    }
}
