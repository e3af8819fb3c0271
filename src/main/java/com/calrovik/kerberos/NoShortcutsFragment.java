/*
 * Shows the empty-shortcuts screen on the watch and exchanges messages with the phone through
 * MessageSender. When created with upToDate false, it sends the stored shortcut UUIDs to the phone
 * under the sync capability. Its button sends the stored shortcuts under the new-shortcut command.
 * Replies arrive as local broadcasts, are handled only between onStart and onStop, and switch the
 * screen to ErrorFragment. Shortcut data comes from the SharedPreferencesHandler singleton, which
 * must already exist.
 */
package com.calrovik.kerberos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrovik.kerberos.enums.Capabilities;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.StringKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class NoShortcutsFragment extends Fragment {

    private static final String EXTRA_UP_TO_DATE = StringKeys.UP_TO_DATE.getValue();
    private ImageButton addShortcutButton;
    private BroadcastReceiver broadcastReceiver;
    private SharedPreferencesHandler sharedPreferenceHandler;

    /**
     * Stores the flag in the fragment arguments so it survives recreation of the fragment;
     * onCreateView reads it back under the same key.
     */
    public static NoShortcutsFragment newInstance(boolean upToDate) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_UP_TO_DATE, upToDate);
        NoShortcutsFragment fragment = new NoShortcutsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null activity is ignored when the singleton already exists, so this relies on it
        // having been created earlier with the activity.
        sharedPreferenceHandler = SharedPreferencesHandler.getInstance(null);
        View view = inflater.inflate(R.layout.no_shortcuts_fragment, container, false);

        boolean upToDate = getArguments().getBoolean(StringKeys.UP_TO_DATE.getValue());

        // The payload is the shortcut UUIDs joined by "; ", for example "a; b"; if the stored
        // shortcuts cannot be parsed, an empty payload is sent.
        if (!upToDate) {//synchronize data
            String uuidData = sharedPreferenceHandler.getUUIDsAsString();
            MessageSender.getInstance(requireContext()).sendToPhone(
                    uuidData.getBytes(),
                    Capabilities.SYNC_CAPABILITY.getValue(),
                            false,
                            null,
                    ErrorKey.NoPhoneConnection,
                            null
            );
        }

        addShortcutButton = view.findViewById(R.id.addShortcutsButton);
        addShortcutButton.setOnClickListener((View clickedView) -> {
            String data = sharedPreferenceHandler.getShortcuts();
            // The toast is shown at once and also handed to sendToPhone along with the command.
            Toast toast = Toast.makeText(getContext(), getString(R.string.wear_os_no_shortcuts_proceed_on_phone), Toast.LENGTH_SHORT);
            toast.show();
            MessageSender.getInstance(requireContext()).sendToPhone(
                    data.getBytes(),
                    Capabilities.NEW_SHORTCUT_COMMAND.getValue(),
                             false,
                            toast,
                    ErrorKey.NoPhoneConnection,
                            null
            );
        });

        // Created here so that the same instance is registered in onStart and unregistered in
        // onStop; onStart runs after onCreateView, so it is set by then.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra(StringKeys.MESSAGE_DATA.getValue());
                try {
                    JSONObject json = new JSONObject(message);
                    Bundle bundle = new Bundle();
                    // A missing error key gives null from opt, and that null is passed on to
                    // getErrorKeyForString; text that is not a JSON object is logged and the
                    // screen stays.
                    ErrorKey errorKey = ErrorKey.getErrorKeyForString((String) json.opt(StringKeys.ERROR_KEY.getValue()));
                    bundle.putBoolean(StringKeys.IS_SHORTCUTFRAGMENT.getValue(), false);
                    bundle.putSerializable(StringKeys.ERROR_KEY.getValue(), errorKey);
                    // commitAllowingStateLoss lets the switch happen even after the activity state
                    // has been saved, at the cost of losing it on restore.
                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container_view, ErrorFragment.class, bundle)
                            .commitAllowingStateLoss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so replies that arrive while the fragment is stopped are
        // not handled here.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(broadcastReceiver, new IntentFilter(StringKeys.RESULT_NOSHORTCUTS.getValue()));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
