/*
 * Serializable record of one shortcut, pairing its command and display text with msSerial and
 * msName plus optional control details.
 */
package com.calrovik.kerberos.utility

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing when decoding, while missing required ones make kotlinx
 * deserialization fail.
 */
@InternalSerializationApi
@Serializable
data class ShortcutAction (
    val id: String,
    val name: String,
    val subText: String,
    val command: String,
    val isFavorite: Boolean?=false,
    val msSerial: String,
    val msName: String,
    val sortIdx: Int?=null,
    val iconId: String?=null,
    val controlUUID: String?=null,
    val controlType: String?=null
)
