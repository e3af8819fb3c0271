/*
 * Keys naming each detail of a finished request, from the answering serial to the errors per
 * address.
 */
package com.calrovik.lxhttprequest.enums

/** Keys of a [com.calrovik.lxhttprequest.utils.ResultInfoMap]. */
enum class ResultInfo {
    Command,
    ReturnedSerial,
    MimeType,
    ResolvedTarget,
    OriginalTarget,
    ConnectionType,
    HttpsStatus,
    LocalError,
    RemoteError,
    RequestError
}
