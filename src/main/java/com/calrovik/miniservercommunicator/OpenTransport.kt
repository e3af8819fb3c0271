/*
 * Opens a socket connection to a candidate through the transport, with the URL built from that
 * candidate.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.miniservercommunicator.transport.MiniserverSocketTransport
import com.calrovik.miniservercommunicator.transport.SocketConnection

/**
 * The timeout comes from the options, and the subprotocol is always remotecontrol.
 */
internal suspend fun openTransport(
    transport: MiniserverSocketTransport,
    candidate: ConnectionCandidate,
    options: SocketOptions,
): SocketConnection = transport.open(
    url = MiniserverSocket.socketUrl(candidate = candidate),
    subprotocol = "remotecontrol",
    timeout = options.openTimeout,
)
