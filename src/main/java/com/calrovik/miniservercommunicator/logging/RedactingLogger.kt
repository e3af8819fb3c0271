/*
 * Wraps another logger and rewrites each message before passing it on, keeping the level and
 * throwable as given. The companion holds an ordered list of regex and replacement pairs, and
 * redact applies them one after another through fold, so each rule works on the output of the
 * rules before it. Most rules capture a URL path prefix or query key as group 1 and keep it,
 * replacing only the value after it with a placeholder.
 */
package com.calrovik.miniservercommunicator.logging

/**
 * A [MiniserverLogger] decorator that masks secrets (passwords, tokens, hashes) in all log
 * messages before delegating to [delegate].
 */
class RedactingLogger(
    private val delegate: MiniserverLogger,
) : MiniserverLogger {
    /** Redacts known secret patterns from [message] before forwarding to the delegate. */
    override fun log(
        level: LogLevel,
        message: String,
        throwable: Throwable?,
    ) = delegate.log(level, redact(message), throwable)

    /**
     * Keeping redact in the companion lets callers use RedactingLogger.redact(text) without
     * building a logger or having a delegate.
     */
    companion object {
        // Values matched by [^/?\s]+ stop at the next slash, question mark or whitespace, so
        // jdev/sys/gettoken/abc/x becomes jdev/sys/gettoken/<redacted>/x, while the [^\s]* rules
        // take everything up to whitespace, query included. The JSON rule keeps the key and the
        // spacing around the colon through $1 and $2, turning "Secret" : "x" into "Secret" :
        // "<redacted>".
        private val rules: List<Pair<Regex, String>> =
            listOf(
                Regex("(jdev/sys/getjwt/)[^/?\\s]+") to "$1<redacted>",
                Regex("(jdev/sys/gettoken/)[^/?\\s]+") to "$1<redacted>",
                Regex("(jdev/sys/getkey2/)[^/?\\s]+") to "$1<redacted>",
                Regex("(jdev/sys/refreshjwt/)[^/?\\s]+") to "$1<redacted>",
                Regex("(jdev/sys/refreshtoken/)[^/?\\s]+") to "$1<redacted>",
                Regex("(jdev/sys/checktoken/)[^/?\\s]+") to "$1<redacted>",
                Regex("(jdev/sys/killtoken/)[^/?\\s]+") to "$1<redacted>",
                Regex("(jdev/sys/otpresend/)[^/?\\s]+") to "$1<redacted>",
                Regex("(dev/sys/mfasetup/)[^\\s]*") to "$1<redacted>",
                Regex("(dev/sps/mfa/)[^\\s]*") to "$1<redacted>",
                Regex("([?&]otp=)[^&\\s]+") to "$1<redacted>",
                Regex("([?&]name=)[^&\\s]+") to "$1<redacted>",
                Regex(
                    "\"(setupTicket|secret|uri)\"(\\s*:\\s*)\"[^\"]*\"",
                    RegexOption.IGNORE_CASE,
                ) to "\"$1\"$2\"<redacted>\"",
                Regex("(authwithtoken/)[^/?\\s]+") to "$1<redacted>",
                Regex("([?&]autht=)[^&\\s]+") to "$1<redacted>",
                Regex("([?&]user=)[^&\\s]+") to "$1<redacted>",
                Regex("(jdev/sys/fenc/)[^?\\s]*") to "$1<encrypted>",
                Regex("(jdev/sys/enc/)[^?\\s]*") to "$1<encrypted>",
                Regex("(jdev/sys/keyexchange/)[^?\\s]+") to "$1<redacted>",
                Regex("([?&]sk=)[^&\\s]+") to "$1<redacted>",
                Regex("(jdev/sps/networkdevice/[^/]+/)[^\\s?]*") to "$1<config>",
                Regex("(jdev/sps/updateuserpwdh/[^/]+/)[0-9A-Fa-f]+") to "$1<hash>",
            )

        /** Returns [text] with sensitive values replaced by opaque placeholders. */
        fun redact(text: String): String =
            rules.fold(text) { acc, (pattern, replacement) ->
                acc.replace(pattern, replacement)
            }
    }
}
