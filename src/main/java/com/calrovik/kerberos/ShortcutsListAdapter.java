/*
 * Shows the watch's shortcut list, in which each item is either a shortcut cell or one of the two
 * static cells, synchronize and add-new, chosen by the Shortcut's view type. Tapping a shortcut or
 * the synchronize cell marks the list busy through the shared itemSelected flag, starts an
 * indeterminate spinner, sends the request and arms a 10 second timeout. That timeout broadcasts a
 * failure result unless removeTimeoutCallback cancels it first. Rebinding a cell redraws it from
 * the Shortcut's ItemState and clears the busy flag once no item is still SENDING, so callers
 * change item states and then notify the adapter. Long presses open a dimmer or mood wheel screen.
 */
package com.calrovik.kerberos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.CircularProgressLayout;

import com.calrovik.kerberos.dimmer.DimmerActivity;
import com.calrovik.kerberos.dimmer.DimmerRange;
import com.calrovik.kerberos.enums.Capabilities;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.ItemState;
import com.calrovik.kerberos.enums.StringKeys;
import com.calrovik.kerberos.moods.MoodWheel;
import com.calrovik.kerberos.moods.MoodWheelActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the RecyclerView presenting the shortcuts
 */
public class ShortcutsListAdapter extends RecyclerView.Adapter<ListViewHolder> {

    /**
     * The adapter reads this list and changes items in it; list positions are adapter positions,
     * and the same Shortcut objects carry the ItemState that binding draws.
     */
    private List<Shortcut> listItems; // List of all shortcut items
    /**
     * While true, every click and long click is ignored, so only one request is in flight at a
     * time; it is cleared by setItemStateUI when no item is SENDING, or through setItemSelected.
     */
    private boolean itemSelected = false; // Determines, if a item is being send to the phone/calrovik

    /**
     * Set by the add-new cell and read and reset from outside through wasSettingsButton and
     * setSettingsButtonClicked.
     */
    private boolean settingsButtonClicked = false;

    /**
     * These values must match the view types stored in Shortcut, since getItemViewType and the
     * click handlers compare them directly.
     */
    private final int SHORTCUT = 0; // ViewHolder for the shortcut items
    private final int SYNCHRONIZE = 1; // ViewHolder for synchronize command
    private final int ADD_NEW = 2; // ViewHolder for settings cell

    /**
     * Static, so one main-thread handler and one pending runnable are shared by every adapter
     * instance; this lets WearCmdActivity cancel the timeout without a reference to the adapter.
     */
    private static final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private static Runnable timeoutRunnable;

    /**
     * Constructor
     *
     * @param listItems - List of all shortcut items
     */
    public ShortcutsListAdapter(List<Shortcut> listItems) {
        this.listItems = listItems;
    }

    /**
     * @return List of all shortcut items
     */
    public List<Shortcut> getListItems() {
        return listItems;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only shortcut cells use the full layout; synchronize, add-new and the -1 that
        // getItemViewType returns for an unknown type all get the static cell layout.
        switch (viewType) {

            case SHORTCUT:
                View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false);
                return new ShortcutListViewHolder(cell);

            default:
            case SYNCHRONIZE:
            case ADD_NEW:
                View staticCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.static_recycler_item, parent, false);
                return new StaticCellsViewHolder(staticCell);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();

