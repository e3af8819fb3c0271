package com.calrovik.doorman.shared.call

import kotlin.math.roundToInt

/** Formats the value as a decimal with two fraction digits; negative values become 0.00. */
fun Float.formatLevel(): String {
    val percent = (this * 100).roundToInt().coerceAtLeast(0)
    // Pads the remainder so 5 hundredths prints "0.05", not "0.5".
    return "${percent / 100}.${(percent % 100).toString().padStart(2, '0')}"
}
