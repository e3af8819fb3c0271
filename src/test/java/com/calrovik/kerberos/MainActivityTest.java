/*
 * Robolectric checks of MainActivity's start-up and of the Cordova bridge that Page drives. The
 * first test checks the launch URL and the notification channels, and that the plugin manager can
 * resolve every feature declared in config.xml. The second test sends one call to a known plugin
 * and one to an unknown feature, and checks the status each comes back with.
 */
package com.calrovik.kerberos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.webkit.WebView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThePageAndThePlugins() throws Exception {
        Page page = Page.start();
        CordovaWebView appView = Page.webView((MainActivity) page.activity);
        // The page Cordova is expected to load at launch.
        assertEquals("https://localhost/index.html", shadowOf((WebView) appView.getView()).getLastLoadedUrl());
        XmlResourceParser config = page.activity.getResources().getXml(R.xml.config);
        int features = 0;
        // Walks all of config.xml, using each feature's name as the assertion message so that a
        // missing plugin is named in the failure.
        for (int event = config.next(); event != XmlPullParser.END_DOCUMENT; event = config.next()) {
            if (event == XmlPullParser.START_TAG && "feature".equals(config.getName())) {
                assertNotNull(config.getAttributeValue(null, "name"), appView.getPluginManager().getPlugin(config.getAttributeValue(null, "name")));
                features++;
            }
        }
        // Guards against passing when no feature was read at all.
        assertTrue(features > 0);
        // The application's three channels stand before any notification is posted.
        NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channels are expected to exist right after start-up.
        assertNotNull(manager.getNotificationChannel("default"));
        assertNotNull(manager.getNotificationChannel("doorbell"));
        assertNotNull(manager.getNotificationChannel("alarm"));
    }

    @Test
    public void pluginCallGoesThroughTheBridge() throws Exception {
        Page page = Page.start();
        String id = page.exec("MSFinder", "stopFinder", "[]");
        // A known plugin's call comes back with status OK and payload OK.
        assertEquals(id + " OK keep=false OK", page.await(id, 2000));
        String unknown = page.exec("NoSuchFeature", "x", "[]");
        // An unknown feature is answered by the bridge itself with CLASS_NOT_FOUND_EXCEPTION.
        assertEquals(unknown + " CLASS_NOT_FOUND_EXCEPTION keep=false Class not found", page.await(unknown, 2000));
    }
}
