package com.calrovik.kerberos.moods

/** A mood the wheel can be switched to: a display [name] plus its [id]. */
data class Mood(val id: Int, val name: String)
