/*
 * Empty function whose only content is its LogCollector parameter type; hidden deprecation blocks
 * calls from source.
 */
package org.koin.plugin.hints

import com.calrovik.kmpnfcplugin.logging.LogCollector
import kotlin.DeprecationLevel

@Deprecated("Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
fun callsite(required: LogCollector) {}
