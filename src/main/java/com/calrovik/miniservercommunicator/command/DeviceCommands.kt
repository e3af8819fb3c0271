/*
 * Declares network-device and structure-file commands as CommandSpec subclasses, each building its
 * path by calling PathBuilder segment methods in sequence. All four decode their responses as JSON
 * through ResponseCodecs.jsonValue, and only the structure-file command overrides the default
 * encryption requirement.
 */
package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.pipeline.EncryptionRequirement
import kotlinx.serialization.json.JsonElement

/** Network-device commands. */
public object DeviceCommands {
    /** Create network devices from a devices config. */
    public class CreateNetworkDevice(
        private val config: JsonElement,
    ) : CommandSpec<JsonElement>(name = "networkdevice/create", codec = ResponseCodecs.jsonValue) {
        /**
         * Permission and encryption fall back to the CommandSpec defaults, EMPTY and AUTO; the
         * whole config is passed as one raw JSON segment named "config".
         */
        override fun PathBuilder.buildPath() {
            literal("jdev/sps/networkdevice/create")
            rawJson("config", config)
        }
    }

    /** Fetch the structure file (`LoxAPP3.json`). Response encryption is forbidden. */
    public class GetStructureFile : CommandSpec<JsonElement>(
        name = "LoxAPP3.json",
        encryption = EncryptionRequirement.RESPONSE_FORBIDDEN,
        codec = ResponseCodecs.jsonValue,
    ) {
        /**
         * A single literal under data/ rather than jdev/, with no parameter segments.
         */
        override fun PathBuilder.buildPath() {
            literal("data/LoxAPP3.json")
        }
    }

    /** List network devices filtered by [type]. */
    public class ListNetworkDevices(
        private val type: String,
    ) : CommandSpec<JsonElement>(name = "networkdevice/list", codec = ResponseCodecs.jsonValue) {
        /**
         * Here the type segment sits between the prefix and the trailing list action, whereas
         * replace puts the action before its parameters.
         */
        override fun PathBuilder.buildPath() {
            literal("jdev/sps/networkdevice")
            text("type", type)
            literal("list")
        }
    }

    /** Replace a network device with a partial config. */
    public class ReplaceNetworkDevice(
        private val type: String,
        private val oldDeviceUuid: String,
        private val partialConfig: JsonElement,
    ) : CommandSpec<JsonElement>(name = "networkdevice/replace", codec = ResponseCodecs.jsonValue) {
        /**
         * Segments are added as type, old device UUID, then partial config.
         */
        override fun PathBuilder.buildPath() {
            literal("jdev/sps/networkdevice/replace")
            text("type", type)
            uuid("oldDeviceUuid", oldDeviceUuid)
            rawJson("partialConfig", partialConfig)
        }
    }
}
