/*
 * Sorts exceptions into a fixed set of error kinds. fromException picks the kind from the
 * exception's runtime type, and two private helpers refine HTTP request failures and TLS handshake
 * failures. The HTTP helper reads the status code, the TLS helper reads the wrapped cause, and
 * anything unmatched becomes Other.
 */
package com.calrovik.lxhttprequest.enums

import com.calrovik.lxhttprequest.exceptions.DifferentMiniserverException
import com.calrovik.lxhttprequest.exceptions.OutdatedFirmwareException
import com.calrovik.lxhttprequest.exceptions.RequestFailedException
import java.net.SocketTimeoutException
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException

enum class ReachabilityError {
    NotAMiniserver,
    DifferentMiniserver,
    OutDatedMiniserver,
    Timeout,
    CertificateError,
    Other;

    companion object {

        @JvmStatic
        fun fromException(exception: Exception): ReachabilityError {
            return when (exception) {
                is SocketTimeoutException -> Timeout
                is OutdatedFirmwareException -> OutDatedMiniserver
                is RequestFailedException -> exception.toReachabilityError()
                is SSLHandshakeException -> exception.toReachabilityError()
                is DifferentMiniserverException -> DifferentMiniserver
                else -> Other
            }
        }

        private fun SSLHandshakeException.toReachabilityError(): ReachabilityError {
            // A cause of either the java.security.cert or the javax.security.cert
            // CertificateException counts as CertificateError; a null or other cause gives Other.
            return when (cause) {
                is CertificateException -> CertificateError
                is javax.security.cert.CertificateException -> CertificateError
                else -> Other
            }
        }

        private fun RequestFailedException.toReachabilityError(): ReachabilityError {
            // Only 418 and 404 map to NotAMiniserver, so for example a 500 status yields Other.
            return when (status) {
                418 -> NotAMiniserver
                404 -> NotAMiniserver
                else -> Other
            }
        }
    }
}
