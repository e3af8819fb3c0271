package com.calrovik.kmpnfcplugin.nfc

import com.calrovik.kmpnfcplugin.logging.LogCollector
import com.calrovik.kmpnfcplugin.nfc.model.Credential
import com.calrovik.kmpnfcplugin.nfc.model.CredentialMocks
import com.calrovik.kmpnfcplugin.nfc.service.HCEEventType
import com.calrovik.kmpnfcplugin.nfc.service.HCEOutcome
import com.calrovik.kmpnfcplugin.nfc.service.HCEPresentMode
import com.calrovik.kmpnfcplugin.nfc.service.HCEPresentResult
import com.calrovik.kmpnfcplugin.nfc.service.HCEService
import com.calrovik.kmpnfcplugin.tools.koin.getAPDUProcessor
import com.calrovik.kmpnfcplugin.tools.koin.getHCEService

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The view model for the NFC presenter: owns the credential rotation, the
 * unlock state machine, and the "is presenting" flag, and drives the HCE
 * service from outside the UI layer.
 */
class NFCPresenterViewModel(
    val hceService: HCEService?,
    val logCollector: LogCollector,
) {
    private val _state = MutableStateFlow<UnlockState>(UnlockState.IDLE)
    val state: StateFlow<UnlockState> = _state

    // Rotate through different credentials for testing
    private val credentials = CredentialMocks.getAllMocks()
    private var currentCredentialIndex = 0

    /**
     * Each read has side effects: it logs the credential and advances the index, so two reads
     * return two different credentials.
     */
    private val credential: Credential
        get() {
            // An empty mock list throws here before the modulo is reached.
            val current = credentials[currentCredentialIndex]
            logCredentialInfo(current)
            advanceToNextCredential()
            return current
        }

    val canPresent: Boolean get() = !isPresenting

    /**
     * READER_DETECTED also counts, so canPresent stays false for the whole exchange.
     */
    val isPresenting: Boolean
        get() = _state.value == UnlockState.PRESENTING || _state.value == UnlockState.READER_DETECTED

    /**
     * After a credential read this shows the position of the next credential, not the one just
     * returned.
     */
    val currentCredentialInfo: String
        get() = "Testing credential ${currentCredentialIndex + 1}/${credentials.size}"

    fun clearLogs() = logCollector.clear()

    /**
     * Run one presentation in [mode] (default [HCEPresentMode.UNLOCK]) and
     * suspend until the outcome is known.
     *
     * Cancellation of the calling coroutine is propagated rather than turned
     * into a result; the service listener is removed in every case.
     */
    suspend fun present(mode: HCEPresentMode = HCEPresentMode.UNLOCK) {
        // Logs are cleared at the start, so each presentation's log holds only its own lines.
        clearLogs()
        logCollector.add("🚀 Starting presentation ($mode)...")

        val service = hceService
        // The early returns set FAILED without installing a listener, so there is nothing to
        // remove.
        if (service == null) {
            _state.value = UnlockState.FAILED("No HCE service")
            return
        }
        if (!service.isAvailable()) {
            _state.value = UnlockState.FAILED("HCE not available")
            logCollector.add("❌ HCE not available")
            return
        }

        // The listener is set before present() so its events are seen, and the finally block
        // removes it.
        service.setListener { event ->
            when (event.type) {
                HCEEventType.PRESENTING -> logCollector.add("📡 Emulation armed")
                HCEEventType.READER_DETECTED -> {
                    // Only this event changes state; the other events are only logged.
                    _state.value = UnlockState.READER_DETECTED
                    logCollector.add("📶 Reader detected")
                }
                HCEEventType.READER_LOST -> logCollector.add("📴 Reader lost")
                HCEEventType.EXCHANGED -> logCollector.add("📨 APDU #${event.apduCount}")
                HCEEventType.ENDED -> logCollector.add("🏁 Ended: ${event.result?.outcome}")
            }
        }
        _state.value = UnlockState.PRESENTING

        val result = try {
            service.present(mode, getAPDUProcessor())
        } catch (e: CancellationException) {
            throw e  // structured concurrency: propagate, don't convert into a result
        } catch (e: Exception) {
            HCEPresentResult(HCEOutcome.FAILED, e.message ?: "Unknown error")
        } finally {
            service.setListener(null)
        }

        // CANCELLED returns to IDLE instead of FAILED. Any other non-success uses the reason, or
        // the outcome name when reason is null.
        _state.value = when (result.outcome) {
            HCEOutcome.COMPLETED -> UnlockState.SUCCESS
            HCEOutcome.CANCELLED -> UnlockState.IDLE
            else -> UnlockState.FAILED(result.reason ?: result.outcome.name)
        }
        // The ✅ prefix is logged for every outcome, including failures.
        logCollector.add("✅ Result: ${result.outcome}${result.reason?.let { " ($it)" } ?: ""}")

        // present() returns only after this delay. If the coroutine is cancelled during the delay,
        // the state stays SUCCESS.
        if (result.outcome == HCEOutcome.COMPLETED) {
            // Auto-clear the success indicator after a moment.
            delay(1_000)
            _state.value = UnlockState.IDLE
        }
    }

    fun cancel() {
        logCollector.add("🛑 Cancel requested")
        // State is not changed here; present() sets it from the outcome it returns.
        hceService?.cancel(false)
    }

    private fun advanceToNextCredential() {
        currentCredentialIndex = (currentCredentialIndex + 1) % credentials.size
    }

    private fun logCredentialInfo(cred: Credential) {
        logCollector.add("📱 Testing credential ${currentCredentialIndex + 1}/${credentials.size}")
        logCollector.add("   Valid structure: ${cred.isValidStructure}")
        logCollector.add("   UID: ${cred.nfcUID.toHexString()}")
        logCollector.add("   AID: ${cred.applicationID.toHexString()}")
    }

    companion object {
        /**
         * Wire the view model to the shared plugin services: the HCE service
         * (Koin) and the process-wide [LogCollector].
         */
        fun forApp(): NFCPresenterViewModel = NFCPresenterViewModel(
            hceService = getHCEService(),
            logCollector = LogCollector.shared,
        )
    }
}
