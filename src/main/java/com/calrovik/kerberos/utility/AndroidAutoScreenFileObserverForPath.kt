/*
 * Watches a path for modify, create and delete events. On every event, whatever its name, it
 * reloads the screen's quick actions and redraws.
 */
package com.calrovik.kerberos.utility

import android.os.FileObserver

import kotlinx.serialization.InternalSerializationApi

@OptIn(InternalSerializationApi::class)
class AndroidAutoScreenFileObserverForPath(
    private val screen: AndroidAutoScreen,
    path: String) : FileObserver(path, MODIFY or CREATE or DELETE) {
    override fun onEvent(event: Int, path: String?) {
        screen.carActions = screen.loadQuickActions()
        screen.invalidate()
    }
}
