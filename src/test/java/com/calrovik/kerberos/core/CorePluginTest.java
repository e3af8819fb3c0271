/*
 * Robolectric test of the core plugin's page actions and of its low-memory warning. Each action's
 * answer is checked against the values the test device gives, and an unknown action must answer
 * ERROR. A critical trim-memory callback on the application must then reach the WebView as a
 * window event.
 */
package com.calrovik.kerberos.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.webkit.WebView;

import com.calrovik.kerberos.MainActivity;
import com.calrovik.kerberos.Page;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CorePluginTest {

    @Test
    public void answersThePageAndWarnsOfLowMemory() throws Exception {
        Page page = Page.start();
        String hide = page.exec("CorePlugin", "hideSystemBars", "[true]");
        assertEquals(hide + " OK keep=false OK", page.await(hide, 2000));
        String notifications = page.exec("CorePlugin", "areNotificationsEnabled", "[]");
        assertEquals(notifications + " OK keep=false true", page.await(notifications, 2000));
        String padding = page.exec("CorePlugin", "getBottomSafeAreaPadding", "[]");
        // The expected padding of 0 and the en-US language are what the test environment yields.
        assertEquals(padding + " OK keep=false 0", page.await(padding, 2000));
        String language = page.exec("CorePlugin", "getAppLanguage", "[]");
        assertEquals(language + " OK keep=false en-US", page.await(language, 2000));
        // An action the plugin does not handle answers ERROR and names the action.
        String wrong = page.exec("CorePlugin", "showSystemBars", "[]");
        assertEquals(wrong + " ERROR keep=false Invalid action: showSystemBars", page.await(wrong, 2000));

        // The clock moves 31 seconds forward before the callback, and the script is only read
        // after page.idle() has run the main looper.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        page.activity.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        page.idle();
        String js = shadowOf((WebView) Page.webView((MainActivity) page.activity).getView()).getLastEvaluatedJavascript();
        // Level 15 is TRIM_MEMORY_RUNNING_CRITICAL, the value passed above, and source names the
        // callback that raised it.
        assertTrue(js, js.contains("fireWindowEvent('calrovik-core.memoryWarning', {\"source\":\"onTrimMemory\",\"level\":15})"));
    }
}
