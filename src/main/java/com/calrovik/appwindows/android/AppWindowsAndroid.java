/*
 * Builds the multi-window runtime once, in install, and publishes it through the volatile static
 * runtime field. Every other entry point copies that field into a local and checks it for null
 * before doing anything. admitActivity reads the launch intent with intentRequestsFor, picks a
 * LaunchMode with launchModeFor and asks the coordinator to admit the window. On success it
 * records the activity and window id in the ActivityRegistry maps, which canOpenWindows and
 * refreshEnvironment later look up, so they return nothing useful for an activity until it has
 * been admitted. routeIntent and routeNotification send IntentRequests to coordinator.route and
 * turn the RouteResult into a window id through targetWindowOf.
 */
package com.calrovik.appwindows.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.calrovik.kerberos.MainActivity;
import com.calrovik.kerberos.core.application.CalrovikApplication;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import com.calrovik.appwindows.core.AdmitRefused;
import com.calrovik.appwindows.core.AdmitRequest;
import com.calrovik.appwindows.core.AdmitResult;
import com.calrovik.appwindows.core.Admitted;
import com.calrovik.appwindows.core.ActivityRegistry;
import com.calrovik.appwindows.core.ActivityRole;
import com.calrovik.appwindows.core.AppRuntime;
import com.calrovik.appwindows.core.AppStorage;
import com.calrovik.appwindows.core.SerialSource;
import com.calrovik.appwindows.core.WindowStore;
import com.calrovik.appwindows.core.AppWindowCoordinator;
import com.calrovik.appwindows.core.ApplicationContext;
import com.calrovik.appwindows.core.AttachTask;
import com.calrovik.appwindows.core.CoordinatorCall;
import com.calrovik.appwindows.core.CoordinatorHook;
import com.calrovik.appwindows.core.CoordinatorLog;
import com.calrovik.appwindows.core.CoordinatorQuery;
import com.calrovik.appwindows.core.DeviceProfile;
import com.calrovik.appwindows.core.DispatchMode;
import com.calrovik.appwindows.core.EntryRoute;
import com.calrovik.appwindows.core.IntentRequest;
import com.calrovik.appwindows.core.LaunchIntents;
import com.calrovik.appwindows.core.LaunchMode;
import com.calrovik.appwindows.core.LaunchRoute;
import com.calrovik.appwindows.core.NoRoute;
import com.calrovik.appwindows.core.RequestKind;
import com.calrovik.appwindows.core.RouteResult;
import com.calrovik.appwindows.core.SlotCounter;
import com.calrovik.appwindows.core.SystemRoute;
import com.calrovik.appwindows.core.WindowBinder;
import com.calrovik.appwindows.core.WindowEnvironment;
import com.calrovik.appwindows.core.WindowIdsQuery;
import com.calrovik.appwindows.core.WindowInfo;
import com.calrovik.appwindows.core.WindowOwner;
import com.calrovik.appwindows.core.WindowRegistry;
import com.calrovik.appwindows.core.WindowRoute;
import com.calrovik.appwindows.core.WindowSetup;
import com.calrovik.appwindows.core.WindowUrls;
import com.calrovik.appwindows.core.AppSettings;

/**
 * Sets up the multi-window runtime in the main process and offers the entry points the rest of the app calls.
 *
 * Until [install] runs, or when this process is not the app's main one, the entry points give neutral answers (null,
 * false or 0) and the app runs single-window.
 *
 * The entry points catch their own failures: if the multi-window layer cannot work, it must stop there, never take the
 * activity it sits behind down with it.
 */
public final class AppWindowsAndroid {

  /** The one runtime this process keeps, or null while nothing is installed. */
  public static volatile AppRuntime runtime;

  /**
   * Singleton instance whose monitor install locks, so two concurrent installs cannot both build a
   * runtime.
   */
  public static final AppWindowsAndroid INSTANCE = new AppWindowsAndroid();

  /**
   * Copy-on-write list, so adding or removing a listener while another thread iterates the list
   * never throws a concurrent-modification error.
   */
  public static final java.util.concurrent.CopyOnWriteArrayList<java.util.function.Consumer<String>> windowGoneListeners =
      new java.util.concurrent.CopyOnWriteArrayList<>();

