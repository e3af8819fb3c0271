/*
 * Bridges actions sent from a Cordova web view to a callback-based SIP client. execute dispatches
 * each action: it starts calls, steers per-call controls looked up by a caller-chosen id, lists
 * audio devices, handles microphone permission and streams logs. Starting a call needs
 * RECORD_AUDIO; without it the arguments are parked in pendingCall and replayed from
 * onRequestPermissionResult once the user answers. Live calls sit in a concurrent map from id to
 * an entry holding the callback and control handle. hangUpAll empties that map and also releases
 * pending permission and log callbacks on reset and destroy. Static helpers convert JSON config to
 * CallOptions, and state snapshots and devices to JSON.
 */
package com.calrovik.doorman.cordova;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

import com.calrovik.doorman.shared.api.AudioCodecType;
import com.calrovik.doorman.shared.api.AudioOutput;
import com.calrovik.doorman.shared.api.CallControl;
import com.calrovik.doorman.shared.api.CallOptions;
import com.calrovik.doorman.shared.api.CallStateSnapshot;
import com.calrovik.doorman.shared.api.CallbackSipClient;
import com.calrovik.doorman.shared.api.SipCredentials;
import com.calrovik.doorman.shared.audio.AndroidAudioSession;
import com.calrovik.doorman.shared.audio.AudioDevice;
import com.calrovik.doorman.shared.audio.AudioDeviceCapabilities;
import com.calrovik.doorman.shared.audio.AudioDeviceKind;
import com.calrovik.doorman.shared.audio.AudioDevices;
import com.calrovik.doorman.shared.util.SipLog;
import com.calrovik.doorman.shared.util.SipLogLevel;

import kotlin.Triple;
import kotlin.Unit;

public class SipPlugin extends CordovaPlugin {

    /**
     * Tags this plugin's permission prompts; onRequestPermissionResult ignores results with any
     * other code. startCall and requestMicPermission share it, so one answer settles both pending
     * callbacks.
     */
    private static final int REQ_PERMISSION = 8471;
    private static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    /** Caller URI used when the config gives no "from". */
    private static final String DEFAULT_SIP_FROM = "sip:smarthome@intercom.example";

    /**
     * Keyed by the call id the web side supplies; entries are replaced on an id collision and
     * removed by hangUpAll or when the client fails to start a call.
     */
    public final ConcurrentHashMap<String, CallEntry> calls = new ConcurrentHashMap<>();
    /**
     * Handed to SipLog.sink; level holds a SipLogLevel ordinal or LogSink.OFF_LEVEL, and listener
     * holds the onLog callback.
     */
    public final LogSink logConfig = new LogSink();

    /**
     * Guards pendingCall and pendingMicCallback; every reader takes the value and replaces or
     * clears it inside one locked block, so each pending callback is answered at most once.
     */
    public final Object lock = new Object();
    /** Pending startCall args awaiting a microphone-permission grant. */
    public Triple<String, JSONObject, CallbackContext> pendingCall;
    /** Pending requestMicPermission callback awaiting the user's choice. */
    public CallbackContext pendingMicCallback;

    /**
     * Created in pluginInitialize and nulled in onDestroy; listAudioDevices answers an empty array
     * while it is null.
     */
    public CallbackSipClient sipClient;

    public SipPlugin() {
        // Starts at ordinal 1 on the same SipLogLevel ordinal scale that setLogLevel writes.
        logConfig.level = 1;
    }

    @Override
    protected final void pluginInitialize() {
        // setLogLevel may later set the sink to null for "off" and restore it for any named level.
        SipLog.sink = logConfig;
        sipClient = new CallbackSipClient(new AndroidAudioSession(cordova.getActivity().getApplicationContext()));
    }

    @Override
    public final void onDestroy() {
        // Calls are hung up and their callbacks released before the client is disposed, so the
        // handles are used while the client still exists.
        hangUpAll();
        if (sipClient != null) {
            sipClient.dispose();
            sipClient = null;
        }
    }

    @Override
    public final void onReset() {
        // A page reset releases calls and pending callbacks but keeps the client for reuse.
        hangUpAll();
    }

