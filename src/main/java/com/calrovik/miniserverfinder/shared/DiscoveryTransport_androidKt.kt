/*
 * Android bindings for the raw discovery transports, each passing its timeout unchanged to the
 * matching ktor-prefixed function.
 */
@file:JvmName("DiscoveryTransport_androidKt")

package com.calrovik.miniserverfinder.shared

import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow

internal fun rawBroadcastResponses(timeout: Duration): Flow<String> = ktorRawBroadcastResponses(timeout)

internal fun rawSsdpResponses(timeout: Duration): Flow<String> = ktorRawSsdpResponses(timeout)
