/*
 * Passes each Unit emitted by a flow to the manager's check for changed phone access applications.
 */
package com.calrovik.kmpnfcplugin.shared

import kotlinx.coroutines.flow.FlowCollector

internal class PhoneAccessCollector(
    private val manager: NFCManager
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        manager.emitPhoneAccessApplicationsIfChanged()
    }
}
