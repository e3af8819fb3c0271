/*
 * Carries the result of a validated command: its rendered path together with the permission,
 * encryption requirement and response codec it was bound with.
 */
package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.pipeline.EncryptionRequirement

/** A fully-bound command, ready to execute. */
public class BoundCommand<R> internal constructor(
    public val path: String,
    public val requiredPermission: PermissionSet,
    public val encryption: EncryptionRequirement,
    internal val codec: ResponseCodec<R>,
) {
    /**
     * Derived from the rendered path on every read rather than stored.
     */
    internal val isSecondFactor: Boolean
        get() = MfaCommands.isSecondFactorPath(path)
}
