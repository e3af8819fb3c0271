/*
 * Tests the watch's shortcut list under Robolectric. A MiniserverStub plays the server with one
 * user, token and known control; the phone page stores the server's details and syncs shortcuts
 * through QuickActions. A WearActivity built afterwards shows them, with the Wear data layer
 * shadowed between the two. Sync, commands and answers arrive asynchronously, so each test waits
 * on conditions while idling the main looper. Taps only record started activities, so helpers take
 * the recorded intent and build that activity; commands are checked by what the stub received.
 */
package com.calrovik.kerberos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calrovik.kerberos.dimmer.DimmerActivity;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.ItemState;
import com.calrovik.kerberos.moods.MoodWheelActivity;
import com.calrovik.stubs.miniserver.MiniserverStub;
import com.calrovik.stubs.wear.ShadowWearable;
import com.calrovik.stubs.wear.WearNetwork;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The watch: shortcuts synced from the phone (QuickActions.setItems), run against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWearable.class)
public class WearActivityTest {
    private MiniserverStub stub;
    private Page phone;
    /**
     * Kept so tearDown can destroy the WearActivity that startWatch built.
     */
    private ActivityController<WearActivity> watch;

    @Before
    public void setUp() throws Exception {
        stub = new MiniserverStub();
        stub.passwords.put("admin", "secret");
        stub.tokens.put("admin", "t0ken");
        // Only light1 is a control the stub knows; fan9 in the second shortcut is not, which the
        // refused-command test relies on.
        stub.controls.add("light1");
        phone = Page.start();
        // With a token: phone and watch share this one app's "MiniserverInfoStore", and the watch stores what the phone sends it.
        JSONObject ms = new JSONObject().put("mac", stub.mac()).put("username", "admin").put("token", "t0ken")
                .put("publicKey", stub.publicKeyPem()).put("configVersion", "1")
                .put("localUrl", stub.address()).put("remoteUrl", stub.address());
        // The setup goes on only after the page shows the value exec returned followed by " OK",
        // waiting at most five seconds.
        phone.await(phone.exec("MiniserverInfoStore", "update", new JSONArray().put(ms).toString()) + " OK", 5000);
        // Two shortcuts give a list of four items, as the first test asserts.
        setItems(shortcut("s1", "Light", "light1"), shortcut("s2", "Fan", "fan9"));
    }

    @After
    public void tearDown() {
        if (watch != null) {
            watch.destroy();
        }
        stub.close();
    }

    private JSONObject shortcut(String uuid, String title, String control) throws Exception {
        // Each shortcut names the stub's mac as its server and carries one command switching the
        // given control on; e.g. "light1" gives "jdev/sps/io/light1/On".
        return new JSONObject().put("uuid", uuid).put("title", title).put("subtitle", "Kitchen • Lighting")
                .put("serialNumber", stub.mac()).put("url", "calrovik://ms?mac=" + stub.mac())
                .put("cmds", new JSONArray().put("jdev/sps/io/" + control + "/On"));
    }

