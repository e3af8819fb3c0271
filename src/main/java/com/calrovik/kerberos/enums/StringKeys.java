/*
 * Pairs each constant with a fixed string key that getValue returns. The constants fall into
 * general, broadcast and error keys, and three are marked deprecated but keep their strings.
 */
package com.calrovik.kerberos.enums;

public enum StringKeys {
    //deprecated
    @Deprecated UP_TO_DATE("isUpToDate"),

    WAS_SYNC("wasSync"),
    SHORTCUTSKEY("Calrovik_Shortcuts"),
    IS_SHORTCUTFRAGMENT("is_shortcutfragment"),
    RESULT_NOSHORTCUTS("result_noshortcuts"),
    ERROR_MSG("error_msg"),
    @Deprecated MESSAGE_RESULT("message_result"),
    @Deprecated MESSAGE_DATA("message_data"),
    NO_SHORTCUTS_AVAILABLE("no_shortcuts_available"),

    /**
     * Broadcast keys use short bare strings with no prefix.
     */
    BROADCAST_SUCCESS("success"),
    BROADCAST_UUID("uuid"),
    BROADCAST_URI("uri"),

    ERROR_KEY("error_key"),
    ERROR_CODE("error_code"),
    ERROR_ADDITIONAL_INFO("error_additional_info");

    private final String value;

    StringKeys(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