  /**
   * Lower-case URI schemes that intentRequestsFor accepts; they are compared with the lower-cased
   * output of schemeOf, so entries must stay lower-case to match.
   */
  public static final Set<String> appSchemes = SetsKt.setOf(new String[]{"calrovik",
                                                                     "lxkerberos",
                                                                     "loxonecmd"});

  /**
   * Intent actions that routeIntent treats as NFC, which makes it forward the intent to a window's
   * activity instead of only routing it.
   */
  public static final Set<String> nfcActions = SetsKt.setOf(new String[]{"android.nfc.action.NDEF_DISCOVERED",
                                                                     "android.nfc.action.TAG_DISCOVERED",
                                                                     "android.nfc.action.TECH_DISCOVERED"});

  public static void addWindowGoneListener(java.util.function.Consumer<String> listener) {
    // addIfAbsent keeps each listener at most once, so registering the same consumer twice does
    // not make it fire twice.
    windowGoneListeners.addIfAbsent(listener);
    }

  /**
   * Build the runtime over what the application holds open and put it in place. Only the app's main process installs it.
   *
   * A failure leaves the process on its uncoordinated path: the coordinator is lost wholesale, never half-present.
   */
  public static void install(
      final CalrovikApplication application,
      final AppSettings settings) {
    // The null check sits inside the lock, so a second or concurrent call finds runtime already
    // set and does nothing.
    synchronized (INSTANCE) {
      if ((runtime == null)) {
        try {
          final String current = Application.getProcessName();
          // A null process name is not treated as a foreign process, so setup still goes ahead
          // when the name cannot be read.
          if (current != null
              && !Intrinsics.areEqual(current,
                                      application.getPackageName())) {
            Log.i("AppWindows", "not the main process: app windows stay off here");
          } else {
            final ApplicationContext scheduler = new ApplicationContext(application);
            final ActivityRegistry activityRegistry = new ActivityRegistry();
            final AppStorage appStorage = new AppStorage(application);
            // The registries are built before the coordinator and receive it afterwards through
            // their coordinator fields, because the coordinator itself needs the window registry
            // in its constructor.
            final WindowRegistry windowRegistry = new WindowRegistry(application, settings, activityRegistry, appStorage, scheduler);
            final Object companion = AppWindowCoordinator.Companion;
            final WindowSetup windowSetup = buildWindowSetup(application, settings);
            final WindowStore storage = new WindowStore(new File(application.getFilesDir(), "files"));
            final SerialSource coordinatorStorage = new SerialSource();
            final CoordinatorLog log = new CoordinatorLog();
            log.tag = "AppWindows";
            final AppWindowCoordinator coordinator = new AppWindowCoordinator(windowSetup, windowRegistry, storage, scheduler, coordinatorStorage, log);
            // These back-references must be set before the lifecycle callbacks are registered
            // below; otherwise an activity event could reach a registry that has no coordinator
            // yet.
            windowRegistry.coordinator = coordinator;
            activityRegistry.coordinator = coordinator;
            activityRegistry.windowBinder = new WindowBinder(settings, windowRegistry);
            coordinator.hook = new CoordinatorHook(windowRegistry);
            // runtime is published before the lifecycle callbacks are registered and before the
            // first dispatch, so entry points called from those paths already see the installed
            // runtime.
            runtime = new AppRuntime(application, settings, coordinator, windowRegistry, activityRegistry);
            application.registerActivityLifecycleCallbacks(activityRegistry);
            // "main" is appended to the stored window ids, so the reconcile always covers the main
            // window even when the registry lists none.
            final List<String> windows = CollectionsKt.plus(windowRegistry.windowIds(), "main");
            coordinator.dispatch("reconcile", DispatchMode.DEFAULT, new CoordinatorCall(coordinator, windows, (byte) 3));
            Log.i("AppWindows", "installed: " + settings.extraSlots.size() + " window slots");
          }
        } catch (final Throwable th) {
          // Resetting to null drops everything built in this call, so no entry point ever sees a
          // runtime whose wiring stopped halfway.
          runtime = null;
          Log.e("AppWindows", "install failed; running single-window, uncoordinated", th);
        }
      }
    }
  }

