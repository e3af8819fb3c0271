package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.model.MfaConfirmationCode
import com.calrovik.miniservercommunicator.model.MfaFactor
import com.calrovik.miniservercommunicator.model.MfaFactorList
import com.calrovik.miniservercommunicator.model.MfaMethods
import com.calrovik.miniservercommunicator.model.TotpSetup
import com.calrovik.miniservercommunicator.pipeline.EncryptionRequirement
import com.calrovik.miniservercommunicator.session.MfaReplies
import com.calrovik.miniservercommunicator.session.TokenLifecycleManager

/**
 * Every two-factor command.
 *
 * The list is split into [ListAll] and [ListUser] so that the unfiltered list and one user's
 * list are built by different commands.
 */
object MfaCommands {

    /** Path prefixes of the two-factor commands, matched case-insensitively. */
    private val SECOND_FACTOR_PREFIXES = listOf(
        "jdev/sps/mfa/",
        "jdev/sys/mfasetup/",
    )

    /**
     * Lowercase only, so an uppercase id fails; matches() requires the whole string, giving 8
     * bytes as 16 hex characters.
     */
    private val FACTOR_ID = Regex("[0-9a-f]{16}")
    /**
     * Exactly 43 characters: 32 bytes are 256 bits, and 256 / 6 rounds up to 43 base64 characters
     * once padding is dropped.
     */
    private val BASE64_URL = Regex("[A-Za-z0-9_-]{43}")

    fun isSecondFactorPath(path: String): Boolean =
        SECOND_FACTOR_PREFIXES.any { path.trimStart('/').startsWith(it, ignoreCase = true) }

    /**
     * A factor id is 16 lowercase hex characters; where [allowAll] is set, the literal word
     * `all` is accepted as well.
     */
    private fun PathBuilder.factorId(factorId: String, allowAll: Boolean) {
        // Surrounding whitespace is tolerated, and the trimmed id is what reaches the path.
        val id = factorId.trim()
        when {
            // Only the exact lowercase word is accepted; "ALL" fails both branches.
            allowAll && id == "all" -> literal(id)
            id.matches(FACTOR_ID) -> literal(id)
            else -> invalid(
                if (allowAll) "factorId must be 16 lowercase hex characters or \"all\""
                else "factorId must be 16 lowercase hex characters",
            )
        }
    }

    /** Percent-encode the whole name before it reaches the path. */
    private fun PathBuilder.factorName(name: String) {
        val problem = name.nameProblem()
        // The check runs on the raw name, and encoding happens only once it passes.
        if (problem != null) invalid(problem) else literal(SystemCommands.percentEncodeAll(name))
    }

    /**
     * Pin the code to the **method it was derived for**: the method and the HMAC-SHA256 hex of
     * the code go out as the `method` and `otp` query flags.
     */
    private fun PathBuilder.freshCode(method: String, otpHash: String) {
        val problem = freshCodeMethodProblem(method)
        when {
            // The method is checked before the hash, so only the method message is reported when
            // both are bad.
            problem != null                  -> invalid(problem)
            // Only lowercase hex of exactly 64 characters passes, the length of an HMAC-SHA256
            // digest (32 bytes, two hex characters each); uppercase hex is rejected.
            otpHash.length != 64 || !otpHash.all { it in '0'..'9' || it in 'a'..'f' } ->
                invalid("otpHash is not an HMAC-SHA256 hex")

            else -> { queryFlag("method", method); queryFlag("otp", otpHash) }
        }
    }

    /**
     * Delegate to [TokenLifecycleManager.checkFactorName]. Returns its message to route through
     * [PathBuilder.invalid], or null if the name is acceptable.
     */
    private fun String.nameProblem(): String? = try { TokenLifecycleManager.checkFactorName(this); null }
    catch (e: IllegalArgumentException) { e.message }

    /** Checks the method a fresh code was derived for; null if it is acceptable. */
    internal fun freshCodeMethodProblem(method: String): String? = when {
        // Digits, uppercase, hyphens and the empty string all fail here.
        method.isEmpty() || method.any { it !in 'a'..'z' } -> "method must be a lowercase method name like email or totp"
        // "default" passes the lowercase check, so it needs its own rejection; the code must be
        // pinned to the method it was actually derived for.
        method == "default" -> "method must name the code's method (email or totp), not default"
        else -> null
    }

    // --- Enrollment ---------------------------------------------------------------------------

    /** `jdev/sps/mfa/methods`. */
    class Methods : CommandSpec<MfaMethods>("mfa/methods", codec = MfaReplies::methods) {
        override fun PathBuilder.buildPath() = this.literal("jdev/sps/mfa/methods")
    }

    /** `jdev/sps/mfa/code`. It carries no method parameter. */
    class Code : CommandSpec<MfaConfirmationCode>("mfa/code", codec = MfaReplies::confirmationCode) {
        override fun PathBuilder.buildPath() = this.literal("jdev/sps/mfa/code")
    }

