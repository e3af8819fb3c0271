package com.calrovik.kerberos.broadcast

import com.calrovik.kerberos.enums.ErrorKey

/** Outcome of a shortcut execution. */
data class ShortcutMessage(
    val shortcutUuid: String,
    val success: Boolean,
    val errorKey: ErrorKey?,
    val statusCode: Int?,
    val additionalInfo: String?,
    val wasSync: Boolean,
    val isShortcutFragment: Boolean,
)
