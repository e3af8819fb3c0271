/*
 * Describes a socket whose frames arrive as a flow and whose closed result completes with close
 * info.
 */
package com.calrovik.miniservercommunicator.transport

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow

interface SocketConnection {
  val incoming: Flow<SocketFrame>
  val closed: Deferred<SocketCloseInfo>

  suspend fun sendText(text: String)

  suspend fun close(code: Int = 1000, reason: String = "")
}
