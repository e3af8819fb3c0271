/*
 * Empty function whose only content is its APDUProcessor parameter type; hidden deprecation keeps
 * source code from calling it.
 */
package org.koin.plugin.hints

import com.calrovik.kmpnfcplugin.nfc.service.nfcdataprocessor.APDUProcessor
import kotlin.DeprecationLevel

@Deprecated("Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
fun callsite(required: APDUProcessor) {}
