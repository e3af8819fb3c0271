/*
 * Shows the watch's shortcut list, built from the JSON stored by SharedPreferencesHandler with two
 * fixed items, synchronize and settings, appended after the stored entries. When its view is
 * created it registers for preference changes that rebuild the list, sends the stored UUIDs to the
 * phone as a sync request, and registers a local broadcast receiver for command results. Each
 * result is matched to a list position by UUID and passed to handleUI, which vibrates and shows a
 * success state or opens ErrorFragment, then resets the item after a second. The changesFragment
 * flag links handleUI with onStart and onStop, so the receiver is dropped on stop only when an
 * error screen replaces this fragment.
 */
package com.calrovik.kerberos;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.calrovik.kerberos.broadcast.ShortcutMessage;
import com.calrovik.kerberos.broadcast.ShortcutResult;
import com.calrovik.kerberos.broadcast.ShortcutResultReceiver;
import com.calrovik.kerberos.dimmer.DimmerRange;
import com.calrovik.kerberos.enums.Capabilities;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.ItemState;
import com.calrovik.kerberos.enums.StringKeys;
import com.calrovik.kerberos.enums.ViewType;
import com.calrovik.kerberos.moods.MoodWheel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutsFragment extends Fragment implements ShortcutsChangeListener {

    /**
     * Argument key for the up-to-date flag; onCreateView overwrites it with true whenever stored
     * shortcuts exist and a sync request is sent.
     */
    private static final String EXTRA_UP_TO_DATE = StringKeys.UP_TO_DATE.getValue();

    private static final String TAG = "Wear";
    private static final String UUID = "uuid";
    private static final String COMMANDS = "cmds";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String SUBTITLE = "subtitle";
    private static final String SERIAL_NUMBER = "serialNumber";
    private static final String MS_NAME = "msName";

    /**
     * Static, so it outlives any single instance: set through setArgumentsFromError before the
     * view is recreated, read once in onCreateView and then cleared.
     */
    private static Bundle argumentsFromError;
    private ShortcutsListAdapter shortcutsListAdapter;
    private LinearLayoutManager linearLayoutManager;
    private WearableRecyclerView recyclerView;
    private LinearLayout listHeader;
    /**
     * The adapter receives this same list, so it is cleared and refilled in place rather than
     * replaced, and adapter positions equal indices here.
     */
    private final List<Shortcut> shortcuts = new ArrayList<>();
    /**
     * True while an error screen is replacing this fragment; onStop unregisters the receiver only
     * then, and onStart sets it back to false.
     */
    private boolean changesFragment = true;
    private View view;
    private Parcelable state;
    /**
     * Filled in onPause; if it is present when the view is next created, the view stays hidden
     * until onResume restores scroll and header position.
     */
    private Bundle recyclerViewState;


    private final ShortcutResultReceiver broadcastReceiver = new ShortcutResultReceiver() {
        @Override
        public void onResultReceived(@NonNull ShortcutResult result) {
            // Results that are neither Success nor Error are ignored.
            if (result instanceof ShortcutResult.Success)
                onShortcutSuccess((ShortcutResult.Success) result);
            else if (result instanceof ShortcutResult.Error)
                onShortcutError((ShortcutResult.Error) result);
        }

        @Override
        public void onMessageReceived(@Nullable ShortcutMessage shortcutMessage) {
            boolean success = shortcutMessage.getSuccess();
            ErrorKey error = shortcutMessage.getErrorKey();
            Integer statusCode = shortcutMessage.getStatusCode();
            // A missing status code becomes -1, the same value the success paths pass to handleUI.
            int statusCodeInt = statusCode != null ? statusCode : -1;
            String additionalInfo = shortcutMessage.getAdditionalInfo();
            String shortcutUuid = shortcutMessage.getShortcutUuid();

            int position = getPosition(shortcutUuid);

            // An unknown UUID that carries an error is treated as an automatic sync failure; an
            // unknown UUID without an error is dropped.
            if(position != -1)
                handleUI(position, success, error, null, statusCodeInt, additionalInfo);
            else if(error != null)
                handleAutoSyncError(error);
        }
    };

    public ShortcutsFragment() {
        super(R.layout.shortcuts_fragment);
    }

    public static ShortcutsFragment newInstance(boolean upToDate) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_UP_TO_DATE, upToDate);
        ShortcutsFragment shortcutsFragment = new ShortcutsFragment();
        shortcutsFragment.setArguments(args);
        return shortcutsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.shortcuts_fragment, container, false);
        SharedPreferencesHandler sharedPreferencesHandler = SharedPreferencesHandler.getInstance(null);
        sharedPreferencesHandler.registerShortcutChangeListener(this);
        String shortcuts = sharedPreferencesHandler.getShortcuts();
        Bundle arguments = getArguments();
        // The list must be filled before handleAfterError runs, because that method resolves
        // positions against it.
        initializeRecyclerView(shortcuts);
        boolean noShortcuts = sharedPreferencesHandler.noShortcutsAvailable();
        if(argumentsFromError != null)
            handleAfterError();
        if(!noShortcuts){
            String shortcutUuids = sharedPreferencesHandler.getUUIDsAsString();
            // Marks the arguments as up to date because a sync request is about to be sent.
            if(arguments != null) arguments.putBoolean(EXTRA_UP_TO_DATE, true);
            MessageSender messageSender = MessageSender.getInstance(requireContext());
            // The stored UUIDs go to the phone as the bytes of one string over the sync
            // capability, with NoPhoneConnection passed as this send's error key.
            messageSender.sendToPhone(shortcutUuids.getBytes(), Capabilities.SYNC_CAPABILITY.getValue(), true, null, ErrorKey.NoPhoneConnection, null);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
        IntentFilter intentFilter = new IntentFilter(StringKeys.MESSAGE_RESULT.getValue());
        // Registered on every view creation; it is removed in onStop when an error screen takes
        // over, and in onDestroy.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        return view;
    }

    private void handleAfterError() {
        String uuid = argumentsFromError.getString(StringKeys.BROADCAST_UUID.getValue());
        boolean wasSync = argumentsFromError.getBoolean(StringKeys.WAS_SYNC.getValue(), false);
        int position = getPosition(uuid);
        // After a sync error the synchronize item is used: the two static items come last, so with
        // 3 stored shortcuts the list holds 5 items and synchronize sits at index 3.
        position = wasSync ? shortcuts.size() - 2 : position;
        // Cleared before the early return so the same arguments are not replayed on the next view
        // creation.
        argumentsFromError = null;
        if (position == -1) return;
        handleUI(position, true, null, null, -1, null);
    }

    private void handleAutoSyncError(ErrorKey error) {
        // Cancels the adapter's pending timeout and clears the selection before the error screen
        // opens, since no per-item result will arrive.
        ShortcutsListAdapter.removeTimeoutCallback();
        shortcutsListAdapter.setItemSelected(false);
        changesFragment = true;
        Fragment errorFragment = ErrorFragment.newInstance(error, null, true);
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container_view, errorFragment);
        // The back-stack name lets the error screen be popped to return to this list.
        ft.addToBackStack(StringKeys.IS_SHORTCUTFRAGMENT.getValue());
        // Allowing state loss lets the switch happen even if the broadcast arrives after the
        // activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    private void onShortcutSuccess(ShortcutResult.Success success) {
        String uuid = success.getShortcutUuid();
        int position = getPosition(uuid);
        if (position == -1) return;
        handleUI(position, true, null, null, -1, null);
    }

    private void onShortcutError(ShortcutResult.Error error) {
        ErrorKey ek = error.getErrorKey();
        String additionalInfo = error.getAdditionalInfo();
        int position = getPosition(error.getShortcutUuid());
        if (position == -1) return;
        Integer statusCode = error.getStatusCode();
        int statusCodeInt = statusCode != null ? statusCode : -1;
        handleUI(position, false, ek, null, statusCodeInt, additionalInfo);
    }

    /**
     * Handles the result for the shortcut at the given position.
     * On success the watch vibrates and the item shows its success state, otherwise the item
     * shows its error state and an error fragment is shown. In both cases the item returns to
     * its default state after a second.
     * If the settings button was clicked, only its clicked flag is reset.
     */
    private void handleUI(int position, boolean success, ErrorKey ek, ErrorKey autoSyncError, int statusCode, String additionalInfo) {

        Shortcut shortcut = shortcuts.get(position);
        // If the settings button caused this result, the item is neither animated nor shown as
        // failed; only the adapter's clicked flag is reset.
        if (!shortcutsListAdapter.wasSettingsButton()) {
            if (success) {
                vibrate();
                shortcut.setState(ItemState.SUCCESS);
            } else {
                shortcut.setState(ItemState.ERROR);
                // Set before the transaction so the following onStop unregisters the receiver
                // while the error screen is shown.
                changesFragment = true;
                Fragment errorFragment = ErrorFragment.newInstance(ek, autoSyncError, true, statusCode, additionalInfo);
                FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container_view, errorFragment);
                ft.addToBackStack(StringKeys.IS_SHORTCUTFRAGMENT.getValue());
                ft.commitAllowingStateLoss();
            }
            // The result has arrived, so the adapter's pending timeout is cancelled before the
            // item is redrawn in its new state.
            ShortcutsListAdapter.removeTimeoutCallback();
            shortcutsListAdapter.notifyItemChanged(position);
            changeIcon(shortcut, position);
        } else {
            shortcutsListAdapter.setSettingsButtonClicked(false);
        }
    }

    private int getPosition(String uuid) {
        // Linear scan comparing stored UUIDs; a null UUID never matches, and -1 means the UUID is
        // not in the list.
        for (int i = 0; i < shortcuts.size(); i++) {
            Shortcut shortcut = shortcuts.get(i);
            String stringUuid = shortcut.getUuid();
            if (stringUuid != null && stringUuid.equals(uuid))
                return i;
        }
        return -1;
    }

    private void initializeRecyclerView(String shortcuts){

        // A saved state from onPause means the list is being recreated; hiding it avoids showing
        // the top of the list before onResume scrolls back.
        if (recyclerViewState != null) {
            view.setVisibility(View.INVISIBLE);
        }

        listHeader = view.findViewById(R.id.list_header);
        recyclerView = view.findViewById(R.id.recycler_launcher_view);
        // Edge centering is off, so the first and last items are not pushed toward the middle of
        // the screen.
        recyclerView.setEdgeItemsCenteringEnabled(false);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.requestFocus();
        shortcutsListAdapter = new ShortcutsListAdapter(this.shortcuts);
        recyclerView.setAdapter(shortcutsListAdapter);

        boolean isRound = getResources().getConfiguration().isScreenRound();
        if (isRound) {
            // On round screens items may scroll into the 12 dp side and 40 dp bottom padding
            // instead of being cut at its edge.
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(dpToPx(12), 0, dpToPx(12), dpToPx(40));
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
        }

        //We are initializing the recycler view from the stored shortcuts from the shared preferences.

        try {
            // If the stored string is not a JSON array, setupRecyclerView is skipped, so the list
            // is left as it was and gets no static items.
            JSONArray jsonArray = new JSONArray(shortcuts);
            setupRecyclerView(jsonArray);
        } catch (JSONException e) {
            Log.e(TAG, "No Data stored");
        }
    }

    private int dpToPx(int dp) {
        // Rounds dp times screen density, e.g. 12 dp at density 1.5 gives 18 px and at density 2.0
        // gives 24 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    void setupRecyclerView(JSONArray jsonArray) {
        // Rebuilds from scratch on each call, from onCreateView or from a preference change, so
        // entries never accumulate.
        shortcuts.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject shortcut = jsonArray.getJSONObject(i);
                setShortcuts(shortcut);
            } catch (JSONException e) {
                // A malformed entry is logged and skipped; the remaining entries are still added.
                Log.e(TAG, "Could not add Shortcut: " + e.getLocalizedMessage());
            }
        }
        // Static items are appended after the stored entries, which handleAfterError relies on
        // when it computes size - 2.
        addStaticShortcuts();
        shortcutsListAdapter.notifyDataSetChanged();
    }

    private void addStaticShortcuts() {

        Shortcut synchronizeButton = new Shortcut(
                getString(R.string.wear_os_static_button_synchronize),
                Icon.createWithResource(getContext(), R.drawable.ic_sync), ItemState.DEFAULT, ViewType.SYNCHRONIZE);

        Shortcut settingsButton = new Shortcut(
                getString(R.string.settings),
                Icon.createWithResource(getContext(), R.drawable.ic_settings), ItemState.DEFAULT, ViewType.ADD_NEW);

        shortcuts.add(synchronizeButton);
        shortcuts.add(settingsButton);

    }

    private void changeIcon(Shortcut shortcut, int position) {
        // After 1000 ms on the main thread the item returns to DEFAULT and the same position is
        // redrawn, ending the success or error highlight.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            shortcut.setState(ItemState.DEFAULT);
            shortcutsListAdapter.notifyItemChanged(position);
        }, 1000);

    }

    @Override
    public void shortcutsChanged(JSONArray shortcuts) {
        // Called by SharedPreferencesHandler, with which this fragment registers in onCreateView,
        // whenever the stored shortcuts change.
        setupRecyclerView(shortcuts);
    }

    private void setShortcuts(JSONObject shortcuts) throws JSONException {

        // uuid and title are required: if either is missing, getString throws and
        // setupRecyclerView skips this entry; the other fields default to empty strings.
        String uuid = shortcuts.getString(UUID);
        String title = shortcuts.getString(TITLE);
        String subtitle = shortcuts.optString(SUBTITLE);
        JSONArray actions = shortcuts.optJSONArray(COMMANDS);
        String serialNumber = shortcuts.optString(SERIAL_NUMBER);
        String msName = shortcuts.optString(MS_NAME);
        String url = shortcuts.optString(URL);
        if (!msName.isEmpty() && !subtitle.isEmpty()){
            // The bullet must have single spaces on both sides: "Kitchen • Light" has it at index
            // 8, so the halves are "Kitchen" and "Light", and msName "Hub" gives "Kitchen • Hub •
            // Light".
            int index = subtitle.indexOf("•");
            if (index > 0)
                subtitle = String.format("%s • %s • %s",
                    subtitle.substring(0, index - 1),
                    msName,
                    subtitle.substring(index+2));
        }



        // Entries without a cmds array are not added, so only shortcuts that carry commands appear
        // in the list.
        if (actions != null) {
            // The first command is always used; a second is appended only when there are exactly
            // two, so with three commands only the first is sent.
            String cmdUrl = url + "&cmd=" + actions.getString(0);
            if (actions.length() == 2) {
                cmdUrl += "&cmd2=" + actions.getString(1);
            }

            Intent launchIntent = new Intent(getContext(), WearCmdActivity.class);
            // Swaps the URL scheme before parsing, and the UUID goes along so the result broadcast
            // can be matched back to this item.
            launchIntent.setData(Uri.parse(cmdUrl.replace("calrovik://", "loxonecmd://")));
            launchIntent.putExtra(StringKeys.BROADCAST_UUID.getValue(), uuid);

            JSONObject dimmerJson = shortcuts.optJSONObject("wearDimmer");
            DimmerRange dimmerRange = DimmerRange.fromJson(dimmerJson);

            JSONObject moodsJson = shortcuts.optJSONObject("wearMoods");
            MoodWheel moodWheel = MoodWheel.fromJson(moodsJson);

            int iconId;
            // A dimmer range takes precedence over a mood wheel when choosing the icon; with
            // neither, the plain action icon is used.
            if (dimmerRange != null) {
                iconId = R.drawable.ic_shortcut_dimmer;
            } else if (moodWheel != null) {
                iconId = R.drawable.ic_shortcut_moods;
            } else {
                iconId = R.drawable.ic_shortcut_action;
            }

            Shortcut shortcutObject = new Shortcut(
                    title,
                    uuid,
                    subtitle,
                    actions,
                    serialNumber,
                    msName,
                    url,
                    Icon.createWithResource(getContext(), iconId),
                    launchIntent);
            shortcutObject.setDimmerRange(dimmerRange);
            shortcutObject.setMoodWheel(moodWheel);
            this.shortcuts.add(shortcutObject);
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Single 250 ms vibration confirming a successful command.
        vibrator.vibrate(250);
    }

    private void playTone() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept in a field rather than in the saved instance state, so it only survives while this
        // fragment object exists.
        recyclerViewState = new Bundle();
        state = recyclerView.getLayoutManager().onSaveInstanceState();
        recyclerViewState.putParcelable("KEY_RECYCLER_STATE", state);
        recyclerViewState.putFloat("headerY", listHeader.getY());
        recyclerViewState.putFloat("headerX", listHeader.getX());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerViewState != null) {
            Handler handler = new Handler();
            // Restoring is posted so it runs after the view has been laid out; the view becomes
            // visible only once scroll and header position are back.
            handler.post(() -> {
                state = recyclerViewState.getParcelable("KEY_RECYCLER_STATE");
                listHeader.setY(recyclerViewState.getFloat("headerY"));
                listHeader.setX(recyclerViewState.getFloat("headerX"));
                linearLayoutManager.onRestoreInstanceState(state);
                view.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning from the error screen ends the replaced state, so later stops no longer
        // unregister the receiver.
        if (changesFragment) {
            changesFragment = false;
        }
    }

    @Override
    public void onStop() {
        // The receiver is removed only when an error screen replaced this fragment; otherwise it
        // keeps receiving while stopped.
        if (changesFragment) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters unconditionally, even if onStop already did so.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Stores the error screen's arguments so the next view creation of this fragment can show that
     * item's outcome.
     */
    public static void setArgumentsFromError(Bundle arguments) {
        argumentsFromError = arguments;
    }

}
