package com.calrovik.miniservercommunicator.channel.socket

import com.calrovik.miniservercommunicator.AuthenticationException
import com.calrovik.miniservercommunicator.MiniserverLock
import com.calrovik.miniservercommunicator.MiniserverLockKind
import com.calrovik.miniservercommunicator.inWholeSecondsRoundedUp
import com.calrovik.miniservercommunicator.transport.RetryAfter
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Why the WebSocket closed — typed, so callers render from the cause and reconnection logic never
 * depends on error-message text.
 */
public sealed class SocketCloseReason {

    /** What reconnection should do in response. */
    abstract val reconnectAdvice: ReconnectAdvice

    /** The close code to report to the server, or `null` for a clean shutdown (nothing to echo). */
    open val closeCode: Int? get() = null

    /** The client is shutting down deliberately. */
    data object ClientRequested : SocketCloseReason() {
        /**
         * A deliberate shutdown must not trigger a reconnect.
         */
        override val reconnectAdvice get() = ReconnectAdvice.Never
    }

    /** Token/credential failure during authentication. */
    data class AuthFailed(val reason: AuthenticationException.Reason) : SocketCloseReason() {
        /**
         * Retrying with the same failed credentials would fail again, so no reconnect.
         */
        override val reconnectAdvice get() = ReconnectAdvice.Never
    }

    /** Our keep-alive (`keepalive`) was not answered in time. */
    data object KeepaliveTimeout : SocketCloseReason() {
        override val reconnectAdvice get() = ReconnectAdvice.Immediately
    }

    /** A command or control response never arrived; the connection is presumed dead. */
    data object ResponseTimeout : SocketCloseReason() {
        override val reconnectAdvice get() = ReconnectAdvice.Immediately
    }

    /** The server structure changed (`4010`). */
    data object StructureModified : SocketCloseReason() {
        override val reconnectAdvice get() = ReconnectAdvice.Immediately
        /**
         * A structure change reconnects at once and echoes 4010.
         */
        override val closeCode get() = CODE_STRUCTURE_MODIFIED
    }

    /** [RetryAfter]-bounded temporary lock — all sockets currently locked (`4020`). */
    data class Locked(
        val retryAfter: Duration?,
        val kind: MiniserverLockKind = MiniserverLockKind.SOCKET_LOCKED,
    ) : SocketCloseReason() {
        /**
         * A lock without a retry hint still reconnects, after 30 seconds.
         */
        override val reconnectAdvice get() = ReconnectAdvice.After(retryAfter ?: LOCKED_FALLBACK_DELAY)

        /** Only the SOCKET_LOCKED variant echoes code 4020 on close. */
        override val closeCode get() = if (kind == MiniserverLockKind.SOCKET_LOCKED) CODE_LOCKED else null

        val retryAfterSeconds: Long? get() = retryAfter?.inWholeSecondsRoundedUp()

        /**
         * Built on each access from the same kind and retry hint.
         */
        val lock: MiniserverLock get() = MiniserverLock(kind = kind, retryAfter = retryAfter)
    }

    /** The IP address is blocked (`4003`); carries the lock time hinted by the Miniserver, when known. */
    data class Blocked(val secondsRemaining: Long?) : SocketCloseReason() {
        /**
         * No hint means no reconnect; an explicit 0 still means reconnect after zero seconds.
         */
        override val reconnectAdvice
            get() = secondsRemaining?.let { ReconnectAdvice.After(it.seconds) }
                ?: ReconnectAdvice.Never

        override val closeCode get() = CODE_BLOCKED
    }

    /** The user changed (`4004`) or this user changed (`4005`). */
    data class UserChanged(override val closeCode: Int) : SocketCloseReason() {
        override val reconnectAdvice get() = ReconnectAdvice.Never
    }

    /** Permission expired (`4006`). */
    data object PermissionExpired : SocketCloseReason() {
        override val reconnectAdvice get() = ReconnectAdvice.Never
        override val closeCode get() = CODE_PERMISSION_EXPIRED
    }

    /** Miniserver is out of service (`4007`). */
    data class OutOfService(override val closeCode: Int?) : SocketCloseReason() {
        override val reconnectAdvice get() = ReconnectAdvice.After(OUT_OF_SERVICE_DELAY)
    }

    /** No sockets available (`4008`) — temporary limit, worth retrying. */
    data object NoSocketsAvailable : SocketCloseReason() {
        override val reconnectAdvice get() = ReconnectAdvice.After(OUT_OF_SERVICE_DELAY)
        override val closeCode get() = CODE_NO_SOCKETS_AVAILABLE
    }

    /** The server closed the connection with a code we don't map to a specific reason. */
    data class ServerClosed(override val closeCode: Int, val reason: String) : SocketCloseReason() {
        /**
         * Unknown server codes are retried at once, with no delay.
         */
        override val reconnectAdvice get() = ReconnectAdvice.Immediately
    }

    /** The connection dropped without a close frame (network loss, TLS alert, …). */
    data class TransportFailure(val message: String) : SocketCloseReason() {
        /**
         * Drops without a close frame wait 3 seconds before reconnecting.
         */
        override val reconnectAdvice get() = ReconnectAdvice.After(SOCKET_FAILED_DELAY)
    }

