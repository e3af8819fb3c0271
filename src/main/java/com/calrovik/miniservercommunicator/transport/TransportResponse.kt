/*
 * Carries a reply's status code, body, final URL and optional retry delay.
 */
package com.calrovik.miniservercommunicator.transport

import kotlin.time.Duration

data class TransportResponse(
  val statusCode: Int,
  val body: String,
  val finalUrl: String,
  val retryAfter: Duration? = null,
)
