package com.calrovik.miniservercommunicator.model

/**
 * Status code returned by the Miniserver.
 *
 * Every Calrovik response carries a numeric status code. 200 means success. Unknown values map
 * to [Other] instead of failing, so codes this library doesn't know still get a usable
 * result.
 */
sealed interface MiniserverStatus {
    /** The numeric status code as reported by the Miniserver. */
    val code: Int

    /**
     * Unknown codes never throw; they come back as Other, so callers must handle it.
     */
    companion object {
        /**
         * @param code the numeric status code as reported by the Miniserver
         * @return the [Known] status matching [code], or [Other] carrying it
         */
        fun fromCode(code: Int): MiniserverStatus = Known.entries.find { it.code == code } ?: Other(code)
    }

    /** A status code this library understands; see [meaning] for what it denotes. */
    enum class Known(
        override val code: Int,
        val meaning: String,
    ) : MiniserverStatus {
        /**
         * Codes must stay unique: fromCode returns the first entry with a matching code, so a
         * duplicate would never be returned.
         */
        OK(200, "OK"),
        BAD_REQUEST(400, "Bad request, e.g. unencrypted getjwt, username taken or command before auth"),
        UNAUTHORIZED(401, "Invalid credentials or processing an encrypted request failed"),
        /**
         * One code covers two causes; the code alone does not tell them apart.
         */
        FORBIDDEN(
            403,
            "Insufficient rights, or access locked by the Miniserver's firewall (see MiniserverLockKind.ACCESS_LOCKED)",
        ),
        NOT_FOUND(404, "Unknown command or referenced object not found"),
        NOT_ALLOWED(405, "Not allowed, e.g. editing the last remaining administrator"),
        INVALID_CODE(406, "Invalid user access code"),
        CONFLICT(409, "Already in use, e.g. a user access code"),
        AUTH_TIMEOUT(420, "Not authenticated in time after connecting"),
        USER_DISABLED(423, "Requesting user is disabled"),
        TOO_MANY_REQUESTS(429, "Too many requests: brute force detected, or rate-limited by the Miniserver's firewall"),
        INTERNAL_ERROR(500, "Internal error or malformed JSON in the request"),
        SERVICE_UNAVAILABLE(503, "Miniserver is restarting and not ready for requests"),
        PEER_UNREACHABLE(504, "Downstream peer unreachable, e.g. a trust member"),
        /**
         * 901 lies outside the HTTP range but is mapped like the others.
         */
        MAX_CONNECTIONS(901, "Maximum number of concurrent connections reached"),
    }

    /** A status code this library does not have a [Known] entry for. */
    data class Other(
        override val code: Int,
    ) : MiniserverStatus
}
