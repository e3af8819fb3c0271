/*
 * Bridges Cordova JavaScript actions to an NFC controller for tag read, write, erase and
 * make-read-only sessions, and to a host card emulation "Phone Access" feature. execute dispatches
 * on the action string; only getInitialInfo works before initialize has created the controller.
 * Reader sessions use one kept-alive callback at a time, and starting a new session closes the
 * previous one with a sessionClosed event. Tag intents reach the plugin through foreground
 * dispatch, which is only toggled while the activity is resumed, and a buffered intent can be
 * replayed when a session starts. Phone Access status and presentation events flow to a separate
 * listen callback through sendEvent, and presentations run as coroutines in the plugin's
 * main-thread scope.
 */
package com.calrovik.kmpnfcplugin.cordova;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.util.Log;

import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEService;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrovik.kmpnfcplugin.nfc.hce.AndroidHCEStorage;
import com.calrovik.kmpnfcplugin.nfc.service.AndroidBackgroundHCEService;
import com.calrovik.kmpnfcplugin.nfc.service.HCEEvent;
import com.calrovik.kmpnfcplugin.nfc.service.HCEOutcome;
import com.calrovik.kmpnfcplugin.nfc.service.HCEPresentMode;
import com.calrovik.kmpnfcplugin.shared.NFCCommand;
import com.calrovik.kmpnfcplugin.shared.NFCManager;
import com.calrovik.kmpnfcplugin.shared.NFCSharedFunctions;

import java.util.Collections;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;

/**
 * Cordova android plugin for Plugin access to NFC technology.
 */
public final class NfcPlugin extends CordovaPlugin {
  /**
   * Set in initialize and read by onNewIntent; onDestroy clears it only while it still points at
   * this plugin.
   */
  public static volatile NfcPlugin instance;

