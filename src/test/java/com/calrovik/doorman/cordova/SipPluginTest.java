package com.calrovik.doorman.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.calrovik.kerberos.Page;
import com.calrovik.stubs.sipp.SippPeer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Intercom calls from the page through SipPlugin to sipp as the intercom on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SipPluginTest {
    private static final long WAIT = 30000;

    private static Page page() throws Exception {
        Page page = Page.start();
        page.grant(Manifest.permission.RECORD_AUDIO);
        return page;
    }

    private static String call(Page page, SippPeer peer, JSONObject extra) throws Exception {
        JSONObject cfg = extra.put("target", peer.uri("door"));
        return page.exec("SipPlugin", "startCall", new JSONArray().put("c1").put(cfg).toString());
    }

    /** The next line of the callback that contains the text. */
    private static String next(Page page, String id, String text) throws Exception {
        while (true) {
            String line = page.await(id + " ", WAIT);
            if (line.contains(text)) {
                return line;
            }
        }
    }

    @Test
    public void callConnectsExchangesRtpIsMutedLevelledAndHungUp() throws Exception {
        Page page = page();
        String log = page.exec("SipPlugin", "onLog", "[]");
        try (SippPeer peer = SippPeer.start("answer.xml")) {
            String call = call(page, peer, new JSONObject().put("codecs", new JSONArray().put("PCMU")));
            next(page, call, "\"state\":\"ringing\"");
            assertTrue(next(page, call, "\"state\":\"connected\"").contains("\"codec\":\"PCMU\""));
            page.exec("SipPlugin", "setMuted", "[\"c1\",true]");
            page.exec("SipPlugin", "setLevels", "[\"c1\",0.5,1.5]");
            next(page, log, "media PCMU: rx=");
            page.exec("SipPlugin", "hangup", "[\"c1\"]");
            String ended = next(page, call, "\"state\":\"ended\"");
            assertTrue(ended, ended.contains("keep=false") && ended.contains("\"endReason\":\"hangup-local\""));
            Matcher stats = Pattern.compile("stopped: rx=(\\d+) tx=(\\d+) .* mic=0.50 spk=1.50 muted=true").matcher(next(page, log, "stopped: rx="));
            assertTrue(stats.find());
            assertTrue(Integer.parseInt(stats.group(1)) > 0 && Integer.parseInt(stats.group(2)) > 0);
            assertEquals(0, peer.awaitExit(WAIT));
        }
    }

    @Test
    public void hangupWhileRingingEndsWithCancel() throws Exception {
        Page page = page();
        try (SippPeer peer = SippPeer.start("cancel.xml")) {
            String call = call(page, peer, new JSONObject());
            next(page, call, "\"state\":\"ringing\"");
            page.exec("SipPlugin", "hangup", "[\"c1\"]");
            String ended = next(page, call, "\"state\":\"ended\"");
            assertTrue(ended, ended.contains("\"endReason\":\"hangup-local\"") && ended.contains("\"sipCode\":487"));
            assertEquals(0, peer.awaitExit(WAIT));
        }
    }

    @Test
    public void digestChallengeIsAnswered() throws Exception {
        Page page = page();
        try (SippPeer peer = SippPeer.start("auth.xml")) {
            JSONObject auth = new JSONObject().put("username", "doorman").put("password", "door-secret");
            String call = call(page, peer, new JSONObject().put("auth", auth));
            next(page, call, "\"state\":\"connected\"");
            page.exec("SipPlugin", "hangup", "[\"c1\"]");
            next(page, call, "\"state\":\"ended\"");
            assertEquals(0, peer.awaitExit(WAIT));
        }
    }

    @Test
    public void busyEndsWithItsReason() throws Exception {
        Page page = page();
        try (SippPeer peer = SippPeer.start("busy.xml")) {
            String ended = next(page, call(page, peer, new JSONObject()), "\"state\":\"ended\"");
            assertTrue(ended, ended.contains("\"endReason\":\"busy\"") && ended.contains("\"sipCode\":486"));
        }
    }

    @Test
    public void remoteByeEndsTheCall() throws Exception {
        Page page = page();
        try (SippPeer peer = SippPeer.start("remote-bye.xml")) {
            String ended = next(page, call(page, peer, new JSONObject()), "\"state\":\"ended\"");
            assertTrue(ended, ended.contains("\"endReason\":\"hangup-remote\""));
            assertEquals(0, peer.awaitExit(WAIT));
        }
    }
}
