/*
 * Immutable holder whose four fields are set once in the constructor. The bundle is kept by
 * reference, so later changes to that Bundle show through data.
 */
package com.calrovik.kerberos.pushnotification;

import android.os.Bundle;

/**
 * One posted type 10 notification of a miniserver's group: the serial it is grouped under, its
 * push bundle (for the summary's lines and tap), and the id and tag it was posted with.
 */
public final class GroupedNotification {
    public final String serial;
    public final Bundle data;
    public final int id;
    public final String tag;

    public GroupedNotification(String serial, Bundle data, int id, String tag) {
        this.serial = serial;
        this.data = data;
        this.id = id;
        this.tag = tag;
    }
}
