/*
 * Cordova plugin that looks for devices on the local network in two ways at once: an SSDP M-SEARCH
 * sent to the multicast group, and a one-byte UDP broadcast whose replies come back on a fixed
 * port. startFinder stores its callback in finderContext and starts both AsyncTasks in parallel.
 * Each device found is sent back on that callback as a kept-open OK result keyed by its address.
 * stopFinder cancels both tasks and closes the callback with a final OK. An exception in either
 * task sends an ERROR result and clears finderContext, which ends reporting for both tasks.
 */
package com.calrovik.kerberos.miniserverfinder;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSFinder extends CordovaPlugin {

    private static final String LOG_TAG = "MsFinder";
    private static final String ACTION_START_FINDER = "startFinder";
    private static final String ACTION_STOP_FINDER = "stopFinder";
    private static final String SSDP_MULTICAST_IP = "239.255.255.250";
    private static final int SSDP_MULTICAST_PORT = 1900;
    /**
     * The broadcast goes to port 7070, and replies are expected on 7071, which AsyncUdpFinder
     * binds before it sends.
     */
    private static final int UDP_BROADCAST_SEND_PORT = 7070;
    private static final int UDP_BROADCAST_LISTEN_PORT = 7071;
    private static final String CRLF = "\r\n";
    private static final int SEARCH_TIME = 5;
    /**
     * Each received datagram is read into a fresh buffer of this size, so longer datagrams are cut
     * to 4096 bytes.
     */
    private static final int RESPONSE_BUFFER_LEN = 4096;
    // A run that keeps discovery on this machine names the address (e.g. 127.0.0.1) that takes the
    // place of both the multicast group and the broadcast address.
    static final String DISCOVERY_ADDRESS_PROPERTY = "kerberos.discovery.address";
    /**
     * Null means nobody is listening: sendDeviceInfo and sendError then return without sending
     * anything.
     */
    private CallbackContext finderContext = null;
    /**
     * Both tasks are kept so that a later start or stop can cancel them.
     */
    private AsyncSsdpFinder ssdpSearchTask = null;
    private AsyncUdpFinder udpSearchTask = null;

    public MSFinder() {

    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        Log.i(LOG_TAG, "received action " + action);

        if (ACTION_START_FINDER.equals(action)) {
            // No result is sent here, so the JavaScript call stays open until a device is found,
            // an error occurs or stopFinder closes it.
            finderContext = callbackContext;
            startSearch();
            return true;
        } else if (ACTION_STOP_FINDER.equals(action)) {
            stopSearch();
            // Only the stopFinder call is answered here; the closing result for the search goes to
            // the stored startFinder callback inside stopSearch.
            callbackContext.success();
            return true;
        }

        // Unknown actions return false, so Cordova reports them as not handled.
        return false;
    }

    /**
     * Running tasks are cancelled first so that two searches do not report through the same
     * callback. cancel only sets the flag that the receive loops check, so an old task stops at
     * its next packet or its 5-second timeout.
     */
    private void startSearch() {
        Log.i(LOG_TAG, "startSearch");

        if (ssdpSearchTask != null) {
            Log.i(LOG_TAG, "ssdpSearchTask cancel");
            ssdpSearchTask.cancel(true);
        }

        if (udpSearchTask != null) {
            Log.i(LOG_TAG, "udpSearchTask cancel");
            udpSearchTask.cancel(true);
        }

        this.ssdpSearchTask = new AsyncSsdpFinder();
        // THREAD_POOL_EXECUTOR lets the two tasks run side by side instead of one after the other
        // on AsyncTask's default serial executor.
        this.ssdpSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        this.udpSearchTask = new AsyncUdpFinder();
        this.udpSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void stopSearch() {

        if (ssdpSearchTask != null) {
            ssdpSearchTask.cancel(true);
        }
        if (udpSearchTask != null) {
            udpSearchTask.cancel(true);
        }

        PluginResult result = new PluginResult(PluginResult.Status.OK, true);
        // keepCallback false ends the JavaScript callback. Clearing finderContext afterwards means
        // results from tasks that are still running are dropped.
        result.setKeepCallback(false);
        if(finderContext != null) {
            finderContext.sendPluginResult(result);
            finderContext = null;
        }
    }

    private void sendDeviceInfo(String msUri, String msName, String msSource) {

        if(finderContext == null) {
            return;
        }

        JSONObject resObj = null;
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("name", msName);
            infoObj.put("source", msSource);
            resObj = new JSONObject().put(msUri, infoObj);
        } catch (JSONException e) {
            Log.e(LOG_TAG,e.getMessage());
        }

        PluginResult result = new PluginResult(PluginResult.Status.OK, resObj);
        result.setKeepCallback(true);
        finderContext.sendPluginResult(result);
    }


    private void sendError(String errorMessage) {

        if(finderContext == null) {
            return;
        }

        try {
            JSONObject resObj = new JSONObject().put("message", errorMessage);
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, resObj);
            result.setKeepCallback(true);
            finderContext.sendPluginResult(result);
            finderContext = null;
        } catch (JSONException e) {
            Log.e(LOG_TAG,"couldn't send error: " + e.getMessage());
        } finally {
            // Cleared in finally, so one error stops all further reporting whether or not the send
            // succeeded.
            finderContext = null;
        }
    }

    /**
     * The system property replaces the SSDP group when set. Otherwise the group is built from raw
     * bytes, so no DNS lookup is made.
     */
    private InetAddress getUpnpAddress() throws IOException {
        String address = System.getProperty(DISCOVERY_ADDRESS_PROPERTY);
        if (address != null) {
            return InetAddress.getByName(address);
        }
        return InetAddress.getByAddress(SSDP_MULTICAST_IP, new byte[]{(byte) 239, (byte) 255, (byte) 255, (byte) 250});
    }


    /**
     * Case-insensitive. Returns "" when from is missing, and the rest of data when until is
     * missing. Example: ("SERVER: Calrovik Miniserver Home UPnP\r\n", "SERVER:", "\r\n") gives
     * "Calrovik Miniserver Home UPnP".
     */
    private String extractInfo(String data, String from, String until) {
        String result;

        int fromIndx = data.toLowerCase().indexOf(from.toLowerCase());
        // The search for until starts at fromIndx, so an earlier CRLF in the packet cannot end the
        // value. When from is missing, this index is not used.
        int untilIndx = data.toLowerCase().indexOf(until.toLowerCase(), fromIndx);

        if (fromIndx >= 0) {
            if (untilIndx >= 0 && untilIndx < data.length()) {
                result = data.substring(fromIndx + from.length(), untilIndx).trim();
            } else {
                result = data.substring(fromIndx + from.length()).trim();
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Sends one M-SEARCH to the SSDP group, then collects unicast replies whose SERVER header
     * marks a Miniserver.
     */
    class AsyncSsdpFinder extends AsyncTask<Void, Void, Void> {

        DatagramSocket socket = null;

        @Override
        protected Void doInBackground(Void... params) {

            Log.w(LOG_TAG, "SSDP starting search..");

            try {
                // An unbound socket gets an ephemeral port, and SSDP responders reply by unicast
                // to that source port.
                socket = new DatagramSocket();
                // After 5 seconds with no packet, receive throws SocketTimeoutException, which
                // ends the search quietly.
                socket.setSoTimeout(5000);
                socket.setReceiveBufferSize(5000000);

                // The blank line (double CRLF) ends the header block. MX 3 asks responders to
                // spread their replies over up to 3 seconds, which fits inside the 5-second
                // receive timeout.
                String msg = "M-SEARCH LoxLIVE HTTP/1.1" + CRLF +
                        "Host: " + SSDP_MULTICAST_IP + ":" + SSDP_MULTICAST_PORT + CRLF +
                        "Man: ssdp:discover" + CRLF +
                        "MX: 3" + CRLF +
                        "ST: ssdp:all" + CRLF +
                        CRLF;

                DatagramPacket sndPacket = new DatagramPacket(msg.getBytes(), msg.getBytes().length,
                        getUpnpAddress(),
                        SSDP_MULTICAST_PORT);

                socket.send(sndPacket);
                Log.w(LOG_TAG, "listening for SSDP results..");

                while (!isCancelled()) {
                    byte[] recvBuf = new byte[RESPONSE_BUFFER_LEN];
                    DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
                    socket.receive(recvPacket);
                    // This decodes the whole 4096-byte buffer, not just the packet length. Each
                    // value is cut at its CRLF or trimmed, so the zero padding does not reach the
                    // extracted fields.
                    String strRecvPacket = new String(recvPacket.getData(), "UTF-8");
                    String server = extractInfo(strRecvPacket, "SERVER:", CRLF);

                    if (!server.startsWith("Calrovik Miniserver")) {
                        continue;
                    }

                    String msLocation = extractInfo(strRecvPacket, "LOCATION:", CRLF);
                    String msUri = extractInfo(msLocation, "http://", "/upnp.xml");
                    // Example: server "Calrovik Miniserver Home UPnP" gives msName "Home".
                    String msName = extractInfo(server, "Calrovik Miniserver", "UPnP");
                    if (msUri.equals("") || msName.equals("")) {
                        continue;
                    }

                    Log.i(LOG_TAG, "SSDP discovered: " + msName + " with IP " + msUri);

                    sendDeviceInfo(msUri, msName, "multicast");

                }

                Log.d(LOG_TAG, "SSDP finished!");

                Log.i(LOG_TAG, "SSDP finishing task");
                // This is reached only when the task was cancelled between two packets.
                socket.disconnect();
                socket.close();
            } catch (SocketTimeoutException e) {
                Log.e(LOG_TAG, "SSDP SocketTimeoutException");
                socket.disconnect();
                socket.close();
            } catch (Exception ex) {
                Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
                sendError(ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            Log.i(LOG_TAG, "SSDP onCancelled");
            if(socket != null) {
                socket.disconnect();
                socket.close();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(LOG_TAG, "SSDP onPostExecute");
            if(socket != null) {
                socket.disconnect();
                socket.close();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Binds the listening socket before sending the broadcast, so replies that arrive at once are
     * not lost.
     */
    class AsyncUdpFinder extends AsyncTask<Void, Void, Void> {

        DatagramSocket socket = null;

        @Override
        protected Void doInBackground(Void... params) {
            Log.w(LOG_TAG, "UDP starting search..");

            try {

                // The socket is created unbound because SO_REUSEADDR must be set before bind. This
                // lets a restarted search bind 7071 while the previous task's socket is still
                // open.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(UDP_BROADCAST_LISTEN_PORT));
                socket.setSoTimeout(5000);
                socket.setReceiveBufferSize(5000000);
                Log.i(LOG_TAG, "Ready to receive UDP broadcast packets!");

                // Sending uses a separate ephemeral socket. setBroadcast is needed to send to
                // 255.255.255.255.
                DatagramSocket sndSocket = new DatagramSocket();
                sndSocket.setBroadcast(true);
                byte[] BuffSend = new byte[1];
                // The payload is a single zero byte. The system property replaces the broadcast
                // address when it is set.
                DatagramPacket sndPacket = new DatagramPacket(BuffSend, 1, InetAddress.getByName(System.getProperty(DISCOVERY_ADDRESS_PROPERTY, "255.255.255.255")), UDP_BROADCAST_SEND_PORT);
                sndSocket.send(sndPacket);
                sndSocket.disconnect();
                sndSocket.close();

                Log.w(LOG_TAG, "UDP Broadcast sent..");

                while (!isCancelled()) {
                    byte[] recvBuf = new byte[RESPONSE_BUFFER_LEN];
                    DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
                    socket.receive(recvPacket);
                    // trim removes the zero padding after the packet as well as surrounding
                    // whitespace.
                    String strRecvPacket = new String(recvPacket.getData()).trim();
                    if(!strRecvPacket.startsWith("LoxLIVE: ")) {
                        continue;
                    }
                    // The sender's address becomes the start of msUri.
                    String msUri = recvPacket.getAddress().getHostAddress();

                    String msName = extractInfo(strRecvPacket, "LoxLIVE: ", msUri);
                    msUri += extractInfo(strRecvPacket, msUri, " ");

                    if(msUri.equals("") || msName.equals("")) {
                        continue;
                    }

                    Log.i(LOG_TAG, "UDP discovered: " + msName + " with IP " + msUri);
                    sendDeviceInfo(msUri, msName,"broadcast");
                }
                Log.d(LOG_TAG, "UDP finished!");

                Log.i(LOG_TAG, "UDP finishing task");
                socket.disconnect();
                socket.close();
            } catch (SocketTimeoutException e) {
                Log.e(LOG_TAG, "UDP SocketTimeoutException");
                socket.disconnect();
                socket.close();
            } catch (Exception ex) {
                Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
                sendError(ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            Log.i(LOG_TAG, "UDP onCancelled");
            if(socket != null) {
                socket.disconnect();
                socket.close();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(LOG_TAG, "UDP onPostExecute");
            if(socket != null) {
                socket.disconnect();
                socket.close();
            }
            super.onPostExecute(result);
        }

    }
}
