/*
 * An Exception subclass that carries only a message string.
 */
package com.calrovik.doorman.shared.sdp

public class SdpParseException(message: String) : Exception(message)
