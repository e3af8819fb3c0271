package com.calrovik.kmpnfcplugin.shared

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareUltralight
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.provider.Settings
import android.util.Log
import com.calrovik.kmpnfcplugin.logging.logLabel
import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEStorage
import com.calrovik.kmpnfcplugin.nfc.hce.HCECardInfo
import com.calrovik.kmpnfcplugin.nfc.hce.HCECredential
import com.calrovik.kmpnfcplugin.nfc.hce.HCEVirtualKey
import com.calrovik.kmpnfcplugin.nfc.model.NfcNdefRecord
import com.calrovik.kmpnfcplugin.nfc.model.NfcTag
import com.ralvelor.nfclib.CardType
import com.ralvelor.nfclib.KeyType
import com.ralvelor.nfclib.NxpNfcLib
import com.ralvelor.nfclib.defaultimpl.KeyData
import com.ralvelor.nfclib.desfire.DESFireFactory
import com.ralvelor.nfclib.desfire.DESFireFile
import com.ralvelor.nfclib.desfire.EV1ApplicationKeySettings
import com.ralvelor.nfclib.desfire.EV1PICCKeySettings
import com.ralvelor.nfclib.desfire.IDESFireEV1
import com.ralvelor.nfclib.ndef.NdefMessageWrapper
import java.security.SecureRandom
import javax.crypto.spec.SecretKeySpec
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Implements INFCManager for the host activity and is also the NfcAdapter.ReaderCallback, so
 * reader-mode tags reach onTagDiscovered; nxpLicenseKey is used only when the lazy lib is first
 * built.
 */
