package com.calrovik.kmpnfcplugin.logging

import kotlin.time.Clock

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Collects timestamped debug log lines in-process and exposes them as a [StateFlow].
 */
class LogCollector {
    private val _logs = MutableStateFlow<List<String>>(emptyList())
    val logs: StateFlow<List<String>> = _logs

    companion object {
        /** Process-wide shared collector. */
        val shared = LogCollector()
    }

    fun add(message: String) {
        val timestamp = currentTime()
        // A new list is assigned each time, so the StateFlow sees an unequal value and emits it.
        _logs.value = _logs.value + "[$timestamp] $message"
    }

    fun clear() { _logs.value = emptyList() }

    fun exportText(): String = _logs.value.joinToString("\n")

    private fun currentTime(): String {
        val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val time = now.time
        fun two(i: Int) = i.toString().padStart(2, '0')
        fun three(i: Int) = i.toString().padStart(3, '0')
        // Milliseconds are zero-padded to three digits, for example 7_500_000 ns gives "007" and a
        // line stamp like "09:05:03.007".
        return "${two(time.hour)}:${two(time.minute)}:${two(time.second)}." +
            three(time.nanosecond / 1_000_000)
    }
}
