package com.calrovik.miniservercommunicator.resolution

/**
 * TLS certificate requirements for a Miniserver connection.
 *
 * Records the serial, the certificate TLD and whether local and remote reachability were proven,
 * and uses them to decide whether a candidate may connect without TLS and which local alias host
 * to use.
 */
public data class TlsRequirement(
    /** The Miniserver serial, used to derive the local-alias host. */
    val serial: String,
    /** The certificate TLD, or `null` when none is known (falls back to `com`, see [tld]). */
    val certTld: String?,
    /** Whether local reachability was proven; required for a local alias URL. */
    val localProven: Boolean,
    /** Whether remote reachability was proven; if so, remote candidates must use TLS. */
    val remoteProven: Boolean,
    /**
     * How the resolved candidate is reached, when known. When `null`, [isLocal] falls back to
     * the [isLocalAuthority] address heuristic.
     */
    val reach: Reach? = null,
) {
    /** How a resolved candidate reaches the Miniserver (see [reach]). */
    public enum class Reach { LOCAL, REMOTE }

    /**
     * Whether [authority] is on the private/local segment.
     *
     * Uses [reach] when set; otherwise delegates to the [isLocalAuthority] heuristic.
     */
    internal fun isLocal(authority: String): Boolean =
        when (reach) {
            // A known reach overrides the address, so LOCAL counts as local even for a public IP.
            Reach.LOCAL -> true
            Reach.REMOTE -> false
            // Without a known reach, only the authority text decides, via the address heuristic.
            null -> isLocalAuthority(authority)
        }

    /** The serial with `:` and `-` stripped, trimmed and uppercased. */
    internal val normalizedSerial: String
        get() = serial.replace(":", "").replace("-", "").trim().uppercase()

    /** The cert TLD for local-alias host construction — falls back to `com` when none is set. */
    internal val tld: String
        get() = certTld?.trim()?.removePrefix(".")?.takeIf { it.isNotEmpty() } ?: "com"

    /** Whether [candidate] is on the local segment: not of a cloud provenance and with a local address. */
    internal fun isLocal(candidate: ConnectionCandidate): Boolean =
        candidate.provenance !in CLOUD_PROVENANCES && isLocal(candidate.baseUrl)

    /** Whether plaintext is allowed: always on the [local] segment, remotely only without remote proof. */
    internal fun allowsPlain(local: Boolean): Boolean = local || !remoteProven

    /** Whether the concrete [candidate] is acceptable: TLS candidates always, others if plaintext is allowed. */
    internal fun allowsPlainFor(candidate: ConnectionCandidate): Boolean =
        candidate.isTls || allowsPlain(isLocal(candidate))

    /**
     * The local alias URL for [ip], or `null` when local reachability isn't proven or the
     * serial is empty.
     */
    internal fun localAliasUrl(ip: String): String? {
        // The serial is stripped of ':' and '-' before this check, so a serial such as "--" counts
        // as empty and yields no alias.
        if (!localProven || normalizedSerial.isEmpty()) return null
        // A blank or missing certTld still produces a host here, because tld falls back to "com".
        return "https://${TlsAliasFactory.hostFor(ip, normalizedSerial, tld)}"
    }
}
