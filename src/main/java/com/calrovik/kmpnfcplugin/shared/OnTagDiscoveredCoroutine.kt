/*
 * Runs the work for a tag handed over at discovery, without an intent. If a command is pending, it
 * emits the tag (read with forDisplay false) and then calls the manager method that matches the
 * command. Without a command, it reads the tag for display and emits either the tag or an error
 * event.
 */
package com.calrovik.kmpnfcplugin.shared

import android.nfc.Tag
import android.util.Log
import com.calrovik.kmpnfcplugin.logging.logLabel
import kotlinx.coroutines.CoroutineScope

/**
 * Handler coroutine launched when a new NFC tag is discovered.
 */
internal class OnTagDiscoveredCoroutine(
    private val cmd: NFCCommand?,
    private val manager: NFCManager,
    private val tag: Tag,
    private val gen: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the plain read is guarded. An exception from the command path leaves this method
        // after the finally block runs.
        try {
            if (cmd != null) {
                val tagInfo = manager.buildNfcTag(tag, forDisplay = false)
                manager._events.emit(NFCEvent.TagDiscovered(tagInfo))

                when (cmd) {
                    is NFCCommand.Write -> manager.writeTag(tag, cmd)
                    is NFCCommand.WriteNdef -> manager.writeNdefBytes(tag, cmd.ndefBytes)
                    NFCCommand.Erase -> manager.eraseTag(tag)
                    NFCCommand.MakeReadOnly -> manager.makeReadOnly(tag)
                }
            } else {
                // Normal scan (no command); read failures are reported as error events.
                try {
                    val tagInfo = manager.buildNfcTag(tag, forDisplay = true)
                    manager._events.emit(NFCEvent.TagDiscovered(tagInfo))
                } catch (e: Exception) {
                    Log.w("NFC", "Read failed: ${e.logLabel()}")
                    manager._events.emit(NFCEvent.Error("Read failed: ${e.message ?: "tag moved or lost"}"))
                }
            }
        } finally {
            // The state returns to Scanning only if the generation captured at launch is still
            // current and the manager is still Processing.
            if (manager.sessionGeneration == gen && manager.sessionState == NFCManager.SessionState.Processing) {
                manager.sessionState = NFCManager.SessionState.Scanning
            }
        }
    }
}
