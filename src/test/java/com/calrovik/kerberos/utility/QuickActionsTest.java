/*
 * Tests the QuickActions plugin, which turns page items into launcher shortcuts. setItems takes
 * one argument, an array of items: a room link with only a URL, and a command item with cmds. The
 * test checks the command shortcut's label, target activity and data URI, then reads the items
 * back with getItems. It also covers an item whose subtitle has no separator, and an item with no
 * title, which is refused.
 */
package com.calrovik.kerberos.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.calrovik.kerberos.BackgroundCmdActivity;
import com.calrovik.kerberos.Page;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickActionsTest {

    @Test
    public void launcherShortcutsAreSetAndReadBack() throws Exception {
        Page page = Page.start();
        String items = "[[{\"uuid\":\"pos1\",\"title\":\"Kitchen\",\"url\":\"calrovik://ms/504F94A00001/room/kitchen\"},"
                + "{\"uuid\":\"cmd1\",\"title\":\"Light\",\"subtitle\":\"Kitchen • Lighting\",\"msName\":\"Home\",\"serialNumber\":\"504F94A00001\","
                + "\"cmds\":[\"on\",\"off\"],\"url\":\"calrovik://ms/504F94A00001?ctrl=1\"}]]";
        String set = page.exec("QuickActions", "setItems", items);
        assertEquals(set + " OK keep=false OK", page.await(set, 2000));
        List<ShortcutInfo> shortcuts = page.activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Worked label: title "Light", then subtitle "Kitchen • Lighting" split at the bullet,
        // with msName "Home" inserted after the first part. That gives "Light • Kitchen • Home •
        // Lighting".
        assertEquals("Light • Kitchen • Home • Lighting", shortcuts.get(1).getShortLabel().toString());
        assertEquals(BackgroundCmdActivity.class.getName(), shortcuts.get(1).getIntent().getComponent().getClassName());
        // Command shortcuts run in BackgroundCmdActivity. Their data keeps the item URL's path and
        // query under the command scheme and adds the cmds in order: cmd=on, then cmd2=off.
        assertEquals("loxonecmd://ms/504F94A00001?ctrl=1&cmd=on&cmd2=off", shortcuts.get(1).getIntent().getDataString());

        String get = page.exec("QuickActions", "getItems", "[]");
        String answer = page.await(get, 2000);
        // The payload after the reply prefix is the stored item array. Both items and the cmds
        // order survive the round trip.
        JSONArray read = new JSONArray(answer.substring((get + " OK keep=false ").length()));
        assertEquals(2, read.length());
        assertEquals("[\"on\",\"off\"]", read.getJSONObject(1).getJSONArray("cmds").toString());
        String available = page.exec("QuickActions", "isAvailable", "[]");
        assertEquals(available + " OK keep=false true", page.await(available, 2000));
        // A subtitle with no bullet, and no serialNumber, is still accepted.
        String roomOnly = page.exec("QuickActions", "setItems", "[[{\"uuid\":\"c2\",\"title\":\"Fan\",\"subtitle\":\"Kitchen\",\"msName\":\"Home\",\"cmds\":[\"on\"],\"url\":\"calrovik://ms/1\"}]]");
        assertEquals(roomOnly + " OK keep=false OK", page.await(roomOnly, 2000));
        // An item with no title fails with a JSON_EXCEPTION status instead of OK.
        String noTitle = page.exec("QuickActions", "setItems", "[[{\"uuid\":\"x\"}]]");
        assertTrue(page.await(noTitle, 2000).startsWith(noTitle + " JSON_EXCEPTION"));
    }
}
