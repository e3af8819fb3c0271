/*
 * Two-value tag naming which address, local or remote, a request used.
 */
package com.calrovik.lxhttprequest.enums

/** Which of the server's two addresses a request went to. */
enum class ConnectionType {
    Local,
    Remote
}
