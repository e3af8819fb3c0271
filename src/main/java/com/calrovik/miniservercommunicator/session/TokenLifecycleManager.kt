package com.calrovik.miniservercommunicator.session

import com.calrovik.miniservercommunicator.AuthenticationException
import com.calrovik.miniservercommunicator.ClientIdentity
import com.calrovik.miniservercommunicator.CommandRejectedException
import com.calrovik.miniservercommunicator.EncryptionException
import com.calrovik.miniservercommunicator.MfaSetupException
import com.calrovik.miniservercommunicator.MiniserverCommunicatorException
import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.channel.EncryptionMode
import com.calrovik.miniservercommunicator.command.SystemCommands
import com.calrovik.miniservercommunicator.crypto.HashAlgorithm
import com.calrovik.miniservercommunicator.crypto.MiniserverProtocolCrypto
import com.calrovik.miniservercommunicator.crypto.hexToBytes
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.logging.warn
import com.calrovik.miniservercommunicator.model.Credentials
import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.LoginCodeResend
import com.calrovik.miniservercommunicator.model.CalrovikEpoch
import com.calrovik.miniservercommunicator.model.MfaFactor
import com.calrovik.miniservercommunicator.model.MiniserverFeature
import com.calrovik.miniservercommunicator.model.Permission
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.model.TotpSetup
import com.calrovik.miniservercommunicator.pipeline.CommandPipeline
import com.calrovik.miniservercommunicator.pipeline.EncryptionPolicy
import com.calrovik.miniservercommunicator.pipeline.EncryptionRequirement
import com.calrovik.miniservercommunicator.pipeline.asBooleanOrNull
import com.calrovik.miniservercommunicator.pipeline.asIntOrNull
import com.calrovik.miniservercommunicator.pipeline.asJsonObjectOrNull
import com.calrovik.miniservercommunicator.pipeline.asLongOrNull
import com.calrovik.miniservercommunicator.pipeline.asStringOrNull
import com.calrovik.miniservercommunicator.pipeline.getCaseInsensitive
import com.calrovik.miniservercommunicator.resolution.MiniserverCapabilities

import io.ktor.http.encodeURLQueryComponent

import java.util.concurrent.CancellationException

import kotlin.io.encoding.Base64
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * Owns the token state machine: acquisition (password hash, token hash, existing, borrowed or
 * stored token), check, refresh, kill, recovery, and the firmware-dependent auth-value
 * construction.
 */
