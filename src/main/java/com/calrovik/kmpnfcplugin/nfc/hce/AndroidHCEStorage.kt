package com.calrovik.kmpnfcplugin.nfc.hce

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.calrovik.kmpnfcplugin.shared.NfcOperationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONObject

/**
 * Android HCE Storage using SharedPreferences.
 */
class AndroidHCEStorage(
    context: Context,
) : HCEStorage {
    init {
        HceCryptoBox.attach(context)
    }

    /** Kept in a separate file from the store, so it survives [AndroidHCEStorage.clearApplications]. */
    private val carriedPrefs = context.getSharedPreferences("kmpnfc_install", Context.MODE_PRIVATE)

    private val prefs: SharedPreferences =
        context.getSharedPreferences("nfc_hce", Context.MODE_PRIVATE)
    private val usagePrefs: SharedPreferences =
        context.getSharedPreferences("nfc_hce_usage", Context.MODE_PRIVATE)

    /** Holds the last recorded marker and the reset timestamp. */
    private val metaPrefs: SharedPreferences =
        context.getSharedPreferences("nfc_hce_meta", Context.MODE_PRIVATE)

    /**
     * Plaintext records are sealed before maintenance runs, so the unreadable-record check sees
     * every record in its sealed form.
     */
    init {
        // Seals any records still stored in plaintext.
        sealExistingPlaintext()
        // Maintenance runs once per process. The latch is only set after a successful pass, so a
        // failed pass is retried on the next start.
        if (!maintained) synchronized(Companion) { if (!maintained) maintained = maintain() }
    }

    /** Runs once per process (see [maintained]); returns whether it is safe to latch and never run again. */
    private fun maintain(): Boolean {
        // Any exception returns false, so the per-process latch stays unset and maintenance runs
        // again on the next start.
        try {
            // Without a usable key nothing can be purged or sealed, so do not latch; the next start retries.
            if (!HceCryptoBox.isHealthy()) return false

            val readable =
                prefs.all
                    .mapNotNull { (k, v) -> (v as? String)?.let { k to it } }
                    .toMap()

            // Records the current device key cannot open are purged from the store and the usage data.
            val unreadable = HCEStoreMaintenance.unreadableKeys(readable, HceCryptoBox::isSealed, HceCryptoBox::open)
            if (unreadable.isNotEmpty()) {
                val editor = prefs.edit()
                for (key in unreadable) editor.remove(key)
                editor.commit()
                val usage = usagePrefs.edit()
                for (key in unreadable) usage.remove(key)
                usage.commit()
                Log.w("NFC", "HCE store: purged ${unreadable.size} record(s) the device key cannot open")
            }

            // The marker is written to the meta file and the carried file. The carried file is not
            // in STORE_FILES and survives clearApplications.
            val decision = HCEStoreMaintenance.evaluate(
                unreadable.size,
                carriedPrefs.getString(MARKER, null),
                metaPrefs.getString(MARKER, null),
                HCEStoreMaintenance::randomMarker,
            )
            // The Kotlin apply here only adds RESET_AT to this editor when decision.reset is set.
            // The commit below persists the marker and the timestamp together, before maintenance
            // latches.
            metaPrefs.edit()
                .putString(MARKER, decision.marker)
                .apply { if (decision.reset) putLong(RESET_AT, System.currentTimeMillis()) }
                .commit()
            carriedPrefs.edit().putString(MARKER, decision.marker).commit()
            // Wake observers so they re-evaluate after records were purged.
            if (unreadable.isNotEmpty()) notifyChanged()
            return true
        } catch (error: Exception) {
            // Only the exception class name is logged.
            Log.w("NFC", "HCE store maintenance skipped: ${error::class.simpleName}")
            return false
        }
    }

    /**
     * When the store was last reset, or null if no reset is recorded.
     */
    fun storeResetAt(): Long? = metaPrefs.getLong(RESET_AT, 0L).takeIf { it > 0L }

    /**
     * Acknowledge the reset: clears the recorded reset timestamp.
     */
    fun acknowledgeStoreReset() {
        metaPrefs.edit().remove(RESET_AT).apply()
    }

    /**
     * Seal any record still stored in plaintext; records that are already sealed are skipped.
     */
    private fun sealExistingPlaintext() {
        try {
            val edit = prefs.edit()
            var resealed = false
            for ((key, value) in prefs.all) {
                val plain = value as? String ?: continue
                if (HceCryptoBox.isSealed(plain)) continue
                edit.putString(key, HceCryptoBox.seal(plain))
                resealed = true
            }
            // Nothing is written unless at least one record was sealed. apply writes to disk in
            // the background.
            if (resealed) edit.apply()
        } catch (error: Exception) {
            Log.w("NFC", "HCE plaintext->encrypted sweep skipped: ${error::class.simpleName}")
        }
    }

    private fun readJson(key: String): String? {
        val stored = prefs.getString(key, null) ?: return null
        return HceCryptoBox.open(stored)
    }

    /** All stored AIDs with their key/file numbers. */
    fun listStoredApplications(): List<HCECardInfo> =
        prefs.all.keys
            .filter { !it.isAllZeroHex() } // skip device record
            .mapNotNull { key ->
                val json = try {
                    // Records that cannot be opened or parsed are skipped, so one bad record does
                    // not fail the whole listing.
                    JSONObject(readJson(key) ?: return@mapNotNull null)
                } catch (e: Exception) {
                    return@mapNotNull null
                }
                // Only integer suffixes are kept and sorted, so KEY_2, KEY_0 and KEY_x give [0,
                // 2].
                HCECardInfo(
                    key,
                    json.keysList().filter { it.startsWith("KEY_") }.mapNotNull { it.removePrefix("KEY_").toIntOrNull() }.sorted(),
                    json.keysList().filter { it.startsWith("FILE_") }.mapNotNull { it.removePrefix("FILE_").toIntOrNull() }.sorted(),
                    json.toString(),
                    usagePrefs.getLong(key, 0L).takeIf { it > 0L },
                )
            }.sortedBy { it.appId }

    /** Remove every stored AID record, keeping only the device identity. */
    fun clearApplications() {
        // The device record, whose key is all-zero hex, is kept. The usage file is cleared
        // entirely.
        val edit = prefs.edit()
        prefs.all.keys.filter { !it.isAllZeroHex() }.forEach { edit.remove(it) }
        edit.apply()
        usagePrefs.edit().clear().apply()
        notifyChanged()
    }

    override fun hasApplication(aid: ByteArray): Boolean {
        // An empty AID also counts as all-zero, because none() is true for an empty array, so it
        // is treated as the device record.
        if (aid.none { it != 0.toByte() }) return true // device record always exists
        return readJson(aid.toHex()) != null
    }

    override fun removeApplication(aid: ByteArray) {
        if (aid.none { it != 0.toByte() }) return // never drop the device identity
        prefs.edit().remove(aid.toHex()).apply()
        usagePrefs.edit().remove(aid.toHex()).apply()
        notifyChanged()
    }

    override fun markApplicationUsed(aid: ByteArray) {
        // Recording usage does not notify observers.
        usagePrefs.edit().putLong(aid.toHex(), System.currentTimeMillis()).apply()
    }

    override fun getKey(
        aid: ByteArray,
        keyNo: Int,
    ): ByteArray? {
        // The reserved all-zero AID has no stored keys and always returns the default card master
        // key, whatever keyNo is.
        if (aid.none { it != 0.toByte() }) {
            return HCEApduHandler.DEFAULT_CARD_MASTER_KEY // reserved zero AID = default authentication key
        }
        val json = appJson(aid)
        val name = "KEY_$keyNo"
        if (!json.has(name)) return null
        return json.getString(name).fromHex()
    }

    override fun setKey(
        aid: ByteArray,
        keyNo: Int,
        key: ByteArray,
    ) {
        val json = appJson(aid)
        json.put("KEY_$keyNo", key.toHex())
        prefs.edit().putString(aid.toHex(), HceCryptoBox.seal(json.toString())).apply()
        notifyChanged()
    }

    override fun readFile(
        aid: ByteArray,
        fileNo: Int,
    ): ByteArray? {
        val json = appJson(aid)
        val name = "FILE_$fileNo"
        if (!json.has(name)) return null
        return json.getString(name).fromHex()
    }

    override fun saveFile(
        aid: ByteArray,
        fileNo: Int,
        data: ByteArray,
    ) {
        val json = appJson(aid)
        json.put("FILE_$fileNo", data.toHex())
        prefs.edit().putString(aid.toHex(), HceCryptoBox.seal(json.toString())).apply()
        notifyChanged()
    }

    override fun readDeviceValue(name: String): String? {
        val json = appJson(DEVICE_RECORD_AID)
        return if (json.has(name)) json.getString(name) else null
    }

    override fun hasAnyKey(): Boolean = holdsAnyKey(listStoredApplications())

    override fun saveDeviceValue(
        name: String,
        value: String?,
    ) {
        val json = appJson(DEVICE_RECORD_AID)
        if (value == null) json.remove(name) else json.put(name, value)
        // commit is synchronous, so a failed write throws STORE_UNAVAILABLE here.
        // saveDeviceIdentity only logs the same failure.
        if (!prefs.edit().putString(DEVICE_RECORD_AID.toHex(), HceCryptoBox.seal(json.toString())).commit()) {
            throw NfcOperationException("STORE_UNAVAILABLE", "Device record not committed")
        }
    }

    override fun saveDeviceIdentity(
        uid: ByteArray,
        deviceSecret: String,
    ) {
        val json = appJson(DEVICE_RECORD_AID)
        // The UID is stored as file number -1 in the device record.
        json.put("FILE_-1", uid.toHex())
        json.put("DEVICE_SECRET", deviceSecret)
        // Both values are written in a single commit; a failure is logged, not thrown.
        try {
            if (!prefs.edit().putString(DEVICE_RECORD_AID.toHex(), HceCryptoBox.seal(json.toString())).commit()) {
                Log.w("NFC", "HCE device identity: commit failed")
            }
        } catch (error: Exception) {
            Log.w("NFC", "HCE device identity not stored: ${error::class.simpleName}")
        }
    }

    /**
     * A missing, unopenable or malformed record gives an empty object, so callers see no keys and
     * no files.
     */
    private fun appJson(aid: ByteArray): JSONObject {
        val stored = readJson(aid.toHex()) ?: return JSONObject()
        return try {
            JSONObject(stored)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * "0000" gives true, while "" and "000" give false.
     */
    private fun String.isAllZeroHex(): Boolean = isNotEmpty() && length % 2 == 0 && all { it == '0' }

    /**
     * For example, [0x0A, 0xFF] gives "0aff". Each byte becomes two lowercase digits.
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun String.fromHex(): ByteArray = chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    private fun JSONObject.keysList(): List<String> = keys().asSequence().toList()

    companion object {
        private const val MARKER = "marker"
        private const val RESET_AT = "resetAt"

        /** The store's preference files. */
        val STORE_FILES = listOf("nfc_hce.xml", "nfc_hce_usage.xml", "nfc_hce_meta.xml")

        /** Set once maintenance has completed successfully in this process. */
        @Volatile
        private var maintained = false

        /**
         * Process-wide store-change signal.
         */
        private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
        val changes: SharedFlow<Unit> = _changes.asSharedFlow()

        private fun notifyChanged() {
            // tryEmit never suspends. With one buffer slot, signals sent while a slow collector's
            // slot is full are dropped. Each signal is Unit, so one pending signal stands for
            // many.
            _changes.tryEmit(Unit)
        }
    }
}
