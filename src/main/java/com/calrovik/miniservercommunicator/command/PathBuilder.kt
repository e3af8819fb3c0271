package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.CommandValidationException
import com.calrovik.miniservercommunicator.crypto.isHexString
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.JsonElement

/**
 * The mutable accumulator a [CommandSpec] fills in. Validation methods *record* problems instead of
 * throwing immediately, so a single build can report every faulty parameter at once (see
 * [CommandValidationException]). Text and UUID segments are percent-encoded as they are appended, so
 * embedded slashes, dots, or spaces cannot alter the path structure.
 */
class PathBuilder internal constructor(private val commandName: String) {

    /**
     * path holds the slash-joined segments; queryParts are kept apart so render can put '?' after
     * the whole path, whatever order the calls came in.
     */
    private val path = StringBuilder()
    private val queryParts = mutableListOf<String>()
    /**
     * Messages are stored without the command name; throwIfInvalid adds that prefix once, when it
     * reports them.
     */
    private val problems = mutableListOf<String>()

    // --- Unvalidated structural segments (compile-time constants / already-validated values) ---

    /** Appends a fixed path segment verbatim (e.g. `jdev/sys/getkey`). */
    fun literal(segment: String) = appendSegment(segment)

    // --- Validated parameter segments ---

    /** A non-blank string, percent-encoded in the path. */
    fun text(name: String, value: String) {
        // Trimming happens before the blank check, so "   " counts as blank and surrounding spaces
        // never reach the path.
        val clean = value.trim()
        if (clean.isEmpty()) {
            problems += "$name must not be blank"
            // Nothing is appended for a rejected value, so the path lacks that segment; render's
            // output only has the full shape once throwIfInvalid has passed.
            return
        }
        appendSegment(clean.encodeURLPathPart())
    }

    /**
     * A UUID made of the hex groups `8-4-4-16` or `8-4-4-4-12`, validated against that pattern and then
     * percent-encoded for path safety.
     *
     * Not strict RFC 4122 — the version (first digit of the third group) and variant nibbles are not
     * constrained.
     */
    fun uuid(name: String, value: String) {
        val clean = value.trim()
        // matches needs the whole trimmed string to fit, so extra text before or after fails. For
        // example, 75750202-019e-1f1c-ffff-fc4c6fddfc2c passes, but the same value wrapped in
        // braces fails.
        if (!UUID_REGEX.matches(clean)) {
            problems += "$name is not a valid UUID"
            return
        }
        // A matching value holds only hex digits and hyphens, so the percent-encoding leaves it
        // unchanged.
        appendSegment(clean.encodeURLPathPart())
    }

    /**
     * A hex string appended verbatim — hex is already URL-safe, so no encoding is needed. An optional
     * [expectedBytes] additionally enforces an exact byte length (`length == expectedBytes * 2`).
     */
    fun hexString(name: String, value: String, expectedBytes: Int? = null) {
        val clean = value.trim()
        if (!clean.isHexString()) {
            problems += "$name is not a hex string"
            return
        }
        // For example, expectedBytes = 32 requires exactly 64 hex characters, and an odd length
        // fails every byte count.
        if (expectedBytes != null && clean.length != expectedBytes * 2) {
            problems += "$name must be $expectedBytes bytes ($expectedBytes * 2 hex chars), was ${clean.length} chars"
            return
        }
        appendSegment(clean)
    }

    /**
     * An integer that must lie within [range]. An out-of-range value is *recorded* as a problem —
     * validation must never abort execution midway.
     */
    fun intIn(name: String, value: Int, range: IntRange) {
        // IntRange is inclusive at both ends: for 0..4, both 0 and 4 pass.
        if (value !in range) {
            problems += "$name must be in $range, was $value"
            return
        }
        appendSegment(value.toString())
    }

    /** An already well-formed JSON element, percent-encoded as the opaque path segment it becomes. */
    fun json(name: String, value: JsonElement) = appendSegment(value.toString().encodeURLPathPart())

    /**
     * An already well-formed JSON element appended verbatim as a path segment, delimited from the
     * preceding segment by `/` like any other. Unlike [json] it is *not* percent-encoded.
     */
    fun rawJson(name: String, value: JsonElement) = appendSegment(value.toString())

    /** Appends [suffix] verbatim to the *current* segment (used for indexed forms like `<hash>|<score>`). */
    fun rawSuffix(suffix: String) {
        // No '/' is added, so the suffix joins the last segment; on an empty path it becomes the
        // start of the path.
        path.append(suffix)
    }

    /**
     * Appends the trimmed [command] verbatim, without a `/` separator and without percent-encoding.
     * A blank command is recorded as a problem.
     */
    fun raw(command: String) {
        val clean = command.trim()
        if (clean.isEmpty()) {
            problems += "command must not be blank"
            return
        }
        // There is also no separator here, so the command is concatenated straight onto whatever
        // the path already holds.
        path.append(clean)
    }

    /** Appends a query-string flag `name=value`. Neither the [name] nor the [value] is encoded. */
    fun queryFlag(name: String, value: String) {
        // Flags keep their insertion order, and a repeated name is emitted once per call.
        queryParts += "$name=$value"
    }

    /** Records a custom problem for constraints the typed methods do not cover (cross-parameter checks). */
    internal fun invalid(problem: String) {
        problems += problem
    }

    // --- Internal assembly ---

    private fun appendSegment(segment: String) {
        // The first segment gets no leading slash, so the output reads jdev/sys/getkey, not
        // /jdev/sys/getkey.
        if (path.isNotEmpty()) path.append('/')
        path.append(segment)
    }

    /** Internal: throws if any problem was recorded, each prefixed with the command name. */
    internal fun throwIfInvalid() {
        // Every recorded problem goes into one exception, each as "<commandName>: <problem>".
        if (problems.isNotEmpty()) {
            throw CommandValidationException(problems.map { "$commandName: $it" })
        }
    }

    /** Internal: the finished command string — the path, plus a query string when any flags were added. */
    internal fun render(): String = if (queryParts.isEmpty()) {
        // With no flags, no '?' is written at all.
        path.toString()
    } else {
        buildString {
            append(path)
            append('?')
            // For example, path a/b with flags x=1 and y=2 renders as a/b?x=1&y=2.
            queryParts.joinTo(buffer = this, separator = "&")
        }
    }

    private companion object {
        // 8-4-4-(16 | 4-12) hex-group form, e.g. 75750202-019e-1f1c-ffff-fc4c6fddfc2c.
        val UUID_REGEX = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-(?:[0-9a-fA-F]{16}|[0-9a-fA-F]{4}-[0-9a-fA-F]{12})")
    }
}
