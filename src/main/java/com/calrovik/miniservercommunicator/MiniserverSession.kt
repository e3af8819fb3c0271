/*
 * Runs commands against one server under a token that can change while the session lives. execute
 * sends once through sendOnce; only a 401 answer leads into recovery under tokenLock and one more
 * send with the new token. sendOnce picks the encryption mode, adds token auth unless a socket
 * binding is set, and tells the route whether its address answered, failed or is locked.
 * keepTokenFresh and the recovery path both replace the token under the same mutex, and logout
 * ends the token and any socket. The top-level helpers at the end take the route's own lifecycle
 * for recovery and refresh.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.channel.EncryptionMode
import com.calrovik.miniservercommunicator.command.BoundCommand
import com.calrovik.miniservercommunicator.command.MfaCommands
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.MfaFactorList
import com.calrovik.miniservercommunicator.model.Permission
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.model.TotpSetup
import com.calrovik.miniservercommunicator.pipeline.EncryptionPolicy
import com.calrovik.miniservercommunicator.session.StoredToken
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager
import com.calrovik.miniservercommunicator.session.TokenRefreshSchedule
import com.calrovik.miniservercommunicator.session.isAuthRejection
import java.util.concurrent.CancellationException
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * An authenticated session on one Miniserver: commands run over the route its [RouteSource]
 * hands out, carrying the token. A 401 recovers the token once and sends the command again;
 * [keepTokenFresh] refreshes the token on the [TokenRefreshSchedule]; [logout] kills the token.
 *
 * Over a socket ([socketBinding] set) the connection itself is authenticated, so commands carry
 * no token query.
 */
public class MiniserverSession internal constructor(
    private val route: RouteSource,
    /** The credentials the token was acquired with; recovery acquires again with them. */
    public val credentials: Credentials,
    initialPermissions: PermissionSet,
    initialToken: StoredToken,
    private val logger: MiniserverLogger = NoopLogger,
    private val socketBinding: ConnectionBinding? = null,
    private val timeSource: TimeSource = TimeSource.Monotonic,
) {
    /** The permissions the session asked for. */
    public val requestedPermissions: PermissionSet = initialPermissions

    /** The token the session currently holds. */
    @Volatile
    public var token: StoredToken = initialToken
        /**
         * Private setter: only the recovery and refresh paths assign it, each while holding
         * tokenLock.
         */
        private set

    /** The user the token belongs to. */
    public val username: String get() = token.username

    /** Serialises token replacement, so one 401 burst recovers the token only once. */
    private val tokenLock = Mutex()

    /** Runs [command] and returns the Miniserver's answer, whatever its code. */
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class)
    public suspend fun executeRaw(command: String): LLResponse = execute(command)

    /** Runs [command] with [options]; a 401 recovers the token once and sends it again. */
    @JvmOverloads
    @Throws(MiniserverCommunicatorException::class, IllegalArgumentException::class)
    public suspend fun execute(command: String, options: ExecuteOptions = ExecuteOptions.DEFAULT): LLResponse {
        // Outer spaces and one leading slash are dropped, so " /a/b " becomes "a/b"; a blank
        // command or "/" alone fails require.
        val path = command.trim().removePrefix("/")
        require(path.isNotEmpty()) { "Command must not be blank" }
        // The route is fixed for both tries, so the resend after recovery goes to the same
        // address.
        val current = route.routeForCommand()
        // The token of the first send is kept so the lock below can tell whether another call has
        // already replaced it.
        val held = token
        val first = sendOnce(current, path, options, held)
        // Any other code, 5xx included, is returned as the answer, not thrown.
        if (first.code != UNAUTHORIZED) return first
        val recovered = try {
            // Compared by identity: if a concurrent call recovered while this one waited, token is
            // no longer held and the newer token is reused without a second recovery.
            tokenLock.withLock {
                // Another command may have recovered the token meanwhile.
                if (token === held) token = recoverAfterToken(current, this)
                token
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: MiniserverCommunicatorException) {
            // For a failure that counts as an auth rejection, a socket binding hears the reason,
            // but only from an AuthenticationException; the error is rethrown either way.
            if (e.isAuthRejection()) {
                (e as? AuthenticationException)?.let { socketBinding?.onAuthenticationLost(it.reason) }
            }
            throw e
        }
        logger.debug("Token recovered after a 401 — sending the command once more")
        // The second answer is returned as is, even another 401, so a command is sent at most
        // twice.
        return sendOnce(current, path, options, recovered)
    }

    private suspend fun sendOnce(current: Route, path: String, options: ExecuteOptions, held: StoredToken): LLResponse {
        // The mode comes from the caller's requirement, whether the route uses TLS, its firmware
        // version and the command path itself.
        val encryption = EncryptionPolicy.resolve(
            requirement = options.encryption,
            transportIsTls = current.isTls,
            firmwareVersion = current.capabilities.firmwareVersion,
            commandPath = path,
        )
        // Over a socket the bare path goes out; otherwise the lifecycle adds token auth and is
        // told whether the request will be encrypted.
        val command =
            if (socketBinding != null) path
            else current.lifecycle.withTokenAuth(path, held, requestEncrypted = encryption != EncryptionMode.NONE)
        val response = try {
            // A null answer throws IllegalStateException naming the path.
            checkNotNull(current.executeOver(command, encryption, options.timeout)) { "No answer for $path" }
        } catch (e: CancellationException) {
            throw e
        } catch (e: MiniserverLockedException) {
            // Locks and transport failures are reported to the route before rethrowing, so the
            // route learns of them before the caller does.
            route.locked(current, e)
            throw e
        } catch (e: TransportException) {
            route.failed(current)
            throw e
        }
        // Reached only with an answer in hand; that answer may still carry a lock, which is
        // checked next.
        route.answered(current)
        // A lock found in the answer is reported to the route the same way as a thrown one, then
        // thrown.
        MiniserverLocks.lockOf(response, "Command")?.let { lock ->
            route.locked(current, lock)
            throw lock
        }
        return response
    }

    /**
     * Refreshes the token whenever the [TokenRefreshSchedule] says it is due, until the token
     * has no known expiry, the Miniserver refuses it, or the calling coroutine is cancelled.
     */
    public suspend fun keepTokenFresh(clockUnixSeconds: () -> Long) {
        // Counts refresh failures in a row; a success resets it, and retryDelay grows with the
        // count.
        var failures = 0
        while (true) {
            val held = token
            // A token without known rights falls back to the requested permissions to decide
            // whether it counts as an app token.
            val isAppToken = (held.rights ?: requestedPermissions).contains(Permission.APP)
            // dueIn reads the clock on every pass, so a token replaced by recovery is planned anew
            // on the next turn.
            val due = TokenRefreshSchedule.dueIn(held, isAppToken, clockUnixSeconds()) ?: return
            // Clamped into the schedule's bounds, so a due time already passed or negative still
            // waits MIN_DELAY.
            delay(due.coerceIn(TokenRefreshSchedule.MIN_DELAY, TokenRefreshSchedule.MAX_DELAY))
            try {
                val current = route.routeForCommand()
                // Taking tokenLock keeps a refresh and a 401 recovery from replacing the token at
                // the same time.
                tokenLock.withLock { token = refreshTokenAfter(current, this) }
                failures = 0
            } catch (e: CancellationException) {
                throw e
            } catch (e: MiniserverCommunicatorException) {
                if (e.isAuthRejection()) {
                    (e as? AuthenticationException)?.let { socketBinding?.onAuthenticationLost(it.reason) }
                    // An auth rejection ends refreshing for good, after a socket binding has heard
                    // the reason.
                    return
                }
                failures++
                logger.debug("Token refresh failed ($failures): ${e.message}")
                // This wait comes on top of the next one: the loop then computes dueIn again and
                // delays at least MIN_DELAY before retrying.
                delay(TokenRefreshSchedule.retryDelay(failures))
            }
        }
    }

    /** Kills the token on the Miniserver and forgets it; a socket session closes its socket. */
    @Throws(MiniserverCommunicatorException::class)
    public suspend fun logout() {
        // Prefers the route already in use; only without one is a route picked as for a command.
        val current = route.current ?: route.routeForCommand()
        // The binding is told before the kill is sent, so it knows a close is coming.
        socketBinding?.expectLogoutClose()
        try {
            // Kills whatever token is held at this moment.
            current.lifecycle.kill(token)
        } finally {
            // The socket is closed even when the kill fails.
            socketBinding?.closeAfterLogout()
        }
    }

    private companion object {
        /**
         * The only answer code that leads to token recovery and a resend.
         */
        const val UNAUTHORIZED = 401
    }
}

