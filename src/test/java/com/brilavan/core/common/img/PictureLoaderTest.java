/*
 * Tests PictureLoader against a MockWebServer inside a launched activity. The cases are:
 * getPictureBitmap decoding at half size, saving to a private directory and reusing the cache;
 * downPictureBitmap decoding with a computed sample size; two overlapping downloads each keeping
 * their own image; each failure path reaching onLoadFail with its message; and the rounding in
 * computeSampleSize and calculateInSampleSize.
 */
package com.brilavan.core.common.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.brilavan.Poll;
import com.brilavan.cocos2dxbridge.Cocos2dxWbActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PictureLoaderTest {
    /**
     * Listener that records the outcome and whether success arrived on the main thread; await
     * polls until either callback has fired.
     */
    static class Result implements PictureLoader.PictureBitmapListener {
        volatile Bitmap bitmap;
        volatile String fail;
        volatile boolean onMainThread;

        @Override
        public void onLoadSuccess(String key, Bitmap bitmap) {
            // Captured inside the callback, so the tests can assert that success is delivered on
            // the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.bitmap = bitmap;
        }

        @Override
        public void onLoadFail(String key, String msg) {
            fail = msg;
        }

        Result await() throws InterruptedException {
            Poll.until(() -> bitmap != null || fail != null);
            return this;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final PictureLoader loader = PictureLoader.getInstance();
    private ActivityController<Cocos2dxWbActivity> controller;
    private Context context;

    @Before
    public void start() throws Exception {
        server.start();
        controller = Robolectric.buildActivity(Cocos2dxWbActivity.class).setup();
        context = controller.get();
    }

    @After
    public void stop() throws Exception {
        controller.close();
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    private static MockResponse png(Bitmap bitmap) {
        Buffer png = new Buffer();
        // Encodes to PNG in memory, so the server sends a real image of the given size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        return new MockResponse().setBody(png);
    }

    private void servePng(int width, int height) {
        // Queued responses are served in order, one per request.
        server.enqueue(png(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void getPictureBitmapDecodesAtHalfSizeSavesItAndServesTheCache() throws Exception {
        servePng(8, 6);
        Result first = new Result();
        loader.getPictureBitmap(context, url("/a.png"), first);
        first.await();
        // The 8x6 image comes back as 4x3.
        assertEquals(8 / 2, first.bitmap.getWidth());
        assertEquals(6 / 2, first.bitmap.getHeight());
        assertTrue(first.onMainThread);
        // The memory cache maps the URL to the path of the saved file.
        File saved = new File(PictureLoader.getMemoryCache(loader).get(url("/a.png")));
        assertTrue(saved.exists());
        assertEquals(context.getDir("VigameBitmaps", Context.MODE_PRIVATE), saved.getParentFile());

        Result second = new Result();
        loader.getPictureBitmap(context, url("/a.png"), second);
        second.await();
        assertEquals(4, second.bitmap.getWidth());
        // Still one request, so the second call was served from the cache, at the same half size.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void downPictureBitmapDecodesWithTheComputedSampleSize() throws Exception {
        // 512x512 against 128*128 pixels: sample size 4, halved to 2.
        servePng(512, 512);
        Result result = new Result();
        loader.downPictureBitmap(context, url("/b.png"), result);
        result.await();
        assertEquals(256, result.bitmap.getWidth());
        assertEquals(256, result.bitmap.getHeight());
        assertTrue(result.onMainThread);
    }

    @Test
    public void simultaneousDownPictureBitmapsKeepTheirOwnImages() throws Exception {
        // The slow download is still being written while the fast one is written and decoded.
        Bitmap noise = Bitmap.createBitmap(new Random(1).ints(64 * 64).toArray(), 64, 64, Bitmap.Config.ARGB_8888);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/slow") ? png(noise).throttleBody(4096, 50, TimeUnit.MILLISECONDS)
                        : png(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            }
        });
        Result slow = new Result();
        loader.downPictureBitmap(context, url("/slow"), slow);
        // Gives the slow request time to start before the fast one begins.
        Thread.sleep(100);
        Result fast = new Result();
        loader.downPictureBitmap(context, url("/fast"), fast);
        // Widths 10 and 64 show that each listener got the image from its own URL.
        assertEquals(10, fast.await().bitmap.getWidth());
        assertEquals(64, slow.await().bitmap.getWidth());
    }

    @Test
    public void failuresReachOnLoadFail() throws Exception {
        // Two non-image bodies, one for each loader method, both decoding to no bitmap.
        server.enqueue(new MockResponse().setBody("no image"));
        server.enqueue(new MockResponse().setBody("no image"));
        Result sizedGarbage = new Result();
        loader.getPictureBitmap(context, url("/c"), sizedGarbage);
        assertEquals("Bitmap is null", sizedGarbage.await().fail);
        Result fileGarbage = new Result();
        loader.downPictureBitmap(context, url("/d"), fileGarbage);
        assertEquals("Bitmap is null", fileGarbage.await().fail);

        Result malformed = new Result();
        loader.getPictureBitmap(context, "not a url", malformed);
        // No await here: the malformed URL fails before any download, so onLoadFail has already
        // run when the call returns.
        assertTrue(malformed.fail.startsWith("Get bitmap exception2:="));

        String refused = url("/e");
        // With the server down, the connections are refused, and both methods report through the
        // exception1 message that SizedFailureTask builds.
        server.shutdown();
        Result sizedRefused = new Result();
        loader.getPictureBitmap(context, refused, sizedRefused);
        assertTrue(sizedRefused.await().fail.startsWith("Get PictureBitmap exception1:="));
        Result fileRefused = new Result();
        loader.downPictureBitmap(context, refused, fileRefused);
        assertTrue(fileRefused.await().fail.startsWith("Get PictureBitmap exception1:="));
    }

    /**
     * Options with only outWidth and outHeight set, as a bounds-only decode leaves them.
     */
    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void sampleSizeRounding() {
        // Raw 7 rounds up to the power of two 8; raw 11 rounds up to the multiple of 8, 16.
        assertEquals(8, PictureLoader.computeSampleSize(bounds(1024, 768), -1, 128 * 128));
        assertEquals(16, PictureLoader.computeSampleSize(bounds(1100, 1100), -1, 10000));
        // With both limits -1, the result is 1.
        assertEquals(1, PictureLoader.calculateInSampleSize(bounds(1024, 768), -1, -1));
        // The width bound wins when the ranges overlap, the pixel bound when they do not.
        assertEquals(5, PictureLoader.calculateInSampleSize(bounds(1000, 500), 100, -1));
        assertEquals(6, PictureLoader.calculateInSampleSize(bounds(1000, 500), 100, 128 * 128));
    }
}
