/*
 * Runs the work for one tag that arrives through an intent. If a command is pending, it emits the
 * tag (read with forDisplay false) and then calls the manager method that matches the command.
 * Without a command, it reads the tag for display and emits either the tag or an error event. The
 * finally block puts the session back into the Scanning state.
 */
package com.calrovik.kmpnfcplugin.shared

import android.content.Intent
import android.nfc.Tag
import android.util.Log
import com.calrovik.kmpnfcplugin.logging.logLabel
import kotlinx.coroutines.CoroutineScope

/**
 * Handler coroutine launched when an intent carrying an NFC tag is handled.
 */
internal class HandleIntentCoroutine(
    private val cmd: NFCCommand?,
    private val manager: NFCManager,
    private val tag: Tag,
    private val intent: Intent,
    private val gen: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (cmd != null) {
                Log.d("NFC", "Command = ${cmd::class.simpleName}")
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
                    // Only this path checks the intent for whether the tag is DESFire, and it
                    // passes that result to buildNfcTag as a hint.
                    val desfireHint = manager.isDesfire(intent)
                    val tagInfo = manager.buildNfcTag(tag, forDisplay = true, isDesfire = desfireHint)
                    manager._events.emit(NFCEvent.TagDiscovered(tagInfo))
                } catch (e: Exception) {
                    Log.w("NFC", "Read failed: ${e.logLabel()}")
                    manager._events.emit(NFCEvent.Error("Read failed: ${e.message ?: "tag moved or lost"}"))
                }
            }
        } finally {
            // If the generation has changed, another session started in the meantime, so that
            // session's state is left alone.
            if (manager.sessionGeneration == gen && manager.sessionState == NFCManager.SessionState.Processing) {
                manager.sessionState = NFCManager.SessionState.Scanning
            }
        }
    }
}
