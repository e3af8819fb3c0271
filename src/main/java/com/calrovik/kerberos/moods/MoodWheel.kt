package com.calrovik.kerberos.moods

import org.json.JSONArray
import org.json.JSONObject

/**
 * A wearable mood wheel: the moods of the control identified by [uuid], with the
 * ids of the moods currently active. Moods are switched by sending
 * `jdev/sps/io/<uuid>/changeTo/<moodId>`.
 */
data class MoodWheel(
    val uuid: String,
    val moods: List<Mood>,
    /** Ids of the moods currently active. */
    val active: List<Int>,
    /** Optional state names for the active moods and the mood list. */
    val activeMoodsState: String? = null,
    val moodListState: String? = null,
) {
    /** Moods in carousel order: the ALL-OFF moods pinned to the front, the rest in original order. */
    val ordered: List<Mood>
        get() = moods.filter { it.id == ALL_OFF } + moods.filter { it.id != ALL_OFF }

    /**
     * Index in [ordered] of the first active mood that exists in the wheel, else 0.
     */
    val startIndex: Int
        get() {
            val activeId = active.firstOrNull { id -> ordered.any { it.id == id } }
            // Example: moods [51, 778, 52] with active [99, 52] order as [778, 51, 52]; 99 is
            // skipped, giving index 2.
            return if (activeId != null) ordered.indexOfFirst { it.id == activeId }.coerceAtLeast(0) else 0
        }

    companion object {
        /** Id of the "all off" mood. */
        const val ALL_OFF = 778

        const val JSON_KEY = "wearMoods"

        /** Parses a wheel; null when the uuid or the moods are missing. */
        @JvmStatic
        fun fromJson(json: JSONObject?): MoodWheel? {
            if (json == null) return null
            // optString returns empty for a missing key, so empty counts as missing.
            val uuid = json.optString("uuid").takeIf { it.isNotEmpty() } ?: return null
            val moodsJson = json.optJSONArray("moods") ?: return null
            // Non-object entries are dropped; a missing id reads as 0 and a missing name as empty.
            val moods = (0 until moodsJson.length()).mapNotNull { i ->
                moodsJson.optJSONObject(i)?.let { Mood(id = it.optInt("id"), name = it.optString("name")) }
            }
            // A list with no usable entries is rejected like a missing one.
            if (moods.isEmpty()) return null
            val activeJson = json.optJSONArray("active")
            // Non-numeric entries read as 0; no array means nothing is active.
            val active = if (activeJson != null) (0 until activeJson.length()).map { activeJson.optInt(it) } else emptyList()
            return MoodWheel(
                uuid = uuid,
                moods = moods,
                active = active,
                activeMoodsState = json.optString("activeMoodsState").takeIf { it.isNotEmpty() },
                moodListState = json.optString("moodListState").takeIf { it.isNotEmpty() },
            )
        }

        /** Centre-tap target: the ALL-OFF row's index when on, or the resume/initial on-target when off. */
        @JvmStatic
        fun centreTapTarget(moods: List<Mood>, selected: Int, lastOnId: Int?): Int? {
            // First ALL-OFF row; any duplicate ALL-OFF rows are never targeted.
            val allOnIndex = moods.indexOfFirst { it.id == ALL_OFF }
            // No ALL-OFF row or a single-mood wheel: the centre tap does not apply.
            if (allOnIndex < 0 || moods.size < 2) return null
            // On any non-ALL-OFF row -> centre-tap turns the wheel off: select ALL-OFF.
            if (moods.getOrNull(selected)?.id != ALL_OFF) return allOnIndex
            // On ALL-OFF -> resume the remembered on-mood, else the first non-ALL-OFF row.
            val remembered = moods.indexOfFirst { lastOnId != null && it.id == lastOnId && it.id != ALL_OFF }
            // Only when every row is ALL-OFF does this yield -1 rather than null.
            return if (remembered >= 0) remembered else moods.indexOfFirst { it.id != ALL_OFF }
        }

        /** Wraps [index] to `0 until size` (`%` keeps the dividend's sign), guarding `size <= 0`. */
        @JvmStatic
        fun wrap(index: Int, size: Int): Int = if (size <= 0) 0 else ((index % size) + size) % size

        /** Command to switch a mood wheel to the given mood. */
        @JvmStatic
        fun changeToCommand(uuid: String, moodId: Int): String = "jdev/sps/io/$uuid/changeTo/$moodId"

        /** Parse the `active` JSON array (e.g. `[778]`) into ids, or null on malformed input. */
        @JvmStatic
        fun parseActive(text: String): List<Int>? =
            runCatching { JSONArray(text).let { a -> (0 until a.length()).map { a.getInt(it) } } }.getOrNull()

        /**
         * Parse a mood list JSON (e.g. [{"id":51,"name":"planes"}, ...]) into moods
         * in their given order; null when the text is malformed or the list is empty.
         */
        @JvmStatic
        fun parseMoodList(text: String): List<Mood>? {
            val moods = runCatching {
                JSONArray(text).let { a ->
                    (0 until a.length()).map { i ->
                        val o = a.getJSONObject(i)
                        // Unlike fromJson, a non-object entry or a missing or non-integer id makes
                        // the whole parse return null.
                        Mood(id = o.getInt("id"), name = o.optString("name"))
                    }
                }
            }.getOrNull()
            // An empty but valid array also yields null, matching fromJson.
            return moods?.takeIf { it.isNotEmpty() }
        }
    }
}
