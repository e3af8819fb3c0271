package com.calrovik.stubs.wear;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableListenerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the Wear data layer of Google Play services (the phone and the watch, paired): two
 * nodes, "phone" and "watch", in this one process. The phone node advertises the capabilities of
 * the app's android_wear_capabilities resource (the messages it takes from the watch); a message
 * sent to a node reaches that node's WearableListenerService (phone: the app's
 * PhoneListenerService, watch: its ListenerService) as coming from the other node; a data item put
 * by either side reaches both listener services as a changed item. Listener services
 * are created on the main thread and called on one background thread, as Play services does.
 * Every message and data item is also written to {@link #log}.
 */
public final class WearNetwork {
    public static final String PHONE = "phone";
    public static final String WATCH = "watch";
    private static final Map<String, String> LISTENERS = new HashMap<>();
    static {
        LISTENERS.put(PHONE, "com.calrovik.kerberos.utility.PhoneListenerService");
        LISTENERS.put(WATCH, "com.calrovik.kerberos.ListenerService");
    }
    private static WearNetwork current;

    /** "message FROM->TO PATH DATA" and "data PATH", in the order they were carried. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Application app;
    private final Map<String, WearableListenerService> services = new HashMap<>();
    private final ExecutorService listenerThread = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger requestIds = new AtomicInteger();

    private WearNetwork(Application app) {
        this.app = app;
    }

    /**
     * The network of the running application (a new one for each application, e.g. each test); the
     * clients use it at each call, so a client the app keeps from an earlier run reaches this one.
     */
    public static synchronized WearNetwork of(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (current == null || current.app != app) {
            current = new WearNetwork(app);
        }
        return current;
    }

    private static WearNetwork now() {
        return of(RuntimeEnvironment.getApplication());
    }

    private static String other(String node) {
        return PHONE.equals(node) ? WATCH : PHONE;
    }

    private Set<String> capabilities(String node) {
        if (!PHONE.equals(node)) {
            return Collections.emptySet();
        }
        int id = app.getResources().getIdentifier("android_wear_capabilities", "array", app.getPackageName());
        return new HashSet<>(Arrays.asList(app.getResources().getStringArray(id)));
    }

    /** Hands a call to a node's listener service: created on the main thread, called on the listener thread. */
    private void deliver(String node, ListenerCall call) {
        main.post(() -> {
            WearableListenerService service = services.get(node);
            if (service == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends WearableListenerService> type =
                            (Class<? extends WearableListenerService>) Class.forName(LISTENERS.get(node));
                    service = Robolectric.buildService(type).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(node, service);
            }
            WearableListenerService target = service;
            listenerThread.execute(() -> call.run(target));
        });
    }

    private interface ListenerCall {
        void run(WearableListenerService service);
    }

    private static final class StandInNode implements Node {
        private final String id;

        StandInNode(String id) {
            this.id = id;
        }

        @Override public String getId() { return id; }
        @Override public String getDisplayName() { return id; }
        @Override public boolean isNearby() { return true; }
        @Override public boolean equals(Object o) { return o instanceof StandInNode && ((StandInNode) o).id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
    }

    private static final class StoredItem implements DataItem {
        private final Uri uri;
        private byte[] data;

        StoredItem(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override public Uri getUri() { return uri; }
        @Override public byte[] getData() { return data; }
        @Override public DataItem setData(byte[] data) { this.data = data; return this; }
        @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        @Override public StoredItem freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    private static final class Changed implements DataEvent {
        private final DataItem item;

        Changed(DataItem item) {
            this.item = item;
        }

        @Override public DataItem getDataItem() { return item; }
        @Override public int getType() { return DataEvent.TYPE_CHANGED; }
        @Override public DataEvent freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    /**
     * The changed items of one put, as a listener service gets them. Play services fills the buffer
     * from its DataHolder, which the stand-in has not: the instance is allocated without the
     * constructor and given its events.
     */
    private static final class Events extends DataEventBuffer {
        private List<DataEvent> events;

        private Events() {
            super(null);
        }

        static Events of(List<DataEvent> events) {
            try {
                Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                unsafe.setAccessible(true);
                Object allocator = unsafe.get(null);
                Events buffer = (Events) allocator.getClass().getMethod("allocateInstance", Class.class).invoke(allocator, Events.class);
                buffer.events = events;
                return buffer;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public int getCount() { return events.size(); }
        @Override public Iterator<DataEvent> iterator() { return events.iterator(); }
        /**
         * Does nothing here, while Play services' buffer frees its data holder on release.
         */
        @Override public void release() { }
    }

    private static final class Message implements MessageEvent {
        private final int requestId;
        private final String path;
        private final byte[] data;
        private final String source;

        Message(int requestId, String path, byte[] data, String source) {
            this.requestId = requestId;
            this.path = path;
            this.data = data;
            this.source = source;
        }

        @Override public int getRequestId() { return requestId; }
        @Override public String getPath() { return path; }
        @Override public byte[] getData() { return data; }
        @Override public String getSourceNodeId() { return source; }
    }

    /** DataClient: a put reaches both listener services as a changed item wear://phone/PATH. */
    public static final class Data extends DataClient {
        Data(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<DataItem> putDataItem(PutDataRequest request) {
            // The item's authority is always phone here, even when the watch puts it, while Play
            // services uses the ID of the node that put the item.
            Uri uri = new Uri.Builder().scheme("wear").authority(PHONE).path(request.getUri().getPath()).build();
            StoredItem item = new StoredItem(uri, request.getData());
            WearNetwork network = now();
            network.log.add("data " + uri.getPath());
            // Every put reaches both listener services, even one that repeats an item's data
            // unchanged, whereas Play services calls onDataChanged only when the data changes; no
            // item is kept after the put.
            for (String node : LISTENERS.keySet()) {
                network.deliver(node, service -> service.onDataChanged(Events.of(Collections.singletonList(new Changed(item)))));
            }
            return Tasks.forResult(item);
        }

        /**
         * The other data operations throw UnsupportedOperationException in this stub, while Play
         * services answers each with a task; only putDataItem is carried.
         */
        @Override public Task<DataItem> getDataItem(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<DataItemBuffer> getDataItems() { throw new UnsupportedOperationException(); }
        @Override public Task<DataItemBuffer> getDataItems(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<DataItemBuffer> getDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Integer> deleteDataItems(Uri uri) { throw new UnsupportedOperationException(); }
        @Override public Task<Integer> deleteDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) { throw new UnsupportedOperationException(); }
        @Override public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnDataChangedListener listener) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnDataChangedListener listener) { throw new UnsupportedOperationException(); }
    }

    /** MessageClient: a message to a node reaches that node's listener service, from the other node. */
    public static final class Messages extends MessageClient {
        Messages(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            if (!LISTENERS.containsKey(nodeId)) {
                return Tasks.forException(new IllegalArgumentException("no node " + nodeId));
            }
            WearNetwork network = now();
            int requestId = network.requestIds.incrementAndGet();
            String source = other(nodeId);
            network.log.add("message " + source + "->" + nodeId + " " + path + " " + new String(data));
            network.deliver(nodeId, service -> service.onMessageReceived(new Message(requestId, path, data, source)));
            return Tasks.forResult(requestId);
        }

        /**
         * Only sendMessage is carried; the other message operations throw
         * UnsupportedOperationException here instead of returning a task as Play services does.
         */
        @Override public Task<byte[]> sendRequest(String nodeId, String path, byte[] data) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnMessageReceivedListener listener) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnMessageReceivedListener listener) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addRpcService(RpcService service, String path) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addRpcService(RpcService service, String path, String nodeId) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeRpcService(RpcService service) { throw new UnsupportedOperationException(); }
    }

    /** CapabilityClient: the nodes that advertise a capability (reachable: both nodes are). */
    public static final class Capabilities extends CapabilityClient {
        Capabilities(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<CapabilityInfo> getCapability(String capability, int filter) {
            // The filter argument is ignored: both nodes count as reachable, so FILTER_ALL and
            // FILTER_REACHABLE give the same set here.
            Set<Node> nodes = new HashSet<>();
            for (String node : LISTENERS.keySet()) {
                if (now().capabilities(node).contains(capability)) {
                    nodes.add(new StandInNode(node));
                }
            }
            return Tasks.forResult(new CapabilityInfo() {
                @Override public String getName() { return capability; }
                @Override public Set<Node> getNodes() { return nodes; }
            });
        }

        /**
         * The other capability operations throw UnsupportedOperationException in this stub; only
         * getCapability answers.
         */
        @Override public Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addLocalCapability(String capability) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> removeLocalCapability(String capability) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) { throw new UnsupportedOperationException(); }
        @Override public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String capability) { throw new UnsupportedOperationException(); }
        @Override public Task<Boolean> removeListener(OnCapabilityChangedListener listener) { throw new UnsupportedOperationException(); }
    }
}
