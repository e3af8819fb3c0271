package com.calrovik.miniservercommunicator.resolution

import com.calrovik.miniservercommunicator.MiniserverLocks
import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.model.FirmwareVersion
import com.calrovik.miniservercommunicator.pipeline.LLEnvelopeParser
import com.calrovik.miniservercommunicator.pipeline.asBooleanOrNull
import com.calrovik.miniservercommunicator.pipeline.asIntOrNull
import com.calrovik.miniservercommunicator.pipeline.asStringOrNull
import com.calrovik.miniservercommunicator.pipeline.getCaseInsensitive
import com.calrovik.miniservercommunicator.pipeline.lenientJson
import com.calrovik.miniservercommunicator.transport.MiniserverTransport
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Queries `jdev/cfg/apiKey` and extracts the Miniserver's self-reported
 * capabilities.
 */
class CapabilityProbe(
    private val transport: MiniserverTransport,
    private val logger: MiniserverLogger = NoopLogger,
) {
    /** Probes the Miniserver behind [baseUrl] and returns what it reports about itself. */
    suspend fun probe(baseUrl: String): MiniserverCapabilities {
        logger.debug("Probing $baseUrl/$API_KEY_COMMAND")
        val response = transport.get("$baseUrl/$API_KEY_COMMAND")
        val envelope =
            try {
                LLEnvelopeParser.parse(response.body).copy(retryAfter = response.retryAfter)
            } catch (expected: ResponseFormatException) {
                // No LL envelope at all: a non-2xx status is raised as an
                // HTTP-shaped failure; on a successful status the format
                // exception itself propagates untouched.
                if (response.statusCode !in 200..299) {
                    throw MiniserverLocks.httpFailure(
                        response.statusCode,
                        response.retryAfter,
                        response.body,
                        "Capability probe",
                    )
                }
                throw expected
            }
        if (!envelope.isSuccess) {
            MiniserverLocks.lockOf(
                envelope,
                "Capability probe",
                true,
            )?.let { throw it }
        }
        val api =
            asApiKeyObject(envelope.value)
                ?: throw ResponseFormatException("apiKey payload is missing or malformed")
        return MiniserverCapabilities(
            serialNumber = api.getCaseInsensitive("snr")?.asStringOrNull()?.let(::normalizeSerial),
            firmwareVersion =
                api.getCaseInsensitive("version")?.asStringOrNull()?.let { FirmwareVersion.parse(it) },
            httpsStatus = api.getCaseInsensitive("httpsStatus")?.asIntOrNull(),
            isLocal = api.getCaseInsensitive("local")?.asBooleanOrNull(),
            address = api.getCaseInsensitive("address")?.asStringOrNull()?.takeIf { it.isNotBlank() },
            certTld = api.getCaseInsensitive("certTld")?.asStringOrNull()?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * The `value` of the LL envelope is either a JSON object or one serialized
     * as string, possibly with single quotes instead of double quotes. Parse it
     * leniently.
     */
    private fun asApiKeyObject(value: JsonElement?): JsonObject? {
        if (value == null) return null
        if (value is JsonObject) return value
        if (value !is JsonPrimitive) return null
        val raw = value.contentOrNull ?: return null
        val repaired = raw.replace('\'', '"')
        return runCatching { lenientJson.parseToJsonElement(repaired) }.getOrNull() as? JsonObject
    }

    /**
     * Normalizes a serial to uppercase hex without separators; null unless it
     * is exactly 12 hex digits.
     */
    private fun normalizeSerial(raw: String): String? {
        val serial = raw.replace(":", "").replace("-", "").trim().uppercase()
        return serial.takeIf { it.length == 12 && it.all { c -> c in '0'..'9' || c in 'A'..'F' } }
    }

    private companion object {
        const val API_KEY_COMMAND = "jdev/cfg/apiKey"
    }
}
