/*
 * Android side of the windows. AppStorage keeps which extra slot activity hosts which window in
 * shared preferences. WindowRegistry builds slot intents from that mapping and starts or finishes
 * activities on the main thread. WindowStore persists the coordinator's windows as a JSON file.
 * ActivityRegistry follows activity lifecycles and reports visibility and finished windows back to
 * the coordinator, which frees slots through CoordinatorHook.
 */
package com.calrovik.appwindows.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.calrovik.appwindows.android.AppWindowsAndroid
import com.calrovik.kerberos.MainActivity
import com.calrovik.kerberos.core.application.CalrovikApplication
import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** What AppWindowsAndroid.install put in place. */
class AppRuntime(
    @JvmField val application: CalrovikApplication,
    @JvmField val settings: AppSettings,
    @JvmField val coordinator: AppWindowCoordinator,
    @JvmField val windowRegistry: WindowRegistry,
    @JvmField val activityRegistry: ActivityRegistry,
)

/** Which extra window slot hosts which window, kept across process deaths (the slots' tasks outlive the process). */
class AppStorage(application: Application) {
    /**
     * Keys are window URLs, and values are indices into AppSettings.extraSlots.
     */
    private val prefs = application.getSharedPreferences("appWindowSlots", Context.MODE_PRIVATE)

    /**
     * Every value is written by put as an Int; the cast relies on that.
     */
    fun slots(): Map<String, Int> = prefs.all.mapValues { it.value as Int }

    fun put(windowId: String, slot: Int) = prefs.edit().putInt(windowId, slot).apply()

    fun remove(windowId: String) = prefs.edit().remove(windowId).apply()
}

/** The coordinator's windows (id and URL), in a JSON file in the given folder. */
class WindowStore(private val folder: File) {
    private val file = File(folder, "appwindows.json")

    /**
     * A missing file gives an empty map, and a JSON null value comes back as a null URL.
     */
    fun load(): Map<String, String?> = if (!file.exists()) emptyMap() else
        Json.parseToJsonElement(file.readText()).jsonObject.mapValues { it.value.jsonPrimitive.contentOrNull }

    fun save(windows: Map<String, String?>) {
        // The folder is created first, and each save replaces the whole file.
        folder.mkdirs()
        file.writeText(JsonObject(windows.mapValues { JsonPrimitive(it.value) }).toString())
    }
}

/** A fresh serial for a window's page. */
class SerialSource {
    fun next(): String = UUID.randomUUID().toString()
}

/** The application, and its main thread for what must run there. */
class ApplicationContext(application: Application) {
    private val handler = Handler(application.mainLooper)

    fun post(task: Runnable) {
        // The task runs later on the main looper, never inline.
        handler.post(task)
    }
}

object LaunchIntents {
    /** The app's launch activity, in a task of its own. */
    @JvmStatic
    fun defaultIntent(application: CalrovikApplication, settings: AppSettings): Intent =
        (application.packageManager.getLaunchIntentForPackage(application.packageName)
            ?: Intent(application, MainActivity::class.java)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

/** The windows' activities: which slot activity hosts which window, and starting and closing them. */
class WindowRegistry(
    private val application: CalrovikApplication,
    private val settings: AppSettings,
    private val activityRegistry: ActivityRegistry,
    @JvmField val storage: AppStorage,
    private val scheduler: ApplicationContext,
) {
    /** The activity that starts windows while a routing runs. */
    @JvmField var activity: Activity? = null
    @JvmField var coordinator: AppWindowCoordinator? = null

    fun windowIds(): List<String> = storage.slots().keys.toList()

    fun hasFreeSlot(): Boolean = freeSlot() != null

    /**
     * Reads preferences on every call; for example, with 3 slots and {w1: 0, w3: 2}, the result is
     * 1, and null when all slots are used.
     */
    private fun freeSlot(): Int? = settings.extraSlots.indices.firstOrNull { it !in storage.slots().values }

    /** The intent of the window's slot activity; newWindow gives the window a free slot when it has none. */
    fun intentFor(windowId: String, newWindow: Boolean): Intent? {
        // The main window lives in the launch activity, never in a slot.
        if (windowId == AppWindowCoordinator.MAIN) return null
        // An existing assignment is reused; otherwise a new window claims the lowest free slot and
        // records it at once, and without either the result is null.
        val slot = storage.slots()[windowId]
            ?: (if (newWindow) freeSlot()?.also { storage.put(windowId, it) } else null)
            ?: return null
        // The extra carries the short id that AppWindowActivity.windowId reads back; MULTIPLE_TASK
        // is added only when opening a new window.
        return Intent(application, settings.extraSlots[slot])
            .putExtra("lxWindowId", WindowUrls.shortId(windowId))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or if (newWindow) Intent.FLAG_ACTIVITY_MULTIPLE_TASK else 0)
    }

    fun start(windowId: String) {
        // Without an intent, nothing is started.
        post(intentFor(windowId, true) ?: return)
    }

    /** The app's launch activity (the main window) gets the link as a VIEW intent. */
    fun startEntry(uri: String?): Unit =
        post(LaunchIntents.defaultIntent(application, settings).setAction(Intent.ACTION_VIEW).setData(uri?.let(Uri::parse)))

    /** Started from the routing activity when one runs, else from the application. */
    private fun post(intent: Intent) {
        // The context is chosen when posting, not when the task runs.
        val from: Context = activity ?: application
        scheduler.post { from.startActivity(intent) }
    }

    fun close(windowId: String) {
        // Only a window with a recorded activity can be closed; otherwise nothing happens.
        val activity = activityRegistry.activityByWindowId[windowId] ?: return
        scheduler.post { activity.finishAndRemoveTask() }
    }

    fun release(windowId: String) = storage.remove(windowId)
}

/** Binds an admitted window to the slot its activity is, so the registry starts it there again. */
class WindowBinder(private val settings: AppSettings, private val registry: WindowRegistry) {
    fun bind(windowId: String, activity: Activity) {
        // Activities that are not extra slot classes, such as the main one, get no binding.
        val slot = settings.extraSlots.indexOf(activity.javaClass)
        if (slot >= 0) registry.storage.put(windowId, slot)
    }
}

/** Follows the admitted activities: visibility, environment, and their window's end when one finishes. */
class ActivityRegistry : Application.ActivityLifecycleCallbacks {
    @JvmField var coordinator: AppWindowCoordinator? = null
    @JvmField var windowBinder: WindowBinder? = null
    @JvmField val windowIdByActivity = HashMap<Activity, String>()
    @JvmField val activityByWindowId = HashMap<String, Activity>()

    override fun onActivityResumed(activity: Activity) {
        // Activities without a window entry are ignored by every callback here.
        val windowId = windowIdByActivity[activity] ?: return
        coordinator?.visible(windowId, true)
        AppWindowsAndroid.refreshEnvironment(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        windowIdByActivity[activity]?.let { coordinator?.visible(it, false) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        val windowId = windowIdByActivity.remove(activity) ?: return
        // The reverse entry is removed only if it still points at this activity, so a newer
        // activity for the same window keeps its entry.
        if (activityByWindowId[windowId] === activity) activityByWindowId.remove(windowId)
        // Recreated for a configuration change, the window stays.
        if (activity.isFinishing) {
            // windowGone runs under the coordinator's lock through call(), and a failure is only
            // logged.
            coordinator?.let { co -> co.dispatch("windowGone", DispatchMode.DEFAULT) { co.windowGone(windowId) } }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
