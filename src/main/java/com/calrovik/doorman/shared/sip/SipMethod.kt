package com.calrovik.doorman.shared.sip

/**
 * SIP request methods supported by the implementation.
 */
enum class SipMethod {
    INVITE,
    ACK,
    BYE,
    CANCEL,
    OPTIONS,
    REGISTER,
    INFO,
    UPDATE,
    PRACK,
    REFER,
    NOTIFY,
    SUBSCRIBE,
    MESSAGE;

    companion object {
        /** Case-insensitive lookup by method token. */
        fun parse(raw: String): SipMethod? {
            val upper = raw.uppercase()
            return entries.firstOrNull { it.name == upper }
        }
    }
}