/**
 * Recovery passes the stored credentials along with the current token and permissions, through this
 * route's lifecycle, not a session-wide one.
 */
private suspend fun recoverAfterToken(
    route: Route,
    session: MiniserverSession
): StoredToken = route.lifecycle.recover(
    session.credentials,
    session.requestedPermissions,
    session.token
)

/**
 * Refresh passes no credentials, only the current token and requested permissions.
 */
private suspend fun refreshTokenAfter(
    route: Route,
    session: MiniserverSession
): StoredToken = route.lifecycle.refresh(
    session.token,
    session.requestedPermissions
)

/**
 * Sends one command on the route's pipeline: true asks for only the answer encrypted, false for
 * REQUEST_AND_RESPONSE.
 */
private suspend fun sendOnceWithFreshCodeResponse(
    encryptedAnswer: Boolean,
    route: Route,
    command: String,
    lifecycle: TokenLifecycleManager
): LLResponse = if (encryptedAnswer) {
    // Both branches wait at most the lifecycle's token request timeout.
    route.pipeline.executeWithEncryptedAnswer(
        command,
        lifecycle.tokenRequestTimeout
    )
} else {
    // This branch explicitly requests encryption of both request and response.
    route.pipeline.execute(
        command,
        EncryptionMode.REQUEST_AND_RESPONSE,
        lifecycle.tokenRequestTimeout
    )
}

/**
 * Begins the caller's own TOTP setup. The command carries fresh client entropy and [method].
 * A non-null [digits] is turned into an OTP hash for the session's user. A null [digits] sends
 * the begin without a hash.
 */
internal suspend fun TokenLifecycleManager.beginOwnSetup(
    session: MiniserverSession,
    method: String,
    digits: String?,
): BoundCommand<TotpSetup> =
    MfaCommands.SetupTotpBegin(
        clientEntropy = clientEntropy(),
        method = method,
        otpHash = digits?.let { otpHashFor(session.username, it) },
    ).bind()

/**
 * Deletes one of the caller's own MFA factors. The request is proven with an OTP hash of
 * [digits] for the session's user. The reply is the caller's factor list.
 */
internal suspend fun TokenLifecycleManager.deleteOwnMfaFactor(
    session: MiniserverSession,
    userUuid: String,
    factorId: String,
    checkedMethod: String,
    digits: String,
): BoundCommand<MfaFactorList> =
    MfaCommands.DeleteOwnFactor(
        userUuid = userUuid,
        factorId = factorId,
        method = checkedMethod,
        otpHash = otpHashFor(session.username, digits),
    ).bind()
