package com.calrovik.kerberos.utility

import android.os.Handler
import android.os.Looper

import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.calrovik.kerberos.R

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json

import java.io.File

/**
 * Lists the car actions that the page writes to [filename] in the files folder, reloads them when the file changes,
 * runs an action's command when it is pressed, and shows the states of gate actions.
 */
@OptIn(InternalSerializationApi::class)
class AndroidAutoScreen(carContext: CarContext) : Screen(carContext) {

    val filename = "carActions.json"
    private val folder = File(carContext.filesDir, "files")
    var carActions: List<ShortcutAction> = emptyList()
    private val commandHandler = AndroidAutoCommandHandler(carContext)
    private val stateWatcher = AndroidAutoStateWatcher(carContext, commandHandler)
    private val drivingState = AndroidAutoDrivingState(carContext)
    private val main = Handler(Looper.getMainLooper())
    // The folder may not exist yet: its parent is watched as well, for the folder's creation.
    private val observers = listOf(
        AndroidAutoScreenFileObserverForFile(folder, this),
        AndroidAutoScreenFileObserverForPath(this, carContext.filesDir.path)
    )

    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                carActions = loadQuickActions()
                observers.forEach { it.startWatching() }
                drivingState.start { invalidate() }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                observers.forEach { it.stopWatching() }
                drivingState.stop()
                stateWatcher.queue.clear()
                stateWatcher.unregisterForStates()
            }
        })
    }

    /** The actions of the file in sort order; none when the file is missing or unreadable. */
    fun loadQuickActions(): List<ShortcutAction> {
        val actions = try {
            json.decodeFromString(RawCarAction.serializer(), File(folder, filename).readText()).carActions
                .sortedWith(AndroidAutoScreenSortedByComparator<ShortcutAction>())
        } catch (e: Exception) {
            emptyList()
        }
        main.post { stateWatcher.registerForStates(actions) { invalidate() } }
        return actions
    }

    override fun onGetTemplate(): Template {
        val items = ItemList.Builder()
        carActions.forEach { action ->
            val row = Row.Builder().setTitle(action.name)
            val state = action.controlUUID?.let { stateWatcher.carActionsTextMap[it] }
            val text = state ?: action.subText
            if (text.isNotEmpty()) {
                row.addText(text)
            }
            row.setOnClickListener { run(action) }
            items.addItem(row.build())
        }
        return ListTemplate.Builder()
            .setTitle(carContext.getString(R.string.app_name))
            .setSingleList(items.build())
            .build()
    }

    private fun run(action: ShortcutAction) {
        commandHandler.sendCommand(action.command, action.msSerial) { success, _ ->
            main.post {
                CarToast.makeText(carContext, if (success) action.name else carContext.getString(R.string.car_gate_failed),
                    CarToast.LENGTH_SHORT).show()
            }
        }
        // A gate that was just moved is polled every few seconds until it rests.
        action.controlUUID?.takeIf { !action.controlType.isNullOrEmpty() }?.let { stateWatcher.shortenRequestTimeout(it) }
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
    }
}
