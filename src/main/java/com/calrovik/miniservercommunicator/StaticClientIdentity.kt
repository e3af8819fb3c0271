package com.calrovik.miniservercommunicator

/**
 * A [ClientIdentity] backed by two fixed strings.
 */
public class StaticClientIdentity(
    override val clientUuid: String,
    override val clientInfo: String,
) : ClientIdentity {
    /**
     * Both strings are printed in full, so any log of this identity shows them unmasked.
     */
    override fun toString(): String = "StaticClientIdentity(clientUuid=$clientUuid, clientInfo=$clientInfo)"
}
