package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.pipeline.EncryptionRequirement

/**
 * A typed command. Implement by declaring the command segments and a typed result, then call
 * [CommandSpec.bind] to validate it and get the command to execute.
 */
public abstract class CommandSpec<R>(
    public val name: String,
    public val requiredPermission: PermissionSet = PermissionSet.EMPTY,
    public val encryption: EncryptionRequirement = EncryptionRequirement.AUTO,
    private val codec: ResponseCodec<R>,
) {
    /** Validates the path and returns the bound command to execute. */
    public fun bind(): BoundCommand<R> {
        // A fresh builder per call, so binding twice never carries segments over from an earlier
        // bind.
        val builder = PathBuilder(name)
        builder.buildPath()
        // Runs before render, so an invalid spec throws here and never yields a BoundCommand.
        builder.throwIfInvalid()
        return BoundCommand(builder.render(), requiredPermission, encryption, codec)
    }

    /** Append the command segments. */
    protected abstract fun PathBuilder.buildPath()
}
