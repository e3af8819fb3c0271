@file:JvmName("DigestsKt")

package com.calrovik.doorman.shared.util

/** MD5 of this string's UTF-8 bytes, as 32 lowercase hex characters. */
fun Digests.md5Hex(input: String): String = md5(input.encodeToByteArray()).toHexLower()

/** SHA-256 of this string's UTF-8 bytes, as 64 lowercase hex characters. */
fun Digests.sha256Hex(input: String): String = sha256(input.encodeToByteArray()).toHexLower()
