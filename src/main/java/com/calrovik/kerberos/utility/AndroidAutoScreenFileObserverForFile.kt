/*
 * Watches a file location for modify, create and delete events. When an event's path equals the
 * screen's filename, it reloads the screen's quick actions and redraws.
 */
package com.calrovik.kerberos.utility

import android.os.FileObserver

import kotlinx.serialization.InternalSerializationApi

import java.io.File

@OptIn(InternalSerializationApi::class)
class AndroidAutoScreenFileObserverForFile(
    file: File,
    private val screen: AndroidAutoScreen
) : FileObserver(
    file,
    MODIFY or CREATE or DELETE
) {
    override fun onEvent(event: Int, path: String?) {
        if (path == screen.filename) {
            screen.carActions = screen.loadQuickActions()
            screen.invalidate()
        }
    }
}
