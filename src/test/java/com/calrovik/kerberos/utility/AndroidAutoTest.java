/*
 * Drives the car screen end to end: a server is registered with the page, carActions.json is
 * written into the app's files folder, and a host connects to the AndroidAuto service to read the
 * list, press a row and watch the toast and the gate row's text. After the session ends, the
 * server's gate/getState requests are counted to show that polling stopped. A second test checks
 * that a missing file gives an empty list.
 */
package com.calrovik.kerberos.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.car.app.model.Row;

import com.calrovik.kerberos.Page;
import com.calrovik.stubs.carhost.CarHost;
import com.calrovik.stubs.miniserver.MiniserverStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car host lists the actions of the page's file, runs one on the server and shows a gate's state. */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoTest {

    @Test
    public void listsTheFilesActionsRunsOneAndShowsTheGatesState() throws Exception {
        try (MiniserverStub server = new MiniserverStub()) {
            server.controls.add("light");
            server.controls.add("gate");
            server.tokens.put("admin", "7b3f0c");
            server.states.put("gate", "{\"direction\":1,\"position\":0.5}");
            Page page = Page.start();
            // exec returns the call's id, and await returns that call's reply line, which holds "
            // OK " when the store accepted the server's details.
            String id = page.exec("MiniserverInfoStore", "update", new JSONArray().put(new JSONObject().put("mac", server.mac())
                .put("username", "admin").put("token", "7b3f0c").put("publicKey", server.publicKeyPem())
                .put("configVersion", server.version).put("localUrl", server.address())).toString());
            assertTrue(page.await(id, 5000).contains(" OK "));
            Context context = RuntimeEnvironment.getApplication();
            File folder = new File(context.getFilesDir(), "files");
            folder.mkdirs();
            // Gate is written first, but sortIdx comes from the id, so the screen's sort puts
            // Light (1) before Gate (2); the row order asserted below proves the sort, not the
            // file order.
            JSONArray actions = new JSONArray()
                .put(action("2", "Gate", "jdev/sps/io/gate/open", server.mac()).put("controlUUID", "gate").put("controlType", "Gate"))
                .put(action("1", "Light", "jdev/sps/io/light/on", server.mac()));
            Files.write(new File(folder, "carActions.json").toPath(),
                new JSONObject().put("carActions", actions).toString().getBytes(StandardCharsets.UTF_8));

            // The file must exist before the host connects, because the screen reads it when its
            // lifecycle is created.
            CarHost host = new CarHost(AndroidAuto.class);
            List<Row> rows = host.rows();
            assertEquals(2, rows.size());
            assertEquals("Light", rows.get(0).getTitle().toString());
            assertEquals("Gate", rows.get(1).getTitle().toString());
            host.press(rows.get(0));
            waitFor(page, () -> server.received().stream().anyMatch(line -> line.contains("jdev/sps/io/light/on")));
            waitFor(page, () -> host.toasts.contains("Light"));
            // The server's gate state, direction 1 at position 0.5, is expected to show as
            // "Opening" in place of the empty subText.
            waitFor(page, () -> row(host).equals("Opening"));

            // Once the car session ends, the gate is no longer polled.
            host.stop();
            Thread.sleep(500);
            long polls = server.received().stream().filter(line -> line.contains("gate/getState")).count();
            // Advancing the main looper's clock by three minutes runs any delayed posts, so a poll
            // still scheduled would add requests and break the equality below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            Thread.sleep(1000);
            assertEquals(polls, server.received().stream().filter(line -> line.contains("gate/getState")).count());
        }
    }

    @Test
    public void aMissingFileGivesAnEmptyList() throws Exception {
        // No file is written here, so reading it throws and loadQuickActions falls back to an
        // empty list.
        assertTrue(new CarHost(AndroidAuto.class).rows().isEmpty());
    }

    private static JSONObject action(String id, String name, String command, String serial) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("subText", "").put("command", command)
            .put("msSerial", serial).put("msName", "Home").put("sortIdx", Integer.parseInt(id));
    }

    /**
     * Returns "" when the gate row has no text yet or fetching the rows throws, so waitFor keeps
     * retrying instead of failing early.
     */
    private static String row(CarHost host) {
        try {
            Row gate = host.rows().get(1);
            return gate.getTexts().isEmpty() ? "" : gate.getTexts().get(0).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static void waitFor(Page page, BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15 seconds, idling the page every 20 ms so its queued work runs; the
        // final assertion fails if the condition never held.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            page.idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
