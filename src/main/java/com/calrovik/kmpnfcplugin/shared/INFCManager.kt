package com.calrovik.kmpnfcplugin.shared

import android.content.Intent
import com.calrovik.kmpnfcplugin.nfc.hce.HCECardInfo
import com.calrovik.kmpnfcplugin.nfc.hce.HCECredential
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlinx.coroutines.flow.Flow
import org.json.JSONException

/**
 * This is the platform-neutral surface of the NFC plugin. startSession and sendCommand return
 * nothing, so scan and write outcomes reach callers through events.
 */
interface INFCManager {

    /** Flow of NFC events for all scanning/write operations */
    val events: Flow<NFCEvent>

    /** Import an HCE credential into the card catalog. */
    @Throws(
        NfcOperationException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
        JSONException::class,
    )
    fun importHceCredential(
        appId: String,
        key1: String,
        file0: String,
        msInfoId: String,
        replace: Boolean,
    ): HCECredential

    /** Remove one HCE card from the catalog. */
    fun removeHceCard(appId: String)

    /** The persisted HCE card catalog. */
    fun listHceCards(): List<HCECardInfo>

    /** Whether the device HCE identity currently carries the NXP manufacturer code. */
    fun hceUidHasNxpCode(): Boolean

    /** The device HCE identity. */
    fun getHceUid(): String

    /**
     * Regenerate the device HCE identity.
     *
     * @return the new UID.
     */
    @Throws(NfcOperationException::class)
    fun resetHceIdentity(): String

    /** Store a per-card NFC tag id for the HCE card identified by [cardKey]. */
    @Throws(NfcOperationException::class)
    fun setHceCardTagId(cardKey: String, tagId: String?)

    /** Read back a configured per-card tag id. Returns null when none has been set. */
    @Throws(NfcOperationException::class)
    fun getHceCardTagId(cardKey: String): String?

    /** Forget all per-card HCE records. */
    fun clearHceCards()

    /**
     * This is keyed by the same cardKey as setHceCardTagId and getHceCardTagId. Like them, it
     * reports failure as NfcOperationException.
     */
    @Throws(NfcOperationException::class)
    fun deleteHceCardTagId(cardKey: String)

    /** Time of a pending HCE store reset, or null when there is none. */
    fun hceStoreResetAt(): Long?

    /** Stop phone access monitoring. */
    fun stopPhoneAccessMonitoring()

    /** Start phone access monitoring. */
    fun startPhoneAccessMonitoring()

    /** Confirm a pending HCE store reset signal (see [hceStoreResetAt]). */
    fun acknowledgeHceStoreReset()

    // ── Device-HCE redemption identifiers ────────────
    /** Redemption identifier for one smart house and share, or null. */
    @Throws(NfcOperationException::class)
    fun getHceRedemptionId(serial: String, shareId: String): String?

    /** Persist the access-grant secret and redemption id for one smart house and share. */
    @Throws(NfcOperationException::class)
    fun setHceRedemptionSecret(
        serial: String,
        shareId: String,
        secret: String,
        redemptionId: String,
    )

    /** Stored access-grant secret for one smart house and share, or null when not redeemed. */
    @Throws(NfcOperationException::class)
    fun getHceRedemptionSecret(serial: String, shareId: String): String?

    /** Binding used for the redemption of one smart house and share. */
    @Throws(NfcOperationException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun getHceRedeemBinding(serial: String, shareId: String): String

    /** Forget the stored secret for one smart house and share. */
    @Throws(NfcOperationException::class)
    fun deleteHceRedemptionSecret(serial: String, shareId: String)

    // ── Session Management ───────────────────────────────────────────────────────────
    /**
     * Start a scan session. Optionally, immediately execute a write/erase after scan.
     * @param command Optional NFCCommand to execute after scan
     * @param iosPrompt Optional iOS NFC alert message
     * @param iosSuccessMessage Optional iOS success message
     */
    fun startSession(
        command: NFCCommand? = null,
        iosPrompt: String? = null,
        iosSuccessMessage: String? = null
    )

    /**
     * Send a command to the currently active session.
     * @param command NFCCommand to execute
     */
    fun sendCommand(command: NFCCommand)

    /** Handle an incoming Android NFC tag intent. */
    fun handleIntent(intent: Intent)

    /** Stop the current scan session. */
    fun stopSession()

    /** Returns true if a scan session is currently active. */
    fun isSessionActive(): Boolean

    /** Open NFC settings. */
    fun openNfcSettings()

    /** Returns true if NFC is enabled on this device. */
    fun isNfcEnabled(): Boolean
}
