package com.calrovik.miniservercommunicator.events

/**
 * One item of a decoded event table.
 */
sealed interface SocketEvent {
    /** UUID of the state the event is about; `null` for a [Raw] table. */
    val uuid: String? get() = null

    /**
     * A table type without a typed decoding, handed through untouched so nothing is lost.
     */
    class Raw(
        /** The table type, Calrovik's numeric id. */
        val type: Int,
        /** The raw table body, as the Miniserver sent it. */
        val bytes: ByteArray,
    ) : SocketEvent {
        /**
         * ByteArray equality is by reference, so equals compares contents to keep two Raw events
         * with equal bytes equal.
         */
        override fun equals(other: Any?): Boolean =
            other is Raw && other.type == type && other.bytes.contentEquals(bytes)

        /**
         * Built from the same type and content hash as equals, so it stays consistent with it.
         */
        override fun hashCode(): Int = 31 * type + bytes.contentHashCode()

        override fun toString(): String = "Raw(type=$type, ${bytes.size} bytes)"
    }

    /** A text event state: the new text of one control's state. */
    data class Text(
        /** UUID of the state. */
        override val uuid: String,
        /** UUID of the icon. */
        val iconUuid: String,
        val text: String,
    ) : SocketEvent

    /** A value event state: the new numeric value of one control's state. */
    data class Value(
        /** UUID of the state. */
        override val uuid: String,
        /** The new value. */
        val value: Double,
    ) : SocketEvent
}
