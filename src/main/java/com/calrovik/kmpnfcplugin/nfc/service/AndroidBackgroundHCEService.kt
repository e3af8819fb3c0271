package com.calrovik.kmpnfcplugin.nfc.service

import android.content.Context
import android.nfc.NfcAdapter

import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEService
import com.calrovik.kmpnfcplugin.nfc.hce.HceLockPolicy
import com.calrovik.kmpnfcplugin.nfc.hce.ReaderSignal
import com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor.APDUProcessor

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Android HCE backed by a phone Tapper virtual card.
 *
 * Real availability is `packageManager.hasSystemFeature("android.hardware.nfc.hce")`
 * AND `NfcAdapter.isEnabled` (the context is null-safe so a missing context
 * degrades to "unavailable" instead of crashing). This class is the headless
 * coordinator: it sets the learn-presenting lock policy while presenting and
 * maps reader signals to [HCEEvent]s.
 *
 * The [availability] override is a deterministic test seam.
 */
internal class AndroidBackgroundHCEService(
    private val context: Context?,
    private val availability: (suspend () -> Boolean)?,
) : HCEService {
    private var listener: HCEEventListener? = null
    private var pending: CompletableDeferred<HCEPresentResult>? = null

    constructor(context: Context) : this(context, null)

    override suspend fun isAvailable(): Boolean {
        // The test override replaces the platform check entirely, so the context is never
        // consulted when it is set.
        availability?.let { return it() }
        val appContext = context ?: return false
        val hasFeature = appContext.packageManager.hasSystemFeature("android.hardware.nfc.hce")
        val adapter = NfcAdapter.getDefaultAdapter(appContext)
        // A device without NFC has no default adapter; both the HCE feature and an enabled adapter
        // are needed.
        return hasFeature && adapter?.isEnabled == true
    }

    override fun setListener(listener: HCEEventListener?) {
        this.listener = listener
    }

    override fun cancel(keepWarm: Boolean) {
        // Wakes the await inside present(); with nothing pending, or an already completed result,
        // this does nothing.
        pending?.complete(HCEPresentResult(HCEOutcome.CANCELLED))
    }

    override suspend fun present(mode: HCEPresentMode, processApdu: APDUProcessor): HCEPresentResult {
        // Returns without finish(), so the running presentation keeps its state and no ENDED event
        // is emitted.
        if (pending?.isActive == true) return HCEPresentResult(HCEOutcome.FAILED, "ALREADY_PRESENTING")
        if (!isAvailable()) return finish(HCEPresentResult(HCEOutcome.UNAVAILABLE, "HCE_UNAVAILABLE"))

        val completion = CompletableDeferred<HCEPresentResult>()
        // Set before the lock policy and PRESENTING event, so a cancel() arriving during those
        // steps still ends this presentation.
        pending = completion
        try {
            HceLockPolicy.learnPresenting = mode == HCEPresentMode.LEARN
            emit(HCEEvent(HCEEventType.PRESENTING))

            // coroutineScope waits for its children, so the reader-signal collector must be
            // cancelled before this can return.
            return coroutineScope {
                val mirror = launch {
                    AndroidHCEService.readerSignals.collect { signal ->
                        emit(
                            when (signal) {
                                is ReaderSignal.Detected -> HCEEvent(HCEEventType.READER_DETECTED)
                                is ReaderSignal.Lost -> HCEEvent(HCEEventType.READER_LOST)
                            },
                        )
                    }
                }
                try {
                    // The only terminal conditions are completion and
                    // cancel(); an open reader session never self-expires.
                    finish(completion.await())
                } finally {
                    mirror.cancel()
                }
            }
        } finally {
            // Identity check clears only this call's own deferred.
            if (pending === completion) pending = null
            // Cancelling a completed deferred does nothing; if this coroutine was cancelled, no
            // live deferred is left.
            completion.cancel()
            // Runs on every exit, including exceptions and cancellation, where finish() is never
            // reached.
            HceLockPolicy.learnPresenting = false
        }
    }

    /**
     * The only place ENDED is emitted; a present() cancelled by its caller ends without it.
     */
    private fun finish(result: HCEPresentResult): HCEPresentResult {
        pending = null
        HceLockPolicy.learnPresenting = false
        emit(HCEEvent(HCEEventType.ENDED, result = result))
        return result
    }

    /**
     * Delivered synchronously on the emitting coroutine.
     */
    internal fun emit(event: HCEEvent) {
        listener?.onEvent(event)
    }
}
