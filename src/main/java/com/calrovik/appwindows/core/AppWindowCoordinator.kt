/*
 * Tracks the app's windows in a map keyed by normalized window URL, and rewrites WindowStore with
 * each window's id and URL after every change. Windows in the reserved set have been promised a
 * slot, but their activity has not yet been admitted. Events for a window go to its page's
 * subscription, or wait in a queue until the page attaches. Page actions enter through request,
 * intents and notifications through route, and activities through admit (when they come up) and
 * windowGone (when they finish). The Callable classes below wrap single operations so that call()
 * can run them under the coordinator's lock, with a fallback result on failure.
 */
package com.calrovik.appwindows.core

import android.net.Uri
import android.util.Log
import com.calrovik.appwindows.android.AppWindowsAndroid
import java.util.concurrent.Callable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.put

/**
 * Keeps the windows of the app: which are known, reserved, open and visible, which page listens to each, and what
 * the page of a window asks (open, close, post, windows, tearOffStart). Every operation runs under its lock.
 */
class AppWindowCoordinator(
    @JvmField val setup: WindowSetup,
    @JvmField val registry: WindowRegistry,
    private val store: WindowStore,
    private val scheduler: ApplicationContext,
    private val serials: SerialSource,
    private val log: CoordinatorLog,
) {
    companion object {
        const val MAIN = WindowUrls.PREFIX + "main"
    }

    /**
     * When set, windowGone calls it, and CoordinatorHook then frees the window's slot in storage.
     */
    @JvmField var hook: CoordinatorHook? = null

    /**
     * Insertion order decides the order of the "windows" listing and of the saved file; every key
     * is a normalized window URL.
     */
    private val windows = LinkedHashMap<String, WindowInfo>()
    /**
     * A reserved id counts against the slot limit in canOpenWindows until admit removes it.
     */
    private val reserved = HashSet<String>()
    /**
     * One callback per window; a later attach replaces the earlier one.
     */
    private val subscribers = HashMap<String, SubscribeCallback>()
    /**
     * Events for a window whose page has not attached yet; attach flushes them in order, and
     * windowGone drops them.
     */
    private val pending = HashMap<String, MutableList<String>>()

    /** Runs a named operation; a failure is logged and gives the fallback. */
    @Synchronized
    fun call(name: String, fallback: Any?, task: Callable<*>): Any? = try {
        task.call()
    } catch (th: Throwable) {
        // Every Throwable, Errors included, is caught, so the caller always gets a value; for
        // example, an admit task that throws yields the caller's fallback instead of an exception.
        log.warn("$name failed", th)
        fallback
    }

    /** Runs a named operation for its effect. */
    fun dispatch(name: String, mode: DispatchMode, task: Callable<*>) {
        // The result is dropped, and a failure is only logged.
        call(name, null, task)
    }

    @Synchronized
    fun windowInfo(windowId: String): WindowInfo? = windows[windowId]

    /** Keeps the stored windows the registry still has a place for, and the given ones. */
    fun reconcile(ids: List<String>) {
        // A corrupt store file throws here; when this runs through call(), the fallback is
        // returned instead.
        val stored = store.load()
        // The map is rebuilt from scratch, so every window starts closed and not visible, and
        // stored windows missing from ids are dropped. The save below then rewrites the file
        // without them.
        windows.clear()
        for (id in ids.map(WindowUrls::normalize)) {
            windows[id] = WindowInfo(id, stored[id])
        }
        save()
    }

    fun windowIds(): List<String> = windows.keys.toList()

    fun isReserved(windowId: String): Boolean = windowId in reserved

    /**
     * For example, with 3 slots, main and w1 open and nothing reserved, 2 < 3 allows an open if
     * the registry also has a free extra slot; reserving w2 makes it 3 < 3, which refuses.
     */
    fun canOpenWindows(windowId: String): Boolean =
        windowId in windows && windows.values.count { it.isOpen } + reserved.size < setup.slots && registry.hasFreeSlot()

    fun foregroundTargetFor(windowId: String): String? =
        (windows[windowId]?.takeIf { it.isOpen } ?: windows[MAIN]?.takeIf { it.isOpen })?.id

    fun admit(request: AdmitRequest): AdmitResult {
        val known = windows[request.windowId]
        // A window slot started for a window the coordinator does not know (any more) is not a window.
        if (known == null && request.role == ActivityRole.SECONDARY) {
            return AdmitRefused(request.windowId, "unknown-window")
        }
        // Admission ends the reservation made by open or route.
        reserved.remove(request.windowId)
        // A primary activity for an unknown window creates its entry here, using the request's
        // location as the URL.
        val info = known ?: WindowInfo(request.windowId, request.location).also { windows[it.id] = it }
        info.isOpen = true
        info.environment = request.environment
        // A window that is admitted again keeps its earlier serial unless the request brings one;
        // only a window with neither gets a fresh UUID.
        info.serial = request.serial ?: info.serial ?: serials.next()
        if (request.location != null) info.url = request.location
        for (r in request.intentRequests) {
            // The page has usually not attached yet, so these events wait in pending.
            deliver(info.id, routeEvent(r))
        }
        save()
        // Only the other windows' pages are told, because broadcast skips the sender.
        broadcast(info.id, event("opened", info.id))
        // The serial was assigned just above, and only an ENTRY launch asks to come to the
        // foreground.
        return Admitted(info.serial!!, request.launchMode == LaunchMode.ENTRY)
    }

    fun environment(windowId: String, environment: WindowEnvironment) {
        // An unknown window is ignored; for a known one, the event is sent or queued like any
        // other.
        val info = windows[windowId] ?: return
        info.environment = environment
        deliver(windowId, buildJsonObject {
            put("type", "environment")
            put("smallestWidthDp", environment.smallestWidthDp)
            put("multiWindow", environment.multiWindow)
            put("minimal", environment.minimal)
        }.toString())
    }

    /** The page of a window subscribes: it gets what waited for it, then every later event. */
    fun attach(windowId: String, callback: SubscribeCallback) {
        subscribers[windowId] = callback
        // "subscribed" always comes first, then the queued events in the order they were
        // delivered; removing the queue keeps them from being sent twice.
        callback.send(event("subscribed", windowId))
        pending.remove(windowId)?.forEach(callback::send)
    }

    /** The page was reloaded: its subscription is gone with it. */
    fun pageReset(windowId: String) {
        // Later events for this window queue in pending until the reloaded page attaches again.
        subscribers.remove(windowId)
    }

    @Synchronized
    fun visible(windowId: String, visible: Boolean) {
        // An unknown window is ignored.
        windows[windowId]?.visible = visible
    }

    /** The window's activity finished: the window is forgotten (the main one only closed) and the others are told. */
    @Synchronized
    fun windowGone(windowId: String) {
        val info = windows[windowId] ?: return
        info.isOpen = false
        info.visible = false
        subscribers.remove(windowId)
        pending.remove(windowId)
        // Dropping a closed extra window frees its id for reuse by newWindowId.
        if (windowId != MAIN) windows.remove(windowId)
        hook?.windowGone(windowId)
        save()
        // The closed window's own subscription was removed above, so only the remaining pages get
        // "closed".
        broadcast(windowId, event("closed", windowId))
        // The listeners run later on the main thread, outside this lock.
        scheduler.post { AppWindowsAndroid.windowGoneListeners.forEach { it.accept(windowId) } }
    }

    /** An action of a window's page; the answer goes to reply. */
    @Synchronized
    fun request(windowId: String, action: String, args: String, reply: CallbackWrapper) {
        try {
            // A JSON value that is not an array counts as no arguments, and unparseable text
            // throws, which the catch below reports; first is null unless the first argument is a
            // JSON string.
            val list = Json.parseToJsonElement(args) as? JsonArray ?: JsonArray(emptyList())
            val first = JsonHelpers.stringOrNull(list.getOrNull(0))
            when (action) {
                "open", "tearOffStart" -> {
                    if (first == null) return reply.error(error("bad-arguments", "$action needs a URL"))
                    if (!canOpenWindows(windowId)) return reply.error(error("no-slot", "no window can be opened"))
                    // The new window is recorded with its URL and reserved before any activity
                    // exists, so canOpenWindows already counts it against the slot limit.
                    val id = newWindowId()
                    windows[id] = WindowInfo(id, first)
                    reserved += id
                    save()
                    // A tear-off is launched by its callback, where the pixel ratio is known.
                    if (action == "open") registry.start(id)
                    reply.success(buildJsonObject {
                        put("windowId", id)
                        // The optional third argument passes through to the reply, where
                        // TearOffCallback reads it as launch bounds.
                        JsonHelpers.objectOrNull(list.getOrNull(2))?.let { put("bounds", it) }
                    }.toString())
                }
                "close" -> {
                    val target = first?.let(WindowUrls::normalize) ?: windowId
                    if (windows[target]?.isOpen != true) return reply.error(error("not-open", target))
                    // This only posts the activity's finish; the window is forgotten later, when
                    // windowGone comes through the activity lifecycle.
                    registry.close(target)
                    reply.success(buildJsonObject { put("windowId", target) }.toString())
                }
                "post" -> {
                    val target = first?.let(WindowUrls::normalize)
                    // delivered is false for a missing or unknown target, and true even when the
                    // message only waits in the queue.
                    val delivered = target != null && deliver(target, buildJsonObject {
                        put("type", "message")
                        put("from", windowId)
                        // The payload is the second argument as given, or JSON null when it is
                        // absent.
                        put("data", list.getOrNull(1) ?: JsonNull)
                    }.toString())
                    reply.success(buildJsonObject { put("delivered", delivered) }.toString())
                }
                "windows" -> reply.success(buildJsonObject {
                    put("windows", buildJsonArray {
                        for (info in windows.values) add(buildJsonObject {
                            put("windowId", info.id)
                            put("url", info.url)
                            put("open", info.isOpen)
                            put("visible", info.visible)
                        })
                    })
                }.toString())
                else -> reply.error(error("unknown-action", action))
            }
        } catch (th: Throwable) {
            log.warn("$action of $windowId failed", th)
            // Failures reach the page as code "error", with the exception's text as the message.
            reply.error(error("error", th.toString()))
        }
    }

    /**
     * Sends an intent or notification to the window it names, else to the main window: a link that
     * names no window starts the app's launch activity with it, as the link itself would.
     */
    @Synchronized
    fun route(request: IntentRequest): RouteResult {
        val uri = request.uri ?: request.notificationUri
        // An explicit target wins; otherwise the URI's "window" query parameter is used, and a
        // parse failure counts as no name.
        val named = request.target ?: uri?.let { runCatching { Uri.parse(it).getQueryParameter("window") }.getOrNull() }
        val target = named?.let(WindowUrls::normalize)?.takeIf { it in windows }
        val event = routeEvent(request)
        return when {
            target == null && request.kind == RequestKind.INTENT -> {
                registry.startEntry(uri)
                EntryRoute(MAIN)
            }
            // Non-intent requests with no target go to the main window, and give NoRoute only when
            // the main window is unknown.
            target == null -> if (deliver(MAIN, event)) EntryRoute(MAIN) else NoRoute
            // The target was checked to be in the map above, and the lock keeps it there.
            windows[target]!!.isOpen -> {
                deliver(target, event)
                WindowRoute(target)
            }
            else -> {
                // The event is queued before the launch, so the new page receives it when it
                // attaches.
                deliver(target, event)
                reserved += target
                // An NFC intent is carried to the window by its caller.
                if (request.kind != RequestKind.NFC) registry.start(target)
                LaunchRoute(target)
            }
        }
    }

    private fun routeEvent(request: IntentRequest): String = buildJsonObject {
        // The type is the kind's name in lower case; for example, NOTIFICATION becomes
        // "notification".
        put("type", request.kind.name.lowercase())
        put("uri", request.uri ?: request.notificationUri)
    }.toString()

    /** To the window's page, or kept until it subscribes; false for a window nobody knows. */
    private fun deliver(windowId: String, event: String): Boolean {
        // A window that is known but not attached still gets true, since its event is queued.
        if (windowId !in windows) return false
        val subscriber = subscribers[windowId]
        if (subscriber != null) subscriber.send(event) else pending.getOrPut(windowId) { ArrayList() }.add(event)
        return true
    }

    private fun broadcast(from: String, event: String) {
        // Every subscriber except the sender receives the event.
        for ((id, subscriber) in subscribers) if (id != from) subscriber.send(event)
    }

    private fun newWindowId(): String =
        generateSequence(1) { it + 1 }.map { WindowUrls.normalize("w$it") }.first { it !in windows }

    /**
     * A window without a URL is saved with a JSON null value.
     */
    private fun save() = store.save(windows.values.associate { it.id to it.url })

    private fun event(type: String, windowId: String) = buildJsonObject {
        put("type", type)
        put("windowId", windowId)
    }.toString()

    private fun error(code: String, message: String) = buildJsonObject {
        put("code", code)
        put("message", message)
    }.toString()
}

