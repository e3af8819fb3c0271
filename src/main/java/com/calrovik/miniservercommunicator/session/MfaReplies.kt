package com.calrovik.miniservercommunicator.session

import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.LoginCodeChallenge
import com.calrovik.miniservercommunicator.model.MfaConfirmationCode
import com.calrovik.miniservercommunicator.model.MfaFactor
import com.calrovik.miniservercommunicator.model.MfaFactorList
import com.calrovik.miniservercommunicator.model.MfaMethods
import com.calrovik.miniservercommunicator.model.TotpSetup
import com.calrovik.miniservercommunicator.pipeline.asBooleanOrNull
import com.calrovik.miniservercommunicator.pipeline.asIntOrNull
import com.calrovik.miniservercommunicator.pipeline.asJsonArrayOrNull
import com.calrovik.miniservercommunicator.pipeline.asJsonObjectOrNull
import com.calrovik.miniservercommunicator.pipeline.asLongOrNull
import com.calrovik.miniservercommunicator.pipeline.asStringListOrNull
import com.calrovik.miniservercommunicator.pipeline.asStringMapOrNull
import com.calrovik.miniservercommunicator.pipeline.asStringOrNull
import com.calrovik.miniservercommunicator.pipeline.getCaseInsensitive
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Lifts the multi-factor data out of replies: login code challenges, TOTP setups, factor
 * inventories, method overviews, factor lists and confirmation codes. All keys are read
 * case-insensitively. Stateless.
 */
internal object MfaReplies {
    /** TOTP code geometry when a setup reply omits it. */
    private const val TOTP_DIGITS = 6
    /**
     * These defaults also replace zero or negative values, not only absent ones.
     */
    private const val TOTP_PERIOD_SECONDS = 30

    /** Code length when the reply omits `length` or gives a non-positive one. */
    private const val DEFAULT_LOGIN_CODE_LENGTH = 6

    /**
     * The challenge carried by a second-factor answer — the `{"otp": {…}}` block of the value
     * plus the `trustSource` members of [LLResponse.extras]. `null` for any code that is no
     * second-factor answer (see [isSecondFactorAnswer]).
     */
    fun loginCodeChallenge(response: LLResponse): LoginCodeChallenge? {
        // A code outside 460–466 and 468–477 yields null before the value is read, so 467 and 478
        // never produce a challenge, whatever the payload holds.
        if (!isSecondFactorAnswer(response.code)) return null
        // A value that is no object, or that lacks an `otp` object, leaves otp null. A challenge
        // is still built, with every otp-derived field null and codeLength at 6.
        val otp = response.value.asJsonObjectOrNull()?.getCaseInsensitive("otp")
            .asJsonObjectOrNull()
        // The trustSource fields come from the reply's extras, never from the otp block, so they
        // are filled even when otp is null. A `length` of 0 or -4 reads as 6.
        return LoginCodeChallenge(
            code = response.code,
            mail = otp.textField("mail"),
            to = otp.textField("to"),
            length = otp.numberField("length")?.takeIf { it > 0 } ?: DEFAULT_LOGIN_CODE_LENGTH,
            expiresIn = otp.numberField("expiresIn"),
            resendIn = otp.numberField("resendIn"),
            reason = otp.textField("reason"),
            attemptsLeft = otp.numberField("attemptsLeft"),
            retryAfter = otp.numberField("retryAfter"),
            methods = otp?.getCaseInsensitive("methods").asStringListOrNull(),
            defaultMethod = otp.textField("default"),
            unavailable = otp?.getCaseInsensitive("unavailable").asStringMapOrNull(),
            totpBlockedUntil =
                otp?.getCaseInsensitive("totpBlockedUntil").asLongOrNull(),
            setup = otp?.getCaseInsensitive("setup").asStringListOrNull(),
            setupTicket = otp.textField("setupTicket"),
            trustSource = response.extraField("trustSource"),
            trustSourceSerial = response.extraField("trustSourceSerial"),
            trustSourceLocalAddress = response.extraField("trustSourceLocalAddress"),
            trustSourceExternalAddress = response.extraField("trustSourceExternalAddress"),
        )
    }

