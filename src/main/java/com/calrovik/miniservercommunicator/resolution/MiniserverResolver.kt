package com.calrovik.miniservercommunicator.resolution

import com.calrovik.miniservercommunicator.TlsRequiredException
import com.calrovik.miniservercommunicator.resolution.ConnectionCandidate.Provenance

/**
 * Resolves any [MiniserverLocator] into an ordered list of [ConnectionCandidate]s.
 * Does not connect to the Miniserver itself.
 */
class MiniserverResolver(private val cloudDns: CloudDnsClient) {

    /** Parse [input] and resolve it — one call for a raw connect-dialog field. */
    @JvmOverloads
    suspend fun resolve(input: String, tls: TlsRequirement? = null): ResolvedMiniserver =
        resolve(MiniserverLocator.parse(input), tls)

    /**
     * Resolve [locator] into an ordered candidate list, HTTPS first.
     * When [tls] is supplied, the candidates are filtered by it (see [applyTls]).
     *
     * @throws TlsRequiredException when [tls] is supplied and no candidate is left
     * — never silently connect in cleartext.
     */
    @JvmOverloads
    suspend fun resolve(
        locator: MiniserverLocator,
        tls: TlsRequirement? = null,
    ): ResolvedMiniserver {
        // IPv6 addresses are bracketed here so that a following :port cannot be read as part of
        // the address.
        val resolved = when (locator) {
            is MiniserverLocator.BaseUrl -> resolveBaseUrl(locator)
            is MiniserverLocator.IpV4 -> resolveHostLike(locator, hostPort(locator.address, locator.port))
            is MiniserverLocator.IpV6 -> resolveHostLike(locator, hostPort("[${locator.address}]", locator.port))
            is MiniserverLocator.Hostname -> resolveHostLike(locator, hostPort(locator.host, locator.port))
            is MiniserverLocator.SerialNumber -> resolveSerial(locator)
        }
        // Without a requirement the list is returned unchanged, plain http candidates included.
        return if (tls == null) resolved else applyTls(resolved, tls)
    }

    /**
     * Applies [tls]: if the first candidate is addressed at a local IP, a TLS-alias
     * candidate for that IP leads the list and replaces the matching https IP
     * candidate; plain-http candidates [tls] does not allow are left out (recorded
     * in warnings).
     */
    private fun applyTls(resolved: ResolvedMiniserver, tls: TlsRequirement): ResolvedMiniserver {
        val warnings = resolved.warnings.toMutableList()
        val kept = mutableListOf<ConnectionCandidate>()

        // The alias for a local first candidate goes first.
        val localIp = resolved.candidates.firstOrNull()?.baseUrl
            ?.let { ipLiteralOf(it) }
            ?.takeIf { tls.isLocal(it) }
        // A null alias from tls leaves the list unaltered and no https IP candidate is replaced.
        val localAlias = localIp?.let { tls.localAliasUrl(it) }
        if (localAlias != null) {
            kept += ConnectionCandidate(localAlias, ConnectionCandidate.Provenance.LOCAL_TLS_ALIAS)
        }

        var dropped = 0
        for (candidate in resolved.candidates) {
            // The https IP candidate is replaced by the alias candidate above.
            if (localAlias != null && candidate.isTls && ipLiteralOf(candidate.baseUrl) == localIp) {
                continue
            }
            // Candidates whose baseUrl is already kept are skipped silently; only disallowed plain
            // candidates count as dropped.
            if (!tls.allowsPlainFor(candidate)) dropped++ else if (kept.none { it.baseUrl == candidate.baseUrl }) kept += candidate
        }
        // An empty list throws even when nothing was dropped, for example when there were no
        // candidates at all.
        kept.ifEmpty {
            throw TlsRequiredException(
                "TLS is proven for this Miniserver remotely, and every candidate for ${resolved.locator} is plain http",
            )
        }
        // Removing duplicates or replacing the https IP with the alias adds no warning.
        if (dropped > 0) {
            warnings += "TLS is proven for this Miniserver remotely - plain http candidates were left out"
        }
        return resolved.copy(candidates = kept, warnings = warnings)
    }

    private fun resolveBaseUrl(locator: MiniserverLocator.BaseUrl): ResolvedMiniserver {
        val url = locator.url
        val isPlainHttp = url.startsWith("http://", ignoreCase = true)
        val candidates = if (isPlainHttp) {
            // Try the https upgrade first; keep literal http as the fallback.
            listOf(
                ConnectionCandidate("https://" + url.substringAfter("://"), Provenance.HTTPS_UPGRADE),
                ConnectionCandidate(url, Provenance.DIRECT_INPUT),
            )
        } else {
            // Any other scheme is used as given, with no fallback.
            listOf(ConnectionCandidate(url, Provenance.DIRECT_INPUT))
        }
        return ResolvedMiniserver(locator, candidates, emptyList())
    }

    private fun resolveHostLike(locator: MiniserverLocator, authority: String): ResolvedMiniserver {
        // Optimistic HTTPS-first: try the constructed https URL, keep literal http as
        // the fallback.
        val candidates = listOf(
            ConnectionCandidate("https://$authority", Provenance.HTTPS_UPGRADE),
            ConnectionCandidate("http://$authority", Provenance.DIRECT_INPUT),
        )
        return ResolvedMiniserver(locator, candidates, emptyList())
    }

    private suspend fun resolveSerial(locator: MiniserverLocator.SerialNumber): ResolvedMiniserver {
        val record = cloudDns.resolve(locator.serial)
        val warnings = mutableListOf<String>()
        val candidates = mutableListOf<ConnectionCandidate>()

        // 1. Remote-connect URL. It already carries scheme and host; used as-is
        //    without trailing slashes.
        record.remoteConnectUrl?.let {
            candidates += ConnectionCandidate(
                it.trimEnd('/'),
                Provenance.REMOTE_CONNECT,
            )
        }

        // 2. Remote HTTPS via the TLS hostname alias built from `ipHttps`.
        record.ipHttps?.let { ipHttps ->
            // A closed port is surfaced as a warning; the candidate is still kept.
            if (record.portOpenHttps == false) {
                // Only an explicit false warns; an unknown (null) port state does not.
                warnings += "CloudDNS reports the HTTPS port as closed — check port forwarding"
            }
            candidates += ConnectionCandidate(
                "https://" + TlsAliasFactory.aliasFor(ipHttps, record.serial),
                Provenance.CLOUD_DNS_TLS_ALIAS,
            )
        } ?: run {
            // Without a TLS address, warn unless a remote-connect URL is available.
            if (record.remoteConnectUrl == null) {
                warnings += "CloudDNS reports no TLS address — Gen1 Miniserver or TLS not available"
            }
        }

        // 3. Plain HTTP to the CloudDNS address, last.
        record.ip?.let {
            // As with HTTPS, a null port state gives no warning.
            if (record.portOpen == false) {
                warnings += "CloudDNS reports the HTTP port as closed — check port forwarding"
            }
            candidates += ConnectionCandidate("http://$it", Provenance.CLOUD_DNS)
        }

        // The order is remote connect, TLS alias, plain http. The list may be empty without an
        // exception.
        return ResolvedMiniserver(locator, candidates, warnings)
    }

    private fun hostPort(host: String, port: Int?): String =
        if (port != null) "$host:$port" else host
}

/** Provenances of candidates that come from the CloudDNS record. */
val CLOUD_PROVENANCES = setOf(
    Provenance.CLOUD_DNS,
    Provenance.CLOUD_DNS_TLS_ALIAS,
    Provenance.REMOTE_CONNECT,
)
