package com.calrovik.doorman.shared.transport

/** An IP family. */
enum class IpFamily {
    V4, V6;

    /** "IPv4"/"IPv6", for user-facing messages. */
    val label: String get() = if (this == V6) "IPv6" else "IPv4"

    companion object {
        /**
         * The family of an address *literal*, or null when [host] is not one
         * (a hostname). IPv6 text always carries a colon; IPv4 does not.
         */
        fun ofLiteral(host: String): IpFamily? = when {
            ':' in host -> V6
            host.isNotEmpty() && host[0].isDigit() && host.count { it == '.' } == 3 -> V4
            else -> null
        }
    }
}
