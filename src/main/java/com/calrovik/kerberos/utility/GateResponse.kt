/*
 * Serializable form of a gate state reply: a movement direction code and a numeric position.
 */
package com.calrovik.kerberos.utility

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

@InternalSerializationApi
@Serializable
data class GateResponse(val direction: Int, val position: Double)