class TokenLifecycleManager(
    private val pipeline: CommandPipeline,
    private val crypto: MiniserverProtocolCrypto,
    private val clientIdentity: ClientIdentity,
    private val tokenStore: TokenStore,
    private val capabilities: MiniserverCapabilities,
    private val endpoint: String,
    /** When the transport is already a TLS channel, the token auth value is not forced to the hashed form. */
    private val transportIsTls: Boolean,
    private val clockUnixSeconds: () -> Long,
    private val logger: MiniserverLogger = NoopLogger,
    private val authBinding: AuthBinding = AuthBinding.PER_COMMAND,
    private val connectionSalt: (() -> String)? = null,
    /**
     * Where the kill of a replaced token runs. When null, the kill runs before the replacement
     * returns.
     */
    private val backgroundScope: CoroutineScope? = null,
    /**
     * Wraps the `killtoken` of a replaced token. When null the old token is revoked directly.
     */
    private val replacedTokenKillGuard: (suspend (suspend () -> Unit) -> Unit)? = null,
    /** How long a token request waits for its reply. */
    internal val tokenRequestTimeout: Duration = TOKEN_REQUEST_TIMEOUT,
) {
    /**
     * Chooses between one authenticated socket and per-command autht/user queries throughout this
     * class.
     */
    private val connectionBound: Boolean get() = authBinding == AuthBinding.CONNECTION_BOUND

    /** One acquisition — credentials say how the token comes into being. */
    suspend fun acquire(credentials: Credentials, permissions: PermissionSet): StoredToken {
        // The trimmed name is used for every credential kind, including the store lookup.
        val username = credentials.username.trim()
        require(username.isNotEmpty()) { "Username must not be blank" }
        return when (credentials) {
            is Credentials.UserPassword -> {
                require(credentials.password.isNotBlank()) { "Password must not be blank" }
                acquireWithPassword(username, credentials.password, permissions, "default")
            }

            is Credentials.PasswordHash -> {
                require(credentials.passwordHash.isNotBlank()) { "Password hash must not be blank" }
                // The hash stands for pwdHash: only the HMAC under the fwKey is added here.
                val keyMaterial = fetchKeyMaterial(username)
                val authHash = crypto.hmacHex(keyMaterial.algorithm, keyMaterial.key, "$username:${credentials.passwordHash}")
                acquireFreshWithHash(username, permissions, authHash, useAuthHash = false, method = if (sendsMethod()) "default" else null)
            }

            is Credentials.TokenHash -> {
                // Unknown firmware is let through. The check only rejects a version known to lack
                // AUTH_HASH.
                requireFeatureForTokenHash()
                // The token hash goes out as the authHash, with useAuthHash set so the Miniserver
                // reads it as such.
                acquireFreshWithHash(username, permissions, credentials.tokenHash, useAuthHash = true)
            }

            is Credentials.ExistingToken -> resume(username, credentials.token, permissions)

            // A borrowed token is verified but never written to the store.
            is Credentials.BorrowedToken -> resume(username, credentials.token, permissions, persist = false)

            is Credentials.FromStore -> {
                // Looked up by serial number when the Miniserver reported one, else by endpoint.
                val serial = capabilities.serialNumber
                val stored =
                    if (serial != null) {
                        tokenStore.find(username, permissions, serialNumber = serial)
                    } else {
                        tokenStore.find(username, permissions, endpoint = endpoint)
                    }
                    ?: throw AuthenticationException(
                        reason = AuthenticationException.Reason.NO_STORED_TOKEN,
                        message = "No stored token for $username on this Miniserver covers ${permissions.toLabelText()}",
                    )
                // The stored record's own username is used, not the trimmed input.
                resume(stored.username, stored.token, permissions)
            }
        }
    }

    /**
     * Password login naming a second-factor [method], so the Miniserver can ask for a login code.
     */
    suspend fun requestLoginCode(credentials: Credentials.UserPassword, permissions: PermissionSet, method: String): StoredToken {
        val username = checkedUsername(credentials)
        // The validated method shadows the parameter, so only the checked value reaches the
        // request.
        val method = checkedMethod(method)

        return acquireWithPassword(username, credentials.password, permissions, method)
    }

    /**
     * Password login flagged as the start of a second-factor setup.
     */
    suspend fun acquireForMfaSetup(credentials: Credentials.UserPassword, permissions: PermissionSet): StoredToken {
        val username = checkedUsername(credentials)
        return acquireWithPassword(username, credentials.password, permissions, "default", mfaSetup = true)
    }

    /** Password login together with the code of a second factor. */
    suspend fun acquireWithLoginCode(
        credentials: Credentials.UserPassword,
        permissions: PermissionSet,
        loginCode: String,
        method: String = "default",
    ): StoredToken {
        val username = checkedUsername(credentials)
        val method = checkedMethod(method)
        val digits = loginCodeDigits(loginCode)

        val firmware = capabilities.firmwareVersion
        // Unknown firmware (null) is allowed to try.
        if (firmware != null && !firmware.supports(MiniserverFeature.JWT_TOKENS)) {
            throw AuthenticationException(
                reason = AuthenticationException.Reason.OTHER,
                message = "A login code needs getjwt (firmware ≥ ${MiniserverFeature.JWT_TOKENS.availableSince}), connected is ${capabilities.firmwareVersion}",
            )
        }

        // The key material is fetched once and shared by the password hash and the code hash.
        val keyMaterial = fetchKeyMaterial(username)
        val authHash = passwordAuthHash(username, credentials.password, keyMaterial)
        // The code is sent as an HMAC under the fwKey, never as plain digits.
        val code = otpHash(keyMaterial, digits)

        // The method field is only sent to firmware that knows it.
        val mfaMethod = if (sendsMethod()) method else null

        return acquireFreshWithHash(username, permissions, authHash, useAuthHash = false, otpHash = code, method = mfaMethod)
    }

    /**
     * Has the emailed login code sent again; the reply says where it went and how long it lives.
     * The account proves itself with the hashed password.
     */
    suspend fun resendLoginCode(credentials: Credentials.UserPassword): LoginCodeResend {
        val username = checkedUsername(credentials)
        val keyMaterial = fetchKeyMaterial(username)
        val authHash = passwordAuthHash(username, credentials.password, keyMaterial)
        val method = if (sendsMethod()) "email" else null
        val command = SystemCommands.otpResend(authHash, username, method)
        val timeout = tokenRequestTimeout
        val response = pipeline.execute(command, encryption = tokenRequestEncryption(), requestTimeout = timeout)
        if (!response.isSuccess) {
            // A refusal that carries a login-code challenge becomes LOGIN_CODE_REQUIRED whatever
            // its status code. The challenge is attached to the exception.
            val loginCode = MfaReplies.loginCodeChallenge(response)
            throw AuthenticationException(
                reason =
                    if (loginCode != null) {
                        AuthenticationException.Reason.LOGIN_CODE_REQUIRED
                    } else {
                        acquisitionReason(response)
                    },
                response = response,
                message = "otpresend failed with code=${response.code}",
                loginCode = loginCode,
            )
        }
        return loginCodeResend(response)
    }

    /** Starts enrolling an authenticator app — a secret and the words that print it as a QR code. */
    suspend fun beginTotpSetup(setupTicket: String): TotpSetup {
        val ticket = checkedSetupTicket(setupTicket)
        val clientEntropy = clientEntropy()
        val command = SystemCommands.mfaSetupTotpBegin(ticket, clientEntropy)
        val timeout = tokenRequestTimeout
        // The answer is requested encrypted, since the reply carries the authenticator secret.
        val response = pipeline.executeWithEncryptedAnswer(command, requestTimeout = timeout)
        if (!response.isSuccess) throw setupFailure(response)
        return MfaReplies.totpSetup(response, "mfasetup begin")
    }

    /** Confirms the enrollment with a code from the authenticator app. */
    suspend fun confirmTotpSetup(
        username: String,
        setupTicket: String,
        code: String,
        name: String? = null,
    ): List<MfaFactor> {
        val username = username.trim()
        require(username.isNotEmpty()) { "Username must not be blank" }
        val ticket = checkedSetupTicket(setupTicket)
        val digits = code.filter { it in '0'..'9' }
        require(digits.isNotEmpty()) { "The authenticator code must contain digits" }
        name?.let { checkFactorName(it) }

        val keyMaterial = fetchKeyMaterial(username)
        val otp = otpHash(keyMaterial, digits)
        val command = SystemCommands.mfaSetupTotpConfirm(ticket, otp, name)
        val timeout = tokenRequestTimeout
        // Request and response are always encrypted here, regardless of transport or firmware.
        val response = pipeline.execute(command, encryption = EncryptionMode.REQUEST_AND_RESPONSE, requestTimeout = timeout)
        if (!response.isSuccess) throw setupFailure(response)
        return MfaReplies.factorsOfConfirm(response)
    }

    /** Refreshes the token and stores the refreshed record. */
    suspend fun refresh(record: StoredToken): StoredToken {
        return refresh(record, requestedPermissions = null)
    }

    /**
     * Refreshes a token. [requestedPermissions] only take effect on the tokenhash path, which
     * acquires a new token; `refreshjwt` and `refreshtoken` renew the existing token in place.
     */
    internal suspend fun refresh(record: StoredToken, requestedPermissions: PermissionSet?): StoredToken {
        // On a connection-bound transport with tokenhash support, a non-admin token is replaced
        // by a freshly acquired one.
        if (connectionBound && capabilities.firmwareVersion?.supports(MiniserverFeature.TOKEN_HASH_REFRESH) == true
            && !isAdminToken(record.rights ?: requestedPermissions)) {
            return replaceViaTokenHash(record, requestedPermissions)
        }

        // Only firmware known to lack JWT tokens uses refreshtoken. Unknown firmware (null
        // version) gets refreshjwt.
        val legacy = capabilities.firmwareVersion?.supports(MiniserverFeature.JWT_TOKENS) == false
        val name = if (legacy) "refreshtoken" else "refreshjwt"

        val authValue = hashedTokenValue(record)
        val command =
            if (legacy) {
                SystemCommands.refreshToken(authValue, record.username)
            } else {
                SystemCommands.refreshJwt(authValue, record.username)
            }
        val response = executeLifecycle(command, record)
        if (!response.isSuccess) {
            throw AuthenticationException(
                reason = tokenCheckReason(response),
                response = response,
                message = "$name failed with code=${response.code}",
            )
        }

        val payload = response.value.asJsonObjectOrNull()
        val newToken =
            payload?.getCaseInsensitive("token")?.asStringOrNull()?.takeIf { it.isNotBlank() }
                ?: record.token
        val refreshed =
            record.copy(
                token = newToken,
                validUntilCalrovikSeconds = payload?.getCaseInsensitive("validUntil")?.asLongOrNull()
                    ?: record.validUntilCalrovikSeconds,
                unsecurePassword = payload?.getCaseInsensitive("unsecurePass")?.asBooleanOrNull()
                    ?: record.unsecurePassword,
            )
        tokenStore.save(refreshed)
        return refreshed
    }

    // Admin rights without WEB or APP.
    private fun isAdminToken(rights: PermissionSet?): Boolean =
        rights != null && rights.contains(Permission.ADMIN) && !rights.contains(Permission.WEB) && !rights.contains(Permission.APP)

    /** Validates the token with the Miniserver; refreshes the reported expiry on success. */
    suspend fun check(record: StoredToken): StoredToken {
        return check(record, persist = true)
    }

    /** [persist] is false where the validated token must not be written to the store. */
    private suspend fun check(record: StoredToken, persist: Boolean): StoredToken {
        // Firmware without checktoken cannot verify the token; it is accepted as-is.
        val firmware = capabilities.firmwareVersion
        // Unknown firmware still sends checktoken. Only a version known to lack it skips
        // verification.
        if (firmware != null && !firmware.supports(MiniserverFeature.CHECK_TOKEN)) {
            logger.debug("Firmware too old for checktoken — accepting the token unverified")
            return record
        }
        val command =
            SystemCommands.checkToken(
                tokenOrHash = hashedTokenValue(record),
                username = record.username,
            )
        val response = executeLifecycle(command, record)
        if (!response.isSuccess) {
            throw AuthenticationException(
                reason = tokenCheckReason(response),
                response = response,
                message = "checktoken failed with code=${response.code}",
            )
        }
        val payload = response.value.asJsonObjectOrNull()
        val updated =
            record.copy(
                validUntilCalrovikSeconds = payload?.getCaseInsensitive("validUntil")?.asLongOrNull()
                    ?: record.validUntilCalrovikSeconds,
                unsecurePassword = payload?.getCaseInsensitive("unsecurePass")?.asBooleanOrNull()
                    ?: record.unsecurePassword,
            )
        // A borrowed token is verified but its updated expiry is not saved.
        if (persist) tokenStore.save(updated)
        return updated
    }

    /**
     * Invalidates the token on the Miniserver and forgets it locally. The local token is dropped
     * even when the revocation throws, and the error is rethrown.
     */
    suspend fun kill(record: StoredToken) {
        // revoke already logs MiniserverCommunicatorException failures. This catch therefore
        // mostly sees cancellation or other throwables. The record is removed from the store on
        // both paths.
        try {
            revoke(record)
        } catch (e: Throwable) {
            tokenStore.remove(record)
            throw e
        }
        tokenStore.remove(record)
    }

    /**
     * Kills [record] on the Miniserver without touching the store. Failures other than
     * cancellation are only logged.
     */
    internal suspend fun revoke(record: StoredToken) {
        try {
            val command =
                SystemCommands.killToken(
                    tokenOrHash = hashedTokenValue(record),
                    username = record.username,
                )
            val response = executeLifecycle(command, record)
            if (!response.isSuccess) {
                logger.warn("killtoken failed with code=${response.code}")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: MiniserverCommunicatorException) {
            logger.warn("killtoken failed", e)
        }
    }

    /**
     * Runs a lifecycle command on the authenticated connection (connection-bound) or with the
     * per-command `autht`/`user` query (per-command).
     */
    private suspend fun executeLifecycle(command: String, record: StoredToken): LLResponse {
        val encryption = lifecycleEncryption(command)
        // A connection-bound command carries no autht/user query, because the connection itself is
        // authenticated.
        return if (connectionBound) {
            pipeline.execute(command, encryption)
        } else {
            pipeline.execute(
                withTokenAuth(command, record, requestEncrypted = encryption != EncryptionMode.NONE),
                encryption,
            )
        }
    }

    /**
     * Recovery policy: a refresh rejected for authentication falls back to re-acquisition when
     * the credentials can re-acquire ([Credentials.UserPassword] or [Credentials.TokenHash]).
     * Token-only credentials cannot, so a token-invalid error is thrown.
     */
    suspend fun recover(credentials: Credentials, permissions: PermissionSet, current: StoredToken): StoredToken {
        return try {
            refresh(current, permissions)
        } catch (e: MiniserverCommunicatorException) {
            // Only an auth rejection triggers re-acquisition. Transport or format failures
            // propagate unchanged, so a network error never turns into a fresh login.
            if (!e.isAuthRejection()) throw e
            if (credentials is Credentials.UserPassword || credentials is Credentials.PasswordHash || credentials is Credentials.TokenHash) {
                // Re-acquisition uses the caller's permissions, not the rights of the failed
                // record.
                acquire(credentials, permissions)
            } else {
                throw AuthenticationException(
                    reason = AuthenticationException.Reason.TOKEN_INVALID,
                    response = (e as? CommandRejectedException)?.response,
                    message = "Token refresh failed and the credentials cannot re-acquire",
                    cause = e,
                )
            }
        }
    }

    /** True when the record is at or past its expiry, with [marginSeconds] of safety. */
    fun isExpired(record: StoredToken, marginSeconds: Long = EXPIRY_MARGIN_SECONDS): Boolean {
        // A record with no known expiry is never treated as expired.
        val expiry = record.validUntilCalrovikSeconds ?: return false
        // Example with margin 60: a token whose validUntil converts to Unix second 1000 counts as
        // expired from clock 940 onward.
        return CalrovikEpoch.toUnixSeconds(expiry) - marginSeconds <= clockUnixSeconds()
    }

    /**
     * Appends the per-command `autht`/`user` query. Over TLS or an encrypted request the token
     * auth value is used; otherwise the token is always sent hashed under the fwKey.
     */
    suspend fun withTokenAuth(command: String, record: StoredToken, requestEncrypted: Boolean): String {
        val authValue =
            if (transportIsTls || requestEncrypted) {
                tokenAuthValue(record)
            } else {
                hashedTokenValue(record)
            }
        // "jdev/sys/x" becomes "jdev/sys/x?autht=…&user=…". "a?b=1" becomes
        // "a?b=1&autht=…&user=…". Both values are URL-query encoded.
        val separator = if (command.contains("?")) "&" else "?"
        return "$command${separator}autht=${authValue.encodeURLQueryComponent()}&user=${record.username.encodeURLQueryComponent()}"
    }

    /** The password hashed with the user's salt from getkey2, as uppercase hex. */
    suspend fun passwordHashFor(username: String, password: String): String {
        val keyMaterial = fetchKeyMaterial(username)
        return crypto.hashUpperHex(keyMaterial.algorithm, "$password:${keyMaterial.userSalt}")
    }

    /** The otpHash of [digits] under the fwKey of [username]. */
    internal suspend fun otpHashFor(username: String, digits: String): String {
        val keyMaterial = fetchKeyMaterial(username)
        return otpHash(keyMaterial, digits)
    }

    /** base64url (no padding) of a fresh 32-byte random nonce. */
    internal suspend fun clientEntropy(): String {
        // randomHex returns hex, which is decoded back to 32 raw bytes. Base64url without padding
        // turns 32 bytes into 43 characters.
        val nonce = crypto.randomHex(numBytes = CLIENT_ENTROPY_BYTES).hexToBytes()
        return BASE64_URL_NO_PADDING.encode(nonce)
    }

    /**
     * Fetches the fwKey, computes the password auth hash and requests a token with it. The
     * setup flag is only sent when a method is sent too.
     */
    private suspend fun acquireWithPassword(
        username: String,
        password: String,
        permissions: PermissionSet,
        method: String,
        mfaSetup: Boolean = false,
    ): StoredToken {
        val keyMaterial = fetchKeyMaterial(username)
        // The method field is only sent to firmware that knows it.
        val named = if (sendsMethod()) method else null
        val authHash = passwordAuthHash(username, password, keyMaterial)
        return acquireFreshWithHash(
            username = username,
            permissions = permissions,
            authHash = authHash,
            useAuthHash = false,
            method = named,
            mfaSetup = mfaSetup && named != null,
        )
    }

    /**
     * Whether a second-factor method is named in token requests: only when the firmware is
     * known to support it.
     */
    private fun sendsMethod(): Boolean =
        capabilities.firmwareVersion?.supports(MiniserverFeature.MFA_METHODS) == true

    /** HMAC-SHA256 of the digits under the fwKey. */
    private suspend fun otpHash(keyMaterial: KeyMaterial, digits: String): String =
        crypto.hmacHex(HashAlgorithm.SHA256, keyMaterial.key, digits)

    // Only ASCII letters and digits are accepted.
    private fun checkedSetupTicket(setupTicket: String): String {
        val ticket = setupTicket.trim()
        // isLetterOrDigit accepts any Unicode letter. The `< 0x80` check narrows it to ASCII.
        // Surrounding whitespace is trimmed before the check.
        require(ticket.isNotEmpty() && ticket.all { it.isLetterOrDigit() && it.code < 0x80 }) {
            "The setup ticket must be the setupTicket of the 460"
        }
        return ticket
    }

    /** A refused setup step: a login-code challenge, or a plain setup failure. */
    private fun setupFailure(response: LLResponse): MiniserverCommunicatorException {
        val loginCode = MfaReplies.loginCodeChallenge(response)
        if (loginCode != null) {
            return AuthenticationException(
                AuthenticationException.Reason.LOGIN_CODE_REQUIRED,
                response,
                "Authenticator app setup refused the code with code=${response.code}",
                loginCode = loginCode,
            )
        }
        return MfaSetupException(code = response.code, response = response)
    }

    /**
     * Requests a fresh token (getjwt, or gettoken on firmware without JWT tokens), stores it and
     * returns it.
     */
    private suspend fun acquireFreshWithHash(
        username: String,
        permissions: PermissionSet,
        authHash: String,
        useAuthHash: Boolean,
        otpHash: String? = null,
        method: String? = null,
        mfaSetup: Boolean = false,
    ): StoredToken {
        // Example: a set holding only a permission other than ADMIN, WEB or APP gets WEB added. An
        // empty set stays empty.
        val perms = permissions.withCommunicationPermission()
        val command =
            if (capabilities.firmwareVersion?.supports(MiniserverFeature.JWT_TOKENS) != false) {
                SystemCommands.getJwt(
                    authHash = authHash,
                    username = username,
                    permissionMask = perms.mask,
                    clientUuid = clientIdentity.clientUuid,
                    clientInfo = clientIdentity.clientInfo,
                    requestTokenHash = false,
                    useAuthHash = useAuthHash,
                    otpHash = otpHash,
                    method = method,
                    mfaSetup = mfaSetup,
                )
            } else {
                SystemCommands.getToken(
                    authHash = authHash,
                    username = username,
                    permissionMask = perms.mask,
                    clientUuid = clientIdentity.clientUuid,
                    clientInfo = clientIdentity.clientInfo,
                    method = method,
                )
            }
        val timeout = tokenRequestTimeout
        // Token requests use tokenRequestTimeout, 15 seconds by default.
        val response = pipeline.execute(command, encryption = tokenRequestEncryption(), requestTimeout = timeout)
        if (!response.isSuccess) {
            val loginCode = MfaReplies.loginCodeChallenge(response)
            throw AuthenticationException(
                reason =
                    if (loginCode != null) {
                        // A login-code challenge takes precedence over the status-code mapping.
                        AuthenticationException.Reason.LOGIN_CODE_REQUIRED
                    } else {
                        acquisitionReason(response)
                    },
                response = response,
                message = "Token request failed with code=${response.code} for permissions=${perms.toLabelText()}",
                loginCode = loginCode,
            )
        }
        val payload =
            response.value.asJsonObjectOrNull()
                ?: throw ResponseFormatException("Token payload is missing or malformed")
        val tokenValue =
            payload.getCaseInsensitive("token")?.asStringOrNull()?.takeIf { it.isNotBlank() }
                ?: throw ResponseFormatException("Token is missing in Miniserver response")
        val record = buildStoredToken(username, tokenValue, payload)
        // Every successful acquisition is saved, including the login-code and MFA-setup variants.
        tokenStore.save(record)
        logger.debug("Acquired token for $username on $endpoint (${record.rights?.toLabelText()})")
        return record
    }

    /**
     * Resumes with a persisted or borrowed token. Expiry and known rights are checked locally
     * first, then the token is verified with the Miniserver.
     *
     * [persist] is false for a borrowed token, which is verified but not stored.
     */
    private suspend fun resume(
        username: String,
        token: String,
        permissions: PermissionSet,
        persist: Boolean = true,
    ): StoredToken {
        val candidate = buildStoredToken(username, token, payload = null)
        if (isExpired(candidate)) {
            throw AuthenticationException(
                reason = AuthenticationException.Reason.TOKEN_EXPIRED,
                message = "Persisted token for $username has expired",
            )
        }
        // An empty request, or a token whose rights are unknown, is left to the Miniserver.
        val tokenRights = candidate.rights
        // An empty request or unknown token rights skip this local check. The Miniserver then
        // decides.
        if (!permissions.isEmpty() && tokenRights != null && !tokenRights.containsAll(permissions)) {
            throw AuthenticationException(
                reason = AuthenticationException.Reason.INSUFFICIENT_PERMISSIONS,
                message = "Persisted token grants ${tokenRights.toLabelText()} but ${permissions.toLabelText()} was requested",
            )
        }
        // A connection-bound token is verified by authenticating the connection with it.
        if (connectionBound) return authenticateConnection(candidate, persist = persist)
        return check(candidate, persist = persist)
    }

    /**
     * Authenticates the connection with [record] via `authwithtoken`, hashed with the socket's
     * key-exchange salt, and returns the record updated from the reply.
     */
    internal suspend fun authenticateConnection(record: StoredToken, persist: Boolean = true): StoredToken {
        // A Boolean argument does not match the member check overloads, so this resolves to the
        // standard check and throws IllegalStateException.
        check(connectionBound) { "authwithtoken authenticates a socket, not HTTP" }
        val salt = checkNotNull(connectionSalt) { "No socket key exchange to authenticate against" }
        // The salt is read at call time, not captured at construction.
        val hmacSalt = salt()
        val firmware = capabilities.firmwareVersion
        // The hash algorithm depends on the firmware version passed in.
        val authValue = connectionTokenHash(crypto, record.token, hmacSalt, firmware)
        val command = SystemCommands.authWithToken(authValue, record.username)
        // Unlike token requests, no timeout is passed here. The same holds for the tokenHash
        // getjwt below.
        val response = pipeline.execute(command, encryption = EncryptionMode.REQUEST_AND_RESPONSE)
        if (!response.isSuccess) {
            throw AuthenticationException(
                reason = tokenCheckReason(response),
                response = response,
                message = "authwithtoken failed with code=${response.code}",
            )
        }
        val payload = response.value.asJsonObjectOrNull()
        val updated =
            record.copy(
                validUntilCalrovikSeconds = payload?.getCaseInsensitive("validUntil")?.asLongOrNull()
                    ?: record.validUntilCalrovikSeconds,
                rightsMask = payload?.getCaseInsensitive("tokenRights")?.asLongOrNull()
                    ?: record.rightsMask,
                unsecurePassword = payload?.getCaseInsensitive("unsecurePass")?.asBooleanOrNull()
                    ?: record.unsecurePassword,
            )
        if (persist) tokenStore.save(updated)
        return updated
    }

    /**
     * Replaces the record with a fresh token acquired via getjwt with the token hash, then kills
     * the replaced one. The new token is stored before the kill; the kill is best-effort and
     * runs on [backgroundScope] when one is set, otherwise before this returns.
     */
    private suspend fun replaceViaTokenHash(record: StoredToken, requestedPermissions: PermissionSet?): StoredToken {
        // Rights to keep come from the record, else the request, else WEB alone.
        val keepRights = record.rights ?: requestedPermissions ?: PermissionSet.of(Permission.WEB)
        val perms = keepRights.withCommunicationPermission()
        val authHash = hashedTokenValue(record)
        val command =
            SystemCommands.getJwt(
                authHash = authHash,
                username = record.username,
                permissionMask = perms.mask,
                clientUuid = clientIdentity.clientUuid,
                clientInfo = clientIdentity.clientInfo,
                requestTokenHash = true,
            )
        val response = pipeline.execute(command, encryption = EncryptionMode.REQUEST_AND_RESPONSE)
        if (!response.isSuccess) {
            throw AuthenticationException(
                reason = tokenCheckReason(response),
                response = response,
                message = "getjwt with tokenHash failed with code=${response.code}",
            )
        }
        val payload =
            response.value.asJsonObjectOrNull()
                ?: throw ResponseFormatException("Token payload is missing or malformed")
        val tokenValue =
            payload.getCaseInsensitive("token")?.asStringOrNull()?.takeIf { it.isNotBlank() }
                ?: throw ResponseFormatException("Token is missing in Miniserver response")
        val replacement = buildStoredToken(record.username, tokenValue, payload)
        // The old record is removed from the store, then the replacement is saved.
        tokenStore.remove(record)
        tokenStore.save(replacement)
        logger.debug("Replaced the token for ${record.username} on $endpoint via tokenHash")
        // Best-effort: a failed kill is only logged.
        suspend fun killOld() {
            try {
                val guard = replacedTokenKillGuard
                // With a guard, the guard decides whether and how revoke runs. Without one, revoke
                // is called directly.
                if (guard != null) guard { revoke(record) } else revoke(record)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                logger.warn("killtoken of the replaced token failed", e)
            }
        }
        val scope = backgroundScope
        when {
            // The replacement returns without waiting for the kill.
            scope != null -> scope.launch { killOld() }

            else -> killOld()
        }
        return replacement
    }

    /** The fwKey, user salt and hash algorithm for [username], from getkey2. */
    private suspend fun fetchKeyMaterial(username: String): KeyMaterial {
        val command = SystemCommands.getKey2(username)
        val response = pipeline.execute(command, encryption = lifecycleEncryption(command))
        if (!response.isSuccess) {
            throw AuthenticationException(
                reason = acquisitionReason(response),
                response = response,
                message = "getkey2 failed with code=${response.code}",
            )
        }
        val payload = response.value.asJsonObjectOrNull() ?: throw ResponseFormatException("getkey2 payload is missing or malformed")
        val key =
            payload.getCaseInsensitive("key")?.asStringOrNull()?.takeIf { it.isNotBlank() }
                ?: throw ResponseFormatException("getkey2 did not contain key")
        val userSalt =
            payload.getCaseInsensitive("salt")?.asStringOrNull()
                ?: payload.getCaseInsensitive("userSalt")?.asStringOrNull()
                ?: throw ResponseFormatException("getkey2 did not contain salt")
        val algorithmName =
            payload.getCaseInsensitive("hashAlg")?.asStringOrNull()?.takeIf { it.isNotBlank() }
                ?: throw ResponseFormatException("getkey2 did not contain hashAlg")
        val algorithm =
            HashAlgorithm.fromWireName(algorithmName)
                ?: throw EncryptionException("Unsupported hash algorithm: $algorithmName")
        return KeyMaterial(key, userSalt, algorithm)
    }

    /**
     * The password auth hash: HMAC of `user:pwdHash` under the fwKey, where pwdHash is the
     * uppercase-hex hash of `password:userSalt`.
     */
    private suspend fun passwordAuthHash(username: String, password: String, keyMaterial: KeyMaterial): String {
        // Structure: pwdHash = uppercase hex of HASH("password:userSalt"). The result is HMAC
        // under the fwKey of "username:pwdHash", with the same algorithm for both steps.
        val pwdHash = crypto.hashUpperHex(keyMaterial.algorithm, "$password:${keyMaterial.userSalt}")
        return crypto.hmacHex(keyMaterial.algorithm, keyMaterial.key, "$username:$pwdHash")
    }

    /** Token requests carry password material, so their encryption is required. */
    private fun tokenRequestEncryption(): EncryptionMode =
        EncryptionPolicy.resolve(
            requirement = EncryptionRequirement.REQUIRED,
            transportIsTls = transportIsTls,
            firmwareVersion = capabilities.firmwareVersion,
        )

    /** Reads an `otpresend` reply into the facts a prompt can show. */
    private fun loginCodeResend(response: LLResponse): LoginCodeResend {
        val payload = response.value.asJsonObjectOrNull()
            ?: throw ResponseFormatException("otpresend payload is missing or malformed")
        val sent = payload.getCaseInsensitive("mail")?.asStringOrNull()
        val mail =
            LoginCodeResend.Mail.entries.firstOrNull { it.name.equals(sent, ignoreCase = true) }
                ?: throw ResponseFormatException("otpresend answered an unknown mail value: $sent")
        val recipient = payload.getCaseInsensitive("to")?.asStringOrNull()?.takeIf { it.isNotBlank() }
        // A length of 0 is treated as unknown.
        val characters = loginCodeResendNumber(payload, "length")?.takeIf { it > 0 }
        return LoginCodeResend(
            mail = mail,
            to = recipient,
            length = characters,
            expiresIn = loginCodeResendNumber(payload, "expiresIn"),
            resendIn = loginCodeResendNumber(payload, "resendIn"),
        )
    }

    private fun loginCodeResendNumber(payload: JsonObject, key: String): Int? =
        payload.getCaseInsensitive(key)?.asIntOrNull()

    /**
     * Auth value for a token: the plain token when the firmware is known to accept it,
     * otherwise the hashed form.
     */
    private suspend fun tokenAuthValue(record: StoredToken): String =
        if (capabilities.firmwareVersion?.supports(MiniserverFeature.PLAINTEXT_TOKEN_AUTH) == true) {
            record.token
        } else {
            hashedTokenValue(record)
        }

    /**
     * The token hashed for presentation: per-command, HMAC under the user's fwKey; on a
     * connection-bound transport, HMAC under a one-time key from getkey with the
     * firmware-dependent algorithm.
     */
    private suspend fun hashedTokenValue(record: StoredToken): String {
        if (!connectionBound) {
            // Each per-command hashed value costs a getkey2 round trip. The key material is not
            // reused.
            val keyMaterial = fetchKeyMaterial(record.username)
            return crypto.hmacHex(keyMaterial.algorithm, keyMaterial.key, record.token)
        }
        val algorithm = tokenHashAlgorithm(capabilities.firmwareVersion)
        // A new one-time key is fetched for every hashed value on a connection-bound transport.
        val key = fetchOneTimeKey()
        return crypto.hmacHex(algorithm, key, record.token)
    }

    private suspend fun fetchOneTimeKey(): String {
        val command = "jdev/sys/getkey"
        val response = pipeline.execute(command, encryption = lifecycleEncryption(command))
        if (!response.isSuccess) {
            // Uses the acquisition mapping, so a 401 here reads as INVALID_CREDENTIALS, not
            // TOKEN_INVALID.
            throw AuthenticationException(
                reason = acquisitionReason(response),
                response = response,
                message = "getkey failed with code=${response.code}",
            )
        }
        // The getkey reply value is the bare key string, not an object.
        return response.value.asStringOrNull()?.takeIf { it.isNotBlank() }
            ?: throw ResponseFormatException("getkey did not contain a key")
    }

    private fun lifecycleEncryption(commandPath: String? = null): EncryptionMode =
        // A connection-bound transport always encrypts request and response.
        if (connectionBound) {
            EncryptionMode.REQUEST_AND_RESPONSE
        } else {
            EncryptionPolicy.resolve(
                requirement = EncryptionRequirement.AUTO,
                transportIsTls = transportIsTls,
                firmwareVersion = capabilities.firmwareVersion,
                commandPath = commandPath,
            )
        }

    private fun buildStoredToken(username: String, token: String, payload: JsonObject?): StoredToken {
        val decoded = JwtParser.parse(token)
        val claims = decoded?.payload
        // A serial from the token's own claims wins over the one the Miniserver reported. With no
        // decoded payload, the reported serial is used.
        val serial = (claims?.let(::extractSerial) ?: capabilities.serialNumber)
        return StoredToken(
            endpoint = endpoint,
            serialNumber = serial,
            username = username,
            token = token,
            validUntilCalrovikSeconds = (payload?.getCaseInsensitive("validUntil")?.asLongOrNull()
                ?: claims?.getCaseInsensitive("validUntil")?.asLongOrNull()),
            rightsMask = (payload?.getCaseInsensitive("tokenRights")?.asLongOrNull()
                ?: claims?.getCaseInsensitive("tokenRights")?.asLongOrNull()),
            unsecurePassword =
                payload?.getCaseInsensitive("unsecurePass")?.asBooleanOrNull()
                    ?: claims?.getCaseInsensitive("unsecurePass")?.asBooleanOrNull(),
        )
    }

    private fun extractSerial(jwtPayload: JsonObject): String? {
        // Keys are tried in this order, and the first string value wins.
        val keys = listOf("serialNumber", "serial", "serialNr", "sn")
        for (key in keys) {
            val value = jwtPayload.getCaseInsensitive(key)?.asStringOrNull()
            if (value != null) return value
        }
        return null
    }

    /**
     * Token-hash authentication needs firmware with [MiniserverFeature.AUTH_HASH]; unknown
     * firmware is let through.
     */
    private fun requireFeatureForTokenHash() {
        val version = capabilities.firmwareVersion
        if (version != null && !version.supports(MiniserverFeature.AUTH_HASH)) {
            throw AuthenticationException(
                reason = AuthenticationException.Reason.OTHER,
                message = "Token-hash authentication (authHash) requires firmware ≥ ${MiniserverFeature.AUTH_HASH.availableSince}, connected is $version",
            )
        }
    }

    /**
     * Adds `Permission.WEB` to a non-empty set that has none of ADMIN, WEB or APP.
     */
    private fun PermissionSet.withCommunicationPermission(): PermissionSet =
        if (isEmpty() || contains(Permission.ADMIN) || contains(Permission.WEB) || contains(Permission.APP)) {
            // Sets that already hold ADMIN, WEB or APP are returned unchanged.
            this
        } else {
            plus(Permission.WEB)
        }

    /** Maps a failed acquisition reply to a failure reason. */
    private fun acquisitionReason(response: com.calrovik.miniservercommunicator.model.LLResponse): AuthenticationException.Reason = when {
        // A lock is checked before the status code, so a locked reply is BLOCKED whatever its
        // code.
        response.isLock -> AuthenticationException.Reason.BLOCKED
        response.code == 401 -> AuthenticationException.Reason.INVALID_CREDENTIALS
        response.code == 403 -> AuthenticationException.Reason.INSUFFICIENT_PERMISSIONS
        response.code == 423 -> AuthenticationException.Reason.USER_DISABLED
        else -> AuthenticationException.Reason.OTHER
    }

    // Like acquisitionReason, but a 401 means the token, not the credentials, was refused.
    private fun tokenCheckReason(response: LLResponse): AuthenticationException.Reason = when {
        response.isLock -> AuthenticationException.Reason.BLOCKED
        // TOKEN_INVALID is what recover raises for token-only credentials. It also separates a
        // refused token from refused credentials.
        response.code == 401 -> AuthenticationException.Reason.TOKEN_INVALID
        response.code == 403 -> AuthenticationException.Reason.INSUFFICIENT_PERMISSIONS
        response.code == 423 -> AuthenticationException.Reason.USER_DISABLED
        else -> AuthenticationException.Reason.OTHER
    }

    private data class KeyMaterial(
        val key: String,
        val userSalt: String,
        val algorithm: HashAlgorithm,
    )

    companion object {
        /** Default safety margin for expiry checks. */
        const val EXPIRY_MARGIN_SECONDS: Long = 60

        /** Random bytes behind a TOTP setup's client entropy. */
        private const val CLIENT_ENTROPY_BYTES = 32

        /** How long a token request may wait for its answer by default. */
        internal val TOKEN_REQUEST_TIMEOUT = 15.toDuration(DurationUnit.SECONDS)

        /**
         * URL-safe alphabet with no trailing '=', so the value can go into a command path
         * unescaped.
         */
        private val BASE64_URL_NO_PADDING = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT)

        // The trimmed username; the password must not be blank either.
        internal fun checkedUsername(credentials: Credentials.UserPassword): String {
            val username = credentials.username.trim()
            require(username.isNotEmpty()) { "Username must not be blank" }
            // The password is only checked for blank, not trimmed. Surrounding spaces are part of
            // it.
            require(credentials.password.isNotBlank()) { "Password must not be blank" }
            return username
        }

        // Only lowercase ASCII letters are accepted.
        internal fun checkedMethod(method: String): String {
            // "totp" passes. "TOTP", "" and "e-mail" are rejected.
            require(method.isNotEmpty() && method.all { it in 'a'..'z' }) {
                "A second-factor method is a lowercase name like default, email or totp"
            }
            return method
        }

        // Only the digits are sent: a code is often typed grouped by spaces or dashes.
        internal fun loginCodeDigits(loginCode: String): String {
            // "123 456" becomes "123456" and "12-34" becomes "1234". Input with no digits is
            // rejected.
            val digits = loginCode.filter { it in '0'..'9' }
            require(digits.isNotEmpty()) { "Login code must contain digits" }
            return digits
        }

        // 1 to 64 code points, no quotes and no control characters.
        internal fun checkFactorName(name: String) {
            // Counted in code points, so a character outside the BMP (a surrogate pair) counts as
            // one. Example: 64 such characters pass.
            val characters = name.codePointCount(0, name.length)
            require(characters in 1..64) { "A factor name has 1 to 64 characters" }
            // Checked per UTF-16 unit. 0x7F until 0xA0 covers DEL and the C1 controls, and the
            // double quote is excluded as well.
            require(name.none { it == '"' || it.code < 0x20 || it.code in 0x7F until 0xA0 }) {
                "A factor name must not contain control characters or \""
            }
        }
    }
}
