package com.calrovik.doorman.shared.sip

/** Serializer turning [SipMessage] instances into RFC 3261 wire format. */
object SipSerializer {
    private const val CRLF = "\r\n"

    /** Serialize a SIP message to bytes (ensures a correct Content-Length). */
    fun serialize(message: SipMessage): ByteArray {
        val sb = StringBuilder()
        val startLine = when (message) {
            is SipRequest -> "${message.method} ${message.requestUri} SIP/2.0"
            is SipResponse -> "SIP/2.0 ${message.statusCode} ${message.reasonPhrase}"
        }
        sb.append(startLine).append(CRLF)

        for ((name, value) in message.headers.all) {
            if (name.equals("Content-Length", ignoreCase = true)) continue
            sb.append(name).append(": ").append(value).append(CRLF)
        }
        sb.append("Content-Length: ").append(message.body.size).append(CRLF)
        sb.append(CRLF)

        val head = sb.toString().encodeToByteArray()
        return if (message.body.isEmpty()) head else head + message.body
    }

    /** Serialize a SIP message to a string (body decoded as UTF-8). */
    fun serializeToString(message: SipMessage): String = serialize(message).decodeToString()
}
