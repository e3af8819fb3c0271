package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.resolution.CapabilityProbe
import com.calrovik.miniservercommunicator.resolution.MiniserverCapabilities

/**
 * Probe the capabilities of the Miniserver behind [route] after a failed open, over the
 * route's own transport.
 */
internal suspend fun lockBehindFailedOpenProbe(route: Route, connection: MiniserverConnection): MiniserverCapabilities {
    // This is the same as checkProbe: a new probe on the route's transport, queried at the route's
    // base URL.
    val probe = CapabilityProbe(route.transport, connection.config.logger)
    return probe.probe(route.baseUrl)
}
