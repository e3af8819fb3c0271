package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.resolution.CapabilityProbe
import com.calrovik.miniservercommunicator.resolution.MiniserverCapabilities

/**
 * Probe the capabilities of the Miniserver behind [route], over the route's own transport.
 */
internal suspend fun checkProbe(route: Route, connection: MiniserverConnection): MiniserverCapabilities {
    // Each call builds a new probe on the route's transport, not the communicator's resolution
    // transport.
    val probe = CapabilityProbe(route.transport, connection.config.logger)
    return probe.probe(route.baseUrl)
}
