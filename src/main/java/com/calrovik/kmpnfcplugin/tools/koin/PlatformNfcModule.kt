package com.calrovik.kmpnfcplugin.tools.koin

import android.app.Activity
import android.content.Context
import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEStorage
import com.calrovik.kmpnfcplugin.nfc.hce.HCEApduHandler
import com.calrovik.kmpnfcplugin.nfc.hce.HCEStorage
import com.calrovik.kmpnfcplugin.nfc.hce.HceLockPolicy
import com.calrovik.kmpnfcplugin.nfc.hce.getOrCreateUID
import com.calrovik.kmpnfcplugin.nfc.service.AndroidBackgroundHCEService
import com.calrovik.kmpnfcplugin.nfc.service.HCEService
import com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor.APDUProcessor
import com.calrovik.kmpnfcplugin.shared.INFCManager
import com.calrovik.kmpnfcplugin.shared.NFCManager
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Android-specific NFC bindings required to wire up the HCE background card-emulation service.
 *
 * - factory<INFCManager>: creates a new instance per Activity injection site, using the "nxp_key" string.
 * - AndroidHCEStorage: UID persistence.
 * - AndroidBackgroundHCEService: the HCE service.
 * - named("nfc_uid"): persistent UID for the HCE simulation.
 * - APDUProcessor: the HCE APDU handler.
 */
val platformNfcModule = module {
    // Callers must pass the Activity as an injection parameter. A String under named("nxp_key")
    // must be registered in the caller's declaration.
    factory<INFCManager> { (activity: Activity) ->
        NFCManager(activity, nxpLicenseKey = get(named("nxp_key")))
    }

    // get() needs a Context registered with Koin.
    single<HCEStorage> { AndroidHCEStorage(get()) }

    single<HCEService> { AndroidBackgroundHCEService(get()) }

    // Created as a single, so the UID is read or generated once per Koin start.
    single<ByteArray>(named("nfc_uid")) {
        // The cast throws if HCEStorage is bound to another implementation.
        val storage = get<HCEStorage>() as AndroidHCEStorage
        storage.getOrCreateUID()
    }

    // HCEApduHandler (uid, storage, lockGuard) where lockGuard asks HceLockPolicy
    // whether management is allowed.
    single<APDUProcessor> {
        // The Context is resolved once here and captured, so the lock-guard lambda doesn't call
        // Koin on each check.
        val context: Context = get()
        HCEApduHandler(
            uid = get(named("nfc_uid")),
            storage = get(),
        ) { HceLockPolicy.allowsManagement(context) }
    }
}
