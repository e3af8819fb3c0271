package com.calrovik.kerberos.moods

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers the last mood chosen per (miniserver, wheel), timestamped so it can
 * be compared against the last successful sync.
 */
object LastMoods {
    private const val PREFS = "crown_moods_last"
    private const val KEY_SYNCED_AT = "syncedAt"

    /**
     * Records the time of a sync; a mood remembered below counts as newer only
     * if it was recorded after this.
     */
    @JvmStatic
    fun markSynced(context: Context) {
        prefs(context).edit().putLong(KEY_SYNCED_AT, System.currentTimeMillis()).apply()
    }

    @JvmStatic
    fun set(context: Context, mac: String, uuid: String, moodId: Int) {
        prefs(context).edit()
            .putInt(idKey(mac, uuid), moodId)
            .putLong(timeKey(mac, uuid), System.currentTimeMillis())
            .apply()
    }

    /**
     * The remembered mood id iff it was recorded after [markSynced]; null otherwise.
     */
    @JvmStatic
    fun newerThanSync(context: Context, mac: String, uuid: String): Int? {
        val prefs = prefs(context)
        // Checked first so the getInt default of 0 is never returned as a mood id.
        if (!prefs.contains(idKey(mac, uuid))) return null
        // Strictly later wins, so a mood set in the same millisecond as the sync is not newer;
        // with no sync recorded the baseline is 0 and any stored mood counts.
        return if (prefs.getLong(timeKey(mac, uuid), 0L) > prefs.getLong(KEY_SYNCED_AT, 0L)) {
            prefs.getInt(idKey(mac, uuid), 0)
        } else null
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun idKey(mac: String, uuid: String) = "$mac/$uuid/id"
    private fun timeKey(mac: String, uuid: String) = "$mac/$uuid/at"
}
