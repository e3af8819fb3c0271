package com.calrovik.lxhttprequest

import com.calrovik.lxhttprequest.enums.HttpsStatus

/**
 * Helper class for holding all the required parameters
 * for [HttpRequest]. All properties are raw values provided
 * for [HttpRequest.create]
 *
 * @param serial miniserver's serial number
 * @param localUrl miniserver's localurl
 * @param remoteUrl miniserver's remoteurl
 * @param username miniserver's username
 * @param password miniserver's password
 * @param token authentication token
 * @param visuPassword miniserver's visupassword
 * @param command Http command
 * @param responseHandler object to handle the response
 * @param publicKey miniserver's publickey
 * @param configVersion miniserver's configversion
 * @param httpsStatus miniserver's https status
 */
data class HttpRequestConfig(
    val serial: String?,
    val localUrl: String?,
    val remoteUrl: String?,
    val username: String?,
    val password: String?,
    val token: String?,
    val visuPassword: String?,
    val command: String,
    val responseHandler: LxHttpResponseHandler,
    val publicKey: String?,
    val configVersion: String?,
    val httpsStatus: HttpsStatus?
)
