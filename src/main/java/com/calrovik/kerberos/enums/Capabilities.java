/*
 * Maps each capability constant to the lowercase string identifier that getValue returns, for
 * example "synchronize" for SYNC_CAPABILITY.
 */
package com.calrovik.kerberos.enums;

public enum Capabilities {
    EXECUTE_COMMAND_CAPABILITY("execute_command"),
    NEW_SHORTCUT_COMMAND("new_shortcut"),
    SYNC_CAPABILITY("synchronize");

    private final String value;

    Capabilities(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
