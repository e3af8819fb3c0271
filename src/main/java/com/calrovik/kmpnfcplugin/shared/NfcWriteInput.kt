package com.calrovik.kmpnfcplugin.shared

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

object NfcWriteInput {

    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Extract the write payload to encode in an NDEF record.
     *
     * A JSON string yields its content. A JSON object or array yields the first `uri`
     * field found, or a URI decoded from a raw well-known URI record. Anything else,
     * including input that is not valid JSON, is returned unchanged.
     */
    fun extractWritePayload(input: String): String {
        if (input.isEmpty()) return ""
        val element = try {
            json.parseToJsonElement(input)
        } catch (_: Exception) {
            // Text that does not parse is taken as the payload itself.
            return input
        }
        // Non-string primitives such as 42, true or null come back as the raw input. An object is
        // tried as a record before its ndefMessage.
        return when (element) {
            is JsonPrimitive -> if (element.isString) element.content else input
            is JsonObject -> {
                // Object { uri: ... }, raw NdefRecord { tnf, type, payload } or tag object { ndefMessage: [...] }
                extractUriFromRecord(element)
                    ?: extractUriFromTagObject(element)
                    ?: input
            }
            is JsonArray -> {
                // Array of NdefRecord objects — find the first record with a uri
                extractUriFromRecords(element) ?: input
            }
        }
    }

    /** Extract uri from array of NdefRecord objects. Returns first match. */
    private fun extractUriFromRecords(array: JsonArray): String? {
        for (elem in array) {
            if (elem is JsonObject) {
                // Non-object elements are skipped, and the first record yielding a URI wins.
                extractUriFromRecord(elem)?.let { return it }
            }
        }
        return null
    }

    /** Extract uri from a {uri: ...} object or a raw NdefRecord {tnf, type, payload} object. */
    private fun extractUriFromRecord(record: JsonObject): String? {
        // Object { uri: ... }
        (record["uri"] as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?.takeIf { it.isNotEmpty() }?.let { return it }

        // Raw NdefRecord { tnf: 1, type: [0x55], payload: [...] } — decode to URI string
        val tnf = record["tnf"]?.intValueOrNull()
        // Reached when uri is missing, not a string, or empty. tnf 1 is TNF_WELL_KNOWN, given as a
        // number or a numeric string.
        if (tnf == 1) {
            val type = record["type"]?.asByteArrayOrNull()
            if (type != null && type.contentEquals(NdefCodec.TYPE_URI)) {
                val payload = record["payload"]?.asByteArrayOrNull()
                if (payload != null && payload.isNotEmpty()) {
                    return NdefCodec.decodeUriPayload(payload)
                }
            }
        }
        return null
    }

    /** Extract uri from a raw tag object { ndefMessage: [...] }. */
    private fun extractUriFromTagObject(obj: JsonObject): String? {
        val ndefMessage = obj["ndefMessage"] as? JsonArray ?: return null
        return extractUriFromRecords(ndefMessage)
    }

    private fun JsonElement.intValueOrNull(): Int? {
        (this as? JsonPrimitive)?.intOrNull?.let { return it }
        (this as? JsonPrimitive)?.contentOrNull?.toIntOrNull()?.let { return it }
        return null
    }

    private fun JsonElement.asByteArrayOrNull(): ByteArray? {
        val array = this as? JsonArray ?: return null
        // One non-numeric element makes the whole array null. Values wrap to 8 bits, so 255
        // becomes -1 and 256 becomes 0.
        return ByteArray(array.size) { i ->
            array[i].intValueOrNull()?.toByte() ?: return null
        }
    }
}
