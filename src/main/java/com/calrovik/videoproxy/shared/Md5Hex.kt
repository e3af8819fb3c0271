package com.calrovik.videoproxy.shared

import org.kotlincrypto.hash.md.MD5

/** The lowercase 32-hex MD5 of the UTF-8 bytes of [input], as digest authentication uses it. */
fun md5Hex(input: String): String =
    MD5().digest(input.encodeToByteArray()).joinToString("") { (it.toInt() and 0xFF).toString(16).padStart(2, '0') }