  /**
   * Decides what a launch of a window is for, from the saved state, the intent and what the coordinator already knows
   * about this window and the others.
   *
   * @param coordinator the coordinator to ask.
   * @param windowId the window being launched.
   * @param role the role of the launching activity.
   * @param saved the saved state the platform delivers for recreation, if any.
   * @param intent the activity's intent, if any.
   * @param intentRequests the routing requests the intent carries.
   */
  public static LaunchMode launchModeFor(
      final AppWindowCoordinator coordinator,
      final String windowId,
      final ActivityRole role,
      final Bundle saved,
      final Intent intent,
      final List<IntentRequest> intentRequests) {
    // getClass on role throws a NullPointerException right away if role is null, before any
    // coordinator call is made.
    role.getClass();
    final boolean isRestore = saved != null;
    final WindowInfo targetInfo = coordinator.windowInfo(windowId);
    // 0x100000: FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
    final boolean launchedFromHistory = intent != null
        && (intent.getFlags()
            & 0x100000)
            != 0;
    // Set only if some window other than windowId is known and open; the loop stops at the first
    // such window.
    boolean otherOpen = false;
    // If the query fails, the empty-list default leaves otherOpen false, which leads to FIRST
    // unless an earlier case applies.
    final List<String> windowIds = (List<String>) coordinator.call("windowIds", CollectionsKt.emptyList(), new WindowIdsQuery(coordinator));
    for (final String existing : windowIds) {
      if (!Intrinsics.areEqual(existing, windowId)) {
        final WindowInfo existingInfo = coordinator.windowInfo(existing);
        if (existingInfo != null && existingInfo.isOpen()) {
          otherOpen = true;
          break;
        }
      }
    }
    // Cases are checked in order: a reserved window gives OPEN; saved state, or a known closed
    // window relaunched from history, gives RESTORE; no other open window gives FIRST; a carried
    // request gives ENTRY; then PRIMARY gives LAUNCHER and any other role SYSTEM_NEW. For example,
    // with no saved state, a non-reserved unknown window, another window open and one request, the
    // result is ENTRY.
    return (Boolean) coordinator.call("isReserved", Boolean.FALSE, new CoordinatorQuery(coordinator, windowId, (byte) 10)) ? LaunchMode.OPEN
        : isRestore || !(targetInfo == null || targetInfo.isOpen() || !launchedFromHistory)
            ? LaunchMode.RESTORE
            : !otherOpen ? LaunchMode.FIRST
                : !intentRequests.isEmpty()
                    ? LaunchMode.ENTRY
                    : role == ActivityRole.PRIMARY ? LaunchMode.LAUNCHER
                            : LaunchMode.SYSTEM_NEW;
  }

  /**
   * Returns true only when the coordinator says so for an activity that admitActivity has already
   * recorded; an unknown activity, no runtime or a thrown error all give false.
   */
  public static boolean canOpenWindows(final MainActivity activity) {
    final AppRuntime runtime = AppWindowsAndroid.runtime;
    try {
      if (runtime != null) {
        final String windowId = (String) ((ActivityRegistry) runtime.activityRegistry).windowIdByActivity.get(activity);
        if (windowId != null) {
          final AppWindowCoordinator coordinator = (AppWindowCoordinator) runtime.coordinator;
          // Boolean.FALSE is passed as the default, so a failed query inside the coordinator also
          // ends in false.
          return (Boolean) coordinator.call("canOpenWindows", Boolean.FALSE, new CoordinatorQuery(coordinator, windowId, (byte) 1));
        }
      }
      return false;
    } catch (final Throwable th) {
      Log.w("AppWindows", "canOpenWindows failed", th);
    }
    return false;
  }

  public static AppWindowCoordinator coordinatorOrNull() {
    final AppRuntime runtime = AppWindowsAndroid.runtime;
    return runtime != null ? (AppWindowCoordinator) runtime.coordinator : null;
  }

