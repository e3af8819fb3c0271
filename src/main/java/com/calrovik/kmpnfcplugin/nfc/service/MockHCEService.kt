/*
 * Simulates one HCE presentation for testing. present() checks the availability flag, emits
 * PRESENTING, waits 500 ms, then reports cancellation or a forced failure, or runs the supplied
 * processor once on a fixed command APDU and reports completion. Events go to the single
 * registered listener. Each exit after the presenting flag is set, except coroutine cancellation,
 * passes through finish(), which clears the flag and emits ENDED with the result.
 */
package com.calrovik.kmpnfcplugin.nfc.service

import com.calrovik.kmpnfcplugin.logging.LogCollector
import com.calrovik.kmpnfcplugin.logging.Loggable
import com.calrovik.kmpnfcplugin.logging.log
import com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor.APDUProcessor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Mock HCE service for testing and development.
 */
class MockHCEService(
    override val logger: LogCollector? = null,
) : HCEService, Loggable {

    var shouldSucceed: Boolean = true
    var isHceAvailable: Boolean = true

    private var listener: HCEEventListener? = null
    private var presenting = false
    private var cancelled = false

    override suspend fun isAvailable(): Boolean = isHceAvailable

    override fun setListener(listener: HCEEventListener?) {
        this.listener = listener
    }

    override fun cancel(keepWarm: Boolean) {
        // keepWarm is ignored; the flag is read only once, after the delay, so a cancel during the
        // exchange has no effect.
        cancelled = true
    }

    override suspend fun present(mode: HCEPresentMode, processApdu: APDUProcessor): HCEPresentResult {
        // A second call while one is running returns FAILED without emitting ENDED or touching the
        // running session.
        if (presenting) return HCEPresentResult(outcome = HCEOutcome.FAILED, reason = "ALREADY_PRESENTING")
        presenting = true
        // Clears any cancel left from an earlier session.
        cancelled = false
        return try {
            if (!isHceAvailable) return finish(HCEPresentResult(outcome = HCEOutcome.UNAVAILABLE))
            log("MockHCEService - presenting ($mode)")
            emit(HCEEvent(type = HCEEventType.PRESENTING))
            delay(500)
            if (cancelled) return finish(HCEPresentResult(outcome = HCEOutcome.CANCELLED))
            emit(HCEEvent(type = HCEEventType.READER_DETECTED))

            if (!shouldSucceed) {
                log("❌ MockHCEService - mock failure")
                return finish(HCEPresentResult(outcome = HCEOutcome.FAILED, reason = "MOCK_FAILURE"))
            }

            // Mock exchange: process a dummy command APDU to simulate a transaction.
            val mockApdu = byteArrayOf(0xAA.toByte(), 0xA4.toByte(), 0x04, 0x00)
            // The response bytes are discarded.
            processApdu(mockApdu)
            emit(HCEEvent(type = HCEEventType.EXCHANGED, apduCount = 1))
            emit(HCEEvent(type = HCEEventType.READER_LOST))
            log("✅ MockHCEService - mock session completed")
            finish(HCEPresentResult(outcome = HCEOutcome.COMPLETED))
        } catch (e: CancellationException) {
            // Coroutine cancellation frees the slot but emits no ENDED event before rethrowing.
            presenting = false
            throw e
        } catch (e: Throwable) {
            finish(HCEPresentResult(outcome = HCEOutcome.FAILED, reason = e.message ?: "UNKNOWN"))
        }
    }

    private fun finish(result: HCEPresentResult): HCEPresentResult {
        presenting = false
        emit(HCEEvent(type = HCEEventType.ENDED, result = result))
        return result
    }

    private fun emit(event: HCEEvent) {
        listener?.onEvent(event)
    }
}
