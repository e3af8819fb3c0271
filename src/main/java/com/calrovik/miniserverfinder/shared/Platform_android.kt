package com.calrovik.miniserverfinder.shared

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Blocking socket and HTTP work for searches runs on the IO dispatcher rather than the main
 * thread.
 */
actual val defaultCoroutineContext: CoroutineContext
    get() = Dispatchers.IO

// A new supervisor job on every access, so each search gets its own job.
actual val searchCoroutineContext: CoroutineContext
    get() = defaultCoroutineContext + SupervisorJob()

actual fun platformHttpClient(): HttpClient =
    HttpClient(CIO) {
        // Installed without defaults, so no timeout applies unless a request sets its own timeout
        // block.
        install(HttpTimeout)
    }

actual suspend fun triggerLocalNetworkPermission() {
    // No-op on Android.
}
