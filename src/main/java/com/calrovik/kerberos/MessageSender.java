/*
 * Sends command bytes from the watch to a phone node and reports failures as local broadcasts.
 * sendToPhone runs on a background thread, looks up reachable nodes that advertise the capability
 * named by the action, prefers a nearby one, and sends the data. On success, a new-shortcut
 * command shows the given toast, while an execute command arms a 13-second timer that broadcasts a
 * PhoneNoResponse result unless removeTimeoutCallback cancels it first. When no node is found or
 * the send fails, a JSON error with the given error key is broadcast under MESSAGE_RESULT or
 * RESULT_NOSHORTCUTS. One lazily created instance shares the clients, the broadcaster and the
 * pending timer.
 */
package com.calrovik.kerberos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.calrovik.kerberos.enums.Capabilities;
import com.calrovik.kerberos.enums.ErrorKey;
import com.calrovik.kerberos.enums.StringKeys;

import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Sends command messages to the phone
 */

public class MessageSender {

    /**
     * The single shared instance, created on the first getInstance call and never reset.
     */
    private static MessageSender instance;

    private static final String TAG = "MessageSender";
    /**
     * Delay in milliseconds (13 seconds) before a PhoneNoResponse failure is broadcast for an
     * execute command that got no reply.
     */
    private static final int TIMEOUT_THRESHOLD = 13000;
    /**
     * Static and bound to the main looper, so the timeout runnable fires on the UI thread
     * whichever thread armed it.
     */
    private static final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private final LocalBroadcastManager broadcaster;
    private final CapabilityClient capabilityClient;
    private final MessageClient messageClient;
    /**
     * Holds only the latest armed timeout; each execute send overwrites it, so
     * removeTimeoutCallback can cancel only the most recent one.
     */
    private Runnable timeoutRunnable;

    /**
     * Initialize the broadcaster and the wearable clients
     */
    private MessageSender(Context context) {
        broadcaster = LocalBroadcastManager.getInstance(context);
        capabilityClient = Wearable.getCapabilityClient(context);
        messageClient = Wearable.getMessageClient(context);
    }

    public static MessageSender getInstance(Context context) {
        // Only the first call builds the sender; contexts passed on later calls are ignored,
        // because the clients and the broadcaster already come from the first one.
        MessageSender localInstance = instance;
        if (localInstance == null) {
            instance = new MessageSender(context);
        }

        return instance;
    }

