package com.calrovik.kerberos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The watch's screen for the start command's "watch" line: WearActivity (the started one, or one
 * started beside the phone's), its shortcut list, and a tap on a row, whose started activity
 * (WearCmdActivity, or DimmerActivity/MoodWheelActivity on a long tap) runs as the system would run it.
 */
final class WatchScreen {
    private final WearActivity activity;

    WatchScreen(Page page) {
        activity = page.activity instanceof WearActivity ? (WearActivity) page.activity
                : Robolectric.buildActivity(WearActivity.class).setup().get();
    }

    String tap(Page page, int row, boolean longTap) throws InterruptedException {
        RecyclerView list = list();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        if (longTap) {
            holder.itemView.performLongClick();
        } else {
            holder.itemView.performClick();
        }
        long end = System.currentTimeMillis() + 2000;
        while (shadowOf(activity.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        return started == null ? "nothing started" : page.intent("start", started);
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        rows.add("watch shows " + (shown == null ? "nothing" : shown.getClass().getSimpleName()));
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
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        return list;
    }
}
