/*
 * Builds and decodes the broadcasts that carry a shortcut's outcome. Every create function goes
 * through resultIntent, which always sets BROADCAST_SUCCESS. onReceive sorts each broadcast by its
 * extras, rebuilds it with resultOf or messageOf, and passes it to the matching abstract handler
 * that a subclass implements.
 */
package com.calrovik.kerberos.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.calrovik.kerberos.enums.ErrorKey
import com.calrovik.kerberos.enums.StringKeys
import com.calrovik.lxhttprequest.enums.ReachabilityError
import com.calrovik.lxhttprequest.utils.ResultInfoWrapper
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives the results of shortcuts on the MESSAGE_RESULT action: a [ShortcutResult] made by
 * [createSuccessIntent] / [createErrorIntent] (typed extras), or a [ShortcutMessage] from the JSON
 * text in MESSAGE_DATA that the phone and the timeouts send.
 */
abstract class ShortcutResultReceiver : BroadcastReceiver() {

    abstract fun onResultReceived(result: ShortcutResult)

    abstract fun onMessageReceived(message: ShortcutMessage)

    override fun onReceive(context: Context, intent: Intent) {
        val data = intent.getStringExtra(StringKeys.MESSAGE_DATA.value)
        // MESSAGE_DATA is checked first, so a broadcast carrying it takes the JSON path even when
        // typed extras are present. Text that does not parse is dropped without any call, and a
        // broadcast with neither extra is ignored.
        if (data != null) {
            messageOf(data)?.let { onMessageReceived(it) }
        } else if (intent.hasExtra(StringKeys.BROADCAST_SUCCESS.value)) {
            onResultReceived(resultOf(intent))
        }
    }

