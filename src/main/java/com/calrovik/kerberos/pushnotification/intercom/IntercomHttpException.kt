/*
 * Exception for a failed intercom image request, carrying URL, status and message.
 */
package com.calrovik.kerberos.pushnotification.intercom

class IntercomHttpException(val imageUrl: String, val statusCode: Int, val responseMessage: String) : Exception("HTTP status code: $statusCode. Image-URL: $imageUrl. Message: $responseMessage")
