/*
 * Lists error kinds as enum constants, with a lookup that turns a constant's name back into its
 * value.
 */
package com.calrovik.kerberos.enums

enum class ErrorKey {
    ErrorOpenApp,
    MacNotAvailable,
    AuthenticationFailed,
    OutdatedFirmware,
    FunctionNotAvailable,
    NotExecutedWithCode,
    InvalidResponse,
    Timeout,
    NoNetworkConnectivity,
    Other,
    SyncError,
    PhoneNotReachable,
    PhoneNoResponse,
    NoPhoneConnection,
    CertificateError;

    companion object {
        /**
         * Matches only the exact, case-sensitive constant name; any other string gives null.
         */
        @JvmStatic
        fun getErrorKeyForString(string: String): ErrorKey? = entries.find { it.name == string }
    }
}
