package com.calrovik.kerberos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrovik.kerberos.broadcast.ShortcutMessage;
import com.calrovik.kerberos.broadcast.ShortcutResult;
import com.calrovik.kerberos.broadcast.ShortcutResultReceiver;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.StringKeys;

/**
 * Class shows error on broken execution results
 *
 */
public class ErrorFragment extends Fragment {


    /**
     * Argument keys for the Bundle built in newInstance and read back in parseArguments; both
     * sides must use the same keys.
     */
    private static final String EXTRA_LOCAL_ERROR = "LOCAL_ERROR";
    private static final String EXTRA_REMOTE_ERROR = "REMOTE_ERROR";
    private static final String EXTRA_ADDITIONAL_INFO = "ADDITIONAL_INFO";
    private static final String IS_SHORTCUT_FRAGMENT = "IS_SHORTCUT_FRAGMENT";
    private static final String EXTRA_STATUS_CODE = "STATUS_CODE";

    private ErrorMessageFactory errorMessageFactory;
    private ErrorKey localError;
    private ErrorKey remoteError;
    private String additionalInfo;
    private boolean isShortcutFragment;
    private Integer statusCode;

    private final BroadcastReceiver broadcastReceiver =
            new ShortcutResultReceiver() {
                @Override
                public void onResultReceived(ShortcutResult result) {
                    if (result instanceof ShortcutResult.Success) {
                        onShortcutSuccess((ShortcutResult.Success) result);
                    } else if (result instanceof ShortcutResult.Error) {
                        onShortcutError((ShortcutResult.Error)result);
                    }

                }

                @Override
                public void onMessageReceived(ShortcutMessage message) {
                    String uuid = message.getShortcutUuid();
                    boolean wasSync = message.getWasSync();
                    boolean success = message.getSuccess();
                    ErrorKey errorKey = message.getErrorKey();
                    int statusCode = message.getStatusCode() != null ? message.getStatusCode() : -1;

                    final String addinfo = message.getAdditionalInfo();
                    // Messages carry no shortcut-fragment flag, so this fragment's own flag is
                    // passed on, and no remote error key is given.
                    handleUI(uuid,success,isShortcutFragment,wasSync,errorKey,null,statusCode,addinfo);

                }

            };

    /**
     * Starts true so the first onCreateView registers the receiver. It is set true again just
     * before this fragment is left, so onStop unregisters and the next view registers afresh.
     */
    private boolean changesFragment = true;

    /**
     * Create new error fragment instance
     *
     * @param localError errorKey if error occurs with communication to the Phone
     * @param remoteError errorkey if error occurs with communication to the Miniserver
     * @param isShortcutFragment does the error fragment needs to close the shortcut fragments on success?
     * @return ErrorFragment or error on missing errorKey
     */
    public static ErrorFragment newInstance(
            ErrorKey localError,
            ErrorKey remoteError,
            @Deprecated boolean isShortcutFragment) throws IllegalArgumentException {
        return ErrorFragment.newInstance(
                localError, remoteError, isShortcutFragment, null, null);
    }

    /**
     * Create new error fragment instance with detailed info
     *
     * @param localError error key when an error occurs communicating with the phone
     * @param remoteError error key when an error occurs communicating with the Miniserver
     * @param isShortcutFragment does the error fragment need to close the shortcut fragments on success?
     * @param statusCode response code of service call made by phone (-1 if no call was made)
     * @param additionalInfo additional info message for error
     *
     * @return ErrorFragment or error on missing errorKey
     *
     * @throws IllegalArgumentException when no errors are provided
     */
    public static ErrorFragment newInstance(
            ErrorKey localError,
            ErrorKey remoteError,
            @Deprecated boolean isShortcutFragment,
            Integer statusCode,
            String additionalInfo) {

        // At least one key is required; both may be set.
        if (localError == null && remoteError == null) {
            throw new IllegalArgumentException("Either localError or remoteError (or both) must be set.");
        }

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_LOCAL_ERROR, localError);
        args.putSerializable(EXTRA_REMOTE_ERROR, remoteError);
        args.putBoolean(IS_SHORTCUT_FRAGMENT, isShortcutFragment);

        // Stored only when non-null, so "no code" stays absent from the bundle rather than
        // becoming 0.
        if (statusCode != null) {
            args.putInt(EXTRA_STATUS_CODE, statusCode);
        }

        args.putString(EXTRA_ADDITIONAL_INFO, additionalInfo);

        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here and not at construction, because requireContext throws before the fragment is
        // attached.
        errorMessageFactory = new ErrorMessageFactory(requireContext());

