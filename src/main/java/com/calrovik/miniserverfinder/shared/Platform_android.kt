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
val defaultCoroutineContext: CoroutineContext
    get() = Dispatchers.IO

// A new supervisor job on every access, so each search gets its own job.
val searchCoroutineContext: CoroutineContext
    get() = defaultCoroutineContext + SupervisorJob()

fun platformHttpClient(): HttpClient =
    HttpClient(CIO) {
        // Installed without defaults, so no timeout applies unless a request sets its own timeout
        // block.
        install(HttpTimeout)
    }

suspend fun triggerLocalNetworkPermission() {
    // No-op on Android.
}

/**
 * The address that takes the place of the broadcast address and the multicast group when a run keeps
 * discovery on this machine (-Dkerberos.discovery.address=127.0.0.1); null otherwise.
 */
internal val discoveryAddressOverride: String?
    get() = System.getProperty("kerberos.discovery.address")