    @Override
    public final boolean execute(String action, JSONArray args, final CallbackContext callback) throws JSONException {
        // Each recognised action returns true and answers through callback; an unknown name
        // returns false. Missing or mistyped arguments make the JSONArray getters throw
        // JSONException.
        switch (action) {
            case "startCall": {
                final String callId = args.getString(0);
                final JSONObject cfg = args.getJSONObject(1);

                if (cordova.hasPermission(RECORD_AUDIO)) {
                    startCall(callId, cfg, callback);
                } else {
                    // A denial resolves the pending callback as an ended state
                    // (see onRequestPermissionResult).
                    Triple<String, JSONObject, CallbackContext> prevCall;
                    // Only the newest startCall waits for permission; an earlier parked one is
                    // released with cancelCallback after the lock is dropped.
                    synchronized (lock) {
                        prevCall = pendingCall;
                        pendingCall = new Triple<>(callId, cfg, callback);
                    }
                    if (prevCall != null) {
                        cancelCallback(prevCall.getThird());
                    }
                    // The prompt is requested again even if one is already open; whichever call is
                    // pending when the answer arrives is the one settled.
                    cordova.requestPermissions(this, REQ_PERMISSION, new String[]{RECORD_AUDIO});
                }
                return true;
            }

            case "hangup": {
                // An unknown id, or a call whose handle is not yet set, makes this and the other
                // control actions succeed without doing anything.
                final CallControl call = getCall(args.getString(0));
                if (call != null) {
                    call.hangup();
                }
                callback.success();
                return true;
            }

            case "setMuted": {
                final CallControl call = getCall(args.getString(0));
                if (call != null) {
                    call.setMuted(args.getBoolean(1));
                }
                callback.success();
                return true;
            }

            case "setLevels": {
                final CallControl call = getCall(args.getString(0));
                if (call != null) {
                    final float mic = (float) args.getDouble(1);
                    final float spk = (float) args.getDouble(2);
                    call.setLevels(mic, spk);
                }
                callback.success();
                return true;
            }

            case "setAudioOutput": {
                final CallControl call = getCall(args.getString(0));
                if (call != null) {
                    call.setAudioOutput(args.getString(1));
                }
                callback.success();
                return true;
            }

            case "setInputDevice": {
                final CallControl call = getCall(args.getString(0));
                if (call != null) {
                    // A JSON null argument is passed through as Java null.
                    call.setInputDevice(args.isNull(1) ? null : args.getString(1));
                }
                callback.success();
                return true;
            }

            case "setOutputDevice": {
                final CallControl call = getCall(args.getString(0));
                if (call != null) {
                    call.setOutputDevice(args.isNull(1) ? null : args.getString(1));
                }
                callback.success();
                return true;
            }

            case "listAudioDevices": {
                final CallbackSipClient sip = sipClient;
                if (sip == null) {
                    callback.success(new JSONArray());
                    return true;
                }
                // The result arrives asynchronously from the client; the lambda returns
                // Unit.INSTANCE because the client takes a Kotlin function.
                sip.listAudioDevices(devices -> {
                    try {
                        callback.success(devicesToJson(devices));
                    } catch (JSONException e) {
                        callback.error(e.getMessage());
                    }
                    return Unit.INSTANCE;
                });
                return true;
            }

            case "audioDeviceCapabilities": {
                final AudioDeviceCapabilities c = AudioDevices.INSTANCE.getCapabilities();
                final JSONObject o = new JSONObject();
                o.put("input", "by-device");
                // Chosen by ordinal position: 0 gives by-device, 1 gives route-only, and any other
                // gives none, so reordering that enum changes the answer. Input is always reported
                // as by-device.
                final int ordinal = c.getOutputSelection().ordinal();
                o.put("output", ordinal == 0 ? "by-device"
                        : (ordinal == 1 ? "route-only" : "none"));
                callback.success(o);
                return true;
            }

            case "checkMicPermission": {
                // Without the grant this reports prompt; denied is only reported from a
                // requestMicPermission result.
                callback.success(cordova.hasPermission(RECORD_AUDIO) ? "granted" : "prompt");
                return true;
            }

            case "requestMicPermission": {
                if (cordova.hasPermission(RECORD_AUDIO)) {
                    callback.success("granted");
                } else {
                    CallbackContext prevMic;
                    synchronized (lock) {
                        prevMic = pendingMicCallback;
                        pendingMicCallback = callback;
                    }
                    if (prevMic != null) {
                        cancelCallback(prevMic);
                    }
                    cordova.requestPermissions(this, REQ_PERMISSION, new String[]{RECORD_AUDIO});
                }
                return true;
            }

            case "onLog": {
                // Only one log listener exists; a new onLog releases the previous channel.
                final CallbackContext prev = logConfig.listener;
                logConfig.listener = callback;
                if (prev != null) {
                    cancelCallback(prev);
                }
                // No synchronous success: logs arrive via this channel as they happen.
                return true;
            }

            case "offLog": {
                final CallbackContext prev = logConfig.listener;
                logConfig.listener = null;
                if (prev != null) {
                    cancelCallback(prev);
                }
                callback.success();
                return true;
            }

            case "setLogLevel": {
                // A null argument becomes an empty string, which matches no enum name. Example: "
                // Debug " becomes "debug", which matches only a constant whose name lowercases to
                // the same text.
                final String requested = args.isNull(0) ? "" : args.getString(0);
                final String level = requested.trim().toLowerCase(Locale.ROOT);
                if (!"off".equals(level)) {
                    // Unknown level names leave the current level unchanged.
                    for (SipLogLevel candidate : SipLogLevel.values()) {
                        if (candidate.name().toLowerCase(Locale.ROOT).equals(level)) {
                            logConfig.level = candidate.ordinal();
                            // Re-installs the sink in case an earlier "off" removed it.
                            SipLog.sink = logConfig;
                            break;
                        }
                    }
                } else {
                    // Off both records OFF_LEVEL and detaches the sink from SipLog.
                    logConfig.level = LogSink.OFF_LEVEL;
                    SipLog.sink = null;
                }
                callback.success();
                return true;
            }

            default:
                return false;
        }
    }

