/*
 * Cordova glue for the window coordinator. CallbackWrapper sends one-shot answers to a page call,
 * and SubscribeCallback sends events that leave the page's callback open. TearOffCallback wraps
 * the answer to a tearOffStart: it launches the reserved window's slot activity at the page's
 * bounds, then answers the page itself. The rest are small helpers for threads, closing windows,
 * transitions and reading JSON arguments.
 */
package com.calrovik.appwindows.core

import android.app.Activity
import android.app.ActivityOptions
import android.graphics.Rect
import android.webkit.WebView
import java.util.concurrent.ThreadFactory
import kotlin.math.roundToInt
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult

/** An answer of the coordinator to the page's call. */
open class CallbackWrapper(@JvmField val callback: CallbackContext) {
    open fun success(json: String) = callback.sendPluginResult(PluginResult(PluginResult.Status.OK, json))

    open fun error(json: String) = callback.sendPluginResult(PluginResult(PluginResult.Status.ERROR, json))
}

/** The page's subscription: every event of its window, the callback kept. */
class SubscribeCallback(private val callback: CallbackContext) {
    fun send(json: String) {
        // Keeping the callback lets the same page callback receive every later event.
        callback.sendPluginResult(PluginResult(PluginResult.Status.OK, json).apply { keepCallback = true })
    }
}

/** The tear-off peer of a window's web view: while it is not disposed, its tear-offs start windows. */
class TearOffSession(
    @JvmField val webView: WebView,
    @JvmField val coordinator: AppWindowCoordinator,
    @JvmField val windowId: String,
) {
    /**
     * Volatile so the launch in TearOffCallback sees a dispose made on another thread.
     */
    @Volatile @JvmField var disposed = false

    fun dispose() {
        disposed = true
    }
}

/**
 * Starts the window the coordinator reserved for a tear-off, at the bounds the page gave in CSS pixels (times the
 * device pixel ratio), then answers the page.
 */
class TearOffCallback(
    private val devicePixelRatio: Double,
    private val emit: CallbackWrapper,
    private val session: TearOffSession,
    private val target: String?,
) : CallbackWrapper(emit.callback) {
    override fun success(json: String) {
        val reply = Json.parseToJsonElement(json).jsonObject
        // The open branch of the coordinator's request always puts windowId in its reply.
        val windowId = JsonHelpers.stringOrNull(reply["windowId"])!!
        // With newWindow true, this may claim a free slot in storage for the window.
        val intent = session.coordinator.registry.intentFor(windowId, true)
        // When the session is disposed or no slot intent exists, nothing is launched, but the page
        // is still answered.
        if (!session.disposed && intent != null) {
            val options = ActivityOptions.makeBasic()
            JsonHelpers.objectOrNull(reply["bounds"])?.let { b ->
                fun px(key: String) = ((JsonHelpers.doubleOrNull(b[key]) ?: 0.0) * devicePixelRatio).roundToInt()
                // The rectangle's right and bottom are the origin plus the width and height, all
                // in device pixels.
                options.setLaunchBounds(Rect(px("x"), px("y"), px("x") + px("width"), px("y") + px("height")))
            }
            session.webView.context.startActivity(intent, options.toBundle())
        }
        emit.success(buildJsonObject {
            put("windowId", windowId)
            put("target", target)
            put("devicePixelRatio", devicePixelRatio)
        }.toString())
    }

    override fun error(json: String) = emit.error(json)
}

/** The actions that run on the window's own serial thread, in order. */
object ThreadedActions {
    @JvmField
    val ACTIONS: Set<String> = setOf("post", "windows")
}

/** Closes a window on the main thread. */
class MainThreadTask(private val handle: WindowHandle) : Runnable {
    override fun run() = handle.finishAndRemoveTask()
}

class NamedThreadFactory(private val windowId: String) : ThreadFactory {
    override fun newThread(task: Runnable) = Thread(task, "AppWindows $windowId")
}

object TransitionHelper {
    /** No close animation (API 34 and later). */
    @JvmStatic
    fun disableTransition(activity: Activity) {
        activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
    }
}

object JsonHelpers {
    @JvmStatic
    fun stringOrNull(element: JsonElement?): String? = (element as? JsonPrimitive)?.takeIf { it.isString }?.content

    @JvmStatic
    fun objectOrNull(element: JsonElement?): JsonObject? = element as? JsonObject

    @JvmStatic
    fun doubleOrNull(element: JsonElement?): Double? = (element as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull
}
