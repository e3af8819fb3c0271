package com.calrovik.kmpnfcplugin.shared

/**
 * A failed NFC or HCE store operation; [code] is one of the [NfcErrorCode] strings.
 */
class NfcOperationException(
    val code: String,
    message: String? = null,
) : Exception(message ?: code)
