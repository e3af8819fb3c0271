/*
 * Suspend lambda object run in a coroutine scope. It collects the plugin controller's events and
 * routes each one. Phone-access changes send a fresh status from buildStatus through sendEvent.
 * The remaining events become JSON results on sessionCallback, tagged with the current session id
 * and mode.
 */
package com.calrovik.kmpnfcplugin.cordova

import com.calrovik.kmpnfcplugin.shared.NFCEvent
import kotlinx.coroutines.CoroutineScope
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * Collects the plug-in's NFC events: tag and session events go to the session callback, phone
 * access events as a status to the listen callback.
 */
internal class CollectorBlock(private val plugin: NfcPlugin) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no controller yet, nothing is collected and the block ends at once.
        val controller = plugin.nfcController ?: return
        // collect suspends for as long as the flow emits, so this block runs until its scope is
        // cancelled or the flow completes.
        controller.events.collect { event ->
            when (event) {
                is NFCEvent.PhoneAccessStateChanged, is NFCEvent.PhoneAccessApplicationsChanged ->
                    plugin.sendEvent(plugin.buildStatus().put("type", "status"))
                else -> sessionEvent(event)
            }
        }
    }

    private fun sessionEvent(event: NFCEvent) {
        // Events that arrive while no session callback is registered are dropped.
        val cb = plugin.sessionCallback ?: return
        val json = JSONObject()
        json.put("sessionId", plugin.sessionId_)
        json.put("mode", plugin.sessionMode_)
        when (event) {
            is NFCEvent.TagDiscovered -> {
                json.put("type", "tag")
                // The tag's own JSON text is parsed back into an object, so it nests inside the
                // event rather than appearing as a string.
                json.put("tag", JSONObject(event.tag.toJsonString()))
            }
            NFCEvent.Scanning -> json.put("type", "scanning")
            NFCEvent.Written -> json.put("type", "written")
            NFCEvent.Erased -> json.put("type", "erased")
            NFCEvent.MadeReadOnly -> json.put("type", "madeReadOnly")
            is NFCEvent.Error -> {
                json.put("type", "error")
                json.put("message", event.message)
                // A missing code is sent as JSON null, so the key is still present.
                json.put("code", event.code ?: JSONObject.NULL)
            }
            // A closed session is answered by the actions that close it.
            else -> return
        }
        val result = PluginResult(PluginResult.Status.OK, json)
        // keepCallback leaves the page's callback open for the next event of the same session.
        result.keepCallback = true
        cb.sendPluginResult(result)
    }
}
