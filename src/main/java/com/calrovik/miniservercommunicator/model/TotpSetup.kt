package com.calrovik.miniservercommunicator.model

/**
 * A pending TOTP enrolment.
 *
 * @property uri         `otpauth://` URI containing the secret, needed to
 *   seed a TOTP authenticator app. Redacted in [toString].
 * @property secret      TOTP seed. Redacted in [toString].
 * @property digits      the TOTP code length the app must use.
 * @property period      the TOTP time step in seconds.
 */
public data class TotpSetup(
    val uri: String,
    val secret: String,
    val digits: Int,
    val period: Int,
) {

    /** Never renders [uri] or [secret] — a log or stack trace must not leak the seed. */
    override fun toString(): String =
        "TotpSetup(uri=<redacted>, secret=<redacted>, digits=$digits, period=$period)"
}
