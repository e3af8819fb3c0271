package com.calrovik.miniservercommunicator.command

import io.ktor.http.encodeURLPathPart

/**
 * Command-string builders for authentication and token commands (`jdev/sys/…`, plus the
 * `authwithtoken` construct). User-provided path parts such as the username are percent-encoded.
 */
object SystemCommands {

    /** The API-key request (`jdev/cfg/apiKey`). */
    const val API_KEY = "jdev/cfg/apiKey"

    /** Enables binary status updates (`jdev/sps/enablebinstatusupdate`). */
    const val ENABLE_BIN_STATUS_UPDATE = "jdev/sps/enablebinstatusupdate"

    /** The key request (`jdev/sys/getkey`). */
    const val GET_KEY = "jdev/sys/getkey"

    // --- Authentication (plain, deterministic command-string builders) ------------------------------------

    /** Key exchange (`jdev/sys/keyexchange/<sessionKeyBase64>`); the key is appended verbatim. */
    fun keyExchange(sessionKeyBase64: String): String = "jdev/sys/keyexchange/$sessionKeyBase64"

    /** Authenticates with a token hash (`authwithtoken/<tokenHash>/<user>`). */
    fun authWithToken(tokenHash: String, username: String): String =
        "authwithtoken/$tokenHash/${username.encodeURLPathPart()}"

    /** User-key request (`jdev/sys/getkey2/<user>`). */
    fun getKey2(username: String): String = "jdev/sys/getkey2/${username.encodeURLPathPart()}"

    // --- Token lifecycle (plain command-string builders) --------------------------------------------------

    /**
     * Requests a JWT (`jdev/sys/getjwt/<hash>/<user>/<permissionMask>/<uuid>/<info>`). The optional query
     * flags are appended in this order: `tokenHash=true` for [requestTokenHash], `authHash=True` for
     * [useAuthHash], `method=` for [method], `otp=` for [otpHash], and `mfasetup=1` when [mfaSetup] is set
     * together with a [method].
     */
    fun getJwt(
        authHash: String,
        username: String,
        permissionMask: Long,
        clientUuid: String,
        clientInfo: String,
        requestTokenHash: Boolean = false,
        useAuthHash: Boolean = false,
        otpHash: String? = null,
        method: String? = null,
        mfaSetup: Boolean = false,
    ): String =
        "jdev/sys/getjwt/${tokenCommandTail(authHash, username, permissionMask, clientUuid, clientInfo)}" +
            query(
                if (requestTokenHash) "tokenHash=true" else null,
                if (useAuthHash) "authHash=True" else null,
                method?.let { "method=$it" },
                otpHash?.let { "otp=$it" },
                if (mfaSetup && method != null) "mfasetup=1" else null,
            )

    /**
     * Requests a token (`jdev/sys/gettoken/<hash>/<user>/<permissionMask>/<uuid>/<info>`), optionally with
     * a `method` query flag.
     */
    fun getToken(
        authHash: String,
        username: String,
        permissionMask: Long,
        clientUuid: String,
        clientInfo: String,
        method: String? = null,
    ): String =
        "jdev/sys/gettoken/${tokenCommandTail(authHash, username, permissionMask, clientUuid, clientInfo)}" +
            query(method?.let { "method=$it" })

    /**
     * Requests a one-time code to be resent (`jdev/sys/otpresend/<authHash>/<user>`), optionally with a
     * `method` query flag.
     */
    fun otpResend(authHash: String, username: String, method: String? = null): String =
        "jdev/sys/otpresend/$authHash/${username.encodeURLPathPart()}" +
            query(method?.let { "method=$it" })

    /**
     * Begins TOTP enrollment (`jdev/sys/mfasetup/totp/begin/<setupTicket>/<clientEntropy>`); both parts
     * are percent-encoded.
     */
    fun mfaSetupTotpBegin(setupTicket: String, clientEntropy: String): String =
        "jdev/sys/mfasetup/totp/begin/${setupTicket.encodeURLPathPart()}/${clientEntropy.encodeURLPathPart()}"

