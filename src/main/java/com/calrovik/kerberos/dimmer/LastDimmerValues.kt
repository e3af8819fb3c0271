package com.calrovik.kerberos.dimmer

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * Last stored percent per dimmer and miniserver, kept in its own preferences file.
 *
 * Keys: "$mac/$uuid" -> percent.
 */
internal object LastDimmerValues {
    private const val PREFS = "crown_dimmer_last_values"

    @JvmStatic
    fun get(context: Context, mac: String, uuid: String): Int? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val key = key(mac, uuid)
        // contains() separates "never stored" (null) from a stored 0.
        return if (prefs.contains(key)) prefs.getInt(key, 0) else null
    }

    @JvmStatic
    fun set(context: Context, mac: String, uuid: String, percent: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt(key(mac, uuid), percent)
            .apply()
    }

    /**
     * Including the mac keeps equal UUIDs on different miniservers apart.
     */
    private fun key(mac: String, uuid: String) = "$mac/$uuid"
}
