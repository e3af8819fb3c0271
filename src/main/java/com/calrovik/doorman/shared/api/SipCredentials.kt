package com.calrovik.doorman.shared.api

/**
 * SIP auth material: [username]/[password], plus an optional [intercomPassword].
 */
data class SipCredentials(
    val username: String? = null,
    val password: String? = null,
    val intercomPassword: String? = null,
)
