package com.calrovik.kerberos;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.WeakHashMap;

import org.apache.cordova.CoreAndroid;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityInterface;
import unnamed.ActivityResultHolder;
import unnamed.AppWebView;
import unnamed.ConfigChangeReceiver;
import unnamed.CordovaBaseActivity;
import unnamed.DeviceUtils;
import unnamed.EngineBridgeMode;
import unnamed.EngineClient;
import unnamed.EngineWebView;
import unnamed.EngineWebViewClient;
import unnamed.EventResult;
import unnamed.InsetsCompat;
import unnamed.JsBridge;
import unnamed.JsCallback;
import unnamed.LogUtils;
import unnamed.MessageQueue;
import unnamed.NativeJsInterface;
import unnamed.NoOpBridgeMode;
import unnamed.OnlineEventsBridgeMode;
import unnamed.OnlineEventsDelegate;
import unnamed.PluginEntryInfo;
import unnamed.PluginRegistry;
import unnamed.Preferences;
import unnamed.ResourceApi;
import unnamed.StatusBarInsetsListener;
import unnamed.ViewCompatState;
import unnamed.ViewTask;
import unnamed.WindowUtils;

/**
 * Builds the web view host, its plugin registry, message bridge and WebView settings on first
 * creation, then loads the launch URL.
 */
