/*
 * Loads the local URL, remote URL and username stored for a miniserver serial into an immutable
 * value.
 */
package com.calrovik.kerberos.pushnotification.miniserver

import android.content.Context
import android.util.Log

import com.calrovik.kerberos.utility.MiniserverInfoStore

import org.json.JSONException

data class Miniserver(val localUrl: String?, val remoteUrl: String?, val username: String) {

    companion object {
        private const val TAG = "Miniserver"

        /**
         * Returns null when the store has no record for the serial, or when any of the three
         * fields is missing, since getString throws JSONException and that case is logged and
         * mapped to null.
         */
        @JvmStatic
        fun get(context: Context, mac: String): Miniserver? {
            val miniserverInfo = MiniserverInfoStore.get(mac, context)
            if (miniserverInfo == null) {
                Log.w(TAG, "No miniserver info stored, msSerial=$mac")
                return null
            }

            return try {
                val localUrl = miniserverInfo.getString(MiniserverInfoStore.kMiniserverInfoTypeLocalUrl)
                val remoteUrl = miniserverInfo.getString(MiniserverInfoStore.kMiniserverInfoTypeRemoteUrl)
                val username = miniserverInfo.getString(MiniserverInfoStore.kMiniserverInfoTypeUsername)

                Miniserver(localUrl, remoteUrl, username)
            } catch (e: JSONException) {
                Log.e(TAG, "Could not parse miniserver data, msSerial=$mac", e)
                null
            }
        }
    }
}
