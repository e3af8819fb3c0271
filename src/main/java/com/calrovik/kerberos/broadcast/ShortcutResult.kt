/*
 * The outcome of one shortcut command: either a success, or an error carrying its key, an optional
 * status code and extra text.
 */
package com.calrovik.kerberos.broadcast

import com.calrovik.kerberos.enums.ErrorKey

/** The result of a shortcut's command, as [ShortcutResultReceiver] broadcasts it. */
sealed class ShortcutResult {
    abstract val shortcutUuid: String
    abstract val isShortcutFragment: Boolean
    abstract val wasSync: Boolean

    data class Success(
        override val shortcutUuid: String,
        override val isShortcutFragment: Boolean,
        override val wasSync: Boolean,
    ) : ShortcutResult()

    /**
     * statusCode is null when the broadcast carried no ERROR_CODE extra.
     */
    data class Error(
        override val shortcutUuid: String,
        override val isShortcutFragment: Boolean,
        override val wasSync: Boolean,
        val errorKey: ErrorKey,
        val statusCode: Int?,
        val additionalInfo: String?,
    ) : ShortcutResult()
}
