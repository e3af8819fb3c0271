/*
 * Decides whether stored card data must be reset and which marker to keep, and lists sealed
 * entries that no longer open.
 */
package com.calrovik.kmpnfcplugin.nfc.hce

object HCEStoreMaintenance {

    fun evaluate(
        purged: Int,
        carriedMarker: String?,
        localMarker: String?,
        newMarker: () -> String
    ): Evaluation {
        val adoptCarried = carriedMarker != null && carriedMarker != localMarker
        val reset = purged > 0 || adoptCarried
        // The carried marker is kept only when it equals the local one and nothing was purged;
        // with purged 0 and both "a", reset is false and the marker stays "a".
        val marker = if (reset || carriedMarker == null || carriedMarker != localMarker) {
            newMarker()
        } else {
            carriedMarker
        }
        return Evaluation(reset, marker)
    }

    fun unreadableKeys(
        entries: Map<String, String>,
        isSealed: (String) -> Boolean,
        open: (String) -> String?
    ): List<String> =
        entries
            .filterValues { isSealed(it) && open(it) == null }
            .keys
            .sorted()

    fun randomMarker(): String =
        HCECrypto.randomBytes(16).joinToString("") { it.toUByte().toString(16).padStart(2, '0') }

    data class Evaluation(
        val reset: Boolean,
        val marker: String
    )
}
