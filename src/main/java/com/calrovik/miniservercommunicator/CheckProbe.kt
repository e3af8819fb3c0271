package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.resolution.CapabilityProbe
import com.calrovik.miniservercommunicator.resolution.MiniserverCapabilities

/**
 * Probe the capabilities of the Miniserver behind this route, over the route's own transport.
 */
internal suspend fun Route.probe(config: CommunicatorConfig): MiniserverCapabilities {
    // Each call builds a new probe on the route's transport, not the communicator's resolution
    // transport.
    val probe = CapabilityProbe(transport, config.logger)
    return probe.probe(baseUrl)
}
