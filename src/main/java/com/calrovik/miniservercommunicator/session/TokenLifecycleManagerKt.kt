package com.calrovik.miniservercommunicator.session

import com.calrovik.miniservercommunicator.CommandRejectedException
import com.calrovik.miniservercommunicator.MiniserverCommunicatorException
import com.calrovik.miniservercommunicator.MiniserverLocks
import com.calrovik.miniservercommunicator.crypto.HashAlgorithm
import com.calrovik.miniservercommunicator.crypto.MiniserverProtocolCrypto
import com.calrovik.miniservercommunicator.model.FirmwareVersion
import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.MiniserverFeature

/**
 * Status codes treated as a definite authentication/authorization rejection of a token command
 * (401, 403, 423). Responses that are Miniserver locks are excluded separately.
 */
private val AUTH_REJECTION_CODES = setOf(401, 403, 423)

/**
 * Any lock kind counts, so a lock response is never reported as an auth rejection, even with code
 * 401, 403 or 423.
 */
internal val LLResponse.isLock: Boolean get() = MiniserverLocks.kindOf(this) != null

/**
 * True for errors caused by the token being refused, as opposed to transport failures or
 * Miniserver locks.
 */
internal fun MiniserverCommunicatorException.isAuthRejection(): Boolean = this is CommandRejectedException &&
    lock == null &&
    response?.let { it.code in AUTH_REJECTION_CODES && !it.isLock } == true

internal fun tokenHashAlgorithm(firmwareVersion: FirmwareVersion?): HashAlgorithm {
    // A null version means the version is unknown and uses SHA256. Only a known version that lacks
    // the feature falls back to SHA1.
    val supportsSha256 = firmwareVersion == null || firmwareVersion.supports(MiniserverFeature.SHA256_TOKEN_HASH)
    return if (supportsSha256) HashAlgorithm.SHA256 else HashAlgorithm.SHA1
}

/**
 * Computes the connection token hash to send with a token command from the [oneTimeSalt].
 *
 * SHA256 is used unless [firmwareVersion] is known and lacks SHA256 token hash support, in which case SHA1 is used.
 */
internal suspend fun connectionTokenHash(
    crypto: MiniserverProtocolCrypto,
    token: String,
    oneTimeSalt: String,
    firmwareVersion: FirmwareVersion?,
): String = crypto.hmacHex(tokenHashAlgorithm(firmwareVersion), oneTimeSalt, token)
