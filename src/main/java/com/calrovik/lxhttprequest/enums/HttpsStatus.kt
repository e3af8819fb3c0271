/*
 * Ordinal order matters here: NotSupported must stay 0 and Supported 1.
 */
package com.calrovik.lxhttprequest.enums

/**
 * The server's HTTPS support. The key answer gives it as a number, which is the ordinal here
 * (1: HTTPS is supported).
 */
enum class HttpsStatus {
    NotSupported,
    Supported
}
