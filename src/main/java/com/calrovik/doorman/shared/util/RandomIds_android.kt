/*
 * Fills a fresh byte array of the requested size from one shared SecureRandom, feeding the random
 * ID helpers.
 */
package com.calrovik.doorman.shared.util

import java.security.SecureRandom

private val secureRandom = SecureRandom()

internal fun secureRandomBytes(size: Int): ByteArray = ByteArray(size).also(secureRandom::nextBytes)
