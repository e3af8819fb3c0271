package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.PermissionSet
import com.calrovik.miniservercommunicator.pipeline.EncryptionRequirement

/**
 * Escape-hatch spec for sending a command string verbatim. [command] is used as given after trimming —
 * no percent-encoding; only a blank command fails validation — so the caller owns its correctness. The
 * decoded value comes back as a raw [LLResponse].
 *
 * Use it for commands not yet in the catalog. Prefer a typed factory when one exists: it validates
 * parameters and percent-encodes user-provided text.
 */
class RawCommand(
    private val command: String,
    requiredPermission: PermissionSet = PermissionSet.EMPTY,
    encryption: EncryptionRequirement = EncryptionRequirement.AUTO,
) : CommandSpec<LLResponse>(
    name = "raw",
    requiredPermission = requiredPermission,
    encryption = encryption,
    codec = ResponseCodecs.envelope,
) {
    /**
     * raw is the only call, so the trimmed command is the entire rendered string: no literal
     * prefix, no leading slash and no query flags are added.
     */
    override fun PathBuilder.buildPath() = raw(command)
}
