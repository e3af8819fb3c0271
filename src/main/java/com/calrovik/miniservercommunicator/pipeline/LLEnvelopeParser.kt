package com.calrovik.miniservercommunicator.pipeline

import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.model.LLResponse
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Decodes the LL command response envelope. */
object LLEnvelopeParser {
    /**
     * Parses [raw] into an [LLResponse]. Requires a top-level `LL` object.
     *
     * @throws ResponseFormatException if the body is not valid JSON, is not an
     *   object, has no `LL` envelope, or its `Code` is missing/non-numeric.
     */
    fun parse(raw: String): LLResponse {
        // An array or bare primitive root is rejected, even if it is valid JSON.
        val root = parseJson(raw) as? JsonObject
            ?: throw ResponseFormatException("Miniserver response root is not a JSON object")
        return parseEnvelope(root) ?: throw ResponseFormatException("Miniserver response did not contain LL envelope")
    }

    /**
     * Parses [raw] and falls back to an [LLResponse] wrapping whatever was
     * decoded when there is no usable envelope.
     */
    fun parseLenient(raw: String, fallbackCode: Int = 200): LLResponse {
        val element = parseJson(raw)
        val root = element as? JsonObject
        // Invalid JSON and an envelope with a bad Code still throw here, and only a missing
        // envelope falls back.
        return root?.let(::parseEnvelope) ?: LLResponse(fallbackCode, element)
    }

    private fun parseEnvelope(root: JsonObject): LLResponse? {
        // An `LL` that is not an object counts as absent, so parse throws and parseLenient falls
        // back.
        val envelope = root.getCaseInsensitive("LL") as? JsonObject ?: return null
        val code = envelope.getCaseInsensitive("Code").asIntOrNull()
            ?: throw ResponseFormatException("Miniserver response did not contain a numeric LL.Code")
        // Kept undecoded and may be null, so callers unwrap embedded JSON themselves.
        val value = envelope.getCaseInsensitive("value")
        val control = envelope.getCaseInsensitive("control").asStringOrNull()
        return LLResponse(
            code = code,
            value = value,
            control = control,
            extras = buildMap {
                // Keys are compared lowercased to match the case-insensitive lookups, and extra
                // keys keep their original casing.
                envelope.forEach { (key, element) ->
                    if (key.lowercase() !in ENVELOPE_KEYS) put(key, element)
                }
            },
        )
    }

    /**
     * Any failure, not only a SerializationException, is rethrown as ResponseFormatException with
     * the cause attached.
     */
    private fun parseJson(raw: String): JsonElement = try {
        lenientJson.parseToJsonElement(raw)
    } catch (exception: Throwable) {
        throw ResponseFormatException("Unable to parse Miniserver response as JSON", exception)
    }

    private val ENVELOPE_KEYS = setOf("code", "value", "control")
}