  /**
   * Null until initialize runs; while it is null, every action except getInitialInfo fails with
   * NFC_NOT_INITIALIZED.
   */
  public NFCManager nfcController;
  /**
   * Runs on the main dispatcher under a SupervisorJob, so one failing child coroutine does not
   * cancel the others; onDestroy cancels the whole scope.
   */
  public final CoroutineScope scope =
       CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null)));
  /**
   * Last tag intent seen by onNewIntent, paired with lastIntentTime; startSession replays it only
   * if it is at most 1000 ms old, and always clears it.
   */
  public Intent pendingIntent;
  public long lastIntentTime;
  /**
   * Gates both enableForegroundDispatch and disableForegroundDispatch, which return early while it
   * is false; it is written on the lifecycle callbacks and read elsewhere, hence volatile.
   */
  public volatile boolean resumed;

  /**
   * A non-null value means a session is active, and getSessionState relies on this; sessionId_ and
   * sessionMode_ are always set and cleared together with it.
   */
  public CallbackContext sessionCallback;
  public String sessionId_;
  public String sessionMode_;

  // Phone Access state
  public final Lazy<AndroidBackgroundHCEService> lazySession = LazyKt.lazy(
       () -> new AndroidBackgroundHCEService(cordova.getActivity().getApplicationContext()));
  /**
   * Job of the collector launched in initialize; it is cancelled first in onDestroy.
   */
  public Job careCollectJob;
  /**
   * Set by phoneAccessListen and cleared by phoneAccessStopListening; a newer listen call simply
   * replaces the old callback without notifying it.
   */
  public CallbackContext listenCallback;

  /**
   * Drops the event when nobody is listening; keepCallback stays true so the JavaScript callback
   * remains registered for later events.
   */
  public final void sendEvent(JSONObject event) {
    var cb = listenCallback;
    if (cb != null) {
      PluginResult result = new PluginResult(PluginResult.Status.OK, event);
      result.setKeepCallback(true);
      cb.sendPluginResult(result);
    }
  }

  /**
   * Each entry is read with optInt and narrowed to its low 8 bits, so 255 becomes byte -1 and 256
   * becomes 0; entries optInt cannot read as a number become 0.
   */
  public static byte[] jsonToBytes(JSONArray array) {
    byte[] bytes = new byte[array.length()];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) array.optInt(i);
    }
    return bytes;
  }

  /**
   * Invalid entries are skipped silently rather than failing the whole list: non-objects, a
   * missing or out-of-range tnf, and a missing type or payload array. The id array is optional and
   * defaults to empty. The NdefRecord constructor still validates the combination and can throw
   * IllegalArgumentException.
   */
  public static ArrayList<NdefRecord> parseNdefRecords(JSONArray records) {
    var result = new ArrayList<NdefRecord>();
    for (int i = 0; i < records.length(); i++) {
      var obj = records.optJSONObject(i);
      if (obj == null) {
        continue;
      }
      var tnfInt = obj.optInt("tnf", -1);
      // The TNF field is three bits wide, so only 0 through 7 are accepted.
      if (tnfInt < 0 || tnfInt >= 8) {
        continue;
      }
      var typeArr = obj.optJSONArray("type");
      if (typeArr == null) {
        continue;
      }
      var type = jsonToBytes(typeArr);
      var idArr = obj.optJSONArray("id");
      var id = jsonToBytes(idArr != null ? idArr : new JSONArray());
      var payloadArr = obj.optJSONArray("payload");
      if (payloadArr == null) {
        continue;
      }
      var payload = jsonToBytes(payloadArr);

      result.add(new NdefRecord((short) tnfInt, type, id, payload));
    }
    return result;
  }

  /**
   * Maps by ordinal position, so the strings depend on the declaration order of HCEOutcome; any
   * constant at ordinal 5 or beyond throws.
   */
  public static String resultToString(HCEOutcome result) {
    int ordinal = result.ordinal();
    switch (ordinal) {
      case 0:
        return "completed";
      case 1:
        return "cancelled";
      case 2:
        return "timedOut";
      case 3:
        return "unavailable";
      case 4:
        return "failed";
      default:
        throw new IllegalStateException("unknown outcome " + result);
    }
  }

  /**
   * A missing controller or a null list both yield an empty application list, so the status can be
   * built before initialize. The credentials are serialized with kotlinx Json and reparsed into a
   * JSONArray. applicationCount counts the raw applications, not the credential entries.
   */
  public final JSONObject buildStatus() throws JSONException {
    var controller = nfcController;
    var apps = controller != null ? controller.listHceCards() : null;
    if (apps == null) {
      apps = Collections.emptyList();
    }
    var result = new JSONObject();
    result.put("supported", isPhoneAccessSupported());
    result.put("enabled", isPhoneAccessEnabled());

    var creds = CredentialInfo.Companion.fromApplications(apps);
    var jsonStr = Json.Default.encodeToString(
         BuiltinSerializersKt.ListSerializer(CredentialInfo.Companion.serializer()), creds);
    result.put("credentials", new JSONArray(jsonStr));
    result.put("applicationCount", apps.size());
    return result;
  }

  /**
   * Returns true for every handled action, including ones that report an error to JavaScript;
   * false only for unknown actions, which Cordova reports as invalid.
   */
  @Override
  public final boolean execute(String action, JSONArray args, CallbackContext callbackContext)
       throws JSONException {
    // Answered before the controller check, so the page can probe device capabilities even when
    // initialization failed.
    if (action.equals("getInitialInfo")) {
      var info = new JSONObject();
      info.put("nfcSupported",
           cordova.getActivity().getPackageManager().hasSystemFeature("android.hardware.nfc"));
      info.put("phoneAccessSupported", isPhoneAccessSupported());
      callbackContext.success(info);
      return true;
    }

    var controller = nfcController;
    if (controller == null) {
      callbackContext.error("NFC_NOT_INITIALIZED");
      return true;
    }

    var activity = controller.getActivity();

    switch (action) {
      case "enabled": {
        // A null adapter means the device has no NFC hardware, and it is reported the same way as
        // NFC being switched off.
        var adapter = NfcAdapter.getDefaultAdapter(controller.getActivity());
        var isEnabled = adapter != null ? adapter.isEnabled() : false;
        if (isEnabled) {
          callbackContext.success();
        } else {
          callbackContext.error("NFC_DISABLED");
        }
        return true;
      }

      case "openNfcSettings":
        activity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
        callbackContext.success();
        return true;

      case "startSession": {
        // The first argument is used only if it is an object; otherwise the options are empty and
        // the mode defaults to "read".
        var opts = args.length() > 0
                   ? (args.optJSONObject(0) != null ? args.optJSONObject(0)
                                                    : new JSONObject())
                   : new JSONObject();
        var sessionMode = opts.optString("mode", "read");
        var sessionId = UUID.randomUUID().toString();
        // keepCallback false on the close event releases the old JavaScript callback, so it
        // receives nothing after the new session takes over.
        var prevCb = sessionCallback;
        var prevId = sessionId_;
        var prevMode = sessionMode_;
        if (prevCb != null) {
          var closed = new JSONObject();
          closed.put("type", "sessionClosed");
          closed.put("sessionId", prevId);
          closed.put("mode", prevMode);
          var r = new PluginResult(PluginResult.Status.OK, closed);
          r.setKeepCallback(false);
          prevCb.sendPluginResult(r);
        }
        // A fresh random id is generated for every start, so events from a replaced session can be
        // told apart.
        sessionId_ = sessionId;
        sessionMode_ = sessionMode;
        sessionCallback = callbackContext;
        var started = new JSONObject();
        started.put("type", "sessionStarted");
        started.put("sessionId", sessionId);
        started.put("mode", sessionMode);
        var startedResult = new PluginResult(PluginResult.Status.OK, started);
        // Kept alive so later tag events from the controller can be delivered on this same
        // callback.
        startedResult.setKeepCallback(true);
        callbackContext.sendPluginResult(startedResult);
        // Arm the controller for the requested mode; unknown modes arm no action.
        if (sessionMode == null) {
          controller.startSession(null, null, null);
        } else {
          // Each case re-checks the literal with equals, so another string sharing the hash falls
          // through to a session with no command.
          switch (sessionMode.hashCode()) {
            case 96768678:
              if (sessionMode.equals("erase")) {
                controller.startSession(NFCCommand.Erase.INSTANCE, null, null);
                break;
              } else {
                controller.startSession(null, null, null);
                break;
              }

            case 113399775:
              if (sessionMode.equals("write")) {
                var payload = opts.opt("payload");
                NdefMessage ndef = null;
                ArrayList<NdefRecord> payloadRecords = null;
                // A single record object is wrapped in a one-element array, so both shapes go
                // through parseNdefRecords.
                if (payload instanceof JSONArray array) {
                  payloadRecords = parseNdefRecords(array);
                } else if (payload instanceof JSONObject object) {
                  JSONArray wrapped = new JSONArray().put(object);
                  payloadRecords = parseNdefRecords(wrapped);
                }
                if (payloadRecords != null) {
                  // An empty record list produces no NdefMessage, so that case falls through to
                  // the text fallback.
                  if (!payloadRecords.isEmpty()) {
                    NdefRecord[] nativeRecords = payloadRecords.toArray(new NdefRecord[0]);
                    ndef = new NdefMessage(nativeRecords);
                  }
                }
                if (ndef != null) {
                  var bytes = ndef.toByteArray();
                  var nullChecked = Objects.requireNonNull(bytes);
                  controller.startSession(
                       new NFCCommand.WriteNdef(nullChecked), null, null);
                } else {
                  // Example: payload [] gives no records, so the fallback text becomes the string
                  // "[]". A missing payload becomes "", and looksLikeUri then decides whether the
                  // text is written as a URI or as plain text.
                  String fallbackText;
                  if (payload instanceof String) {
                    fallbackText = (String) payload;
                  } else {
                    fallbackText = payload != null ? payload.toString() : "";
                  }
                  var uriType = NFCSharedFunctions.INSTANCE.looksLikeUri(fallbackText)
                                ? NFCCommand.WriteType.Uri : NFCCommand.WriteType.Text;
                  controller.startSession(
                       new NFCCommand.Write(fallbackText, uriType), null, null);
                }
                break;
              } else {
                controller.startSession(null, null, null);
                break;
              }

            case 455069296:
              if (sessionMode.equals("makeReadOnly")) {
                controller.startSession(
                     NFCCommand.MakeReadOnly.INSTANCE, null, null);
                break;
              } else {
                controller.startSession(null, null, null);
                break;
              }

            default:
              controller.startSession(null, null, null);
              break;
          }
        }
        // Dispatch is enabled only after the controller is armed, so any tag that arrives is
        // handled under the new mode.
        enableForegroundDispatch();
        var pending = pendingIntent;
        if (pending != null) {
          // Example: a tag intent at 10000 ms followed by startSession at 10800 ms is replayed
          // (800 ≤ 1000), while startSession at 11200 ms drops it. Clearing the field first keeps
          // an intent from ever being replayed twice.
          boolean isFresh = (System.currentTimeMillis() - lastIntentTime) <= 1000L;
          pendingIntent = null;
          if (isFresh) {
            var nc = nfcController;
            if (nc != null) {
              nc.handleIntent(pending);
            }
          }
        }
        return true;
      }

      case "stopSession":
        {
          // The state is cleared before the close event is sent. The caller gets success even when
          // no session was active.
          var prevCb = sessionCallback;
          var prevId = sessionId_;
          var prevMode = sessionMode_;
          sessionCallback = null;
          sessionId_ = null;
          sessionMode_ = null;
          controller.stopSession();
          disableForegroundDispatch();
          if (prevCb != null) {
            var closed = new JSONObject();
            closed.put("type", "sessionClosed");
            closed.put("sessionId", prevId);
            closed.put("mode", prevMode);
            var r = new PluginResult(PluginResult.Status.OK, closed);
            r.setKeepCallback(false);
            prevCb.sendPluginResult(r);
          }
          callbackContext.success();
          return true;
        }

      case "getSessionState":
        {
          var state = new JSONObject();
          // The id and mode are reported as JSON null whenever no session callback is held.
          boolean active = sessionCallback != null;
          state.put("active", active);
          state.put("sessionId", active ? sessionId_ : JSONObject.NULL);
          state.put("mode", active ? sessionMode_ : JSONObject.NULL);
          callbackContext.success(state);
          return true;
        }

      // --- Phone Access --------------------------------------------------

      case "phoneAccessIsSupported":
        // Booleans are sent as 1 or 0 because the result is passed as an int.
        callbackContext.success(isPhoneAccessSupported() ? 1 : 0);
        return true;

      case "phoneAccessIsEnabled":
        callbackContext.success(isPhoneAccessEnabled() ? 1 : 0);
        return true;

      case "phoneAccessGetStatus":
        callbackContext.success(buildStatus());
        return true;

      case "phoneAccessListen":
        listenCallback = callbackContext;
        // The receiver, the store collector and the initial status events are set up once.
        controller.startPhoneAccessMonitoring();
        {
          // The initial status carries type "status" and keeps the callback alive for later status
          // and presentation events.
          var status = buildStatus();
          status.put("type", "status");
          var initCb = new PluginResult(PluginResult.Status.OK, status);
          initCb.setKeepCallback(true);
          callbackContext.sendPluginResult(initCb);
          return true;
        }

      case "phoneAccessStopListening":
        controller.stopPhoneAccessMonitoring();
        listenCallback = null;
        callbackContext.success();
        return true;

      case "phoneAccessPrepare":
        // Nothing to prepare; succeeds immediately.
        callbackContext.success();
        return true;

      case "phoneAccessPresent":
        {
          // Only the mode "learn" selects LEARN; a missing or any other mode presents in UNLOCK
          // mode.
          var presentOpts = args.optJSONObject(0);
          var modeStr = presentOpts != null ? presentOpts.optString("mode") : null;
          var mode = Objects.equals(modeStr, "learn") ? HCEPresentMode.LEARN : HCEPresentMode.UNLOCK;
          var sess = lazySession.getValue();
          // The listener is set again on each presentation, so its events reach whichever listen
          // callback is current. execute returns before the coroutine finishes, and the coroutine
          // is handed the callback to answer.
          sess.setListener(this::sendPresentEvent);
          BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
               new TaskBlock(sess, mode, callbackContext));
          return true;
        }

      case "phoneAccessFinish":
        callbackContext.success();
        return true;

      case "phoneAccessCancel":
        {
          var cancelOpts = args.optJSONObject(0);
          if (cancelOpts != null) {
            cancelOpts.optBoolean("keepWarm", false);
          }
          var sess = lazySession.getValue();
          // Uses the same lazily created session as phoneAccessPresent; the caller gets success as
          // soon as cancel returns.
          sess.cancel(false);
          callbackContext.success();
          return true;
        }

      case "phoneAccessGetApplications":
        {
          var apps = controller.listHceCards();
          var creds = CredentialInfo.Companion.fromApplications(apps);
          var jsonStr = Json.Default.encodeToString(
               BuiltinSerializersKt.ListSerializer(CredentialInfo.Companion.serializer()), creds);
          callbackContext.success(new JSONArray(jsonStr));
          return true;
        }

      case "phoneAccessDeleteCredential":
        {
          // The id is a colon-separated hex AID. For example, "A0:00:01" becomes the bytes 0xA0,
          // 0x00, 0x01 (0xA0 is stored as -96). optString yields "" when the key is absent, which
          // leads to MISSING_ID.
          var delOpts = args.optJSONObject(0);
          var idOpt = delOpts != null ? delOpts.optString("id") : null;
          if (idOpt == null) {
            idOpt = "";
          }
          if (idOpt.length() == 0) {
            callbackContext.error("MISSING_ID");
            return true;
          }
          List<String> parts = StringsKt.split(idOpt, new String[] {":"}, false, 0);
          var aidList = new ArrayList<Byte>(parts.size());
          int partCount = parts.size();
          for (int i = 0; i < partCount; i++) {
            var part = parts.get(i);
            // A part that is not hex, such as the empty part in "A0::01", makes parseInt throw
            // NumberFormatException out of execute.
            aidList.add((byte) Integer.parseInt(part, 16));
          }
          byte[] aidBytes = CollectionsKt.toByteArray(aidList);
          var storage = new AndroidHCEStorage(Objects.requireNonNull(activity.getApplicationContext()));
          storage.removeApplication(aidBytes);
          // The updated status is pushed to the listen callback before this call's own success.
          var status = buildStatus();
          status.put("type", "status");
          sendEvent(status);
          callbackContext.success();
          return true;
        }

      case "phoneAccessGetAllowWhileLocked":
        {
          var ctx = cordova.getActivity().getApplicationContext();
          var prefs = ctx.getSharedPreferences("nfc_hce_settings", Context.MODE_PRIVATE);
          // When the preference has never been written, locked-screen use counts as allowed.
          int allow = prefs.getBoolean("allow_while_locked", true) ? 1 : 0;
          callbackContext.success(allow);
          return true;
        }

      case "phoneAccessSetAllowWhileLocked":
        {
          var ctx = cordova.getActivity().getApplicationContext();
          // A missing or unreadable first argument stores false.
          boolean enabled = args.optBoolean(0, false);
          var prefs = ctx.getSharedPreferences("nfc_hce_settings", Context.MODE_PRIVATE);
          prefs.edit().putBoolean("allow_while_locked", enabled).apply();
          callbackContext.success();
          return true;
        }

      case "phoneAccessClear":
        {
          var storage = new AndroidHCEStorage(Objects.requireNonNull(activity.getApplicationContext()));
          // The stored applications are removed and the usage index is cleared, with apply, so
          // they are written asynchronously; change listeners are notified before the new status
          // is pushed to the listen callback.
          storage.clearApplications();

          // Built after clearing, so the listen callback sees the emptied credential list.
          var status = buildStatus();
          status.put("type", "status");
          sendEvent(status);
          callbackContext.success();
          return true;
        }

      default:
        return false;
    }
  }

  @Override
  public final void initialize(CordovaInterface cordova, CordovaWebView webView) {
    // A null lifecycle is treated as resumed, so dispatch can be enabled before the first
    // onResume.
    var lifecycle = cordova.getActivity().getLifecycle();
    resumed = lifecycle == null || lifecycle.getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);

    // The key comes from the webView preferences and falls back to "" when there are no
    // preferences or the entry is null.
    var licenseKey = "";
    var prefs = webView.getPreferences();
    if (prefs != null) {
      var stored = prefs.getString("NxpLicenseKey", "");
      licenseKey = stored != null ? stored : "";
    }
    var activity = cordova.getActivity();
    var controller = new NFCManager(activity, licenseKey);
    nfcController = controller;
    // Published only after the controller is assigned, so onNewIntent never sees this instance
    // without a controller.
    instance = this;
    careCollectJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
         new CollectorBlock(this));
  }

  @Override
  public final void onDestroy() {
    // Cancelling the scope also stops any presentation coroutine launched in it. The session state
    // is dropped without sending sessionClosed to its callback.
    Job job = careCollectJob;
    if (job != null) {
      job.cancel(null);
    }
    CoroutineScopeKt.cancel(scope, null);

    var nc = nfcController;
    if (nc != null) {
      nc.stopPhoneAccessMonitoring();
    }

    var controller2 = nfcController;
    if (controller2 != null) {
      controller2.stopSession();
    }
    sessionCallback = null;
    sessionId_ = null;
    sessionMode_ = null;
    if (instance == this) {
      instance = null;
    }
  }

  @Override
  public final void onPause(boolean multitasking) {
    // Dispatch is disabled before resumed turns false, because disableForegroundDispatch returns
    // early once it is false.
    disableForegroundDispatch();
    resumed = false;
  }

  @Override
  public final void onResume(boolean multitasking) {
    // resumed is set before re-enabling, because enableForegroundDispatch returns early otherwise.
    // Dispatch is restored only while a session is active.
    resumed = true;
    var nc = nfcController;
    if (nc != null && nc.isSessionActive()) {
      enableForegroundDispatch();
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    // Only the three tag-discovery actions are buffered for replay and marked with the
    // isNFCHandled extra.
    if (Objects.equals(intent.getAction(), "android.nfc.action.NDEF_DISCOVERED")
        || Objects.equals(intent.getAction(), "android.nfc.action.TECH_DISCOVERED")
        || Objects.equals(intent.getAction(), "android.nfc.action.TAG_DISCOVERED")) {
      pendingIntent = intent;
      lastIntentTime = System.currentTimeMillis();
      // Mark the intent as handled while an NFC operation is active.
      var ins = instance;
      if (ins != null) {
        var nc = ins.nfcController;
        if (nc != null && nc.isSessionActive()) {
          intent.putExtra("isNFCHandled", true);
        }
      }
    }

    // Every intent, tag-related or not, is still passed to the controller.
    var controller3 = nfcController;
    if (controller3 != null) {
      controller3.handleIntent(intent);
    }
  }

  public final void enableForegroundDispatch() {
    if (!resumed) {
      return;
    }
    var adapter = NfcAdapter.getDefaultAdapter(cordova.getActivity());
    if (adapter == null) {
      return;
    }

    var context = cordova.getActivity();
    // From Android 12 on, a PendingIntent must state its mutability, and it has to be mutable here
    // so the system can add the tag extras.
    int mutabilityFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
    int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | mutabilityFlag;
    // SINGLE_TOP delivers tag intents to the running activity through onNewIntent instead of
    // starting a new instance.
    var targetIntent = new Intent(context, context.getClass()).addFlags(
         Intent.FLAG_ACTIVITY_SINGLE_TOP);
    var pi = PendingIntent.getActivity(context, 0, targetIntent, pendingFlags);

    var ndefFilter = new IntentFilter("android.nfc.action.NDEF_DISCOVERED");
    var techFilter = new IntentFilter("android.nfc.action.TECH_DISCOVERED");
    var tagFilter = new IntentFilter("android.nfc.action.TAG_DISCOVERED");
    // A null tech list means the TECH_DISCOVERED filter is not narrowed to particular tag
    // technologies.
    adapter.enableForegroundDispatch(context, pi, new IntentFilter[] {ndefFilter, techFilter, tagFilter}, null);
  }

  public final void disableForegroundDispatch() {
    // Android only allows disabling foreground dispatch from a resumed activity; the
    // IllegalStateException it throws in other states is swallowed.
    if (!resumed) {
      return;
    }
    try {
      var adapter = NfcAdapter.getDefaultAdapter(cordova.getActivity());
      if (adapter != null) {
        adapter.disableForegroundDispatch(cordova.getActivity());
      }
    } catch (IllegalStateException e) {
    }
  }

  /** Passes a presentation's events to the listen callback. */
  public final void sendPresentEvent(HCEEvent event) {
    // The event name is the enum constant's name, and a result field is added only when the event
    // carries one; a JSON failure is logged and the event is dropped.
    try {
      var json = new JSONObject();
      json.put("type", "presentation");
      json.put("event", event.getType().name());
      json.put("apduCount", event.getApduCount());
      var result = event.getResult();
      if (result != null) {
        json.put("result", resultToString(result.getOutcome()));
      }
      sendEvent(json);
    } catch (JSONException e) {
      Log.w("NfcPlugin", "presentation event not sent", e);
    }
  }

  public final boolean isPhoneAccessSupported() {
    // Phone Access support is equated with the device declaring the NFC host card emulation
    // feature.
    return cordova.getActivity().getPackageManager().hasSystemFeature("android.hardware.nfc.hce");
  }

  public final boolean isPhoneAccessEnabled() {
    // All three checks must pass: the feature is present, the adapter exists and is switched on,
    // and the emulation service component is declared. getServiceInfo throws NameNotFoundException
    // when the service is not declared.
    if (!isPhoneAccessSupported()) {
      return false;
    }
    var adapter = NfcAdapter.getDefaultAdapter(cordova.getActivity());
    if (adapter == null || !adapter.isEnabled()) {
      return false;
    }
    try {
      var componentName = new ComponentName(
         cordova.getActivity(), AndroidHCEService.class);
      cordova.getActivity().getPackageManager().getServiceInfo(componentName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      Log.w("NfcPlugin", "Phone Access inactive: AndroidHCEService not registered", e);
      return false;
    }
  }
}
