/*
 * Suspend lambda object holding the HCE service, the present mode and the page's callback. invoke
 * suspends in present, using the processor from getAPDUProcessor, and then answers with the
 * outcome as text and the reason or JSON null.
 */
package com.calrovik.kmpnfcplugin.cordova

import com.calrovik.kmpnfcplugin.nfc.service.HCEPresentMode
import com.calrovik.kmpnfcplugin.nfc.service.HCEService
import com.calrovik.kmpnfcplugin.tools.koin.getAPDUProcessor
import kotlinx.coroutines.CoroutineScope
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * Runs one phone-access presentation and answers the page's call with its result.
 */
internal class TaskBlock(
    private val session: HCEService,
    private val mode: HCEPresentMode,
    private val callbackContext: CallbackContext,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = session.present(mode, getAPDUProcessor())
        val json = JSONObject()
        json.put("result", NfcPlugin.resultToString(result.outcome))
        json.put("reason", result.reason ?: JSONObject.NULL)
        // success is called whatever the outcome, so the page tells a failed presentation apart by
        // reading result and reason.
        callbackContext.success(json)
    }
}
