package com.calrovik.kerberos.miniserverfinder;

import static org.junit.Assert.assertEquals;

import com.calrovik.kerberos.Page;
import com.calrovik.stubs.finder.DiscoveryStandIn;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSFinderTest {

    @Test
    public void findsTheServersBothWaysSkipsAMalformedAnswerAndStops() throws Exception {
        System.setProperty(MSFinder.DISCOVERY_ADDRESS_PROPERTY, "127.0.0.1");
        try (DiscoveryStandIn standIn = new DiscoveryStandIn()) {
            String home = standIn.add("Miniserver", "Home", "504F94A00001").address();
            String office = standIn.add("Miniserver", "Office", "504F94A00002").address();
            standIn.addFaulty("LoxLIVE:Broken", "HTTP/1.1 200 OK\r\nSERVER: Calrovik Miniserver Broken UPnP/1.0\r\n\r\n");
            Page page = Page.start();
            String id = page.exec("MSFinder", "startFinder", "[]");
            Set<String> found = new HashSet<>();
            // Four answers are awaited, one for each server and source; a set is used because they
            // can arrive in any order.
            for (int i = 0; i < 4; i++) {
                // The substring drops the call id and the space after it.
                found.add(page.await(id, 3000).substring(id.length() + 1));
            }
            assertEquals(Set.of(
                    "OK keep=true {\"" + home + "\":{\"name\":\"Home\",\"source\":\"multicast\"}}",
                    "OK keep=true {\"" + home + "\":{\"name\":\"Home\",\"source\":\"broadcast\"}}",
                    "OK keep=true {\"" + office + "\":{\"name\":\"Office\",\"source\":\"multicast\"}}",
                    "OK keep=true {\"" + office + "\":{\"name\":\"Office\",\"source\":\"broadcast\"}}"), found);
            Thread.sleep(300);
            String stop = page.exec("MSFinder", "stopFinder", "[]");
            // The malformed answers brought nothing: the next result closes the search.
            assertEquals(id + " OK keep=false true", page.await(id, 2000));
            assertEquals(stop + " OK keep=false OK", page.await(stop, 2000));
        } finally {
            // The property is cleared in finally so it does not carry over into later tests.
            System.clearProperty(MSFinder.DISCOVERY_ADDRESS_PROPERTY);
        }
    }
}