    /** `jdev/sps/mfa/list` — the list of *all* factors, one entry per user. */
    class ListAll : CommandSpec<List<MfaFactorList>>(
        "mfa/list",
        codec = MfaReplies::factorLists,
    ) {
        override fun PathBuilder.buildPath() = this.literal("jdev/sps/mfa/list")
    }

    /** `jdev/sps/mfa/list/{userUuid}` — one user's factors. */
    class ListUser(private val userUuid: String) : CommandSpec<MfaFactorList>(
        "mfa/list",
        codec = { MfaReplies.factorList(it, "mfa/list") },
    ) {
        override fun PathBuilder.buildPath() {
            this.literal("jdev/sps/mfa/list")
            // The user segment follows the list literal, so list and list/{userUuid} share one
            // prefix.
            this.uuid("userUuid", userUuid)
        }
    }

    /**
     * `jdev/sps/mfa/rename/{factorId}/{name}`.
     *
     * The name is user-chosen, which is why it is percent-encoded here.
     */
    class Rename(
        private val factorId: String,
        private val factorName: String,
    ) : CommandSpec<MfaFactorList>("mfa/rename", codec = { MfaReplies.factorList(it, "mfa/rename") }) {
        override fun PathBuilder.buildPath() {
            this.literal("jdev/sps/mfa/rename")
            // The id segment must come before the name to match rename/{factorId}/{name}.
            this.factorId(factorId, allowAll = false)
            this.factorName(factorName)
        }
    }

    /**
     * `jdev/sps/mfa/delete/{userUuid}/{factorId}` — remove one factor, or with
     * `factorId=all` every factor of the user. Takes no code; [DeleteOwnFactor] is the
     * variant that does.
     */
    class DeleteFactor(
        private val userUuid: String,
        private val factorId: String,
    ) : CommandSpec<MfaFactorList>(
        "mfa/delete",
        codec = { MfaReplies.factorList(it, "mfa/delete") },
    ) {
        override fun PathBuilder.buildPath() {
            this.literal("jdev/sps/mfa/delete")
            this.uuid("userUuid", userUuid)
            // With allowAll, the id "all" removes every factor of the user.
            this.factorId(factorId, allowAll = true)
        }
    }

    /**
     * `jdev/sps/mfa/delete/{userUuid}/{factorId}?method=..&otp=..` — remove the caller's
     * **own** factor with a *fresh code*. Encryption is required.
     */
    class DeleteOwnFactor(
        private val userUuid: String,
        private val factorId: String,
        private val method: String,
        private val otpHash: String,
    ) : CommandSpec<MfaFactorList>(
        "mfa/delete",
        encryption = EncryptionRequirement.REQUIRED,
        codec = { MfaReplies.factorList(it, "mfa/delete") },
    ) {
        override fun PathBuilder.buildPath() {
            this.literal("jdev/sps/mfa/delete")
            this.uuid("userUuid", userUuid)
            this.factorId(factorId, allowAll = true)
            // The query flags are added after all path segments.
            this.freshCode(method, otpHash)
        }
    }

    /**
     * `jdev/sps/mfa/setup/totp/begin/{clientEntropy}[?method=..&otp=..]`.
     *
     * The method and the code are optional as a pair.
     */
    class SetupTotpBegin(
        private val clientEntropy: String,
        private val method: String?,
        private val otpHash: String?,
    ) : CommandSpec<TotpSetup>(
        "mfa/setup/totp/begin",
        encryption = EncryptionRequirement.REQUIRED,
        codec = { MfaReplies.totpSetup(it, "mfa/setup/totp/begin") },
    ) {
        override fun PathBuilder.buildPath() {
            this.literal("jdev/sps/mfa/setup/totp/begin")
            // 32 bytes as base64url without padding.
            if (!clientEntropy.matches(BASE64_URL)) {
                this.invalid("clientEntropy is not base64url without padding")
            } else {
                this.literal(clientEntropy)
            }

            when {
                // Neither value given means no query flags; supplying exactly one of them is
                // rejected.
                method == null && otpHash == null -> Unit
                method != null && otpHash != null -> this.freshCode(method, otpHash)
                else -> this.invalid("method and code go together")
            }
        }
    }

    /** `jdev/sps/mfa/setup/totp/confirm/{otpHash}[?name=..]`. */
    class SetupTotpConfirm(
        private val otpHash: String,
        private val factorName: String?,
    ) : CommandSpec<List<MfaFactor>>(
        "mfa/setup/totp/confirm",
        encryption = EncryptionRequirement.REQUIRED,
        codec = MfaReplies::factorsOfConfirm,
    ) {
        override fun PathBuilder.buildPath() {
            this.literal("jdev/sps/mfa/setup/totp/confirm")
            this.hexString("otpHash", otpHash, 32)
            // With no name the confirm call carries no name flag; a given name goes through the
            // same check and encoding as in Rename.
            factorName?.let { name ->
                name.nameProblem()?.let(this::invalid)
                    ?: this.queryFlag("name", SystemCommands.percentEncodeAll(name))
            }
        }
    }
}
