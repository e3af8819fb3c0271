/*
 * Callback that receives the parsed shortcut array whenever the stored shortcuts change.
 */
package com.calrovik.kerberos;

import org.json.JSONArray;

public interface ShortcutsChangeListener {
    void shortcutsChanged(JSONArray shortcuts);
}
