package com.calrovik.kerberos.utility

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

@InternalSerializationApi
@Serializable
data class RawCarAction(val carActions: List<ShortcutAction>)
