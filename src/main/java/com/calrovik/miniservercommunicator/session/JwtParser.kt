/*
 * Splits a JWT into header, payload and signature and decodes the first two as JSON objects
 * without checking the signature. Any malformed input yields null instead of throwing.
 */
package com.calrovik.miniservercommunicator.session

import com.calrovik.miniservercommunicator.pipeline.lenientJson
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.json.JsonObject

object JwtParser {
    fun parse(token: String): ParsedJwt? =
        runCatching {
            val parts = token.split(".")
            if (parts.size != 3 || parts.any { it.isBlank() }) {
                // Returns from parse directly, since runCatching's lambda is inlined.
                return null
            }
            ParsedJwt(
                header = parts[0].parseJwtPart(),
                payload = parts[1].parseJwtPart(),
                signature = parts[2],
            )
        }.getOrNull()

    @OptIn(ExperimentalEncodingApi::class)
    private fun String.parseJwtPart(): JsonObject {
        val base64 = replace('-', '+').replace('_', '/').let {
            // Restores the padding that base64url strips, so 22 characters gain "==".
            val remainder = it.length % 4
            if (remainder == 0) it else it + "=".repeat(4 - remainder)
        }
        val bytes = Base64.Default.decode(base64)
        // A payload that is not a JSON object fails the cast, which runCatching turns into null.
        return lenientJson.parseToJsonElement(bytes.decodeToString()) as JsonObject
    }
}
