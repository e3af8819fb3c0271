package com.calrovik.kerberos

import com.calrovik.miniservercommunicator.resolution.TlsRequirement
import org.json.JSONException
import org.json.JSONObject

/**
 * TLS proof for one Miniserver, kept on the Miniserver record under the [RECORD_KEY] key as a raw JSON string.
 *
 * [local] / [remote] say which proof levels can be claimed; [certTld] is the proven certificate TLD, if any.
 */
data class MiniserverTlsProof(val local: Boolean, val remote: Boolean, val certTld: String?) {

    companion object {

        const val RECORD_KEY = "tlsProven"

        fun parse(json: String?): MiniserverTlsProof? {
            if (json.isNullOrBlank()) return null
            return try {
                val obj = JSONObject(json)
                // Only a JSON boolean true counts. A string "true", the number 1 or a missing key
                // all read as false.
                val local = obj.opt("local") == true
                val remote = obj.opt("remote") == true
                // A proof claiming neither level is treated the same as no proof.
                if (!local && !remote) return null
                MiniserverTlsProof(
                    local = local,
                    remote = remote,
                    certTld = (obj.opt("certTld") as? String)?.takeIf { it.isNotEmpty() },
                )
            } catch (e: JSONException) {
                // Malformed JSON is treated as absent proof rather than thrown, so callers only
                // ever see null or a usable proof.
                null
            }
        }
    }

    /** TLS requirement for this Miniserver at the given reach. */
    fun requirement(serial: String, reach: TlsRequirement.Reach): TlsRequirement =
        TlsRequirement(serial, certTld, local, remote, reach)

    /** Requirement enforced by the connect attempt itself, which uses the LOCAL reach. */
    fun connectRequirement(serial: String): TlsRequirement = requirement(serial, TlsRequirement.Reach.LOCAL)
}
