package com.calrovik.miniservercommunicator.model

/**
 * Features of the Miniserver protocol/firmware that auth/token code may want to branch on.
 *
 * @property availableSince the earliest firmware version that supports this feature
 */
enum class MiniserverFeature(val availableSince: FirmwareVersion) {
    /**
     * Entries are listed in ascending availableSince order. Versions are given with either two or
     * four parts, e.g. 10.2 versus 10.4.0.0.
     */
    WEBSOCKET_TOKEN_AUTH(FirmwareVersion(9, 0, 7, 25)),

    CHECK_TOKEN(FirmwareVersion(10, 0)),

    JWT_TOKENS(FirmwareVersion(10, 2)),

    SHA256_TOKEN_HASH(FirmwareVersion(10, 4, 0, 0)),

    /** Plaintext token authentication. */
    PLAINTEXT_TOKEN_AUTH(FirmwareVersion(11, 2)),

    /** TLS transport replaces command encryption. */
    TLS_REPLACES_COMMAND_ENCRYPTION(FirmwareVersion(11, 2, 10, 22)),

    AUTH_HASH(FirmwareVersion(12, 2)),

    TOKEN_HASH_REFRESH(FirmwareVersion(12, 2, 10, 6)),

    REMOTE_CONNECT_V2(FirmwareVersion(17, 0)),

    CONTROL_STATES(FirmwareVersion(17, 3, 10, 26)),

    /** MFA methods can be queried. */
    MFA_METHODS(FirmwareVersion(17, 3, 11, 18)),
}
