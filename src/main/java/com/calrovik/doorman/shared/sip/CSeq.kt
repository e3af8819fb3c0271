/*
 * Parses and formats the number and method of a CSeq header.
 */
package com.calrovik.doorman.shared.sip

/** A `CSeq` header value: sequence number and method (RFC 3261 section 20.16). */
data class CSeq(val number: Long, val method: SipMethod) {
    override fun toString(): String = "$number ${method.name}"

    companion object {
        /** Parses "1 INVITE"; null when the number or method is not understood. */
        fun parse(raw: String): CSeq? {
            // Any run of spaces or tabs separates tokens, so " 1   INVITE " gives exactly two
            // parts, while a third token makes the result null.
            val parts = raw.trim().split(' ', '\t').filter { it.isNotEmpty() }
            if (parts.size != 2) return null
            val number = parts[0].toLongOrNull() ?: return null
            val method = SipMethod.parse(parts[1]) ?: return null
            return CSeq(number, method)
        }
    }
}
