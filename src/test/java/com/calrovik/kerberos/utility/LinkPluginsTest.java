/*
 * Tests the link plugins through the page bridge. AppLink opens web and mailto URLs and refuses a
 * scheme nothing handles. UrlStart keeps one listen callback open and forwards only app deep links
 * from incoming view intents. Share writes decoded content to a file and offers it through the
 * file provider inside a chooser. Every reply is read as the callback id, a status, keep=true or
 * keep=false, then a payload.
 */
package com.calrovik.kerberos.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.calrovik.kerberos.Page;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkPluginsTest {

    @Test
    public void appLinkOpensWebAndAppUrls() throws Exception {
        Page page = Page.start();
        String web = page.exec("AppLink", "openAppWithUrl", "[\"https://127.0.0.1/help\"]");
        // The reply echoes the URL and has keep=false, so the callback closes after this one
        // answer. The started intent carries that same URL as its data.
        assertEquals(web + " OK keep=false https://127.0.0.1/help", page.await(web, 2000));
        Intent opened = shadowOf(page.activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://127.0.0.1/help"), opened.getData());
        String mail = page.exec("AppLink", "openAppWithUrl", "[\"mailto:a@127.0.0.1\"]");
        assertEquals(mail + " OK keep=false mailto:a@127.0.0.1", page.await(mail, 2000));
        // canOpenAppWithUrl answers ERROR for a scheme no installed app handles, and still echoes
        // the URL.
        String unknown = page.exec("AppLink", "canOpenAppWithUrl", "[\"nosuchapp://x\"]");
        assertEquals(unknown + " ERROR keep=false nosuchapp://x", page.await(unknown, 2000));
    }

    @Test
    public void urlStartStreamsDeepLinks() throws Exception {
        Page page = Page.start();
        String listen = page.exec("UrlStart", "listen", "[]");
        page.intent("start", new Intent(Intent.ACTION_VIEW, Uri.parse("calrovik://open/room1")));
        // keep=true means the listen callback stays open, so later intents can come back on the
        // same id.
        assertEquals(listen + " OK keep=true calrovik://open/room1", page.await(listen, 2000));
        // The plain https link is not forwarded: the next line awaited on the listen id is room2.
        // This also shows that the lxkerberos scheme is accepted alongside calrovik.
        page.intent("start", new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1/not-a-deep-link")));
        page.intent("start", new Intent(Intent.ACTION_VIEW, Uri.parse("lxkerberos://open/room2")));
        assertEquals(listen + " OK keep=true lxkerberos://open/room2", page.await(listen, 2000));
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() throws Exception {
        Page page = Page.start();
        String share = page.exec("Share", "shareFile", "[\"report.txt\",\"aGVsbG8=\",\"text/plain\"]");
        // The arguments are file name, base64 content and MIME type. The content read back through
        // the provider below must equal "hello".
        assertEquals(share + " OK keep=false OK", page.await(share, 2000));
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The shared stream URI must come from the app's own file provider authority, not a file
        // path.
        assertEquals("com.calrovik.kerberos.file_provider_authority", uri.getAuthority());
        try (InputStream in = page.activity.getContentResolver().openInputStream(uri)) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A name that climbs out of the folder with ".." still opens a chooser, but the wrapped
        // send intent then carries Uri.EMPTY as its stream.
        String escape = page.exec("Share", "shareFile", "[\"../x.txt\",\"aGVsbG8=\",\"text/plain\"]");
        page.await(escape, 2000);
        Intent refused = shadowOf(page.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.EMPTY, refused.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