    @Override
    public final void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_PERMISSION) {
            // Only RECORD_AUDIO is requested, so only the first result is checked; 0 is Android's
            // PERMISSION_GRANTED value.
            final boolean granted = grantResults.length > 0 && grantResults[0] == 0;
            CallbackContext pMic;
            Triple<String, JSONObject, CallbackContext> pCall;
            synchronized (lock) {
                pMic = pendingMicCallback;
                pendingMicCallback = null;
                pCall = pendingCall;
                pendingCall = null;
            }
            if (pMic != null) {
                pMic.success(granted ? "granted" : "denied");
            }
            if (pCall != null) {
                if (granted) {
                    // On a grant, the parked call starts with its original id, config and
                    // callback; the early return skips the denial report.
                    startCall(pCall.getFirst(), pCall.getSecond(), pCall.getThird());
                    return;
                }
                // A denial reports an ended state whose endReason is mic-permission-denied, with
                // -7777 sent as legacyCode.
                endCallWithError(pCall.getThird(), "mic-permission-denied", -7777,
                        "Microphone permission denied");
            }
        }
    }

    // -- Call flow --------------------------------------------------------------------------------

    public final void startCall(final String callId, final JSONObject cfg, final CallbackContext callback) {
        // A null or absent target becomes an empty string. A blank target such as "  " is reported
        // as an ended call with legacyCode 416, and nothing is stored in calls.
        final String target = cfg.isNull("target") ? "" : cfg.optString("target", "");
        if (target.trim().isEmpty()) {
            SipPlugin.endCallWithError(callback, "invalid-target", 416, "A call target is required");
            return;
        }

        // The entry is stored before the client is called; until the handle is set, getCall
        // returns null and control actions do nothing.
        final CallEntry entry = new CallEntry(callback);
        final CallEntry prev = calls.put(callId, entry); // never orphan a colliding callId
        // The call already under this id is hung up and its callback released, so the new call
        // owns the id alone.
        if (prev != null) {
            if (prev.handle != null) {
                prev.handle.hangup();
            }
            cancelCallback(prev.callback);
        }

        // The listener receives the same callback, so state reports from the client and error
        // reports from here share one channel.
        final SipCallListener listener = new SipCallListener(this, callId, callback);
        try {
            CallControl result =
                    sipClient.startCall(target.trim(), SipPlugin.parseCallConfig(cfg), listener);
            entry.handle = result;
        } catch (Throwable t) { // surface any failure as an ended state
            calls.remove(callId);
            String msg = t.getMessage();
            if (msg == null) {
                msg = t.getClass().getSimpleName();
            }
            SipPlugin.endCallWithError(callback, "internal-error", 777, msg);
        }
    }

    /**
     * Returns null both for an unknown id and for a call whose start has not yet returned a
     * handle.
     */
    public final CallControl getCall(String callId) {
        final CallEntry entry = calls.get(callId);
        return entry == null ? null : entry.handle;
    }

    public final void hangUpAll() {
        for (String id : calls.keySet()) {
            // remove returns null if the entry went away after the key was seen; such ids are
            // skipped.
            final CallEntry entry = calls.remove(id);
            if (entry == null) {
                continue;
            }
            if (entry.handle != null) {
                entry.handle.hangup();
            }
            cancelCallback(entry.callback);
        }
        // Abandon any in-flight permission round.
        final Triple<String, JSONObject, CallbackContext> pCall;
        final CallbackContext pMic;
        synchronized (lock) {
            pCall = pendingCall;
            pendingCall = null;
            pMic = pendingMicCallback;
            pendingMicCallback = null;
        }
        if (pCall != null) {
            cancelCallback(pCall.getThird());
        }
        if (pMic != null) {
            cancelCallback(pMic);
        }
        // Detach any log listener so no callback outlives the plugin.
        final CallbackContext prev = logConfig.listener;
        logConfig.listener = null;
        if (prev != null) {
            cancelCallback(prev);
        }
    }

    // -- Helpers ----------------------------------------------------------------------------------

    /** Releases a callback by sending it a final result that does not keep it open. */
    public static void cancelCallback(CallbackContext callback) {
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        result.setKeepCallback(false);
        callback.sendPluginResult(result);
    }

    /** Reports an ended call state; falls back to a plain error if the JSON cannot be built. */
    public static void endCallWithError(CallbackContext callback, String reason, int code, String message) {
        // Mirrors the fields stateToJson writes for an ended state, with legacyState fixed at 6
        // and no sipCode.
        try {
            JSONObject object = new JSONObject();
            object.put("type", "state");
            object.put("state", "ended");
            object.put("legacyState", 6);
            object.put("legacyCode", code);
            object.put("endReason", reason);
            object.put("message", message);
            callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, object));
        } catch (JSONException e) {
            callback.error(message);
        }
    }

    /**
     * Example codecs ["pcmu/8000", " PCMU", "opus"]: each entry is trimmed, cut at the slash and
     * uppercased to PCMU, PCMU and OPUS. PCMU is added once, and OPUS only if some AudioCodecType
     * has that encoding name. If nothing matches, the default order G722, PCMU, PCMA is used.
     */
    public static CallOptions parseCallConfig(JSONObject cfg) {
        List<AudioCodecType> codecs = new ArrayList<>();
        List<AudioCodecType> selected = codecs;
        JSONArray requested = cfg.optJSONArray("codecs");
        if (requested != null) {
            for (int i = 0; i < requested.length(); i++) {
                String raw = requested.optString(i, "");
                // "PCMU/8000" and "pcmu" both match the PCMU codec
                String trimmed = raw.trim();
                String name = (trimmed.indexOf('/') < 0 ? trimmed : trimmed.substring(0, trimmed.indexOf('/'))).toUpperCase(Locale.ROOT);
                AudioCodecType codec = null;
                for (Iterator iterator = AudioCodecType.getEntries().iterator(); iterator.hasNext();) {
                    AudioCodecType candidate = (AudioCodecType) iterator.next();
                    if (candidate.getEncodingName().equals(name)) {
                        codec = candidate;
                        break;
                    }
                }
                // Unknown names are dropped and repeats skipped, so the first-seen order is kept.
                if (codec != null && !codecs.contains(codec)) {
                    codecs.add(codec);
                }
            }
        }
        if (codecs.isEmpty()) {
            selected = Arrays.asList(AudioCodecType.G722, AudioCodecType.PCMU, AudioCodecType.PCMA);
        }
        // Without an auth object, all three credential fields are null.
        JSONObject auth = cfg.optJSONObject("auth");
        SipCredentials credentials = new SipCredentials(optNonEmpty("username", auth),
                optNonEmpty("password", auth), optNonEmpty("intercomPassword", auth));
        String from = optNonEmpty("from", cfg);
        // Matched case-insensitively; any other value, including a missing one, selects Auto.
        String output = cfg.optString("audioOutput", "auto");
        AudioOutput route = "speaker".equalsIgnoreCase(output) ? AudioOutput.Speaker
                : "earpiece".equalsIgnoreCase(output) ? AudioOutput.Earpiece : AudioOutput.Auto;
        // A missing from uses DEFAULT_SIP_FROM; absent levels default to 1.0 and localPort to 0.
        return new CallOptions(selected, from == null ? DEFAULT_SIP_FROM : from, credentials,
                (float) cfg.optDouble("micLevel", 1.0),
                (float) cfg.optDouble("speakerLevel", 1.0),
                route, optNonEmpty("inputDeviceId", cfg),
                optNonEmpty("outputDeviceId", cfg), cfg.optInt("localPort", 0));
    }

    public static JSONObject stateToJson(CallStateSnapshot state) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", "state");
        String name = state.getState();
        object.put("state", name);
        object.put("legacyState", state.getLegacyState());
        int code = state.getLegacyCode();
        object.put("legacyCode", code);
        String codec = state.getCodec();
        if (codec != null) {
            object.put("codec", codec);
        }
        String endReason = state.getEndReason();
        if (endReason != null) {
            object.put("endReason", endReason);
        }
        String sipReason = state.getSipReason();
        if (sipReason != null) {
            object.put("sipReason", sipReason);
        }
        String message = state.getMessage();
        if (message != null) {
            object.put("message", message);
        }
        // Only a SIP status code is reported as sipCode
        if (name.equals("ended") && code >= 100 && code <= 699) {
            // Example: an ended state with code 486 gains sipCode 486, while a code of 777 or any
            // non-ended state does not.
            object.put("sipCode", code);
        }
        return object;
    }

    /**
     * The raw list is cast unchecked, so a non-AudioDevice element throws ClassCastException while
     * iterating. Any kind other than Input is reported as output.
     */
    public static JSONArray devicesToJson(List list) throws JSONException {
        JSONArray array = new JSONArray();
        for (AudioDevice device : (List<AudioDevice>) list) {
            JSONObject object = new JSONObject();
            object.put("id", device.getId());
            object.put("label", device.getLabel());
            object.put("kind", device.getKind() == AudioDeviceKind.Input ? "input" : "output");
            object.put("isDefault", device.isDefault());
            String transport;
            // Mapped by ordinal position, 0 to 5 in order; any higher ordinal reports unknown, so
            // reordering that enum changes the labels.
            switch (device.getTransport().ordinal()) {
                case 0:
                    transport = "builtin";
                    break;
                case 1:
                    transport = "speaker";
                    break;
                case 2:
                    transport = "wired";
                    break;
                case 3:
                    transport = "bluetooth";
                    break;
                case 4:
                    transport = "usb";
                    break;
                case 5:
                    transport = "virtual";
                    break;
                default:
                    transport = "unknown";
                    break;
            }
            object.put("transport", transport);
            array.put(object);
        }
        return array;
    }

    /** Returns the string under the key, or null when the object, value or string is missing or empty. */
    public static String optNonEmpty(String key, JSONObject object) {
        // Example: a value of "" gives null; a non-string value comes back as its text from
        // optString.
        if (object != null && !object.isNull(key)) {
            String value = object.optString(key, "");
            if (!value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

}
