/*
 * A merged search result, keyed by serial, or by `host:<host>` while the serial is empty.
 */
package com.calrovik.miniserverfinder.shared

public data class Miniserver(
    override val serial: String,
    override val name: String,
    override val url: String,
) : IMiniserver
