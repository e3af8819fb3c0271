package com.calrovik.miniservercommunicator.transport

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO

/** A Ktor client on the CIO engine, configured by [configure]. */
public fun platformHttpClient(configure: HttpClientConfig<*>.() -> Unit = {}): HttpClient =
    HttpClient(CIO) { configure() }
