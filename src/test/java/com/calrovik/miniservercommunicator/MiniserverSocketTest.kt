/*
 * Opens a socket on a MiniserverStub seeded with one numeric state and one text state, then checks
 * three phases in order. The socket must already be Open when openSocket returns, and the stub
 * must have seen a getjwt request. readStates must return both seeded values keyed by their UUIDs.
 * Logging out of the socket's session must close the socket and drop the user's token at the stub.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.events.SocketEvent
import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.Permission
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.model.SocketState
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.stubs.miniserver.MiniserverStub
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Kotlin API's socket against the Miniserver's stand-in: key exchange, login, events, logout. */
@RunWith(RobolectricTestRunner::class)
class MiniserverSocketTest {
    private val temperature = "0f9db5a0-0077-0d50-ffffa2662ef10def"
    private val room = "0f9db5a0-0077-0d51-ffffa2662ef10def"

    @Test
    fun socketOpensLogsInAndDeliversEvents() = runBlocking {
        MiniserverStub().use { stub ->
            stub.passwords["admin"] = "secret"
            stub.stateValues[temperature] = 21.5
            stub.stateTexts[room] = "Living room"
            val communicator = MiniserverCommunicator.create()
            val connection = communicator.connector.connectFirstReachable(
                listOf(ConnectionCandidate("http://${stub.address()}", ConnectionCandidate.Provenance.DIRECT_INPUT)),
            )
            val socket = connection.openSocket(Credentials.UserPassword("admin", "secret"), PermissionSet.of(Permission.APP))
            assertEquals(SocketState.Open, socket.state.value)
            // The stub's received log is the failure message, so a miss shows every request that
            // did arrive.
            assertTrue(stub.received().toString(), stub.received().any { it.startsWith("ws fenc jdev/sys/getjwt/") })

            val states = socket.readStates(setOf(temperature, room), 5.seconds)
            // A delta of 0.0 demands an exact match, which works because 21.5 is exact in binary.
            assertEquals(21.5, (states.getValue(temperature) as SocketEvent.Value).value, 0.0)
            assertEquals("Living room", (states.getValue(room) as SocketEvent.Text).text)

            socket.session.logout()
            // The Closed state is awaited for up to 5 seconds rather than read at once after
            // logout.
            withTimeout(5.seconds) { socket.state.first { it is SocketState.Closed } }
            assertFalse(stub.tokens.containsKey("admin"))
            connection.close()
            communicator.close()
        }
    }
}
