/*
 * Plain types shared by the coordinator, the registry and the Android side: activity roles and
 * launch modes, routing requests and results, admission requests and results, and per-window
 * state. SlotCounter derives how many windows may be open at once from the device profile.
 * WindowUrls turns bare ids into the normalized window URLs the coordinator keys on, and back into
 * short ids for intents.
 */
package com.calrovik.appwindows.core

import android.app.Activity
import java.util.Locale

/** How an activity hosts a window: the launcher's main window, or one of the extra window slots. */
enum class ActivityRole { PRIMARY, SECONDARY }

/** What a launch of a window is for (AppWindowsAndroid.launchModeFor decides it). */
enum class LaunchMode { OPEN, RESTORE, FIRST, ENTRY, LAUNCHER, SYSTEM_NEW }

/** Where a routing request comes from. */
enum class RequestKind { INTENT, COMMAND, NFC, NOTIFICATION }

/** A request to route: an intent's URI, or a notification's; target names the window when the sender knows it. */
class IntentRequest(
    @JvmField val uri: String?,
    @JvmField val notificationUri: String?,
    @JvmField val kind: RequestKind,
    @JvmField val target: String?,
)

/** Where the coordinator sent a routing request. */
sealed class RouteResult

/** Delivered to an open window. */
class WindowRoute(@JvmField val target: String) : RouteResult()

/** The window is known but not open: it is launched and gets the request when it comes up. */
class LaunchRoute(@JvmField val target: String) : RouteResult()

/** No window named: the main window takes it. */
class EntryRoute(@JvmField val target: String) : RouteResult()

/** Left to the system's own launch of the window. */
class SystemRoute(@JvmField val target: String) : RouteResult()

/** Nowhere to deliver. */
object NoRoute : RouteResult()

/** An activity asking to host its window. */
class AdmitRequest(
    @JvmField val windowId: String,
    @JvmField val role: ActivityRole,
    @JvmField val launchMode: LaunchMode,
    @JvmField val serial: String?,
    @JvmField val location: String?,
    @JvmField val intentRequests: List<IntentRequest>,
    @JvmField val environment: WindowEnvironment,
    @JvmField val taskId: String,
)

sealed class AdmitResult

/**
 * foreground is true only for ENTRY launches.
 */
class Admitted(@JvmField val serial: String, @JvmField val foreground: Boolean) : AdmitResult()

class AdmitRefused(@JvmField val windowId: String?, @JvmField val reason: String) : AdmitResult()

/** What the coordinator knows of one window. */
class WindowInfo(@JvmField val id: String, @JvmField var url: String?) {
    /**
     * Set by admit and cleared by windowGone.
     */
    var isOpen = false
    @JvmField var visible = false
    /**
     * Kept across re-admission unless the request brings its own serial.
     */
    @JvmField var serial: String? = null
    @JvmField var environment: WindowEnvironment? = null
}

class WindowEnvironment(
    @JvmField val smallestWidthDp: Int,
    @JvmField val multiWindow: Boolean,
    @JvmField val minimal: Boolean,
)

/** The app's own settings: the activity classes of the extra window slots, and the window policy ("auto", "off"). */
class AppSettings(@JvmField val extraSlots: List<Class<out Activity>>, @JvmField val windowPolicy: String)

class DeviceProfile(
    @JvmField val largeScreen: Boolean,
    @JvmField val windowPolicy: String,
    @JvmField val lowRam: Boolean,
    @JvmField val memoryMiB: Int,
    @JvmField val sdk: Int,
)

/** How many windows (the main one included) may be open at once. */
class WindowSetup(@JvmField val deviceProfile: DeviceProfile, @JvmField val slots: Int)

object SlotCounter {
    /** One window when the policy is off or the device is small on memory; a memory size of 0 is unknown. */
    @JvmStatic
    fun slotsFor(profile: DeviceProfile): Int = when {
        // Low memory is checked before screen size, so a large screen with 1536 MiB gets 2.
        profile.windowPolicy == "off" || profile.lowRam -> 1
        profile.memoryMiB in 1 until 2048 -> 2
        // For example, a large screen with memoryMiB 0 (unknown) gets 6, while a small screen with
        // 4096 MiB gets 3.
        profile.largeScreen -> 6
        else -> 3
    }
}

object WindowUrls {
    const val PREFIX = "lxwindow://w/"

    /** A bare id becomes a window URL; the URL is trimmed and lower-cased, without a trailing slash. */
    @JvmStatic
    fun normalize(id: String): String {
        // Strings that already contain a scheme are kept as given, so normalizing a normalized URL
        // returns it unchanged.
        val url = if ("://" in id) id else PREFIX + id
        return url.trim().trimEnd('/').lowercase(Locale.ROOT)
    }

    /** The id an activity's intent carries for a window URL. */
    @JvmStatic
    fun shortId(windowId: String): String = windowId.removePrefix(PREFIX)
}

/** An activity that hosts an app window. */
interface WindowOwner {
    fun windowId(): String?
    fun activityRole(): ActivityRole
}

/** What closes a window: its activity leaves, with its task. */
interface WindowHandle {
    fun finishAndRemoveTask()
}
