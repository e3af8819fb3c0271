/*
 * Serializable wrapper holding a carActions list of ShortcutAction entries.
 */
package com.calrovik.kerberos.utility

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Opts into the kotlinx internal serialization API.
 */
@OptIn(InternalSerializationApi::class)
@Serializable
data class RawCarAction(val carActions: List<ShortcutAction>)
