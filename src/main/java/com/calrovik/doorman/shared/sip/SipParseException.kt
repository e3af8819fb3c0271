package com.calrovik.doorman.shared.sip

/** Thrown for malformed SIP messages. */
class SipParseException(message: String) : Exception(message)
