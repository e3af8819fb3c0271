package com.calrovik.doorman.shared.sip

/**
 * Parser for RFC 3261 SIP messages (requests and responses).
 *
 * Handles CRLF and lenient LF-only line endings, header folding
 * (continuation lines), and uses the Content-Length header (when present
 * and sane) to delimit the body; otherwise the body extends to the end
 * of the data.
 */
object SipParser {

    /** Parse a SIP message from raw bytes. */
    fun parse(data: ByteArray): SipMessage = parse(data.decodeToString())

    /**
     * Parse a SIP message from text.
     *
     * @throws SipParseException when the start line or headers are malformed.
     */
    fun parse(text: String): SipMessage {
        val headerEnd = findHeaderEnd(text)
        val headerBlock = text.substring(0, headerEnd.blockEnd)
        val afterHeaders = text.substring(headerEnd.bodyStart)

        val lines = unfold(headerBlock)
        if (lines.isEmpty()) throw SipParseException("Empty SIP message")

        val startLine = lines.first()
        val headers = SipHeaders()
        for (line in lines.drop(1)) {
            val colon = line.indexOf(':')
            if (colon <= 0) continue
            val name = line.substring(0, colon)
            val value = line.substring(colon + 1).trim()
            headers.add(name, value)
        }

        // Determine body using Content-Length when available
        val bodyText = afterHeaders
        val bodyBytes: ByteArray = run {
            val clValue = headers["Content-Length"]?.trim()?.toIntOrNull()
            val raw = bodyText.encodeToByteArray()
            if (clValue != null && clValue >= 0 && clValue < raw.size) {
                raw.copyOfRange(0, clValue)
            } else {
                raw
            }
        }

        return if (startLine.startsWith("SIP/", ignoreCase = true)) {
            parseStatusLine(startLine, headers, bodyBytes)
        } else {
            parseRequestLine(startLine, headers, bodyBytes)
        }
    }

    @Throws(SipParseException::class)
    private fun parseRequestLine(
        line: String,
        headers: SipHeaders,
        body: ByteArray,
    ): SipRequest {
        val parts = line.split(' ', '\t').filter { it.isNotEmpty() }
        if (parts.size < 2) throw SipParseException("Malformed request line: $line")
        val method = SipMethod.parse(parts[0]) ?: throw SipParseException("Unknown SIP method: ${parts[0]}")
        val uri = SipUri.parse(parts[1])
        return SipRequest(method, uri, headers, body)
    }

    @Throws(SipParseException::class)
    private fun parseStatusLine(
        line: String,
        headers: SipHeaders,
        body: ByteArray,
    ): SipResponse {
        // "SIP/2.0" <code> <reason>
        val parts = line.split(' ', limit = 3)
        if (parts.size < 2) throw SipParseException("Malformed status line: $line")
        val code = parts[1].toIntOrNull() ?: throw SipParseException("Malformed status code in: $line")
        val reason = parts.getOrNull(2)?.trim().orEmpty()
        return SipResponse(code, reason, headers, body)
    }

    /** Locate the end of the header section (CRLF CRLF or LF LF). */
    private fun findHeaderEnd(text: String): HeaderEnd {
        val crlf = text.indexOf("\r\n\r\n")
        val lf = text.indexOf("\n\n")
        return when {
            crlf >= 0 && (lf < 0 || crlf <= lf) ->
                HeaderEnd(crlf, crlf + 4)
            lf >= 0 -> HeaderEnd(lf, lf + 2)
            else -> HeaderEnd(text.length, text.length)
        }
    }

    /** Normalize CRLF -> LF and join folded header lines (obs-fold). */
    private fun unfold(block: String): List<String> {
        val result = mutableListOf<String>()
        for (raw in block.split('\n')) {
            val line = raw.removeSuffix("\r")
            if (line.isEmpty()) continue
            if ((line[0] == ' ' || line[0] == '\t') && result.isNotEmpty()) {
                // Continuation of previous header
                result[result.lastIndex] = result.last() + " " + line.trim()
            } else {
                result.add(line.trim())
            }
        }
        return result
    }

    private class HeaderEnd(val blockEnd: Int, val bodyStart: Int)
}