    companion object {
        const val CODE_USER_CHANGED = 4004
        const val CODE_THIS_USER_CHANGED = 4005
        const val CODE_PERMISSION_EXPIRED = 4006
        const val CODE_OUT_OF_SERVICE = 4007
        const val CODE_NO_SOCKETS_AVAILABLE = 4008
        const val CODE_STRUCTURE_MODIFIED = 4010
        const val CODE_LOCKED = 4020
        const val CODE_BLOCKED = 4003

        /**
         * 1006 is the standard WebSocket code for a connection lost without a close frame, so it
         * maps to a transport failure rather than a server close.
         */
        private const val ABNORMAL_CLOSURE = 1006

        /** When the lock message carries no retry hint, keep reconnecting rather than giving up. */
        val LOCKED_FALLBACK_DELAY = 30.seconds
        internal val SOCKET_FAILED_DELAY = 3.seconds
        internal val OUT_OF_SERVICE_DELAY = 10.seconds

        /**
         * Maps a server close (native `onClosed`: [code] + [reason]) to a typed reason.
         */
        fun fromCloseCode(code: Int, reason: String): SocketCloseReason = when (code) {
            // A blank reason still gets readable text.
            ABNORMAL_CLOSURE -> TransportFailure(reason.ifBlank { "Connection lost" })
            CODE_STRUCTURE_MODIFIED -> StructureModified
            // Miniserver lock message: "The Miniserver is currently locked. Please retry later.(37)"
            // — code 4020 + a parenthesized number-of-seconds to wait.
            // Bound the hint via RetryAfter so it can't overflow toDuration.
            CODE_LOCKED -> Locked(retryAfter = lockSecondsIn(reason)?.seconds)
            // 4003: "Remote host is blocked … Please retry later. (60)" — retry after the hinted seconds.
            CODE_BLOCKED -> Blocked(secondsRemaining = Regex("""\d+""").find(reason)?.value?.toLongOrNull())
            // The code is kept so 4004 and 4005 stay distinguishable.
            CODE_USER_CHANGED, CODE_THIS_USER_CHANGED -> UserChanged(code)
            CODE_PERMISSION_EXPIRED -> PermissionExpired
            // fromCloseCode always passes the code, so a null close code only arises from direct
            // construction.
            CODE_OUT_OF_SERVICE -> OutOfService(code)
            CODE_NO_SOCKETS_AVAILABLE -> NoSocketsAvailable
            else -> ServerClosed(code, reason)
        }

        /**
         * Anchored to the end, so only a trailing "(n)" counts, not an earlier parenthesized
         * number.
         */
        private val PARENTHESIZED_SECONDS = Regex("""\((\d+)\)\s*$""")
        private val BARE_SECONDS = Regex("""^\s*(\d+)\s*$""")

        /**
         * Extracts the retry hint from a code-4020 lock reason. The wire format is inconsistent —
         * `"Miniserver is locked. Please retry later.(37)"` (parenthesized) vs a bare `"6"` — so this
         * falls back from the parenthesized number to the whole-reason integer. Returns the seconds
         * clamped to [RetryAfter.MAX] (a hostile huge value can't overflow / wedge the backoff), or
         * null if the reason carries no number.
         */
        internal fun lockSecondsIn(reason: String): Long? {
            // The trailing parenthesized number wins, e.g. "Please retry later.(37)" gives "37". A
            // bare "6" gives "6". Both patterns are anchored, so a number elsewhere in the text
            // yields null.
            val digits =
                PARENTHESIZED_SECONDS.find(reason)?.groupValues?.get(1)
                    ?: BARE_SECONDS.find(reason)?.groupValues?.get(1)
                    ?: return null
            // Leading zeros are stripped, so "000" becomes "0". A digit run too long for a Long
            // becomes Long.MAX_VALUE and is clamped to the cap below rather than being treated as
            // having no hint.
            val seconds = digits.trimStart('0').ifEmpty { "0" }.toLongOrNull() ?: Long.MAX_VALUE
            return seconds.coerceAtMost(RetryAfter.MAX.inWholeSeconds)
        }
    }
}

/** Short label for the close frame that ends a session for this reason. */
val SocketCloseReason.closeFrameLabel: String
    get() =
        when (this) {
            // The when has no else branch, so a new SocketCloseReason subtype fails to compile
            // until it gets a label here.
            SocketCloseReason.ClientRequested -> "client closed"
            SocketCloseReason.KeepaliveTimeout -> "keepalive timeout"
            SocketCloseReason.ResponseTimeout -> "response timeout"
            is SocketCloseReason.AuthFailed -> "auth failed"
            is SocketCloseReason.Blocked -> "blocked"
            is SocketCloseReason.Locked -> "locked"
            is SocketCloseReason.UserChanged -> "user changed"
            SocketCloseReason.PermissionExpired -> "permission expired"
            is SocketCloseReason.OutOfService -> "out of service"
            SocketCloseReason.NoSocketsAvailable -> "no sockets available"
            SocketCloseReason.StructureModified -> "structure modified"
            is SocketCloseReason.ServerClosed -> "server closed"
            is SocketCloseReason.TransportFailure -> "transport failure"
        }
