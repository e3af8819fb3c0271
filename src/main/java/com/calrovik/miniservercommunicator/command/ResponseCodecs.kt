package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.pipeline.asDecodedValueElement
import com.calrovik.miniservercommunicator.pipeline.lenientJson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Ready-made [ResponseCodec]s covering the common response shapes. Commands reference these directly
 * (e.g. `codec = ResponseCodecs.text`) or build a [json] codec for their domain type.
 */
object ResponseCodecs {

    /** Returns the decoded envelope unchanged — for shapes the typed helpers do not cover. */
    val envelope: ResponseCodec<LLResponse> = ResponseCodec { it }

    /**
     * Returns the `value` as a raw [JsonElement] — the building block for objects, lists, and nested
     * domain models that have no typed `KSerializer`. A missing value becomes [JsonNull].
     */
    val jsonValue: ResponseCodec<JsonElement> = ResponseCodec { response ->
        response.value?.asDecodedValueElement() ?: JsonNull
    }

    /**
     * Returns the `value` as text. A JSON string is unwrapped to its content; any other JSON value falls
     * back to its JSON text.
     *
     * @throws ResponseFormatException if the envelope carries no value or a JSON `null` value.
     */
    val text: ResponseCodec<String> = ResponseCodec { response ->
        val value = response.value ?: throw ResponseFormatException("Response value is missing")
        // A JSON null primitive has no contentOrNull, so it throws here. Numbers and booleans
        // return their literal text (42 becomes "42"), while objects and arrays keep their JSON
        // text via toString.
        when (value) {
            is JsonPrimitive -> value.contentOrNull ?: throw ResponseFormatException(
                "Response value is not text",
            )
            else -> value.toString()
        }
    }

    /** Discards the response body — for commands whose interface defines no return value. */
    val none: ResponseCodec<Unit> = ResponseCodec { Unit }

    /**
     * Decodes `value` with [serializer] using the lenient transport Json. An absent value is always a
     * format error.
     *
     * @throws ResponseFormatException if the value is missing or does not match [serializer].
     */
    fun <T> json(serializer: KSerializer<T>): ResponseCodec<T> = ResponseCodec { response ->
        val value = response.value ?: throw ResponseFormatException("Response value is missing")
        try {
            // The value goes through asDecodedValueElement before decoding, the same step
            // jsonValue applies, so both codecs work from the same element.
            lenientJson.decodeFromJsonElement(serializer, value.asDecodedValueElement())
        } catch (e: IllegalArgumentException) {
            // kotlinx raises several IllegalArgumentException subtypes for shape mismatches
            // (serialization, semantic, and index/length violations), so catch the parent to uniformly
            // repackage all of them as ResponseFormatException.
            throw ResponseFormatException(
                "Unable to decode response value as ${serializer.descriptor.serialName}",
                e,
            )
        }
    }
}