  /**
   * Only VIEW intents whose scheme is one of appSchemes yield a request, and at most one; any
   * other intent gives an empty list.
   */
  public static List<IntentRequest> intentRequestsFor(final Intent intent) {
    if (intent != null && Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW")) {
      final String uri = intent.getDataString();
      if (uri != null) {
        final String inScheme = schemeOf(uri);
        if (inScheme != null && appSchemes.contains(inScheme)) {
          // The data is cleared from the intent itself, so a later call on the same intent returns
          // an empty list instead of producing the request again.
          intent.setData(null);
          final boolean command = inScheme.equals("loxonecmd");
          // The "loxonecmd" scheme makes a COMMAND request; the other two app schemes make an
          // INTENT request. The full, unlowered URI is passed on.
          final RequestKind kind = command ? RequestKind.COMMAND : RequestKind.INTENT;
          return CollectionsKt.listOf(new IntentRequest(uri, null, kind, null));
        } else {
          return CollectionsKt.emptyList();
        }
      } else {
        return CollectionsKt.emptyList();
      }
    } else {
      return CollectionsKt.emptyList();
    }
  }

  public static String schemeOf(final String uri) {
    // A null uri gives end 0, and so does a leading colon; both fail the check below and return
    // null, as does a uri with no colon (-1). For "calrovik:x", end is 8 and the result is
    // "calrovik".
    final int end = uri != null ? uri.indexOf(':') : 0;
    if (end >= 1) {
      // Locale.ROOT keeps lower-casing independent of the device language, so "CalrovikCmd:" matches
      // "loxonecmd".
      final String lowerCase = uri.substring(0, end).toLowerCase(Locale.ROOT);
      return lowerCase;
    } else {
      return null;
    }
  }

  public static boolean routeIntent(
      final Activity activity,
      final Intent intent) {
    // This null check is outside the try and before the runtime test, so a null intent throws to
    // the caller even when nothing is installed.
    intent.getClass();
    final AppRuntime runtime = AppWindowsAndroid.runtime;
    if (runtime == null) return false;
    try {
      final String action = intent.getAction();
      final String uri = intent.getDataString();
      final RequestKind kind;
      // NFC actions are checked first, so an NFC intent is never classified as COMMAND by its data
      // scheme.
      if (nfcActions.contains(action)) {
        kind = RequestKind.NFC;
      } else {
        kind = Intrinsics.areEqual(AppWindowsAndroid.schemeOf(uri), "loxonecmd") ? RequestKind.COMMAND : RequestKind.INTENT;
      }
      final WindowRegistry registry = (WindowRegistry) runtime.windowRegistry;
      // The routing activity is swapped in only for the route call and restored in the finally
      // block, even if routing throws, so the registry never keeps pointing at this activity
      // afterwards.
      final Activity previous = registry.activity;
      registry.activity = activity;
      try {
        final RouteResult result = ((AppWindowCoordinator) runtime.coordinator).route(new IntentRequest(uri, null, kind, null));
        if (kind == RequestKind.NFC) {
          final String found = targetWindowOf(result);
          // If routing finds no target window, the NFC intent goes to the main window.
          final String target = found == null ? "main" : found;
          Intent carrier = ((WindowRegistry) runtime.windowRegistry).intentFor(target, false);
          if (carrier == null) {
            // Falls back to the app's default launch intent when the registry has none for the
            // target window.
            carrier = LaunchIntents.defaultIntent((CalrovikApplication) runtime.application, (AppSettings) runtime.settings);
          }
          carrier.setAction(intent.getAction());
          // The original action and extras are copied onto the carrier so the receiving activity
          // sees the NFC data; the original intent's data URI is not copied.
          carrier.putExtras(intent);
          activity.startActivity(carrier);
        }
      } finally {
        registry.activity = previous;
      }
      // True means the intent was handed to the coordinator, whatever route came back; only NFC
      // intents also start an activity here.
      return true;
    } catch (final Throwable th) {
      Log.e("AppWindows", "routing an intent failed", th);
      return false;
    }
  }