    companion object {
        /**
         * HTTP status codes that the request branch maps to specific error keys.
         */
        private const val UNAUTHORIZED = 401
        private const val NOT_FOUND = 404

        @JvmStatic
        fun createSuccessIntent(uuid: String, isShortcutFragment: Boolean, wasSync: Boolean): Intent =
            resultIntent(uuid, true, isShortcutFragment, wasSync)

        /** The error of a failed request, told by its [ResultInfoWrapper]. */
        @JvmStatic
        fun createErrorIntent(uuid: String, resultInfo: ResultInfoWrapper?, isShortcutFragment: Boolean, wasSync: Boolean): Intent {
            val requestError = resultInfo?.requestError
            // A request error takes priority over reachability errors and always passes on its
            // status code. 401 becomes AuthenticationFailed, 404 becomes FunctionNotAvailable, and
            // 500 becomes NotExecutedWithCode.
            if (requestError != null) {
                val errorKey = when (requestError.statusCode) {
                    UNAUTHORIZED -> ErrorKey.AuthenticationFailed
                    NOT_FOUND -> ErrorKey.FunctionNotAvailable
                    else -> ErrorKey.NotExecutedWithCode
                }
                return createErrorIntent(uuid, errorKey, isShortcutFragment, wasSync, requestError.statusCode, null)
            }
            // A lookup failed on every address: the local one's cause is shown before the remote one's.
            val reachError = resultInfo?.localError ?: resultInfo?.remoteError
            // A null resultInfo, or one with no reachability error, gives Other with no status
            // code. A cause not listed here also gives Other, but keeps the error's status code.
            val errorKey = when (reachError?.cause) {
                ReachabilityError.DifferentMiniserver -> ErrorKey.MacNotAvailable
                ReachabilityError.OutDatedMiniserver -> ErrorKey.OutdatedFirmware
                ReachabilityError.CertificateError -> ErrorKey.CertificateError
                ReachabilityError.Timeout -> ErrorKey.Timeout
                else -> ErrorKey.Other
            }
            // Only MacNotAvailable carries returnedSerial as extra info; every other key leaves it
            // null.
            val additionalInfo = if (errorKey == ErrorKey.MacNotAvailable) resultInfo?.returnedSerial else null
            return createErrorIntent(uuid, errorKey, isShortcutFragment, wasSync, reachError?.statusCode, additionalInfo)
        }

        /**
         * ERROR_CODE is added only for a non-null code, so resultOf can tell a missing code from a
         * present one. The additional-info extra is put even when it is null.
         */
        @JvmStatic
        fun createErrorIntent(
            uuid: String,
            errorKey: ErrorKey,
            isShortcutFragment: Boolean,
            wasSync: Boolean,
            statusCode: Int?,
            additionalInfo: String?,
        ): Intent = resultIntent(uuid, false, isShortcutFragment, wasSync)
            .putExtra(StringKeys.ERROR_KEY.value, errorKey.name)
            .putExtra(StringKeys.ERROR_ADDITIONAL_INFO.value, additionalInfo)
            .also { if (statusCode != null) it.putExtra(StringKeys.ERROR_CODE.value, statusCode) }

        /**
         * Every intent gets the MESSAGE_RESULT action and BROADCAST_SUCCESS, so it takes the typed
         * branch of onReceive unless MESSAGE_DATA is also set.
         */
        private fun resultIntent(uuid: String, success: Boolean, isShortcutFragment: Boolean, wasSync: Boolean) =
            Intent(StringKeys.MESSAGE_RESULT.value)
                .putExtra(StringKeys.BROADCAST_UUID.value, uuid)
                .putExtra(StringKeys.BROADCAST_SUCCESS.value, success)
                .putExtra(StringKeys.IS_SHORTCUTFRAGMENT.value, isShortcutFragment)
                .putExtra(StringKeys.WAS_SYNC.value, wasSync)

        private fun resultOf(intent: Intent): ShortcutResult {
            // A missing uuid becomes an empty string, and missing flags become false.
            val uuid = intent.getStringExtra(StringKeys.BROADCAST_UUID.value) ?: ""
            val isShortcutFragment = intent.getBooleanExtra(StringKeys.IS_SHORTCUTFRAGMENT.value, false)
            val wasSync = intent.getBooleanExtra(StringKeys.WAS_SYNC.value, false)
            if (intent.getBooleanExtra(StringKeys.BROADCAST_SUCCESS.value, false)) {
                return ShortcutResult.Success(uuid, isShortcutFragment, wasSync)
            }
            // An error key for which getErrorKeyForString returns null becomes Other.
            return ShortcutResult.Error(
                uuid,
                isShortcutFragment,
                wasSync,
                ErrorKey.getErrorKeyForString(intent.getStringExtra(StringKeys.ERROR_KEY.value) ?: "") ?: ErrorKey.Other,
                if (intent.hasExtra(StringKeys.ERROR_CODE.value)) intent.getIntExtra(StringKeys.ERROR_CODE.value, -1) else null,
                intent.getStringExtra(StringKeys.ERROR_ADDITIONAL_INFO.value),
            )
        }

        /** The JSON of a MESSAGE_DATA text; null when it is no JSON object. */
        private fun messageOf(data: String): ShortcutMessage? {
            // Any JSONException, such as one for text that is not a JSON object, makes the result
            // null.
            val json = try {
                JSONObject(data)
            } catch (e: JSONException) {
                return null
            }
            // Missing keys read as an empty uuid and false flags. The error code and extra info
            // are null only when their keys are absent. The error key is passed on exactly as
            // getErrorKeyForString returns it, with no fallback to Other.
            return ShortcutMessage(
                json.optString(StringKeys.BROADCAST_UUID.value),
                json.optBoolean(StringKeys.BROADCAST_SUCCESS.value),
                ErrorKey.getErrorKeyForString(json.optString(StringKeys.ERROR_KEY.value)),
                if (json.has(StringKeys.ERROR_CODE.value)) json.optInt(StringKeys.ERROR_CODE.value) else null,
                if (json.has(StringKeys.ERROR_ADDITIONAL_INFO.value)) json.optString(StringKeys.ERROR_ADDITIONAL_INFO.value) else null,
                json.optBoolean(StringKeys.WAS_SYNC.value),
                json.optBoolean(StringKeys.IS_SHORTCUTFRAGMENT.value),
            )
        }
    }
}
