/*
 * Checks DownloadBiz and ImageFileUtil against a local JDK HTTP server that is started for each
 * test on a free port and stopped afterwards. One test requires a photo sent without a length to
 * be saved, confirmed by the success toast. The other requires a 404 page to end in onFailure,
 * with nothing written to the cache file. The tests run in Robolectric's native graphics mode.
 */
package com.lorlaren.decoration.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.FlowSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.Callback;
import com.lorlaren.decoration.utils.ImageFileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadBizTest {
    /** A 1x1 PNG. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    private HttpServer images;

    /** An image host that sends its photo chunked (no length given) and answers a missing one with an error page. */
    @Before
    public void startImages() throws Exception {
        // Port 0 lets the system choose a free port, and url() reads the chosen port back.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/photo.png");
            byte[] body = found ? Base64.getDecoder().decode(PHOTO) : "<html>not found</html>".getBytes(StandardCharsets.UTF_8);
            // For the JDK server, a length of 0 means a chunked body with no Content-Length, while
            // the 404 is sent with its exact length.
            ex.sendResponseHeaders(found ? 200 : 404, found ? 0 : body.length);
            // Closing the body stream ends the chunked response, so the client sees the whole
            // body.
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        images.start();
    }

    @After
    public void stopImages() {
        images.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + images.getAddress().getPort() + path;
    }

    @Test
    public void aPhotoSentWithoutItsLengthIsSaved() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageFileUtil.saveImage(a, url("/photo.png"));
        // Waits for any toast and then compares its text, so a failure toast fails the assertion
        // instead of timing out.
        AppTestSupport.waitFor("the save's toast", () -> !FlowSupport.toast().isEmpty());
        assertEquals(a.getString(R.string.save_image_success), FlowSupport.toast());
    }

    @Test
    public void anErrorPageIsNotCachedAsTheDownload() throws Exception {
        // createTempFile leaves an empty file, so a length of 0 afterwards means none of the error
        // page was written.
        File cache = File.createTempFile("cache", ".jpg");
        // The callback may run on another thread; the AtomicReference makes its result visible to
        // the polling loop.
        AtomicReference<String> result = new AtomicReference<>();
        // The activity is built without setup and passed only as the context.
        DownloadBiz.getInstance(Robolectric.buildActivity(Activity.class).get()).downloadFileToChache(url("/missing.jpg"), cache, new Callback() {
            @Override
            public void onDone() {
                result.set("done");
            }

            @Override
            public void onFailure() {
                result.set("failed");
            }
        });
        AppTestSupport.waitFor("the download", () -> result.get() != null);
        assertEquals("failed", result.get());
        assertEquals(0, cache.length());
    }
}
