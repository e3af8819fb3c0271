/*
 * Builds flows that discover Miniservers on the local network by UDP broadcast and by SSDP
 * multicast. Each flow emits a growing, deduplicated list of servers as responses arrive, and
 * first calls triggerLocalNetworkPermission. discoverySourceFlows picks which flows to build from
 * the requested sources. The multicast path parses each SSDP reply, fetches its UPnP description
 * in a parallel coroutine, and builds a server from that XML or from the SSDP reply itself.
 * Because those fetches run concurrently, the shared result list is updated under a mutex.
 */
package com.calrovik.miniserverfinder.shared

import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlin.time.Duration

internal const val BROADCAST_ADDRESS = "255.255.255.255"
internal const val BROADCAST_LISTEN_PORT = 7071
internal const val BROADCAST_SEND_PORT = 7070
internal const val MULTICAST_ADDRESS = "239.255.255.250"
internal const val MULTICAST_PORT = 1900

/**
 * The two trailing empty strings make the joined message end in "\r\n\r\n", the blank line that
 * ends the request headers.
 */
@Suppress("MaxLineLength")
internal val SSDP_SEARCH_MESSAGE = listOf(
    "M-SEARCH LoxLIVE HTTP/1.1",
    "HOST: $MULTICAST_ADDRESS:$MULTICAST_PORT",
    "MAN: \"ssdp:discover\"",
    "MX: 3",
    "ST: ssdp:all",
    "",
    "",
).joinToString("\r\n")

/**
 * An empty source set yields an empty list; otherwise the broadcast flow comes before the
 * multicast flow.
 */
internal fun discoverySourceFlows(
    timeout: Duration,
    sources: Set<DiscoverySource>,
): List<Flow<List<DiscoveredMiniserver>>> {
    val flows = mutableListOf<Flow<List<DiscoveredMiniserver>>>()
    if (DiscoverySource.BROADCAST in sources) {
        flows += searchWithBroadcast(timeout)
    }
    if (DiscoverySource.MULTICAST in sources) {
        flows += searchWithMulticast(timeout)
    }
    return flows
}

private fun searchWithBroadcast(timeout: Duration): Flow<List<DiscoveredMiniserver>> = flow {
    triggerLocalNetworkPermission()
    val servers = mutableListOf<DiscoveredMiniserver>()

    rawBroadcastResponses(timeout).collect { xml ->
        val server = parseLoxLiveResponse(xml) ?: return@collect

        // Servers are deduplicated by serial, and each emit sends a copy, so later additions never
        // change a list already emitted.
        if (servers.none { it.serial == server.serial }) {
            servers += server
            emit(servers.toList())
        }
    }
}

private const val MAX_CONCURRENT_UPNP_FETCHES = 8

internal fun searchWithMulticast(
    timeout: Duration,
    product: String = "Miniserver",
): Flow<List<DiscoveredMiniserver>> = channelFlow {
    triggerLocalNetworkPermission()
    val client = platformHttpClient()
    try {
        val fetchSemaphore = Semaphore(MAX_CONCURRENT_UPNP_FETCHES)
        val requestedLocations = mutableSetOf<String>()
        val foundServers = mutableListOf<DiscoveredMiniserver>()
        val foundServersMutex = Mutex()

        // coroutineScope waits for every launched fetch to finish, so the finally block closes the
        // client only after all fetches are done.
        coroutineScope {
            rawSsdpResponses(timeout).collect { response ->
                val ssdpResponse = parseSsdpResponse(response, product) ?: return@collect

                // Each UPnP description location is fetched only once
                if (!requestedLocations.add(ssdpResponse.location)) {
                    return@collect
                }

                launch {
                    // The permit covers only the HTTP fetch, so at most eight requests run at once
                    // while XML parsing happens outside the limit.
                    val xml = fetchSemaphore.withPermit {
                        fetchUpnpXml(client, ssdpResponse.location)
                    }

                    val server = parseCalrovikUpnpXml(xml, ssdpResponse.location)
                        ?: ssdpFallbackMiniserver(ssdpResponse)
                        ?: return@launch

                    foundServersMutex.withLock {
                        val alreadyKnown = foundServers.any {
                            // A server with an empty serial is compared by URL instead. For
                            // example, two servers that both lack a serial but have different URLs
                            // are both kept.
                            if (server.serial.isNotEmpty()) {
                                it.serial == server.serial
                            } else {
                                it.url == server.url
                            }
                        }

                        if (!alreadyKnown) {
                            foundServers += server
                            // Sending inside the lock keeps emissions in the same order as the
                            // list grows.
                            send(foundServers.toList())
                        }
                    }
                }
            }
        }
    } finally {
        client.close()
    }
}

/**
 * Returns null on any failure, but rethrows cancellation so that cancelling the flow still stops
 * pending fetches. Each request is limited to one second.
 */
private suspend fun fetchUpnpXml(
    client: HttpClient,
    location: String,
): String? = try {
    client.get(location) {
        timeout {
            connectTimeoutMillis = 1_000
            socketTimeoutMillis = 1_000
            requestTimeoutMillis = 1_000
        }
    }.bodyAsText()
} catch (exception: CancellationException) {
    throw exception
} catch (_: Exception) {
    null
}
