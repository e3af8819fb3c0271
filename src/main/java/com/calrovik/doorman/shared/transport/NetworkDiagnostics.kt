package com.calrovik.doorman.shared.transport

/**
 * Turns a low-level socket failure into a sentence a user can act on.
 *
 * The raw platform messages are matched as plain text. On iOS a missing
 * Local Network permission shows up as "no route to host", so that case
 * points the user to the Settings switch as well as to the network.
 */
object NetworkDiagnostics {

    /**
     * @param cause  what was thrown, or null if the operation failed silently
     * @param host   the endpoint involved, for the sentence ("No route to ...")
     */
    fun explain(cause: Throwable?, host: String): String {
        // A null or blank message falls back to toString, which still names the exception class;
        // no cause at all gives an empty string.
        val raw = cause?.message?.takeIf { it.isNotBlank() } ?: cause?.toString().orEmpty()
        // Lower-cased once, so every matcher must test lower-case literals.
        val text = raw.lowercase()

        // The first match wins, so the order of checks decides which sentence a message with
        // several phrases gets.
        return when {
            isHostUnreachable(text) ->
                "No route to $host. " +
                    "On iOS this is usually Local Network access: iOS 14+ refuses LAN " +
                    "traffic until the user allows it, and reports it as \"no route to " +
                    "host\" rather than as a permission error. Check Settings > Privacy " +
                    "& Security > Local Network for this app, and that " +
                    "NSLocalNetworkUsageDescription is in its Info.plist. " +
                    "Otherwise the device and $host are on different networks, or a " +
                    "firewall is dropping the traffic."

            isNetworkDown(text) ->
                "The network is unreachable — the device may have no usable interface " +
                    "for $host (flight mode, no Wi-Fi, or a VPN capturing the route)."

            isRefused(text) ->
                "$host refused the connection: nothing is listening on that port. " +
                    "Check the port, and that the intercom's SIP service is running."

            isTimeout(text) ->
                "$host did not answer. It may be powered off, on another subnet, " +
                    "or dropping SIP silently."

            // Otherwise fall back to the platform's own words.
            raw.isEmpty() -> "The network failed while reaching $host."
            else -> raw
        }
    }

    // Matches the message text as well as the errno number 65.
    private fun isHostUnreachable(t: String): Boolean =
        "no route to host" in t ||
            "ehostunreach" in t ||
            "host is unreachable" in t ||
            "(65)" in t || "errno 65" in t || "errno = 65" in t

    private fun isNetworkDown(t: String): Boolean =
        "network is unreachable" in t || "enetunreach" in t || "network is down" in t

    private fun isRefused(t: String): Boolean =
        "connection refused" in t || "econnrefused" in t

    /**
     * "timeout" also matches a class name such as SocketTimeoutException when toString was used;
     * it is checked last because it is the broadest.
     */
    private fun isTimeout(t: String): Boolean =
        "timed out" in t || "timeout" in t || "etimedout" in t
}