    /** A non-blank string member of this object, or `null`. */
    private fun JsonObject?.textField(key: String): String? =
        this?.getCaseInsensitive(key).asStringOrNull()?.takeUnless { it.isBlank() }

    /** A numeric member of this object as an `Int`, or `null`. */
    private fun JsonObject?.numberField(key: String): Int? =
        this?.getCaseInsensitive(key).asIntOrNull()

    /**
     * The string value of the [LLResponse.extras] entry whose key matches [key]
     * case-insensitively, or `null`.
     */
    private fun LLResponse.extraField(key: String): String? =
        extras.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value.asStringOrNull()

    // ── totpSetup ──────────────────────────────────────────────────────────────

    /**
     * The TOTP enrollment out of the reply value — its `uri`, `secret`, `digits` and `period`.
     * @throws ResponseFormatException when the reply carries no payload, no `uri` or no
     *   `secret` ([call] names the command for the message).
     */
    fun totpSetup(response: LLResponse, call: String): TotpSetup {
        // Unlike the login challenge, a setup reply without an object value is an error rather
        // than a null result.
        val setup = response.value.asJsonObjectOrNull()
            ?: throw ResponseFormatException("$call answered without a payload")
        // textField drops blank strings, so a `uri` or `secret` of "   " throws just like a
        // missing one. A `digits` of 0 falls back to 6, and a `period` of -30 falls back to 30.
        return TotpSetup(
            uri = setup.textField("uri")
                ?: throw ResponseFormatException("$call answered without uri"),
            secret = setup.textField("secret")
                ?: throw ResponseFormatException("$call answered without secret"),
            digits = setup.numberField("digits")?.takeIf { it > 0 } ?: TOTP_DIGITS,
            period = setup.numberField("period")?.takeIf { it > 0 } ?: TOTP_PERIOD_SECONDS,
        )
    }

    // ── factors ────────────────────────────────────────────────────────────────

    /** The factors out of the `{"factors": [{type, id, name, …}, …]}` reply value. */
    fun factorsOfConfirm(response: LLResponse): List<MfaFactor> =
        factors(response.value.asJsonObjectOrNull()?.getCaseInsensitive("factors"))

    /**
     * Factor entries lifted from a factors array — a missing or non-array [factorsArray] is
     * empty; malformed entries (missing `type` or `id`) are skipped, and an absent `name`
     * reads as `""`. Shared by [factorsOfConfirm] and the factor list lifting.
     */
    fun factors(factorsArray: JsonElement?): List<MfaFactor> =
        factorsArray.asJsonArrayOrNull()?.mapNotNull { entry ->
            val entry = entry.asJsonObjectOrNull() ?: return@mapNotNull null
            // Entries without a string `type` or `id` are dropped, so the result can be shorter
            // than the array. The order of the kept entries matches the array.
            val type = entry.getCaseInsensitive("type").asStringOrNull() ?: return@mapNotNull null
            val id = entry.getCaseInsensitive("id").asStringOrNull() ?: return@mapNotNull null
            // An absent `name` becomes "" rather than null. The remaining members stay null when
            // absent.
            MfaFactor(
                type = type,
                id = id,
                name = entry.getCaseInsensitive("name").asStringOrNull() ?: "",
                created = entry.getCaseInsensitive("created").asLongOrNull(),
                version = entry.getCaseInsensitive("version").asIntOrNull(),
                codesLeft = entry.getCaseInsensitive("codesLeft").asIntOrNull(),
            )
        }.orEmpty()

    // ── mfa/methods → methods ──────────────────────────────────────────────────

    /**
     * The `mfa/methods` overview — the `allowed` and `offered` method lists (empty when
     * absent) and the `timeValid` flag (false when absent).
     * @throws ResponseFormatException when the reply is no methods object.
     */
    fun methods(response: LLResponse): MfaMethods {
        // Only a non-object value throws. An object with no members still yields empty lists and
        // timeValid false.
        val methods = response.value.asJsonObjectOrNull()
            ?: throw ResponseFormatException("mfa/methods answered without a payload")
        // An absent `timeValid`, or one that is no boolean, reads as false.
        return MfaMethods(
            allowed = methods.getCaseInsensitive("allowed").asStringListOrNull().orEmpty(),
            offered = methods.getCaseInsensitive("offered").asStringListOrNull().orEmpty(),
            timeValid = methods.getCaseInsensitive("timeValid").asBooleanOrNull() ?: false,
        )
    }

