/*
 * Converts SDP text or bytes into an SdpMessage and back again. Parsing walks the lines in order:
 * lines before the first m= fill session-level fields, and each m= line opens a MediaBuilder that
 * collects the c= and a= lines after it until the next m=. After the loop, the builders become
 * SdpMedia, and the message is rejected unless at least one media reports isAudio. Serialization
 * writes the session lines first, then each media section with its own connection and attributes,
 * ending every line with CRLF.
 */
package com.calrovik.doorman.shared.sdp

private const val CRLF = "\r\n"

/** Parser/serializer for SDP. Unknown line types are ignored. */
object SdpCodec {

    fun parse(bytes: ByteArray): SdpMessage = parse(bytes.decodeToString())

    fun parse(text: String): SdpMessage {
        if (text.isBlank()) throw SdpParseException("Empty SDP")

        var version = 0
        var origin: SdpOrigin? = null
        var sessionName = "-"
        var sessionConnection: SdpConnection? = null
        var sessionTiming = SdpTiming.UNBOUNDED
        val sessionAttributes = mutableListOf<SdpAttribute>()
        val mediaDescriptions = mutableListOf<MediaBuilder>()

        // Splitting on '\n' and then stripping a trailing '\r' accepts both LF and CRLF line
        // endings.
        val lines = text.split('\n')
        var currentMedia: MediaBuilder? = null
        for (raw in lines) {
            val line = raw.removeSuffix("\r").trim()
            // Lines such as "x" or "ab=c" are skipped because index 1 must be '='.
            if (line.length < 2 || line[1] != '=') continue
            val value = line.substring(2).trim()
            when (line[0]) {
                // An unparsable version resets the version to 0.
                'v' -> version = value.toIntOrNull() ?: 0
                'o' -> origin = parseOrigin(value)
                's' -> sessionName = value
                'c' -> {
                    // A c= line with fewer than three fields is dropped and leaves any earlier
                    // connection in place.
                    val connection = parseConnection(value) ?: continue
                    // A later c= line in the same scope replaces an earlier one.
                    if (currentMedia == null) sessionConnection = connection
                    else currentMedia.connection = connection
                }
                't' -> if (currentMedia == null) sessionTiming = parseTiming(value)
                'm' -> {
                    val media = parseMedia(value)
                    currentMedia = media
                    mediaDescriptions += media
                }
                'a' -> {
                    val attribute = parseAttribute(value) ?: continue
                    // With no current media, the safe call yields null and the elvis falls through
                    // to the session list.
                    currentMedia?.attributes?.add(attribute) ?: sessionAttributes.add(attribute)
                }
                else -> Unit
            }
        }

        val media = mediaDescriptions.map { it.build() }
        if (media.none { it.isAudio }) {
            throw SdpParseException("SDP contains no m=audio media description")
        }

        // A message with no o= line gets a placeholder origin.
        return SdpMessage(
            version = version,
            origin = origin ?: SdpOrigin("-", "0", "0", "IP4", "0.0.0.0"),
            sessionName = sessionName,
            connection = sessionConnection,
            timing = sessionTiming,
            mediaDescriptions = media,
            attributes = sessionAttributes.toList(),
        )
    }

    fun serialize(message: SdpMessage): String = buildString {
        // The output order is v, o, s, an optional c, t, session attributes, and then the media
        // sections.
        append("v=").append(message.version).append("\r\no=")
        append(message.origin).append("\r\ns=")
        // A blank session name is written as "-", which matches the default that parse uses.
        append(message.sessionName.ifBlank { "-" }).append(CRLF)
        message.connection?.let { appendConnection(it) }
        append("t=").append(message.timing).append(CRLF)
        for (attribute in message.attributes) appendAttribute(attribute)
        for (media in message.mediaDescriptions) {
            append("m=").append(media.media).append(' ').append(media.port).append(' ').append(media.protocol)
            for (format in media.formats) append(' ').append(format)
            append(CRLF)
            media.connection?.let { appendConnection(it) }
            for (attribute in media.attributes) appendAttribute(attribute)
        }
    }

    fun serializeToBytes(message: SdpMessage): ByteArray = serialize(message).encodeToByteArray()

    private fun StringBuilder.appendConnection(connection: SdpConnection) {
        append("c=").append(connection).append(CRLF)
    }

    private fun StringBuilder.appendAttribute(attribute: SdpAttribute) {
        append("a=").append(attribute).append(CRLF)
    }

    private fun parseOrigin(value: String): SdpOrigin {
        val fields = value.split(' ', '\t').filter { it.isNotEmpty() }
        return SdpOrigin(
            fields.getOrElse(0) { "-" },
            fields.getOrElse(1) { "0" },
            fields.getOrElse(2) { "0" },
            fields.getOrElse(4) { "IP4" },
            fields.getOrElse(5) { "0.0.0.0" },
        )
    }

    private fun parseConnection(value: String): SdpConnection? {
        val fields = value.split(' ', '\t').filter { it.isNotEmpty() }
        if (fields.size < 3) return null
        return SdpConnection(networkType = fields[0], addressType = fields[1], address = fields[2])
    }

    private fun parseTiming(value: String): SdpTiming {
        val fields = value.split(' ', '\t').filter { it.isNotEmpty() }
        // Missing or non-numeric start and stop values become 0.
        return SdpTiming(
            fields.getOrElse(0) { "0" }.toLongOrNull() ?: 0,
            fields.getOrElse(1) { "0" }.toLongOrNull() ?: 0,
        )
    }

    private fun parseAttribute(value: String): SdpAttribute? {
        if (value.isEmpty()) return null
        val colon = value.indexOf(':')
        // An attribute without a colon, such as "sendrecv", becomes a flag with a null value.
        if (colon < 0) return SdpAttribute(value, null)
        val name = value.substring(0, colon).trim()
        // ":x" is rejected. Only the first colon splits, so "rtpmap:0 PCMU/8000" gives the name
        // "rtpmap" and the value "0 PCMU/8000".
        if (name.isEmpty()) return null
        return SdpAttribute(name, value.substring(colon + 1).trim())
    }

    private fun parseMedia(value: String): MediaBuilder {
        val fields = value.split(' ', '\t').filter { it.isNotEmpty() }
        if (fields.size < 3) throw SdpParseException("Malformed m= line: m=$value")
        // "49170/2" yields port 49170, and the count after the slash is dropped.
        val port = fields[1].substringBefore('/').toIntOrNull()
            ?: throw SdpParseException("Malformed port in m= line: m=$value")
        if (port !in 0..65535) throw SdpParseException("Port out of range in m= line: m=$value")
        // Non-numeric format entries are ignored.
        return MediaBuilder(fields[0], port, fields[2], fields.drop(3).mapNotNull { it.toIntOrNull() })
    }

    /**
     * Mutable accumulator for one media section, so that c= and a= lines can attach to it while it
     * is still open.
     */
    private class MediaBuilder(
        val media: String,
        val port: Int,
        val protocol: String,
        val formats: List<Int>,
    ) {
        var connection: SdpConnection? = null
        val attributes = mutableListOf<SdpAttribute>()

        /**
         * The attributes are copied with toList, so the SdpMedia does not share the builder's
         * mutable list.
         */
        fun build() = SdpMedia(media, port, protocol, formats, connection, attributes.toList())
    }
}
