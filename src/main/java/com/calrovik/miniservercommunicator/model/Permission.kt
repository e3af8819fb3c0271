package com.calrovik.miniservercommunicator.model

/**
 * Calrovik Miniserver Permission Bits.
 *
 *
 * Each permission is a bit flag in a permission mask.
 *
 * @property bitMask The bit value for this permission (e.g., 0x01, 0x02, 0x04, etc.).
 * @property label User-facing name for the permission.
 */
enum class Permission(val bitMask: Long, val label: String) {
    /** No permission. */
    NONE(0x00, "None"),

    /** Administrator. */
    ADMIN(0x00000001, "Admin"),

    /** Web access allowed. */
    WEB(0x00000002, "Web"),

    /** App access allowed. */
    APP(0x00000004, "App"),

    /** Configuration access allowed. */
    CONFIG(0x00000008, "Config"),

    /** FTP access allowed. */
    FTP(0x00000010, "FTP"),

    /** Edit User. */
    EDIT_USER(0x00000020, "Edit User"),

    /** Expert mode. */
    EXPERT_MODE(0x00000040, "Expert-mode"),

    /** Operating modes. */
    OP_MODES(0x00000080, "Op-Modes"),

    /** System websocket. */
    SYS_WS(0x00000100, "Sys-WS"),

    /**
     * Every entry except NONE holds one distinct bit, up to 0x00010000. Bits above that are shown
     * as unknown by PermissionSet.toLabelText, so a new entry needs the next free bit.
     */
    AD(0x00000200, "AD"),

    /** Adopt user interface. */
    ADOPT_UI(0x00000400, "Adopt-UI"),

    /** User management. */
    USER_MGMT(0x00000800, "User-Mgmt"),

    /** Device management. */
    DEVICE_MGMT(0x00001000, "Device-Mgmt"),

    /** Plugin management. */
    PLUGIN_MGMT(0x00002000, "Plugin-Mgmt"),

    /** Trust JWT authentication. */
    TRUST_JWT_AUTH(0x00004000, "Trust-JWT-Auth"),

    /** Trigger Update. */
    TRIGGER_UPDATE(0x00008000, "Trigger Update"),

    /** Trigger Backup. */
    TRIGGER_BACKUP(0x00010000, "Trigger Backup"),
}
