package com.calrovik.miniservercommunicator.channel.socket

import com.calrovik.miniservercommunicator.EncryptionException
import com.calrovik.miniservercommunicator.crypto.MiniserverProtocolCrypto
import kotlin.time.Duration
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Per-session socket encryption state: one AES-CBC key+IV pair plus a 2-byte salt that is
 * rotated once [rotationInterval] has elapsed.
 *
 * Commands are wrapped as `salt/{current}/cmd` while the interval is running. Once it has
 * elapsed, the next command carries a freshly minted salt as `nextSalt/{current}/{new}/cmd`;
 * the new salt is adopted only when the caller passes it to [commit].
 */
class SocketCipherState(
    private val crypto: MiniserverProtocolCrypto,
    private val keyHex: String,
    private val ivHex: String,
    initialSalt: String,
    private val rotationInterval: Duration,
    private val timeSource: TimeSource,
) {
    /** One wrapped command: the exact text to send, and the salt it proposes, if any. */
    data class Wrapped(
        /** Plaintext for the caller to encrypt. */
        val plainText: String,
        /**
         * The salt a later [commit] should adopt once the exchange this [plainText] rides on
         * completes normally. `null` when the frame carries no new salt (interval still running) —
         * nothing to adopt afterwards.
         */
        val proposedSalt: String?,
    )

    /** The current salt — embedded into every wrapped command. */
    var salt: String = initialSalt
        private set

    /**
     * The timer starts at construction, so the first rotation is offered one rotationInterval
     * after this object is created.
     */
    private var saltSince: TimeMark = timeSource.markNow()

    /**
     * Wraps a command plaintext for sending. While [rotationInterval] hasn't elapsed this is a pure
     * string prepend; afterwards a fresh 2-byte hex salt is minted from [crypto] and returned as
     * [Wrapped.proposedSalt], which the caller must feed to [commit] once the host accepted it.
     */
    suspend fun wrap(command: String): Wrapped {
        // Time is measured from the last commit. Until commit is called, every wrap after the
        // interval proposes a fresh salt.
        if (saltSince.elapsedNow() < rotationInterval) {
            return Wrapped("salt/$salt/$command", null)
        }
        var proposedSalt = crypto.randomHex(SALT_BYTES)
        // A proposal equal to the current salt would not rotate anything; draw again.
        while (proposedSalt == salt) {
            proposedSalt = crypto.randomHex(SALT_BYTES)
        }
        // The frame still names the current salt alongside the proposal; salt itself only changes
        // in commit.
        return Wrapped("nextSalt/$salt/$proposedSalt/$command", proposedSalt)
    }

    /** Adopts a [Wrapped.proposedSalt] once the exchange it rode on completed normally. */
    fun commit(proposedSalt: String) {
        // Any string is adopted as given, and the rotation interval restarts from now.
        salt = proposedSalt
        saltSince = timeSource.markNow()
    }

    /** AES-CBC encrypts one text frame's plaintext. */
    suspend fun encrypt(plainText: String): String = crypto.aesCbcEncryptToBase64(plainText, keyHex, ivHex)

    /** AES-CBC decrypts one incoming frame — the inverse of [encrypt], sharing this AES material. */
    @Throws(EncryptionException::class)
    suspend fun decrypt(cipherTextBase64: String): String = crypto.aesCbcDecryptFromBase64(cipherTextBase64, keyHex, ivHex)

    companion object {
        /** Salt length in bytes. */
        const val SALT_BYTES: Int = 2
    }
}
