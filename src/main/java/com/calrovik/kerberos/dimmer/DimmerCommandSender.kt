/*
 * Wraps a LatestCommandSender for one mac and uuid so callers pass only a raw value, which send
 * turns into a set command; listener and transport read and write the inner sender's properties.
 */
package com.calrovik.kerberos.dimmer

import android.content.Context
import com.calrovik.kerberos.net.LatestCommandSender

class DimmerCommandSender(
    context: Context,
    mac: String,
    private val uuid: String,
) {
    private val sender = LatestCommandSender(context, mac)

    var listener: LatestCommandSender.Listener?
        get() = sender.listener
        set(value) {
            sender.listener = value
        }

    var transport: (String, (Boolean) -> Unit) -> Unit
        get() = sender.transport
        set(value) {
            sender.transport = value
        }

    fun send(raw: Double) {
        sender.send(DimmerCommand.set(uuid, raw))
    }
}
