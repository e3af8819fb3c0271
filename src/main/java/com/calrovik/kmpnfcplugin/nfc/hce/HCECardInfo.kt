package com.calrovik.kmpnfcplugin.nfc.hce

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.jsonPrimitive

/**
 * Info about a HCE card.
 *
 * A credential is a HCECardInfo whose KEY_1 in rawJson is non-zero.
 */
@Serializable
data class HCECardInfo(
    /** Application ID */
    val appId: String,
    /** Key numbers in this app */
    val keyNumbers: List<Int>,
    /** File numbers in this app */
    val fileNumbers: List<Int>,
    /** Raw JSON of the card */
    val rawJson: String,
    /** Timestamp when this card was last used */
    val lastUsedAt: Long? = null,
) {
    /**
     * Serialize a single HCE card info object to JSON string.
     */
    fun toJsonString(): String {
        return HCECardInfoJson.instance.encodeToString(serializer(), this)
    }

    /**
     * Convert card info to credential.
     */
    fun toCredential(): HCECredential {
        // rawJson is not carried over to the credential.
        return HCECredential(
            appId = appId,
            keyNumbers = keyNumbers,
            fileNumbers = fileNumbers,
            lastUsedAt = lastUsedAt,
        )
    }

    /**
     * Check if this is a credential by looking at KEY_1 value in rawJson.
     * A credential has a non-zero KEY_1.
     */
    fun isCredential(): Boolean {
        // Parse KEY_1 from rawJson to check if credential
        val key1 = runCatching {
            // Malformed JSON, a non-object root, a missing KEY_1, or a KEY_1 that is an object or
            // array all end up here as null, so the card counts as not a credential.
            val jsonElement = HCECardInfoJson.instance.parseToJsonElement(rawJson)
            val jsonObject = jsonElement as? kotlinx.serialization.json.JsonObject
            jsonObject?.get("KEY_1")?.jsonPrimitive?.content
        }.getOrNull() ?: return false
        // An empty KEY_1 or one made only of '0' characters, such as "0000", means not a
        // credential; any other character, as in "00A0", makes it one.
        return key1.isNotEmpty() && key1.any { it != '0' }
    }

    companion object {
        /**
         * Serialize a list of HCE card info to JSON string.
         */
        fun listToJsonString(cards: List<HCECardInfo>): String {
            return HCECardInfoJson.instance.encodeToString(ListSerializer(serializer()), cards)
        }
    }
}