enum class DispatchMode { DEFAULT }

class CoordinatorLog {
    @JvmField var tag = "AppWindowCoordinator"

    fun warn(message: String, th: Throwable) {
        Log.w(tag, message, th)
    }
}

/** A question about one window (kind: 1 canOpenWindows, 2 foregroundTargetFor, 5 pageReset, 10 isReserved). */
class CoordinatorQuery(private val coordinator: AppWindowCoordinator, private val windowId: String, private val kind: Byte) : Callable<Any?> {
    /**
     * An unknown kind throws, and call() turns that into the fallback; pageReset yields Unit.
     */
    override fun call(): Any? = when (kind.toInt()) {
        1 -> coordinator.canOpenWindows(windowId)
        2 -> coordinator.foregroundTargetFor(windowId)
        5 -> coordinator.pageReset(windowId)
        10 -> coordinator.isReserved(windowId)
        else -> throw IllegalArgumentException("query $kind")
    }
}

/** An operation with one argument (kind: 3 reconcile, 4 admit). */
class CoordinatorCall(private val coordinator: AppWindowCoordinator, private val argument: Any?, private val kind: Byte) : Callable<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun call(): Any? = when (kind.toInt()) {
        // An argument of the wrong type throws ClassCastException, which call() also turns into
        // the fallback.
        3 -> coordinator.reconcile(argument as List<String>)
        4 -> coordinator.admit(argument as AdmitRequest)
        else -> throw IllegalArgumentException("call $kind")
    }
}

/** An operation on one window with one argument (kind: 1 attach, 3 environment). */
class AttachTask(private val coordinator: AppWindowCoordinator, private val windowId: String, private val argument: Any, private val kind: Byte) : Callable<Any?> {
    override fun call(): Any? = when (kind.toInt()) {
        1 -> coordinator.attach(windowId, argument as SubscribeCallback)
        3 -> coordinator.environment(windowId, argument as WindowEnvironment)
        else -> throw IllegalArgumentException("task $kind")
    }
}

class WindowIdsQuery(private val coordinator: AppWindowCoordinator) : Callable<Any?> {
    override fun call(): Any? = coordinator.windowIds()
}

/** What the coordinator tells the Android side: a forgotten window frees its slot. */
class CoordinatorHook(private val registry: WindowRegistry) {
    /**
     * This removes the window's slot assignment, so the slot can host another window.
     */
    fun windowGone(windowId: String) = registry.release(windowId)
}
