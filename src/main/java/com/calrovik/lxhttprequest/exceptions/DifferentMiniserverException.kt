package com.calrovik.lxhttprequest.exceptions

/** The server that answered has another serial than the one asked for. */
class DifferentMiniserverException(val serial: String) : Exception("Answered by Miniserver $serial")
