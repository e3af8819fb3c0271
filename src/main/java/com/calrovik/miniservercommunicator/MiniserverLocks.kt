package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.transport.RetryAfter
import kotlin.ranges.coerceAtMost
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.json.JsonPrimitive

/**
 * How the Miniserver's lock responses are recognised and turned into exceptions.
 *
 * A lock is the Miniserver refusing **rather than failing**, and retrying with the same credentials
 * keeps failing.
 */
public object MiniserverLocks {

    public const val TOO_MANY_REQUESTS: Int = 429
    public const val FORBIDDEN: Int = 403

    /** `<remaining>` in a reply body, in whole seconds. */
    private val REMAINING = Regex("""<remaining>\s*(\d+)\s*</remaining>""", RegexOption.IGNORE_CASE)

    /**
     * The lock, if the code and its retry time name one — `null` for anything else.
     *
     * A [TOO_MANY_REQUESTS] is always [MiniserverLockKind.RATE_LIMITED]; a [FORBIDDEN] is
     * [MiniserverLockKind.ACCESS_LOCKED] only when [tokenFree] is set or a retry time was announced.
     */
    public fun kindOf(code: Int, retryAfter: Duration?, tokenFree: Boolean = false): MiniserverLockKind? = when {
        code == TOO_MANY_REQUESTS -> MiniserverLockKind.RATE_LIMITED
        // A 403 with no retry time, outside a token-free context, is an ordinary rejection and
        // yields null.
        code == FORBIDDEN && (tokenFree || retryAfter != null) -> MiniserverLockKind.ACCESS_LOCKED
        else -> null
    }

    /** As [kindOf], reading the code and the header off the response; an empty-string reply counts as [tokenFree]. */
    public fun kindOf(response: LLResponse, tokenFree: Boolean = false): MiniserverLockKind? =
        kindOf(response.code, response.retryAfter, tokenFree || isFirewallReply(response))

    /**
     * The reply as a [MiniserverLockedException], `null` when it is not a lock.
     *
     * @param what what was being done, for the message.
     */
    public fun lockOf(response: LLResponse, what: String, tokenFree: Boolean = false): MiniserverLockedException? {
        // A reply that names no lock returns null, leaving the caller to treat it as a normal
        // failure.
        val kind = kindOf(response, tokenFree) ?: return null
        return MiniserverLockedException(
            lock = MiniserverLock(kind, response.retryAfter),
            statusCode = response.code,
            response = response,
            message = lockedMessage(what, kind, response.code, response.retryAfter),
        )
    }

    /**
     * The exception for a failed HTTP answer: a [MiniserverLockedException] when the status names a
     * lock, otherwise an [HttpException]. Without a `Retry-After`, the retry time is read from the
     * body's `<remaining>`.
     *
     * @param what what was being fetched, for the message.
     */
    public fun httpFailure(
        statusCode: Int,
        retryAfter: Duration?,
        body: String,
        what: String,
    ): MiniserverCommunicatorException {
        // A Retry-After header takes precedence; the body's `<remaining>` is read only when the
        // header is absent, so a body count alone can make a 403 a lock.
        val remaining = retryAfter ?: remainingIn(body)
        // tokenFree is forced on, so here a bare 403 counts as a lock even when neither header nor
        // body gave a retry time.
        val kind = kindOf(statusCode, remaining, tokenFree = true)
            ?: return HttpException(statusCode, retryAfter = retryAfter)

        return MiniserverLockedException(
            lock = MiniserverLock(kind, remaining),
            statusCode = statusCode,
            message = lockedMessage(what, kind, statusCode, remaining),
        )
    }

    /**
     * `<remaining>` out of the body, as a [Duration], capped at [RetryAfter.MAX]; `null` when the body
     * has none.
     *
     * A count that will not parse as a [Long] clips to the cap. Only leading zeros are stripped first:
     * a count such as `00000…9` is tiny and must not clip.
     */
    internal fun remainingIn(body: String): Duration? {
        val digits = REMAINING.find(body)?.groupValues?.get(1) ?: return null
        // Leading zeros are stripped first so a padded count such as `0000000000000000000009`
        // still parses as 9 seconds instead of overflowing; all zeros becomes "0". A count too
        // large for a Long becomes Long.MAX_VALUE and is then capped.
        val value = digits.trimStart('0').ifEmpty { "0" }.toLongOrNull() ?: Long.MAX_VALUE
        // The cap is applied in seconds before conversion, so the Duration never exceeds
        // RetryAfter.MAX.
        return value.coerceAtMost(RetryAfter.MAX.inWholeSeconds).toDuration(DurationUnit.SECONDS)
    }

    /** Whether the reply's value is an empty string. */
    private fun isFirewallReply(response: LLResponse): Boolean {
        val text = response.value as? JsonPrimitive ?: return false
        // Only a JSON string that is empty qualifies; a non-string primitive or a non-empty string
        // does not.
        return text.isString && text.content.isEmpty()
    }

    private fun lockedMessage(what: String, kind: MiniserverLockKind, code: Int, retryAfter: Duration?): String {
        val wait = retryAfter?.let { " — retry after $it" } ?: " — no retry time announced"
        return "$what was refused: the Miniserver is locked ($kind, status $code)$wait"
    }
}
