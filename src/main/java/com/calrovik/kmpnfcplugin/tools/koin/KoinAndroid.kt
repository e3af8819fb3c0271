/*
 * Wires the plug-in's dependency injection: one module registers the context and a string named
 * nxp_key as singletons and hands them to the initKoin overload that takes a nullable first
 * argument.
 */
package com.calrovik.kmpnfcplugin.tools.koin

import android.content.Context
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Starts the NFC plug-in's Koin for the app process, binding the application [context] and the
 * NXP licence key (the `NxpLicenseKey` preference) that the platform module resolves; [nxpKey] is
 * read only when the key is first resolved. A Koin left from an earlier application instance of the
 * same process is stopped first.
 */
fun initKoin(context: Context, nxpKey: () -> String) {
    stopKoin()
    initKoin(null) {
        modules(
            module {
                single<Context> { context }
                single(named("nxp_key")) { nxpKey() }
            },
        )
    }
}