    private void setItems(JSONObject... shortcuts) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject shortcut : shortcuts) {
            items.put(shortcut);
        }
        // The items array is wrapped in another array because the plug-in's arguments form a JSON
        // array whose first element is the list.
        phone.await(phone.exec("QuickActions", "setItems", new JSONArray().put(items).toString()) + " OK", 5000);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, idling the main looper each round so posted work
        // runs; past the deadline the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private WearActivity startWatch() throws Exception {
        return startWatch("s2");
    }

    private WearActivity startWatch(String last) throws Exception {
        // The watch is built only after the shortcuts stored in the "Calrovik_Shortcuts"
        // preferences contain the given uuid, so it reads the full list when created; the default
        // waits for s2, the last shortcut from setUp.
        await(() -> phone.activity.getSharedPreferences("Calrovik_Shortcuts", 0).getString("Calrovik_Shortcuts", "").contains(last));
        watch = Robolectric.buildActivity(WearActivity.class).setup();
        return watch.get();
    }

    private static RecyclerView list(WearActivity watch) {
        RecyclerView list = watch.findViewById(R.id.recycler_launcher_view);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        return list;
    }

    private static ShortcutsListAdapter tap(WearActivity watch, int position) throws Exception {
        RecyclerView list = list(watch);
        // The click only records a start of WearCmdActivity; building that activity from the
        // recorded intent is what runs the command.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Robolectric.buildActivity(WearCmdActivity.class, started(watch)).setup();
        return (ShortcutsListAdapter) list.getAdapter();
    }

    private static Intent started(WearActivity watch) throws Exception {
        await(() -> shadowOf(watch.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so successive calls return successive
        // starts.
        return shadowOf(watch.getApplication()).getNextStartedActivity();
    }

    private void awaitReceived(String command) throws Exception {
        // The check is a substring of everything the stub has received so far.
        await(() -> stub.received().toString().contains(command));
    }

    @Test
    public void listShowsSyncedShortcutsAndTapRunsTheCommand() throws Exception {
        WearActivity watch = startWatch();
        RecyclerView list = list(watch);
        // Two shortcuts give four items.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Light", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleTextView)).getText().toString());

        // Synchronise: the phone's answer (the same items) ends the cell's sending state, so the next tap runs.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShortcutsListAdapter adapter = (ShortcutsListAdapter) list.getAdapter();
        await(() -> adapter.getListItems().get(2).getState() == ItemState.DEFAULT);
        tap(watch, 0);
        await(() -> adapter.getListItems().get(0).getState() == ItemState.SUCCESS);
        assertTrue(stub.received().toString(), stub.received().toString().contains("jdev/sps/io/light1/On"));
    }

    @Test
    public void aSubtitleWithoutItsSeparatorStillLists() throws Exception {
        // The subtitle lacks the " • " separator and an msName is added; the title must still
        // appear in the first row.
        setItems(shortcut("s3", "Lamp", "light1").put("subtitle", "Kitchen").put("msName", "Home"));
        RecyclerView list = list(startWatch("s3"));
        assertEquals("Lamp", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void refusedCommandShowsItsErrorScreen() throws Exception {
        WearActivity watch = startWatch();
        // Row 1 is the Fan shortcut, whose control fan9 the stub does not know.
        tap(watch, 1);
        await(() -> watch.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) instanceof ErrorFragment);
        Fragment error = watch.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        assertTrue(stub.received().toString().contains("jdev/sps/io/fan9/On"));
        // The screen must show the message built for FunctionNotAvailable with code 404.
        assertEquals(new ErrorMessageFactory(watch).getMessage(ErrorKey.FunctionNotAvailable, null, 404, null),
                ((TextView) error.getView().findViewById(R.id.errorTextView)).getText().toString());

        // Okay must bring back the shortcuts list.
        error.getView().findViewById(R.id.okayButton).performClick();
        await(() -> watch.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) instanceof ShortcutsFragment);
    }

    @Test
    public void syncFromThePhoneRefreshesTheList() throws Exception {
        WearActivity watch = startWatch();
        // The phone answers the watch's opening synchronize first, so that answer cannot overtake the new items.
        List<String> carried = WearNetwork.of(watch).log;
        // Two "data /syncData" entries in the carried log mark the opening exchange as done before
        // new items are sent.
        await(() -> Collections.frequency(carried, "data /syncData") >= 2);
        setItems(shortcut("s1", "Light", "light1"), shortcut("s2", "Fan", "fan9"), shortcut("s3", "Blinds", "blind1"));
        // Three shortcuts give five items.
        await(() -> list(watch).getAdapter().getItemCount() == 5);
    }

    @Test
    public void dimmerAndMoodWheelSendTheirCommands() throws Exception {
        stub.controls.add("dim1");
        stub.controls.add("mood1");
        // A dimmer on dim1 from 0 to 100 in steps of 1, and a wheel on mood1 offering moods 1 and
        // 778, with 778 active.
        JSONObject dimmer = shortcut("s3", "Lamp", "dim1").put("wearDimmer", new JSONObject().put("min", 0).put("max", 100).put("step", 1).put("uuid", "dim1"));
        JSONObject moods = shortcut("s4", "Moods", "mood1").put("wearMoods", new JSONObject().put("uuid", "mood1")
                .put("moods", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Bright")).put(new JSONObject().put("id", 778).put("name", "Off")))
                .put("active", new JSONArray().put(778)));
        setItems(shortcut("s1", "Light", "light1"), dimmer, moods);
        WearActivity watch = startWatch("s4");
        // The phone answers the watch's synchronize (when its list opens) with the items the page synced.
        Shortcut before = ((ShortcutsListAdapter) list(watch).getAdapter()).getListItems().get(1);
        // Identity is compared: row 1 counts as updated once the list holds a new object there,
        // which the phone's answer brings.
        await(() -> ((ShortcutsListAdapter) list(watch).getAdapter()).getListItems().get(1) != before);
        assertTrue(((ShortcutsListAdapter) list(watch).getAdapter()).getListItems().get(1).getDimmerRange() != null);

        // A long click on the dimmer row records a start of DimmerActivity, which is then built
        // from that intent.
        list(watch).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        DimmerActivity dial = Robolectric.buildActivity(DimmerActivity.class, started(watch)).setup().get();
        dial.onPercentChanged(40, false);
        // A 40 percent change is expected as "jdev/sps/io/dim1/40", the value as the last segment.
        awaitReceived("jdev/sps/io/dim1/40");

        list(watch).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        MoodWheelActivity wheel = Robolectric.buildActivity(MoodWheelActivity.class, started(watch)).setup().get();
        wheel.onCentreTap(0);
        // A centre tap at index 0 picks the first mood, id 1, sent as "changeTo/1".
        awaitReceived("jdev/sps/io/mood1/changeTo/1");
    }
}
