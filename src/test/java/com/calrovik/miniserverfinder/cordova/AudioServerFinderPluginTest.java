/*
 * Runs the AudioServerFinderPlugin search against a DiscoveryStandIn on loopback that answers for
 * several devices, one of them with a malformed answer. The first test expects exactly one found
 * event per AudioServer and none for the Miniserver or the malformed answer, followed by a
 * completed event that closes the callback. The second test ends two long searches early, one by
 * cancelSearch and one by stop, and checks how each one ends.
 */
package com.calrovik.miniserverfinder.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.kerberos.Page;
import com.calrovik.stubs.finder.DiscoveryStandIn;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioServerFinderPluginTest {
    private DiscoveryStandIn standIn;

    @Before
    public void servers() throws Exception {
        // Set before the DiscoveryStandIn is built and cleared only after it closes, so the
        // address holds for its whole life.
        System.setProperty("kerberos.discovery.address", "127.0.0.1");
        standIn = new DiscoveryStandIn();
    }

    @After
    public void close() {
        standIn.close();
        System.clearProperty("kerberos.discovery.address");
    }

    @Test
    public void findsTheAudioServersOnlySkipsAMalformedAnswerAndCompletes() throws Exception {
        String kitchen = standIn.add("AudioServer", "Kitchen", "504F94B00001").address();
        String garden = standIn.add("AudioServer", "Garden", "504F94B00002").address();
        standIn.add("Miniserver", "Home", "504F94A00001");
        standIn.addFaulty(null, "HTTP/1.1 200 OK\r\nSERVER: Calrovik AudioServer Broken UPnP/1.0\r\n\r\n");
        Page page = Page.start();
        String id = page.exec("AudioServerFinderPlugin", "search", "[\"s1\", 1500]");
        // Found events may come in either order, so they are compared as a set after the id and
        // its space are cut from each line.
        Set<String> found = new HashSet<>();
        found.add(page.await(id, 3000).substring(id.length() + 1));
        found.add(page.await(id, 3000).substring(id.length() + 1));
        assertEquals(Set.of(
                "OK keep=true {\"type\":\"found\",\"serial\":\"504F94B00001\",\"name\":\"Kitchen\",\"url\":\"http:\\/\\/" + kitchen + "\"}",
                "OK keep=true {\"type\":\"found\",\"serial\":\"504F94B00002\",\"name\":\"Garden\",\"url\":\"http:\\/\\/" + garden + "\"}"), found);
        // The third line must be completed with keep=false, which also shows that nothing else was
        // reported.
        assertEquals(id + " OK keep=false {\"type\":\"completed\"}", page.await(id, 3000));
    }

    @Test
    public void cancelSearchAndStopEndSearches() throws Exception {
        standIn.add("AudioServer", "Kitchen", "504F94B00001");
        Page page = Page.start();
        String cancelled = page.exec("AudioServerFinderPlugin", "search", "[\"a\", 10000]");
        assertTrue(page.await(cancelled, 3000).contains("\"name\":\"Kitchen\""));
        String cancel = page.exec("AudioServerFinderPlugin", "cancelSearch", "[\"a\"]");
        // A cancelled search ends with NO_RESULT, while the cancelSearch call gets its own OK
        // answer.
        assertEquals(cancelled + " NO_RESULT keep=false No result", page.await(cancelled, 2000));
        assertEquals(cancel + " OK keep=false OK", page.await(cancel, 2000));
        String stopped = page.exec("AudioServerFinderPlugin", "search", "[\"b\", 10000]");
        assertTrue(page.await(stopped, 3000).contains("\"name\":\"Kitchen\""));
        page.exec("AudioServerFinderPlugin", "stop", "[]");
        // stop ends the search with completed instead, as when a search runs out its time.
        assertEquals(stopped + " OK keep=false {\"type\":\"completed\"}", page.await(stopped, 2000));
    }
}
