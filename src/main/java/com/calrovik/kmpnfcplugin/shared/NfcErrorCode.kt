/*
 * Defines the plugin's error codes as string constants whose values match their names exactly, so
 * the same text can be emitted and compared.
 */
package com.calrovik.kmpnfcplugin.shared

/**
 * Canonical `NfcErrorCode` constants for the KMP NFC plugin error envelope.
 */
public object NfcErrorCode {
    /**
     * Const vals are inlined into the code that uses them, so changing a value takes effect only
     * where that code is recompiled.
     */
    public const val INVALID_ARGUMENT = "INVALID_ARGUMENT"
    public const val ALREADY_WRITE_PROTECTED = "ALREADY_WRITE_PROTECTED"
    public const val INFO_APP_FULL = "INFO_APP_FULL"
    public const val TAG_WRITE_PROTECTED = "TAG_WRITE_PROTECTED"
    public const val ALREADY_EXISTS = "ALREADY_EXISTS"
    public const val FORMAT_FAILED = "FORMAT_FAILED"
    public const val WRITE_FAILED = "WRITE_FAILED"
    public const val LOCK_FAILED = "LOCK_FAILED"
    public const val LOCK_UNVERIFIED = "LOCK_UNVERIFIED"
    public const val STORE_UNAVAILABLE = "STORE_UNAVAILABLE"
    public const val UNKNOWN_KEY = "UNKNOWN_KEY"
}
