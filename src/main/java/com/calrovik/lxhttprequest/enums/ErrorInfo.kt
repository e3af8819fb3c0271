/*
 * Keys naming each recorded detail of a failed request in an error map.
 */
package com.calrovik.lxhttprequest.enums

/** Keys of an [com.calrovik.lxhttprequest.utils.ErrorInfoMap]. */
enum class ErrorInfo {
    Command,
    ConnectionType,
    Cause,
    StatusCode,
    OriginalTarget,
    ResolvedTarget,
    Exception
}
