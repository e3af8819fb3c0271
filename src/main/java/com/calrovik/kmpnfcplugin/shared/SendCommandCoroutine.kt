/*
 * Sends one command to a tag by calling the manager method that matches it: write, NDEF bytes
 * write, erase or make read-only.
 */
package com.calrovik.kmpnfcplugin.shared

import android.nfc.Tag
import kotlinx.coroutines.CoroutineScope

/**
 * Dispatches a command to the tag.
 */
internal class SendCommandCoroutine(
    private val command: NFCCommand,
    private val manager: NFCManager,
    private val tag: Tag
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Nothing is caught here, and no session state is changed.
        when (command) {
            is NFCCommand.Write -> manager.writeTag(tag, command)
            is NFCCommand.WriteNdef -> manager.writeNdefBytes(tag, command.ndefBytes)
            NFCCommand.Erase -> manager.eraseTag(tag)
            NFCCommand.MakeReadOnly -> manager.makeReadOnly(tag)
        }
    }
}
