/*
 * Exercises the page's VideoProxy plug-in against a local camera that requires user admin and
 * password secret: an MJPEG stream with basic auth, JPEG polling with digest-sess auth, three
 * failures with their JSON error text, and direct use of ImageLoaderTask. Each reply line reads
 * id, status, keep flag and payload, and keep=true marks a callback that stays open for more
 * frames.
 */
package com.calrovik.kerberos.videoproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calrovik.kerberos.Page;
import com.calrovik.kerberos.utility.videoproxy.ImageLoaderDelegate;
import com.calrovik.kerberos.utility.videoproxy.ImageLoaderTask;
import com.calrovik.stubs.camera.CameraStub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoProxyTest {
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

    /**
     * Passes URL, user and password followed by two empty strings, the argument list this
     * plug-in's startStream is called with.
     */
    private String start(String path, String password) throws Exception {
        return page.exec("VideoProxy", "startStream", new JSONArray().put(camera.url(path)).put("admin").put(password).put("").put("").toString());
    }

    @Test
    public void streamsMjpegWithBasicAuthUntilStopped() throws Exception {
        String stream = start("/basic/mjpeg", "secret");
        assertTrue(page.await(stream, 5000).startsWith(stream + " OK keep=true /9j/"));
        // After the frame is acknowledged, the second await checks that a further frame still
        // arrives.
        page.exec("VideoProxy", "imageProcessed", "[]");
        assertTrue(page.await(stream, 5000).startsWith(stream + " OK keep=true /9j/"));
        String stop = page.exec("VideoProxy", "stopStream", "[]");
        // Stopping answers the stop call with OK and closes the stream's own callback with
        // NO_RESULT, both with keep=false.
        assertEquals(stop + " OK keep=false OK", page.await(stop, 2000));
        assertEquals(stream + " NO_RESULT keep=false No result", page.await(stream + " NO_RESULT", 2000));
    }

    @Test
    public void pollsJpegsWithDigestAuth() throws Exception {
        String stream = start("/digest-sess/jpeg", "secret");
        assertTrue(page.await(stream, 5000).startsWith(stream + " OK keep=true /9j/"));
        page.exec("VideoProxy", "imageProcessed", "[]");
        assertTrue(page.await(stream, 5000).startsWith(stream + " OK keep=true /9j/"));
    }

    @Test
    public void reportsWrongPasswordServerErrorAndMissingChallenge() throws Exception {
        String wrong = start("/digest/mjpeg", "wrong");
        // Only the prefix is checked, so whatever error text follows the 401 status is not pinned
        // here.
        assertTrue(page.await(wrong, 10000).startsWith(wrong + " ERROR keep=false {\"errorId\":\"HttpError\",\"errorCode\":401"));
        String broken = start("/error/jpeg", "secret");
        // Here the camera's server error maps to StreamError with neither code nor text, while
        // VideoProxyPlugin reports the same path as HttpError 500.
        assertEquals(broken + " ERROR keep=false {\"errorId\":\"StreamError\"}", page.await(broken, 10000));
        String locked = start("/locked/jpeg", "secret");
        assertEquals(locked + " ERROR keep=false {\"errorId\":\"HttpError\",\"errorCode\":401,\"errorText\":\"Unauthorized\"}", page.await(locked, 10000));
    }

    @Test
    public void framesReachTheDelegateOnTheMainThread() throws Exception {
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        new ImageLoaderTask(new ImageLoaderDelegate() {
            @Override
            public void imageLoaded(ImageLoaderTask task, String imgBase64) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                // The task is cancelled from within its first callback, and only that first
                // recorded entry is asserted below.
                task.cancel(true);
            }

            @Override
            public void imageLoadFailed(ImageLoaderTask task, Exception exception) {
            }
        }, camera.url("/basic/mjpeg"), "admin", "secret", 5000, "").execute();
        // The page is idled so posts to the main looper run; get(0) below throws if no frame
        // arrived within five seconds.
        for (long end = System.currentTimeMillis() + 5000; onMainThread.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            page.idle();
        }
        assertEquals(Boolean.TRUE, onMainThread.get(0));
    }
}
