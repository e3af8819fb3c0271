/*
 * Groups a connection candidate with its capabilities and transport; Route.open builds the HTTP
 * route's crypto, channel, pipeline and token lifecycle from these three.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.miniservercommunicator.resolution.MiniserverCapabilities
import com.calrovik.miniservercommunicator.transport.MiniserverTransport

class ProbedEndpoint(
    val candidate: ConnectionCandidate,
    val capabilities: MiniserverCapabilities,
    val transport: MiniserverTransport,
)
