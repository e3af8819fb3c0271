/*
 * Robolectric tests of BackgroundCmdActivity against a MiniserverStub. Each test gives the stub a
 * "light" control and admin credentials, stores the stub's entry the way the watch sync does,
 * starts the activity with a command URL and polls until one ShortcutResult is broadcast. Success
 * is checked against the lines the stub received, which show whether the token or the password
 * path was taken. Failures are checked by their ErrorKey and status code.
 */
package com.calrovik.kerberos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrovik.kerberos.broadcast.ShortcutMessage;
import com.calrovik.kerberos.broadcast.ShortcutResult;
import com.calrovik.kerberos.broadcast.ShortcutResultReceiver;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.StringKeys;
import com.calrovik.stubs.miniserver.MiniserverStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A command URL sent to BackgroundCmdActivity reaches the home server's stand-in; the result is broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCmdActivityTest {

    /**
     * Created fresh for each test with one control, a password and a token for admin, and closed
     * in tearDown.
     */
    private MiniserverStub server;
    /**
     * The PEM key written into the stored entry; the redirect test swaps in the target's key
     * before sending.
     */
    private String publicKey;
    /**
     * Filled by the receiver registered in setUp and polled by send; the copy-on-write list lets
     * send read it while results are being added.
     */
    private final List<ShortcutResult> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MiniserverStub();
        server.controls.add("light");
        server.passwords.put("admin", "secret");
        server.tokens.put("admin", "7b3f0c");
        publicKey = server.publicKeyPem();
        Context context = RuntimeEnvironment.getApplication();
        // Results arrive as local broadcasts on MESSAGE_RESULT's action; plain messages are
        // ignored.
        LocalBroadcastManager.getInstance(context).registerReceiver(new ShortcutResultReceiver() {
            @Override
            public void onResultReceived(ShortcutResult result) {
                results.add(result);
            }

            @Override
            public void onMessageReceived(ShortcutMessage message) {
            }
        }, new IntentFilter(StringKeys.MESSAGE_RESULT.getValue()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Stores the server's entry as the watch sync does, sends the command URL and waits for the result. */
    private ShortcutResult send(String mac, String password, String token, String query) throws Exception {
        // password or token may be null, which selects the login path: the token test passes only
        // a token, the others only a password.
        JSONObject entry = new JSONObject().put("mac", mac).put("username", "admin").put("password", password)
                .put("token", token).put("localUrl", server.address()).put("configVersion", server.version)
                .put("publicKey", publicKey);
        // Replaces the stored list with this single entry on every call.
        WatchMiniserverInfoStore.set(new JSONArray().put(entry), RuntimeEnvironment.getApplication());
        // The mac parameter selects the stored entry, and the query carries the URL-encoded
        // commands; for example, cmd=jdev%2Fsps%2Fio%2Flight%2FOn stands for jdev/sps/io/light/On.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("loxonecmd://ms?mac=" + mac + "&" + query))
                .putExtra(StringKeys.BROADCAST_UUID.getValue(), "shortcut-1");
        Page page = Page.start(BackgroundCmdActivity.class, intent);
        // Idling alone does not let the exchange with the stub finish, so the loop also sleeps 20
        // ms between idles, for at most 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            page.idle();
            Thread.sleep(20);
        }
        // Exactly one result is expected per command URL, even when it carries two commands.
        assertEquals(1, results.size());
        assertEquals("shortcut-1", results.get(0).getShortcutUuid());
        return results.get(0);
    }

    @Test
    public void tokenPathSendsTheFullyEncryptedCommand() throws Exception {
        // With only a token, the command must arrive as one "fenc" line carrying autht with 40
        // lowercase hex digits and the user.
        assertTrue(send(server.mac(), null, "7b3f0c", "cmd=jdev%2Fsps%2Fio%2Flight%2FOn") instanceof ShortcutResult.Success);
        // On failure the message prints everything the stub received.
        assertTrue(server.received().toString(), server.received().stream()
                .anyMatch(line -> line.matches("fenc jdev/sps/io/light/On\\?autht=[0-9a-f]{40}&user=admin")));
    }

    @Test
    public void passwordPathSendsBothEncryptedCommands() throws Exception {
        // With a password, cmd and cmd2 each arrive as their own "enc" line with a 40-hex-digit
        // auth value.
        assertTrue(send(server.mac(), "secret", null, "cmd=jdev%2Fsps%2Fio%2Flight%2FOn&cmd2=jdev%2Fsps%2Fio%2Flight%2FOff") instanceof ShortcutResult.Success);
        List<String> received = server.received();
        assertTrue(received.toString(), received.stream().anyMatch(line -> line.matches("enc jdev/sps/io/light/On\\?auth=[0-9a-f]{40}")));
        assertTrue(received.toString(), received.stream().anyMatch(line -> line.matches("enc jdev/sps/io/light/Off\\?auth=[0-9a-f]{40}")));
    }

    @Test
    public void anotherServersSerialIsReported() throws Exception {
        // The serial differs from the server's own, and the test expects MacNotAvailable for it.
        ShortcutResult.Error error = (ShortcutResult.Error) send("504F9410AA99", "secret", null, "cmd=jdev%2Fsps%2Fio%2Flight%2FOn");
        assertEquals(ErrorKey.MacNotAvailable, error.getErrorKey());
    }

    @Test
    public void refusedLoginIsReported() throws Exception {
        ShortcutResult.Error error = (ShortcutResult.Error) send(server.mac(), "wrong", null, "cmd=jdev%2Fsps%2Fio%2Flight%2FOn");
        assertEquals(ErrorKey.AuthenticationFailed, error.getErrorKey());
        // The refused login's status code 401 is carried on the error.
        assertEquals(Integer.valueOf(401), error.getStatusCode());
    }

    @Test
    public void redirectLeadsToTheServerItNames() throws Exception {
        try (MiniserverStub target = new MiniserverStub()) {
            target.controls.add("light");
            target.passwords.put("admin", "secret");
            // The first server only points to target, so the commands must reach target, which its
            // received lines show.
            server.redirectTo = target.address();
            // The stored entry must carry the key of the server that finally runs the commands.
            publicKey = target.publicKeyPem();
            assertTrue(send(server.mac(), "secret", null, "cmd=jdev%2Fsps%2Fio%2Flight%2FOn") instanceof ShortcutResult.Success);
            assertTrue(target.received().toString(), target.received().stream().anyMatch(line -> line.matches("enc jdev/sps/io/light/On\\?auth=[0-9a-f]{40}")));
        }
    }
}