class NFCManager(
    val activity: Activity,
    private val nxpLicenseKey: String,
) : INFCManager, NfcAdapter.ReaderCallback {

    /**
     * Idle: no session, every tag is ignored. Scanning: the next tag is accepted. Processing: a
     * tag is being handled and both entry points ignore further tags.
     */
    internal enum class SessionState { Idle, Scanning, Processing }

    /**
     * Volatile because the NFC callbacks, the main thread and IO coroutines all read it.
     */
    @Volatile internal var sessionState = SessionState.Idle
    // Incremented on every session start and stop; tag jobs receive the value
    // that was current when they were launched.
    @Volatile internal var sessionGeneration = 0
    /**
     * Last accepted tag; sendCommand reuses it, and startSession and stopSession clear it, so each
     * new session needs a fresh tap.
     */
    private var currentTag: Tag? = null
    /**
     * Discovery intent of the last tag accepted by handleIntent; isDesfire reads it to choose the
     * DESFire path, and onTagDiscovered never sets it.
     */
    private var savedIntent: Intent? = null
    /**
     * Open DESFire connection; non-null only between connectDesfire and closeDesfire.
     */
    private var desfire: IDESFireEV1? = null
    /**
     * Command for the next accepted tag; it is taken and cleared when a tag is accepted, so it
     * runs for one tag only.
     */
    private var pendingCommand: NFCCommand? = null
    /**
     * Guards start and stop of phone-access monitoring so the receiver is registered and
     * unregistered once per cycle.
     */
    private var phoneAccessReceiverRegistered = false
    private var phoneAccessStorageJob: Job? = null
    /**
     * Debounce job for storage changes; replaced on each change.
     */
    private var pendingPhoneAccessApplicationsEmitJob: Job? = null
    /**
     * Last JSON sent as PhoneAccessApplicationsChanged; an equal list is not sent again unless
     * forced.
     */
    private var lastPhoneAccessApplicationsJson: String? = null
    /**
     * Id and time of the last accepted tag, used for the duplicate-tap window.
     */
    @Volatile private var lastTagId: ByteArray? = null
    @Volatile private var lastTagProcessedAtMs = 0L

    /**
     * replay = 1 gives a new collector the latest event. With one extra slot, tryEmit fails only
     * when a subscribed collector has fallen two events behind, and that event is then dropped
     * because emit ignores the result.
     */
    internal val _events = MutableSharedFlow<NFCEvent>(replay = 1, extraBufferCapacity = 1)
    override val events: Flow<NFCEvent> = _events.asSharedFlow()

    /**
     * SupervisorJob keeps one failed tag job from cancelling the others; this class never cancels
     * the scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Built on first access. Any exception from getInstance or registerActivity leaves it null for
     * the life of this manager, since lazy caches the null; isDesfire tests for null while
     * connectDesfire asserts non-null.
     */
    private val lib: NxpNfcLib? by lazy {
        try {
            NxpNfcLib.getInstance().apply {
                registerActivity(activity, nxpLicenseKey)
                Log.d("NFC", "NXP lib initialized OK")
            }
        } catch (e: Exception) {
            Log.e("NFC", "NXP lib init FAILED: ${e.logLabel()}")
            null
        }
    }

    /**
     * Key material for PICC and application authentication, built from a new 16-byte array like
     * MASTER_KEY_BYTES and wrapped as a DESede key.
     */
    private val masterKeyData: KeyData by lazy {
        KeyData().apply { setKey(SecretKeySpec(ByteArray(16), "DESede")) }
    }

    /**
     * True in both Scanning and Processing.
     */
    override fun isSessionActive(): Boolean = sessionState != SessionState.Idle

    /**
     * Resets per-session state and arms the next tag. Incrementing sessionGeneration leaves jobs
     * launched earlier with an older number, and clearing lastTagId lets the first tap pass the
     * dedup check even when it is the previous session's tag.
     */
    override fun startSession(command: NFCCommand?, iosPrompt: String?, iosSuccessMessage: String?) {
        lib // trigger lazy property initialisation so it is ready before the first tap
        sessionGeneration++
        currentTag = null
        savedIntent = null
        pendingCommand = command
        sessionState = SessionState.Scanning
        lastTagId = null
        lastTagProcessedAtMs = 0L
        emit(NFCEvent.Scanning)
    }

    /**
     * Same resets as startSession, but it drops any pending command and moves to Idle, so both tag
     * entry points ignore further tags.
     */
    override fun stopSession() {
        sessionGeneration++
        currentTag = null
        savedIntent = null
        pendingCommand = null
        sessionState = SessionState.Idle
        lastTagId = null
        lastTagProcessedAtMs = 0L
        emit(NFCEvent.SessionClosed)
    }

    /**
     * False when the device has no NFC adapter, because getDefaultAdapter returns null.
     */
    override fun isNfcEnabled(): Boolean =
        NfcAdapter.getDefaultAdapter(activity)?.isEnabled ?: false

    override fun openNfcSettings() {
        activity.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
    }

    // ── HCE card storage ─────────────────────────────────────────────────────

    override fun listHceCards() =
        AndroidHCEStorage(activity.applicationContext).listStoredApplications()

    override fun clearHceCards() {
        AndroidHCEStorage(activity.applicationContext).clearApplications()
    }

    /**
     * Parses the hex id two characters at a time, e.g. "A1B2" gives [0xA1, 0xB2]; a non-hex pair
     * throws NumberFormatException, and an odd trailing character becomes a one-digit byte.
     */
    override fun removeHceCard(appId: String) {
        val appIdBytes = appId.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        AndroidHCEStorage(activity.applicationContext).removeApplication(appIdBytes)
    }

    override fun getHceUid(): String =
        HCEVirtualKey.uidHex(AndroidHCEStorage(activity.applicationContext))

    override fun hceUidHasNxpCode(): Boolean =
        HCEVirtualKey.uidHasNxpCode(AndroidHCEStorage(activity.applicationContext))

    /**
     * Hands storage.clearApplications to HCEVirtualKey.resetIdentity as a callback bound to the
     * same storage instance, and returns its String result.
     */
    override fun resetHceIdentity(): String {
        val storage = AndroidHCEStorage(activity.applicationContext)
        return HCEVirtualKey.resetIdentity(storage) { storage.clearApplications() }
    }

    override fun getHceRedeemBinding(serial: String, shareId: String): String =
        HCEVirtualKey.redeemBinding(
            AndroidHCEStorage(activity.applicationContext),
            serial,
            shareId,
        )

    override fun importHceCredential(
        appId: String,
        key1: String,
        file0: String,
        msInfoId: String,
        replace: Boolean,
    ): HCECredential {
        // Imports through one storage instance, then re-lists that storage to return the entry
        // matching the application id the import reported.
        val storage = AndroidHCEStorage(activity.applicationContext)
        val applicationId = HCEVirtualKey.importCredential(
            storage, appId, key1, file0, msInfoId, replace,
        )
        return HCEVirtualKey.importedCredential(storage.listStoredApplications(), applicationId)
    }

    override fun setHceRedemptionSecret(serial: String, shareId: String, secret: String, redemptionId: String) {
        HCEVirtualKey.setRedemptionSecret(
            AndroidHCEStorage(activity.applicationContext),
            serial,
            shareId,
            secret,
            redemptionId,
        )
    }

    override fun getHceRedemptionSecret(serial: String, shareId: String): String? =
        HCEVirtualKey.getRedemptionSecret(
            AndroidHCEStorage(activity.applicationContext),
            serial,
            shareId,
        )

    override fun getHceRedemptionId(serial: String, shareId: String): String? =
        HCEVirtualKey.getRedemptionId(
            AndroidHCEStorage(activity.applicationContext),
            serial,
            shareId,
        )

    override fun deleteHceRedemptionSecret(serial: String, shareId: String) {
        HCEVirtualKey.deleteRedemptionSecret(
            AndroidHCEStorage(activity.applicationContext),
            serial,
            shareId,
        )
    }

    override fun setHceCardTagId(cardKey: String, tagId: String?) {
        HCEVirtualKey.setCardTagId(
            AndroidHCEStorage(activity.applicationContext),
            cardKey,
            tagId,
        )
    }

    override fun getHceCardTagId(cardKey: String): String? =
        HCEVirtualKey.getCardTagId(
            AndroidHCEStorage(activity.applicationContext),
            cardKey,
        )

    override fun deleteHceCardTagId(cardKey: String) {
        HCEVirtualKey.deleteCardTagId(
            AndroidHCEStorage(activity.applicationContext),
            cardKey,
        )
    }

    override fun hceStoreResetAt(): Long? =
        AndroidHCEStorage(activity.applicationContext).storeResetAt()

    override fun acknowledgeHceStoreReset() {
        AndroidHCEStorage(activity.applicationContext).acknowledgeStoreReset()
    }

    /**
     * Returns at once while already registered. Registers the receiver, starts collecting
     * AndroidHCEStorage.changes, then emits the current state and a forced application list, so a
     * new listener always gets an initial snapshot.
     */
    override fun startPhoneAccessMonitoring() {
        if (phoneAccessReceiverRegistered) return

        val filter = IntentFilter().apply {
            addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_CHANGED)
            // With a data scheme set, this filter matches only intents carrying a package: URI, so
            // it delivers the package broadcasts but not adapter-state ones.
            addDataScheme("package")
        }
        activity.applicationContext.registerReceiver(phoneAccessReceiver, filter)
        // Adapter-state broadcasts have no data URI, so a second filter without a scheme is
        // registered on the same receiver to deliver them.
        activity.applicationContext.registerReceiver(phoneAccessReceiver, IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
        phoneAccessReceiverRegistered = true

        // Each storage change only schedules a debounced check rather than emitting directly.
        phoneAccessStorageJob = scope.launch {
            AndroidHCEStorage.changes.collect {
                schedulePhoneAccessApplicationsChangedEmit()
            }
        }

        emitPhoneAccessState()
        emitPhoneAccessApplicationsIfChanged(force = true)
    }

    /**
     * Returns at once when not monitoring. An unregister failure is ignored, and the storage
     * collector and any pending debounced check are cancelled before the flag is cleared.
     */
    override fun stopPhoneAccessMonitoring() {
        if (!phoneAccessReceiverRegistered) return
        try {
            activity.applicationContext.unregisterReceiver(phoneAccessReceiver)
        } catch (_: Exception) {
        }
        phoneAccessStorageJob?.cancel()
        phoneAccessStorageJob = null
        pendingPhoneAccessApplicationsEmitJob?.cancel()
        pendingPhoneAccessApplicationsEmitJob = null
        phoneAccessReceiverRegistered = false
    }

    /**
     * Adapter broadcasts re-emit the supported and enabled state; package broadcasts re-check the
     * application list and emit only when its JSON differs.
     */
    private val phoneAccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                NfcAdapter.ACTION_ADAPTER_STATE_CHANGED -> emitPhoneAccessState()
                Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REMOVED,
                Intent.ACTION_PACKAGE_CHANGED,
                -> emitPhoneAccessApplicationsIfChanged()
            }
        }
    }

    /**
     * Debounce: each call cancels the pending job and starts a new 300 ms wait. Storage changes at
     * 0, 100 and 200 ms give one check at about 500 ms.
     */
    private fun schedulePhoneAccessApplicationsChangedEmit() {
        pendingPhoneAccessApplicationsEmitJob?.cancel()
        pendingPhoneAccessApplicationsEmitJob = scope.launch {
            delay(300.milliseconds)
            emitPhoneAccessApplicationsIfChanged()
        }
    }

    /**
     * supported comes from the host card emulation system feature; enabled comes from
     * isNfcEnabled.
     */
    private fun emitPhoneAccessState() {
        val pm = activity.packageManager
        emit(
            NFCEvent.PhoneAccessStateChanged(
                supported = pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION),
                enabled = isNfcEnabled(),
            ),
        )
    }

    /**
     * Compares the serialized card list with the last emitted JSON. force skips the comparison but
     * still records the JSON for later calls.
     */
    internal fun emitPhoneAccessApplicationsIfChanged(force: Boolean = false) {
        val json = HCECardInfo.listToJsonString(listHceCards())
        if (force || json != lastPhoneAccessApplicationsJson) {
            lastPhoneAccessApplicationsJson = json
            emit(NFCEvent.PhoneAccessApplicationsChanged(json))
        }
    }

    /**
     * Runs on currentTag, which startSession and stopSession clear, so it needs a tap within the
     * current session; the work runs as a job on the IO scope.
     */
    override fun sendCommand(command: NFCCommand) {
        val tag = currentTag
        if (tag == null) {
            emit(NFCEvent.Error("No tag detected. Tap a tag first."))
            return
        }
        scope.launch { SendCommandCoroutine(command, this@NFCManager, tag)(this) }
    }

    /**
     * Entry point for NFC discovery intents; any other action is ignored.
     */
    override fun handleIntent(intent: Intent) {
        val action = intent.action ?: return
        if (action != NfcAdapter.ACTION_TAG_DISCOVERED &&
            action != NfcAdapter.ACTION_TECH_DISCOVERED &&
            action != NfcAdapter.ACTION_NDEF_DISCOVERED) return
        // Only a Scanning session accepts a tag; Idle and Processing both drop it.
        if (sessionState == SessionState.Idle) {
            Log.d("NFC", "handleIntent: no active session, ignoring")
            return
        }
        if (sessionState == SessionState.Processing) {
            Log.d("NFC", "handleIntent: already processing, ignoring")
            return
        }
        // An intent without a Tag extra is ignored.
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return
        val now = System.currentTimeMillis()
        val lastTagId = this.lastTagId
        // Dedup example: tag X is accepted at t=1000 ms; X again at 2000 ms is dropped (1000 <
        // 1500), while X at 2600 ms is accepted. A different id is accepted at once.
        if (lastTagId != null && lastTagId.contentEquals(tag.id) && now - lastTagProcessedAtMs < TAG_DEDUP_WINDOW_MS) {
            Log.d("NFC", "handleIntent: suppressing duplicate tag within ${TAG_DEDUP_WINDOW_MS}ms window")
            return
        }
        // Records the tag, stores the intent for isDesfire and switches to Processing before
        // launching, so the next callback is ignored.
        this.lastTagId = tag.id
        lastTagProcessedAtMs = now
        currentTag = tag
        savedIntent = intent
        sessionState = SessionState.Processing
        Log.d("NFC", "handleIntent: action=$action, techs=${tag.techList.joinToString()}")
        // The one-shot command and the generation are captured before launching, so the job gets
        // the values of the session that accepted the tag.
        val command = pendingCommand
        pendingCommand = null
        val generation = sessionGeneration
        scope.launch { HandleIntentCoroutine(command, this@NFCManager, tag, intent, generation)(this) }
    }

    /**
     * Reader-mode counterpart of handleIntent with the same gating and dedup. It leaves
     * savedIntent untouched, so isDesfire sees whatever handleIntent stored last, or null.
     */
    override fun onTagDiscovered(tag: Tag) {
        if (sessionState == SessionState.Idle || sessionState == SessionState.Processing) {
            Log.d("NFC", "onTagDiscovered: ignoring (state=$sessionState)")
            return
        }
        val now = System.currentTimeMillis()
        val lastTagId = this.lastTagId
        if (lastTagId != null && lastTagId.contentEquals(tag.id) && now - lastTagProcessedAtMs < TAG_DEDUP_WINDOW_MS) {
            Log.d("NFC", "onTagDiscovered: suppressing duplicate tag")
            return
        }
        this.lastTagId = tag.id
        lastTagProcessedAtMs = now
        currentTag = tag
        sessionState = SessionState.Processing
        val command = pendingCommand
        pendingCommand = null
        val generation = sessionGeneration
        scope.launch { OnTagDiscoveredCoroutine(command, this@NFCManager, tag, generation)(this) }
    }

    /**
     * forDisplay false returns only the id, with no tag I/O. For DESFire, Android Ndef records
     * come first and the library read is used when they are empty, and canMakeReadOnly mirrors
     * writability. For other tags, records, writability and lockability come from Ndef and fall
     * back to empty or false when the tag has no Ndef technology.
     */
    internal fun buildNfcTag(tag: Tag, forDisplay: Boolean, isDesfire: Boolean = false): NfcTag {
        return when {
            !forDisplay -> NfcTag(id = tag.id, ndefMessage = emptyList())
            isDesfire -> {
                val ndefRecords = readNdefRecords(tag)
                val records = if (ndefRecords.isNotEmpty()) ndefRecords else readDesfireRecords()
                // Writability is probed; it defaults to "writable" only when the probe cannot run.
                val writable = probeDesfireWritable() ?: true
                NfcTag(id = tag.id, ndefMessage = records, isWritable = writable, canMakeReadOnly = writable)
            }
            else -> {
                val ndef = Ndef.get(tag)
                NfcTag(
                    id = tag.id,
                    ndefMessage = if (ndef != null) readNdefRecords(tag) else emptyList(),
                    isWritable = ndef?.isWritable ?: false,
                    canMakeReadOnly = ndef?.canMakeReadOnly() ?: false,
                )
            }
        }
    }

    /**
     * Prefers the message cached at discovery and reads live only when none is cached. The
     * connection is closed even when the read throws, and connect or read exceptions reach the
     * caller; a tag without Ndef gives an empty list.
     */
    private fun readNdefRecords(tag: Tag): List<NfcNdefRecord> {
        val ndef = Ndef.get(tag) ?: return emptyList()
        ndef.connect()
        val message = try {
            ndef.cachedNdefMessage ?: ndef.ndefMessage
        } finally {
            try { ndef.close() } catch (_: Exception) {}
        }
        return message.toNfcNdefRecords()
    }

    // Fallback read through TapLinx when the Android Ndef read yields no records.
    private fun readDesfireRecords(): List<NfcNdefRecord> {
        return try {
            connectDesfire()
            desfire!!.setCommandSet(IDESFireEV1.CommandSet.ISO)
            val ndefMessage = desfire!!.readNDEF()
            val ndefRaw = ndefMessage?.toByteArray()
            closeDesfire()
            Log.d("NFC", "readDesfireRecords: TapLinx returned ${ndefRaw?.size ?: 0} bytes")
            // A null or empty read becomes an empty list; any exception also gives an empty list
            // after the connection is closed.
            if (ndefRaw == null || ndefRaw.isEmpty()) return emptyList()
            NdefMessage(ndefRaw).toNfcNdefRecords()
        } catch (e: Exception) {
            closeDesfire()
            Log.w("NFC", "readDesfireRecords: TapLinx fallback read failed: ${e.logLabel()}")
            emptyList()
        }
    }

    /**
     * The receiver is nullable, so a null message maps to an empty list. Null type, id or payload
     * become empty arrays, and the Short tnf is masked to 0..255 before NdefCodec decodes text or
     * URI.
     */
    private fun NdefMessage?.toNfcNdefRecords(): List<NfcNdefRecord> {
        return this?.records?.map { record ->
            val type = record.type ?: ByteArray(0)
            val id = record.id ?: ByteArray(0)
            val payload = record.payload ?: ByteArray(0)
            val tnf = record.tnf.toInt() and 0xFF
            val decoded = NdefCodec.decodeRecord(tnf, type, payload)
            NfcNdefRecord(
                tnf = tnf,
                type = type,
                id = id,
                payload = payload,
                text = decoded.text,
                uri = decoded.uri,
            )
        } ?: emptyList()
    }

    /**
     * Builds one Text record (language "en") or URI record and routes it to DESFire or generic
     * NDEF writing. Any exception that escapes, including those writeNdef rethrows, becomes one
     * Error event through formatError.
     */
    internal suspend fun writeTag(tag: Tag, command: NFCCommand.Write) {
        try {
            Log.d("NFC", "Command = Write(${command.type}, ${command.payload.length} chars)")
            val record = when (command.type) {
                NFCCommand.WriteType.Text -> NdefRecord.createTextRecord("en", command.payload)
                NFCCommand.WriteType.Uri -> NdefRecord.createUri(command.payload)
            }
            val message = NdefMessage(arrayOf(record))
            Log.d("NFC", "NDEF record count = ${message.records.size}")
            Log.d("NFC", "NDEF message size = ${message.toByteArray().size}")
            if (isDesfire(savedIntent)) writeDesfire(message) else writeNdef(tag, message)
        } catch (e: Exception) {
            Log.w("NFC", "Write failed: ${e.logLabel()}")
            _events.emit(NFCEvent.Error(formatError("Write failed", e)))
        }
    }

    /**
     * Same routing for a serialized message supplied by the caller; malformed bytes make the
     * NdefMessage constructor throw, which becomes a "Write failed" error.
     */
    internal suspend fun writeNdefBytes(tag: Tag, bytes: ByteArray) {
        try {
            val message = NdefMessage(bytes)
            Log.d("NFC", "writeNdefBytes: payload=${bytes.size}B, message=${message.toByteArray().size}B, records=${message.records.size}")
            if (isDesfire(savedIntent)) writeDesfire(message) else writeNdef(tag, message)
        } catch (e: Exception) {
            Log.w("NFC", "Write failed: ${e.logLabel()}")
            _events.emit(NFCEvent.Error(formatError("Write failed", e)))
        }
    }

    /**
     * Tries Ndef, then NdefFormatable, then raw Ultralight pages. Write-protected and too-small
     * tags end with an Error event. An exception falls back to raw pages only on Ultralight tags
     * and is otherwise rethrown to writeTag or writeNdefBytes.
     */
    private suspend fun writeNdef(tag: Tag, message: NdefMessage) {
        val isUltralight = isMifareUltralight(tag)
        val ndef = Ndef.get(tag)
        if (ndef != null) {
            try {
                ndef.connect()
                Log.d("NFC", "writeNdef: techs=${tag.techList.joinToString()}, type=${ndef.type}, maxSize=${ndef.maxSize}, msgSize=${message.toByteArray().size}, isWritable=${ndef.isWritable}")
                if (!ndef.isWritable) {
                    ndef.close()
                    _events.emit(NFCEvent.Error("Tag is write-protected", "TAG_WRITE_PROTECTED"))
                    return
                }
                // Capacity check on the serialized size; for example, a 60-byte message on a tag
                // with maxSize 48 is refused before any write.
                val size = message.toByteArray().size
                if (ndef.maxSize < size) {
                    ndef.close()
                    _events.emit(NFCEvent.Error("Tag too small: data is $size bytes, tag holds max ${ndef.maxSize} bytes"))
                    return
                }
                ndef.writeNdefMessage(message)
                ndef.close()
                _events.emit(NFCEvent.Written)
                return
            } catch (e: Exception) {
                try { ndef.close() } catch (_: Exception) {}
                if (!isUltralight) throw e
                Log.w("NFC", "Ndef write threw on Ultralight, falling back to raw page writes: ${e.logLabel()}")
            }
            writeMifareUltralight(tag, message)
            return
        }
        // For an unformatted tag, format writes the message in the same operation.
        val formatable = NdefFormatable.get(tag)
        if (formatable != null) {
            try {
                formatable.connect()
                formatable.format(message)
                formatable.close()
                _events.emit(NFCEvent.Written)
                return
            } catch (e: Exception) {
                try { formatable.close() } catch (_: Exception) {}
                if (!isUltralight) throw e
                Log.w("NFC", "NdefFormatable.format threw on Ultralight, falling back to raw page writes: ${e.logLabel()}")
            }
            writeMifareUltralight(tag, message)
            return
        }
        if (isUltralight) {
            Log.d("NFC", "writeNdef: no Ndef/NdefFormatable, using Ultralight raw page writes")
            writeMifareUltralight(tag, message)
            return
        }
        _events.emit(NFCEvent.Error("Tag does not support NDEF"))
    }

    /**
     * Overwrites the content with one TNF_EMPTY record. DESFire goes to eraseDesfire, and a tag
     * without Ndef goes to raw Ultralight pages when possible; unlike writeNdef, NdefFormatable is
     * not tried.
     */
    internal suspend fun eraseTag(tag: Tag) {
        try {
            if (isDesfire(savedIntent)) { eraseDesfire(); return }
            val isUltralight = isMifareUltralight(tag)
            val emptyMessage = NdefMessage(arrayOf(NdefRecord(NdefRecord.TNF_EMPTY, ByteArray(0), ByteArray(0), ByteArray(0))))
            val ndef = Ndef.get(tag)
            if (ndef != null) {
                try {
                    ndef.connect()
                    if (!ndef.isWritable) {
                        ndef.close()
                        _events.emit(NFCEvent.Error("Tag is write-protected", "TAG_WRITE_PROTECTED"))
                        return
                    }
                    ndef.writeNdefMessage(emptyMessage)
                    ndef.close()
                    _events.emit(NFCEvent.Erased)
                    return
                } catch (e: Exception) {
                    try { ndef.close() } catch (_: Exception) {}
                    if (!isUltralight) throw e
                    Log.w("NFC", "Ndef erase threw on Ultralight, falling back to raw page writes: ${e.logLabel()}")
                }
                writeMifareUltralight(tag, emptyMessage, erased = true)
                return
            }
            if (isUltralight) { writeMifareUltralight(tag, emptyMessage, erased = true); return }
            _events.emit(NFCEvent.Error("Tag does not support NDEF"))
        } catch (e: Exception) {
            Log.w("NFC", "Erase failed: ${e.logLabel()}")
            _events.emit(NFCEvent.Error(formatError("Erase failed", e)))
        }
    }

    /**
     * Outcomes are already read-only, not lockable, locked or failed. On an Ultralight tag, a
     * false result or an exception from makeReadOnly falls back to the lock bytes. On other tags,
     * false gives "Failed to lock tag" and an exception goes to the outer catch.
     */
    internal suspend fun makeReadOnly(tag: Tag) {
        try {
            if (isDesfire(savedIntent)) { makeDesfireReadOnly(); return }
            val isUltralight = isMifareUltralight(tag)
            val ndef = Ndef.get(tag)
            if (ndef != null) {
                try {
                    ndef.connect()
                    if (!ndef.isWritable) {
                        ndef.close()
                        _events.emit(NFCEvent.Error("Tag is already read-only"))
                        return
                    }
                    if (!ndef.canMakeReadOnly()) {
                        ndef.close()
                        _events.emit(NFCEvent.Error("Tag does not support read-only locking"))
                        return
                    }
                    if (ndef.makeReadOnly()) {
                        ndef.close()
                        _events.emit(NFCEvent.MadeReadOnly)
                        return
                    }
                    ndef.close()
                    if (isUltralight) {
                        Log.w("NFC", "Ndef.makeReadOnly returned false on Ultralight, falling back to lock-byte write")
                        makeReadOnlyMifareUltralight(tag)
                        return
                    }
                    _events.emit(NFCEvent.Error("Failed to lock tag"))
                    return
                } catch (e: Exception) {
                    try { ndef.close() } catch (_: Exception) {}
                    if (!isUltralight) throw e
                    Log.w("NFC", "Ndef.makeReadOnly threw on Ultralight, falling back to lock-byte write: ${e.logLabel()}")
                }
                makeReadOnlyMifareUltralight(tag)
                return
            }
            if (isUltralight) { makeReadOnlyMifareUltralight(tag); return }
            _events.emit(NFCEvent.Error("Tag does not support NDEF"))
        } catch (e: Exception) {
            Log.w("NFC", "Make read-only failed: ${e.logLabel()}")
            _events.emit(NFCEvent.Error(formatError("Make read-only failed", e)))
        }
    }

    /**
     * Tag.techList holds fully qualified class names, so membership is tested by class name.
     */
    private fun isMifareUltralight(tag: Tag): Boolean =
        tag.techList.contains(MifareUltralight::class.java.name)

    /**
     * Builds a TLV of type byte, one length byte, the message and a terminator. For example, 20
     * NDEF bytes give a 23-byte TLV, padded to 24 and written to pages 4 to 9. The largest
     * accepted NDEF is 45 bytes, so the single length byte never overflows. Page 3 is written
     * first, and a failure partway leaves earlier pages written. erased chooses the success event
     * and the error prefix.
     */
    private suspend fun writeMifareUltralight(tag: Tag, message: NdefMessage, erased: Boolean = false) {
        val ndefBytes = message.toByteArray()
        // NDEF TLV header (2 bytes) + message + terminator (1 byte) must fit in the 48-byte user area from page 4
        val tlv = ByteArray(ndefBytes.size + 3).also { it[0] = 0x03; it[1] = ndefBytes.size.toByte(); System.arraycopy(ndefBytes, 0, it, 2, ndefBytes.size); it[ndefBytes.size + 2] = 0xFE.toByte() }
        Log.d("NFC", "writeMifareUltralight: NDEF=${ndefBytes.size}B, TLV+terminator=${tlv.size}B, tag capacity=48B (max NDEF=45B)")
        if (tlv.size > 48) {
            val msg = "Tag too small: data is ${ndefBytes.size} bytes, tag holds max 45 bytes"
            Log.w("NFC", msg)
            _events.emit(NFCEvent.Error(msg))
            return
        }
        // Pads with zeros to a multiple of 4, because writePage writes exactly one 4-byte page.
        val padded = if (tlv.size % 4 == 0) tlv else tlv + ByteArray(4 - tlv.size % 4)
        val ultralight = MifareUltralight.get(tag)
        if (ultralight == null) { _events.emit(NFCEvent.Error("Tag does not support Mifare Ultralight")); return }
        try {
            ultralight.connect()
            ultralight.writePage(3, byteArrayOf(0xE1.toByte(), 0x10, 0x06, 0x00))
            var page = 4
            var i = 0
            while (i < padded.size) {
                ultralight.writePage(page++, padded.copyOfRange(i, i + 4))
                i += 4
            }
            ultralight.close()
            _events.emit(if (erased) NFCEvent.Erased else NFCEvent.Written)
        } catch (e: Exception) {
            try { ultralight.close() } catch (_: Exception) {}
            Log.w("NFC", "Mifare Ultralight raw write failed: ${e.logLabel()}")
            _events.emit(NFCEvent.Error(formatError(if (erased) "Erase failed" else "Write failed", e)))
        }
    }

    /**
     * Connects, rewrites page 2 with its first two bytes kept and reports MadeReadOnly; any
     * exception closes the connection and becomes an Error event.
     */
    private suspend fun makeReadOnlyMifareUltralight(tag: Tag) {
        val ultralight = MifareUltralight.get(tag)
        if (ultralight == null) { _events.emit(NFCEvent.Error("Tag does not support Mifare Ultralight")); return }
        try {
            ultralight.connect()
            // Bytes 2 and 3 of page 2 are the lock bytes; setting all their bits locks the tag permanently.
            val page2 = ultralight.readPages(2)
            ultralight.writePage(2, byteArrayOf(page2[0], page2[1], (page2[2].toInt() or 0xFF).toByte(), (page2[3].toInt() or 0xFF).toByte()))
            ultralight.close()
            _events.emit(NFCEvent.MadeReadOnly)
        } catch (e: Exception) {
            try { ultralight.close() } catch (_: Exception) {}
            Log.w("NFC", "Mifare Ultralight lock failed: ${e.logLabel()}")
            _events.emit(NFCEvent.Error(formatError("Make read-only failed", e)))
        }
    }

    /**
     * True only when lib exists, the intent's tag has IsoDep and getCardType reports DESFire EV1,
     * EV2, EV3 or EV3C. A tag listing only NfcA and MifareUltralight returns false without calling
     * the library.
     */
    internal fun isDesfire(intent: Intent?): Boolean {
        val libAvailable = lib != null
        if (intent == null || !libAvailable) {
            Log.d("NFC", "isDesfire: lib=$libAvailable, cardType=null, result=false")
            return false
        }
        // Only IsoDep tags are probed through the NXP library.
        val techs = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)?.techList?.toSet() ?: emptySet()
        if (IsoDep::class.java.name !in techs) {
            Log.d("NFC", "isDesfire: techs=$techs lacks IsoDep, skipping TapLinx")
            return false
        }
        return try {
        val cardType = lib?.getCardType(intent)
        val result = cardType == CardType.DESFireEV1 ||
           cardType == CardType.DESFireEV2 ||
           cardType == CardType.DESFireEV3 ||
           cardType == CardType.DESFireEV3C
        Log.d("NFC", "isDesfire: lib=$libAvailable, cardType=$cardType, result=$result")
        result
        } catch (e: Exception) {
            // A tag the library cannot classify is handled as a non-DESFire tag.
            Log.w("NFC", "isDesfire: getCardType failed, treating tag as non-DESFire: ${e.logLabel()}")
            false
        }
    }

    /**
     * Example: an IOException with a null message gives "Write failed: IOException"; with the
     * message "Tag was lost." it gives "Write failed: IOException: Tag was lost."
     */
    private fun formatError(prefix: String, e: Throwable): String {
        val type = e.javaClass.simpleName
        return if (e.message.isNullOrBlank()) "$prefix: $type" else "$prefix: $type: ${e.message}"
    }

    /**
     * Replaces desfire with a newly connected instance. lib!! throws when the library failed to
     * initialise, and every caller runs this inside a try that closes and reports the failure.
     */
    private fun connectDesfire() {
        desfire = DESFireFactory.getInstance().getDESFire(lib!!.customModules)
        desfire!!.reader.setTimeout(2000)
        desfire!!.reader.connect()
    }

    /**
     * Ignores close errors and always clears the field, so it can run in every catch block.
     */
    private fun closeDesfire() {
        try { desfire?.reader?.close() } catch (_: Exception) {}
        desfire = null
    }

    /**
     * Order: connect, ISO command set, PICC authentication, format, formatT4T sized to the wrapped
     * message length plus 2 (a 30-byte wrapper gives 32), then writeNDEF. A rejected key emits
     * TAG_WRITE_PROTECTED before anything changes; other failures emit WRITE_FAILED.
     */
    private suspend fun writeDesfire(message: NdefMessage) {
        try {
            Log.d("NFC", "DESFire NDEF record count = ${message.records.size}")
            message.records.forEachIndexed { i, r ->
                Log.d("NFC", "DESFire record[$i] tnf=${r.tnf}, type=${r.type.decodeToString()}, payload=${r.payload.size}B")
            }
            connectDesfire()
            val wrapper = NdefMessageWrapper(message)
            desfire!!.setCommandSet(IDESFireEV1.CommandSet.ISO)
            // The card is formatted and rewritten as a Type 4 tag only after the default PICC key is accepted.
            if (!authenticatePicc(masterKeyData)) {
                closeDesfire()
                _events.emit(NFCEvent.Error(
                    "Tag is write-protected or unknown",
                    "TAG_WRITE_PROTECTED",
                ))
                return
            }
            desfire!!.format()
            desfire!!.formatT4T(wrapper.byteArrayLength + 2)
            desfire!!.writeNDEF(wrapper)
            closeDesfire()
            _events.emit(NFCEvent.Written)
        } catch (e: Exception) {
            closeDesfire()
            Log.w("NFC", "DESFire write failed: ${e.logLabel()}")
            _events.emit(NFCEvent.Error("DESFire write failed: ${e.message}", "WRITE_FAILED"))
        }
    }

    // Selects application 0 and authenticates with the given PICC master key; false when the card rejects it.
    private fun authenticatePicc(key: KeyData): Boolean =
        try {
            // Key number 0 in application 0 with ISO 3DES authentication; any exception, whether a
            // rejection or an I/O error, gives false.
            desfire!!.selectApplication(0)
            desfire!!.authenticate(0, IDESFireEV1.AuthType.ISO, KeyType.THREEDES, key)
            true
        } catch (e: Exception) {
            Log.d("NFC", "PICC auth attempt failed: ${e.logLabel()}")
            false
        }

    // Probes DESFire writability with the same PICC authentication that writing and
    // erasing use. `null` means the probe itself could not run.
    private fun probeDesfireWritable(): Boolean? =
        try {
            connectDesfire()
            desfire!!.setCommandSet(IDESFireEV1.CommandSet.ISO)
            // A rejected key gives false. Only connection or command-set failures reach the catch
            // and give null, because authenticatePicc handles its own exceptions.
            val writable = authenticatePicc(masterKeyData)
            closeDesfire()
            Log.d("NFC", "probeDesfireWritable: writable=$writable")
            writable
        } catch (e: Exception) {
            closeDesfire()
            Log.w("NFC", "probeDesfireWritable failed — writability left undetermined: ${e.logLabel()}")
            null
        }

    /**
     * Authenticates and then formats without writing anything new. A rejected key maps to
     * TAG_WRITE_PROTECTED; other failures map to an Error without a code.
     */
    private suspend fun eraseDesfire() {
        try {
            connectDesfire()
            if (!authenticatePicc(masterKeyData)) {
                closeDesfire()
                _events.emit(NFCEvent.Error(
                    "Tag is write-protected or unknown",
                    "TAG_WRITE_PROTECTED",
                ))
                return
            }
            desfire!!.format()
            closeDesfire()
            _events.emit(NFCEvent.Erased)
        } catch (e: Exception) {
            closeDesfire()
            _events.emit(NFCEvent.Error("DESFire erase failed: ${e.message}"))
        }
    }

    /**
     * Unlike authenticatePicc, a failed first authentication throws straight to the catch, before
     * anything changes. The lock key exists only in local variables and is neither stored nor
     * emitted.
     */
    private suspend fun makeDesfireReadOnly() {
        try {
            connectDesfire()
            desfire!!.selectApplication(0)
            desfire!!.authenticate(0, IDESFireEV1.AuthType.ISO, KeyType.THREEDES, masterKeyData)

            // One random lock key replaces the master key of every application and of the PICC.
            val lockKeyBytes = randomLockKeyBytes()
            val lockKeyData = keyDataFor(lockKeyBytes)

            desfire!!.applicationIDs.forEach { appID -> lockApplication(appID, lockKeyBytes, lockKeyData) }

            // Replace the PICC master key with the lock key, authenticate with it and
            // freeze the PICC key settings.
            desfire!!.selectApplication(0)
            desfire!!.authenticate(0, IDESFireEV1.AuthType.ISO, KeyType.THREEDES, masterKeyData)
            // If this step or a later one throws, the applications already locked stay locked
            // under the lock key.
            desfire!!.changeKey(0, KeyType.THREEDES, MASTER_KEY_BYTES, lockKeyBytes, 0)
            desfire!!.authenticate(0, IDESFireEV1.AuthType.ISO, KeyType.THREEDES, lockKeyData)

            // Afterwards, neither the PICC master key nor these settings can be changed;
            // application management needs authentication, while directory listing does not.
            val piccKeySettings = EV1PICCKeySettings.Builder()
                .setAuthenticationRequiredForApplicationManagement(true)
                .setAuthenticationRequiredForDirectoryConfigurationData(false)
                .setPiccMasterKeyChangeable(false)
                .setPiccKeySettingsChangeable(false)
                .build()
            desfire!!.changeKeySettings(piccKeySettings)

            closeDesfire()
            _events.emit(NFCEvent.MadeReadOnly)
        } catch (e: Exception) {
            closeDesfire()
            _events.emit(NFCEvent.Error("DESFire make-read-only failed: ${e.message}"))
        }
    }

    // Locks the files of one application, replaces its master key with the lock key
    // and freezes its key settings. Best-effort: an application that fails is left as it is.
    private fun lockApplication(appID: Int, lockKeyBytes: ByteArray, lockKeyData: KeyData) {
        try {
            desfire!!.selectApplication(appID)
            // A failed authentication here ends this application's locking and leaves it
            // untouched.
            desfire!!.authenticate(0, IDESFireEV1.AuthType.ISO, KeyType.THREEDES, masterKeyData)

            // File settings are changed first, while still authenticated with the original key.
            desfire!!.fileIDs.forEach { fileID -> lockFileSettings(fileID) }

            // Replace the default app master key with the lock key and authenticate with it.
            desfire!!.changeKey(0, KeyType.THREEDES, MASTER_KEY_BYTES, lockKeyBytes, 0)
            desfire!!.authenticate(0, IDESFireEV1.AuthType.ISO, KeyType.THREEDES, lockKeyData)

            val appKeySettings = EV1ApplicationKeySettings.Builder()
                .setAppKeySettingsChangeable(false)
                .setAppMasterKeyChangeable(false)
                .setAuthenticationRequiredForDirectoryConfigurationData(true)
                .setAuthenticationRequiredForFileManagement(true)
                .build()
            desfire!!.changeKeySettings(appKeySettings)
        } catch (e: Exception) {
            // Leave this application as-is on failure.
        }
    }

    // Rewrites the access rights of a standard data file; other file types are left untouched.
    private fun lockFileSettings(fileID: Byte) {
        // fileID is masked to 0..255, so byte -1 becomes 255. Only the communication settings and
        // file size are kept; the four access values are replaced.
        val fileSettings = desfire!!.getFileSettings(fileID.toInt() and 0xFF)
        if (fileSettings?.type != DESFireFile.FileType.DataStandard) return
        val f = fileSettings as? DESFireFile.StdDataFileSettings ?: return
        desfire!!.changeFileSettings(fileID.toInt() and 0xFF, DESFireFile.StdDataFileSettings(
            f.getComSettings(), 0x0E, 0x0F, 0x0F, 0x0F, f.fileSize,
        ))
    }

    // 16 random bytes forming a 3DES key that replaces the default master key.
    private fun randomLockKeyBytes(): ByteArray =
        ByteArray(16).also { SecureRandom().nextBytes(it) }

    /**
     * Wraps raw key bytes as a DESede key in KeyData, as masterKeyData does.
     */
    private fun keyDataFor(bytes: ByteArray): KeyData =
        KeyData().apply { setKey(SecretKeySpec(bytes, "DESede")) }

    /**
     * Non-suspending, so the main thread and the broadcast receiver can emit; callers do not check
     * the Boolean from tryEmit.
     */
    private fun emit(event: NFCEvent): Boolean = _events.tryEmit(event)

    companion object {
        // Window, in milliseconds, for dropping a repeat of the last accepted tag id.
        private const val TAG_DEDUP_WINDOW_MS = 1500L
        // Current-key argument to changeKey when a master key is replaced by the lock key; built
        // as a 16-byte array like masterKeyData.
        internal val MASTER_KEY_BYTES = ByteArray(16)
    }
}