    /**
     * Confirms TOTP enrollment (`jdev/sys/mfasetup/totp/confirm/<setupTicket>/<otpHash>`); an optional
     * [name] is sent as the `name=` query flag, encoded with [percentEncodeAll].
     */
    fun mfaSetupTotpConfirm(setupTicket: String, otpHash: String, name: String? = null): String =
        "jdev/sys/mfasetup/totp/confirm/${setupTicket.encodeURLPathPart()}/$otpHash" +
            query(name?.let { "name=${percentEncodeAll(it)}" })

    /** Renew the JWT (`jdev/sys/refreshjwt/<hash>/<user>`). */
    fun refreshJwt(tokenOrHash: String, username: String): String =
        "jdev/sys/refreshjwt/$tokenOrHash/${username.encodeURLPathPart()}"

    /** Renew the bare token (`jdev/sys/refreshtoken/<hash>/<user>`). */
    fun refreshToken(tokenOrHash: String, username: String): String =
        "jdev/sys/refreshtoken/$tokenOrHash/${username.encodeURLPathPart()}"

    /** Token diagnostics (`jdev/sys/checktoken/<hash>/<user>`). */
    fun checkToken(tokenOrHash: String, username: String): String =
        "jdev/sys/checktoken/$tokenOrHash/${username.encodeURLPathPart()}"

    /** Invalidate a token (`jdev/sys/killtoken/<hash>/<user>`). */
    fun killToken(tokenOrHash: String, username: String): String =
        "jdev/sys/killtoken/$tokenOrHash/${username.encodeURLPathPart()}"

    // --- Helpers ------------------------------------------------------------------------------------------

    /** Percent-encodes every UTF-8 byte except RFC 3986 unreserved ALPHA / DIGIT / `-._~`. */
    fun percentEncodeAll(text: String): String {
        // Encoding works per UTF-8 byte, so a multi-byte character becomes several escapes: "é"
        // gives %C3%A9, and a space gives %20.
        val out = StringBuilder()
        for (b in text.encodeToByteArray()) {
            // Kotlin's Byte is signed; the mask maps, for example, -61 to 195 so it can index
            // HEX_DIGITS and be compared with ASCII codes.
            val c = b.toInt() and 0xFF
            // All unreserved characters are ASCII, so bytes 128..255 never pass this test and are
            // always escaped.
            val unreserved = c in 'A'.code..'Z'.code || c in 'a'.code..'z'.code ||
                c in '0'.code..'9'.code || (c.toChar() in "-._~")
            if (unreserved) {
                out.append(c.toChar())
            } else {
                // The high nibble comes first, then the low one, both in uppercase: byte 0xC3
                // becomes %C3.
                out.append('%').append(HEX_DIGITS[c ushr 4]).append(HEX_DIGITS[c and 0x0F])
            }
        }
        return out.toString()
    }

    private const val HEX_DIGITS = "0123456789ABCDEF"

    /**
     * getJwt and getToken share this tail. The hash goes in unencoded, permissionMask as its
     * decimal value, and username, clientUuid and clientInfo are percent-encoded, giving five
     * slash-separated parts.
     */
    private fun tokenCommandTail(
        authHash: String,
        username: String,
        permissionMask: Long,
        clientUuid: String,
        clientInfo: String,
    ): String =
        "$authHash/${username.encodeURLPathPart()}/$permissionMask/" +
            "${clientUuid.encodeURLPathPart()}/${clientInfo.encodeURLPathPart()}"

    /**
     * Joins the supplied non-null query flags into a leading query string, or `""` when all are null.
     * Each flag is emitted verbatim.
     */
    private fun query(vararg parts: String?): String {
        // Null flags are dropped without leaving empty "&&" gaps, and the argument order is kept:
        // (null, "method=x", null) gives "?method=x".
        val set = parts.filterNotNull()
        return if (set.isEmpty()) "" else set.joinToString(prefix = "?", separator = "&")
    }
}