  /**
   * Admits a main activity's window to the coordinator, with any saved serial and location handed back from the saved
   * state. Returns 1 when the admission asks for the foreground, 2 when the coordinator refused it (the activity is then
   * finished), and 0 otherwise, including when the page runs uncoordinated.
   */
  public static int admitActivity(final MainActivity activity, final Bundle saved) {
    final AppRuntime runtime = AppWindowsAndroid.runtime;
    if (runtime != null) {
      try {
        final String ownId = activity.windowId();
        // The bare id is prefixed and normalized, so the admitted id matches the ids windowIdOf
        // builds. An activity that reports no id stays unadmitted and gets 0.
        final String windowId = ownId != null ? WindowUrls.normalize("lxwindow://w/".concat(ownId)) : null;
        if (windowId != null) {
          final AppWindowCoordinator coordinator = (AppWindowCoordinator) runtime.coordinator;
          final ActivityRole role = activity.activityRole();
          final Intent intent = activity.getIntent();
          // This call clears a matching data URI from the activity's intent, so the request is
          // taken from the intent only once.
          final List<IntentRequest> intentRequests = AppWindowsAndroid.intentRequestsFor(intent);
          final LaunchMode launchMode = launchModeFor(coordinator, windowId, role, saved, intent, intentRequests);
          // The serial and location come from the "lxSerial" and "lxLocation" entries of the saved
          // state and are null on a fresh launch. A refusal with reason "error" is the default
          // when the admit call itself fails.
          final AdmitResult result = (AdmitResult)coordinator.call("admit", new AdmitRefused(null, "error"), new CoordinatorCall(coordinator, new AdmitRequest(windowId, role, launchMode, saved != null ? saved.getString("lxSerial") : null, saved != null ? saved.getString("lxLocation") : null, intentRequests, AppWindowsAndroid.windowEnvironment(activity), String.valueOf(activity.getTaskId())), (byte) 4));
          if (result instanceof Admitted) {
            final ActivityRegistry registry = (ActivityRegistry) runtime.activityRegistry;
            // Both directions are recorded, so lookups by activity (canOpenWindows,
            // refreshEnvironment) and by window id find the pair; this happens only for admitted
            // windows.
            registry.windowIdByActivity.put(activity, windowId);
            registry.activityByWindowId.put(windowId, activity);
            final WindowBinder windowBinder = registry.windowBinder;
            if (windowBinder != null) {
              windowBinder.bind(windowId, activity);
            }
            return ((Admitted) result).foreground ? 1 : 0;
          } else if (result instanceof AdmitRefused) {
            // Only the "error" reason means the core failed; the page is kept running. Any other
            // reason is a real refusal, and the activity is finished.
            if (((AdmitRefused) result).reason.equals("error")) {
              Log.e("AppWindows", "admit of " + windowId + " failed in the core: its page runs uncoordinated");
              return 0;
            } else {
              activity.finish();
              return 2;
            }
          } else {
            throw new NoWhenBranchMatchedException();
          }
        }
      } catch (final Throwable th) {
        Log.e("AppWindows", "admit failed: the page runs uncoordinated", th);
        return 0;
      }
    }
    return 0;
  }

  /**
   * Asks the coordinator which window should come to the foreground for the given one. Null when there is none, when
   * nothing is installed, or when the question fails.
   */
  public static String foregroundTargetFor(final String windowId) {
    try {
      final AppRuntime runtime = AppWindowsAndroid.runtime;
      if (runtime != null) {
        final AppWindowCoordinator coordinator = (AppWindowCoordinator) runtime.coordinator;
        // A null default means a failed query gives null as well, the same answer as "no target".
        return (String)coordinator.call("foregroundTargetFor", (String)null, new CoordinatorQuery(coordinator, windowId, (byte) 2));
      } else {
        return null;
      }
    } catch (final Throwable th) {
      Log.e("AppWindows", "foregroundTargetFor failed", th);
      return null;
    }
  }

  public static WindowSetup buildWindowSetup(final CalrovikApplication application, final AppSettings settings) {
    // "activity" is the ActivityManager service name; memory info is filled in place by
    // getMemoryInfo.
    final ActivityManager manager = (ActivityManager) application.getSystemService("activity");
    final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    manager.getMemoryInfo(memoryInfo);
    // The first flag is true for a smallest screen width of at least 600 dp. totalMem is divided
    // by 1048576 to turn bytes into whole MiB, for example 4294967296 bytes gives 4096.
    final DeviceProfile deviceProfile = new DeviceProfile(application.getResources().getConfiguration().smallestScreenWidthDp >= 600, settings.windowPolicy, manager.isLowRamDevice(), (int)(memoryInfo.totalMem / 1048576L), Build.VERSION.SDK_INT);
    final int slotsWithHeadroom = SlotCounter.slotsFor(deviceProfile);
    // The slot count is capped at one more than the configured extra slots. For example,
    // SlotCounter giving 4 with 2 extra slots yields 3, while SlotCounter giving 2 with 5 extra
    // slots yields 2.
    final int slots = slotsWithHeadroom > settings.extraSlots.size() + 1 ? settings.extraSlots.size() + 1 : slotsWithHeadroom;
    return new WindowSetup(deviceProfile, slots);
  }

