package com.calrovik.kmpnfcplugin.nfc.model

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/** Shared JSON codec for NFC tag data. */
object NfcTagJson {
    /** Configured Json instance. Use the [encodeToString] helper. */
    val instance: Json = Json {
        // Defaults are written, so an empty ndefMessage and false flags still appear in the
        // output.
        encodeDefaults = true
        explicitNulls = false
    }

    fun encodeToString(serializer: SerializationStrategy<NfcTag>, value: NfcTag): String =
        instance.encodeToString(serializer, value)
}
