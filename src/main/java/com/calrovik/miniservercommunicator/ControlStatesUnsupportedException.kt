/*
 * Raised when control states are unsupported, carrying one of four reasons and a firmware version
 * that may be null.
 */
package com.calrovik.miniservercommunicator

import com.calrovik.miniservercommunicator.model.FirmwareVersion

class ControlStatesUnsupportedException(
    val reason: Reason,
    val firmwareVersion: FirmwareVersion?,
    message: String,
) : MiniserverCommunicatorException(message) {
    enum class Reason {
        FIRMWARE_TOO_OLD,
        FIRMWARE_UNKNOWN,
        LL_WRAPPED_RESPONSE,
        SOCKET_SESSION,
    }
}