  /**
   * Does nothing for an activity that was never admitted. Otherwise it sends the coordinator a
   * freshly measured environment; failures are logged, not thrown.
   */
  public static void refreshEnvironment(final Activity activity) {
    final AppRuntime runtime = AppWindowsAndroid.runtime;
    if (runtime != null) {
      final String windowId = (String) ((ActivityRegistry) runtime.activityRegistry).windowIdByActivity.get(activity);
      if (windowId != null) {
        try {
          final AppWindowCoordinator coordinator = (AppWindowCoordinator) runtime.coordinator;
          final WindowEnvironment environment = AppWindowsAndroid.windowEnvironment(activity);
          coordinator.dispatch("environment", DispatchMode.DEFAULT, new AttachTask(coordinator, windowId, environment, (byte) 3));
        } catch (final Throwable th) {
          Log.w("AppWindows", "environment of " + windowId + " failed", th);
        }
      }
    }
  }

  public static WindowEnvironment windowEnvironment(final Activity activity) {
    // minimal can only become true in multi-window mode on a device with freeform window
    // management; otherwise it stays false.
    final boolean multiWindow = activity.isInMultiWindowMode();
    boolean minimal = false;
    if (multiWindow
        && activity.getPackageManager().hasSystemFeature("android.software.freeform_window_management")) {
      final WindowManager windowManager = activity.getWindowManager();
      final Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
      final Rect max = windowManager.getMaximumWindowMetrics().getBounds();
      // a freeform window smaller than the screen in both directions
      if (bounds.width() < max.width() && bounds.height() < max.height()) {
        minimal = true;
      }
    }
    return new WindowEnvironment(activity.getResources().getConfiguration().smallestScreenWidthDp, multiWindow, minimal);
  }

  public static void removeWindowGoneListener(final java.util.function.Consumer<String> listener) {
    windowGoneListeners.remove(listener);
  }

  /**
   * Routes a notification URI, sent as the second IntentRequest field rather than the first, and
   * returns the chosen window id. No runtime, no route or a failure gives null.
   */
  public static String routeNotification(final String uri) {
    final AppRuntime runtime = AppWindowsAndroid.runtime;
    if (runtime != null) {
      try {
        return AppWindowsAndroid.targetWindowOf(((AppWindowCoordinator) runtime.coordinator).route(new IntentRequest(null, uri, RequestKind.NOTIFICATION, null)));
      } catch (final Throwable th) {
        Log.e("AppWindows", "routing a notification failed", th);
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Each route kind gives its target, and NoRoute gives null. Any other RouteResult subtype
   * throws, so a new kind has to be added here.
   */
  public static String targetWindowOf(final RouteResult result) {
    result.getClass();
    if (result instanceof WindowRoute) {
      return ((WindowRoute)result).target;
    } else if (result instanceof LaunchRoute) {
      return ((LaunchRoute)result).target;
    } else if (result instanceof EntryRoute) {
      return ((EntryRoute)result).target;
    } else if (result instanceof SystemRoute) {
      return ((SystemRoute)result).target;
    } else if (result.equals(NoRoute.INSTANCE)) {
      return null;
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }

  public static String windowIdOf(final Activity activity) {
    activity.getClass();
    // Gives an id only while a runtime is installed and only for activities that implement
    // WindowOwner and report a non-null id.
    if (runtime != null) {
      try {
        final WindowOwner callback = activity instanceof WindowOwner ? (WindowOwner)activity : null;
        final String id = callback != null ? callback.windowId() : null;
        if (id != null) {
          // The id is built with the same prefix and normalization as in admitActivity, so it can
          // be compared with admitted window ids.
          return WindowUrls.normalize("lxwindow://w/".concat(id));
        }
      } catch (final Throwable th) {
        // an activity whose id cannot be read has none
      }
    }
    return null;
  }
}
