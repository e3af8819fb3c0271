/*
 * A boolean gate on firmware versions: one static method walks dotted numbers in order and stops
 * at the first part that differs.
 */
package com.calrovik.lxhttprequest.utils;

/**
 * Compares firmware versions of the form "8.4.4.10" part by part as numbers; missing parts count
 * as 0.
 */
public final class VersionCompare {

    private VersionCompare() {
    }

    /** True when version is at least minimum. A missing or unreadable version is never. */
    public static boolean versionGreaterOrEqualTo(String version, String minimum) {
        if (version == null || version.isEmpty()) {
            return false;
        }
        String[] have = version.trim().split("\\.");
        String[] need = minimum.split("\\.");
        try {
            for (int i = 0; i < Math.max(have.length, need.length); i++) {
                int a = i < have.length ? Integer.parseInt(have[i]) : 0;
                int b = i < need.length ? Integer.parseInt(need[i]) : 0;
                if (a != b) {
                    return a > b;
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric part on either side, such as "8.4b", gives false.
            return false;
        }
        return true;
    }
}
