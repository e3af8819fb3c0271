/*
 * Holds the data that one cell of the watch list needs. The static-cell constructor sets only
 * title, icon, state and view type. The synced constructor chains to it with DEFAULT state and
 * SHORTCUT view type, then fills in the command fields, which stay null for static cells. Only
 * state, dimmer range and mood wheel change after construction, through their setters.
 */
package com.calrovik.kerberos;

import android.content.Intent;
import android.graphics.drawable.Icon;

import com.calrovik.kerberos.dimmer.DimmerRange;
import com.calrovik.kerberos.enums.ItemState;
import com.calrovik.kerberos.enums.ViewType;
import com.calrovik.kerberos.moods.MoodWheel;

import org.json.JSONArray;

/**
 * One cell of the watch's shortcut list: a synced shortcut with its command intent, or one of the
 * static cells (synchronize, settings).
 */
public class Shortcut {

    /**
     * Title, icon and view type are final. The remaining fields other than state are set only by
     * the synced constructor or by a setter.
     */
    private final String title;
    private String uuid;
    private String subtitle;
    private JSONArray actions;
    private String serialNumber;
    private String msName;
    private String url;
    private final Icon icon;
    private Intent intent;
    /**
     * This is the only field set by both constructors that can change later, through setState.
     */
    private ItemState state;
    private final ViewType viewType;
    /**
     * Null until setDimmerRange or setMoodWheel is called, since neither constructor sets them.
     */
    private DimmerRange dimmerRange;
    private MoodWheel moodWheel;

    /**
     * A static cell (synchronize or settings).
     */
    public Shortcut(String title, Icon icon, ItemState state, ViewType viewType) {
        this.title = title;
        this.icon = icon;
        this.state = state;
        this.viewType = viewType;
    }

    /**
     * A synced shortcut.
     */
    public Shortcut(String title, String uuid, String subtitle, JSONArray actions, String serialNumber,
                    String msName, String url, Icon icon, Intent intent) {
        this(title, icon, ItemState.DEFAULT, ViewType.SHORTCUT);
        this.uuid = uuid;
        this.subtitle = subtitle;
        this.actions = actions;
        this.serialNumber = serialNumber;
        this.msName = msName;
        this.url = url;
        this.intent = intent;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Null for static cells, because their constructor does not set it.
     */
    public Intent getIntent() {
        return intent;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public ItemState getState() {
        return state;
    }

    public void setState(ItemState state) {
        this.state = state;
    }

    public DimmerRange getDimmerRange() {
        return dimmerRange;
    }

    public void setDimmerRange(DimmerRange dimmerRange) {
        this.dimmerRange = dimmerRange;
    }

    public MoodWheel getMoodWheel() {
        return moodWheel;
    }

    public void setMoodWheel(MoodWheel moodWheel) {
        this.moodWheel = moodWheel;
    }
}
