/*
 * Runs the same checks against the VideoProxyPlugin calls, which take only URL, user and password,
 * with the auth schemes swapped: digest for MJPEG and basic for JPEG. For the same camera paths
 * its error replies differ from VideoProxy's. A last test uses a listening socket that never
 * accepts, so the stream times out and is reported as NoResponse, the code mapError assigns to
 * connect and request timeouts.
 */
package com.calrovik.videoproxy.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.kerberos.Page;
import com.calrovik.stubs.camera.CameraStub;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoProxyPluginTest {
    private CameraStub camera;
    private Page page;

    @Before
    public void setUp() throws Exception {
        camera = new CameraStub("admin", "secret");
        page = Page.start();
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    private String start(String path, String password) throws Exception {
        return page.exec("VideoProxyPlugin", "startStream", new JSONArray().put(camera.url(path)).put("admin").put(password).toString());
    }

    @Test
    public void streamsMjpegWithDigestAuthUntilStopped() throws Exception {
        String stream = start("/digest/mjpeg", "secret");
        assertTrue(page.await(stream, 5000).startsWith(stream + " OK keep=true /9j/"));
        page.exec("VideoProxyPlugin", "imageProcessed", "[]");
        assertTrue(page.await(stream, 5000).startsWith(stream + " OK keep=true /9j/"));
        String stop = page.exec("VideoProxyPlugin", "stopStream", "[]");
        assertEquals(stop + " OK keep=false OK", page.await(stop, 2000));
        assertEquals(stream + " NO_RESULT keep=false No result", page.await(stream + " NO_RESULT", 2000));
    }

    @Test
    public void pollsJpegsWithBasicAuth() throws Exception {
        String stream = start("/basic/jpeg", "secret");
        assertTrue(page.await(stream, 5000).startsWith(stream + " OK keep=true /9j/"));
        page.exec("VideoProxyPlugin", "imageProcessed", "[]");
        assertTrue(page.await(stream, 5000).startsWith(stream + " OK keep=true /9j/"));
    }

    @Test
    public void reportsWrongPasswordServerErrorAndMissingChallenge() throws Exception {
        String wrong = start("/digest-sess/mjpeg", "wrong");
        // Awaiting the id plus " ERROR" waits for the failure line itself; the wrong digest-sess
        // password yields 401 with the Unauthorized text.
        assertEquals(wrong + " ERROR keep=false {\"errorId\":\"HttpError\",\"errorCode\":401,\"errorText\":\"Unauthorized\"}", page.await(wrong + " ERROR", 10000));
        String broken = start("/error/jpeg", "secret");
        // Here the camera's server error surfaces as HttpError with status 500 and its reason
        // phrase.
        assertEquals(broken + " ERROR keep=false {\"errorId\":\"HttpError\",\"errorCode\":500,\"errorText\":\"Internal Server Error\"}", page.await(broken + " ERROR", 10000));
        String locked = start("/locked/jpeg", "secret");
        // A 401 that offers no challenge becomes a StreamError with no status, whose text says no
        // authentication method was provided.
        assertEquals(locked + " ERROR keep=false {\"errorId\":\"StreamError\",\"errorText\":\"No Authentication method provided\"}", page.await(locked + " ERROR", 10000));
    }

    @Test
    public void reportsACameraThatNeverAcceptsAsNoResponse() throws Exception {
        // A full backlog that is never accepted leaves each further connect unanswered until it times out.
        List<Socket> queued = new ArrayList<>();
        // Port 0 picks a free port, and the backlog of one asks for at most one connection to wait
        // unaccepted.
        try (ServerSocket silent = new ServerSocket(0, 1)) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/jpeg";
            // Connects with a 300 ms timeout until one fails; how many succeed depends on the
            // platform, and each success stays open so the queue stays full.
            while (true) {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress("127.0.0.1", silent.getLocalPort()), 300);
                    queued.add(socket);
                } catch (java.io.IOException full) {
                    socket.close();
                    break;
                }
            }
            String stream = page.exec("VideoProxyPlugin", "startStream", new JSONArray().put(url).put("admin").put("secret").toString());
            // The 30-second wait leaves room for the plug-in's own connect or request timeout to
            // expire first.
            assertTrue(page.await(stream + " ERROR", 30000).startsWith(stream + " ERROR keep=false {\"errorId\":\"NoResponse\""));
        } finally {
            // The queued sockets are closed whether the test passed or not.
            for (Socket socket : queued) socket.close();
        }
    }
}
