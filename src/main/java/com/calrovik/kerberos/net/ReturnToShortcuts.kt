package com.calrovik.kerberos.net

import android.app.Activity
import android.content.Intent

import com.calrovik.kerberos.WearActivity

/**
 * "Return to Shortcuts" on the watch: bring the shortcut launcher (WearActivity) back to the
 * front, reordering an existing instance to the front of its task.
 */
object ReturnToShortcuts {
    @JvmStatic
    fun from(activity: Activity) {
        val intent = Intent(activity, WearActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
    }
}