        switch (itemViewType) {
            case SHORTCUT:
                ShortcutListViewHolder shortcutHolder = ((ShortcutListViewHolder) holder);
                Shortcut shortcut = listItems.get(position);

                shortcutHolder.titleView.setText(shortcut.getTitle());
                shortcutHolder.titleView.setSelected(true);
                shortcutHolder.subtitleView.setText(shortcut.getSubtitle());
                shortcutHolder.subtitleView.setSelected(true);

                // The holder itself is the listener and looks up getAdapterPosition at click time
                // rather than capturing this bind's position.
                shortcutHolder.itemView.setOnClickListener(shortcutHolder);
                // Only shortcuts with a dimmer range or a mood wheel react to long presses; the
                // others get a null listener and are made non-long-clickable, so a recycled holder
                // does not keep an earlier binding.
                boolean longClickable = shortcut.getDimmerRange() != null || shortcut.getMoodWheel() != null;
                shortcutHolder.itemView.setOnLongClickListener(
                        longClickable ? shortcutHolder : null);
                shortcutHolder.itemView.setLongClickable(longClickable);

                if (shortcut.getIcon() != null) {
                    shortcutHolder.imageView.setImageIcon(shortcut.getIcon());
                }

                // Runs after the icon is set, so a SUCCESS state replaces the shortcut icon with
                // the ok icon.
                setItemStateUI(shortcutHolder, shortcut);
                break;

            case SYNCHRONIZE:
            case ADD_NEW:
                StaticCellsViewHolder staticCell = ((StaticCellsViewHolder) holder);
                Shortcut smsCell = listItems.get(position);

                // The static cells take their icon and title from the same Shortcut list, at their
                // own positions.
                staticCell.imageView.setImageIcon(smsCell.getIcon());
                staticCell.titleView.setText(smsCell.getTitle());

                staticCell.itemView.setOnClickListener(staticCell);
                // Only the synchronize cell shows send progress; the add-new cell is never put
                // into a sending state.
                if (holder.getItemViewType() == SYNCHRONIZE)
                    setItemStateUI(staticCell, smsCell);
                break;

            default:
                break;
        }
    }

    /**
     * Sets the visible state of the shortcut cell
     *
     * @param holder   ViewHolder of the shortcut cell
     * @param shortcut shortcut which is associated with the cell
     */
    private void setItemStateUI(ListViewHolder holder, Shortcut shortcut) {
        // The spinner runs only in SENDING: DEFAULT restores the shortcut's own icon, SUCCESS
        // shows the ok icon, and ERROR just stops the spinner and leaves the icon as it is.
        switch (shortcut.getState()) {
            case DEFAULT:
                holder.progressLayout.setIndeterminate(false);
                holder.imageView.setImageIcon(shortcut.getIcon());
                break;

            case SENDING:
                holder.progressLayout.setIndeterminate(true);
                break;

            case SUCCESS:
                holder.progressLayout.setIndeterminate(false);
                holder.imageView.setImageIcon(Icon.createWithResource(holder.itemView.getContext(), R.drawable.ic_ok));
                break;

            case ERROR:
                holder.progressLayout.setIndeterminate(false);
                break;
        }

        // Scans the whole list on every bind, so the busy flag is released only once no item is
        // SENDING; for example, one cell set to SUCCESS while another is still SENDING keeps
        // clicks blocked.
        boolean anySending = false;
        for (Shortcut item : listItems) {
            if (item.getState() == ItemState.SENDING)
                anySending = true;
        }
        if (!anySending)
            itemSelected = false; // reset
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the item's view type onto the adapter constants; any other value gives -1, which
        // onBindViewHolder leaves unbound.
        switch (listItems.get(position).getViewType()) {
            default:
                return -1;
            case SHORTCUT:
                return SHORTCUT;
            case SYNCHRONIZE:
                return SYNCHRONIZE;
            case ADD_NEW:
                return ADD_NEW;
        }
    }

    /**
     * Removes the timeout callback
     */
    public static void removeTimeoutCallback() {
        // Cancels only the runnable most recently posted by setTimeOut; WearCmdActivity calls this
        // before sending a command so the timeout failure is not broadcast as well.
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * ViewHolder for the synchronize cell and the settings cell
     */
    public class StaticCellsViewHolder extends ListViewHolder {

        private final SharedPreferencesHandler sharedPreferencesHandler;

        public StaticCellsViewHolder(@NonNull View itemView) {
            super(itemView);
            // Passes null, so this relies on the SharedPreferencesHandler singleton already
            // existing with a context, as WearActivity ensures before fragments are restored.
            this.sharedPreferencesHandler = SharedPreferencesHandler.getInstance(null);
        }


        @Override
        public void onClick(View view) {

            if (itemSelected)
                return;

            int position = getAdapterPosition();
            Shortcut shortcut = listItems.get(position);

            // Both static cells send the UUIDs of the shortcuts known on the watch as the bytes of
            // the message payload.
            String shortcutUUIDs = sharedPreferencesHandler.getUUIDsAsString();

            switch (shortcut.getViewType()) {

                case SYNCHRONIZE:
                    // Synchronize marks the list busy and its Shortcut as SENDING, so a rebind
                    // keeps the spinner running until a result changes the state.
                    itemSelected = true;
                    CircularProgressLayout progressBar = view.findViewById(R.id.circular_progress);
                    progressBar.setIndeterminate(true);

                    shortcut.setState(ItemState.SENDING);
                    synchronizeShortcuts(view.getContext(), shortcutUUIDs);

                    // Passing false makes the timeout report ErrorKey.SyncError.
                    setTimeOut(shortcut.getUuid(), view.getContext(), false);
                    break;

                // Adding a shortcut does not set the busy flag, so the list stays clickable;
                // settingsButtonClicked lets the caller tell that this was the last action.
                case ADD_NEW:
                    Toast toast = Toast.makeText(view.getContext(), view.getResources().getString(R.string.wear_os_no_shortcuts_proceed_on_phone), Toast.LENGTH_SHORT);
                    toast.show();
                    settingsButtonClicked = true;

                    MessageSender.getInstance(view.getContext()).sendToPhone(shortcutUUIDs.getBytes(), Capabilities.NEW_SHORTCUT_COMMAND.getValue(), true, toast, ErrorKey.NoPhoneConnection,null);
                    break;
            }
        }

        /**
         * Sends the synchronize command to the phone
         *
         * @param context      context of the runnig application/activity
         * @param shortcutUUIDs all shortcut IDs which are currently known on the smartwatch
         */
        private void synchronizeShortcuts(Context context, String shortcutUUIDs) {
            // Same payload as add-new, but with the sync capability, no toast and
            // ErrorKey.NoPhoneConnection as the error key for the send.
            MessageSender.getInstance(context).sendToPhone(shortcutUUIDs.getBytes(), Capabilities.SYNC_CAPABILITY.getValue(), true, null, ErrorKey.NoPhoneConnection, null);
        }
    }

    /**
     * ViewHolder for shortcut cells
     */
    public class ShortcutListViewHolder extends ListViewHolder implements View.OnLongClickListener {

        TextView subtitleView;

        public ShortcutListViewHolder(View itemView) {
            super(itemView);
            subtitleView = itemView.findViewById(R.id.subtitleTextView);
        }

        @Override
        public void onClick(View view) {
            if (itemSelected)
                return; // Something is already being send to the phone/calrovik

            // Set before anything else, so a second tap returns at the guard above.
            itemSelected = true;

            int position = getAdapterPosition(); // clicked shortcut
            Shortcut shortcut = listItems.get(position);

            // The state is set before the spinner starts, so a rebind during the send still draws
            // the cell as SENDING.
            shortcut.setState(ItemState.SENDING);
            CircularProgressLayout progressBar = view.findViewById(R.id.circular_progress);
            progressBar.setIndeterminate(true);

            Intent intent = shortcut.getIntent();
            // The shortcut's stored intent is started on a new thread, and the timeout is armed
            // right away without waiting for it.
            new Thread(() -> view.getContext().startActivity(intent)).start();
            // Passing true makes the timeout report ErrorKey.Other.
            setTimeOut(shortcut.getUuid(), view.getContext(), true);
        }


        @Override
        public boolean onLongClick(View view) {
            if (itemSelected)
                return false;

            int position = getAdapterPosition(); // clicked shortcut
            // While its item is being removed the holder can have no position, and the list lookup
            // would fail.
            if (position == RecyclerView.NO_POSITION)
                return false;

            Shortcut shortcut = listItems.get(position);
            if (shortcut.getIntent() == null)
                return false;

            DimmerRange dimmerRange = shortcut.getDimmerRange(); // pass dimmer settings to DimmerActivity
            MoodWheel moodWheel = shortcut.getMoodWheel(); // pass mood wheel positions to MoodWheelActivity

            // A dimmer range wins when a shortcut has both; each screen gets the data URI of the
            // shortcut's intent and its title. Returning true consumes the long press.
            if (dimmerRange != null) {
                view.getContext().startActivity(DimmerActivity.createIntent(view.getContext(), shortcut.getIntent().getData(), shortcut.getTitle(), dimmerRange));
            } else if (moodWheel != null) {
                view.getContext().startActivity(MoodWheelActivity.createIntent(view.getContext(), shortcut.getIntent().getData(), shortcut.getTitle(), moodWheel));
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Function starts the timeout runnable
     *
     * @param uuid                shortcut which the phone needs to complete
     * @param context             activity context
     * @param isFromShortcutFrag shortcut fragment or no shortcut fragment
     */
    public void setTimeOut(String uuid, Context context, boolean isFromShortcutFrag) {

        // Taken outside the runnable, so the delayed broadcast goes through the manager for this
        // context.
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);

        try {
            Resources res = context.getResources();
            String errorMessage = isFromShortcutFrag ? res.getString(R.string.wear_os_error_message_not_specific) : res.getString(R.string.wear_os_error_message_sync_not_successful);
            // isFromShortcutFrag chooses the error key: true gives ErrorKey.Other, false gives
            // ErrorKey.SyncError.
            ErrorKey errorKey = isFromShortcutFrag ? ErrorKey.Other : ErrorKey.SyncError;
            // phone timed out
            JSONObject resultMessage = new JSONObject();
            // The failure result is built now, in the same MESSAGE_RESULT action and MESSAGE_DATA
            // extra that WearCmdActivity.sendResult uses, so receivers handle a timeout like any
            // other failed result for this uuid.
            resultMessage.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
            Intent monitoringIntent = new Intent(StringKeys.MESSAGE_RESULT.getValue());
            resultMessage.put(StringKeys.BROADCAST_SUCCESS.getValue(), false);
            resultMessage.put(StringKeys.ERROR_KEY.getValue(), errorKey);
            String resultMessageString = resultMessage.toString();
            monitoringIntent.putExtra(StringKeys.MESSAGE_DATA.getValue(), resultMessageString);

            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    broadcaster.sendBroadcast(monitoringIntent);
                }
            };
            // 10000 ms, so the failure arrives 10 seconds after the click unless it is cancelled.
            timeoutHandler.postDelayed(timeoutRunnable, 10000);

        } catch (JSONException e) {
            // If building the JSON fails, no timeout is armed at all.
            e.printStackTrace();
        }
    }

    /**
     * @return the busy state of the recycler view/list
     */
    public boolean isInSendingState() {
        // Lets other components check whether a request is in flight before they act.
        return itemSelected;
    }

    /**
     * Sets the busy state of the recycler view/list
     *
     * @param sendingState new sending state
     */
    public void setItemSelected(boolean sendingState) {
        itemSelected = sendingState;
    }

    /**
     * @return if the last clicked item was the settings button
     */
    public boolean wasSettingsButton() {
        return settingsButtonClicked;
    }

    public void setSettingsButtonClicked(boolean clicked) {
        settingsButtonClicked = clicked;
    }
}
