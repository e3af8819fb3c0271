/*
 * One JSON setup for card data that writes default values and skips unknown keys.
 */
package com.calrovik.kmpnfcplugin.nfc.hce

import kotlinx.serialization.json.Json

/** Shared JSON codec for HCE card data. */
object HCECardInfoJson {
    val instance: Json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }
}
