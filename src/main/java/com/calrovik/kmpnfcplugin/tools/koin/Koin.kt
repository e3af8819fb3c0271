package com.calrovik.kmpnfcplugin.tools.koin

import com.calrovik.kmpnfcplugin.logging.LogCollector
import com.calrovik.kmpnfcplugin.nfc.service.HCEService
import com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor.APDUProcessor
import org.koin.core.KoinApplication
import org.koin.core.component.KoinComponent
import org.koin.core.context.startKoin
import org.koin.dsl.module

fun initKoin(hceService: HCEService) {
    // Calls the overload below with an empty declaration.
    initKoin(hceService) {}
}

fun initKoin(
    hceService: HCEService? = null,
    appDeclaration: KoinApplication.() -> Unit = {}
) {
    // startKoin throws if a Koin application is already running, so call this once per process.
    startKoin {
        // Runs before the module list, so the caller can register a Context or other definitions
        // these modules resolve.
        appDeclaration()
        modules(
            // Platform-specific NFC bindings: INFCManager factory (with Activity param),
            // AndroidHCEStorage, AndroidBackgroundHCEService, the handler UID qualifier
            // and the APDU processor.
            platformNfcModule,
            module {
                // Bind to the caller's HCEService when one is provided; listed after
                // platformNfcModule, it replaces that module's HCEService.
                if (hceService != null) {
                    single<HCEService> { hceService }
                }

                // LogCollector is the shared instance.
                single<LogCollector> { LogCollector.shared }
            },
        )
    }
}

/**
 * An anonymous KoinComponent is never a KoinScopeComponent, so this always resolves from the root
 * scope.
 */
fun getLogger(): LogCollector = object : KoinComponent {}.getKoin().get<LogCollector>()

fun getHCEService(): HCEService? = object : KoinComponent {}.run {
    // Returns null instead of throwing when no HCEService is bound.
    getKoin().getOrNull<HCEService>()
}

fun getAPDUProcessor(): APDUProcessor = object : KoinComponent {}.getKoin().get<APDUProcessor>()