    // ── mfa/list → factor list(s) ──────────────────────────────────────────────

    /**
     * The factor list out of a reply whose value is a single list object.
     * @throws ResponseFormatException when the value is no object or carries no `user`
     *   ([call] names the command for the message).
     */
    fun factorList(response: LLResponse, call: String): MfaFactorList =
        factorList(
            response.value.asJsonObjectOrNull()
                ?: throw ResponseFormatException("$call answered without a list object"),
            call,
        )

    /**
     * The factor lists out of an `mfa/list` reply — one per entry of its `users` array.
     * @throws ResponseFormatException when the reply carries no `users` array, or an entry is
     *   no object or carries no `user`.
     */
    fun factorLists(response: LLResponse): List<MfaFactorList> =
        (response.value.asJsonObjectOrNull()?.getCaseInsensitive("users").asJsonArrayOrNull()
            ?: throw ResponseFormatException("mfa/list answered without users"))
            .map { entry ->
                factorList(
                    entry.asJsonObjectOrNull()
                        ?: throw ResponseFormatException(
                            "mfa/list answered a user that is no object"
                        ),
                    "mfa/list",
                )
            }

    /** A boolean member of this list object — false when absent or no boolean. */
    private fun JsonObject.flag(key: String): Boolean =
        getCaseInsensitive(key).asBooleanOrNull() ?: false

    /**
     * The factor list out of [list] — `{"user": "…", "factors": […], …}`. Absent flags read
     * as false, an absent `totpBlockedUntil` as 0.
     * @throws ResponseFormatException when the list object carries no `user`.
     */
    private fun factorList(list: JsonObject, call: String): MfaFactorList {
        // A blank `user` counts as missing. In factorLists, one such entry throws for the whole
        // reply, and no partial list is returned.
        val user = list.textField("user")
            ?: throw ResponseFormatException("$call answered a list object without user")
        // An absent `totpBlockedUntil` reads as 0 here, whereas the login challenge leaves it
        // null.
        return MfaFactorList(
            user = user,
            factors = factors(list.getCaseInsensitive("factors")),
            setVersion = list.getCaseInsensitive("setVersion").asIntOrNull(),
            unreadable = list.flag("unreadable"),
            totpBlockedUntil =
                list.getCaseInsensitive("totpBlockedUntil").asLongOrNull() ?: 0L,
            fromTrust = list.flag("fromTrust"),
            mayDelete = list.flag("mayDelete"),
            onlyAll = list.flag("onlyAll"),
            own = list.flag("own"),
        )
    }

    // ── mfa/code → confirmation code ───────────────────────────────────────────

    /**
     * The confirmation code out of the `{"otp": {"mail": …, "to": …, "length": …, …}}` reply
     * value.
     * @throws ResponseFormatException when the reply carries no `otp` object or no `mail`.
     */
    fun confirmationCode(response: LLResponse): MfaConfirmationCode {
        // The `otp` object is required here, unlike in loginCodeChallenge, where its absence still
        // yields a challenge.
        val otp = response.value.asJsonObjectOrNull()?.getCaseInsensitive("otp").asJsonObjectOrNull()
            ?: throw ResponseFormatException("mfa/code answered without otp")
        // Only `mail` is required. A missing `to` stays null, and a `length` of 0 becomes 6.
        return MfaConfirmationCode(
            mail = otp.textField("mail")
                ?: throw ResponseFormatException("mfa/code answered without mail"),
            to = otp.textField("to"),
            length = otp.numberField("length")?.takeIf { it > 0 }
                ?: DEFAULT_LOGIN_CODE_LENGTH,
            expiresIn = otp.numberField("expiresIn"),
            resendIn = otp.numberField("resendIn"),
        )
    }

    /** Whether [code] is a second-factor answer: 460 to 466 or 468 to 477. */
    fun isSecondFactorAnswer(code: Int): Boolean =
        (code in 460 until 467) || (code in 468 until 478)
}
