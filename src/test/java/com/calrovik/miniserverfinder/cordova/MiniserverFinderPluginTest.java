/*
 * Runs the same checks for MiniserverFinderPlugin, whose search also takes a list of methods. With
 * an empty list, broadcast or multicast, the search must find the Home Miniserver. Two Miniservers
 * must each be reported once, the malformed answer must be skipped, and completed must follow.
 * cancelSearch, stop and a rejected zero timeout end searches in three different ways.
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
public class MiniserverFinderPluginTest {
    private DiscoveryStandIn standIn;

    @Before
    public void servers() throws Exception {
        // The DiscoveryStandIn is built after the address property is set and is closed before the
        // property is cleared.
        System.setProperty("kerberos.discovery.address", "127.0.0.1");
        standIn = new DiscoveryStandIn();
    }

    @After
    public void close() {
        standIn.close();
        System.clearProperty("kerberos.discovery.address");
    }

    @Test
    public void findsTheServersSkipsAMalformedAnswerAndCompletes() throws Exception {
        String home = standIn.add("Miniserver", "Home", "504F94A00001").address();
        String office = standIn.add("Miniserver", "Office", "504F94A00002").address();
        // The faulty answer must produce no found event; only Home and Office are in the expected
        // set.
        standIn.addFaulty("LoxLIVE: Broken 127.0.0.1 XYZ", "HTTP/1.1 200 OK\r\nSERVER: Calrovik Miniserver Broken UPnP/1.0\r\n\r\n");
        Page page = Page.start();
        String id = page.exec("MiniserverFinderPlugin", "search", "[\"s1\", 1500, []]");
        Set<String> found = new HashSet<>();
        // The two found lines are compared as a set because their order is not fixed.
        found.add(page.await(id, 3000).substring(id.length() + 1));
        found.add(page.await(id, 3000).substring(id.length() + 1));
        assertEquals(Set.of(
                "OK keep=true {\"type\":\"found\",\"serial\":\"504F94A00001\",\"name\":\"Home\",\"url\":\"http:\\/\\/" + home + "\"}",
                "OK keep=true {\"type\":\"found\",\"serial\":\"504F94A00002\",\"name\":\"Office\",\"url\":\"http:\\/\\/" + office + "\"}"), found);
        assertEquals(id + " OK keep=false {\"type\":\"completed\"}", page.await(id, 3000));
    }

    @Test
    public void cancelSearchAndStopEndSearches() throws Exception {
        standIn.add("Miniserver", "Home", "504F94A00001");
        Page page = Page.start();
        String cancelled = page.exec("MiniserverFinderPlugin", "search", "[\"a\", 10000, [\"broadcast\"]]");
        assertTrue(page.await(cancelled, 3000).contains("\"name\":\"Home\""));
        String cancel = page.exec("MiniserverFinderPlugin", "cancelSearch", "[\"a\"]");
        // cancelSearch closes search a with NO_RESULT and answers its own call with OK.
        assertEquals(cancelled + " NO_RESULT keep=false No result", page.await(cancelled, 2000));
        assertEquals(cancel + " OK keep=false OK", page.await(cancel, 2000));
        String stopped = page.exec("MiniserverFinderPlugin", "search", "[\"b\", 10000, [\"multicast\"]]");
        assertTrue(page.await(stopped, 3000).contains("\"name\":\"Home\""));
        page.exec("MiniserverFinderPlugin", "stop", "[]");
        // stop closes search b with completed rather than NO_RESULT.
        assertEquals(stopped + " OK keep=false {\"type\":\"completed\"}", page.await(stopped, 2000));
        String rejected = page.exec("MiniserverFinderPlugin", "search", "[\"c\", 0, []]");
        // A timeout of 0 is refused at once with an ERROR naming timeoutMs and the value given.
        assertEquals(rejected + " ERROR keep=false timeoutMs must be at least 1, got: 0", page.await(rejected, 2000));
    }
}
