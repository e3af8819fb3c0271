/*
 * Drives a full login against a MiniserverStub whose user admin has a password, a login code and
 * one control. A password login must be refused with a login code challenge. Logging in with that
 * code must then let the session switch the light. The challenge's setup ticket then feeds
 * beginTotpSetup and confirmTotpSetup, with totp() deriving the confirming code from the secret
 * that the setup step returns.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.crypto.hexToBytes
import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.Permission
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate
import com.calrovik.stubs.miniserver.MiniserverStub
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Kotlin API's login with a login code and its authenticator setup against the Miniserver's stand-in. */
@RunWith(RobolectricTestRunner::class)
class MiniserverConnectionTest {
    @Test
    fun loginCodeThenAuthenticatorSetup() = runBlocking {
        MiniserverStub().use { stub ->
            stub.passwords["admin"] = "secret"
            stub.loginCodes["admin"] = "123456"
            stub.controls.add("light1")
            val communicator = MiniserverCommunicator.create()
            val connection = communicator.connector.connectFirstReachable(
                listOf(ConnectionCandidate("http://${stub.address()}", ConnectionCandidate.Provenance.DIRECT_INPUT)),
            )
            val credentials = Credentials.UserPassword("admin", "secret")
            val permissions = PermissionSet.of(Permission.APP)
            // fail returns Unit in Kotlin, so error() gives the try branch the type Nothing and
            // the whole expression takes the type of the catch branch's result.
            val challenge = try {
                connection.authenticate(credentials, permissions)
                fail("a login code was required")
                error("unreachable")
            } catch (e: AuthenticationException) {
                assertEquals(AuthenticationException.Reason.LOGIN_CODE_REQUIRED, e.reason)
                e.loginCode!!
            }
            assertEquals(6, challenge.length)

            // The code goes in with a space while the stub stores 123456, so the test expects the
            // space to be tolerated.
            val session = connection.authenticateWithLoginCode(credentials, permissions, "123 456")
            assertEquals(200, session.executeRaw("jdev/sps/io/light1/on").code)

            val setup = connection.beginTotpSetup(challenge.setupTicket!!)
            val factors = connection.confirmTotpSetup("admin", challenge.setupTicket!!, totp(setup.secret), "Phone")
            assertEquals(listOf("totp"), factors.map { it.type })
            connection.close()
            communicator.close()
        }
    }

    /** The current six-digit code of an authenticator app for the hex [secret] (RFC 6238). */
    private fun totp(secret: String): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret.hexToBytes(), "HmacSHA1")) }
        // The counter is the number of whole 30-second steps, written as 8 big-endian bytes; at
        // 95,000 ms it is 3.
        val h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30_000L).array())
        // The low 4 bits of the digest's last byte choose where 4 bytes are read: a last byte of
        // 0x3a gives bytes 10 to 13 of the 20.
        val offset = h.last().toInt() and 0x0f
        val binary = ByteBuffer.wrap(h, offset, 4).int and 0x7fffffff
        // Masking drops the sign bit and %06d keeps leading zeros, so 1234 becomes 001234.
        return "%06d".format(binary % 1_000_000)
    }
}