public class MainActivity extends CordovaBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge is on only when the preference is set and the device runs API 33 or higher.
        boolean canEdgeToEdge = preferences.getBoolean("AndroidEdgeToEdge", false) && Build.VERSION.SDK_INT >= 33;
        try {
            // Writes the decision into the field CordovaBaseActivity declares; if that field
            // cannot be found or set, the trace is printed and the base class keeps its own value.
            Field field = CordovaBaseActivity.class.getDeclaredField("canEdgeToEdge");
            field.setAccessible(true);
            field.setBoolean(this, canEdgeToEdge);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        if (canEdgeToEdge) {
            boolean isHorizon = false;
            // Any failure in the device check, even an Error, is logged and counted as not a
            // Horizon device, so the cutout mode is still applied.
            try {
                isHorizon = DeviceUtils.isHorizonDevice(this);
            } catch (Throwable t) {
                Log.w("MainActivity", "isHorizonDevice check failed", t);
            }
            if (!isHorizon) {
                // The attributes are changed and then set back, since editing the returned object
                // alone does not update the window.
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = 3; // LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                getWindow().setAttributes(attributes);
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A launch extra can push the task to the background at once; setup still runs and the
            // URL still loads.
            if (extras.getBoolean("cdvStartInBackground", false)) {
                moveTaskToBack(true);
            }
        }

        // The launch URL is read before setup and loaded at the end, also when appView already
        // existed.
        String url = launchUrl;
        // View, plugin and bridge setup runs only when no appView exists yet; otherwise only the
        // KeepRunning flag and URL load run.
        if (appView == null) {
            AppWebView appWebView = new AppWebView(new HorizonWebViewEngine(this, preferences));
            appView = appWebView;

            WindowUtils.setupWindow(getWindow());

            FrameLayout frameLayout = new FrameLayout(this);
            // -1 is MATCH_PARENT for both width and height.
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            View view = appWebView.engine.webView;
            view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            View statusBarView = new View(this);
            statusBarView.setTag("statusBarView");
            StatusBarInsetsListener insetsListener = new StatusBarInsetsListener(this, statusBarView, view, (byte) 0);
            WeakHashMap viewMap = ViewCompatState.viewMap;

            InsetsCompat.setOnApplyWindowInsetsListener(frameLayout, insetsListener);

            // The status bar view is added after the web view, so it draws on top of it.
            frameLayout.addView(view);
            frameLayout.addView(statusBarView);
            setContentView(frameLayout);

            frameLayout.post(new ViewTask(frameLayout, (byte) 6));

            view.requestFocusFromTouch();

            if (!appView.isInitialized()) {
                AppWebView host = appView;
                ActivityInterface cordova = cordovaInterface;
                ArrayList entries = pluginEntries;
                Preferences prefs = preferences;
                // A host may be bound to an activity interface only once; a second bind throws.
                if (host.cordova != null) {
                    throw new IllegalStateException();
                }
                host.cordova = cordova;
                host.preferences = prefs;
                PluginRegistry pluginManager = new PluginRegistry(host, host.cordova, entries);
                host.pluginManager = pluginManager;
                host.resourceApi = new ResourceApi(host.engine.webView.getContext(), pluginManager);
                // Bridge modes are kept in the order added: no-op first, then the host engine
                // mode; two more follow once the engine is bound.
                host.messageQueue = new MessageQueue();
                NoOpBridgeMode noOpBridgeMode = new NoOpBridgeMode();
                ArrayList bridgeModes = (ArrayList) host.messageQueue.bridgeModes;
                bridgeModes.add(noOpBridgeMode);
                MessageQueue messageQueue = host.messageQueue;
                EngineBridgeMode hostBridgeMode = new EngineBridgeMode(host.engine, cordova, (byte) 1);
                ((ArrayList) messageQueue.bridgeModes).add(hostBridgeMode);

                // Mode 2 is OVER_SCROLL_NEVER.
                if (prefs.getBoolean("DisallowOverscroll", false)) {
                    host.engine.webView.setOverScrollMode(2);
                }

                SystemWebViewEngine engine = host.engine;
                EngineClient engineClient = host.engineClient;
                ResourceApi resourceApi = host.resourceApi;
                PluginRegistry registry = host.pluginManager;
                MessageQueue queue = host.messageQueue;
                // The engine, like the host, may be bound only once.
                if (engine.cordova != null) {
                    throw new IllegalStateException();
                }
                Preferences enginePreferences = engine.preferences;
                // Preferences already on the engine are kept; the host's are used only when it has
                // none.
                if (enginePreferences == null) {
                    engine.preferences = host.preferences;
                }
                engine.parentWebView = host;
                engine.cordova = cordova;
                engine.client = engineClient;
                engine.resourceApi = resourceApi;
                engine.pluginManager = registry;
                EngineWebView engineView = engine.webView;
                engineView.engine = engine;
                // Default clients are installed only when none was set before, so an earlier
                // client is kept.
                if (engineView.webViewClient == null) {
                    engineView.setWebViewClient(new EngineWebViewClient(engine));
                }
                if (engineView.chromeClient == null) {
                    engineView.setWebChromeClient(new SystemWebChromeClient(engine));
                }
                EngineWebView engineWebView = engine.webView;
                // Scale 0 leaves the initial zoom to the WebView default.
                engineWebView.setInitialScale(0);
                engineWebView.setVerticalScrollBarEnabled(false);
                WebSettings settings = engineWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                LogUtils.debug("SystemWebViewEngine", "CordovaWebView is running on device made by: " + Build.MANUFACTURER);
                settings.setSaveFormData(false);
                // One preference turns on file access, universal access from file URLs and
                // file-scheme cookies together; all stay off by default.
                if (engine.preferences.getBoolean("AndroidInsecureFileModeEnabled", false)) {
                    LogUtils.debug("SystemWebViewEngine", "Enabled insecure file access");
                    settings.setAllowFileAccess(true);
                    settings.setAllowUniversalAccessFromFileURLs(true);
                    CookieManager.setAcceptFileSchemeCookies(true);
                }
                settings.setMediaPlaybackRequiresUserGesture(false);
                // Mode 0 is MODE_PRIVATE; this app-private "database" directory is reused as the
                // geolocation database path.
                String path = engineWebView.getContext().getApplicationContext().getDir("database", 0).getPath();
                settings.setDatabaseEnabled(true);
                // An explicit value enables debugging only when it equals "true"; bit 2 of the
                // flags is FLAG_DEBUGGABLE.
                String inspectable = engine.preferences.getString("InspectableWebview", null);
                // Without an explicit preference, debugging follows the app's debuggable flag
                if (inspectable == null ? (engineWebView.getContext().getApplicationContext().getApplicationInfo().flags & 2) != 0 : "true".equals(inspectable)) {
                    try {
                        WebView.setWebContentsDebuggingEnabled(true);
                    } catch (IllegalArgumentException e) {
                        LogUtils.debug("SystemWebViewEngine", "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
                        e.printStackTrace();
                    }
                }
                settings.setGeolocationDatabasePath(path);
                settings.setDomStorageEnabled(true);
                settings.setGeolocationEnabled(true);
                // OverrideUserAgent wins over AppendUserAgent; an append joins with one space, so
                // base "UA" and append "X" give "UA X".
                String userAgentString = settings.getUserAgentString();
                String overrideUserAgent = engine.preferences.getString("OverrideUserAgent", null);
                if (overrideUserAgent != null) {
                    settings.setUserAgentString(overrideUserAgent);
                } else {
                    String appendUserAgent = engine.preferences.getString("AppendUserAgent", null);
                    if (appendUserAgent != null) {
                        settings.setUserAgentString(userAgentString + " " + appendUserAgent);
                    }
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
                // The receiver is registered only when the engine has none, so it is never
                // registered twice.
                if (engine.receiver == null) {
                    engine.receiver = new ConfigChangeReceiver(settings, (byte) 5);
                    engineWebView.getContext().registerReceiver(engine.receiver, intentFilter);
                }
                OnlineEventsBridgeMode onlineEventsBridgeMode = new OnlineEventsBridgeMode(new OnlineEventsDelegate(engine));
                ((ArrayList) queue.bridgeModes).add(onlineEventsBridgeMode);
                EngineBridgeMode engineBridgeMode = new EngineBridgeMode(engine, cordova, (byte) 0);
                ((ArrayList) queue.bridgeModes).add(engineBridgeMode);
                JsBridge bridge = new JsBridge();
                bridge.bridgeSecret = -1;
                bridge.pluginManager = registry;
                bridge.messageQueue = queue;
                engine.bridge = bridge;
                // Page JavaScript reaches the bridge under the name "_cordovaNative".
                engine.webView.addJavascriptInterface(new NativeJsInterface(bridge), "_cordovaNative");
                PluginRegistry entryRegistry = host.pluginManager;
                // CoreAndroid is put into the entry map before startup so it is among the plugins
                // started below.
                PluginEntryInfo coreEntry = new PluginEntryInfo("CoreAndroid", "org.apache.cordova.CoreAndroid", true);
                entryRegistry.entryMap.put("CoreAndroid", coreEntry);
                PluginRegistry initializedPlugins = host.pluginManager;
                LogUtils.debug("PluginManager", "init()");
                // Any existing plugins are paused and destroyed and the map cleared before the
                // startup plugins are created.
                initializedPlugins.isInitializing = true;
                initializedPlugins.onPause(false);
                initializedPlugins.onDestroy();
                initializedPlugins.pluginMap.clear();
                initializedPlugins.startupPlugins();
            }

            ActivityInterface activityInterface = cordovaInterface;
            activityInterface.pluginManager = appView.pluginManager;
            ActivityResultHolder savedResult = activityInterface.savedResult;
            // A saved activity result is delivered first; the resume event is sent only when there
            // is none and the activity was destroyed before.
            if (savedResult != null) {
                activityInterface.onActivityResult(savedResult.requestCode, savedResult.resultCode, (Intent) savedResult.intent);
            } else if (activityInterface.wasDestroyed) {
                activityInterface.wasDestroyed = false;
                PluginRegistry loadedPlugins = activityInterface.pluginManager;
                if (loadedPlugins != null) {
                    CoreAndroid coreAndroid = (CoreAndroid) loadedPlugins.getPlugin("CoreAndroid");
                    if (coreAndroid != null) {
                        JSONObject jSONObject = new JSONObject();
                        try {
                            jSONObject.put("action", "resume");
                        } catch (JSONException e) {
                            LogUtils.error("CordovaInterfaceImpl", "Failed to create event message", e);
                        }

                        EventResult resumeResult = new EventResult(2, jSONObject);
                        // Under the lock the resume is either sent with keepCallback set, keeping
                        // the channel open, or stored until a channel exists; only one pending
                        // resume is held, a later one replaces it.
                        synchronized (coreAndroid.messageChannelLock) {
                            JsCallback messageChannel = coreAndroid.messageChannel;
                            if (messageChannel != null) {
                                resumeResult.keepCallback = true;
                                messageChannel.sendResult(resumeResult);
                            } else {
                                coreAndroid.pendingResume = resumeResult;
                            }
                        }
                    }
                }
            }
            ActivityInterface splashInterface = cordovaInterface;
            splashInterface.pluginManager.postMessage(splashScreen, "setupSplashScreen");

            // The check ignores case and defaults to empty; "media" routes volume keys to stream
            // 3, STREAM_MUSIC.
            if ("media".equals(preferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH))) {
                setVolumeControlStream(3);
            }
        }
        // Read on every creation, even when setup was skipped; defaults to true.
        keepRunning = preferences.getBoolean("KeepRunning", true);
        appView.loadUrl(url);
    }
}
