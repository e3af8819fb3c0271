/*
 * Builds and parses jdev/sps/io/ command strings: the control uuid and recorded value are read
 * back out of a shortcut's cmd, and set and query strings are formed with the value rounded to at
 * most three decimals.
 */
package com.calrovik.kerberos.dimmer

import java.math.BigDecimal
import java.math.RoundingMode

object DimmerCommand {
    private const val PREFIX = "jdev/sps/io/"

    @JvmStatic
    fun controlUuid(cmd: String?): String? =
        cmd
            ?.takeIf { it.startsWith(PREFIX) }
            ?.removePrefix(PREFIX)
            ?.substringBefore('/')
            ?.takeIf { it.isNotEmpty() }

    /**
     * The last segment is the value: "on" gives range.max, "off" 0.0, a number parses as is,
     * anything else null.
     */
    @JvmStatic
    fun recordedRaw(cmd: String?, range: DimmerRange): Double? =
        cmd?.removePrefix(PREFIX)?.takeIf { it.contains('/') }?.substringAfterLast('/')?.let {
            when (it) {
                "on" -> range.max
                "off" -> 0.0
                else -> it.toDoubleOrNull()
            }
        }

    @JvmStatic
    fun set(uuid: String, raw: Double): String = "$PREFIX$uuid/${format(raw)}"

    @JvmStatic
    fun query(uuid: String): String = "$PREFIX$uuid"

    /**
     * Rounds half-up to 3 places, then strips zeros, so 40.0 becomes "40" and 12.5 becomes "12.5".
     */
    @JvmStatic
    fun format(raw: Double): String =
        BigDecimal(raw).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
