package com.calrovik.kerberos.utility

import kotlinx.serialization.Serializable

@Serializable
data class RawCarAction(val carActions: List<ShortcutAction>)
