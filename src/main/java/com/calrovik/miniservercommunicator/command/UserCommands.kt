package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.model.Permission
import com.calrovik.miniservercommunicator.model.PermissionSet
import kotlinx.serialization.json.JsonElement

/**
 * User-management commands. They require [Permission.USER_MGMT], except the password update, which
 * requires [Permission.EDIT_USER].
 */
object UserCommands {

    /**
     * Add or edit a user record (`jdev/sps/addoredituser/<userConfig>`), the JSON percent-encoded.
     * Needs [Permission.USER_MGMT].
     */
    class AddOrEditUser(
        private val userConfig: JsonElement,
    ) : CommandSpec<JsonElement>(
        name = "addoredituser",
        requiredPermission = PermissionSet.of(Permission.USER_MGMT),
        codec = ResponseCodecs.jsonValue,
    ) {
        override fun PathBuilder.buildPath() {
            literal("jdev/sps/addoredituser")
            // Percent-encoding keeps the JSON's quotes, braces and any slashes inside this one
            // path segment.
            json("userConfig", userConfig)
        }
    }

    /** Delete a user by UUID (`jdev/sps/deleteuser/<userUuid>`). Needs [Permission.USER_MGMT]. */
    class DeleteUser(
        private val userUuid: String,
    ) : CommandSpec<Unit>(name = "deleteuser", requiredPermission = PermissionSet.of(Permission.USER_MGMT), codec = ResponseCodecs.none) {
        override fun PathBuilder.buildPath() {
            literal("jdev/sps/deleteuser")
            // A malformed UUID is recorded rather than thrown, so the error surfaces only when the
            // builder is validated.
            uuid("userUuid", userUuid)
        }
    }

    /** The full user list (`jdev/sps/getuserlist2`). Needs [Permission.USER_MGMT]. */
    class GetUserList :
        CommandSpec<JsonElement>(
            name = "getuserlist2",
            requiredPermission = PermissionSet.of(Permission.USER_MGMT),
            codec = ResponseCodecs.jsonValue,
        ) {
        override fun PathBuilder.buildPath() {
            literal("jdev/sps/getuserlist2")
        }
    }

    /**
     * Set a user's password (and optional security [score] 0–4) from a precomputed hex [passwordHash].
     * Needs [Permission.EDIT_USER].
     */
    class UpdateUserPassword(
        private val userUuid: String,
        private val passwordHash: String,
        private val score: Int? = null,
    ) : CommandSpec<JsonElement>(
        name = "updateuserpwdh",
        requiredPermission = PermissionSet.of(Permission.EDIT_USER),
        codec = ResponseCodecs.jsonValue,
    ) {
        override fun PathBuilder.buildPath() {
            literal("jdev/sps/updateuserpwdh")
            uuid("userUuid", userUuid)
            // No expectedBytes is passed, so a hex hash of any length is accepted here.
            hexString("passwordHash", passwordHash)
            score?.let { s ->
                // Security score 0–4; appended as an indexed segment `…/<hash>|<score>`.
                intInSuffix(s)
            }
        }

        /** Appends `|<score>` when in 0..4; otherwise records the out-of-range problem. */
        private fun PathBuilder.intInSuffix(score: Int) {
            // An in-range score attaches to the hash segment with no slash: hash ab12 with score 3
            // renders as …/ab12|3.
            if (score in 0..4) {
                rawSuffix("|$score")
                return
            }
            // This is only reached for an out-of-range score, so intIn always records "score must
            // be in 0..4, was <n>" and appends nothing.
            intIn("score", score, 0..4)
        }
    }
}
