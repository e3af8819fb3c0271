/*
 * Drives the watch's WearActivity for the session's watch lines. tap clicks a row of the shortcut
 * list and hands the activity the click starts back to the page as a start intent. turn acts on an
 * opened dimmer or mood activity and lets time pass until its status shows a send and then
 * changes. rows reads what the activity shows. Both tap and rows lay the list out first, because
 * view holders exist only after a layout.
 */
package com.calrovik.kerberos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calrovik.kerberos.dimmer.DimmerActivity;
import com.calrovik.kerberos.dimmer.DimmerDialView;
import com.calrovik.kerberos.moods.MoodWheelActivity;
import com.calrovik.kerberos.moods.MoodWheelView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The watch's screen for the start command's "watch" line: WearActivity (the started one, or one
 * started beside the phone's), its shortcut list, and a tap on a row, whose started activity
 * (WearCmdActivity, or DimmerActivity/MoodWheelActivity on a long tap) runs as the system would run it,
 * and the dial or the wheel of an opened DimmerActivity/MoodWheelActivity turned as the user does.
 */
final class WatchScreen {
    private final WearActivity activity;

    /**
     * When the page's activity is not a WearActivity, a new one is built, set up and passed
     * through page.keep, and the activity is taken from what keep returns.
     */
    WatchScreen(Page page) {
        activity = page.activity instanceof WearActivity ? (WearActivity) page.activity
                : page.keep(Robolectric.buildActivity(WearActivity.class).setup()).get();
    }

    /**
     * For a row the laid-out list does not hold, findViewHolderForAdapterPosition returns null and
     * the click throws.
     */
    String tap(Page page, int row, boolean longTap) throws InterruptedException {
        // What the app started before this tap (e.g. the phone's answer to an earlier one) runs first.
        page.idle();
        page.followStarted();
        RecyclerView list = list();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        if (longTap) {
            holder.itemView.performLongClick();
        } else {
            holder.itemView.performClick();
        }
        // Waits up to two seconds for the click to start something, idling the page meanwhile,
        // since the start may come from queued work.
        long end = System.currentTimeMillis() + 2000;
        while (shadowOf(activity.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            page.idle();
            Thread.sleep(10);
        }
        // getNextStartedActivity removes the recorded intent, so one start is never handed to the
        // page twice.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        return started == null ? "nothing started" : page.intent("start", started);
    }

    /** The user turns the opened dimmer's dial to a percentage, or the opened wheel to a mood, as a touch does; then it sends. */
    String turn(Page page, String what, int value) throws InterruptedException {
        // Any word other than "dial" selects the mood wheel.
        Class<? extends Activity> type = "dial".equals(what) ? DimmerActivity.class : MoodWheelActivity.class;
        Activity opened = page.running(type);
        if (opened == null) {
            return "no " + what + " open";
        }
        // The control is taken to be the first child of the activity's content view.
        View view = ((ViewGroup) opened.findViewById(android.R.id.content)).getChildAt(0);
        String turned;
        if (view instanceof DimmerDialView) {
            DimmerDialView dial = (DimmerDialView) view;
            dial.setPercent(value);
            // The listener receives the value read back from the view, and that same value is
            // printed.
            dial.getListener().onPercentChanged(dial.getPercent(), false);
            turned = "dial at " + dial.getPercent() + "%";
        } else {
            MoodWheelView wheel = (MoodWheelView) view;
            wheel.select(value);
            wheel.getListener().onSelectionChanged(wheel.getSelected());
            turned = "mood " + wheel.getMoods().get(wheel.getSelected()).getName();
        }
        // Time passes until the command went out (the wheel sends once it settles) and the answer came.
        String sending = opened.getString(R.string.command_sending);
        boolean sent = false;
        // Steps of 10 ms for up to five seconds: sent becomes true once the status shows the
        // sending text, and the loop ends when the status leaves it again.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !(sent && !sending.equals(status(view))); ) {
            Thread.sleep(10);
            page.pass(10);
            sent |= sending.equals(status(view));
        }
        // Without a send the result is "nothing sent"; otherwise it is the final status, or "sent"
        // when that status is empty.
        return "watch " + turned + ": " + (!sent ? "nothing sent" : status(view).isEmpty() ? "sent" : status(view));
    }

    private static String status(View view) {
        return view instanceof DimmerDialView ? ((DimmerDialView) view).getStatus() : ((MoodWheelView) view).getStatus();
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        rows.add("watch shows " + (shown == null ? "nothing" : shown.getClass().getSimpleName()));
        // The list is read only while the shortcuts fragment is shown; any other fragment is
        // reported by its class name alone.
        RecyclerView list = shown instanceof ShortcutsFragment ? list() : null;
        if (list != null) {
            for (Shortcut shortcut : ((ShortcutsListAdapter) list.getAdapter()).getListItems()) {
                rows.add("watch row: " + shortcut.getTitle() + " | " + shortcut.getState());
            }
        }
        return rows;
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.recycler_launcher_view);
        // A fixed 400 by 2000 layout makes the RecyclerView bind holders without a window; rows
        // past that height may get none.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        return list;
    }
}
