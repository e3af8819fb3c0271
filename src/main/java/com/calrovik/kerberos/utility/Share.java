/*
 * Cordova plugin action that takes a file name, Base64 data and a MIME type from JavaScript and
 * opens the system share chooser for that content. execute hands the work to the UI thread, which
 * calls getUriForBase64Content to decode the data, wipe earlier shared files and write the bytes
 * into a new timestamped folder under the external cache "share" directory. The file comes back as
 * a FileProvider content URI, or Uri.EMPTY when decoding fails, the name escapes the folder or no
 * cache directory exists. The single intent field is filled on each call and then granted to every
 * package that resolves it.
 */
package com.calrovik.kerberos.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Share extends CordovaPlugin {

    private static final String TAG = "Share";

    private static final String SHARE_FOLDER = "/share";

    /**
     * One intent instance serves every call; each share overwrites its stream extra and type
     * before the chooser is built.
     */
    final Intent intent = new Intent(Intent.ACTION_SEND);

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.i(TAG, "init");
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {

        // Returning false for any other action lets Cordova report it to JavaScript as an invalid
        // action.
        if (action.equals("shareFile")) {
            final String name = args.getString(0);
            final String base64 = args.getString(1);
            final String contentType = args.getString(2);

            final Context context = cordova.getActivity().getApplicationContext();
            final Share plugin = this;
            Runnable shareRunnable = new Runnable() {
                @Override
                public void run() {
                    // The arguments are packed as "base64:<name>//<data>" and split again by
                    // getUriForBase64Content, e.g. name "a.pdf" with data "SGk=" gives
                    // "base64:a.pdf//SGk=".
                    Uri uri = getUriForBase64Content("base64:" + name + "//" + base64, context);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType(contentType);
                    intent.getData();

                    // grant URI access to every app that can handle the intent
                    List<ResolveInfo> resInfoList =
                            context.getPackageManager()
                                    .queryIntentActivities(intent, 1024);

                    // Read and write access is granted to each candidate package, because the
                    // target the user picks in the chooser is not known in advance.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                    Intent chosen = Intent.createChooser(intent, name);
                    cordova.startActivityForResult(plugin, chosen, 0);
                }
            };
            cordova.getActivity().runOnUiThread(shareRunnable);
            // Success is reported as soon as the work is queued, before the file is written or the
            // chooser appears.
            callbackContext.success();
            return true;
        }
        return false;
    }

    private Uri getUriForBase64Content(String base64Str64Content, Context context) {
        Uri uri = Uri.EMPTY;
        byte[] data;

        // The name runs from just after the first ':' to the first "//", and the content is
        // everything after that "//".
        String fileName = base64Str64Content.substring(
                base64Str64Content.indexOf(":") + 1,
                base64Str64Content.indexOf("//"));
        String content = base64Str64Content.substring(base64Str64Content.indexOf("//") + 2);

        File myDir = context.getExternalCacheDir();
        FileOutputStream fileOutputStream = null;
        try {
            // Base64.DEFAULT decoding throws on malformed input, which turns into Uri.EMPTY here.
            data = Base64.decode(content, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, "Invalid Base64 string");
            return Uri.EMPTY;
        }

        if (myDir != null) {
            File shareDir = new File(myDir.toString() + SHARE_FOLDER);
            // Emptying the share directory before writing means only the file from the latest
            // share stays in the cache.
            clearCacheFolder(shareDir);
            if (!shareDir.exists()) {
                shareDir.mkdir();
            }
            // The millisecond timestamp gives each share its own folder, such as
            // ".../share/<millis>/a.pdf".
            final String path = myDir.toString() + "/share/" + System.currentTimeMillis();
            final File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdir();
            }
            File file = new File(path, fileName);
            // A name such as "../x" resolves outside the new folder and is rejected before
            // anything is written.
            if (!isInsideFolder(folder, file)) {
                Log.e(TAG, "Invalid file name");
                return Uri.EMPTY;
            }
            // Write errors are only printed, so a URI is still built for a file that may be empty
            // or incomplete.
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(data);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error attempting to safely close resource: " + e.getMessage());
                    }
                }
            }
            // FileProvider throws if the authority or the file's location does not match a
            // provider path configured for the app.
            uri = FileProvider.getUriForFile(context,
                    "com.calrovik.kerberos.file_provider_authority",
                    file);
        } else {
            Log.e(TAG, "Missing external cache dir");
        }
        return uri;

    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling folder such as ".../1234" from matching
            // ".../123", and it makes a file that resolves to the folder itself fail the check.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Recurses into subfolders and empties them before deleting them, since a non-empty directory
     * can't be deleted; the folder passed in is kept.
     */
    private void clearCacheFolder(File f) {
        // remove old files
        Log.v(TAG, "delete files of folder " + f.toString());
        String[] list = f.list();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(".") || list[i].equals("..")) {
                    continue;
                }
                File del = new File(f, list[i]);
                if (del.isDirectory()) {
                    clearCacheFolder(del);
                    del.delete();
                } else {
                    Log.v(TAG, "delete file " + list[i]);
                    del.delete();
                }
            }
        }
    }
}