        final Bundle args = getArguments();
        if (args != null) {
            parseArguments(args);
        }
    }

    /**
     * Parse arguments and set member variables
     *
     * @param args arguments bundle from getArguments()
     */
    private void parseArguments(@NonNull Bundle args) {
        localError = (ErrorKey) args.getSerializable(EXTRA_LOCAL_ERROR);
        remoteError = (ErrorKey) args.getSerializable(EXTRA_REMOTE_ERROR);
        additionalInfo = args.getString(EXTRA_ADDITIONAL_INFO);
        isShortcutFragment = args.getBoolean(IS_SHORTCUT_FRAGMENT, false);
        // containsKey keeps statusCode null when none was given, which is distinct from an
        // explicit -1.
        if (args.containsKey(EXTRA_STATUS_CODE)) {
            statusCode = args.getInt(EXTRA_STATUS_CODE, -1);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.error_fragment, container, false);

        final Button responseButton = view.findViewById(R.id.okayButton);
        final TextView errorTextView = view.findViewById(R.id.errorTextView);

        vibrate();

        // statusCode may be null, and either error key may be null.
        errorTextView.setText(errorMessageFactory.getMessage(localError, remoteError, statusCode, additionalInfo));
        errorTextView.setMovementMethod(new ScrollingMovementMethod());

        errorTextView.requestFocus();

        responseButton.setOnClickListener(v -> {

            // Marks that this fragment is being left, so onStop unregisters the receiver.
            changesFragment = true;
            FragmentManager fm = getParentFragmentManager();

            if (isShortcutFragment){
                // Pops every entry down to and including the one named by this key, which closes
                // all shortcut screens in one step.
                fm.popBackStack(StringKeys.IS_SHORTCUTFRAGMENT.getValue(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean(StringKeys.UP_TO_DATE.getValue(), true);
                fm.beginTransaction()
                        .replace(R.id.fragment_container_view, NoShortcutsFragment.class, bundle)
                        .commitAllowingStateLoss();
            }
        });

        if (changesFragment) {
            // Register receivers which listen to messages
            LocalBroadcastManager.getInstance(requireContext())
                    .registerReceiver(
                            broadcastReceiver,
                            new IntentFilter(StringKeys.MESSAGE_RESULT.getValue()));
            changesFragment = false;
        }


        return view;
    }

    private void vibrate() {

        Vibrator vibrator =
                (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        long milliseconds = 100;

        // Starts after 0 ms, buzzes 100 ms, pauses 100 ms, then buzzes 100 ms again. That gives
        // two short pulses, and -1 means the pattern is not repeated.
        long[] starPatter = {0, milliseconds, milliseconds, milliseconds};

        vibrator.vibrate(starPatter, -1);
    }

    /**
     * Handle execution error
     *
     * @param error Error object parsed from broadcast json
     */
    private void onShortcutError(@NonNull ShortcutResult.Error error) {
        Integer statusCode = error.getStatusCode();
        String responseUuid = error.getShortcutUuid();
        boolean responseSuccess = false;
        boolean responseShortcutFragment = error.isShortcutFragment();
        boolean wasSync = error.getWasSync();
        ErrorKey respErrorKey = error.getErrorKey();
        ErrorKey respErrorKeyRemote = null;
        // A missing status code becomes -1, the same "no call made" value used by newInstance.
        int responseStatusCode = statusCode != null ? statusCode : -1;
        String additionalInfo = error.getAdditionalInfo();
        handleUI(
                responseUuid,
                responseSuccess,
                responseShortcutFragment,
                wasSync,
                respErrorKey,
                respErrorKeyRemote,
                responseStatusCode,
                additionalInfo);
    }

    private void onShortcutSuccess(@NonNull ShortcutResult.Success success) {

        // A success never builds an ErrorFragment, so the null keys and -1 here are never checked.
        handleUI(success.getShortcutUuid(),
                true,
                success.isShortcutFragment(),
                success.getWasSync(),
                null,
                null,
                -1,
                null);

    }


    /**
     * Handle UI response according to the parameter in the message
     *
     * @param responseUuid uuid of shortcut
     * @param responseSuccess success or error
     * @param responseShortcutFragment should the fragment trigger a close of the shortcut fragments
     * @param wasSync was triggered by synchronization
     * @param respErrorKey error to be displayed
     */
    private void handleUI(
        String responseUuid,
        boolean responseSuccess,
        boolean responseShortcutFragment,
        boolean wasSync,
        ErrorKey respErrorKey,
        ErrorKey respErrorKeyRemote,
        int responseStatusCode,
        String additionalInfo) {

        changesFragment = true;
        // On failure respErrorKey must be non-null, because the remote key is always null from
        // both callers and newInstance throws when both are null.
        if (responseSuccess) {
            // Close all shortcut dialogs and return to list view

            Bundle bundle = new Bundle();

            bundle.putString(StringKeys.BROADCAST_UUID.getValue(), responseUuid);
            bundle.putBoolean(StringKeys.BROADCAST_SUCCESS.getValue(), true);
            bundle.putBoolean(StringKeys.WAS_SYNC.getValue(), wasSync);
            bundle.putBoolean(StringKeys.UP_TO_DATE.getValue(), true);
            FragmentManager fm = getParentFragmentManager();

            // The success bundle is handed to ShortcutsFragment before the pop, so the shortcut
            // list gets the result once it shows again.
            ShortcutsFragment.setArgumentsFromError(bundle);
            fm.popBackStack(StringKeys.IS_SHORTCUTFRAGMENT.getValue(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Show error display fragment (again)

            ErrorFragment errorFragment = ErrorFragment
                    .newInstance(
                            respErrorKey,
                            respErrorKeyRemote,
                            responseShortcutFragment,
                            responseStatusCode,
                            additionalInfo);

            // The new error fragment replaces this one and is put on the back stack, so back
            // returns here.
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_view, errorFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onStop(){
        if (changesFragment) {
            // Unregister broadcast receiver, but only if the actual activity doesn't change

            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Unregisters even when onStop skipped it because changesFragment was false.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

}
