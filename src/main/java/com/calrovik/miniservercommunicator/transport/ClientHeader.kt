package com.calrovik.miniservercommunicator.transport

internal const val CALROVIK_CLIENT_HEADER: String = "Calrovik-Client"

internal const val CLIENT_HEADER_PRODUCT: String = "MiniserverCommunicator"

private const val MAX_COMMENT_LENGTH = 96

/**
 * The `Calrovik-Client` header value, or `null` when the platform must not set it
 * ([platformSendsClientHeader] is `false`). Computed once; built from the library
 * version and [platformClientComment].
 */
internal val miniserverClientHeader: String? by lazy {
    if (!platformSendsClientHeader) {
        null
    } else {
        val comment = try {
            platformClientComment()
        } catch (t: Throwable) {
            null
        }
        buildClientHeaderValue("0.3.1", comment)
    }
}

/**
 * Builds a `Calrovik-Client` header value of the form
 *
 * ```
 * MiniserverCommunicator/<version> (<platform comment>)
 * ```
 *
 * [version] is sanitized to token-legal ASCII and the comment to printable
 * ASCII without parentheses or backslashes; the comment part is left out when empty.
 */
internal fun buildClientHeaderValue(version: String, comment: String?): String {
    // Each disallowed character becomes one hyphen, so length is kept: "1.0 beta" gives
    // "1.0-beta".
    val safeVersion = version.map { c -> if (c.isTokenChar()) c else '-' }.joinToString("")
    val product = "$CLIENT_HEADER_PRODUCT/${safeVersion.ifEmpty { "unknown" }}"
    // Rejected characters become spaces, runs of spaces collapse to one, then the text is cut to
    // 96 characters and trimmed so a cut leaves no trailing space. "Android (14)" gives "Android
    // 14".
    val safeComment = comment
        ?.map { c -> if (c.isCommentChar()) c else ' ' }
        ?.joinToString("")
        ?.split(' ')
        ?.filter { it.isNotEmpty() }
        ?.joinToString(" ")
        ?.take(MAX_COMMENT_LENGTH)
        ?.trim()
    return if (safeComment.isNullOrEmpty()) product else "$product ($safeComment)"
}

// Token characters: ALPHA / DIGIT / "!#$%&'*+-.^_`|~"
private fun Char.isTokenChar(): Boolean =
    isAsciiAlphanumeric() || this in "!#\$%&'*+-.^_`|~"

private fun Char.isAsciiAlphanumeric(): Boolean =
    this in 'a'..'z' || this in 'A'..'Z' || this in '0'..'9'

// Printable ASCII, not the "(" ")" comment delimiters and not the escape character.
private fun Char.isCommentChar(): Boolean =
    code in 0x20..0x7E && this != '(' && this != ')' && this != '\\'
