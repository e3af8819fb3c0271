@file:JvmName("AudioServerDiscovery")

package com.calrovik.miniserverfinder.shared

/** The product in an audio server's SSDP answer: `SERVER: Calrovik AudioServer <name> UPnP/…`. */
internal const val AUDIO_SERVER_PRODUCT = "AudioServer"

/**
 * A finder for Calrovik audio servers: the shared finder over the SSDP search and the UPnP
 * description, keeping the answers of audio servers. Audio servers are found by multicast only,
 * so the sources a search names are not used.
 */
public fun audioServerFinder(): CallbackMiniserverFinder =
    CallbackMiniserverFinder(
        MiniserverFinder { timeout, _ -> listOf(searchWithMulticast(timeout, AUDIO_SERVER_PRODUCT)) },
    )
