/*
 * Tolerant readers for loosely typed JSON: a shared lenient parser, case-insensitive key lookup,
 * and conversions that accept either the native JSON type or a string primitive holding it. Object
 * and array conversions re-parse string content that starts with a brace or bracket, and return
 * null rather than throwing when parsing fails or the type does not match.
 */
package com.calrovik.miniservercommunicator.pipeline

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Shared by every re-parse below, so unquoted strings in embedded JSON still parse.
 */
val lenientJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

/**
 * When keys differ only in case, such as "code" and "Code", the first entry in iteration order
 * wins.
 */
fun JsonObject.getCaseInsensitive(name: String): JsonElement? =
    entries.firstOrNull { (key, _) -> key.equals(name, ignoreCase = true) }?.value

/** Decodes a string primitive holding embedded JSON; otherwise returns the element unchanged. */
fun JsonElement.asDecodedValueElement(): JsonElement {
    if (this !is JsonPrimitive) return this
    // JSON null has no content and becomes empty text, so it is returned unchanged.
    val text = contentOrNull?.trim() ?: ""
    if (!text.startsWith("{") && !text.startsWith("[")) return this
    return runCatching { lenientJson.parseToJsonElement(text) }.getOrElse { this }
}

fun JsonElement?.asJsonObjectOrNull(): JsonObject? = when (this) {
    is JsonObject -> this
    is JsonPrimitive -> contentOrNull?.trim()
        ?.takeIf { it.startsWith("{") }
        ?.let { text -> runCatching { lenientJson.parseToJsonElement(text) as? JsonObject }.getOrNull() }
    else -> null
}

/**
 * Objects render as their JSON text, while arrays give null.
 */
fun JsonElement?.asStringOrNull(): String? = when (this) {
    is JsonPrimitive -> contentOrNull
    is JsonObject -> toString()
    else -> null
}

/**
 * Bare or quoted digits such as "42" convert, but "4.2" or an out-of-range value gives null.
 */
fun JsonElement?.asIntOrNull(): Int? = when (this) {
    is JsonPrimitive -> intOrNull ?: contentOrNull?.toIntOrNull()
    else -> null
}

fun JsonElement?.asLongOrNull(): Long? = when (this) {
    is JsonPrimitive -> longOrNull ?: contentOrNull?.toLongOrNull()
    else -> null
}

/**
 * The string fallback accepts only exact lowercase "true" or "false".
 */
fun JsonElement?.asBooleanOrNull(): Boolean? = when (this) {
    is JsonPrimitive -> booleanOrNull ?: contentOrNull?.toBooleanStrictOrNull()
    else -> null
}

fun JsonElement?.asJsonArrayOrNull(): JsonArray? = when (this) {
    is JsonArray -> this
    is JsonPrimitive -> contentOrNull?.trim()
        ?.takeIf { it.startsWith("[") }
        ?.let { text -> runCatching { lenientJson.parseToJsonElement(text) as? JsonArray }.getOrNull() }
    else -> null
}

/**
 * Numbers, booleans and nested values are dropped rather than converted.
 */
fun JsonElement?.asStringListOrNull(): List<String>? =
    asJsonArrayOrNull()?.mapNotNull { (it as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.contentOrNull }

/**
 * Entries whose value is an array or JSON null are dropped.
 */
fun JsonElement?.asStringMapOrNull(): Map<String, String>? =
    asJsonObjectOrNull()?.mapNotNull { (key, value) -> value.asStringOrNull()?.let { key to it } }?.toMap()
