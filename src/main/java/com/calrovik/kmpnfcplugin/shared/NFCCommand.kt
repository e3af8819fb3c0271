package com.calrovik.kmpnfcplugin.shared

/**
 * Sealed, so a when over commands is exhaustive without an else branch.
 */
sealed class NFCCommand {
    /** Write [payload] to the tag as a record of the given [type]. */
    data class Write(val payload: String, val type: WriteType = WriteType.Text) : NFCCommand()

    /** Write raw NDEF message bytes to the tag. */
    data class WriteNdef(val ndefBytes: ByteArray) : NFCCommand()

    /**
     * Erase and MakeReadOnly carry no data, so each is a single shared object.
     */
    object Erase : NFCCommand()

    object MakeReadOnly : NFCCommand()

    enum class WriteType { Text, Uri }
}
