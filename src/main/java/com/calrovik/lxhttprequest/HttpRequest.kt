package com.calrovik.lxhttprequest

import com.calrovik.lxhttprequest.exceptions.MissingPublicKeyException
import com.calrovik.lxhttprequest.exceptions.MissingTokenException
import com.calrovik.lxhttprequest.exceptions.OutdatedFirmwareException
import java.net.MalformedURLException

/**
 * The HttpRequest interface specifies the method for
 * starting and stopping the Http call
 * Creation of request can be done with [HttpRequest.create] helper
 * function with choice of different auth flow managers tuned in
 * terms of different account types
 */
interface HttpRequest {
    /**
     * Called to start request
     */
    fun start()

    /**
     * Called to stop request
     */
    fun stop()

    companion object {
        /**
         * @param config Collection of required parameters
         * necessary to initialize HttpRequest objects
         * @return Instance of HttpRequest derived class
         */
        @JvmStatic
        @Throws(
            MalformedURLException::class,
            MissingPublicKeyException::class,
            MissingTokenException::class,
            OutdatedFirmwareException::class
        )
        // The declared exceptions can only arise while the chosen request is being constructed, so
        // callers handle them here and not around start().
        fun create(config: HttpRequestConfig): HttpRequest {
            return when {
                // An empty token counts as no token, so only a non-empty token selects
                // TokenBasedHttpRequest.
                !config.token.isNullOrEmpty() -> TokenBasedHttpRequest(config)
                else -> EncryptedHttpRequest(config)
            }
        }
    }
}
