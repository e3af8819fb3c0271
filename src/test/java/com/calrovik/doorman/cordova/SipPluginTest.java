/*
 * Robolectric tests that drive SipPlugin through Page's bridge against a SippPeer started with a
 * named script. Each call is followed by the state lines on its startCall callback and by the
 * plugin's log lines on an onLog callback. Every test builds a fresh page with the microphone
 * already granted and opens the peer in try-with-resources, so the peer is closed whatever fails.
 * Where a test checks the peer, the peer must exit with code 0. Audio routing is read back from
 * the shadow AudioManager that phoneAudio fills with devices.
 */
package com.calrovik.doorman.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.calrovik.kerberos.Page;
import com.calrovik.stubs.sipp.SippPeer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

/** Intercom calls from the page through SipPlugin to sipp as the intercom on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SipPluginTest {
    /**
     * Milliseconds allowed for each single await and for the peer's exit; next applies it to every
     * line it reads, not to its whole search.
     */
    private static final long WAIT = 30000;

    /**
     * Grants RECORD_AUDIO before any call is placed. The permission test starts its page without
     * this grant so that its first check answers "prompt".
     */
    private static Page page() throws Exception {
        Page page = Page.start();
        page.grant(Manifest.permission.RECORD_AUDIO);
        return page;
    }

    /** The phone's microphone, earpiece and loudspeaker, as the audio service reports them. */
    private static AudioManager phoneAudio(Page page) {
        AudioManager manager = (AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager audio = shadowOf(manager);
        // The microphone is registered first and the earpiece before the speaker, which is the
        // order listAudioDevices is expected to report them in.
        audio.addInputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_MIC).build(), false);
        for (int type : new int[] {AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER}) {
            AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
            audio.addOutputDevice(device, false);
            // Each output is also offered as a communication device, so the plugin can route a
            // call to either one and getCommunicationDevice can read the choice back.
            audio.addAvailableCommunicationDevice(device, false);
        }
        return manager;
    }

    /**
     * Puts the peer's "door" URI as target into extra itself, since JSONObject.put returns the
     * same object, and starts the call named "c1". The value returned is the startCall callback
     * id, while later actions name the call by "c1".
     */
    private static String call(Page page, SippPeer peer, JSONObject extra) throws Exception {
        JSONObject cfg = extra.put("target", peer.uri("door"));
        return page.exec("SipPlugin", "startCall", new JSONArray().put("c1").put(cfg).toString());
    }

    /**
     * Formats a listed device as "label kind transport", for example "Speaker output speaker".
     */
    private static String describe(JSONObject device) throws Exception {
        return device.getString("label") + " " + device.getString("kind") + " " + device.getString("transport");
    }

    /** The next line of the callback that contains the text. */
    private static String next(Page page, String id, String text) throws Exception {
        // Loops until a line of this callback holds the text, consuming and dropping the lines
        // that don't. If nothing arrives within WAIT, await's AssertionError ends the test.
        while (true) {
            // The trailing space keeps a callback id such as "SipPlugin1" from also matching lines
            // of "SipPlugin12".
            String line = page.await(id + " ", WAIT);
            if (line.contains(text)) {
                return line;
            }
        }
    }

    @Test
    public void callConnectsExchangesRtpIsMutedLevelledAndHungUp() throws Exception {
        Page page = page();
        AudioManager audio = phoneAudio(page);
        // The log callback is opened before the call so that this call's media and stop lines are
        // not missed.
        String log = page.exec("SipPlugin", "onLog", "[]");
        try (SippPeer peer = SippPeer.start("answer.xml")) {
            // Offering only PCMU makes the codec on the connected line predictable.
            String call = call(page, peer, new JSONObject().put("codecs", new JSONArray().put("PCMU")));
            // Waiting for ringing first also checks that it comes before connected, because next
            // would drop a connected line while it looks for ringing.
            next(page, call, "\"state\":\"ringing\"");
            assertTrue(next(page, call, "\"state\":\"connected\"").contains("\"codec\":\"PCMU\""));
            // Once connected, the call is expected on the loudspeaker until the page asks for the
            // earpiece.
            assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.getCommunicationDevice().getType());
            page.exec("SipPlugin", "setAudioOutput", "[\"c1\",\"earpiece\"]");
            assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, audio.getCommunicationDevice().getType());
            page.exec("SipPlugin", "setMuted", "[\"c1\",true]");
            // Sets microphone 0.5 and speaker 1.5, which the stop line must echo as mic=0.50
            // spk=1.50.
            page.exec("SipPlugin", "setLevels", "[\"c1\",0.5,1.5]");
            // Waiting for a media line before hanging up gives RTP time to flow, so the rx and tx
            // counts checked below can be above zero.
            next(page, log, "media PCMU: rx=");
            page.exec("SipPlugin", "hangup", "[\"c1\"]");
            String ended = next(page, call, "\"state\":\"ended\"");
            // The ended line must also close the callback (keep=false) and name a local hangup.
            assertTrue(ended, ended.contains("keep=false") && ended.contains("\"endReason\":\"hangup-local\""));
            // Captures the stop line's rx and tx counters as groups 1 and 2; muted=true shows that
            // setMuted held until the end.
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
            // An empty extra sends only the target, with no codecs or credentials.
            String call = call(page, peer, new JSONObject());
            next(page, call, "\"state\":\"ringing\"");
            page.exec("SipPlugin", "hangup", "[\"c1\"]");
            String ended = next(page, call, "\"state\":\"ended\"");
            // 487 is SIP's Request Terminated answer to a cancelled INVITE, which is what a hangup
            // before the answer is expected to produce.
            assertTrue(ended, ended.contains("\"endReason\":\"hangup-local\"") && ended.contains("\"sipCode\":487"));
            assertEquals(0, peer.awaitExit(WAIT));
        }
    }

    @Test
    public void digestChallengeIsAnswered() throws Exception {
        Page page = page();
        try (SippPeer peer = SippPeer.start("auth.xml")) {
            // The credentials the plugin answers the peer's digest challenge with.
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
            // 486 is SIP's Busy Here, which the plugin is expected to report as endReason "busy".
            assertTrue(ended, ended.contains("\"endReason\":\"busy\"") && ended.contains("\"sipCode\":486"));
        }
    }

    @Test
    public void remoteByeEndsTheCall() throws Exception {
        Page page = page();
        try (SippPeer peer = SippPeer.start("remote-bye.xml")) {
            // The page never hangs up here, so the end must come from the peer's side and be
            // reported as hangup-remote.
            String ended = next(page, call(page, peer, new JSONObject()), "\"state\":\"ended\"");
            assertTrue(ended, ended.contains("\"endReason\":\"hangup-remote\""));
            assertEquals(0, peer.awaitExit(WAIT));
        }
    }

    @Test
    public void microphonePermissionAndAudioDevices() throws Exception {
        // No grant here, so the first check still finds the permission open to ask for.
        Page page = Page.start();
        phoneAudio(page);
        String check = page.exec("SipPlugin", "checkMicPermission", "[]");
        assertEquals(check + " OK keep=false prompt", page.await(check + " ", WAIT));
        // grant answers the request the plugin has just made, as the system dialog would, and that
        // answer completes this callback.
        String request = page.exec("SipPlugin", "requestMicPermission", "[]");
        page.grant(Manifest.permission.RECORD_AUDIO);
        assertEquals(request + " OK keep=false granted", page.await(request + " ", WAIT));
        String caps = page.exec("SipPlugin", "audioDeviceCapabilities", "[]");
        assertEquals(caps + " OK keep=false {\"input\":\"by-device\",\"output\":\"by-device\"}", page.await(caps + " ", WAIT));
        // The list is the text after the callback id, status and keep flag, starting at its first
        // '['.
        String list = page.await(page.exec("SipPlugin", "listAudioDevices", "[]") + " ", WAIT);
        JSONArray devices = new JSONArray(list.substring(list.indexOf('[')));
        assertEquals(3, devices.length());
        // Robolectric's device builder gives an input no type of its own and every device the same id, so
        // the input lists as a plain input and "isDefault" tells nothing here.
        assertEquals("input", devices.getJSONObject(0).getString("kind"));
        // The outputs follow the input in the order phoneAudio registered them.
        assertEquals("Earpiece output builtin", describe(devices.getJSONObject(1)));
        assertEquals("Speaker output speaker", describe(devices.getJSONObject(2)));
    }
}
