/*
 * Polls gate state for the controls behind a list of shortcut actions and passes a map of readable
 * status texts to a callback. registerForStates must run first: it stores the actions and
 * callback, records the pollable UUIDs and starts a minute loop on the main looper. Every poll is
 * enqueued on a queue whose worker sends one getState command and turns the reply into text.
 * shortenRequestTimeout also puts a UUID on a faster loop, which drops it once the gate reports no
 * movement.
 */
package com.calrovik.kerberos.utility

import android.os.Handler
import android.os.Looper

import androidx.car.app.CarContext

import com.calrovik.kerberos.R

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json

@InternalSerializationApi
class AndroidAutoStateWatcher(private val context: CarContext, private val commandHandler: AndroidAutoCommandHandler) {

    /**
     * Keeps shortenRequestTimeout from posting the fast loop twice and tells everySecond whether
     * to re-post itself.
     */
    private var isSecondHandlerRunning: Boolean = false
    /**
     * Set by registerForStates; the queue worker reads it when a reply is handled.
     */
    private lateinit var updateCallback: (Map<String, String>) -> Unit
    /**
     * Holds the last status text per UUID; this live map itself is passed to the callback.
     */
    var carActionsTextMap = mutableMapOf<String, String>()
    /**
     * UUIDs on the fast loop; shortenRequestTimeout keeps it free of duplicates.
     */
    private val shortenTimeoutUuidMap = mutableListOf<String>()
    /**
     * UUIDs polled every minute, rebuilt on each registration from actions with both a UUID and a
     * control type.
     */
    private val allUuidMap = mutableListOf<String>()
    private var internalCarActions: List<ShortcutAction> = emptyList()

    private val minuteHandler = Handler(Looper.getMainLooper())
    private val secondHandler = Handler(Looper.getMainLooper())
    private var isInitialCall = true

    fun registerForStates(carActions: List<ShortcutAction>, callback: (Map<String, String>) -> Unit) {
        internalCarActions = carActions
        updateCallback = callback

        if (isInitialCall) {
            // post defers the first run until after this method returns, so allUuidMap is already
            // filled when the first poll happens.
            minuteHandler.post(everyMinute)
        }

        // Deduplicate by controlUUID to prevent sending multiple requests for same control
        val uniqueCarActions = internalCarActions.distinctBy { it.controlUUID }

        // Computed before allUuidMap is cleared. For example, if the previous registration had A
        // and B and the new actions are A and C, only C is selected here.
        val newUniqueCarActions = uniqueCarActions.filter { !allUuidMap.contains(it.controlUUID) }

        allUuidMap.clear()
        internalCarActions.forEach {
            if (!it.controlUUID.isNullOrEmpty() && !it.controlType.isNullOrEmpty()) {
                if (!allUuidMap.contains(it.controlUUID)) {
                    allUuidMap.add(it.controlUUID)
                }
            }
        }

        // Only send commands if this is not the initial registration
        // (on initial call, sendCommandEveryMinute will handle it)
        if (!isInitialCall) {
            // Newly added controls are queried at once instead of waiting up to a minute; a null
            // UUID is skipped by the let.
            newUniqueCarActions.forEach { action ->
                action.controlUUID?.let { queue.enqueue(it) }
            }
        }

        isInitialCall = false
    }

    fun shortenRequestTimeout(controlUuid: String) {
        if (!shortenTimeoutUuidMap.contains(controlUuid)) {
            shortenTimeoutUuidMap.add(controlUuid)
        }

        if (!isSecondHandlerRunning) {
            // The fast loop repeats every 5000 ms, not every second.
            secondHandler.post(everySecond)
            isSecondHandlerRunning = true
        }
    }

    /** Stops both polling loops; the screen calls it when the car session ends. */
    fun unregisterForStates() {
        minuteHandler.removeCallbacks(everyMinute)
        stopSecondHandler()
    }

    private fun stopSecondHandler() {
        secondHandler.removeCallbacks(everySecond)
        isSecondHandlerRunning = false
    }

