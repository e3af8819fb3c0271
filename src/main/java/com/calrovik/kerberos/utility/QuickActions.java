/*
 * Cordova plugin that publishes the web app's quick actions as Android dynamic launcher shortcuts
 * and reads them back. setItems first hands the raw list to LxShortcutManager.syncShortcuts for
 * the watch. It then builds one ShortcutInfo per item and replaces the whole dynamic set. The
 * extras written here (title, subtitle, serialNumber, type, cmds and url) are exactly what
 * getShortcuts reads back for getItems. initialize creates the manager, so it must run before
 * execute.
 */
package com.calrovik.kerberos.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.PersistableBundle;

import com.calrovik.kerberos.BackgroundCmdActivity;
import com.calrovik.kerberos.R;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickActions extends CordovaPlugin
{
	public LxShortcutManager shortcutManager;

	@Override
	public final boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("setItems")) {
			JSONArray data = args.getJSONArray(0);

			// This runs before any shortcut is built, so the watch and lastSynced receive the list
			// even if a later item throws.
			shortcutManager.syncShortcuts(data);

			ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject shortcut = data.getJSONObject(i);
				Context context = shortcutManager.context;
				String uuid = shortcut.getString("uuid");
				String title = shortcut.getString("title");
				JSONArray cmds = shortcut.optJSONArray("cmds");
				String subtitle = shortcut.optString("subtitle");
				String serialNumber = shortcut.optString("serialNumber");
				String msName = shortcut.optString("msName");
				String url = shortcut.optString("url");
				String miniserver;

				PersistableBundle shortcutExtras = new PersistableBundle();

				if (serialNumber != null) {
					shortcutExtras.putString("serialNumber", serialNumber);
				}
				if (subtitle == null) {
					subtitle = "";
				}
				shortcutExtras.putString("title", title);

				// For the title "Light", subtitle "Kitchen • Lamps" and msName "Home", the label
				// is "Light • Kitchen • Home • Lamps". Without a "•" in the subtitle, the label is
				// "Light • Kitchen • Home".
				if (msName == null || msName.equals("")) {
					if (!subtitle.equals("")) {
						miniserver = title + " • " + subtitle;
					} else {
						miniserver = title;
					}
				} else {
					if (!subtitle.equals("") && subtitle.indexOf("•") < 1) {
						miniserver = title + " • " + subtitle + " • " + msName;
					} else if (!subtitle.equals("")) {
						int separator = subtitle.indexOf("•");
						// The separator sits at index 1 or later here. The two characters around
						// it are skipped: index 8 in "Kitchen • Lamps" gives "Kitchen" and
						// "Lamps".
						String room = subtitle.substring(0, separator-1);
						String category = subtitle.substring(separator+2);
						miniserver = title + " • " + room + " • " + msName + " • " + category;
					} else {
						miniserver = title + " • " + msName;
					}
				}

				shortcutExtras.putString("subtitle", subtitle);

				Intent intent;
				Icon ico;
				// Only the first two commands are used. With ["on","off"] and url "u", the intent
				// URL is "u&cmd=on&cmd2=off" and the extras hold "on;off", which getShortcuts
				// splits again.
				if (cmds != null) {
					String cmd1 = cmds.getString(0);
					String newUrl = url + "&cmd=" + cmd1;
					if (cmds.length() == 2) {
						String cmd2 = cmds.getString(1);
						cmd1 += ";" + cmd2;
						newUrl += "&cmd2=" + cmd2;
					}
					shortcutExtras.putString("cmds", cmd1);
					intent = new Intent(Intent.ACTION_VIEW, null, context, BackgroundCmdActivity.class);
					intent.setData(Uri.parse(newUrl.replace("calrovik://", "loxonecmd://")));
					if (url != null) {
						shortcutExtras.putString("url", url);
					}
					shortcutExtras.putString("type", "command");
					ico = Icon.createWithResource(context, R.drawable.ic_shortcut_action);
				} else {
					// A position shortcut opens its url with an implicit VIEW intent; a url
					// containing "quickactions" gets the plus icon.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					shortcutExtras.putString("url", url);
					shortcutExtras.putString("type", "position");
					if (url.contains("quickactions")){
						ico = Icon.createWithResource(context, R.drawable.ic_shortcut_plus);
					} else {
						ico = Icon.createWithResource(context, R.drawable.ic_shortcut_position);
					}
				}

				// Both labels get the same text, and uuid becomes the shortcut id that
				// getShortcuts returns as uuid.
				ShortcutInfo.Builder shortcut1 = new ShortcutInfo.Builder(context, uuid).setLongLabel(miniserver).setShortLabel(miniserver).setIntent(intent).setExtras(shortcutExtras).setIcon(ico);
				shortcuts.add(shortcut1.build());
			}
			// This replaces the whole dynamic set, so shortcuts missing from data disappear.
			shortcutManager.shortcutManager.setDynamicShortcuts(shortcuts);
			callbackContext.success();
			return true;
		} else if (action.equals("getItems")) {
			JSONArray result = new JSONArray();

			JSONArray shortcuts = shortcutManager.getShortcuts();

			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, shortcuts));
			return true;
		} else if (action.equals("isAvailable")) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
			return true;
		}
		return false;
	}

	@Override
	public final void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// The activity serves as the context for the system shortcut service and the data client.
		shortcutManager = new LxShortcutManager(cordova.getActivity());
	}
}
