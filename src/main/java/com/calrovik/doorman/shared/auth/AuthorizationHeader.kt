package com.calrovik.doorman.shared.auth

/** A built `Authorization` or `Proxy-Authorization` header: its [name] and its [value]. */
data class AuthorizationHeader(val name: String, val value: String)
