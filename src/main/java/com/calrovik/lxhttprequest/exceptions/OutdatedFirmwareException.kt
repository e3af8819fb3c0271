package com.calrovik.lxhttprequest.exceptions

/** The server's firmware [version] is too old for the request. */
class OutdatedFirmwareException(val version: String?) : Exception("Outdated firmware $version")
