package com.calrovik.miniservercommunicator.pipeline

import com.calrovik.miniservercommunicator.channel.EncryptionMode
import com.calrovik.miniservercommunicator.model.FirmwareVersion
import com.calrovik.miniservercommunicator.model.MiniserverFeature

/** Decides whether a request and its response are encrypted. */
internal object EncryptionPolicy {

    /** Resolves the per-request encryption mode.
     *
     * [commandPath], when given, is checked with [isRequestTargetSafe]; an unsafe
     * path keeps at least the request encrypted. Without it the target counts as
     * safe.
     */
    fun resolve(
        requirement: EncryptionRequirement,
        transportIsTls: Boolean,
        firmwareVersion: FirmwareVersion?,
        commandPath: String? = null,
    ): EncryptionMode {
        // Plain traffic under AUTO needs both TLS and the firmware feature; an unknown firmware
        // (null) counts as not supporting it.
        val tlsSupportsPlain = transportIsTls &&
            firmwareVersion?.supports(MiniserverFeature.TLS_REPLACES_COMMAND_ENCRYPTION) == true
        // Whether the traffic may go plain is a question about the *target*. A
        // requirement may force encryption on; it must never talk the plain path
        // into a target that cannot survive it.
        val httpSafeTarget = commandPath == null || isRequestTargetSafe(commandPath)
        // No branch ever encrypts only the response; an unsafe target under RESPONSE_FORBIDDEN or
        // NONE falls back to REQUEST_ONLY.
        return when (requirement) {
            EncryptionRequirement.REQUIRED -> EncryptionMode.REQUEST_AND_RESPONSE
            EncryptionRequirement.RESPONSE_FORBIDDEN ->
                if (transportIsTls && httpSafeTarget) EncryptionMode.NONE else EncryptionMode.REQUEST_ONLY
            EncryptionRequirement.AUTO ->
                if (tlsSupportsPlain && httpSafeTarget) EncryptionMode.NONE
                else EncryptionMode.REQUEST_AND_RESPONSE
            // For example, a command path with a space or a '#' yields REQUEST_ONLY even though no
            // encryption was asked for.
            EncryptionRequirement.NONE ->
                if (httpSafeTarget) EncryptionMode.NONE else EncryptionMode.REQUEST_ONLY
        }
    }

    /** Characters that may not appear in a plain request target, besides control
     *  bytes, space and DEL. */
    private const val EXCLUDED_FROM_URI = "\"<>{}|\\^`#"

    /**
     * Whether [path] may be carried as a plain request target: it holds no control
     * byte, no space, no DEL and nothing from the exclusion set.
     */
    fun isRequestTargetSafe(path: String): Boolean = path.all { ch ->
        ch.code > 0x20 && ch.code != 0x7f && ch !in EXCLUDED_FROM_URI
    }
}
