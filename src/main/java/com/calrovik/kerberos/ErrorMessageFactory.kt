/*
 * Turns a local and a remote error key, plus an optional status code and extra text, into one
 * localized message for the user. resolveDisplayErrorKey picks which key is shown, getMessage maps
 * that key to one or more string resources joined by newlines, and getString formats each resource
 * through the held Context.
 */
package com.calrovik.kerberos

import android.content.Context
import androidx.annotation.StringRes
import com.calrovik.kerberos.enums.ErrorKey

class ErrorMessageFactory(val context: Context) {

    fun getMessage(localError: ErrorKey?, remoteError: ErrorKey?, statusCode: Int?, additionalInfo: String?): String {
        // When both keys are null, no key resolves, and the no-smartphone-connection text is
        // returned.
        val displayErrorKey = resolveDisplayErrorKey(localError, remoteError) ?: return getString(R.string.wear_os_error_message_no_smartphone_connection)

        return when (displayErrorKey) {
            ErrorKey.OutdatedFirmware -> getString(
                R.string.wear_os_error_message_miniserver_outdated,
                "8.4.4.10"
            )
            ErrorKey.ErrorOpenApp -> getString(R.string.wear_os_error_message_not_specific) + "\n" + getString(
                R.string.wear_os_error_message_open_app_to_authenticate)
            // A null additionalInfo is passed as an empty format argument, so the placeholder is
            // filled with nothing.
            ErrorKey.MacNotAvailable -> getString(R.string.wear_os_error_message_mac_not_available, additionalInfo ?: "")
            ErrorKey.AuthenticationFailed -> getString(R.string.wear_os_error_message_not_specific) + "\n" + getString(R.string.wear_os_error_message_authenticate_failed) + "\n" + getString(
                R.string.wear_os_error_message_open_app_to_authenticate)
            ErrorKey.FunctionNotAvailable -> getString(R.string.wear_os_error_message_not_specific) + "\n" + getString(R.string.wear_os_error_message_function_not_available)
            ErrorKey.NotExecutedWithCode -> {
                // A null statusCode is likewise replaced by an empty string before formatting.
                getString(R.string.wear_os_error_message_command_not_executed) + "\n" + getString(R.string.wear_os_error_message_code, statusCode ?: "")
            }
            ErrorKey.InvalidResponse -> getString(R.string.wear_os_error_message_invalid_response) + "\n" + additionalInfo
            ErrorKey.Timeout -> getString(R.string.wear_os_error_message_not_specific) + "\n" + getString(R.string.timeout) + "\n" + getString(
                R.string.wear_os_error_message_check_connectivity_reachability)
            ErrorKey.NoNetworkConnectivity -> getString(R.string.wear_os_error_message_not_specific) + "\n" + getString(
                R.string.wear_os_error_message_check_connectivity)
            ErrorKey.Other -> getString(R.string.wear_os_error_message_not_specific)
            ErrorKey.SyncError -> getString(R.string.wear_os_error_message_sync_not_successful)
            ErrorKey.PhoneNoResponse -> getString(R.string.wear_os_error_message_phone_no_response)
            ErrorKey.NoPhoneConnection -> getString(R.string.wear_os_error_message_no_smartphone_connection)
            ErrorKey.PhoneNotReachable -> getString(R.string.wear_os_error_message_no_smartphone_connection)
            ErrorKey.CertificateError ->
                getString(R.string.wear_os_error_message_not_specific) + "\n" + getString(R.string.wear_os_error_message_certifcate_error)
        }
    }

    /**
     * The local key wins unless it is null; for example (Other, SyncError) gives Other, (null,
     * Timeout) gives Timeout, and (null, null) gives null.
     */
    private fun resolveDisplayErrorKey(localError: ErrorKey?, remoteError: ErrorKey?): ErrorKey? {
        // A local Timeout paired with a remote CertificateError yields CertificateError, so the
        // certificate message replaces the generic timeout text.
        if (localError == ErrorKey.Timeout && remoteError == ErrorKey.CertificateError) {
            return remoteError
        } else if (localError == null) {
            return remoteError
        } else {
            return localError
        }
    }

    /**
     * The spread operator passes each vararg to Context.getString as a resource placeholder value.
     */
    private fun getString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return context.getString(resId, *formatArgs)
    }
}