    public void sendToPhone(
           byte[] data,
           String action,
           boolean successActionOfReceiver,
           Toast toast,
           ErrorKey errorKeyNoNodeFound,
           String uuid){

        // search for connected nodes
        new Thread(() -> {
                // Runs off the calling thread because findBestNode blocks in Tasks.await, which
                // the Play services task API rejects on the main thread.
                try {
                    Node best = findBestNode(action);

                    // Null means no reachable node advertises the capability named by action, so
                    // the error goes out through the same broadcast path as a failed send.
                    if (best == null){
                        // no connected node at all ...
                        broadCastError(
                                successActionOfReceiver,
                                toast,
                                errorKeyNoNodeFound,
                                uuid);
                        return;
                    }

                    // send data
                    Task<Integer> task = messageClient.sendMessage(best.getId(), action, data);
                    // Listeners added without an executor run on the main thread; success only
                    // means the message reached the node, not that the phone answered.
                    task.addOnSuccessListener(result -> onSuccess(action, data, toast));
                    task.addOnFailureListener(exception ->
                            onError(
                                    exception,
                                    successActionOfReceiver,
                                    toast,
                                    errorKeyNoNodeFound,
                                    uuid));

                    task.addOnCanceledListener(this::onCanceled);
                    task.addOnCompleteListener(this::onCompleted);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
        }).start();

    }

    private void onCompleted(Task<Integer> task) {
        Log.d(TAG, "Task completed.");
    }

    private void onCanceled() {
        Log.d(TAG, "Task canceled.");
    }

    private void onSuccess(String action, byte[] data, Toast toast) {

        // Only two actions get a success follow-up: a new-shortcut command shows the optional
        // toast, and an execute command arms the reply timeout; any other action does nothing.
        if (action.equals(Capabilities.NEW_SHORTCUT_COMMAND.getValue())) {
            if (toast != null) {
                // The toast is posted to the main looper so it is shown on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(toast::show);
            }

        }else if (action.equals(Capabilities.EXECUTE_COMMAND_CAPABILITY.getValue())){
            setAnswerTimeout(data);
        }

    }

    private void onError(
            Throwable exception,
            boolean successActionOfReceiver,
            Toast toast,
            ErrorKey errorKeyNoNodeFound,
            String uuid) {

        // something went wrong when sending the message to the phone
        Log.e(
                TAG, String.format(
                        "Task error with errorKey: %s",
                        errorKeyNoNodeFound.name()),
                exception);

        broadCastError(
                successActionOfReceiver,
                toast,
                errorKeyNoNodeFound,
                uuid);
    }

    /**
     * search for connected node, preferring a nearby one
     */
    private Node findBestNode(String action)
            throws ExecutionException, InterruptedException {

        Task<CapabilityInfo> capabilityInfoTask =
                capabilityClient.getCapability(
                        action,
                        CapabilityClient.FILTER_REACHABLE);
        CapabilityInfo capabilityInfo = Tasks.await(capabilityInfoTask);
        Set<Node> connected_nodes = capabilityInfo.getNodes();

        // take the first nearby node, otherwise the last connected one
        Node best = null;
        // Returns the first nearby node in iteration order, otherwise the last node seen: for
        // nodes A (far), B (nearby) and C the loop stops at B; if A and C are both far it returns
        // C; an empty set returns null.
        for (Node node : connected_nodes) {
            best = node;
            if (node.isNearby()) {
                break;
            }
        }
        return best;
    }

    private void setAnswerTimeout(byte[] data) {
        try {
            // The sent payload must be JSON with a BROADCAST_UUID entry; otherwise getString
            // throws, the exception is printed and no timeout is armed.
            JSONObject jsonObject = new JSONObject(new String(data));

            String uuid =
                    jsonObject.getString(
                            StringKeys.BROADCAST_UUID.getValue());

            // make answer json with error key PhoneNoResponse
            JSONObject answerJsonObj = new JSONObject();
            answerJsonObj.put(StringKeys.BROADCAST_UUID.getValue(), uuid);

            Intent messageIntent = new Intent(StringKeys.MESSAGE_RESULT.getValue());
            answerJsonObj.put(StringKeys.BROADCAST_SUCCESS.getValue(), false);
            // The answer mimics a phone reply, with the same uuid, success set to false and error
            // key PhoneNoResponse, so MESSAGE_RESULT receivers such as the error fragment handle
            // it like a real failure.
            answerJsonObj.put(StringKeys.ERROR_KEY.getValue(), ErrorKey.PhoneNoResponse);

            String msgData = answerJsonObj.toString();
            messageIntent.putExtra(StringKeys.MESSAGE_DATA.getValue(), msgData);

            // The intent is built now and captured, so the delayed broadcast carries exactly this
            // message.
            timeoutRunnable =
                    () -> broadcaster.sendBroadcast(messageIntent);

            // start timeout and cleanup after success
            timeoutHandler.postDelayed(
                    timeoutRunnable,
                    TIMEOUT_THRESHOLD);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void removeTimeoutCallback(){
        // Called by the listener service whenever a non-pairing message arrives from the phone,
        // which stops the pending PhoneNoResponse broadcast.
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }


    private void broadCastError(
            boolean successActionOfReceiver,
            Toast toast,
            ErrorKey errorKeyNoNodeFound,
            String uuid) {

        // Any pending toast is cancelled, so no confirmation stays on screen for a send that
        // failed.
        if (toast != null) {
            toast.cancel();
        }

        try {
            // make error answer json with the given error key
            JSONObject answerJsonObj = new JSONObject();

            answerJsonObj.put(StringKeys.BROADCAST_SUCCESS.getValue(), false);
            answerJsonObj.put(StringKeys.ERROR_KEY.getValue(), errorKeyNoNodeFound);
            // The uuid is optional; when it is null the key is left out instead of being written
            // as null.
            if (uuid != null){
                answerJsonObj.put(StringKeys.BROADCAST_UUID.getValue(), uuid);
            }

            String errorMsgData = answerJsonObj.toString();
            // successActionOfReceiver picks the broadcast action: true sends the error to
            // MESSAGE_RESULT receivers, false uses RESULT_NOSHORTCUTS.
            String receiverAction =
                    successActionOfReceiver ?
                            StringKeys.MESSAGE_RESULT.getValue() :
                            StringKeys.RESULT_NOSHORTCUTS.getValue();

            Intent errorMessageIntent = new Intent(receiverAction);
            errorMessageIntent.putExtra(
                    StringKeys.MESSAGE_DATA.getValue(),
                    errorMsgData);

            broadcaster.sendBroadcast(errorMessageIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
