@file:JvmName("MiniserverFinderKt")

package com.calrovik.miniserverfinder.shared

/**
 * Calrovik broadcast response: `LoxLIVE: <name> <ipv4[:port]> <mac12>`.
 * The name is matched lazily, and the MAC must be followed by a space, a line
 * break or the end of the input.
 */
private val loxLiveRegex =
    Regex("""^LoxLIVE: (.+?) (\d{1,3}(?:\.\d{1,3}){3}(?::\d+)?) ([0-9A-Fa-f]{12})(?=[ \r\n]|$)""")

/** Parses a single Calrovik broadcast response line, or null if it isn't one. */
internal fun parseLoxLiveResponse(text: String): DiscoveredMiniserver? {
    val m = loxLiveRegex.find(text) ?: return null
    val (name, host, mac) = m.destructured
    return DiscoveredMiniserver(
        source = DiscoverySource.BROADCAST,
        serial = mac.uppercase(),
        name = name,
        url = "http://$host",
    )
}

/**
 * Extracts the LOCATION and the server name from an SSDP message, or null when the
 * message isn't from a Calrovik [product] (a Miniserver unless named) or has no LOCATION.
 * Matching is tolerant of case and surrounding whitespace.
 */
internal fun parseSsdpResponse(text: String, product: String = "Miniserver"): SsdpResponse? {
    if (!text.contains("SERVER: Calrovik $product", ignoreCase = true)) return null

    val location =
        Regex("""^\s*LOCATION:\s*(\S+)\s*$""", setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE))
            .find(text)
            ?.groupValues
            ?.get(1)
            ?: return null

    val name = Regex("""SERVER:\s*Calrovik $product (.+?) UPnP""", RegexOption.IGNORE_CASE)
        .find(text)
        ?.groupValues
        ?.get(1)
        ?.trim()

    return SsdpResponse(location = location, serverName = name)
}

/**
 * Scheme + host (+ port) portion of [location], used as the miniserver URL,
 * or null when [location] has no host after `://`.
 */
internal fun locationBaseUrl(location: String): String? {
    val authority = location.substringAfter("://", "").substringBefore('/')
    if (authority.isEmpty()) return null
    return location.substringBefore("://") + "://" + authority
}

/**
 * Builds the SSDP-only fallback [DiscoveredMiniserver] (no serial) from the SSDP
 * header alone, named after the server name or else the host; null when the
 * LOCATION has no host.
 */
internal fun ssdpFallbackMiniserver(response: SsdpResponse): DiscoveredMiniserver? {
    val baseUrl = locationBaseUrl(response.location) ?: return null
    return DiscoveredMiniserver(
        source = DiscoverySource.MULTICAST,
        serial = "",
        name = response.serverName ?: urlHost(baseUrl),
        url = baseUrl,
    )
}

/** Host portion of a `scheme://host[:port]/…` url (no scheme, port or path). */
internal fun urlHost(url: String): String = url.substringAfter("://").substringBefore('/').substringBefore(':')

/** Merges two records for the same miniserver, preferring broadcast's name and multicast's reachable URL. */
private fun mergeBySerial(existing: Miniserver, incoming: DiscoveredMiniserver): Miniserver =
    when (incoming.source) {
        DiscoverySource.BROADCAST -> existing.copy(name = incoming.name)
        DiscoverySource.MULTICAST -> existing.copy(url = incoming.url)
    }

/**
 * Folds a batch of discoveries into the accumulated map, so the same miniserver
 * discovered over both transports collapses into one entry.
 *
 * - Broadcast (LoxLIVE) carries a name and MAC serial, so a new entry takes it directly.
 * - Multicast (SSDP+UPnP) carries a usable URL, so an already existing entry for the
 *   same serial takes that URL while keeping its name.
 *
 * Results without a serial are keyed by `host:<host>` and dropped when an entry with a
 * serial already has the same host; a later result with a serial replaces the
 * host-keyed entry.
 */
internal fun accumulateDiscoveries(
    acc: Map<String, Miniserver>,
    batch: List<DiscoveredMiniserver>,
): Map<String, Miniserver> {
    if (batch.isEmpty()) return acc
    return acc.toMutableMap().also { next ->
        for (incoming in batch) {
            var key = "host:${urlHost(incoming.url)}"
            if (incoming.serial.isEmpty()) {
                val alreadySeenByHost = next.values.any {
                    it.serial.isNotEmpty() && urlHost(it.url) == urlHost(incoming.url)
                }
                if (alreadySeenByHost) continue
            } else {
                // Remove placeholder host key and merge as serial.
                next.remove(key)
                key = incoming.serial
            }

            val existing = next[key]

            next[key] = if (existing == null) {
                Miniserver(incoming.serial, incoming.name, incoming.url)
            } else {
                mergeBySerial(existing, incoming)
            }
        }
    }
}

/** The trimmed text between `<tag>` and `</tag>`, or null when the tag is absent (simple XML scan, no namespace/CDATA support). */
internal fun String.firstTagValue(tag: String): String? {
    val pattern = Regex("<\\s*$tag\\s*>(.*?)<\\s*/\\s*$tag\\s*>", RegexOption.IGNORE_CASE)
    return pattern.find(this)?.groupValues?.getOrNull(1)?.trim()
}

/**
 * Parses a UPnP `<root>` description (the XML a multicast/SSDP `LOCATION:` header
 * points at), returning a [DiscoveredMiniserver] whose URL is the scheme+host(+port) of
 * [location] when the manufacturer is Calrovik; null when it isn't, or when the name,
 * serial or host is missing.
 */
internal fun parseCalrovikUpnpXml(xml: String?, location: String): DiscoveredMiniserver? {
    if (xml == null) return null
    val manufacturer = xml.firstTagValue("manufacturer")
    val isCalrovik = manufacturer?.contains("Calrovik", ignoreCase = true) == true
    val name = xml.firstTagValue("friendlyName")
    val serial = xml.firstTagValue("serialNumber")?.uppercase()
    val url = locationBaseUrl(location)
    return if (isCalrovik && name != null && url != null && serial != null) {
        DiscoveredMiniserver(source = DiscoverySource.MULTICAST, serial = serial, name = name, url = url)
    } else {
        null
    }
}
