package com.calrovik.videoproxy.cordova;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.StreamCallback;
import unnamed.StreamCoroutine;
import unnamed.VideoStreamer;
import unnamed.dg1;
import unnamed.jv;
import unnamed.q23;
import unnamed.ss0;
import unnamed.vu2;

/**
 * One stream runs at a time. pendingCallback belongs to the current stream and is replaced or
 * finished whenever a stream is started or torn down.
 */
public class VideoProxyPlugin extends jv {

    public VideoStreamer streamer;
    public volatile String streamUrl;
    public volatile q23 pendingCallback;

    @Override
    public final void q() {
        streamer = new VideoStreamer();
    }

    @Override
    public final boolean c(String action, JSONArray args, q23 callbackContext) throws JSONException {
        switch (action) {
            case "startStream": {
                String url = args.getString(0);
                String authHeader = args.getString(1);
                String tmpFilePath = args.optString(2, "");
                String tmpStoreUuid = args.optString(3, "");

                // Cleared before the old callback is called, so stopStream, m and h find nothing
                // left to finish for it.
                q23 prev = pendingCallback;
                pendingCallback = null;
                if (prev != null) {
                    dg1 r = new dg1(1);
                    r.c = false;
                    prev.e(r);
                }

                streamUrl = url;
                pendingCallback = callbackContext;

                VideoStreamer streamer = this.streamer;
                StreamCallback firstCallback = new StreamCallback((byte) 0, url, this, callbackContext);
                StreamCallback secondCallback = new StreamCallback((byte) 1, url, this, callbackContext);
                // The old job is cancelled, and frameProcessed is set to the state imageProcessed
                // leaves it in. The new stream then starts without inheriting the old stream's
                // pending frame.
                ss0 running = streamer.streamJob;
                if (running != null) {
                    running.e(null);
                }
                streamer.streamJob = null;
                streamer.frameProcessed = true;
                (streamer.streamJob = vu2.z(streamer.scope, null,
                        new StreamCoroutine(streamer, authHeader, tmpFilePath, tmpStoreUuid,
                                secondCallback, firstCallback, null), 1)).start();
                return true;
            }
            case "stopStream": {
                VideoStreamer streamer = this.streamer;
                ss0 running = streamer.streamJob;
                if (running != null) {
                    running.e(null);
                }
                streamer.streamJob = null;
                streamer.frameProcessed = true;
                // streamUrl is cleared along with the job, so no stream is recorded after a stop.
                streamUrl = null;
                q23 prev = pendingCallback;
                pendingCallback = null;
                if (prev != null) {
                    dg1 r = new dg1(1);
                    r.c = false;
                    prev.e(r);
                }
                callbackContext.f();
                return true;
            }
            // Only sets the flag; it does not check which stream the frame came from.
            case "imageProcessed": {
                this.streamer.frameProcessed = true;
                callbackContext.f();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Same teardown as stopStream, but with no reply, since no call is being answered.
     */
    @Override
    public final void m() {
        VideoStreamer streamer = this.streamer;
        ss0 running = streamer.streamJob;
        if (running != null) {
            running.e(null);
        }
        streamer.streamJob = null;
        streamer.frameProcessed = true;
        streamUrl = null;
        q23 prev = pendingCallback;
        pendingCallback = null;
        if (prev != null) {
            dg1 r = new dg1(1);
            r.c = false;
            prev.e(r);
        }
    }

    /**
     * Same teardown as m. The pending callback is finished here too.
     */
    @Override
    public final void h() {
        VideoStreamer streamer = this.streamer;
        ss0 running = streamer.streamJob;
        if (running != null) {
            running.e(null);
        }
        streamer.streamJob = null;
        streamer.frameProcessed = true;
        streamUrl = null;
        q23 prev = pendingCallback;
        pendingCallback = null;
        if (prev != null) {
            dg1 r = new dg1(1);
            r.c = false;
            prev.e(r);
        }
    }
}