    private val everyMinute = object : Runnable {
        override fun run() {
            sendCommandEveryMinute()
            // Re-posts itself every 60 * 1000 = 60000 ms until unregisterForStates.
            minuteHandler.postDelayed(this, 60 * 1000)
        }
    }

    private val everySecond = object : Runnable {
        override fun run() {
            sendCommandEverySecond()
            // Once stopSecondHandler has cleared the flag during this run, the runnable is not
            // posted again.
            if (isSecondHandlerRunning) {
                secondHandler.postDelayed(this, 5000)
            }
        }
    }

    /**
     * When no UUID is left, the loop stops itself instead of re-posting.
     */
    private fun sendCommandEverySecond() {
        if (shortenTimeoutUuidMap.isNotEmpty()) {
            // Enqueue all devices that we have shortened request timeout
            shortenTimeoutUuidMap.forEach { uuid ->
                queue.enqueue(uuid)
            }
        } else {
            // No more devices that we have shortened timeout, stop the handler
            stopSecondHandler()
        }
    }

    private fun sendCommandEveryMinute() {
        if (getInternalUuidList().isNotEmpty()) {
            // Enqueue all devices
            getInternalUuidList().forEach { uuid ->
                queue.enqueue(uuid)
            }
        }
    }

    private fun getInternalUuidList(): List<String> {
        return allUuidMap
    }

    /**
     * Every path must call onFinished: the finally block covers a throwing handler and the else
     * branch covers an unknown or incomplete action.
     */
    val queue = SerialCallbackQueue { uuid, onFinished ->
        val cmd = "jdev/sps/io/${uuid}/getState"
        // Only actions from the latest registration are found, so a UUID missing from them gets no
        // command.
        val action = internalCarActions.firstOrNull {
            it.controlUUID == uuid
        }
        println("$uuid: Sending state command!")
        if (action != null && !action.controlUUID.isNullOrEmpty() && !action.controlType.isNullOrEmpty()) {
            commandHandler.sendCommand(cmd, action.msSerial) { success, result ->
                try {
                    handleGateResponse(uuid, action.controlType, success, result, updateCallback)
                } finally {
                    onFinished()
                }
            }
        } else {
            onFinished()
        }
    }


    private fun handleGateResponse(
        uuid: String,
        controlType: String,
        success: Boolean,
        result: String,
        onUpdate: (Map<String, String>) -> Unit
    ) {
        // Direction wins over position. Direction 1 gives opening and -1 closing. Otherwise
        // position 0.0 means closed: direction 0 at 0.0 is closed, and at 0.4 it is opened.
        val desc = if (success) {
            try {
                val response = Json.decodeFromString<GateResponse>(GateResponse.serializer(), result)
                println("$uuid: $response")
                val direction = response.direction
                val position = response.position

                when {
                    direction == GarageMovement.UP.value -> context.getString(R.string.car_gate_opening)
                    direction == GarageMovement.DOWN.value -> context.getString(R.string.car_gate_closing)
                    position == 0.0 -> context.getString(R.string.car_gate_closed)
                    else -> context.getString(R.string.car_gate_opened)
                }.also {
                    // A stopped gate leaves the fast loop; removing the last such UUID stops it.
                    if (direction == GarageMovement.NOT_MOVING.value) {
                        shortenTimeoutUuidMap.remove(uuid)
                        if (shortenTimeoutUuidMap.isEmpty()) {
                            // No more devices that we have shortened timeout, stop the handler
                            stopSecondHandler()
                        }
                    }
                }
            } catch (e: Exception) {
                println(e)
                // A reply that fails to parse shows the same failure text as an unsuccessful
                // command.
                context.getString(R.string.car_gate_failed)
            }
        } else {
            context.getString(R.string.car_gate_failed)
        }

        // Only update if the value has changed
        if (carActionsTextMap[uuid] != desc) {
            carActionsTextMap[uuid] = desc
            onUpdate(carActionsTextMap)
        }
    }
}
