/*
 * Exercises the MiniserverCommunicatorPlugin actions through a Page, the way the web page calls
 * them, against a MiniserverStub that CloudDNS lookups are pointed at through a system property.
 * call() sends one action, checks the status of its final answer and returns that answer's
 * payload. The first test takes connection c1 through resolve, connect, password login, commands,
 * a forced re-login, token login, logout and close. The others check error codes and the
 * reachability watch, whose answers keep coming with keep=true until the watch ends.
 */
package com.calrovik.miniservercommunicator.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovik.kerberos.Page;
import com.calrovik.miniservercommunicator.resolution.CloudDnsClient;
import com.calrovik.stubs.miniserver.MiniserverStub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's calls to MiniserverCommunicatorPlugin against the Miniserver's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiniserverCommunicatorPluginTest {
    private static final String FEATURE = "MiniserverCommunicatorPlugin";
    private MiniserverStub stub;
    private Page page;

    @Before
    public void setUp() throws Exception {
        stub = new MiniserverStub();
        stub.passwords.put("admin", "secret");
        stub.controls.add("light1");
        // The setting that points CloudDNS at the stand-in.
        System.setProperty(CloudDnsClient.BASE_URL_PROPERTY, "http://" + stub.address());
        page = Page.start();
    }

    @After
    public void tearDown() {
        // Cleared so the CloudDNS address does not carry over to later tests in the same JVM.
        System.clearProperty(CloudDnsClient.BASE_URL_PROPERTY);
        stub.close();
    }

    private String call(String action, String args, String status) throws Exception {
        String id = page.exec(FEATURE, action, args);
        String line = page.await(id + " ", 20000);
        assertTrue(line, line.startsWith(id + " " + status + " keep=false"));
        return line.substring(line.indexOf("keep=false") + "keep=false".length()).trim();
    }

    /**
     * SHA-1 over the password, a colon and the stub's user salt, as 40 upper-case hex digits.
     * BigInteger(1, …) reads the digest as positive and %040X restores leading zeros, so a digest
     * starting 0x0a gives 0A… rather than A….
     */
    private String passwordHash(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((password + ":" + stub.userSalt).getBytes(StandardCharsets.UTF_8));
        return String.format("%040X", new BigInteger(1, digest));
    }

    @Test
    public void resolvesConnectsLogsInRunsCommandsAndLogsOut() throws Exception {
        String base = "http://" + stub.address();
        JSONObject resolved = new JSONObject(call("resolve", "[\"504F9410AA01\"]", "OK"));
        assertEquals("serialNumber", resolved.getString("locatorKind"));
        // The JSON text writes each / as \/, so the base URL is escaped the same way before the
        // search.
        assertTrue(resolved.getJSONArray("candidates").toString().contains(base.replace("/", "\\/")));

        JSONObject connected = new JSONObject(call("connect", "[\"c1\", [\"" + base + "\"]]", "OK"));
        assertEquals("504F9410AA01", connected.getJSONObject("capabilities").getString("serialNumber"));

        JSONObject session = new JSONObject(call("authenticateWithPassword",
                "[\"c1\", \"s1\", \"admin\", \"" + passwordHash("secret") + "\", 0, [\"app\"]]", "OK"));
        String token = session.getString("token");
        assertEquals(stub.tokens.get("admin"), token);
        assertTrue(session.getJSONArray("rights").toString().contains("APP"));

        assertEquals(200, new JSONObject(call("execute", "[\"s1\", \"jdev/sps/io/light1/on\"]", "OK")).getInt("code"));
        assertEquals(200, new JSONObject(call("execute", "[\"s1\", \"jdev/sps/io/light1/off\"]", "OK")).getInt("code"));
        // The stub's log shows the command carrying the session's token and user name as autht and
        // user parameters.
        assertTrue(stub.received().toString(), stub.received().contains("fenc jdev/sps/io/light1/off?autht=" + token + "&user=admin"));

        // A token the server no longer knows: the session logs in again once and the command goes through.
        stub.tokens.put("admin", "revoked");
        assertEquals(200, new JSONObject(call("execute", "[\"s1\", \"jdev/sps/io/light1/on\"]", "OK")).getInt("code"));
        // Neither the revoked value nor the first token remains, so the retry logged in again and
        // got a fresh token.
        assertFalse(stub.tokens.get("admin").equals("revoked") || stub.tokens.get("admin").equals(token));

        call("authenticateWithToken", "[\"c1\", \"s2\", \"admin\", \"" + stub.tokenHash(stub.tokens.get("admin")) + "\", [\"app\"]]", "OK");
        // An unknown control comes back as an OK result carrying code 404, not as an ERROR.
        assertEquals(404, new JSONObject(call("execute", "[\"s2\", \"jdev/sps/io/nothing/on\"]", "OK")).getInt("code"));

        call("logout", "[\"s2\"]", "OK");
        // The stub keys tokens by user, so logging out s2 also removes the token that s1 was
        // using.
        assertFalse(stub.tokens.containsKey("admin"));
        // After logout the plug-in no longer accepts s2, and the ERROR must name NOT_FOUND.
        assertTrue(call("execute", "[\"s2\", \"jdev/sps/io/light1/on\"]", "ERROR").contains("NOT_FOUND"));
        call("close", "[]", "OK");
    }

    @Test
    public void wrongPasswordLockedServerAndUnreachableAddressAnswerWithTheirErrors() throws Exception {
        String base = "http://" + stub.address();
        call("connect", "[\"c1\", [\"" + base + "\"]]", "OK");
        String refused = call("authenticateWithPassword",
                "[\"c1\", \"s1\", \"admin\", \"" + passwordHash("wrong") + "\", 0, [\"app\"]]", "ERROR");
        assertEquals("INVALID_CREDENTIALS", new JSONObject(refused).getString("code"));

        stub.locked = true;
        assertEquals("LOCKED", new JSONObject(call("connect", "[\"c2\", [\"" + base + "\"]]", "ERROR")).getString("code"));

        JSONObject unreachable = new JSONObject(call("connect", "[\"c3\", [\"http://127.0.0.1:1\"]]", "ERROR"));
        // The test expects nothing to listen on loopback port 1; this error's code is an exception
        // class name, unlike the codes above.
        assertEquals("NoCandidateReachableException", unreachable.getString("code"));
    }

    @Test
    public void watchesReachabilityUntilStopped() throws Exception {
        String id = page.exec(FEATURE, "watchReachability", "[\"w1\", [\"http://127.0.0.1:1\"]]");
        String first = page.await(id + " ", 10000);
        // The watch answers with keep=true, so its callback stays open, and its first report for
        // port 1 must say unreachable.
        assertTrue(first, first.startsWith(id + " OK keep=true") && first.contains("\"reachable\":false"));
        call("stopWatch", "[\"w1\"]", "OK");
        page.await(id + " OK keep=false", 5000);

        String found = page.exec(FEATURE, "watchReachability", "[\"w2\", [\"http://" + stub.address() + "\"]]");
        String reached = page.await(found + " ", 10000);
        assertTrue(reached, reached.contains("\"reachable\":true"));
        // w2 gets no stopWatch, yet a final keep=false answer is expected within 5 seconds of the
        // reachable report.
        page.await(found + " OK keep=false", 5000);
    }
}
